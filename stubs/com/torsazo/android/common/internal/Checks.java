// Stand-in for the wearable SDK's Checks: state assertions.
package com.torsazo.android.common.internal;

public class Checks {
    public static void checkState(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
