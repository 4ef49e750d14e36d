// Stand-in for the wearable SDK's StatusCodes, the superclass of Status: names a status code.
package com.torsazo.android.common.api;

public class StatusCodes {
    public static final int SUCCESS = 0;
    public static final int CANCELED = 8;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case CANCELED:
                return "CANCELED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
