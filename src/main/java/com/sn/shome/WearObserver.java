/*
 * Process-wide registry that fans area-list and element-state notifications out to listeners
 * implementing the interfaces in WearObservable. Callers take the shared instance from getInstance
 * and register with addListener. The notify methods then call every listener of the matching kind
 * in registration order.
 */
package com.sn.shome;

import com.sn.shome.WearObservable.IAreaListener;
import com.sn.shome.WearObservable.IStateListener;

import java.util.ArrayList;
import java.util.Map;

public class WearObserver {
    public static WearObserver wearObserver;
    private ArrayList<IAreaListener> areaListeners;
    private ArrayList<IStateListener> stateListeners;

    public WearObserver() {
        areaListeners = new ArrayList<>();
        stateListeners = new ArrayList<>();
    }

    /**
     * Creates the shared instance on first call; the public constructor can still make separate
     * registries.
     */
    public static WearObserver getInstance() {
        if (wearObserver == null)
            wearObserver = new WearObserver();

        return wearObserver;
    }

    /**
     * An object implementing both interfaces joins both lists; adding one already present does
     * nothing, and an object implementing neither is ignored.
     */
    public void addListener(Object object) {
        if (object instanceof IAreaListener) {
            if (!areaListeners.contains(object))
                areaListeners.add((IAreaListener) object);
        }
        if (object instanceof IStateListener) {
            if (!stateListeners.contains(object))
                stateListeners.add((IStateListener) object);
        }
    }

    /**
     * Removes the object from each list it belongs to; an object in neither list is ignored.
     */
    public void removeListener(Object object) {
        if (object instanceof IAreaListener) {
            if (areaListeners.contains(object))
                areaListeners.remove(object);
        }
        if (object instanceof IStateListener) {
            if (stateListeners.contains(object))
                stateListeners.remove(object);
        }
    }

    public void notifyAreaDataChanged(ArrayList<AreaRecord> areaList) {
        for (IAreaListener i : areaListeners) {
            i.onAreaDataChanged(areaList);
        }
    }

    /**
     * Every state listener receives the same map instance.
     */
    public void notifyElemState(Map<String, String> map) {
        for (IStateListener i : stateListeners) {
            i.onElemStateSuccess(map);
        }
    }
}
