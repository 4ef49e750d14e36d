// Stand-in for the wearable SDK's MessageApi: registers listeners for messages between nodes.
package com.torsazo.android.wearable;

import com.torsazo.android.common.api.TorsazoApiClient;

public interface MessageApi {
    void addListener(TorsazoApiClient client, MessageListener listener);

    void removeListener(TorsazoApiClient client, MessageListener listener);

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
