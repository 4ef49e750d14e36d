package com.torsazo.android.common.api;

/**
 * Defines an interface for representing the result of something that was done asynchronously.
 */
public interface Result {
    /**
     * Fetches the {@link Status} associated with this object.
     */
    public Status getStatus();
}
