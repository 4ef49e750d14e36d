/*
 * Sorts DeviceType objects by their sort value read as an integer; the untyped compare casts both
 * arguments to DeviceType and delegates to the typed overload.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.DeviceType;

class ElemTypeComparator implements Comparator {
    final SmartHomeManager owner;

    ElemTypeComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric sort value; a value that cannot be parsed counts as 0.
    public int compare(DeviceType first, DeviceType second) {
        int secondSort = 0;
        int firstSort = 0;

        // If the first value fails to convert, both stay at 0 and the pair compares equal: "x"
        // against "4" gives 0 - 0 = 0.
        try {
            firstSort = Integer.valueOf(first.getSort()).intValue();
            secondSort = Integer.valueOf(second.getSort()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sign of the difference decides the order, e.g. 9 and 3 give 6.
        return firstSort - secondSort;
    }

    @Override
    public int compare(Object first, Object second) {
    	return compare((DeviceType) first, (DeviceType) second);
    }
}
