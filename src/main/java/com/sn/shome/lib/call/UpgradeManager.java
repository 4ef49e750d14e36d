/*
 * Singleton that checks whether a device can be upgraded and relays upgrade-available events. On
 * creation it registers itself with ConnectionListenerHub and NotificationDispatcher. onCallEvent
 * records the incoming details as an UpgradeInfo and forwards them through the dispatcher's
 * notifyRoomEvent. startUpgrade reads the device's upgrade state from DeviceManager, then either
 * requests device info through XmppManager or reports the state to ListenerRegistry listeners as a
 * localized message.
 */
package com.sn.shome.lib.call;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.service.callback.Notifications;
import com.sn.shome.lib.utils.LogUtils;

/**
 * Upgrade Manager
 *
 */
public class UpgradeManager implements ManagedComponent, Notifications.CallEventListener {
    /**
     * Log tag for onCallEvent, taken from RosterManager's canonical name.
     */
    private static String tag = RosterManager.class.getCanonicalName();
    private Context context;
    /**
     * Created by the first getInstance call that has a non-null context and returned after that;
     * contexts passed later are ignored.
     */
    private static UpgradeManager instance;
    private UpgradeInfo upgradeInfo;
    /**
     * Dispatcher used to forward each upgrade event to its listeners.
     */
    private NotificationDispatcher upgradeService = NotificationDispatcher.getInstance();

    private UpgradeManager(Context context) {
        this.context = context;
        // Registration runs once, because the constructor only runs while no instance exists yet.
        ConnectionListenerHub.getInstance().addListener(this);
        NotificationDispatcher.getInstance().register(this);
    }

    public static UpgradeManager getInstance(Context context) {
        // A null context returns null even if an instance already exists, so callers must check
        // the result.
        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = new UpgradeManager(context);
        }
        return instance;
    }


    /**
     * Holds the details of one available upgrade as passed to onCallEvent.
     */
    public static class UpgradeInfo {
        private String packageName;
        private String downloadUrl;
        private String version;
        private String description;
        private String releaseNote;

        public UpgradeInfo(String packageName, String downloadUrl, String version, String description, String releaseNote) {
            this.packageName = packageName;
            this.downloadUrl = downloadUrl;
            this.version = version;
            this.description = description;
            this.releaseNote = releaseNote;
        }
    }

    /**
     * Checks the upgrade state of the device. When it is up or in preview the device info is requested;
     * otherwise the listeners get an "updating" or "offline" message and 3 is returned.
     *
     * @param account
     * @param mDid
     * @param mSubDid
     */
    public int startUpgrade(String account, String mDid, String mSubDid) {
        // A state other than up, preview or update, including null, goes to the final branch. For
        // example, state update sends the ipc_update_ing string through notifyTokenRefresh and
        // returns 3 without contacting the device.
        int result;
        Device2.UpgradeState upgradeState = DeviceManager.getInstance(context).getUpgradeState(mDid, mSubDid);
        if (upgradeState == Device2.UpgradeState.up || upgradeState == Device2.UpgradeState.preview) {
            result = XmppManager.getInstance(context).getDeviceInfo(account, mSubDid);
        } else if (upgradeState == Device2.UpgradeState.update) {
            result = 3;
            ListenerRegistry.getInstance().notifyTokenRefresh(account, mSubDid, context.getString(Resources2.Strings.ipc_update_ing));
        } else {
            result = 3;
            ListenerRegistry.getInstance().notifyTokenRefresh(account, mSubDid, context.getString(Resources2.Strings.ipc_offline));
        }
        return result;
    }

    @Override
    public void onCallEvent(String packageName, String downloadUrl, String version, String description, String releaseNote) {
        LogUtils.debug(tag, "UpgradeManager.onUpgradeAvailable: " + packageName + ", " + downloadUrl + ", " + version);
        // The stored UpgradeInfo is replaced before the event is forwarded through
        // notifyRoomEvent.
        this.upgradeInfo = new UpgradeInfo(packageName, downloadUrl, version, description, releaseNote);
        this.upgradeService.notifyRoomEvent(packageName, downloadUrl, version, description, releaseNote);
    }
}
