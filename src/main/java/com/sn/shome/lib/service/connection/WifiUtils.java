package com.sn.shome.lib.service.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: state, addresses, the current network, joining a configured network, and
 * the Wi-Fi lock held while the network is up.
 */
public class WifiUtils {

    private static WifiUtils instance;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Created lazily by acquireLock and null until then, which releaseLock and isLockHeld allow
     * for.
     */
    private WifiManager.WifiLock wifiLock;

    private WifiUtils(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiUtils getInstance(Context context) {
        if (instance == null) {
            // Falls back to the given context when there is no application context.
            instance = new WifiUtils(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        // Returns false, rather than throwing, when the service is missing.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        // True only when the active network is Wi-Fi, so a phone on mobile data with Wi-Fi merely
        // enabled gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The Wi-Fi address, "0.0.0.0" while there is none. */
    public String getIpAddress2() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return toDotted(info == null ? 0 : info.getIpAddress());
    }

    /** The Wi-Fi address, null while there is none. */
    public String getIpAddress() {
        String ip = getIpAddress2();
        // Maps the no-address text to null, so callers test for a single value.
        return "0.0.0.0".equals(ip) ? null : ip;
    }

    public String getGatewayIp() {
        return wifiManager == null ? null : toDotted(wifiManager.getDhcpInfo().gateway);
    }

    /** The network's name without its quotes; null when not on Wi-Fi. */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // WifiManager.UNKNOWN_SSID is treated the same as a null SSID.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return unquote(info.getSSID());
    }

    public String getSsid() {
        return getCurrentSsid();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager == null ? null : wifiManager.getConfiguredNetworks();
    }

    /**
     * Joins the network: a known configuration is used as it is; otherwise one is added, open
     * when password is null.
     */
    public boolean connectWifi(String ssid, String password) {
        if (wifiManager == null || ssid == null) {
            return false;
        }
        int netId = -1;
        List<WifiConfiguration> configs = getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // The comparison drops the quotes, because stored SSIDs are quoted. The first
                // match wins and keeps its own security settings, so password is not used.
                if (config.SSID != null && ssid.equals(unquote(config.SSID))) {
                    netId = config.networkId;
                    break;
                }
            }
        }
        if (netId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            if (password == null) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
            }
            // addNetwork returns -1 on failure, which the final check turns into false.
            netId = wifiManager.addNetwork(config);
        }
        // Passing true to enableNetwork also disables the other configured networks, so this one
        // is joined.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    public synchronized void acquireLock() {
        if (wifiManager == null) {
            return;
        }
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "vhome");
            // Without reference counting, one releaseLock undoes any number of acquireLock calls.
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    public synchronized void releaseLock() {
        // Nothing happens before the first acquire or when the lock is not held.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public synchronized boolean isLockHeld() {
        return wifiLock != null && wifiLock.isHeld();
    }

    private static String unquote(String ssid) {
        // The length check leaves a lone quote character as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static String toDotted(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
