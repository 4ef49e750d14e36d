// Stand-in for the wearable SDK's client implementation: connects each added Api's connection and
// tells the client's callbacks once all of them are connected.
package com.torsazo.android.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torsazo.android.common.api.Api;
import com.torsazo.android.common.api.TorsazoApiClient;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ApiClientImpl implements TorsazoApiClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Lock lock = new ReentrantLock();
    private final Bundle connectionHint = new Bundle();
    private final ArrayList<Api.ClientConnection> connections = new ArrayList<Api.ClientConnection>();
    private int state = DISCONNECTED;
    /** connections still to report connected */
    int apiCount;
    boolean pending;
    final ClientEventManager eventManager;

    public ApiClientImpl(Context context, Set apis, Set callbacks, Set failedListeners, Handler handler) {
        Looper looper = handler != null ? handler.getLooper() : Looper.getMainLooper();
        eventManager = new ClientEventManager(new ClientStateProxy(this), callbacks, failedListeners);
        for (Object api : apis) {
            connections.add(((Api) api).getFactory().create(context, looper,
                    new ClientConnectionCallbacks(this), new ClientConnectionFailedListener(this)));
        }
    }

    static Lock getLock(ApiClientImpl client) {
        return client.lock;
    }

    static int getConnectionState(ApiClientImpl client) {
        return client.state;
    }

    static Bundle getConnectionHint(ApiClientImpl client) {
        return client.connectionHint;
    }

    /** One connection is up; the client is connected when the last one is. */
    static void finishConnecting(ApiClientImpl client) {
        client.apiCount--;
        if (client.apiCount <= 0) {
            client.state = CONNECTED;
            client.pending = false;
            client.eventManager.notifyConnected(client.connectionHint.isEmpty() ? null : client.connectionHint);
        }
    }

    void onConnectionSuspended(int cause) {
        state = DISCONNECTED;
        eventManager.notifyConnectionSuspended(cause);
    }

    @Override
    public void connect() {
        lock.lock();
        try {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            pending = true;
            apiCount = connections.size();
            connectionHint.clear();
            for (Api.ClientConnection connection : connections) {
                connection.connect();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void disconnect() {
        lock.lock();
        try {
            state = DISCONNECTED;
            pending = false;
            for (Api.ClientConnection connection : connections) {
                connection.disconnect();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isConnected() {
        return state == CONNECTED;
    }

    @Override
    public ApiCalls.Call adaptApi(ApiCalls.Call call) {
        return call;
    }
}
