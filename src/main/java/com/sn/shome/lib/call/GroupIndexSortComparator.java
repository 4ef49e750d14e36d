/*
 * Sorts AreaDetail objects by index read as an integer; the untyped compare casts both arguments
 * to AreaDetail and delegates to the typed overload.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.AreaDetail;

class GroupIndexSortComparator implements Comparator {
    final SmartHomeManager owner;

    GroupIndexSortComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric index; indexes that cannot be parsed compare as equal.
    public int compare(AreaDetail first, AreaDetail second) {
        int result;
        // "15" against "9" gives 1 because the values compare numerically; any exception while
        // reading or converting either index is logged and gives 0.
        try {
            int firstIndex = Integer.valueOf(first.getIndex()).intValue();
            int secondIndex = Integer.valueOf(second.getIndex()).intValue();
            if(firstIndex > secondIndex) {
                result = 1;
            } else if(firstIndex < secondIndex) {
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
