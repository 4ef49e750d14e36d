/*
 * Sorts AreaDetail objects by index read as an integer. The typed method has its own name,
 * compareGroups, rather than overloading compare, so the untyped compare casts both arguments and
 * calls it.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.AreaDetail;

class GroupIndexComparator implements Comparator {
    final SmartHomeManager owner;

    GroupIndexComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric index; indexes that cannot be parsed compare as equal.
    public int compareGroups(AreaDetail first, AreaDetail second) {
        int result;
        // Indexes compare as numbers, so "4" against "30" gives -1; any exception while reading or
        // converting either index gives 0.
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
    	// A non-AreaDetail argument throws ClassCastException here, before compareGroups and its
    	// catch run.
    	return compareGroups((AreaDetail) first, (AreaDetail) second);
    }
}
