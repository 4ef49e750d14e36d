/*
 * Deletes one linkage from a host on a background thread started by
 * SensorController.deleteLinkage, then reports through ListenerHub. The linkage's ConnectionType
 * picks both the table and the key names. Wired linkages use the "linkage" table with LinkageKey
 * names, and all others use "_shLinkageT" with LinkageField names. Success is signalled by
 * notifyCustomEvent. A missing id or any thrown exception is reported by notifyRemovedWithError
 * with the del_linkage_info_failure text.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

class DelLinkageTask implements Runnable {

    final SensorController controller;
    final String linkageId;
    final String hostId;
    final String roomId;
    final String location;
    final String sensorId;
    final SensorInfo.ConnectionType linkageType;

    DelLinkageTask(SensorController controller, String lid, String hostId, String deviceId, String location, String ipAddr, SensorInfo.ConnectionType type) {
        this.controller = controller;
        this.linkageId = lid;
        this.hostId = hostId;
        this.roomId = deviceId;
        this.location = location;
        // Taken from the constructor parameter named ipAddr; SensorController.deleteLinkage passes
        // its sensorId there.
        this.sensorId = ipAddr;
        this.linkageType = type;
    }

    @Override
    public void run() {
        // linkageType is not checked here. If it is null, getCode below throws and the catch
        // reports the failure.
        if (null == linkageId || null == hostId) {
            LogUtils.debug(SensorController.TAG, "delLinkage null == linkage || null==location");
            ListenerHub.getInstance().notifyRemovedWithError(roomId, location, sensorId, linkageId, controller.context.getString(Resources2.Strings.del_linkage_info_failure));
        } else {
            String errMsg = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                String subTable;
                // For a wire linkage with id "7" and sensor "3" the params are {lid=7, epid=3};
                // any other type sends {LId=7, Did=3} to the other table.
                if (SensorInfo.ConnectionType.wire.getCode().equals(linkageType.getCode())) {
                    subTable = "linkage";
                    params.put(SensorConstants.LinkageKey.Lid.getValue(), linkageId);
                    params.put(SensorConstants.LinkageKey.Epid.getValue(), sensorId);
                } else {
                    subTable = "_shLinkageT";
                    params.put(SensorConstants.LinkageField.shLinkID.getValue(), linkageId);
                    params.put(SensorConstants.LinkageField.shSensorID.getValue(), sensorId);
                }

                new HttpClient(controller.context).requestWithTable(subTable, "del", hostId, params);

                // Runs only after the delete request returned without throwing.
                ListenerHub.getInstance().notifyCustomEvent(roomId, location, linkageId, linkageType, sensorId);
            } catch (HttpException e) {
                e.printStackTrace();
                // The "" prefix keeps errMsg non-null when the exception has no message, so a
                // failure is never mistaken for success.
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
            // The failure callback repeats both ids so listeners can match it to the request.
            if (errMsg != null) {
                ListenerHub.getInstance().notifyRemovedWithError(roomId, location, sensorId, linkageId, controller.context.getString(Resources2.Strings.del_linkage_info_failure));
            }
        }
    }
}
