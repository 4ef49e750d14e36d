/*
 * Sorts Property objects by index read as an integer. There is no try/catch, so a conversion
 * failure propagates out of the sort.
 */
package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.Property;

class ItemIndexComparator implements Comparator {
    final SmartHomeManager owner;

    ItemIndexComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    public int compare(Property first, Property second) {
        int firstIndex = Integer.valueOf(first.getIndex()).intValue();
        int secondIndex = Integer.valueOf(second.getIndex()).intValue();
        // Returns the difference of the two indexes, e.g. 4 and 1 give 3, placing the first after
        // the second.
        return firstIndex - secondIndex;
    }

    @Override
    public int compare(Object first, Object second) {
    	return compare((Property) first, (Property) second);
    }
}
