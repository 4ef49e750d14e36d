/*
 * A lazily created singleton that holds the Context, StateListenerHub and preferences shared by
 * the gateway tasks. It also provides the helpers those tasks call: device parsing, resource
 * closing and the version strings used in the User-Agent header. Each public operation starts a
 * new Thread running one task and returns at once. No result or error reaches the caller; outcomes
 * travel through the listener hubs and callbacks the tasks use.
 */
package com.sn.shome.lib.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for gateway related communications. Singleton pattern.
 *
 */
public class GatewayManager implements ManagedComponent {
    /**
     * The tasks in this package use this tag for their log output.
     */
    final static String TAG = GatewayManager.class.getCanonicalName();

    /**
     * Package-private so the tasks can read it directly; it is also used to get the app version.
     */
    Context context;
    StateListenerHub service;
    /**
     * GatewayInfoTask reads XMPP_SERVICE_NAME from these preferences.
     */
    SharedPreferences prefs;

    private static GatewayManager instance;

    private GatewayManager(Context context) {
        this.context = context;
        // The constructor runs once per instance, so the manager registers with
        // ConnectionListenerHub only once.
        ConnectionListenerHub.getInstance().addListener(this);
        service = StateListenerHub.getInstance();
        prefs = PrefsUtils.getPreferences("nexuc_preferences");
    }
    
    /**
     * Returns how much of a 5000 ms window is left, never below zero. For example, 1200 gives
     * 3800, and 7000 gives 0.
     */
    long remainingDelay(long delay) {
        long rDelay =  5000 - delay;
        return (rDelay <=0) ? 0 : rDelay;
    }

    /**
     * Creates or returns the instance of this manager.
     * 
     * @param context
     * @return GatewayManager instance
     */
    public static GatewayManager getInstance(Context context) {
        // Only the first caller's Context is stored; the Context passed in later calls is ignored.
        if (instance == null) {
            instance = new GatewayManager(context);
        }
        return instance;
    }

    /**
     * Parse JSONObject of device info to DeviceInfo object
     * 
     * @param deviceJs
     * @return DeviceInfo device
     * @throws JSONException
     */
    DeviceInfo parseDevice(JSONObject deviceJs) throws JSONException {
        // A field is copied only when its key is present; absent keys leave the DeviceInfo
        // defaults.
        DeviceInfo device = new DeviceInfo();

        if (deviceJs.has(GatewayKeys.DeviceField.gwDid.getValue())) {
            device.did = deviceJs.getString(GatewayKeys.DeviceField.gwDid.getValue());
        }
        if (deviceJs.has(GatewayKeys.DeviceField.gwHardwareVersion.getValue())) {
            device.hardwareVersion = deviceJs.getString(GatewayKeys.DeviceField.gwHardwareVersion.getValue());
        }
        if (deviceJs.has(GatewayKeys.DeviceField.gwSoftwareVersion.getValue())) {
            device.softwareVersion = deviceJs.getString(GatewayKeys.DeviceField.gwSoftwareVersion.getValue());
        }
        if (deviceJs.has(GatewayKeys.DeviceField.gwName.getValue())) {
            device.name = deviceJs.getString(GatewayKeys.DeviceField.gwName.getValue());
        }
        if (deviceJs.has(GatewayKeys.DeviceField.gwType.getValue())) {
            // A non-numeric Dt or Owned value throws NumberFormatException, which is not a
            // JSONException and propagates to the caller.
            device.type = Integer.valueOf(deviceJs.getString(GatewayKeys.DeviceField.gwType.getValue()));
        }
        if (deviceJs.has("HMac")) {
            device.hostMac = deviceJs.getString("HMac");
        }
        if (deviceJs.has(GatewayKeys.DeviceField.gwOwned.getValue())) {
            device.owned = Integer.valueOf(deviceJs.getString(GatewayKeys.DeviceField.gwOwned.getValue()));
        }
        // Location is checked after Owned, so when both are present, Location decides owned. The
        // mapping is BeAdmin→0, Admin→2, User→3 and BeUser→4, and any other string gives 1. For
        // example, "beuser" gives 4.
        if (deviceJs.has(GatewayKeys.DeviceField.gwLocation.getValue())) {
            String location = deviceJs.getString(GatewayKeys.DeviceField.gwLocation.getValue());
            if (GatewayKeys.UserRole.BeAdmin.toString().equalsIgnoreCase(location)) {
                device.owned = 0;
            } else if (GatewayKeys.UserRole.BeUser.toString().equalsIgnoreCase(location)) {
                device.owned = 4;
            } else if (GatewayKeys.UserRole.User.toString().equalsIgnoreCase(location)) {
                device.owned = 3;
            } else if (GatewayKeys.UserRole.Admin.toString().equalsIgnoreCase(location)) {
                device.owned = 2;
            } else {
                device.owned = 1;
            }
        }

        return device;
    }

    /**
     * Closes a resource.
     * 
     * @param connection
     * @param reader
     */
    void closeQuietly(HttpURLConnection connection, BufferedReader reader) {
        // Closes the reader first, then disconnects. An IOException is printed, not thrown, so
        // callers can use this in finally.
        try {
            if (reader != null)
                reader.close();
            if (connection != null)
                connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the app version name.
     * 
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    final String getAppVersion() throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if the package cannot be found; GatewayInfoTask's generic
        // handler catches it.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Returns the operating system version.
     * 
     * @return
     */
    final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Tell the uc to search the gateway.
     */
    public void startDiscovery() {
        new Thread(new DiscoverTask(this)).start();
    }

    /**
     * open communication with gateway and send some key.
     * @param key
     * @param url
     */
    public void reportStatus(String key, String url) {
        // The task receives url before key, the reverse of this method's parameter order.
        new Thread(new GwAuthTask(this, url, key)).start();
    }
    
    /**
     * get base gateway info.
     * @param gwDid
     * @param url
     * @param extra
     */
    public void fetchGatewayInfo(String gwDid, String url, String extra) {
        new Thread(new GatewayInfoTask(this, gwDid, url)).start();
    }
    
    /**
     * set the gateway.
     * @param url
     * @param wifiJson
     * @param isDhcp
     * @param wanJson
     */
    public void setGatewayConfig(String url, String wifiJson, boolean isDhcp, String wanJson) {
        // The task's constructor takes wanJson before wifiJson.
        new Thread(new GwWanConfigTask(this, url, isDhcp, wanJson, wifiJson)).start();
    }
    
    /**
     * Starts the task that follows gateway discovery.
     * @param url
     * @param mac
     * @param sTimestamps
     */
    public void notifyDiscovered(String url, String mac, String sTimestamps) {
        // Only url and mac are passed to the task.
        new Thread(new GwTimeSyncTask(this, url, mac)).start();
    }
}
