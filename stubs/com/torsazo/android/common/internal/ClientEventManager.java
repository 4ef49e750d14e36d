// Stand-in for the wearable SDK's ClientEventManager: hands a client's connection events to the
// callbacks and failure listeners its Builder collected.
package com.torsazo.android.common.internal;

import android.os.Bundle;

import com.torsazo.android.common.ConnectionResult;
import com.torsazo.android.common.api.TorsazoApiClient;

import java.util.ArrayList;
import java.util.Collection;

public class ClientEventManager {
    public interface ClientState {
        boolean isConnected();

        Bundle getExtras();

        boolean isPending();
    }

    private final ClientState state;
    private final ArrayList<TorsazoApiClient.ConnectionCallbacks> callbacks;
    private final ArrayList<TorsazoApiClient.OnConnectionFailedListener> failedListeners;

    public ClientEventManager(ClientState state, Collection<TorsazoApiClient.ConnectionCallbacks> callbacks,
            Collection<TorsazoApiClient.OnConnectionFailedListener> failedListeners) {
        this.state = state;
        this.callbacks = new ArrayList<TorsazoApiClient.ConnectionCallbacks>(callbacks);
        this.failedListeners = new ArrayList<TorsazoApiClient.OnConnectionFailedListener>(failedListeners);
    }

    public void notifyConnected(Bundle connectionHint) {
        for (TorsazoApiClient.ConnectionCallbacks callback : callbacks) {
            // a callback may disconnect the client; the rest then hear nothing
            if (!state.isConnected()) {
                break;
            }
            callback.onConnected(connectionHint);
        }
    }

    public void notifyConnectionSuspended(int cause) {
        for (TorsazoApiClient.ConnectionCallbacks callback : callbacks) {
            callback.onConnectionSuspended(cause);
        }
    }

    public void notifyConnectionFailed(ConnectionResult result) {
        for (TorsazoApiClient.OnConnectionFailedListener listener : failedListeners) {
            listener.onConnectionFailed(result);
        }
    }
}
