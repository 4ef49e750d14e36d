package com.torsazo.android.common.api;

/**
 * Defines an interface for listening with the {@link Result}.
 * 
 * @param <R> The expected type of result.
 */
public interface ResultListener<R extends Result> {
    /**
     * Called when the result is actually delivered.
     */
    public void onResult(R result);
}
