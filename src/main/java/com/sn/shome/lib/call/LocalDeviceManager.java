package com.sn.shome.lib.call;

import android.content.Context;

import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.gateway2.GatewayRequestSender;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Element control over the LAN for SmartHomeManager and VsipManager. When the gateway did is in
 * the NSDP device list, the request goes to the gateway's own HTTP tables through
 * GatewayRequestSender and the call returns true; otherwise it returns false and the caller sends
 * it over XMPP. Results arrive through EventDispatcher2, as they do for the remote path.
 */
public class LocalDeviceManager implements ManagedComponent {
    private static LocalDeviceManager instance;
    private final Context context;

    private LocalDeviceManager(Context context) {
        this.context = context;
    }

    public static LocalDeviceManager getInstance(Context context) {
        if (instance == null)
            instance = new LocalDeviceManager(context);
        return instance;
    }

    /** The gateway's base URL, or null when it is not on the local network. */
    private String baseUrl(String did) {
        DeviceManager devices = DeviceManager.getInstance(context);
        return devices == null || did == null ? null : devices.getLocalAddress(did);
    }

    public boolean isLocalDevice(String did) {
        return baseUrl(did) != null;
    }

    /** host[:port] of the gateway on the LAN; VsipManager puts its own media port on the host. */
    public String getLocalAddress(String did) {
        String url = baseUrl(did);
        if (url == null)
            return null;
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null)
                return uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    /** Sets the values of the ActionItems (table eps, type set). */
    public boolean sendActions(String nid, String did, String areaId, String eType, List actions) {
        String url = baseUrl(did);
        if (url == null)
            return false;
        GatewayRequestSender.getInstance(context).setEpsAsync(url, nid, did, areaId, eType, actions);
        return true;
    }

    /** One element command (table eps, type get with epid, oid and val); the reply carries the element's state. */
    public boolean sendElemCommand(String nid, String did, String areaId, String eType, String epid, String oid, String value) {
        String url = baseUrl(did);
        if (url == null)
            return false;
        GatewayRequestSender.getInstance(context).setProjectAsync(url, nid, did, areaId, eType, epid, oid, value);
        return true;
    }

    /** Adds a colour-lamp project (table _shCLampPrjT). */
    public boolean addProject(String nid, String did, ProjectInfo info) {
        String url = baseUrl(did);
        if (url == null)
            return false;
        GatewayRequestSender.getInstance(context).loadInfoAsync(url, info);
        return true;
    }

    /*
     * The gateway's LAN tables have no scene run, device control or setting request: these go the
     * remote way.
     */
    public boolean executeScene(String nid, String did, String areaId, String sceneId) {
        return false;
    }

    public boolean controlDevice(String nid, String did, String areaId, String eType) {
        return false;
    }

    public boolean sendSetting(String epid, String oid, String value) {
        return false;
    }
}
