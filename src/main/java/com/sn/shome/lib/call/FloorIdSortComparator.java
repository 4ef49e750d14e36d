/*
 * Sorts AreaDetail objects by id read as an integer; the untyped compare casts both arguments to
 * AreaDetail and delegates to the typed overload.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.AreaDetail;

class FloorIdSortComparator implements Comparator {
    final SmartHomeManager owner;

    FloorIdSortComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric id; ids that cannot be parsed compare as equal.
    public int compare(AreaDetail first, AreaDetail second) {
        int result;
        // The explicit branches return -1, 0 or 1 instead of a difference, so ids as far apart as
        // Integer.MIN_VALUE and Integer.MAX_VALUE still order correctly.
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
    	// Arguments other than AreaDetail fail with ClassCastException at this cast, outside the
    	// typed method's catch.
    	return compare((AreaDetail) first, (AreaDetail) second);
    }
}
