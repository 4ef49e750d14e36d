package com.torsazo.android.common.data;

/**
 * An object that wraps a single value.
 */
public interface Value {
    /**
     * ValueCollector adds whatever this returns to its list as is.
     */
    public Object getValue();
}
