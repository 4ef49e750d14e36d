/*
 * Sends a new linkage for one device endpoint to the server in the background and reports the
 * result through the ListenerHub singleton. All inputs are fixed at construction, and run() first
 * rejects a null linkage or location. It then serializes the linkage with buildRequestUrl,
 * URL-encodes it and sends it as an "add" request on the "linkage" table at the given location. If
 * the request returns without throwing, notifyDeviceInfo receives the linkage; otherwise
 * notifyGroupEvent receives the localized add-failure text read from the owner's context.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

class AddLinkageTask implements Runnable {
    final SensorController owner;
    final ManagedSensor linkage;
    final String location;
    final String gatewayDid;
    final String deviceDid;
    /**
     * The request carries this epid, not linkage.getEpid(), while both failure callbacks report
     * linkage.getEpid(), so the two can differ.
     */
    final String epid;

    AddLinkageTask(SensorController owner, ManagedSensor linkage, String location, String gatewayDid, String deviceDid, String epid) {
        this.owner = owner;
        this.linkage = linkage;
        this.location = location;
        this.gatewayDid = gatewayDid;
        this.deviceDid = deviceDid;
        this.epid = epid;
    }

    @Override
    public void run() {
        // The request needs both a location target and a linkage to serialize, so either being
        // null ends the task before any network work. When only location is null, the callback
        // still gets the linkage's epid.
        if (null == linkage || null == location) {
            LogUtils.debug(SensorController.TAG, "addLinkage null == linkage || null==location");
            ListenerHub.getInstance().notifyGroupEvent(gatewayDid, deviceDid, linkage != null ? linkage.getEpid() : null, owner.context.getString(Resources2.Strings.add_linkage_failure));
            return;
        }
        String errMsg = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // Backslashes are removed before encoding, so a serialized value such as a\/b is sent
            // as the encoded form of a/b. UTF-8 encoding lets the whole string travel as one
            // parameter value.
            String reactor = linkage.buildRequestUrl().replace("\\", "");
            parameters.put(SensorConstants.LinkageKey.Epid.getValue(), epid);
            parameters.put(SensorConstants.LinkageKey.Reactor.getValue(), URLEncoder.encode(reactor, "UTF-8"));
            HttpClient httpClient = new HttpClient(owner.context);
            httpClient.requestWithTable("linkage", "add", location, parameters);
            JSONObject resultObject = new JSONObject();
            // Reached only when requestWithTable returned normally, so the success callback never
            // fires after a failed request.
            ListenerHub.getInstance().notifyDeviceInfo(gatewayDid, deviceDid, linkage);
        } catch (HttpException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        }
        // The failure callback fires only when one of the catches ran; the success path has
        // already notified inside the try.
        if (errMsg != null) {
            ListenerHub.getInstance().notifyGroupEvent(gatewayDid, deviceDid, linkage != null ? linkage.getEpid() : null, owner.context.getString(Resources2.Strings.add_linkage_failure));
        }
    }
}
