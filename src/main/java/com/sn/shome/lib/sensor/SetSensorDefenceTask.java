/*
 * Writes one sensor's defence switch state to the server's _shSensorT table and reports the result
 * through the ListenerHub singleton. run() requires sensorId, subDid and defence to be non-null.
 * It then sends the sensor id and the state's value as a "set" request addressed to subDid. On
 * success, notifyItemUpdated receives the new state; on the precheck or any exception,
 * notifyRemoved receives the localized defence-failure text.
 */
package com.sn.shome.lib.sensor;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

class SetSensorDefenceTask implements Runnable {
    final SensorController owner;
    final String sensorId;
    final String subDid;
    /**
     * The value sent to the server is defence.getValue(), and the enum itself goes to the success
     * callback.
     */
    final SensorConstants.SwitchState defence;
    final String gatewayDid;
    final String location;

    SetSensorDefenceTask(SensorController owner, String sensorId, String subDid, SensorConstants.SwitchState defence, String gatewayDid, String location) {
        this.owner = owner;
        this.sensorId = sensorId;
        this.subDid = subDid;
        this.defence = defence;
        this.gatewayDid = gatewayDid;
        this.location = location;
    }

    @Override
    public void run() {
        // location is not part of this check; it is only passed to the callbacks, so it may be
        // null.
        if (null == sensorId || null == subDid || null == defence) {
            LogUtils.debug(SensorController.TAG, "setSensorName null == subDid || null == location ||null == defence");
            ListenerHub.getInstance().notifyRemoved(gatewayDid, location, sensorId, owner.context.getString(Resources2.Strings.set_sersor_defence_failure));
            return;
        }
        String errMsg = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(SensorConstants.SensorField.shSensorID.getValue(), sensorId);
            parameters.put(SensorConstants.SensorField.shSensorDefence.getValue(), defence.getValue());
            HttpClient httpClient = new HttpClient(owner.context);
            // The request target is subDid, not location, which is why subDid must be non-null
            // while location need not be.
            httpClient.requestWithTable("_shSensorT", "set", subDid, parameters);
            // Reached only when the request did not throw.
            ListenerHub.getInstance().notifyItemUpdated(gatewayDid, location, sensorId, defence);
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
        if (errMsg != null) {
            ListenerHub.getInstance().notifyRemoved(gatewayDid, location, sensorId, owner.context.getString(Resources2.Strings.set_sersor_defence_failure));
        }
    }
}
