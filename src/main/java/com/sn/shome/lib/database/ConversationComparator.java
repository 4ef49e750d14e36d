/*
 * Orders Device2 objects by ascending did using compareTo, for sorting device lists; compare casts
 * both arguments, so anything that is not a Device2 throws ClassCastException.
 */
package com.sn.shome.lib.database;

import com.sn.shome.lib.device.info.Device2;

import java.util.Comparator;

class ConversationComparator implements Comparator {
    final DeviceManager manager;

    ConversationComparator(DeviceManager manager) {
        this.manager = manager;
    }

    public int compareDevices(Device2 first, Device2 second) {
        return first.getDid().compareTo(second.getDid());
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareDevices((Device2)first, (Device2)second);
    }
}
