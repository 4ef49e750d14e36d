/*
 * Sorts ElementView objects by their index read as an integer, for raw collection sorting: the
 * untyped compare casts both arguments and hands them to the typed overload.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.ElementView;

class CommandIndexComparator implements Comparator {
    final SmartHomeManager owner;

    CommandIndexComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric index; indexes that cannot be parsed compare as equal.
    public int compare(ElementView first, ElementView second) {
        int result;
        // Indexes compare as numbers, not text, so "3" against "10" gives -1; the three branches
        // return only -1, 0 or 1.
        try {
            int firstIndex = Integer.valueOf(first.getIndex());
            int secondIndex = Integer.valueOf(second.getIndex());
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
    	// A non-ElementView argument throws ClassCastException at this cast, outside the typed
    	// method's catch.
    	return compare((ElementView) first, (ElementView) second);
    }
}
