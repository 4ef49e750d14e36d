// Stand-in for the wearable SDK's WearableListenerService: a service that hears every data item
// put on the in-process data layer while it is created. Its callbacks do nothing until overridden.
package com.torsazo.android.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torsazo.android.wearable.internal.LocalDataLayer;

public abstract class WearableListenerService extends Service
        implements DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalDataLayer.getInstance().addService(this);
    }

    @Override
    public void onDestroy() {
        LocalDataLayer.getInstance().removeService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, unlike the SDK's service, which returns the binder that the wearable
        // service delivers events through.
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
