package com.sn.shome.lib.call;

import java.util.Comparator;

import com.sn.shome.lib.data.model.Element;

/**
 * Sorts Element entries by index read as an integer, e.g. "2" before "10".
 */
class LevelIndexComparator implements Comparator {
    final SmartHomeManager owner;

    LevelIndexComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    // Orders by numeric index; indexes that cannot be parsed compare as equal.
    public int compare(Element first, Element second) {
        int result;
        try {
            int firstIndex = Integer.valueOf(first.getIndex());
            int secondIndex = Integer.valueOf(second.getIndex());
            // Compares instead of subtracting, so extreme values such as Integer.MIN_VALUE cannot
            // wrap.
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
    	return compare((Element) first, (Element) second);
    }
}
