// Stand-in for the wearable SDK's ApiCalls: the type of a call a client adapts.
package com.torsazo.android.common.internal;

public class ApiCalls {
    public interface Call {
    }
}
