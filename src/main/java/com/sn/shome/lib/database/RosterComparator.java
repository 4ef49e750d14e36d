/*
 * Orders DeviceRecord entries by ascending type and then by did, for sorting roster records.
 */
package com.sn.shome.lib.database;

import com.sn.shome.lib.entity.DeviceRecord;

import java.util.Comparator;

class RosterComparator implements Comparator {
    final DeviceManager manager;

    RosterComparator(DeviceManager manager) {
        this.manager = manager;
    }

    // Orders by type, then by did; a missing did sorts first.
    public int compareRecords(DeviceRecord first, DeviceRecord second) {
        // Types are compared by subtraction, so types 2 and 5 give -3; with equal types two null
        // dids compare equal.
        return first.type == second.type?(first.did != null && second.did != null?first.did.compareTo(second.did):(first.did == second.did?0:(first.did == null?-1:1))):first.type - second.type;
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareRecords((DeviceRecord)first, (DeviceRecord)second);
    }
}
