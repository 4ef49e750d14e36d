/*
 * Removes a sensor from a device's gateway. sendRequest() builds a SensorMessage del operation
 * holding one SensorEntry, wraps it in a GwOperation and sends it to deviceId/GW. A missing reply
 * throws ab with text that depends on the stored type of nodeId, and a reply of type d.a_2.d also
 * throws ab. run() reports success via notifyInfoUpdated. Failures and cancel() go through
 * notifyCleared with a message or null. pauseGateway() runs after each attempt.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.xml.linkage.SensorMessage;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class DelSensorTask extends BaseTask {

    private static final String TAG = DelSensorTask.class.getCanonicalName();

    private XmppManager connection;

    private String deviceId;

    private ListenerHub taskManager;

    private String nodeId;

    private SensorInfo.ConnectionType linkageInfo;

    private SmartService smartService;

    private String areaId;

    private String sensorId;

    public DelSensorTask(XmppManager connection, String deviceId, String nodeId, String sensorId, String areaId, SensorInfo.ConnectionType linkageInfo) {
        // areaId and linkageInfo are left out of the tag, so two deletes of the same sensor in
        // different areas share one tag.
        tag = StringUtils.sha1ForClass(DelSensorTask.class, deviceId, nodeId, sensorId);
        setPriority(TaskPriority.mutual);
        this.connection = connection;
        this.deviceId = deviceId;
        this.sensorId = sensorId;
        this.taskManager = ListenerHub.getInstance();
        // connection must be non-null at construction, since smartService is read from it here.
        this.smartService = this.connection.getSmartService();
        this.nodeId = nodeId;
        this.linkageInfo = linkageInfo;
        this.areaId = areaId;
    }

    private void sendRequest() throws ab {

        aa xmppConnection = connection.getXmppConnection();

        GwOperation operation = new GwOperation();

        SensorMessage sensorXml = new SensorMessage();

        SensorMessage.SensorEntry sensorItem = sensorXml.new SensorEntry();

        sensorXml.setOperation(GwOperation.Action.del);
        // With a null sensorId, the entry is still added but carries no attributes, and areaId is
        // not sent even if set. With sensorId set, areaId is passed to putAttribute as it is, null
        // included.
        if (sensorId != null) {
            sensorItem.putAttribute(SensorConstants.SensorField.shSensorID.getValue(), sensorId);
            sensorItem.putAttribute(SensorConstants.SensorField.shAreaID.getValue(), areaId);
        }
        sensorXml.addSensors(sensorItem);

        operation.addElements(sensorXml);

        operation.a(d.a_2.b);
        operation.m(deviceId + "/GW"); //目标设备id
        operation.n(xmppConnection.p()); //自己id

        i collector = xmppConnection.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(
                operation.s()), new org.jivesoftware.smack.b.e(d.class)));

        xmppConnection.a(operation);

        d response = (d) collector.a(z.b());

        collector.a();

        if (response == null) {
            // The stored record for nodeId decides the text: type 4 or 7 gives the roster wording,
            // while 6 and every other type give the ns wording. A null record throws
            // NullPointerException, which run() reports as unknown_error.
            switch (DeviceManager.getInstance(smartService).getMessageById(nodeId).type) {
                case 4:
                case 7:
                    throw new ab("No response from the roster.");
                case 6:
                    throw new ab("No response from the ns.");
                default:
                    throw new ab("No response from the ns.");
            }
        } else {
            // keepAlive() runs for any reply, before its type is checked.
            connection.keepAlive();
        }

        if (response.q() == d.a_2.d) {
            throw new ab(response.v());
        }

    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void cancel() {
        super.cancel();
        // The cast gives null the String type, matching the message argument that run() passes on
        // failure.
        taskManager.notifyCleared(deviceId, nodeId, sensorId, (String) null);
    }

    @Override
    public void run() {
        try {
            LogUtils.debug(TAG, "DelSensorTask.run");
            sendRequest();
            // linkageInfo is passed through untouched on success and is not read anywhere else in
            // this class.
            taskManager.notifyInfoUpdated(deviceId, nodeId, sensorId, linkageInfo);
        } catch (ab e) {
            e.printStackTrace();
            String errorMessage = smartService.describeConnectionError(e);
            taskManager.notifyCleared(deviceId, nodeId, sensorId, errorMessage);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // IllegalStateException is caught before the generic Exception so that it reports
            // illegal_state rather than unknown_error.
            taskManager.notifyCleared(deviceId, nodeId, sensorId,
                    smartService.getString(Resources2.Strings.illegal_state));
        } catch (Exception e) {
            e.printStackTrace();
            taskManager.notifyCleared(deviceId, nodeId, sensorId,
                    smartService.getString(Resources2.Strings.unknown_error));
        } finally {
            connection.pauseGateway();
        }
    }
}
