// Stand-in for the wearable SDK's NodeInfo: a Node with its type, as the node parcels carry it.
package com.torsazo.android.wearable;

public interface NodeInfo extends Node {
    int getType();
}
