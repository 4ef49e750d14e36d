/*
 * Removes a sensor from a host's "_shSensorT" table on a background thread started by
 * SensorController.requestDelSensor. run sends the sensor id and area id with a "del" action. It
 * then reports success through notifyInfoUpdated or failure through notifyCleared, both on the
 * ListenerHub singleton.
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

class DelSensorTask implements Runnable {

    final SensorController controller;
    final String sensorId;
    final String hostId;
    final String roomId;
    final String location;
    final String areaId;
    final SensorInfo.ConnectionType linkageType;

    DelSensorTask(SensorController controller, String subDid, String hostId, String deviceId, String location, String ipAddr, SensorInfo.ConnectionType type) {
        this.controller = controller;
        this.sensorId = subDid;
        this.hostId = hostId;
        this.roomId = deviceId;
        this.location = location;
        // Holds the ipAddr constructor argument; it is sent to the host under the Aid key.
        this.areaId = ipAddr;
        this.linkageType = type;
    }

    @Override
    public void run() {
        // A null areaId is not rejected here and is placed in the request map as it is.
        if (null == sensorId || null == hostId) {
            LogUtils.debug(SensorController.TAG, "requestDelSensor null == subDid || null==location");
            ListenerHub.getInstance().notifyCleared(roomId, location, sensorId, controller.context.getString(com.sn.shome.lib.Resources2.Strings.delete_sensor_failure));
        } else {
            String errMsg = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(SensorConstants.SensorField.shSensorID.getValue(), sensorId);
                params.put(SensorConstants.SensorField.shAreaID.getValue(), areaId);
                new HttpClient(controller.context).requestWithTable(("_shSensorT"), "del", hostId, params);
                // linkageType is only forwarded to listeners; the request itself does not depend
                // on it.
                ListenerHub.getInstance().notifyInfoUpdated(roomId, location, sensorId, linkageType);
            } catch (HttpException e) {
                e.printStackTrace();
                // The "" prefix keeps errMsg non-null even for exceptions without a message, which
                // the check below relies on.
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
            if (errMsg != null) {
                ListenerHub.getInstance().notifyCleared(roomId, location, sensorId, controller.context.getString(Resources2.Strings.delete_sensor_failure));
            }
        }
    }
}
