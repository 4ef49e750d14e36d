/*
 * Keeps one lazily created shared instance with a listener list for each ConnectionEvents type,
 * plus two ConnectionListener types from ConnectionNotifier and ConnectionCallbacks, and turns
 * each Wi-Fi, network, connect, login and keep-alive event into calls on the matching lists.
 * register and unregister check an object against every type, so one object can sit in several
 * lists and hear one event more than once. Connect events reach ConnectionEvents listeners first,
 * then the ConnectionNotifier ones, then the ConnectionCallbacks ones. Delivery iterates the live
 * lists, so a listener must not register or unregister from inside a callback, or the iterator
 * throws ConcurrentModificationException.
 */
package com.sn.shome.lib.service.callback;

import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkEvents {
    private static NetworkEvents instance = null;

    private List<ConnectionEvents.AddressListener> addressListeners;


    private List<ConnectionEvents.ApListener> apListeners;
    private List<ConnectionEvents.ConnectivityListener> connectivityListeners;
    private List<ConnectionEvents.DhcpListener> dhcpListeners;
    private List<ConnectionEvents.DnsListener> dnsListeners;
    private List<ConnectionEvents.GatewayListener> gatewayListeners;
    private List<ConnectionEvents.NetworkStateListener> networkStateListeners;
    private List<ConnectionEvents.ProxyListener> proxyListeners;
    /**
     * Holds ConnectionCallback objects and is read by notifyRefresh.
     */
    private List<ConnectionEvents.ConnectionCallback> refreshListeners;
    private List<ConnectionEvents.ResetListener> resetListeners;
    private List<ConnectionEvents.RoamingListener> roamingListeners;
    private List<ConnectionEvents.RouteListener> routeListeners;
    private List<ConnectionEvents.ScanListener> scanListeners;
    private List<ConnectionEvents.SettingsListener> settingsListeners;
    private List<ConnectionEvents.SignalListener> signalListeners;
    /**
     * Also holds NmaInfoListener objects, because that type extends WifiInfoListener.
     */
    private List<ConnectionEvents.WifiInfoListener> wifiInfoListeners;
    private List<ConnectionEvents.WifiListener> wifiListeners;
    /**
     * Unlike the two lists below, this one tells a fresh connection (onConnectSuccess) apart from
     * one already up (onConnected).
     */
    private List<ConnectionEvents.ConnectionListener> connectionListeners;
    private List<ConnectionEvents.LoginListener> loginListeners;
    private List<ConnectionEvents.AuthListener> authListeners;
    /**
     * Read by onPingSuccess, onPingFailure and flush.
     */
    private List<ConnectionEvents.StateListener> stateListeners;
    /**
     * Gets onConnected from both notifyConnected and notifyAlreadyConnected and onDisconnected
     * from notifyError; no login event reaches it.
     */
    private List<ConnectionNotifier.ConnectionListener> serviceListeners;
    /**
     * Gets the same connect and error calls as serviceListeners, plus onConnectionRestored from
     * notifyLoginSuccess.
     */
    private List<ConnectionCallbacks.ConnectionListener> managerListeners;
    /**
     * Read by notifyError, which calls onConnectFailure on it.
     */
    private List<ConnectionEvents.ConnectListener> connectListeners;

    /**
     * All 24 lists start empty, so each notify method does nothing until something registers.
     */
    private NetworkEvents() {
        wifiListeners = new ArrayList();
        networkStateListeners = new ArrayList();
        scanListeners = new ArrayList();
        connectivityListeners = new ArrayList();
        dhcpListeners = new ArrayList();
        apListeners = new ArrayList();
        signalListeners = new ArrayList();
        routeListeners = new ArrayList();
        addressListeners = new ArrayList();
        proxyListeners = new ArrayList();
        dnsListeners = new ArrayList();
        gatewayListeners = new ArrayList();
        wifiInfoListeners = new ArrayList();
        resetListeners = new ArrayList();
        refreshListeners = new ArrayList();
        settingsListeners = new ArrayList();
        roamingListeners = new ArrayList();
        connectionListeners = new ArrayList();
        loginListeners = new ArrayList();
        authListeners = new ArrayList();
        stateListeners = new ArrayList();
        serviceListeners = new ArrayList();
        managerListeners = new ArrayList();
        connectListeners = new ArrayList();
    }

    /**
     * The first call builds the instance; later calls return it, and the private constructor
     * allows no other instance.
     */
    public static NetworkEvents getInstance() {

        if (instance == null) {
            instance = new NetworkEvents();
        }

        return instance;

    }


    /**
     * Checks all 24 types in turn with no else, so an object goes into every list whose type it
     * implements. For example, a class implementing WifiListener and NetworkStateListener lands in
     * wifiListeners and networkStateListeners. The contains test makes a repeated register call
     * add nothing.
     */
    public void register(Object listener) {

        if (listener instanceof ConnectionEvents.WifiListener) {
            if (!wifiListeners.contains(listener))
                wifiListeners.add((ConnectionEvents.WifiListener) listener);
        }

        if (listener instanceof ConnectionEvents.NetworkStateListener) {
            if (!networkStateListeners.contains(listener))
                networkStateListeners.add((ConnectionEvents.NetworkStateListener) listener);
        }

        if (listener instanceof ConnectionEvents.ScanListener) {
            if (!scanListeners.contains(listener))
                scanListeners.add((ConnectionEvents.ScanListener) listener);
        }

        if (listener instanceof ConnectionEvents.ConnectivityListener) {
            if (!connectivityListeners.contains(listener))
                connectivityListeners.add((ConnectionEvents.ConnectivityListener) listener);
        }

        if (listener instanceof ConnectionEvents.DhcpListener) {
            if (!dhcpListeners.contains(listener))
                dhcpListeners.add((ConnectionEvents.DhcpListener) listener);
        }

        if (listener instanceof ConnectionEvents.ApListener) {
            if (!apListeners.contains(listener))
                apListeners.add((ConnectionEvents.ApListener) listener);
        }

        if (listener instanceof ConnectionEvents.SignalListener) {
            if (!signalListeners.contains(listener))
                signalListeners.add((ConnectionEvents.SignalListener) listener);
        }

        if (listener instanceof ConnectionEvents.RouteListener) {
            if (!routeListeners.contains(listener))
                routeListeners.add((ConnectionEvents.RouteListener) listener);
        }

        if (listener instanceof ConnectionEvents.AddressListener) {
            if (!addressListeners.contains(listener))
                addressListeners.add((ConnectionEvents.AddressListener) listener);
        }

        if (listener instanceof ConnectionEvents.ProxyListener) {
            if (!proxyListeners.contains(listener))
                proxyListeners.add((ConnectionEvents.ProxyListener) listener);
        }

        if (listener instanceof ConnectionEvents.DnsListener) {
            if (!dnsListeners.contains(listener))
                dnsListeners.add((ConnectionEvents.DnsListener) listener);
        }

        if (listener instanceof ConnectionEvents.GatewayListener) {
            if (!gatewayListeners.contains(listener))
                gatewayListeners.add((ConnectionEvents.GatewayListener) listener);
        }

        // An NmaInfoListener passes this check because it extends WifiInfoListener.
        if (listener instanceof ConnectionEvents.WifiInfoListener) {
            if (!wifiInfoListeners.contains(listener))
                wifiInfoListeners.add((ConnectionEvents.WifiInfoListener) listener);
        }

        if (listener instanceof ConnectionEvents.ResetListener) {
            if (!resetListeners.contains(listener))
                resetListeners.add((ConnectionEvents.ResetListener) listener);
        }

        // ConnectionCallback registrations go to refreshListeners.
        if (listener instanceof ConnectionEvents.ConnectionCallback) {
            if (!refreshListeners.contains(listener))
                refreshListeners.add((ConnectionEvents.ConnectionCallback) listener);
        }

        if (listener instanceof ConnectionEvents.SettingsListener) {
            if (!settingsListeners.contains(listener))
                settingsListeners.add((ConnectionEvents.SettingsListener) listener);
        }

        if (listener instanceof ConnectionEvents.RoamingListener) {
            if (!roamingListeners.contains(listener))
                roamingListeners.add((ConnectionEvents.RoamingListener) listener);
        }
        // This ConnectionListener and the two checked below share a simple name but are distinct
        // types, so each has its own check and list.
        if (listener instanceof ConnectionEvents.ConnectionListener) {
            if (!connectionListeners.contains(listener))
                connectionListeners.add((ConnectionEvents.ConnectionListener) listener);
        }
        if (listener instanceof ConnectionEvents.LoginListener) {
            if (!loginListeners.contains(listener))
                loginListeners.add((ConnectionEvents.LoginListener) listener);
        }
        if (listener instanceof ConnectionEvents.AuthListener) {
            if (!authListeners.contains(listener))
                authListeners.add((ConnectionEvents.AuthListener) listener);
        }
        if (listener instanceof ConnectionEvents.StateListener) {
            if (!stateListeners.contains(listener))
                stateListeners.add((ConnectionEvents.StateListener) listener);
        }
        if (listener instanceof ConnectionNotifier.ConnectionListener) {
            if (!serviceListeners.contains(listener))
                serviceListeners.add((ConnectionNotifier.ConnectionListener) listener);
        }
        if (listener instanceof ConnectionCallbacks.ConnectionListener) {
            if (!managerListeners.contains(listener))
                managerListeners.add((ConnectionCallbacks.ConnectionListener) listener);
        }
        if (listener instanceof ConnectionEvents.ConnectListener) {
            if (!connectListeners.contains(listener))
                connectListeners.add((ConnectionEvents.ConnectListener) listener);
        }
    }


    /**
     * Calls onWifiName on each WifiListener in registration order; notifyWifiConnected and
     * notifyWifiDisconnected use the same list.
     */
    public void notifyWifiName(String name) {
        Iterator<ConnectionEvents.WifiListener> iter = wifiListeners.iterator();

        while (iter.hasNext()) iter.next().onWifiName(name);

    }

    /**
     * Passes addr and msg in the order received; notifyAddressRemoved uses the same list.
     */
    public void notifyAddressAdded(String addr, String msg) {
        Iterator<ConnectionEvents.AddressListener> iter = addressListeners.iterator();

        while (iter.hasNext()) iter.next().onAddressAdded(addr,msg);
    }

    /**
     * Forwards the flag and WifiInfo unchanged; a null WifiInfo is passed on as it is.
     */
    public void notifyWifiInfo(boolean show, WifiInfo wifiInfo) {
        Iterator<ConnectionEvents.WifiInfoListener> iter = wifiInfoListeners.iterator();

        while (iter.hasNext()) {
            iter.next().onWifiChanged(show, wifiInfo);
        }

    }

    public void notifyWifiConnected() {
        Iterator<ConnectionEvents.WifiListener> iter = wifiListeners.iterator();

        while (iter.hasNext())
            iter.next().onWifiConnected();

    }

    /**
     * Mirrors register's checks. Because register keeps each list free of duplicates, one
     * ArrayList.remove fully removes a listener, and an object not present leaves the list as it
     * was.
     */
    public void unregister(Object listener) {

        if (listener instanceof ConnectionEvents.WifiListener)
            wifiListeners.remove((ConnectionEvents.WifiListener) listener);

        if (listener instanceof ConnectionEvents.NetworkStateListener)
            networkStateListeners.remove((ConnectionEvents.NetworkStateListener) listener);

        if (listener instanceof ConnectionEvents.ScanListener)
            scanListeners.remove((ConnectionEvents.ScanListener) listener);

        if (listener instanceof ConnectionEvents.ConnectivityListener)
            connectivityListeners.remove((ConnectionEvents.ConnectivityListener) listener);

        if (listener instanceof ConnectionEvents.DhcpListener)
            dhcpListeners.remove((ConnectionEvents.DhcpListener) listener);

        if (listener instanceof ConnectionEvents.ApListener)
            apListeners.remove((ConnectionEvents.ApListener) listener);

        if (listener instanceof ConnectionEvents.SignalListener)
            signalListeners.remove((ConnectionEvents.SignalListener) listener);

        if (listener instanceof ConnectionEvents.RouteListener)
            routeListeners.remove((ConnectionEvents.RouteListener) listener);

        if (listener instanceof ConnectionEvents.AddressListener)
            addressListeners.remove((ConnectionEvents.AddressListener) listener);

        if (listener instanceof ConnectionEvents.ProxyListener)
            proxyListeners.remove((ConnectionEvents.ProxyListener) listener);

        if (listener instanceof ConnectionEvents.DnsListener)
            dnsListeners.remove((ConnectionEvents.DnsListener) listener);

        if (listener instanceof ConnectionEvents.GatewayListener)
            gatewayListeners.remove((ConnectionEvents.GatewayListener) listener);

        if (listener instanceof ConnectionEvents.WifiInfoListener)
            wifiInfoListeners.remove((ConnectionEvents.WifiInfoListener) listener);

        if (listener instanceof ConnectionEvents.ResetListener)
            resetListeners.remove((ConnectionEvents.ResetListener) listener);

        if (listener instanceof ConnectionEvents.ConnectionCallback)
            refreshListeners.remove((ConnectionEvents.ConnectionCallback) listener);

        if (listener instanceof ConnectionEvents.SettingsListener)
            settingsListeners.remove((ConnectionEvents.SettingsListener) listener);

        if (listener instanceof ConnectionEvents.RoamingListener)
            roamingListeners.remove((ConnectionEvents.RoamingListener) listener);
        if (listener instanceof ConnectionEvents.ConnectionListener)
            connectionListeners.remove((ConnectionEvents.ConnectionListener) listener);
        if (listener instanceof ConnectionEvents.LoginListener)
            loginListeners.remove((ConnectionEvents.LoginListener) listener);
        if (listener instanceof ConnectionEvents.AuthListener)
            authListeners.remove((ConnectionEvents.AuthListener) listener);
        if (listener instanceof ConnectionEvents.StateListener)
            stateListeners.remove((ConnectionEvents.StateListener) listener);
        if (listener instanceof ConnectionNotifier.ConnectionListener)
            serviceListeners.remove((ConnectionNotifier.ConnectionListener) listener);
        if (listener instanceof ConnectionCallbacks.ConnectionListener)
            managerListeners.remove((ConnectionCallbacks.ConnectionListener) listener);
        if (listener instanceof ConnectionEvents.ConnectListener)
            connectListeners.remove((ConnectionEvents.ConnectListener) listener);

    }


    /**
     * Uses the same list as notifyNetworkUp and notifyNetworkDown.
     */
    public void notifyNetworkError(String msg) {
        Iterator<ConnectionEvents.NetworkStateListener> iter = networkStateListeners.iterator();

        while (iter.hasNext()) iter.next().onNetworkError(msg);

    }


    public void notifyAddressRemoved(String addr, String msg) {

        Iterator<ConnectionEvents.AddressListener> iter = addressListeners.iterator();

        while (iter.hasNext()) iter.next().onAddressRemoved(addr,msg);

    }

    public void notifyWifiDisconnected() {

        Iterator<ConnectionEvents.WifiListener> iter = wifiListeners.iterator();

        while (iter.hasNext()) iter.next().onWifiDisconnected();

    }

    /**
     * Calls onResetFailed; notifyReset calls onReset on the same list.
     */
    public void notifyResetFailed(String msg) {

        Iterator<ConnectionEvents.ResetListener> iter = resetListeners.iterator();

        while (iter.hasNext()) iter.next().onResetFailed(msg);

    }

    public void notifyNetworkUp() {

        Iterator<ConnectionEvents.NetworkStateListener> iter = networkStateListeners.iterator();

        while (iter.hasNext()) iter.next().onNetworkUp();

    }

    /**
     * With no ConnectionCallback registered this does nothing.
     */
    public void notifyRefresh() {

        Iterator<ConnectionEvents.ConnectionCallback> iter = refreshListeners.iterator();

        while (iter.hasNext()) iter.next().onRefresh();

    }

    public void notifyNetworkDown() {

        Iterator<ConnectionEvents.NetworkStateListener> iter = networkStateListeners.iterator();

        while (iter.hasNext()) iter.next().onNetworkDown();

    }

    public void notifyReset() {

        Iterator<ConnectionEvents.ResetListener> iter = resetListeners.iterator();

        while (iter.hasNext()) iter.next().onReset();

    }


    /**
     * ConnectTask made a new connection.
     */
    public void notifyConnected() {
        // ConnectionEvents listeners hear onConnectSuccess first, then serviceListeners and
        // managerListeners hear onConnected.
        for (ConnectionEvents.ConnectionListener l : connectionListeners) l.onConnectSuccess();
        for (ConnectionNotifier.ConnectionListener l : serviceListeners) l.onConnected();
        for (ConnectionCallbacks.ConnectionListener l : managerListeners) l.onConnected();
    }

    /**
     * ConnectTask found the connection already up.
     */
    public void notifyAlreadyConnected() {
        // ConnectionEvents listeners get onConnected here instead of onConnectSuccess. The other
        // two lists get the same onConnected call as in notifyConnected, so they cannot tell the
        // two cases apart.
        for (ConnectionEvents.ConnectionListener l : connectionListeners) l.onConnected();
        for (ConnectionNotifier.ConnectionListener l : serviceListeners) l.onConnected();
        for (ConnectionCallbacks.ConnectionListener l : managerListeners) l.onConnected();
    }

    /**
     * The connection failed or was lost; msg may be null.
     */
    public void notifyError(String msg) {
        // msg is passed unchanged to all four lists, null included, with ConnectionEvents
        // listeners first.
        for (ConnectionEvents.ConnectionListener l : connectionListeners) l.onConnectFailure(msg);
        for (ConnectionNotifier.ConnectionListener l : serviceListeners) l.onDisconnected(msg);
        for (ConnectionCallbacks.ConnectionListener l : managerListeners) l.onDisconnected(msg);
        // An object implementing both ConnectionListener and ConnectListener receives
        // onConnectFailure a second time here.
        for (ConnectionEvents.ConnectListener l : connectListeners) l.onConnectFailure(msg);
    }

    /**
     * loginListeners are called before managerListeners hear onConnectionRestored;
     * serviceListeners get nothing.
     */
    public void notifyLoginSuccess() {
        for (ConnectionEvents.LoginListener l : loginListeners) l.onLoginSuccess();
        for (ConnectionCallbacks.ConnectionListener l : managerListeners) l.onConnectionRestored();
    }

    /**
     * TencentLoginTask's form: the account and ticket are not passed on.
     */
    public void notifyLoginSuccess(String user, String ticket) {
        // Delegating keeps both forms on the same listeners and in the same order.
        notifyLoginSuccess();
    }

    public void notifyAlreadyAuthenticated() {
        // Only loginListeners are called; unlike notifyLoginSuccess, managerListeners are not
        // told.
        for (ConnectionEvents.LoginListener l : loginListeners) l.onLogined();
    }

    public void notifyLoginError(String msg) {
        // No list besides loginListeners hears about a failed login.
        for (ConnectionEvents.LoginListener l : loginListeners) l.onLoginFailure(msg);
    }

    public void notifyLoginError(String user, String msg) {
        // user is dropped; listeners receive only msg.
        notifyLoginError(msg);
    }

    public void notifyNotAuthorized() {
        for (ConnectionEvents.AuthListener l : authListeners) l.onNotAuthorized();
    }

    /**
     * Despite the on prefix this method sends, calling onPingSuccess on each StateListener.
     */
    public void onPingSuccess() {
        for (ConnectionEvents.StateListener l : stateListeners) l.onPingSuccess();
    }

    public void onPingFailure(String msg) {
        for (ConnectionEvents.StateListener l : stateListeners) l.onPingFailure(msg);
    }

    /**
     * The keep-alive loop rescheduled its pings: listeners save the session (domain info).
     */
    public void flush() {
        for (ConnectionEvents.StateListener l : stateListeners) l.onSessionSaved();
    }
}
