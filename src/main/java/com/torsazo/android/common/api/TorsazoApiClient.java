package com.torsazo.android.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torsazo.android.common.ConnectionResult;
import com.torsazo.android.common.internal.ApiCalls;
import com.torsazo.android.common.internal.Checks;
import com.torsazo.android.common.internal.ApiClientImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * The main entry point for connecting to Torsazo services.
 */
public interface TorsazoApiClient {
    /**
     * Connects the client to Torsazo services.
     */
    public void connect();

    /**
     * Disconnects the client from Torsazo services.
     */
    public void disconnect();

    /**
     * Returns whether the client is connected.
     */
    public boolean isConnected();

    public ApiCalls.Call adaptApi(ApiCalls.Call api);
    /**
     * Used to supply a TorsazoApiClient instance with the necessary information with which to
     * connect to a service.
     */
    public final static class Builder {
        /**
         * These are sets, so adding an equal listener or Api a second time has no effect.
         * Registration order is not kept.
         */
        private final Set connectionCallbacks = new HashSet();
        private final Set failedListeners = new HashSet();
        private final Set apis = new HashSet();
        private Context context;
        /**
         * No Builder method assigns this, so build always passes null as the handler.
         */
        private Handler handler;

        /**
         * Construct an unconfigured instance of Builder. At a bare minimum, the caller
         * must include an {@link com.torsazo.android.common.api.Api} in order to generate a valid
         * {@link TorsazoApiClient}
         */
        public Builder(Context context) {
            // The context is stored without a null check and passed unchanged to the client.
            this.context = context;
        }

        /**
         * Adds a connection callbacks to be used when the {@link TorsazoApiClient} becomes
         * connected or disconnected.
         * @param listener the callback interface to call when each connection state change occurs.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener failedListener) {
            failedListeners.add(failedListener);
            return this;
        }

        /**
         * Adds a new API to those that your app is requesting access to via this connection.
         * @param api  a representation of the API you want.
         */
        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * Builds a {@link TorsazoApiClient} using this configuration. 
         */
        public TorsazoApiClient build() {
            // Building fails through Checks.checkState unless addApi was called at least once.
            // Listeners alone are not enough.
            Checks.checkState(!apis.isEmpty(), "must call addApi() to add at least one API");
            // Every call creates a new ApiClientImpl from the builder's current sets.
            return new ApiClientImpl(context, apis, connectionCallbacks, failedListeners, handler);
        }
    }

    /**
     * Interface for receiving connection callbacks from a {@link TorsazoApiClient}. This covers both
     * connecting successfully and suspension.
     */
    public interface ConnectionCallbacks {
        public void onConnected(Bundle connectionHint);
        public void onConnectionSuspended(int cause);
    }

    /**
     * Interface for receiving a callback when a {@link TorsazoApiClient} fails to connect.
     */
    public interface OnConnectionFailedListener {
        public void onConnectionFailed(ConnectionResult result);
    }
}
