// Stand-in for the wearable SDK's NodeApi: registers listeners for peers coming and going.
package com.torsazo.android.wearable;

import com.torsazo.android.common.api.TorsazoApiClient;

public interface NodeApi {
    void addListener(TorsazoApiClient client, NodeListener listener);

    void removeListener(TorsazoApiClient client, NodeListener listener);

    interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }
}
