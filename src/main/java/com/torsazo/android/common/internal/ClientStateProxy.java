/*
 * Exposes the client's connected and pending flags to the event manager through the ClientState
 * interface.
 */
package com.torsazo.android.common.internal;

import android.os.Bundle;

class ClientStateProxy implements ClientEventManager.ClientState {
    final ApiClientImpl client;

    ClientStateProxy(ApiClientImpl client) {
        this.client = client;
    }

    @Override
    public boolean isConnected() {
        return this.client.isConnected();
    }

    @Override
    public Bundle getExtras() {
        // Always reports null, meaning no extras.
        return null;
    }

    @Override
    public boolean isPending() {
        return this.client.pending;
    }
}
