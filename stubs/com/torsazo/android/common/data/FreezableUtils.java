// Stand-in for the wearable SDK's FreezableUtils: copies a data buffer's items into a list that
// outlives the buffer.
package com.torsazo.android.common.data;

import java.util.ArrayList;

public class FreezableUtils {
    public static <T> ArrayList<T> freezeIterable(Iterable<? extends T> items) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (T item : items) {
            frozen.add(item);
        }
        return frozen;
    }
}
