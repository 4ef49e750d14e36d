/*
 * Deletes one linkage from a device's gateway. It sends a LinkageXml del operation, with sensorId
 * as epid and linkageId as lid, inside a GwOperation addressed to deviceId/GW. sendRequest()
 * throws ab when there is no reply, with text chosen by the stored type of nodeId, and when the
 * reply has type d.a_2.d. run() reports success through notifyCustomEvent with the ConnectionType.
 * Failures and cancel() call notifyRemovedWithError with a message or null. pauseGateway() runs
 * after each attempt.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.xml.linkage.LinkageXml;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class DelLinkageTask extends BaseTask {

	private static final String TAG = DelLinkageTask.class.getCanonicalName();

	private XmppManager connection;

	private String deviceId;

	private ListenerHub taskManager;

	private String nodeId;

	private SensorInfo.ConnectionType linkageInfo;

	private SmartService smartService;

	private String linkageId;

	private String sensorId;

	public DelLinkageTask(XmppManager connection, String deviceId, String nodeId,String sensorId,String linkageId, SensorInfo.ConnectionType linkageInfo) {
		// The tag covers deviceId, nodeId, sensorId and linkageId, so deletes of different
		// linkages on one sensor get distinct tags.
		tag = StringUtils.sha1ForClass(DelLinkageTask.class, deviceId, nodeId, sensorId, linkageId);
		setPriority(TaskPriority.mutual);
		this.connection = connection;
		this.deviceId = deviceId;
		this.linkageId = linkageId;
		this.sensorId = sensorId;
		this.taskManager = ListenerHub.getInstance();
		this.smartService = this.connection.getSmartService();
		this.nodeId = nodeId;
		// linkageInfo is never dereferenced in this class. It is only passed to listeners on
		// success.
		this.linkageInfo = linkageInfo;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection.getXmppConnection();

		GwOperation operation = new GwOperation();

		LinkageXml linkageXml = new LinkageXml();

		linkageXml.setOperation(GwOperation.Action.del);
		linkageXml.setEpid(sensorId);
		// No reactor item is added. The delete names its target only by epid and lid.
		linkageXml.setLid(linkageId);

		operation.addElements(linkageXml);

		operation.a(d.a_2.b);
		operation.m(deviceId + "/GW"); //目标设备id
		operation.n(xmppConnection.p()); //自己id

		i collector = xmppConnection.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(
				operation.s()), new org.jivesoftware.smack.b.e(d.class)));

		xmppConnection.a(operation);

		d response = (d) collector.a(z.b());

		collector.a();

		if (response == null) {
			// Unlike in AddLinkageTask, the stored record is looked up by nodeId, not sensorId.
			// Type 4 or 7 gives the roster wording and every other type gives the ns wording. A
			// null record throws NullPointerException, which run() reports as unknown_error.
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
			// keepAlive() runs for any reply, before the d.a_2.d type check.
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
		// The cast gives null the String type, so this call resolves like the ones in run().
		taskManager.notifyRemovedWithError(deviceId, nodeId,sensorId,linkageId, (String) null);
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG, "DelLinkageTask.run");
			sendRequest();
			// Success reports the linkage with its ConnectionType. Every failure reports the same
			// ids with a message string instead.
			taskManager.notifyCustomEvent(deviceId, nodeId,linkageId,linkageInfo,sensorId);
		} catch (ab e) {
			e.printStackTrace();
			String errorMessage = smartService.describeConnectionError(e);
			taskManager.notifyRemovedWithError(deviceId, nodeId,sensorId,linkageId,errorMessage);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			taskManager.notifyRemovedWithError(deviceId, nodeId,sensorId,linkageId,
							smartService.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			taskManager.notifyRemovedWithError(deviceId, nodeId,sensorId,linkageId,
							smartService.getString(Resources2.Strings.unknown_error));
		} finally {
			connection.pauseGateway();
		}
	}
}
