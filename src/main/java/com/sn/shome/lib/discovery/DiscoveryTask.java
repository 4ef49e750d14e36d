/*
 * Fetches the discovered-entry list for one device on a worker thread and reports the outcome. The
 * task sends the operation "_niDdlT" to the given location, with parameters chosen from the device
 * type. It passes the same operation name to DiscoveryManager.parseDiscoveredList so the reply is
 * read from that key. A parsed list, which may be empty, goes to StateListenerHub; missing input
 * or any exception goes to the owner's ListenerRegistry as a localized failure, routed by device
 * type.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

class DiscoveryTask implements Runnable {
    /**
     * Chooses both the request parameters and which failure callback is used.
     */
    final Integer deviceType;
    final DiscoveryManager owner;
    final String deviceId;
    final String location;
    /**
     * Echoed back in every callback so listeners can match the result to the request.
     */
    final String requestId;

    DiscoveryTask(DiscoveryManager owner, String deviceId, String location, Integer deviceType, String requestId) {
        this.owner = owner;
        this.deviceId = deviceId;
        this.location = location;
        this.deviceType = deviceType;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // A missing id or location fails before any request is made. Type 11 or a third-party
        // camera goes to notifyGroupChange, type 7 to notifyRoomChange, and every other type also
        // to notifyGroupChange.
        if (null == this.deviceId || null == this.location) {
            LogUtils.debug(DiscoveryManager.TAG, "getIPCDiscoveredList null==did || null==location");
            if (deviceType.intValue() == 11 || DeviceTypeUtils.isThirdCamera(deviceType.intValue())) {
                this.owner.listenerRegistry.notifyGroupChange(requestId, deviceId, owner.context.getString(Strings.loc_get_dev_list_failure));
            } else if (deviceType.intValue() == 7) {
                this.owner.listenerRegistry.notifyRoomChange(requestId, deviceId, owner.context.getString(Strings.loc_get_dev_list_failure));
            } else {
                this.owner.listenerRegistry.notifyGroupChange(requestId, deviceId, owner.context.getString(Strings.loc_get_dev_list_failure));
            }
            return;
        }
        String errorMessage = null;
        try {
            HttpClient httpClient = new HttpClient(this.owner.context);
            Map<String, String> params = new HashMap<>();
            // Third-party cameras send only "TDev"=1. Other types send "TDev"=0 plus "Dtype"; type
            // 7, for example, gives {TDev:0, Dtype:7}. A null type sends no parameters.
            if (deviceType != null) {
            	if (DeviceTypeUtils.isThirdCamera(deviceType)) {
            		params.put(JsonKeys.ApDeviceKey.niThirdDevice.getValue(), "1");
            	} else {
            		params.put(JsonKeys.ApDeviceKey.niThirdDevice.getValue(), "0");
            		params.put(JsonKeys.ApDeviceKey.niDeviceType.getValue(), String.valueOf(deviceType));
            	}
            }
            Map<String, String> response = httpClient.queryMap("_niDdlT", location, params);
            ArrayList list = this.owner.parseDiscoveredList("_niDdlT", response);
            StateListenerHub.getInstance().notifyCountListChanged(requestId,deviceId,list,deviceType);
        } catch (HttpException e) {
            e.printStackTrace();
            // Prefixing "" makes errorMessage non-null even when getMessage returns null, since ""
            // + null is "null". That keeps the failure report below firing for every caught
            // exception.
            errorMessage = "" + e.getMessage();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMessage = "" + e.getMessage();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorMessage = "" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "" + e.getMessage();
        }
        if (errorMessage != null) {
            // Listeners get the localized failure string, not the exception text, which is only
            // printed. The routing by type is the same as the early return above.
            String error = this.owner.context.getString(Strings.loc_get_dev_list_failure);
            if (deviceType.intValue() == 11 || DeviceTypeUtils.isThirdCamera(deviceType.intValue())) {
                this.owner.listenerRegistry.notifyGroupChange(requestId, deviceId, error);
            } else if (deviceType.intValue() == 7) {
                this.owner.listenerRegistry.notifyRoomChange(requestId, deviceId, error);
            } else {
                this.owner.listenerRegistry.notifyGroupChange(requestId, deviceId, owner.context.getString(Strings.loc_get_dev_list_failure));
            }
        }
    }
}
