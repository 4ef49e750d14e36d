// Stand-in for the wearable SDK's ConnectionResult (the SDK is not available): the outcome of a
// failed client connection, handed to OnConnectionFailedListener.
package com.torsazo.android.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
