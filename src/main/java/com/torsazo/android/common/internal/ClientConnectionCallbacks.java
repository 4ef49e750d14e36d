/*
 * Forwards connection callbacks into an ApiClientImpl, holding the client's lock for each one, so
 * client state is read and changed only under that lock. A suspension is passed straight to the
 * client. A connected event merges any extras into the client's connection hint and then finishes
 * connecting, but only while the client's connection state is 1.
 */
package com.torsazo.android.common.internal;

import android.os.Bundle;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.logging.Logger;

class ClientConnectionCallbacks implements TorsazoApiClient.ConnectionCallbacks {
    final ApiClientImpl client;

    ClientConnectionCallbacks(ApiClientImpl client) {
        this.client = client;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        ApiClientImpl.getLock(this.client).lock();
        try {
            Logger.debug("TorsazoApiClientImpl", "on connection suspended start, api count = " + this.client.apiCount);
            this.client.onConnectionSuspended(cause);
        } finally {
            // Unlocking in finally frees the lock even when the client call throws.
            ApiClientImpl.getLock(this.client).unlock();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        ApiClientImpl.getLock(this.client).lock();
        try {
            Logger.debug("TorsazoApiClientImpl", "on connected start, api count = " + this.client.apiCount);
            if (ApiClientImpl.getConnectionState(this.client) == 1) {
                if (bundle != null) {
                    // A null bundle leaves the hint unchanged, and putAll overwrites any keys
                    // already present.
                    ApiClientImpl.getConnectionHint(this.client).putAll(bundle);
                }
                ApiClientImpl.finishConnecting(this.client);
            }
        } finally {
            ApiClientImpl.getLock(this.client).unlock();
        }
    }
}
