/*
 * Sends an update of a sensor's ActiveTime and type to the "_shSensorT" table on a background
 * thread started by SensorController.setSensorName. It follows the same steps as
 * SetSensorInfoTask, with two differences. The string argument is stored as activeTime and sent
 * under the ActiveTime key. Results go to notifyRemovedWithState on success or notifyHealth on
 * failure.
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

class SetSensorNameTask implements Runnable {

    final SensorController controller;
    final String sensorId;
    final String hostId;
    final String activeTime;
    final SensorType deviceType;
    final String roomId;
    final String location;

    SetSensorNameTask(SensorController controller, String subDid, String hostId, String name, SensorType type, String deviceId, String location) {
        this.controller = controller;
        this.sensorId = subDid;
        this.hostId = hostId;
        // The constructor's name parameter becomes activeTime.
        this.activeTime = name;
        this.deviceType = type;
        this.roomId = deviceId;
        this.location = location;
    }

    @Override
    public void run() {
        // At least one of activeTime and deviceType must be non-null; otherwise there is nothing
        // to send.
        if (null == sensorId || null == hostId || (null == activeTime && null == deviceType)) {
            LogUtils.debug(SensorController.TAG, "setSensorName null == subDid || null == location || (null == name && null == type)");
            ListenerHub.getInstance().notifyHealth(roomId, location, sensorId, controller.context.getString(Resources2.Strings.set_sensor_info_failure));
        } else {
            String errMsg = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(SensorConstants.SensorField.shSensorID.getValue(), sensorId);
                // Only non-null fields are sent. activeTime is URL-encoded as UTF-8, while
                // parseSensor stores ActiveTime from replies without decoding it.
                if (null != activeTime)
                    params.put(SensorConstants.SensorField.shActiveTime.getValue(), URLEncoder.encode(activeTime, "UTF-8"));
                if (null != deviceType)
                    params.put(SensorConstants.SensorField.shSensorDeviceType.getValue(), deviceType.getValue());
                new HttpClient(controller.context).requestWithTable(("_shSensorT"), "set", hostId, params);

                // Listeners get the unencoded activeTime string.
                ListenerHub.getInstance().notifyRemovedWithState(roomId, location, sensorId, activeTime, deviceType);

            } catch (HttpException e) {
                e.printStackTrace();
                // The "" prefix keeps errMsg non-null for exceptions without a message, so the
                // check below still sees them.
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
                ListenerHub.getInstance().notifyHealth(roomId, location, sensorId, controller.context.getString(Resources2.Strings.set_sensor_info_failure));
            }
        }
    }
}
