// Stand-in for the wearable SDK's MessageEvent: a message from another node.
package com.torsazo.android.wearable;

public interface MessageEvent {
}
