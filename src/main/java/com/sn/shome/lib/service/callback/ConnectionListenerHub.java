/*
 * Keeps one shared list of ManagedComponent objects; getInstance builds the single hub on first
 * use, and addListener fills its list.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.call.ManagedComponent;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton hub that keeps registered {@link ManagedComponent} listeners.
 */
public class ConnectionListenerHub {
    private static ConnectionListenerHub instance;
    private List connectionListeners = new ArrayList();

    private ConnectionListenerHub() {
    }

    public static ConnectionListenerHub getInstance() {
        if (instance == null) {
            instance = new ConnectionListenerHub();
        }
        return instance;
    }

    public void addListener(Object listener) {
        // A null or non-ManagedComponent argument is dropped, and contains uses equals to skip
        // duplicates.
        if (listener instanceof ManagedComponent && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }
}
