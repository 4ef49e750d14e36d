/*
 * Passes a connection failure on to the client's event manager after logging the client's API
 * count. Unlike the connected and suspended callbacks, it takes no lock.
 */
package com.torsazo.android.common.internal;

import com.torsazo.android.common.ConnectionResult;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.logging.Logger;

class ClientConnectionFailedListener implements TorsazoApiClient.OnConnectionFailedListener {
    final ApiClientImpl client;

    ClientConnectionFailedListener(ApiClientImpl client) {
        this.client = client;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.debug("TorsazoApiClientImpl", "on connection failed start, api count = " + this.client.apiCount);
        this.client.eventManager.notifyConnectionFailed(connectionResult);
    }
}
