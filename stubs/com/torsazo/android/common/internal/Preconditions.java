// Stand-in for the wearable SDK's Preconditions: argument assertions.
package com.torsazo.android.common.internal;

public class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
