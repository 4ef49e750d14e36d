// Stand-in for the wearable SDK's ConnectedNode: a node of a GetConnectedNodesResponse.
package com.torsazo.android.wearable.internal;

import com.torsazo.android.wearable.NodeInfo;

public class ConnectedNode implements NodeInfo {
    private final NodeHolder holder;

    public ConnectedNode(GetConnectedNodesResponse response, NodeHolder holder) {
        this.holder = holder;
    }

    @Override
    public String getId() {
        return holder.id;
    }

    @Override
    public String getDisplayName() {
        return holder.displayName;
    }

    @Override
    public int getType() {
        return holder.type;
    }
}
