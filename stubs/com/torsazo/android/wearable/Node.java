// Stand-in for the wearable SDK's Node: a device in the wearable network.
package com.torsazo.android.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
