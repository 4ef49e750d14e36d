package com.torsazo.android.common.api;

/**
 * Requests a result and hands it to the given {@link ResultListener}.
 * 
 * @param <R> the type of the response expected from the request.
 */
public interface ResultRequester<R extends Result> {
    /**
     * Starts the request; the result is passed to the given {@link ResultListener}.
     */
    public void request(ResultListener<R> listener);
}
