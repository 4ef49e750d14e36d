/*
 * Registers a new sensor on a host over HTTP from a background thread and reports the outcome
 * through the ListenerHub singleton. SensorController.addSensor builds one task and starts it on a
 * new Thread. run checks the required inputs and sends an "add" request to the "_shSensorT" table.
 * It then signals success with notifyStateChangedWithValue or failure with notifyFieldRemoved.
 * Both callbacks carry roomId and location so listeners can match the result to the request.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.WireType;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

class AddSensorTask implements Runnable {

    final SensorController controller;
    final SensorType deviceType;
    final String hostId;
    final String roomId;
    final String location;
    final WireType wireType;
    final String areaId;
    final String sensorName;

    AddSensorTask(SensorController controller, SensorType type, String hostId, String deviceId, String location, WireType wire, String areaId, String name) {
        this.controller = controller;
        this.deviceType = type;
        this.hostId = hostId;
        // Filled from the deviceId constructor argument; it is only passed back to listeners and
        // never sent to the host.
        this.roomId = deviceId;
        this.location = location;
        this.wireType = wire;
        this.areaId = areaId;
        this.sensorName = name;
    }

    @Override
    public void run() {
        // Only deviceType and hostId are checked here. A null wireType or sensorName instead
        // throws inside the try below and is reported through the same failure callback.
        if (null == deviceType || null == hostId) {
            LogUtils.debug(SensorController.TAG, "addSensor null == type || null==location");
            ListenerHub.getInstance().notifyFieldRemoved(roomId, location, controller.context.getString(Resources2.Strings.add_sersor_failure));
        } else {
            String errMsg = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(SensorConstants.SensorField.shSensorDeviceType.getValue(), deviceType.getValue());
                params.put(SensorConstants.SensorField.shSensorWire.getValue(), wireType.getValue());
                params.put(SensorConstants.SensorField.shAreaID.getValue(), areaId);
                // The name is URL-encoded as UTF-8 before sending, so "Front Door" goes out as
                // "Front+Door"; parseSensor decodes it again when the list is read back.
                params.put(SensorConstants.SensorField.shSensorName.getValue(), URLEncoder.encode(sensorName, "UTF-8"));
                new HttpClient(controller.context).requestWithTable(("_shSensorT"), "add", hostId, params);

                // Reached only if requestWithTable returned without throwing; listeners get the
                // unencoded name.
                ListenerHub.getInstance().notifyStateChangedWithValue(roomId, location, sensorName, deviceType, wireType);

            } catch (HttpException e) {
                e.printStackTrace();
                // Prefixing "" makes errMsg non-null even when getMessage returns null, so the
                // check below still sees the failure.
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
            // errMsg serves only as a failure flag. Its text is not passed on; listeners get the
            // localized add_sersor_failure string instead.
            if (errMsg != null) {
                ListenerHub.getInstance().notifyFieldRemoved(roomId, location, controller.context.getString(Resources2.Strings.add_sersor_failure));
            }
        }
    }
}
