package com.torsazo.android.common.api;

/**
 * Defines an interface for objects whose data can be released.
 */
public interface Releasable {
    /**
     * Releases all the data in the implementing class.
     */
    public void release();
}
