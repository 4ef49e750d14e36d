/*
 * Orders PrivateDataItem objects by the string in extra, which ConfigProvider fills from each
 * item's time attribute.
 */
package com.sn.shome.lib.providers;

import java.util.Comparator;

import com.sn.shome.lib.iq.PrivateDataIq;

 class TimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((PrivateDataIq.PrivateDataItem) o1, (PrivateDataIq.PrivateDataItem) o2);
    }

    public int compareEntries(PrivateDataIq.PrivateDataItem entry1, PrivateDataIq.PrivateDataItem entry2) {
        // The comparison is lexicographic on strings, so "0930" sorts before "1015". A null extra
        // on entry1 throws NullPointerException.
        return entry1.getExtra().compareTo(entry2.getExtra());
    }
}
