// Stand-in for the wearable service (the phone's and the watch's data layer), which can't be had:
// one in-process hub that carries every data item put by either side to every data listener and
// every live WearableListenerService, on the main looper. Connections never fail; no messages or
// peer events are raised, since nothing sends them.
package com.torsazo.android.wearable.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torsazo.android.common.api.Api;
import com.torsazo.android.common.api.PendingResult;
import com.torsazo.android.common.api.ResultListener;
import com.torsazo.android.common.api.Status;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.wearable.DataApi;
import com.torsazo.android.wearable.DataEvent;
import com.torsazo.android.wearable.DataEventBuffer;
import com.torsazo.android.wearable.MessageApi;
import com.torsazo.android.wearable.NodeApi;
import com.torsazo.android.wearable.PutDataRequest;
import com.torsazo.android.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDataLayer implements DataApi, MessageApi, NodeApi {
    /** The node id the hub writes into every item's uri. */
    public static final String LOCAL_NODE = "local";

    private static final LocalDataLayer INSTANCE = new LocalDataLayer();

    /** A connection to the hub: up once its connect() has been posted to the looper. */
    public static final Api.ClientFactory FACTORY = new Api.ClientFactory() {
        @Override
        public Api.ClientConnection create(Context context, final Looper looper,
                final TorsazoApiClient.ConnectionCallbacks callbacks,
                TorsazoApiClient.OnConnectionFailedListener failedListener) {
            return new Api.ClientConnection() {
                private boolean connected;
                private boolean connecting;

                @Override
                public boolean isConnected() {
                    return connected;
                }

                @Override
                public Looper getLooper() {
                    return looper;
                }

                @Override
                public void connect() {
                    connecting = true;
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (connecting) {
                                connecting = false;
                                connected = true;
                                callbacks.onConnected(null);
                            }
                        }
                    });
                }

                @Override
                public void disconnect() {
                    connecting = false;
                    connected = false;
                }
            };
        }
    };

    private final List<DataApi.DataListener> dataListeners = new ArrayList<DataApi.DataListener>();
    private final List<MessageApi.MessageListener> messageListeners = new ArrayList<MessageApi.MessageListener>();
    private final List<NodeApi.NodeListener> nodeListeners = new ArrayList<NodeApi.NodeListener>();
    private final List<WearableListenerService> services = new ArrayList<WearableListenerService>();

    public static LocalDataLayer getInstance() {
        return INSTANCE;
    }

    /**
     * Puts are taken whether or not the client is connected yet (the real service queues them),
     * and identical puts are delivered each time.
     */
    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(TorsazoApiClient client, PutDataRequest request) {
        // Every item's uri names this one node. In the real service, the host is the id of the
        // node that put the item, so phone puts and watch puts can't be told apart here by uri.
        Uri uri = request.getUri().buildUpon().authority(LOCAL_NODE).build();
        final DataItemParcelable item = new DataItemParcelable(uri, new Bundle(request.getData()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(item);
            }
        });
        return new PendingResult<DataItemResult>() {
            @Override
            public void request(final ResultListener<DataItemResult> listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(new DataItemResult() {
                            @Override
                            public Status getStatus() {
                                // Always succeeds, where the real service can report a failed put.
                                return Status.SUCCESS;
                            }
                        });
                    }
                });
            }
        };
    }

    private void deliver(DataItemParcelable item) {
        List<DataApi.DataListener> targets;
        synchronized (this) {
            targets = new ArrayList<DataApi.DataListener>(dataListeners);
            targets.addAll(services);
        }
        for (DataApi.DataListener listener : targets) {
            List<DataEvent> events = Collections.<DataEvent>singletonList(
                    new DataEventParcelable(DataEvent.TYPE_CHANGED, item));
            listener.onDataChanged(new DataEventBuffer(events));
        }
    }

    @Override
    public synchronized void addListener(TorsazoApiClient client, DataApi.DataListener listener) {
        addOnce(dataListeners, listener);
    }

    @Override
    public synchronized void removeListener(TorsazoApiClient client, DataApi.DataListener listener) {
        dataListeners.remove(listener);
    }

    @Override
    public synchronized void addListener(TorsazoApiClient client, MessageApi.MessageListener listener) {
        addOnce(messageListeners, listener);
    }

    @Override
    public synchronized void removeListener(TorsazoApiClient client, MessageApi.MessageListener listener) {
        messageListeners.remove(listener);
    }

    @Override
    public synchronized void addListener(TorsazoApiClient client, NodeApi.NodeListener listener) {
        addOnce(nodeListeners, listener);
    }

    @Override
    public synchronized void removeListener(TorsazoApiClient client, NodeApi.NodeListener listener) {
        nodeListeners.remove(listener);
    }

    public synchronized void addService(WearableListenerService service) {
        addOnce(services, service);
    }

    public synchronized void removeService(WearableListenerService service) {
        services.remove(service);
    }

    private static <T> void addOnce(List<T> list, T item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }
}
