package com.torsazo.android.common.data;

import java.util.ArrayList;

/**
 * Collects the values of objects that implement {@link Value}.
 */
public class ValueCollector {

    /**
     * Returns the list of the values of the given objects.
     *
     * @param dataBuffer objects to read the values from
     * @return ArrayList
     */
    public static ArrayList toList(Iterable<? extends Value> dataBuffer) {
        // Keeps the iteration order, and empty input gives an empty list. A null element in
        // dataBuffer throws NullPointerException.
        ArrayList result = new ArrayList();

        for (Value value: dataBuffer) {
            result.add(value.getValue());
        }

        return result;
    }
}
