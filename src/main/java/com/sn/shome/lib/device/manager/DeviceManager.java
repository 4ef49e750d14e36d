/*
 * Tracks the smart-home gateways found on the local network and sends local requests to them.
 * Discovery results come in through the listener callbacks registered in the constructor and fill
 * deviceList, which is guarded by synchronizing on itself. Most public request methods find a did
 * in that list and pass the entry's LAN address to DiscoveryManager, GatewayManager,
 * SensorController or GatewayRequestSender, returning false when the device is not local. A second
 * shared map, stateMap, holds each sub-device's online state. Adding a camera spans several
 * callbacks: ipcSsid and ipcDid are set when the add starts, then addIpcDevices or
 * onDeviceDataUpdated confirm the camera and clear them, while Wi-Fi changes restart searches
 * through retrySearch.
 */
package com.sn.shome.lib.device.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.database.DeviceStore;
import com.sn.shome.lib.database.LinkStore;
import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.RosterOperation;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.data.model.ControlTypes;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.discovery.DiscoveryManager;
import com.sn.shome.lib.gateway.GatewayManager;
import com.sn.shome.lib.gateway2.GatewayRequestSender;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.sensor.SensorController;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.Callbacks;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.PlayerEvents;
import com.sn.shome.lib.service.callback.ServiceNotifier;
import com.sn.shome.lib.service.callback.SmartEvents;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton built by getInstance. It implements every listener interface it registers
 * for, so discovery, connection, sensor and database callbacks from the hubs all land on this one
 * object and share its fields.
 */
public class DeviceManager implements  ManagedComponent, PlayerEvents.EventListener, Listeners.KeyListener,
		Listeners.DeviceStateListener, Listeners.CountListener, Listeners.BaseListener, Listeners.DeviceListener, Listeners.ListListener, Listeners.AttributeListener, Callbacks.AvatarListener, Callbacks.DeviceListener {

    /**
     * Raw Comparator used in onListReceived to order a discovery reply before it is published to
     * listeners.
     */
    private class DeviceComparator implements Comparator {
		public int compareByPriority(DeviceInfo deviceInfo, DeviceInfo deviceInfo1) {
            // Orders by type first and then by did, using case-sensitive compareTo. For types 3
            // and 5 it returns 3 - 5 = -2, so the type-3 device sorts first. Two devices with the
            // same type are ordered by comparing their did strings.
            return deviceInfo.type == deviceInfo1.type ? deviceInfo.did.compareTo(deviceInfo1.did) : deviceInfo.type - deviceInfo1.type;
        }

        @Override
        public int compare(Object obj, Object obj1) {
            // Casts both arguments, so the list being sorted must hold only DeviceInfo objects.
            return compareByPriority((DeviceInfo)obj, (DeviceInfo)obj1);
        }
    }

    /**
     * Background search for one gateway that is not yet in deviceList. It listens for the next
     * discovery reply and then either starts fetchDeviceInfo on the gateway's address or reports
     * through notifyPairChanged that the gateway is not on the LAN. A 10-second watchdog in run
     * reports the same failure if no reply arrives.
     */
    public class GwSearchIpcTask extends Thread implements Listeners.ListListener {
		
		private String ipcName;
		private int type;
		private String gwDid;
		/**
		 * Cleared by whichever comes first: a reply, a search failure or the timeout. run polls it
		 * to know when to stop.
		 */
		private boolean running;
		/**
		 * Makes sure only the first discovery reply is examined. Any replies after that are
		 * ignored even while the listener is still registered.
		 */
		private boolean firstCall;
		
		public GwSearchIpcTask(String devId, String nameDev, int p) {
            running = true;
            firstCall = true;
            setName("Local GW Search IPC Device Task.");
            gwDid = devId;
            ipcName = nameDev;
            type = p;
            // The task registers as a listener before it starts the search, so a reply that
            // arrives at once still reaches onListReceived.
            StateListenerHub.getInstance().addListener(this);
            refreshWifiState();
            if (nsdpService != null)
                nsdpService.startSendingSearch();
        }

        @Override
        public void onListReceived(List deviceList) {
            if (firstCall && running) {
                firstCall = false;
                // The parameter shadows the outer field of the same name, so this lock is taken on
                // the received list and not on DeviceManager's own list.
                synchronized (deviceList) {
                    Iterator iterator = deviceList.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
                        if (deviceInfo.did.equalsIgnoreCase(gwDid)) {
                            // The gateway's LAN address is kept in the outer searchDeviceDid.
                            // requestDiscoveredList and onCountChanged pass it to fetchDeviceAlarm
                            // later on.
                            searchDeviceDid = deviceInfo.address;
                            discoveryManager.fetchDeviceInfo(gwDid, deviceInfo.address, Integer.valueOf(type));
                            running = false;
                            return;
                        }
                    } while (true);
                }
                // Reached when the first reply does not contain gwDid. The failure text is the
                // loc_add_ipc_not_loc string formatted with the camera name.
                stateHub.notifyPairChanged(gwDid, String.format(context.getString(Strings.loc_add_ipc_not_loc), ipcName));
                running = false;
            }
        }

        @Override
        public void onNameReceived(String name) {
            // Called when the search itself fails. It stops the watchdog and reports the same
            // not-local failure as a reply that lacks the gateway.
            running = false;
            stateHub.notifyPairChanged(gwDid, String.format(context.getString(Strings.loc_add_ipc_not_loc), ipcName));
        }

        @Override
        public void run() {
            // Counts elapsed milliseconds in 500 ms steps. The check uses > 10000, so the timeout
            // fires at 10500 ms, after the 21st sleep.
            int elapsed = 0;
            super.run();
            try {
	            while (running) {
	                Thread.sleep(500L);
	                elapsed += 500;
	                if (elapsed > 10000) {
	                    running = false;
	                    stateHub.notifyPairChanged(gwDid, String.format(context.getString(Strings.loc_add_ipc_not_loc), ipcName));
	                }
	            }
	            // After the wait ends, the task sleeps another 3 seconds and only then
	            // unregisters. Replies during that time still reach onListReceived but are ignored
	            // because of firstCall.
	            Thread.sleep(3000L);
            } catch (InterruptedException ex) {
            	ex.printStackTrace();
            }
            // Runs after an interrupt as well, because the catch block falls through to it, so the
            // listener is always removed when run ends.
            StateListenerHub.getInstance().removeListener(this);
        }
    }

    /**
     * Holds the name that resetPendingTarget compares with the new SSID.
     */
    private class SearchTarget {
    	public String target;
    }
    
    /**
     * Background lookup for a camera's target device that is missing from deviceList when
     * sendLocalCommand runs. It works like GwSearchIpcTask, but on success it calls
     * fetchDeviceRecord and records the pending camera add, and it reports failures through
     * notifyUserChange.
     */
    private class AddIpcTask extends Thread implements Listeners.ListListener {

        private String extraInfo;
        private String localDid;
        private String targetDid;
        private String extra;
        private String ipcName;
        private String ipcSsid;
        
        private boolean active;
        private boolean first;

        public AddIpcTask(String localDev, String targetDev, String ipcSsid2, String ipcName2, String _extra, String _extraInfo) {
            active = true;
            first = true;
            setName("Local Add IPC Device Task.");
            localDid = localDev;
            targetDid = targetDev;
            ipcSsid = ipcSsid2;
            ipcName = ipcName2;
            extra = _extra;
            extraInfo = _extraInfo;
            StateListenerHub.getInstance().addListener(this);
            refreshWifiState();
            if (nsdpService != null)
                nsdpService.startSendingSearch();
        }

        @Override
        public void onListReceived(List fullList) {
            if (first && active) {
                first = false;
                // The lock is taken on the outer deviceList, but the loop walks the received
                // fullList.
                List copyList = deviceList;
                synchronized (copyList) {
                    Iterator iterator = fullList.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        DeviceInfo cur = (DeviceInfo)iterator.next();
                        if (cur.did.equalsIgnoreCase(targetDid)) {
                            discoveryManager.fetchDeviceRecord(localDid, targetDid, cur.address, ipcSsid, extra, extraInfo);
                            // These fields are set on the outer manager so that addIpcDevices can
                            // match the camera when the gateway's sub-device list comes back.
                            DeviceManager.this.ipcSsid = ipcSsid;
                            ipcDid = targetDid;
                            active = false;
                            return;
                        }
                    } while (true);
                }
                // Reached when the first reply does not contain targetDid. The failure carries
                // both dids and the camera SSID.
                listenerRegistry.notifyUserChange(localDid, targetDid, ipcSsid, String.format(context.getString(Strings.loc_add_ipc_not_loc), ipcName));
                active = false;
            }
        }

        @Override
        public void onNameReceived(String name) {
            active = false;
            listenerRegistry.notifyUserChange(localDid, targetDid, ipcSsid, String.format(context.getString(Strings.loc_add_ipc_not_loc), ipcName));
        }

        @Override
        public void run() {
            int elapsed = 0;
            super.run();
            try {
	            // Uses the same timing as GwSearchIpcTask: 500 ms polls, a timeout after more than
	            // 10000 ms, then a 3-second wait before the listener is removed.
	            while (active) {
	                Thread.sleep(500L);
	                elapsed += 500;
	                if (elapsed > 10000) {
	                    active = false;
	                    listenerRegistry.notifyUserChange(localDid, targetDid, ipcSsid, String.format(context.getString(Strings.loc_add_ipc_not_loc), ipcName));
	                }
	            }
	            Thread.sleep(3000L);
            } catch (InterruptedException ex) {
            	ex.printStackTrace();
            }
            StateListenerHub.getInstance().removeListener(this);
        }
    }

    static final String TAG = DeviceManager.class.getCanonicalName();
    private static DeviceManager instance;

    /**
     * Value passed to fetchDeviceAlarm by requestDiscoveredList. sendLocalQuery and
     * sendLocalCommand set it each time they are called.
     */
    private int requestType;
    /**
     * When set, the next SSID change decides through resetPendingTarget whether ServiceNotifier
     * registers or unregisters that name.
     */
    private SearchTarget pendingTarget;
    private Timer discoveryTimer = null;
    private TimerTask retryTask = null;
    /**
     * SSID from the previous onSsidChanged call. A different new SSID causes listeners to receive
     * an empty device list first.
     */
    private String lastSsid = null;
    StateListenerHub stateHub;
    private ListenerHub listenerHub;
    ListenerRegistry listenerRegistry;
    private SmartEvents smartEvents;
    private CallbackRegistry2 callbackRegistry;
    Context context = null;
    private String deviceSsid = null;
    private boolean started = false;
    /**
     * Gateways found on the LAN, as DeviceInfo objects keyed by did and compared without regard to
     * case. Code that reads or replaces it synchronizes on this list, and its contents are
     * replaced only in onListReceived. retrySearch and onWifiStateChanged clear it.
     */
    private List deviceList = new ArrayList();
    private GatewayManager wifiManager = null;
    private SensorController sensorController = null;
    private NsdpService nsdpService;
    private DiscoveryManager discoveryManager = null;
    private String gatewayId = null;

    boolean ready = false;
    /**
     * True from the moment retrySearch starts an NSDP search until onListReceived or
     * onNameReceived reports back. While it is true, retrySearch will not start another search.
     */
    private boolean searching = false;
    /**
     * SSID that the phone must stay on or return to while a device search or camera add is
     * running. onCountChanged and onCountTextChanged set it, and checkWifiChange and onSsidChanged
     * reconnect to it.
     */
    private String connectWifi = null;
    /**
     * Camera SSID or MAC of a camera add in progress. A non-null value makes addIpcDevices look
     * for a match, and it is cleared once a match is found or onDeviceDataUpdated runs.
     */
    private String ipcSsid = null;
    /**
     * Target did of the pending camera add. When it is set, addIpcDevices accepts matches only
     * from that did, and onSsidChanged routes to checkWifiChange.
     */
    private String ipcDid = null;
    /**
     * Maps the lowercase "did&subDid" key made by buildStateKey to a Device2.UpgradeState. Every
     * access synchronizes on the map itself.
     */
    Map stateMap = new HashMap();
    private boolean paused = false;
	/**
	 * did whose sensor-add reply onEventDispatched is waiting for. onAttributeChangedDetail sets
	 * it, and onAttributeChanged and onSensorCleared clear it.
	 */
	private String pendingLocDid = null;
	/**
	 * Gateway did of a pending device-list fetch. It is set in onCountChanged and consumed and
	 * cleared by whichever of onCountChanged or requestDiscoveredList sends fetchDeviceAlarm
	 * first.
	 */
	private String searchDid = null;
    /**
     * LAN address (not a did) of the gateway last located by sendLocalQuery or GwSearchIpcTask. It
     * is sent as the third argument of fetchDeviceAlarm.
     */
    private String searchDeviceDid = null;

    /**
     * Number of extra searches retrySearch may still start. Each call uses one, and onSsidChanged
     * resets it to 2.
     */
    private int retryLimit = 2;

    public final Handler handler = new WanConfigHandler(this);
    /**
     * When set, onSsidChanged reconnects to this network whenever the phone moves to a different
     * SSID and no search or camera add is running.
     */
    String homeWifi = null;

    /**
     * Private so that getInstance controls creation. The constructor registers this object with
     * every listener hub and callback registry it uses and then fetches the gateway, sensor and
     * discovery singletons with the same context.
     */
    private DeviceManager(Context context) {
        this.context = context;
        // Uses the context itself when it is the NSDP service, otherwise the application's
        // service. This may still be null, which is why retrySearch and onSsidChanged look it up
        // again.
        nsdpService = context instanceof NsdpService ? (NsdpService)context : VhomeApplication.getInstance().getNsdpService();
        ConnectionListenerHub.getInstance().addListener(this);
        stateHub = StateListenerHub.getInstance();
        stateHub.addListener(this);
        listenerHub = ListenerHub.getInstance();
        listenerHub.addListener(this);
        listenerRegistry = ListenerRegistry.getInstance();
        listenerRegistry.addListener(this);
        smartEvents = SmartEvents.getInstance();
        smartEvents.addListener(this);
        callbackRegistry = CallbackRegistry2.getInstance();
        callbackRegistry.register(this);
        wifiManager = GatewayManager.getInstance(this.context);
        sensorController = SensorController.getInstance(this.context);
        discoveryManager = DiscoveryManager.getInstance(this.context);
    }

    /**
     * Turns alarm-sensor records into Element entries for the log list and sends them to
     * EventDispatcher2 under nic. Each element gets fixed rw, etype and ctype values, and items
     * chosen by sensor type.
     */
    public void reportSensorList(String nic, List list) {
        List elementList = new ArrayList();
        Element element;
        int index = 0;
        ArrayList resultList;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            com.sn.shome.lib.alarm.model.DeviceInfo sensor = (com.sn.shome.lib.alarm.model.DeviceInfo)iterator.next();
            element = new Element();
            element.setRemark(sensor.getExtra());
            element.setEpid(sensor.getSubDid());
            element.setName(sensor.getName());
            // ids start at 1000 and grow by one per sensor
            int next = index + 1;
            index += 1000;
            element.setId("" + index);
            element.setRw("0");
            element.setEtype("10");
            element.setCtype("15");
            resultList = new ArrayList();
            // Each case adds the items for that group of sensor types. Types not listed still
            // produce an element, but with an empty item list.
            switch (sensor.getType()) {
            case doorbellSensor:
            case doorSensor:
            case infraredSensor:
            case smogSensor:
            case emergencyBtnSensor:
            case telecontrolSensor:
            case switchSensor:
            {
                // Trigger-style sensors get two turn items on the sensor's epid: one with resId
                // "1" and id "5", and one with resId "0" and id "4".
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setDtype(ControlTypes.ControlType.turn.getCode());
                deviceItem.setName("\u89E6\u53D1");
                deviceItem.setResUrl("4");
                deviceItem.setResId("1");
                deviceItem.setId("5");
                deviceItem.setEpid(sensor.getSubDid());
                resultList.add(deviceItem);
                deviceItem = new DeviceItem();
                deviceItem.setDtype(ControlTypes.ControlType.turn.getCode());
                deviceItem.setName("\u672A\u89E6\u53D1");
                deviceItem.setResUrl("4");
                deviceItem.setResId("0");
                deviceItem.setId("4");
                deviceItem.setEpid(sensor.getSubDid());
                resultList.add(deviceItem);
                break;
            }
            case humitureSensor:
            {
                // For range items the resId holds the allowed span as "min~max" text. This sensor
                // gets two ranges, "-50~100" and "0~100".
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setDtype(ControlTypes.ControlType.range.getCode());
                deviceItem.setName("\u6E29\u5EA6");
                deviceItem.setResUrl("1");
                deviceItem.setResId("-50~100");
                deviceItem.setId("1");
                deviceItem.setEpid(sensor.getSubDid());
                resultList.add(deviceItem);
                deviceItem = new DeviceItem();
                deviceItem.setDtype(ControlTypes.ControlType.range.getCode());
                deviceItem.setName("\u6E7F\u5EA6");
                deviceItem.setResUrl("2");
                deviceItem.setResId("0~100");
                deviceItem.setId("2");
                deviceItem.setEpid(sensor.getSubDid());
                resultList.add(deviceItem);
                break;
            }
            case beamSensor:
            {
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setDtype(ControlTypes.ControlType.range.getCode());
                deviceItem.setName("\u7167\u5EA6");
                deviceItem.setResUrl("3");
                deviceItem.setResId("0~65535");
                deviceItem.setId("3");
                deviceItem.setEpid(sensor.getSubDid());
                resultList.add(deviceItem);
                break;
            }
            default:
                break;
            }
            element.setItems(resultList);
            elementList.add(element);
            // Putting index back to next undoes the +1000 before the next loop. The first sensor
            // gets id 1000 and index returns to 1, the second gets 1001 and index returns to 2,
            // and so on.
            index = next;
        }

        // Called with the whole converted list at once, even when it is empty.
        EventDispatcher2.getInstance().notifyLogList(nic, elementList);
    }

    /**
     * Checks a gateway's sub-device list for the camera of a pending add and, on the first match,
     * reports it through notifyUserCode, reloads the gateway's list through SmartService and
     * clears the pending fields. Nothing happens when no add is pending or the list is null or
     * empty.
     */
    private void addIpcDevices(String fid, String did, List list) {
        if (ipcSsid != null && list != null && list.size() > 0) {
            Iterator iterator = list.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Device2 device = (Device2)iterator.next();
                LogUtils.debug(TAG, (new StringBuilder()).append("ipcSsid = ").append(ipcSsid).append("  Mac = ").append(device.getMac()).toString());
                // For device types 51 to 55, ipcSsid is compared directly with the MAC. For every
                // other type, the expected camera SSID is built from the MAC and checked against
                // both ipcSsid and the sub-did.
                if (device.getDeviceType() != 52 && device.getDeviceType() != 53 && device.getDeviceType() != 54 && device.getDeviceType() != 51 && device.getDeviceType() != 55) {
                    // the camera's access point is "ni_" plus the last three MAC bytes, which also appear in its sub-did
                    String macSuffix = extractMacSuffix(device.getMac());
                    String expectedSsid = (new StringBuilder()).append("ni_").append(macSuffix).toString();
                    String didSuffix;
                    if (device.getSubDid() == null) {
                        didSuffix = null;
                    } else if (device.getSubDid().length() > 8) {
                        // The sub-did slice drops the last two characters and keeps the six before
                        // them. For MAC "aa:bb:cc:dd:ee:ff" and sub-did "0000ddeeff01", the suffix
                        // is "ddeeff", the expected SSID is "ni_ddeeff", and substring(4, 10)
                        // gives "ddeeff", so this device matches.
                        didSuffix = device.getSubDid().substring(device.getSubDid().length() - 8, device.getSubDid().length() - 2);
                    } else {
                        didSuffix = device.getSubDid();
                    }
                    // The did check applies only when ipcDid is set, so when the add started
                    // without a known target any gateway's list can complete it.
                    if (didSuffix != null && didSuffix.equalsIgnoreCase(macSuffix) && expectedSsid.equalsIgnoreCase(ipcSsid) && (ipcDid == null || ipcDid.equalsIgnoreCase(did))) {
                        LogUtils.debug(TAG, (new StringBuilder()).append("Add IPC Success 1. subDid:").append(device.getSubDid()).append("ipcSsid = ").append(ipcSsid).append("  did = ").append(did).append("  record.did = ").append(device.getDid()).toString());
                        listenerRegistry.notifyUserCode(fid, did, device.getSubDid(), device.getModel(), device.getDeviceType());
                        SmartService smartservice = VhomeApplication.getInstance().getSmartService();
                        if (smartservice != null)
                            smartservice.loadDeviceList(fid, did);
                        // Clearing both fields ends the pending add, so later list updates and
                        // SSID changes no longer try to match or force the camera network.
                        ipcSsid = null;
                        ipcDid = null;
                        return;
                    }
                } else if (ipcSsid.equalsIgnoreCase(device.getMac())) {
                    LogUtils.debug(TAG, (new StringBuilder()).append("Add IPC Success 1. subDid:").append(device.getSubDid()).append("ipcSsid = ").append(ipcSsid).append("  did = ").append(did).toString());
                    // This branch reports with a null fid, while the MAC-suffix branch passes fid
                    // on.
                    listenerRegistry.notifyUserCode(null, did, device.getSubDid(), device.getModel(), device.getDeviceType());
                    SmartService smartservice = VhomeApplication.getInstance().getSmartService();
                    if (smartservice != null)
                        smartservice.loadDeviceList(fid, did);
                    ipcSsid = null;
                    ipcDid = null;
                    return;
                }
            } while (true);
        }
    }

    /**
     * Returns false only when both lists have the same size and every stored entry has an entry in
     * the new list with the same toString text, ignoring case. Order does not matter, and a null
     * list on either side counts as changed.
     */
    private boolean isListChanged(List list) {
        if (deviceList != null && list != null && deviceList.size() == list.size()) {
            // Two empty lists count as changed, so onListReceived still reports changed and runs
            // refreshDeviceList.
            if (deviceList.size() == 0)
                return true;
            int i = 0;
            do {
                if (i >= deviceList.size())
                    break;
                int j = 0;
                do {
                    if (j >= list.size())
                        break;
                    if (((DeviceInfo)list.get(j)).toString().equalsIgnoreCase(((DeviceInfo)deviceList.get(i)).toString()))
                        break;
                    j++;
                } while (true);
                if (j == list.size())
                    return true;
                i++;
            } while (true);
            if (i != deviceList.size())
                return true;
        } else
        {
            return true;
        }
        return false;
    }

    /**
     * Joins both ids in lower case so that lookups ignore case. For example "GW01" and "Cam7" give
     * "gw01&cam7". If either id is null the key is null.
     */
    private String buildStateKey(String did, String subDid) {
        if (did != null && subDid != null)
            return (new StringBuilder()).append(did.toLowerCase()).append("&").append(subDid.toLowerCase()).toString();
        else
            return null;
    }

    /**
     * Does nothing when no target is pending. Otherwise ServiceNotifier unregisters the name if it
     * equals the pending target and registers it if not, and the target is then cleared.
     */
    private void resetPendingTarget(String name) {
        if (pendingTarget != null) {
            if (pendingTarget.target.equals(name)) {
                ServiceNotifier.getInstance().unregister(name);
            } else {
                ServiceNotifier.getInstance().register(name);
            }
            pendingTarget = null;
        }
    }

    /**
     * Acts only on the first local device whose type passes DeviceTypeUtils.isDeviceTypeValue. If
     * the database has a record for it, fetchSharedDevice gets the record's nid and did with the
     * LAN address. The loop stops there either way.
     */
    private void notifyLocalAlarm() {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (!DeviceTypeUtils.isDeviceTypeValue(Integer.valueOf(device.type)))
	                continue;
	            DeviceRecord gwDevice = com.sn.shome.lib.database.DeviceManager.getInstance(context).getMessageById(device.did);
	            if (gwDevice != null && gwDevice.did != null)
	                discoveryManager.fetchSharedDevice(gwDevice.nid, gwDevice.did, device.address);
	            break;
	        }
        }
    }

    /**
     * Only called from the last branch of onSsidChanged. It does nothing while homeWifi is unset
     * or already current.
     */
    private void reconnectHomeWifi(String ssid) {
        if (homeWifi != null && !homeWifi.equals(ssid)) {
            WifiUtils.getInstance(context).connectWifi(homeWifi, null);
            LogUtils.debug(TAG, (new StringBuilder()).append("Wan Wifi reconnect Wifi config :").append(homeWifi).toString());
        }
    }

    /**
     * Joins the last three colon-separated parts of a MAC without separators, so
     * "aa:bb:cc:dd:ee:ff" gives "ddeeff". A null or empty MAC, or one with three or fewer parts,
     * gives "".
     */
    private String extractMacSuffix(String mac) {
        String suffix = "";
        if (mac != null && !"".equals(mac)) {
            String parts[] = mac.split(":");
            if (parts.length > 3)
                suffix = (new StringBuilder()).append(parts[parts.length - 3]).append(parts[parts.length - 2]).append(parts[parts.length - 1]).toString();
        }
        return suffix;
    }

    /**
     * Sends the pending device-list fetch once the phone is back on connectWifi, then clears the
     * pending state so onCountChanged will not send it a second time.
     */
    private void requestDiscoveredList() {
        try {
            // The wait blocks the thread that delivered the SSID change for 2 seconds before the
            // request is sent.
            Thread.sleep(2000L);
        }

        catch (InterruptedException interruptedexception) {
            LogUtils.debug(TAG, interruptedexception.getMessage());
        }

        LogUtils.debug(TAG, "requestGetDiscoveredList ");
        if (searchDid != null) {

            LogUtils.debug(TAG, "requestGetDiscoveredList send request");
            discoveryManager.fetchDeviceAlarm(null, searchDid, searchDeviceDid, Integer.valueOf(requestType));
            connectWifi = null;
            searchDid = null;
        }
    }

    /**
     * Returns null for a null context. The instance is created only on the main thread, so a first
     * call from any other thread returns null until a main-thread call has built it. Later calls
     * ignore their context.
     */
    public static DeviceManager getInstance(Context context) {
        if (context == null)
            return null;
        if (instance == null && Looper.myLooper() == Looper.getMainLooper())
            instance = new DeviceManager(context);
        return instance;
    }

    /**
     * Copies an SSDP reply into a new DeviceInfo. The reply's location becomes both location and
     * address, and the software version fills both version and ownerId.
     */
    public DeviceInfo toDeviceRecord(SsdpResponse response) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.location = response.location;
        deviceInfo.did = response.usn;
        deviceInfo.name = response.model.name;
        deviceInfo.model = response.model.hardwareVersion;
        deviceInfo.type = response.model.deviceType;
        deviceInfo.address = response.location;
        deviceInfo.deviceType = response.model.name;

        // A DeviceInfo's enabled value is 1 when the model reports owned and 0 otherwise.
        deviceInfo.enabled = ((response.model.owned) ? 1 : 0);
        deviceInfo.version = deviceInfo.ownerId = response.model.softwareVersion;
        deviceInfo.nid = response.model.networkId;
        return deviceInfo;
    }

    /**
     * Starts another NSDP search unless one is already running or the retry budget is used up.
     * With Wi-Fi off it clears the local list and tells listeners about an empty batch flagged as
     * changed.
     */
    public void retrySearch() {
        if (searching || retryLimit <= 0) {
            LogUtils.debug(TAG, "Nsdp search ... don't resubmit.");
            return;
        }
        // The budget is used up before the Wi-Fi check, so an attempt that finds Wi-Fi off still
        // counts. After setRetryLimit(2), the first call drops the limit to 1 and the reply's call
        // drops it to 0. The call after that stops, so an SSID change leads to at most three
        // searches.
        retryLimit--;
        if (nsdpService == null) {
            XmppManager xmpp = XmppManager.getInstance(context);
            nsdpService = ((VhomeApplication)xmpp.getSmartService().getApplication()).getNsdpService();
        }
        // WifiUtils gets the NSDP service as its context, which onSsidChanged and the lines above
        // try to look up first.
        if (!WifiUtils.getInstance(nsdpService).isWifiEnabled()) {
            deviceList.clear();
            StateListenerHub.getInstance().notifyBatchFlag(new ArrayList(), true);
            return;
        }
        if (nsdpService != null) {
            searching = true;
            nsdpService.startSendingSearch();
        }
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Adds or replaces one gateway record in a copy of deviceList and publishes the copy through
     * notifyListItems. deviceList itself is not changed here.
     */
    @Override
	public void onDeviceInfoReceived(DeviceInfo record) {
        if (record != null) {
            List list;
            synchronized (deviceList) {
            	int index = indexOfDevice(record.did);
                if (index < 0) {
                    list = new ArrayList();
                    list.addAll(deviceList);
                    list.add(record);
                } else {
                    LogUtils.debug(TAG, (new StringBuilder()).append("http gw detect record.toString() : ").append(record.toString()).toString());
                    LogUtils.debug(TAG, (new StringBuilder()).append("Loc deviceList.get(").append(index).append(").toString() : ").append(((DeviceInfo)deviceList.get(index)).toString()).toString());
                    // If the stored entry's toString text already equals the new record's, nothing
                    // is published.
                    if (((DeviceInfo)deviceList.get(index)).toString().equals(record.toString()))
                        return;
                    list = new ArrayList();
                    list.addAll(deviceList);
                    // The old entry is removed and the record is appended, so an updated gateway
                    // moves to the end of the published list.
                    list.remove(index);
                    list.add(record);
                }
            }
            StateListenerHub.getInstance().notifyListItems(list);
        }
    }

    /**
     * Handles a network change in priority order: a pending camera add, then a pending device-list
     * fetch on the wrong network, and only then the normal path that refreshes discovery.
     */
    @Override
    public void onSsidChanged(String ssid) {
        if (ipcDid != null) {
            checkWifiChange();
        } else if (searchDid != null && connectWifi != null && !connectWifi.equals(ssid)) {
            LogUtils.debug(TAG, "search Dev Wifi change :" + ssid + ",  Connect Wifi : " + connectWifi);
            WifiUtils.getInstance(context).connectWifi(connectWifi, null);
        } else {
            reconnectHomeWifi(ssid);
            if (ssid != null) {
                // When the phone moves from one named network to another, listeners first get an
                // empty list so gateways from the old network disappear.
                if (lastSsid != null && !lastSsid.equals(ssid)) {
                    ArrayList list = new ArrayList();
                    StateListenerHub.getInstance().notifyListItems(list);
                }
                lastSsid = ssid;
                String ipAddr = WifiUtils.getInstance(context).getIpAddress2();
                // A network with no usable address stops here, before any search starts. lastSsid
                // has already been updated.
                if (ipAddr == null || ipAddr.equals("0.0.0.0")) {
                    LogUtils.debug(TAG, "WifiConnect ipAddr Invalid");
                    return;
                }
                LogUtils.debug(TAG, (new StringBuilder()).append("searchDevDid : ").append(searchDid).append("   ipcCfgGWSsid: ")
                        .append(connectWifi).append("  ssid: ").append(ssid).toString());
                // Back on the network the fetch was waiting for, the pending fetch is sent through
                // requestDiscoveredList, which waits 2 seconds first.
                if (searchDid != null && ssid.equals(connectWifi)) {
                    LogUtils.debug(TAG, "requestGetDiscoveredList");
                    requestDiscoveredList();
                }
                if (nsdpService == null)
                    nsdpService = ((VhomeApplication)XmppManager.getInstance(context).getSmartService().getApplication()).getNsdpService();
                LogUtils.debug(TAG, (new StringBuilder()).append("ssid : ").append(ssid).append("   deviceSSid: ").append(deviceSsid).toString());
                // Discovery restarts after every usable SSID change: the pending target is
                // settled, gateway discovery starts, the retry budget goes back to 2 and a search
                // begins.
                resetPendingTarget(ssid);
                refreshWifiState();
                setRetryLimit(2);
                retrySearch();
            }
        }
    }

    /**
     * Passes the id and name straight to GatewayManager.reportStatus. The local list is not
     * consulted.
     */
    public void setDeviceName(String id, String name) {
        wifiManager.reportStatus(id, name);
    }

    @Override
	public void onAttributeChanged(String did, String fieldName, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType)  {
    	pendingLocDid = null;
    }

    /**
     * Stores only real states. A null id or state, or UpgradeState.unknown, leaves the map
     * unchanged.
     */
    @Override
	public void onDeviceEntryReceived(String did, String subDid, Device2.UpgradeState state) {
        if(did != null && subDid != null && state != null && state != Device2.UpgradeState.unknown){
            synchronized (stateMap) {
                stateMap.put(buildStateKey(did, subDid), state);
            }
        }
    }

	/**
	 * Arranges a device-list fetch from gateway did, which must be done on network fid. This
	 * method blocks its caller for 8 seconds, and for 10 more when it has to switch networks.
	 */
	@Override
	public void onCountChanged(String fid, String did, Integer value) 
	{
		searchDid = did;
        connectWifi = fid;
        try {
            // During this wait, an SSID change may already have sent the fetch through
            // requestDiscoveredList and cleared searchDid. The check after the wait then returns
            // without sending it again.
            Thread.sleep(8000L);
        } catch (InterruptedException ex) {
            LogUtils.debug(TAG, ex.getMessage());
        }
        if (searchDid == null) {
            return;
        }
        String ssid = WifiUtils.getInstance(context).getCurrentSsid();
        if (fid != null) {
        	// Already on the right network, so the fetch is sent at once. A null fid sends nothing
        	// and leaves searchDid and connectWifi set.
        	if (fid.equals(ssid)) {
                LogUtils.debug(TAG, (new StringBuilder()).append("onLocSearchIPCDevSuccessful ").toString());
                discoveryManager.fetchDeviceAlarm(null, searchDid, searchDeviceDid, value);
                connectWifi = null;
                searchDid = null;
            } else {
                // After asking to join fid, the method waits 10 seconds. It then sends the fetch
                // if it is still pending and Wi-Fi is on, or reports loc_get_dev_list_failure
                // otherwise.
                WifiUtils.getInstance(context).connectWifi(fid, null);
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException ex) {
                    LogUtils.debug(TAG, ex.getMessage());
                }
                if (searchDid != null) {
                    if (fid != null && WifiUtils.getInstance(context).isWifiEnabled()) {
                        discoveryManager.fetchDeviceAlarm(null, searchDid, searchDeviceDid, value);
                    } else {
                        listenerRegistry.notifyGroupChange(null, did, context.getString(Strings.loc_get_dev_list_failure));
                    }
                }
                // Cleared in every outcome of this branch, so a later SSID change will not force a
                // return to fid.
                connectWifi = null;
                searchDid = null;
            }
        }
	}

    /**
     * Marks every stored sub-device of did with this type as down, both in stateMap and on the
     * returned objects, then reports the list under a listener event chosen by type.
     */
    @Override
	public void onCountChangedDetail(String fid, String did, Integer value, String s2) {
		List list = com.sn.shome.lib.database.DeviceManager.getInstance(context).getDevicesByNameAndType(did, value);
        synchronized (stateMap) {
	        if (list != null && list.size() != 0) {
	            for(int i = 0; i < list.size(); i++) {
	                Device2 device = (Device2) list.get(i);
	                stateMap.put(buildStateKey(device.getDid(), device.getSubDid()), Device2.UpgradeState.down);
	                device.setUpgradeState(Device2.UpgradeState.down);
	            }
	
	        }
        }

        // Types 11, 32 and 42, and any type DeviceTypeUtils calls a third-party camera, are
        // reported as a device list, type 7 as a removed-device list. Any other type is not
        // reported, although the states were still changed.
        if(value.intValue() == 11||DeviceTypeUtils.isThirdCamera(value.intValue())||value.intValue() == 32||value.intValue() == 42) {
            ListenerRegistry.getInstance().notifyDeviceListWithFlag(fid, did, list, false);
        } else if(value.intValue() == 7) {
            ListenerRegistry.getInstance().notifyDeviceListRemovedWithFlag(fid, did, list, false);
        }
	}

    /**
     * Only records the Wi-Fi name as connectWifi. The address and did are not kept.
     */
    @Override
	public void onCountTextChanged(String address, String did, String wifi) {
        connectWifi = wifi;
    }

    @Override
	public void onAttributeChangedDetail(String fieldName, String did, String type,SensorConstants.SensorType sensorType, SensorConstants.WireType wireType) {
    	pendingLocDid = did;
    }

	/**
	 * Deletes the sensor from the device store and its links from the link store, using the given
	 * connection type.
	 */
	@Override
	public void onAttributeUpdated(String fid, String did, String subDid,
			SensorInfo.ConnectionType connectionType) {
        new DeviceStore(context).deleteByDidAndSubDid(did, subDid);
        new LinkStore(context).deleteBySubDid(subDid, did, connectionType);
	}

    @Override
	public void onDeviceStateChanged(String fieldName, String subDid, String did, SensorInfo.ConnectionType sensorType , String type) {
        new LinkStore(context).deleteByLidAndSubDid(did, subDid, sensorType, type);
    }

    /**
     * Replaces all stored sensors of did with the new list, converts each one to its specific
     * type, notifies listeners and reports the converted list as log elements under subDid. A null
     * list is just passed on to listeners.
     */
    @Override
	public void onAttributeListUpdated(String fieldName, String did, String subDid, List list) {
        if(list != null) {
            DeviceStore deviceStore = new DeviceStore(context);
            deviceStore.deleteByDid(did);
            List sensors = new ArrayList();
            if(list.size() != 0){
                deviceStore.saveAll(list);
                Iterator<com.sn.shome.lib.alarm.model.DeviceInfo> it = list.iterator();
                while(it.hasNext()){
                    com.sn.shome.lib.alarm.model.DeviceInfo bean = it.next();
                    sensors.add(bean.toSpecific());
                }
                // The caller's list is emptied only after it has been saved and converted, so the
                // list passed in is empty when this method returns.
                list.clear();
            }
            ListenerHub.getInstance().notifyBatch(fieldName, did, sensors);
            reportSensorList(subDid, sensors);

        } else {
            ListenerHub.getInstance().notifyBatch(fieldName, did, list);
        }
    }

    /**
     * Writes each linkage in the batch back to the link store in turn.
     */
    @Override
	public void onDeviceBatchChanged(String fieldName, String did, List list) {
        LinkStore linkStore = new LinkStore(context);
        Iterator<ManagedSensor> it = list.iterator();
        while(it.hasNext()){
            ManagedSensor linkage = it.next();
            linkStore.updateLink(linkage);
        }
    }

	/**
	 * Saves a gateway's sub-device list to the database, copies each sub-device's state into
	 * stateMap, and for type 7 sub-devices sets their roster presence to available when up or
	 * preview and to unavailable otherwise.
	 */
	@Override
	public void onCountChanged(String fid, String did, List list, Integer type) {

        if(did != null && list != null){
            com.sn.shome.lib.database.DeviceManager.getInstance(context).updateDevices(did, list, type);
            synchronized (stateMap) {
	            for(int i = 0; i < list.size(); i++) {
	                Device2 device = (Device2) list.get(i);
	                stateMap.put(buildStateKey(did, device.getSubDid()), device.getUpgradeState());
	                if(device.getDeviceType() == 7) {
	                    if(device.getUpgradeState() == Device2.UpgradeState.up || device.getUpgradeState() == Device2.UpgradeState.preview){
	                        RosterManager.getInstance(context).setPresence(device.getSubNid(), Presence.Type.available);
	                    } else {
	                        RosterManager.getInstance(context).setPresence(device.getSubNid(), Presence.Type.unavailable);
	                    }
	                }
	            }
            }
        }

        // Runs for every list, so a list that updates device state can also complete a pending
        // camera add.
        addIpcDevices(fid, did, list);

    }

    /**
     * Sends the gateway configuration to the local gateway with its address and ownerId. A gateway
     * not in the local list gets a get_wan_failure flag through stateHub.
     */
    public void setLocalMode(String did, boolean bol) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
	                wifiManager.setGatewayConfig(did, deviceInfo.address, bol, deviceInfo.ownerId);
	                return;
	            }
	        }
        }
        stateHub.notifyFlag(did, context.getString(Strings.get_wan_failure), bol);
    }

	/**
	 * Receives the result of an NSDP search. The stored list is replaced only when its contents
	 * changed, listeners get the sorted reply with the changed flag, and a changed list also runs
	 * refreshDeviceList.
	 */
	@Override
	public void onListReceived(List list) {
    	
    	boolean changed;
    	
        synchronized (deviceList) {
            // The comparison and replacement happen under one lock, so other methods never see a
            // half-replaced list.
            changed = isListChanged(list);
            LogUtils.debug(TAG, " NsdpList is Change : " + changed);
            if (changed) {
                deviceList.clear();
                deviceList.addAll(list);
            }
        }
        // Marks the search finished before retrySearch so that the retry is not blocked by the
        // searching flag.
        searching = false;
        LogUtils.debug(TAG, (new StringBuilder()).append("nsdp list size:").append(list != null ? Integer.valueOf(list.size()) : "null").toString());
        if (list != null) {
            // Sorting happens after deviceList took its copy, so deviceList keeps the reply's
            // original order. Only the list passed in, which is also the one published, is sorted.
            Collections.sort(list,  new DeviceComparator());
            StateListenerHub.getInstance().notifyBatchFlag(list, changed);
            if (changed)
                refreshDeviceList();
        }
        retrySearch();
    }

    /**
     * Turning Wi-Fi off, or being on Wi-Fi without a usable address, clears the local list and
     * publishes an empty one.
     */
    @Override
    public void onWifiStateChanged(boolean enabled) {
        if (enabled) {
            String ipAddr = WifiUtils.getInstance(context).getIpAddress2();
            if (ipAddr == null || ipAddr.equals("0.0.0.0")) {
                deviceList.clear();
                StateListenerHub.getInstance().notifyListItems(new ArrayList());
            }
        } else {
            deviceList.clear();
            StateListenerHub.getInstance().notifyListItems(new ArrayList());
        }
    }

	/**
	 * Returns true once the settings request has been sent to the local device, and false when did
	 * is not in the local list.
	 */
	public boolean applyCameraSettings(String did, CameraSettings cfg) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
	                discoveryManager.fetchDeviceList(did, cfg, device.address);
	                return true;
	            }
	        }
	        return false;
        }
	}

    /**
     * Query an action for device
     * @param did The destination device
     * @param action The action instance
     * @return true if the device is on the local network, false otherwise
     */
    public boolean updateDeviceInfo(String did, Action action) {

        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    // Uses false as the last argument of queryAsync, where addDeviceInfo passes
                    // true.
                    GatewayRequestSender.getInstance(context).queryAsync(deviceInfo.address, did, action, false);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * The local device is found by the status argument, and did is only passed on to
     * fetchDeviceUsers.
     */
    public boolean requestRecords(String did, String status, int value) {
    	synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(status)) {
	                discoveryManager.fetchDeviceUsers(did, status, Integer.valueOf(value), deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
    	}
    }

    public boolean fetchDeviceConfig(String did, String status, CameraSettings.VideoQuality vq) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
	                discoveryManager.fetchDeviceConfig(did, status, vq, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * The local device is found by the corp argument.
     */
    public boolean fetchDeviceType(String corp, String status, Device2.ToggleState state, String sid) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(corp)) {
	                discoveryManager.fetchDeviceType(corp, status, state, sid, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
    	}
    }

    /**
     * Finds the gateway by subDid and saves the linkage through SensorController with that
     * gateway's address.
     */
    public boolean addSensor(String did, String subDid, ManagedSensor linkage) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(subDid)) {
                    sensorController.saveLinkage(did, subDid, deviceInfo.address, linkage);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by did. devId is not used.
     */
    public boolean loadProjectInfo(String devId, String did, ProjectInfo projectInfo) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
                    GatewayRequestSender.getInstance(context).loadInfoAsync(device.address, projectInfo);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean sendDeviceControl(String did, String subDid, ScheduledTask task) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
                    GatewayRequestSender.getInstance(context).addAsync(device.address, did, subDid, task);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean updateDeviceValue(String devId, String did, FloorArea floorArea, boolean patch) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
                    GatewayRequestSender.getInstance(context).postAsync(devId, did, floorArea, patch, device.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Gets the device list for gateway devId of type vq. With the gateway local, its address is
     * kept and fetchDeviceInfo starts at once. Otherwise a GwSearchIpcTask searches for it, so
     * this method returns true in both cases and failures arrive later through notifyPairChanged.
     */
    public boolean sendLocalQuery(String did, String devId, String nameDev, int vq) {
		// Stored before the lookup so that requestDiscoveredList sends the same type with
		// fetchDeviceAlarm later.
		requestType = vq;
		synchronized (deviceList) {
	    	for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	    		DeviceInfo device = (DeviceInfo)iterator.next();
	    		if (device.did.equalsIgnoreCase(devId)) {
	                searchDeviceDid = device.address;
	    			discoveryManager.fetchDeviceInfo(devId, device.address, Integer.valueOf(vq));
	    			return true;
	    		}
	    	}
		}
    	new GwSearchIpcTask(devId, nameDev, vq).start();
		return true;
    }

    public boolean setSensorSwitch(String devId, String did, String value, SensorConstants.SwitchState switchState) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    sensorController.setSensorSwitch(devId, did, deviceInfo.address, value, switchState);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by subDid and updates the linkage identified by linkId.
     */
    public boolean updateSensor(String did, String subDid, String linkId, ManagedSensor linkage) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo record = (DeviceInfo)iterator.next();
	            if (record.did.equalsIgnoreCase(subDid)) {
	                sensorController.updateLinkage(did, subDid, linkId, record.address, linkage);
	                return true;
	            }
	        }
	        return false;
        }
	}

    /**
     * Finds the gateway by subDid. Only mac and extra go with the request.
     */
    public boolean getDeviceData(String did, String subDid, String mac, String extra) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).getAsync(deviceInfo.address, mac, extra);
	                return true;
	            }
            }
	        return false;
        }
    }

    /**
     * Same as sendLocalCommand with no extra data.
     */
    public boolean sendLocalAction(String devId, String localDid, String localName, String ipcSSid, int vq) {
        return sendLocalCommand(devId, localDid, localName, ipcSSid, vq, null, null);
    }

    /**
     * Starts adding a camera with SSID ipcSsid2 under targetDev. With the target local,
     * fetchDeviceRecord starts and the pending add is recorded at once. Otherwise an AddIpcTask
     * searches for it, so the method returns true in both cases.
     */
    public boolean sendLocalCommand(String localDev, String targetDev, String ipcName2, String ipcSsid2, int vq, String extra, String extraInfo) {
		requestType = vq;
		synchronized (deviceList) {
	    	for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	    		DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	    		if (deviceInfo.did.equalsIgnoreCase(targetDev)) {
	    			discoveryManager.fetchDeviceRecord(localDev, targetDev, deviceInfo.address, ipcSsid2, extra, extraInfo);
                    ipcSsid = ipcSsid2;
                    ipcDid = targetDev;
	    			return true;
	    		}
	    	}
		}
    	new AddIpcTask(localDev, targetDev, ipcSsid2, ipcName2, extra, extraInfo).start();
		return true;
    }

    /**
     * Finds the gateway by did and sends the sensor field value through setSensorInfo.
     */
    public boolean sendDeviceCommandExtended(String devId, String did, String fid, String value, SensorConstants.SensorType sensorType) {
        synchronized (deviceList) {
            for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
                DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
                if (deviceInfo.did.equalsIgnoreCase(did)) {
                    sensorController.setSensorInfo(devId, did, deviceInfo.address, fid, value, sensorType);
                    return true;
                }
            }
            return false;
        }
    }

    public boolean sendDeviceCommandWithLog(String devId, String did, String value, String sid, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    sensorController.addSensor(devId, did, deviceInfo.address, value, sid, sensorType, wireType);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by did and asks SensorController to delete the sensor with the given
     * connection type.
     */
    public boolean removeLink(String devId, String did, String extra, String extraInfo, SensorInfo.ConnectionType sensorType ) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    sensorController.requestDelSensor(devId, did, deviceInfo.address, extra, extraInfo, sensorType );
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by subDid and passes every argument on to setProjectAsync.
     */
    public boolean setProject(String did, String subDid, String mac, String extra, String devId, String value, String sid) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo record = (DeviceInfo)iterator.next();
	            if (record.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).setProjectAsync(record.address, did, subDid, mac, extra, devId, value, sid);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean setEps(String did, String subDid, String mac, String extra, List list) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo record = (DeviceInfo)iterator.next();
	            if (record.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).setEpsAsync(record.address, did, subDid, mac, extra, list);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Maps a sub-device's reachability to a code. It returns 1 when XMPP is not connected, 0 when
     * address is online in the roster and the state is up or preview, and 3 when it is online in
     * any other state. Otherwise it returns 4 when the database record has type 4, and 2 in every
     * other case.
     */
    public int queryLocalState(String address, String did, String subDid) {
        // Read before the connection check, though only the roster branch uses it.
        Device2.UpgradeState state = getUpgradeState(did, subDid);
        XmppManager xmppManager = XmppManager.getInstance(context);
        if (!xmppManager.isConnected()) return 1;

        if (address != null && RosterManager.getInstance(context).isOnline(address)) {
            if(state == Device2.UpgradeState.up || state == Device2.UpgradeState.preview) {
                return 0;
            }
            return 3;
        }

        DeviceRecord gw = null;
        // The database is searched by address first, and by did only when address is null. With
        // both null the result is 2.
        if (address != null) {
            gw = com.sn.shome.lib.database.DeviceManager.getInstance(context).findMessage(address);
        } else if (did != null) {
            gw = com.sn.shome.lib.database.DeviceManager.getInstance(context).getMessageById(did);
        }

        if (gw != null && gw.type == 4) {
            return 4;
        }

        return 2;
    }

    /**
     * Returns the stored state, or down when nothing is stored under the key. Null ids give a null
     * key, which only matches an entry put under a null key.
     */
    public Device2.UpgradeState getUpgradeState(String did, String subDid) {
        Device2.UpgradeState state = Device2.UpgradeState.down;
        synchronized (stateMap) {
            state = (Device2.UpgradeState)stateMap.get(buildStateKey(did, subDid));
            if (state == null) {
                state = Device2.UpgradeState.down;
            }
        }
        return state;
    }

    /**
     * A new SSDP device is appended to a copy of the list, and the copy is published while the
     * lock is still held. deviceList itself is not changed. Devices already known are ignored.
     */
    @Override
	public void onDeviceDataAdded(SsdpResponse record) {
    	synchronized (deviceList) {
    		if (! hasDevice(record.usn)) {
	            DeviceInfo item = toDeviceRecord(record);
	            List list = new ArrayList();
	            list.addAll(deviceList);
	            list.add(item);
	            StateListenerHub.getInstance().notifyListItems(list);
    		}
    	}
	}

    /**
     * Called when a search fails. It clears the searching flag, shows refresh_failure and tries
     * again while the retry budget lasts.
     */
    @Override
    public void onNameReceived(String reason) {
        searching = false;
        StateListenerHub.getInstance().notifyStatus(context.getString(Strings.refresh_failure));
        retrySearch();
    }

    /**
     * Runs a QueryNotifyTask built from this manager, the key, the type and the host on a new
     * unnamed thread.
     */
    public void startGwThread(String host, String key, int type) {
        new Thread(new QueryNotifyTask(this, key, type, host)).start();
    }

	@Override
	public void onLinkSaved(String fid, String did, ManagedSensor managedSensor) {
        new LinkStore(context).saveLink(managedSensor);
    }

	/**
	 * Writes a record holding only the device id, sub-did and switch state, through
	 * DeviceStore.replaceDevice.
	 */
	@Override
	public void onSensorStateAdded(String fid, String did, String serialNo, SensorConstants.SwitchState switchState) {
        DeviceStore deviceStore = new DeviceStore(context);
        com.sn.shome.lib.alarm.model.DeviceInfo bean = new com.sn.shome.lib.alarm.model.DeviceInfo();
        bean.setDevId(did);
        bean.setSubDid(serialNo);
        bean.setState(switchState);
        deviceStore.replaceDevice(bean);
    }

    /**
     * The mac argument is stored as the record's name.
     */
    @Override
    public void onSensorAddedWithType(String fid, String did, String serialNo, String mac, SensorConstants.SensorType type) {
        DeviceStore deviceStore = new DeviceStore(context);
        com.sn.shome.lib.alarm.model.DeviceInfo device = new com.sn.shome.lib.alarm.model.DeviceInfo();
        device.setDevId(did);
        device.setSubDid(serialNo);
        device.setName(mac);
        device.setType(type);
        deviceStore.replaceDevice(device);
    }

	/**
	 * Keeps only the operations whose count matches the given type and reports them. Types 11 and
	 * 7 need an exact match, any type from 51 to 55 accepts all five, and other types report
	 * nothing.
	 */
	@Override
	public void onCountListUpdated(String fid, String status, List list, Integer type) {
        List matched = new ArrayList();
        Iterator iterator;
        if (type.intValue() == 11) {
            iterator = list.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                RosterOperation rosterOperation = (RosterOperation)iterator.next();
                if (rosterOperation.count == 11)
                    matched.add(rosterOperation);
            } while (true);
            listenerRegistry.notifyDeviceList(fid, status, matched);
        } else if (type.intValue() == 7) {
            iterator = list.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                RosterOperation rosterOperation = (RosterOperation)iterator.next();
                if (rosterOperation.count == 7)
                    matched.add(rosterOperation);
            } while (true);

            listenerRegistry.notifyDeviceListRemoved(fid, status, matched);
        } else if (type.intValue() == 53 || type.intValue() == 54 || type.intValue() == 52 || type.intValue() == 51 || type.intValue() == 55)  {
            iterator = list.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                RosterOperation rosterOperation = (RosterOperation)iterator.next();
                if (rosterOperation.count == 53 || rosterOperation.count == 54 || rosterOperation.count == 52 || rosterOperation.count == 51 || rosterOperation.count == 55)
                    matched.add(rosterOperation);
            } while (true);

            listenerRegistry.notifyDeviceList(fid, status, matched);
        }
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Update an action for device
     * @param did The destination device
     * @param action The action instance
     * @return true if the device is on the local network, false otherwise
     */
    public boolean addDeviceInfo(String did, Action action) {

        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    // Same lookup as updateDeviceInfo, but passes true to queryAsync.
                    GatewayRequestSender.getInstance(context).queryAsync(deviceInfo.address, did, action, true);
	                return true;
	            }
	        }
	        return false;
        }
	}

    /**
     * The gateway is found by the address argument, and the request includes its LAN address. A
     * gateway that is not local gets loc_add_ipc_not_loc formatted with roomName.
     */
    public boolean sendLocalRequest(String did, String address, String roomName, int type) {

        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(address)) {
                    discoveryManager.fetchDeviceAlarm(did, address, deviceInfo.address, Integer.valueOf(type));
	                return true;
	            }
	        }
        }
        listenerRegistry.notifyGroupChange(did, address, String.format(context.getString(Strings.loc_add_ipc_not_loc), roomName));
        return false;
    }

    /**
     * Finds the gateway by subDid. Only value and snid go with the request.
     */
    public boolean addTimer(String did, String subDid, String value, String snid)  {

    	synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).addTimerAsync(device.address, value, snid);
	                return true;
	            }
	        }
	        return false;
	    }
	}

    /**
     * Finds the gateway by subDid and calls deleteLinkage with the link id, type and connection
     * type.
     */
    public boolean addLink(String did, String subDid, String linkId, String type, SensorInfo.ConnectionType sensorType) {

    	synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(subDid)) {
                    sensorController.deleteLinkage(did, subDid, device.address, linkId, type, sensorType);
	                return true;
	            }
	        }
	        return false;
	    }
	}

	public void refreshDeviceList() {
        // Nothing runs unless the stored LOGIN_STATUS preference is true, and it defaults to
        // false.
        boolean loginStatus = PrefsUtils.getPreferences("nexuc_preferences").getBoolean("LOGIN_STATUS", false);
        if(loginStatus){
            notifyLocationIfEnabled();
            notifyLocalAlarm();
        }
	}

	@Override
	public void onDeviceDataChanged(SsdpResponse record) {
		
	}

	@Override
	public void onLinkUpdated(String fid, String did, ManagedSensor managedSensor) {
        new LinkStore(context).updateLink(managedSensor);
    }

	/**
	 * A null did returns false without taking the lock.
	 */
	public boolean hasDevice(String did) {
		if (did != null) {
			synchronized (deviceList) {
		        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
		            DeviceInfo device = (DeviceInfo)iterator.next();
		            if (device.did.equalsIgnoreCase(did)) {
		                return true;
		            }
		        }
		        return false;
			}
		}
		return false;
	}

    /**
     * The gateway is found by the location argument. did and location are both passed on with the
     * gateway's LAN address.
     */
    public boolean fetchSharedDevice(String did, String location) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(location)) {
	                discoveryManager.fetchSharedDevice(did, location, deviceInfo.address);
	                return true;
	            }
	        }
            return false;
        }
    }

    public boolean fetchDeviceSetting(String did, String subDid, int value) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
	                discoveryManager.fetchDeviceSetting(did, subDid, value, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean requestDeviceList(String devId, String did, String value) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    sensorController.getSensorList(devId, did, value, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean updateDeviceCommand(String devId, String did, String value, String snid, SensorConstants.SensorType sensorType) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    sensorController.setSensorName(devId, did, deviceInfo.address, value, snid, sensorType);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by subDid and calls removeLinkage with the link id, type and connection
     * type.
     */
    public boolean updateLink(String did, String subDid, String linkId, String type, SensorInfo.ConnectionType sensorType) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(subDid)) {
                    sensorController.removeLinkage(did, subDid, linkId, deviceInfo.address, type, sensorType);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Compares the argument with each entry's did and returns the entry's position in deviceList,
     * or -1 when it is absent.
     */
    public int indexOfDevice(String address) {

        synchronized (deviceList) {
	        for (int i = 0; i < deviceList.size(); i++) {
	            DeviceInfo deviceInfo = (DeviceInfo)deviceList.get(i);
	            if (deviceInfo.did.equalsIgnoreCase(address)){
	                return i;
	            }
	        }
	        return -1;
        }
    }

    public void notifyLocationIfEnabled() {
		boolean isNotifyLocation = PrefsUtils.getPreferences("nexuc_preferences").getBoolean("IS_NOTIFY_LOCATION", true);
		if (isNotifyLocation) {
			synchronized (deviceList) {
				for (Iterator iterator = deviceList.iterator(); iterator
						.hasNext();) {
					DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
					if (DeviceTypeUtils
							.isDeviceTypeValue(Integer.valueOf(deviceInfo.type))) {
						break;
					}
				}
			}
		}
	}

    /**
     * Finishes a pending camera add from an SSDP update. A resolved model reports success with the
     * model's name, type and device id and reloads the gateway's list. Otherwise it reports
     * loc_add_ipc_dev_failure.
     */
    @Override
	public void onDeviceDataUpdated(SsdpResponse record) {

        String did = record.usn;
        if(record.model.resolved){
            String modelName = record.model.name;
            int type = record.model.deviceType;
            String subDid = record.model.deviceId;

            LogUtils.debug(TAG, (new StringBuilder()).append("Add IPC Success 2. subDid:").append(subDid).append("ipcSsid = ").append(ipcSsid).append("  did = ").append(did).toString());
            listenerRegistry.notifyUserCode(null, did, subDid, modelName, type);
            SmartService smartservice = VhomeApplication.getInstance().getSmartService();
            if (smartservice != null)
                smartservice.loadDeviceList(null, did);
        } else {
            listenerRegistry.notifyErrorMessage(null, did, context.getString(Strings.loc_add_ipc_dev_failure));
        }
        // Cleared in both outcomes, so a failed add also ends the pending state.
        ipcSsid = null;
        ipcDid = null;

	}

	@Override
	public void onSensorCleared(String fid, String did, String subDid) {
		pendingLocDid = null;
	}

    public boolean fetchDeviceName(String did, String subDid) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
	                discoveryManager.fetchDeviceName(did, subDid, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean sendDeviceCommandWithId(String did, String subDid, int value) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
	                discoveryManager.fetchDeviceStatus(did, subDid, value, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

	/**
	 * Returns the name reported by discovery, or null when did is not local.
	 */
	public String getDeviceName(String did) {
		synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
	                return device.name;
	            }
	        }
	        return null;
		}
	}

	/**
	 * The device's base URL on the LAN (its search reply's LOCATION), or null when it is not in
	 * the local list.
	 */
	public String getLocalAddress(String did) {
		synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
	                return device.address;
	            }
	        }
	        return null;
		}
	}

    /**
     * Rejoins connectWifi if the phone has moved to another network while a camera add is pending.
     * It does nothing when connectWifi is unset or already current.
     */
    public void checkWifiChange() {
        String ssid = WifiUtils.getInstance(context).getCurrentSsid();
        if (connectWifi == null || connectWifi.equals(ssid)) return;

        LogUtils.debug(TAG, (new StringBuilder()).append("add IPC Wifi change :").append(ssid).append(",  Connect Wifi : ").append(connectWifi).toString());
        WifiUtils.getInstance(context).connectWifi(connectWifi, null);
    }

    /**
     * Handles online and offline notifications keyed by the reply's usn and the model's device id.
     * Other nts values, and replies without a device id, leave stateMap unchanged.
     */
    @Override
	public void onDeviceDataRemoved(SsdpResponse record) {

        String did = record.usn;
        String subDid = record.model.deviceId;
        String event = record.nts;
        if(subDid == null) {
            LogUtils.debug(TAG, "DeviceStateReport subDid=null");
        } else {
            synchronized (stateMap) {
	            if("device:online".equals(event)) {
	                stateMap.put(buildStateKey(record.usn, subDid), Device2.UpgradeState.up);
	                StateListenerHub.getInstance().notifyEntryUpdated(did, subDid, Device2.UpgradeState.up);
	            }
	            else if("device:offline".equals(event)) {
	                stateMap.put(buildStateKey(record.usn, subDid), Device2.UpgradeState.down);
	                StateListenerHub.getInstance().notifyEntryUpdated(did, subDid, Device2.UpgradeState.down);
	            }
            }
        }
    }

    public boolean checkDeviceState(String did, String subDid) {

    	synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
	                discoveryManager.fetchDeviceAuth(did, subDid, device.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    public boolean setDeviceFetch(String did, String subDid, String extra) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).deleteAsync(deviceInfo.address, extra);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Builds a new DeviceRecord from the local entry. Its name comes from deviceType, which
     * toDeviceRecord fills with the model name.
     */
    public DeviceRecord getDeviceByDid(String did) {
    	synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
	            	DeviceRecord record = new DeviceRecord();
	                record.did = device.did;
	                record.type = device.type;
	                record.name  = device.deviceType;
	                record.ownerId = device.ownerId;
	                return record;
	            }
	        }
	        return null;
    	}
    }

    /**
     * Runs a PendingTaskFlusher for this manager on a new thread. It does nothing without a
     * context.
     */
    public void startSearch() {
        if (context != null)
            (new Thread(new PendingTaskFlusher(this))).start();
    }

	@Override
	public void onEventDispatched(SsdpResponse record) {

        // Acts only on the reply from the device in pendingLocDid. With a model it reports the
        // sensor's name, type and wiring mode, and without one it reports add_sersor_failure.
        if(record != null && pendingLocDid != null && pendingLocDid.equalsIgnoreCase(record.usn)) {
            if(record.model != null){
                com.sn.shome.lib.alarm.model.DeviceInfo bean = new com.sn.shome.lib.alarm.model.DeviceInfo();
                // The numeric deviceType is turned into text so that setTypeByName can parse it
                // into the bean's type.
                bean.setTypeByName(String.valueOf(record.model.deviceType));
                bean.setModeByName(record.model.wire);
                ListenerHub.getInstance().notifyStateChanged(record.usn, record.model.name, bean.getType(), bean.getMode());
            } else {
                ListenerHub.getInstance().notifyFieldRemoved(null, record.usn, context.getString(Strings.add_sersor_failure));
            }
        }
    }

    public boolean removeDevice(String did, String subDid) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    GatewayRequestSender.getInstance(context).removeAsync(deviceInfo.address, did, subDid);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by subDid and sends setNameAsync with the item id.
     */
    public boolean deleteItem(String did, String subDid, String itemId) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).setNameAsync(did, subDid, itemId, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Forgets every cached sub-device state. deviceList is left as it is.
     */
    public void disconnect() {
        synchronized (stateMap) {
            stateMap.clear();
        }
	}

	public boolean requestDeviceInfo(String did) {

    	synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo device = (DeviceInfo)iterator.next();
	            if (device.did.equalsIgnoreCase(did)) {
                    // Passes the gateway's ownerId, which toDeviceRecord fills from the software
                    // version.
                    wifiManager.fetchGatewayInfo(did, device.address, device.ownerId);
	                return true;
	            }
	        }
	        return false;
        }
	}

    public boolean syncDevice(String did, String subDid) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(did)) {
                    GatewayRequestSender.getInstance(context).updateAsync(deviceInfo.address, did, subDid);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Starts GatewayManager's discovery, which both IPC search tasks and onSsidChanged use before
     * they search.
     */
    public void refreshWifiState() {
        wifiManager.startDiscovery();
    }

    public boolean renameDevice(String localDev) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(localDev)) {
                    GatewayRequestSender.getInstance(context).renameAsync(deviceInfo.address, localDev);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /**
     * Finds the gateway by subDid and sends saveAsync with did, subDid and the LAN address.
     */
    public boolean checkGroupState(String did, String subDid) {
        synchronized (deviceList) {
	        for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
	            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
	            if (deviceInfo.did.equalsIgnoreCase(subDid)) {
                    GatewayRequestSender.getInstance(context).saveAsync(did, subDid, deviceInfo.address);
	                return true;
	            }
	        }
	        return false;
        }
    }

    /*
     * SmartService asks these first as it does every local call. The gateway's LAN tables hold no
     * media, roster, WAN-state or virtual-element requests, so these always go the remote way.
     */
    public boolean sendMediaCommand(String did, String subDid) { return false; }

    public boolean sendMediaRequest(String did, String subDid) { return false; }

    public boolean requestRoster(String did) { return false; }

    public boolean requestGatewayState(String nid, String did) { return false; }

    public boolean requestGroupInfo(String nid, String did) { return false; }
}
