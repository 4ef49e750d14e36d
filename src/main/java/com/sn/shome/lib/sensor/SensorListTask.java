/*
 * Fetches the sensor list of one host area on a background thread started by
 * SensorController.getSensorList. run queries the "_shSensorT" table and parses each JSON row with
 * SensorController.parseSensor. It tags every sensor with roomId and delivers the whole list
 * through notifyListChanged. A failure yields notifyAttributeChanged with get_sensor_list_failure
 * instead.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class SensorListTask implements Runnable {

    final SensorController controller;
    final String location;
    final String hostId;
    final String roomId;
    final String areaId;

    SensorListTask(SensorController controller, String location, String hostId, String roomId, String areaId) {
        this.controller = controller;
        this.location = location;
        this.hostId = hostId;
        this.roomId = roomId;
        this.areaId = areaId;
    }

    @Override
    public void run() {
        // Only location is checked, because it is the value sent to the host; hostId and roomId
        // are just echoed to listeners.
        if (location == null) {
            LogUtils.debug(SensorController.TAG, "getSensorList null==location");
            ListenerHub.getInstance().notifyAttributeChanged(hostId, roomId, controller.context.getString(Resources2.Strings.get_sensor_list_failure));
        } else {
            String errMsg = null;
            try {
                Map<String, String> params = null;
                // A null or empty areaId sends no filter: params stays null and the whole table is
                // queried.
                if (null != areaId && !"".equals(areaId)) {
                    params = new HashMap<String, String>();
                    params.put(SensorConstants.SensorField.shAreaID.getValue(), areaId);
                }
                Map<String, String> result = new HttpClient(controller.context).queryMap("_shSensorT", location, params);
                List<DeviceInfo> sensors = new ArrayList<DeviceInfo>();
                // The reply map holds the rows as a JSON array string under the table name.
                JSONArray array = new JSONArray(result.get("_shSensorT"));
                LogUtils.debug(SensorController.TAG, "Http SensorList result: " + result.get("_shSensorT"));
                // One bad row throws out of the loop, so no partial list is delivered and the
                // failure callback fires instead.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    DeviceInfo sensor = controller.parseSensor(json);
                    // The host rows carry no room, so each sensor is stamped with roomId here.
                    sensor.setDevId(roomId);
                    sensors.add(sensor);
                }
                ListenerHub.getInstance().notifyListChanged(hostId, roomId, areaId, sensors);

            } catch (HttpException e) {
                e.printStackTrace();
                // The "" prefix keeps errMsg non-null for exceptions without a message, so the
                // check below still reports them.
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
                ListenerHub.getInstance().notifyAttributeChanged(hostId, roomId, controller.context.getString(Resources2.Strings.get_sensor_list_failure));
            }
        }
    }
}
