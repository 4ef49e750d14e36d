/*
 * Sorts AreaDetail objects by id read as an integer; the untyped compare casts both arguments to
 * AreaDetail and delegates to the typed overload.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.AreaDetail;

class GroupIdComparator implements Comparator {
    final SmartHomeManager owner;

    GroupIdComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric id; ids that cannot be parsed compare as equal.
    public int compare(AreaDetail first, AreaDetail second) {
        int result;
        // "7" against "7" gives 0 and "20" against "3" gives 1; a conversion failure on either
        // side is logged and also gives 0.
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
    	// A non-AreaDetail argument throws ClassCastException here, not inside the guarded typed
    	// method.
    	return compare((AreaDetail) first, (AreaDetail) second);
    }
}
