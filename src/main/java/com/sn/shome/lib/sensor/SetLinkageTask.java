/*
 * Updates an existing linkage on the server and reports the result through the ListenerHub
 * singleton. run() rejects a null linkage or location, then sends the linkage's own epid and its
 * URL-encoded serialized form as a "set" request on the "linkage" table at the location. If the
 * request returns normally, notifyDeviceRemoved receives the linkage; on the precheck or on any
 * exception, notifyDeviceCommand receives it together with the localized set-failure text.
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

class SetLinkageTask implements Runnable {
    final SensorController owner;
    final ManagedSensor linkage;
    final String location;
    final String gatewayDid;
    final String deviceDid;

    SetLinkageTask(SensorController owner, ManagedSensor linkage, String location, String gatewayDid, String deviceDid) {
        this.owner = owner;
        this.linkage = linkage;
        this.location = location;
        this.gatewayDid = gatewayDid;
        this.deviceDid = deviceDid;
    }

    @Override
    public void run() {
        // Either null value stops the task before any request. The failure callback can then
        // receive a null linkage.
        if (null == linkage || null == location) {
            LogUtils.debug(SensorController.TAG, "setLinkage null == linkage || null==location");
            ListenerHub.getInstance().notifyDeviceCommand(gatewayDid, deviceDid, linkage, owner.context.getString(Resources2.Strings.set_linkage_info_failure));
            return;
        }
        String errMsg = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // Backslashes are stripped before UTF-8 encoding, matching how a new linkage is sent.
            // The epid comes from the linkage itself, because this task takes no separate epid.
            String reactor = linkage.buildRequestUrl().replace("\\", "");
            parameters.put(SensorConstants.LinkageKey.Epid.getValue(), linkage.getEpid());
            parameters.put(SensorConstants.LinkageKey.Reactor.getValue(), URLEncoder.encode(reactor, "UTF-8"));
            HttpClient httpClient = new HttpClient(owner.context);
            httpClient.requestWithTable("linkage", "set", location, parameters);
            // Runs only after requestWithTable returns without throwing.
            ListenerHub.getInstance().notifyDeviceRemoved(gatewayDid, deviceDid, linkage);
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
        // The success path has already notified inside the try, so only failures report here.
        if (errMsg != null) {
            ListenerHub.getInstance().notifyDeviceCommand(gatewayDid, deviceDid, linkage, owner.context.getString(Resources2.Strings.set_linkage_info_failure));
        }
    }
}
