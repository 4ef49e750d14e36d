/*
 * Sorts AreaDetail objects by id read as an integer; the untyped compare casts both arguments to
 * AreaDetail and delegates to the typed overload.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.AreaDetail;

class FloorIdComparator implements Comparator {
    final SmartHomeManager owner;

    FloorIdComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric id; ids that cannot be parsed compare as equal.
    public int compare(AreaDetail first, AreaDetail second) {
        int result;
        // Ids compare numerically, so "2" against "12" gives -1; a conversion failure on either
        // side lands in the catch and gives 0.
        try {
            int firstId = Integer.valueOf(first.getId());
            int secondId = Integer.valueOf(second.getId());
            if(firstId > secondId) {
                result = 1;
            } else if(firstId < secondId) {
                result = -1;
            } else {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    @Override
    public int compare(Object first, Object second) {
    	// Arguments other than AreaDetail fail with ClassCastException here, before the typed
    	// method's catch is reached.
    	return compare((AreaDetail) first, (AreaDetail) second);
    }
}
