/*
 * Updates a sensor's name, type or both on the host's "_shSensorT" table on a background thread
 * started by SensorController.setSensorInfo. run validates the ids and builds a "set" request
 * holding the sensor id plus only the fields that are non-null. It reports success through
 * notifyItemWithState or failure through notifyValueChanged on ListenerHub.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

class SetSensorInfoTask implements Runnable {

    final SensorController controller;
    final String sensorId;
    final String hostId;
    final String sensorName;
    final SensorType deviceType;
    final String roomId;
    final String location;

    SetSensorInfoTask(SensorController controller, String subDid, String hostId, String name, SensorType type, String deviceId, String location) {
        this.controller = controller;
        this.sensorId = subDid;
        this.hostId = hostId;
        this.sensorName = name;
        this.deviceType = type;
        this.roomId = deviceId;
        this.location = location;
    }

    @Override
    public void run() {
        // Rejects the call when either id is missing or when there is nothing to change, that is
        // when both name and type are null.
        if (null == sensorId || null == hostId || (null == sensorName && null == deviceType)) {
            LogUtils.debug(SensorController.TAG, "setSensorName null == subDid || null == location || (null == name && null == type)");
            ListenerHub.getInstance().notifyValueChanged(roomId, location, sensorId, controller.context.getString(Resources2.Strings.set_sensor_info_failure));
        } else {
            String errMsg = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(SensorConstants.SensorField.shSensorID.getValue(), sensorId);
                // With name "Hall" and type null the request is {Did=id, Name=Hall}, and the host
                // keeps its stored type.
                if (null != sensorName)
                    params.put(SensorConstants.SensorField.shSensorName.getValue(), URLEncoder.encode(sensorName, "UTF-8"));
                if (null != deviceType)
                    params.put(SensorConstants.SensorField.shSensorDeviceType.getValue(), deviceType.getValue());
                new HttpClient(controller.context).requestWithTable(("_shSensorT"), "set", hostId, params);

                // Listeners receive the unencoded name and may get null for whichever field was
                // not changed.
                ListenerHub.getInstance().notifyItemWithState(roomId, location, sensorId, sensorName, deviceType);

            } catch (HttpException e) {
                e.printStackTrace();
                // The "" prefix keeps errMsg non-null for exceptions without a message, which the
                // check below relies on.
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
            // errMsg is only a failure flag; listeners get the localized set_sensor_info_failure
            // text.
            if (errMsg != null) {
                ListenerHub.getInstance().notifyValueChanged(roomId, location, sensorId, controller.context.getString(Resources2.Strings.set_sensor_info_failure));
            }
        }
    }
}
