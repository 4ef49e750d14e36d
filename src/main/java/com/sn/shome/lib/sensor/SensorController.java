/*
 * Entry point for sensor and linkage operations on a host. Each public request method wraps its
 * arguments in a Runnable task and starts it on a new Thread. Calls therefore return at once, and
 * results arrive later through ListenerHub callbacks. The tasks read the Android context from the
 * package-private context field. They call back into parseSensor and parseLinkage to turn JSON
 * rows into model objects. The single instance registers itself with ConnectionListenerHub when it
 * is first built.
 */
package com.sn.shome.lib.sensor;

import android.content.Context;
import android.content.SharedPreferences;

import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.WireType;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Sensor and linkage requests against the host; each request runs on its own thread
 * and reports its result through {@link ListenerHub}.</p>
 */
public class SensorController implements ManagedComponent {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SensorController instance;
    /**
     * Package-private so the tasks can load localized failure strings from it.
     */
    Context context;
    private ListenerHub service;
    private SharedPreferences preferences;
    static final String TAG = SensorController.class.getCanonicalName();

    private SensorController(Context context) {
        this.context = context;
        // Registration happens before service and preferences are assigned.
        ConnectionListenerHub.getInstance().addListener(this);
        service = ListenerHub.getInstance();
        preferences = PrefsUtils.getPreferences("nexuc_preferences");
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return shared controller instance
     */
    public static SensorController getInstance(Context context) {
        // The context from the first call is kept; context arguments on later calls are ignored.
        if (instance == null) {
            instance = new SensorController(context);
        }
        return instance;
    }

    /**
     * Parse Sensor from a {@link JSONObject}
     *
     * @param jsonSensor
     * @return {@link DeviceInfo}
     * @throws UnsupportedEncodingException
     * @throws org.json.JSONException
     */
    DeviceInfo parseSensor(JSONObject jsonSensor) throws UnsupportedEncodingException, JSONException {
        // Every key is optional. A missing key leaves the DeviceInfo default for that property, so
        // an empty object yields an empty DeviceInfo.
        DeviceInfo sensor = new DeviceInfo();
        //parse ID
        if (jsonSensor.has(SensorConstants.SensorField.shSensorID.getValue())) {
            String id = jsonSensor.getString(SensorConstants.SensorField.shSensorID.getValue());
            sensor.setSubDid(id);
        }

        //parse DeviceType
        if (jsonSensor.has(SensorConstants.SensorField.shSensorDeviceType.getValue())) {
            String type = jsonSensor
                    .getString(SensorConstants.SensorField.shSensorDeviceType.getValue());
            // DType and Def are handed over as raw strings and mapped by DeviceInfo's own setters.
            sensor.setTypeByName(type);
        }

        //parse SensorState
        if (jsonSensor.has(SensorConstants.SensorField.shSensorDefence.getValue())) {
            String state = jsonSensor
                    .getString(SensorConstants.SensorField.shSensorDefence.getValue());
            sensor.setStateByName(state);
        }

        //parse SensorName
        if (jsonSensor.has(SensorConstants.SensorField.shSensorName.getValue())) {
            // Arrives URL-encoded: "Front%20Door" and "Front+Door" both decode to "Front Door". A
            // '%' not followed by two hex digits throws IllegalArgumentException, which is not
            // declared. The decoded name is stored through setName.
            String utf8 = jsonSensor.getString(SensorConstants.SensorField.shSensorName.getValue());
            String name = URLDecoder.decode(utf8, "UTF-8");
            sensor.setName(name);
        }

        // Value, Wire, Aid and ActiveTime land in value, mode, extra and remark respectively.
        if (jsonSensor.has(SensorConstants.SensorField.shSensorValue.getValue())) {
            String value = jsonSensor.getString(SensorConstants.SensorField.shSensorValue.getValue());
            sensor.setValue(value);
        }

        if (jsonSensor.has(SensorConstants.SensorField.shSensorWire.getValue())) {
            String value = jsonSensor.getString(SensorConstants.SensorField.shSensorWire.getValue());
            sensor.setModeByName(value);
        }

        if (jsonSensor.has(SensorConstants.SensorField.shAreaID.getValue())) {
            String value = jsonSensor.getString(SensorConstants.SensorField.shAreaID.getValue());
            sensor.setExtra(value);
        }
        //parse active time
        if (jsonSensor.has(SensorConstants.SensorField.shActiveTime.getValue())) {
            String value = jsonSensor
                    .getString(SensorConstants.SensorField.shActiveTime.getValue());
            sensor.setRemark(value);
        }
        return sensor;
    }

    /**
     * sn and sub reach GetLinkageListTask after ipAddr, so the argument order differs between this
     * helper and the task constructor.
     */
    private void startSensorJob(String sn, String sub, String ipAddr, String ct, String cs) {
        new Thread(new GetLinkageListTask(this, ipAddr, sn, sub, ct, cs)).start();
    }

    final ManagedSensor parseLinkage(JSONObject json)
            throws UnsupportedEncodingException, JSONException {
        // Every parsed linkage is tagged with the wire connection code, whatever the JSON holds.
        ManagedSensor sensor = new ManagedSensor(SensorInfo.ConnectionType.wire.getCode());
        // lid and epid are stored raw, while if, eps, name and alarm are URL-decoded first.
        if (json.has(SensorConstants.LinkageKey.Lid.getValue())) {
            String string = json.getString(SensorConstants.LinkageKey.Lid.getValue());
            sensor.setLinkageId(string);
        }

        if (json.has(SensorConstants.LinkageKey.Epid.getValue())) {
            String string = json.getString(SensorConstants.LinkageKey.Epid.getValue());
            sensor.setEpid(string);
        }

        if (json.has(SensorConstants.LinkageKey.Lif.getValue())) {
            String string = json.getString(SensorConstants.LinkageKey.Lif.getValue());
            sensor.setIfJson(URLDecoder.decode(string, "UTF-8"));
        }

        if (json.has(SensorConstants.LinkageKey.Leps.getValue())) {
            String string = json.getString(SensorConstants.LinkageKey.Leps.getValue());
            sensor.setEpsJson(URLDecoder.decode(string, "UTF-8"));
        }

        if (json.has(SensorConstants.LinkageKey.Lname.getValue())) {
            String string = json.getString(SensorConstants.LinkageKey.Lname.getValue());
            sensor.setName(URLDecoder.decode(string, "UTF-8"));
        }

        if (json.has(SensorConstants.LinkageKey.Lalarm.getValue())) {
            String string = json.getString(SensorConstants.LinkageKey.Lalarm.getValue());
            sensor.setAlarmJson(URLDecoder.decode(string, "UTF-8"));
        }
        return sensor;
    }

    private void startLinkageJob(String epid, String reactor, String ipAddr, String ct, String cs) {
        new Thread(new GetLinkageListWithDeviceTask(this, ipAddr, epid, reactor, ct, cs)).start();
    }

    /**
     * <p>Save sensor linkage info to service</p>
     *
     * @param gatewayId
     * @param deviceId
     * @param gatewayIP
     * @param linkage
     */
    public void saveLinkage(String gatewayId, String deviceId, String gatewayIP,
                            ManagedSensor linkage) {
        // Argument order changes here: the task takes linkage and gatewayIP before the two ids.
        new Thread(new SetLinkageTask(this, linkage, gatewayIP, gatewayId, deviceId)).start();
    }

    /**
     * <p>Save sensor linkage info to service</p>
     *
     * @param gatewayId
     * @param deviceId
     * @param epid
     * @param gatewayIP
     * @param linkage
     */
    public void updateLinkage(String gatewayId, String deviceId, String epid,
                              String gatewayIP, ManagedSensor linkage) {
        // Unlike saveLinkage, this also hands epid to AddLinkageTask.
        new Thread(new AddLinkageTask(this, linkage, gatewayIP, gatewayId, deviceId,
                epid)).start();
    }

    /**
     * Requests the sensor list from the host, filtered by area when one is given,
     * and reports the result through {@link ListenerHub}.
     *
     * @param hostId
     * @param location
     * @param devid
     * @param areaId
     */
    public void getSensorList(String hostId, String devid, String areaId, String location) {
        // location is the value the task sends to the host; hostId and devid only label the
        // callbacks.
        new Thread(new SensorListTask(this, location, hostId, devid, areaId)).start();
    }

    public void setSensorSwitch(String deviceId, String location, String hostId,
                                String subDid, SensorConstants.SwitchState switchState) {
        new Thread(new SetSensorDefenceTask(this, subDid, hostId, switchState, deviceId,
                location)).start();
    }

    public void setSensorInfo(String deviceId, String location, String hostId, String subDid,
                              String name, SensorType type) {
        new Thread(new SetSensorInfoTask(this, subDid, hostId, name, type, deviceId,
                location)).start();
    }

    public void addSensor(String deviceId, String location, String hostId, String name,
                          String subDid, SensorType type, WireType wire) {
        // subDid fills the task's areaId slot and is sent as Aid; no sensor id is sent when
        // adding.
        new Thread(new AddSensorTask(this, type, hostId, deviceId, location, wire,
                subDid, name)).start();
    }

    public void requestDelSensor(String deviceId, String location, String hostId, String subDid,
                                 String ipAddr, SensorInfo.ConnectionType connectionType) {
        // ipAddr becomes the task's areaId and is sent as Aid.
        new Thread(new DelSensorTask(this, subDid, hostId, deviceId, location, ipAddr,
                connectionType)).start();
    }

    public void setSensorName(String deviceId, String location, String hostId, String subDid,
                              String name, SensorType type) {
        // name goes to SetSensorNameTask, which sends it under the ActiveTime key rather than
        // Name.
        new Thread(new SetSensorNameTask(this, subDid, hostId, name, type, deviceId,
                location)).start();
    }

    public void removeLinkage(String epid, String reactor, String ipAddr, String ct, String cs,
                              SensorInfo.ConnectionType connectionType) {
        // Picks the helper by connection type. Wire codes go to startSensorJob and all others to
        // startLinkageJob, both with the same arguments. A null connectionType throws here on the
        // caller's thread.
        if (SensorInfo.ConnectionType.wire.getCode().equals(connectionType.getCode()))
            startSensorJob(epid, reactor, ipAddr, ct, cs);
        else startLinkageJob(epid, reactor, ipAddr, ct, cs);
    }


    public void deleteLinkage(String deviceId, String location, String sensorId, String hostId,
                              String lid, SensorInfo.ConnectionType type) {
        // sensorId travels through DelLinkageTask's ipAddr parameter.
        new Thread(new DelLinkageTask(this, lid, hostId, deviceId, location, sensorId,
                type)).start();
    }
}
