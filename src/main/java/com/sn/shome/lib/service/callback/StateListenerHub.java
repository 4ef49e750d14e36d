/*
 * Keeps a second set of listener lists, one per Listeners interface it knows, inside the single
 * instance returned by getInstance. addListener and removeListener test each interface separately,
 * so one object can sit in several lists. Each notify or dispatch method walks one or two lists in
 * registration order and calls a single callback per listener, with its arguments forwarded in
 * order. Callbacks run on the caller's thread one after another, and an exception from any
 * listener stops delivery to the rest.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.gateway.GatewayKeys;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.Listeners.BatchListener;
import com.sn.shome.lib.service.callback.Listeners.CountListener;
import com.sn.shome.lib.service.callback.Listeners.DeviceListener;
import com.sn.shome.lib.service.callback.Listeners.EntryListener;
import com.sn.shome.lib.service.callback.Listeners.ExtraListener;
import com.sn.shome.lib.service.callback.Listeners.FlagListener;
import com.sn.shome.lib.service.callback.Listeners.HiddenListener;
import com.sn.shome.lib.service.callback.Listeners.KeyEventListener;
import com.sn.shome.lib.service.callback.Listeners.KeyListener;
import com.sn.shome.lib.service.callback.Listeners.ListListener;
import com.sn.shome.lib.service.callback.Listeners.NameListener;
import com.sn.shome.lib.service.callback.Listeners.NoopListener;
import com.sn.shome.lib.service.callback.Listeners.ObserverMarker;
import com.sn.shome.lib.service.callback.Listeners.PairListener;
import com.sn.shome.lib.service.callback.Listeners.PlainListener;
import com.sn.shome.lib.service.callback.Listeners.ResultListener;
import com.sn.shome.lib.service.callback.Listeners.SilentListener;
import com.sn.shome.lib.service.callback.Listeners.TagListener;
import com.sn.shome.lib.service.callback.Listeners.TimeoutListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton hub that keeps registered listeners by interface and forwards events to them.
 */
public class StateListenerHub {
    /**
     * Created on the first getInstance call; private, so every user shares the lists below.
     */
    private static StateListenerHub instance = null;
    /**
     * Entries are raw Objects cast back at dispatch, which works because addListener only adds an
     * object to a list after that list's instanceof test passes.
     */
    private List plainListeners = new ArrayList();
    private List deviceListeners = new ArrayList();
    private List batchListeners = new ArrayList();
    private List listListeners = new ArrayList();
    private List flagListeners = new ArrayList();
    private List timeoutListeners = new ArrayList();
    private List extraListeners = new ArrayList();
    private List hiddenListeners = new ArrayList();
    private List resultListeners = new ArrayList();
    private List pairListeners = new ArrayList();
    private List countListeners = new ArrayList();
    private List entryListeners = new ArrayList();
    private List noopListeners = new ArrayList();
    private List keyListeners = new ArrayList();
    private List keyEventListeners = new ArrayList();
    private List nameListeners = new ArrayList();
    private List observerListeners = new ArrayList();
    private List tagListeners = new ArrayList();
    private List silentListeners = new ArrayList();

    /**
     * Private, so getInstance is the only way to obtain a hub.
     */
    private StateListenerHub() {
    }

    /**
     * Returns the shared hub, building it on the first call; every later call returns that same
     * object.
     */
    public static StateListenerHub getInstance() {
        if (instance == null) {
            instance = new StateListenerHub();
        }
        return instance;
    }

    /**
     * Calls onDeviceDataUpdated.
     */
    public void notifyDeviceDataUpdated(SsdpResponse event) {
        // Device listeners only; KeyEventListener implementers are not called here, unlike in
        // notifyDeviceDataAdded. Listeners must not register or unregister from inside a callback,
        // as the fail-fast ArrayList iterator may then throw ConcurrentModificationException.
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onDeviceDataUpdated(event);
        }
    }

    /**
     * Key event listeners only; contrast notifyKeyChanged, which hands a DeviceInfo to KeyListener
     * instead.
     */
    public void notifyKeyEvent(DeviceInfo actionInfo) {
        for (Iterator it = keyEventListeners.iterator(); it.hasNext();) {
            ((KeyEventListener) it.next()).onKeyEventReceived(actionInfo);
        }
    }

    /**
     * Tests run in sequence without else, so an object implementing DeviceListener and
     * KeyEventListener joins both lists and notifyDeviceDataAdded then calls it twice, once per
     * interface method. Duplicates are found with equals through contains; null and objects
     * matching no interface are ignored.
     */
    public void addListener(Object listener) {
        if (listener instanceof PlainListener && !plainListeners.contains(listener)) {
            plainListeners.add(listener);
        }
        if (listener instanceof DeviceListener && !deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
        if (listener instanceof BatchListener && !batchListeners.contains(listener)) {
            batchListeners.add(listener);
        }
        if (listener instanceof ListListener && !listListeners.contains(listener)) {
            listListeners.add(listener);
        }
        if (listener instanceof FlagListener && !flagListeners.contains(listener)) {
            flagListeners.add(listener);
        }
        if (listener instanceof TimeoutListener && !timeoutListeners.contains(listener)) {
            timeoutListeners.add(listener);
        }
        if (listener instanceof ExtraListener && !extraListeners.contains(listener)) {
            extraListeners.add(listener);
        }
        if (listener instanceof HiddenListener && !hiddenListeners.contains(listener)) {
            hiddenListeners.add(listener);
        }
        if (listener instanceof ResultListener && !resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
        if (listener instanceof PairListener && !pairListeners.contains(listener)) {
            pairListeners.add(listener);
        }
        if (listener instanceof CountListener && !countListeners.contains(listener)) {
            countListeners.add(listener);
        }
        if (listener instanceof EntryListener && !entryListeners.contains(listener)) {
            entryListeners.add(listener);
        }
        if (listener instanceof NoopListener && !noopListeners.contains(listener)) {
            noopListeners.add(listener);
        }
        if (listener instanceof KeyListener && !keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
        if (listener instanceof KeyEventListener && !keyEventListeners.contains(listener)) {
            keyEventListeners.add(listener);
        }
        if (listener instanceof NameListener && !nameListeners.contains(listener)) {
            nameListeners.add(listener);
        }
        if (listener instanceof ObserverMarker && !observerListeners.contains(listener)) {
            observerListeners.add(listener);
        }
        if (listener instanceof TagListener && !tagListeners.contains(listener)) {
            tagListeners.add(listener);
        }
        if (listener instanceof SilentListener && !silentListeners.contains(listener)) {
            silentListeners.add(listener);
        }
    }

    /**
     * Device listeners only, through onSsidChanged.
     */
    public void dispatchSsid(String deviceId) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onSsidChanged(deviceId);
        }
    }

    /**
     * Stores nothing in the hub; it only forwards to flag listeners' onFlagMapChanged, status
     * arriving as the interface's deviceId.
     */
    public void setWanConfig(String status, Map details, boolean flag) {
        for (Iterator it = flagListeners.iterator(); it.hasNext();) {
            ((FlagListener) it.next()).onFlagMapChanged(status, details, flag);
        }
    }

    /**
     * Result listeners only, message and role forwarded unchanged.
     */
    public void notifyResult(String message, GatewayKeys.UserRole role) {
        for (Iterator it = resultListeners.iterator(); it.hasNext();) {
            ((ResultListener) it.next()).onResultReceived(message, role);
        }
    }

    /**
     * Pair listeners only, both ids forwarded in order.
     */
    public void notifyPairChanged(String deviceId, String pairId) {
        for (Iterator it = pairListeners.iterator(); it.hasNext();) {
            ((PairListener) it.next()).onPairChanged(deviceId, pairId);
        }
    }

    /**
     * Device listeners get onDeviceEntryReceived first, then entry listeners get onEntryChanged
     * with the same three arguments; notifyEntryRemoved performs only the first stage and
     * notifyEntryUpdated only the second.
     */
    public void notifyEntryChanged(String deviceId, String entryId, Device2.UpgradeState entryState) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onDeviceEntryReceived(deviceId, entryId, entryState);
        }
        for (Iterator it = entryListeners.iterator(); it.hasNext();) {
            ((EntryListener) it.next()).onEntryChanged(deviceId, entryId, entryState);
        }
    }

    /**
     * Count listeners get the three-argument onCountChanged overload.
     */
    public void notifyCount(String event, String childEvent, Integer count) {
        for (Iterator it = countListeners.iterator(); it.hasNext();) {
            ((CountListener) it.next()).onCountChanged(event, childEvent, count);
        }
    }

    /**
     * details becomes the fourth argument of onCountChangedDetail.
     */
    public void notifyCountDetail(String event, String childEvent, Integer count, String details) {
        for (Iterator it = countListeners.iterator(); it.hasNext();) {
            ((CountListener) it.next()).onCountChangedDetail(event, childEvent, count, details);
        }
    }

    /**
     * Count listeners get onCountTextChanged with details as the text.
     */
    public void notifyTextUpdate(String event, String childEvent, String details) {
        for (Iterator it = countListeners.iterator(); it.hasNext();) {
            ((CountListener) it.next()).onCountTextChanged(event, childEvent, details);
        }
    }

    /**
     * Calls onCountListUpdated. It is notifyCountListUpdated that calls onCountChanged.
     */
    public void notifyCountListChanged(String event, String childEvent, List details, Integer flag) {
        // The Integer named flag here becomes the interface's count argument.
        for (Iterator it = countListeners.iterator(); it.hasNext();) {
            ((CountListener) it.next()).onCountListUpdated(event, childEvent, details, flag);
        }
    }

    /**
     * event and childEvent fill onFlagChanged's deviceId and status slots.
     */
    public void notifyFlag(String event, String childEvent, boolean flag) {
        for (Iterator it = flagListeners.iterator(); it.hasNext();) {
            ((FlagListener) it.next()).onFlagChanged(event, childEvent, flag);
        }
    }

    /**
     * List listeners only, the list forwarded unchanged to onListReceived.
     */
    public void notifyListItems(List items) {
        for (Iterator it = listListeners.iterator(); it.hasNext();) {
            ((ListListener) it.next()).onListReceived(items);
        }
    }

    /**
     * The boolean becomes onBatchReceived's complete argument.
     */
    public void notifyBatchFlag(List items, boolean flag) {
        for (Iterator it = batchListeners.iterator(); it.hasNext();) {
            ((BatchListener) it.next()).onBatchReceived(items, flag);
        }
    }

    /**
     * Device listeners get onWifiStateChanged with the flag unchanged.
     */
    public void dispatchWifiEnabled(boolean flag) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onWifiStateChanged(flag);
        }
    }

    /**
     * Every device listener's onDeviceDataAdded runs before any key event listener's
     * onKeyDataReceived, and both receive the same response object.
     */
    public void notifyDeviceDataAdded(SsdpResponse event) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onDeviceDataAdded(event);
        }
        for (Iterator it = keyEventListeners.iterator(); it.hasNext();) {
            ((KeyEventListener) it.next()).onKeyDataReceived(event);
        }
    }

    /**
     * Key listeners only, through onDeviceInfoReceived.
     */
    public void notifyKeyChanged(DeviceInfo actionInfo) {
        for (Iterator it = keyListeners.iterator(); it.hasNext();) {
            ((KeyListener) it.next()).onDeviceInfoReceived(actionInfo);
        }
    }

    /**
     * Batch listeners get onStatusReceived with the event string.
     */
    public void notifyStatus(String event) {
        for (Iterator it = batchListeners.iterator(); it.hasNext();) {
            ((BatchListener) it.next()).onStatusReceived(event);
        }
    }

    /**
     * Reaches the four-argument onCountChanged overload; Java picks it at compile time from the
     * List and Integer argument types.
     */
    public void notifyCountListUpdated(String event, String childEvent, List additional, Integer flag) {
        for (Iterator it = countListeners.iterator(); it.hasNext();) {
            ((CountListener) it.next()).onCountChanged(event, childEvent, additional, flag);
        }
    }

    /**
     * Only device listeners, through onDeviceEntryReceived, the same callback notifyEntryChanged
     * uses, so entry listeners are not called.
     */
    public void notifyEntryRemoved(String deviceId, String entryId, Device2.UpgradeState entryState) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onDeviceEntryReceived(deviceId, entryId, entryState);
        }
    }

    /**
     * Mirrors addListener's tests; each list drops its first element equal to the argument and is
     * left unchanged when none matches, so removing twice or removing an unregistered object has
     * no effect.
     */
    public void removeListener(Object listener) {
        if (listener instanceof PlainListener) {
            plainListeners.remove(listener);
        }
        if (listener instanceof DeviceListener) {
            deviceListeners.remove(listener);
        }
        if (listener instanceof BatchListener) {
            batchListeners.remove(listener);
        }
        if (listener instanceof ListListener) {
            listListeners.remove(listener);
        }
        if (listener instanceof FlagListener) {
            flagListeners.remove(listener);
        }
        if (listener instanceof TimeoutListener) {
            timeoutListeners.remove(listener);
        }
        if (listener instanceof ExtraListener) {
            extraListeners.remove(listener);
        }
        if (listener instanceof HiddenListener) {
            hiddenListeners.remove(listener);
        }
        if (listener instanceof ResultListener) {
            resultListeners.remove(listener);
        }
        if (listener instanceof PairListener) {
            pairListeners.remove(listener);
        }
        if (listener instanceof CountListener) {
            countListeners.remove(listener);
        }
        if (listener instanceof EntryListener) {
            entryListeners.remove(listener);
        }
        if (listener instanceof KeyListener) {
            keyListeners.remove(listener);
        }
        if (listener instanceof KeyEventListener) {
            keyEventListeners.remove(listener);
        }
        if (listener instanceof NoopListener) {
            noopListeners.remove(listener);
        }
        if (listener instanceof NameListener) {
            nameListeners.remove(listener);
        }
        if (listener instanceof ObserverMarker) {
            observerListeners.remove(listener);
        }
        if (listener instanceof TagListener) {
            tagListeners.remove(listener);
        }
        if (listener instanceof SilentListener) {
            silentListeners.remove(listener);
        }
    }

    /**
     * Device listeners only, through onDeviceDataChanged.
     */
    public void notifyDeviceDataChanged(SsdpResponse event) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onDeviceDataChanged(event);
        }
    }

    /**
     * Goes to list listeners' onNameReceived, statusId passed as the name.
     */
    public void notifyHealthChanged(String statusId) {
        for (Iterator it = listListeners.iterator(); it.hasNext();) {
            ((ListListener) it.next()).onNameReceived(statusId);
        }
    }

    /**
     * Entry listeners only; device listeners are not called, unlike in notifyEntryChanged.
     */
    public void notifyEntryUpdated(String deviceId, String entryId, Device2.UpgradeState entryState) {
        for (Iterator it = entryListeners.iterator(); it.hasNext();) {
            ((EntryListener) it.next()).onEntryChanged(deviceId, entryId, entryState);
        }
    }

    /**
     * Timeout listeners get onTimeout with the event string as deviceId.
     */
    public void notifyFailure(String event) {
        for (Iterator it = timeoutListeners.iterator(); it.hasNext();) {
            ((TimeoutListener) it.next()).onTimeout(event);
        }
    }

    /**
     * Device listeners only, through onDeviceDataRemoved.
     */
    public void notifyDataRemoved(SsdpResponse event) {
        for (Iterator it = deviceListeners.iterator(); it.hasNext();) {
            ((DeviceListener) it.next()).onDeviceDataRemoved(event);
        }
    }

    /**
     * Name listeners only, the name forwarded unchanged.
     */
    public void notifyNameChanged(String deviceName) {
        for (Iterator it = nameListeners.iterator(); it.hasNext();) {
            ((NameListener) it.next()).onNameChanged(deviceName);
        }
    }
}
