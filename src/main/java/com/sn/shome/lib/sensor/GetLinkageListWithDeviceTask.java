/*
 * Performs the same fetch, parse and notify sequence as the placeholder variant, but takes each
 * linkage's serial and type from the local DeviceStore. run() rejects a null location, queries the
 * "linkage" table at that location with the epid and parses the reply's reactor field as a JSON
 * array. Each element becomes a ManagedSensor through the owner's parseLinkage and is tagged with
 * the requested epid. When the store has a record for deviceDid and epid, the record's name
 * becomes the serial and its type becomes the type. The epid and subEpid null tests then pick one
 * ListenerHub callback for the list, or a matching one for the localized failure text.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.database.DeviceStore;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class GetLinkageListWithDeviceTask implements Runnable {
    final SensorController owner;
    final String location;
    final String gatewayDid;
    final String deviceDid;
    final String epid;
    /**
     * subEpid is used only to choose and fill the callback; the server query uses epid alone.
     */
    final String subEpid;

    GetLinkageListWithDeviceTask(SensorController owner, String location, String gatewayDid, String deviceDid, String epid, String subEpid) {
        this.owner = owner;
        this.location = location;
        this.gatewayDid = gatewayDid;
        this.deviceDid = deviceDid;
        this.epid = epid;
        this.subEpid = subEpid;
    }

    @Override
    public void run() {
        // Only location is checked, and this exit always reports through notifyEnded regardless of
        // epid and subEpid. A null epid still goes into the request map.
        if (null == location) {
            LogUtils.debug(SensorController.TAG, "getLinkageList null==location");
            ListenerHub.getInstance().notifyEnded(gatewayDid, deviceDid, epid, owner.context.getString(Resources2.Strings.get_linkage_list_failure));
            return;
        }
        String errMsg = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(SensorConstants.LinkageKey.Epid.getValue(), epid);
            HttpClient httpClient = new HttpClient(owner.context);
            Map resultMap = httpClient.queryMap("linkage", location, parameters);
            // A missing or non-String reactor value makes the cast or the JSONArray parse throw,
            // and the catch-all reports that as a failure.
            String reactor = (String) resultMap.get(SensorConstants.LinkageKey.Reactor.getValue());
            String resultEpid = (String) resultMap.get(SensorConstants.LinkageKey.Epid.getValue());
            DeviceInfo deviceInfo = null;
            ArrayList<ManagedSensor> linkageList = new ArrayList<ManagedSensor>();
            JSONArray linkageArray = new JSONArray(reactor);
            LogUtils.debug(SensorController.TAG, "Http LinkageList reactor : " + reactor);
            // One store instance, built from the owner's context, serves every element of the
            // loop.
            DeviceStore store = new DeviceStore(owner.context);
            for (int i = 0; i < linkageArray.length(); i++) {
                JSONObject object = linkageArray.getJSONObject(i);
                ManagedSensor linkage = owner.parseLinkage(object);
                // The requested epid replaces any epid parseLinkage may have set, which keeps it
                // consistent with the store lookup key below.
                linkage.setEpid(epid);
                // The lookup keys, deviceDid and epid, stay the same on every iteration, so every
                // linkage gets the same DeviceInfo. If the store returns null, serial and type
                // keep whatever parseLinkage gave them.
                deviceInfo = store.findDevice(deviceDid, epid);
                if (null != deviceInfo) {
                    linkage.setSerial(deviceInfo.getName());
                    linkage.setType(deviceInfo.getType());
                }
                linkageList.add(linkage);
            }
            // Example: subEpid "7" with epid null fails the first test and sends the list to
            // notifyDetachedList; both non-null goes to notifyListUpdated.
            if (null != subEpid && null != epid) {
                ListenerHub.getInstance().notifyListUpdated(gatewayDid, deviceDid, epid, subEpid, linkageList);
            } else if (null != subEpid) {
                ListenerHub.getInstance().notifyDetachedList(gatewayDid, deviceDid, subEpid, linkageList);
            } else if (null != epid) {
                ListenerHub.getInstance().notifyListRemoved(gatewayDid, deviceDid, epid, linkageList);
            } else {
                ListenerHub.getInstance().notifyClearedBatch(gatewayDid, deviceDid, linkageList);
            }
        } catch (HttpException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "" + e.getMessage();
        }
        // Failure callbacks follow the same four-way order as the success ones. For example, both
        // null reaches notifyEnded, passing the null epid.
        if (errMsg != null) {
            if (null != subEpid && null != epid) {
                ListenerHub.getInstance().notifyLinkageListFailed(gatewayDid, deviceDid, epid, subEpid, owner.context.getString(Resources2.Strings.get_linkage_list_failure));
            } else if (null != subEpid) {
                ListenerHub.getInstance().notifyFinished(gatewayDid, deviceDid, subEpid, owner.context.getString(Resources2.Strings.get_linkage_list_failure));
            } else if (null != epid) {
                ListenerHub.getInstance().notifyDetached(gatewayDid, deviceDid, epid, owner.context.getString(Resources2.Strings.get_linkage_list_failure));
            } else {
                ListenerHub.getInstance().notifyEnded(gatewayDid, deviceDid, epid, owner.context.getString(Resources2.Strings.get_linkage_list_failure));
            }
        }
    }
}
