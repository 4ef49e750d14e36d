package com.torsazo.android.common.api;

import android.content.Context;
import android.os.Looper;

/**
 * An object describing a specific API that Torsazo offers. This object is passed in
 * to {@link com.torsazo.android.common.api.TorsazoApiClient}.Builder#addApi(Api) and used to
 * determine the set of {@link Api}s required.
 */
public class Api {
    /**
     * Api does not override equals or hashCode. The Builder's HashSet therefore treats each
     * instance as distinct: the same instance added twice is kept once, but two instances with the
     * same factory are both kept.
     */
    private final ClientFactory factory;
    private final NoOptions client;

    /**
     * A connection to the API, created by a {@link ClientFactory}.
     */
    public static interface ClientConnection {
        public boolean isConnected();

        /**
         * Returns the Looper that clients should use for their callbacks.
         */
        public Looper getLooper();

        /**
         * Establishes a connection. Success or failure will be reported
         * through the connection callbacks passed to the factory when this object was
         * created.
         */
        public void connect();

        public void disconnect();
    }

    /**
     * A builder interface, implemented by an API, which instantiates a connection to the API.
     */
    public static interface ClientFactory {
        /**
         * @param context The current {@link Context}
         * @param looper The Looper that the client can use for their callbacks.
         * @param connectionCallbacks  the callbacks that the instantiated client should use to
         *                             notify about connection events.
         * @param onConnectionFailedListener the callbacks that the instantiated client should use
         *                                   to notify about failure events.
         * @return The new instance of the client that governs access to the API
         */
        public ClientConnection create(
                Context context, Looper looper, TorsazoApiClient.ConnectionCallbacks
                connectionCallbacks,
                TorsazoApiClient.OnConnectionFailedListener onConnectionFailedListener);
    }

    /**
     * Has no members; it only marks that the API takes no options.
     */
    public static final class NoOptions {
    }

    /**
     * Instantiates a new Api.
     * @param factory creates the clients of this API.
     * @param client the options of this API.
     */
    public Api(ClientFactory factory, NoOptions client) {
        // Neither argument is checked for null, and the getters return exactly what was passed.
        this.factory = factory;
        this.client = client;
    }

    public ClientFactory getFactory() {
        return factory;
    }

    public NoOptions getClient() {
        return client;
    }
}
