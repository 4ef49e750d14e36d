/*
 * Orders AreaDetail objects by their ids read as integers, so "2" comes before "10" unlike string
 * order; a pair in which either id fails to parse compares as equal.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.data.model.AreaDetail;

import java.util.Comparator;

class IdComparator implements Comparator {

    final SmartHomeManager owner;

    IdComparator(SmartHomeManager owner) {
        this.owner = owner;
    }

    public int compareIds(AreaDetail ri, AreaDetail rj) {
        int comp = 0;
        try {

            int ii = Integer.valueOf(ri.getId());
            int ij = Integer.valueOf(rj.getId());
            if (ii > ij) {
                comp = 1;
            } else if (ii < ij) {
                comp = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return comp;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so only AreaDetail values may be sorted with this comparator.
        return compareIds((AreaDetail) o1, (AreaDetail) o2);
    }
}
