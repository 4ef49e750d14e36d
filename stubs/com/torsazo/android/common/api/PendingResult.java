// Stand-in for the wearable SDK's PendingResult: the ResultRequester a data-layer call returns,
// under the name its callers use.
package com.torsazo.android.common.api;

public interface PendingResult<R extends Result> extends ResultRequester<R> {
    default void setResultCallback(ResultCallback<R> callback) {
        request(callback);
    }
}
