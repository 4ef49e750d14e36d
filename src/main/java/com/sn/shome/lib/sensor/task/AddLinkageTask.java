/*
 * Adds a linkage reactor on a device's gateway. sendRequest() copies the name, lid, alarm, if and
 * eps values of a ManagedSensor into a LinkageXml add operation, wraps it in a GwOperation and
 * sends it to deviceId/GW. A missing reply throws ab with text picked from the stored type of the
 * sensor, and a reply of type d.a_2.d also throws ab. run() reports success with notifyDeviceInfo.
 * Each failure, and cancel(), goes through notifyGroupEvent with the linkage id and a message or
 * null. pauseGateway() closes every run.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.ManagedSensor;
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

public class AddLinkageTask extends BaseTask {

	private static final String TAG = AddLinkageTask.class.getCanonicalName();

	private XmppManager connection;

	private String deviceId;

	private ListenerHub taskManager;

	private String sensorId;

	private ManagedSensor linkageInfo;

	private SmartService smartService;

	private String linkageId;

	public AddLinkageTask(XmppManager connection, String deviceId, String sensorId, String linkageId, ManagedSensor linkageInfo) {
		// linkageInfo must be non-null here because getKey() is called on it, and connection must
		// be non-null because smartService is taken from it. linkageId is not part of the tag.
		tag = StringUtils.sha1ForClass(AddLinkageTask.class, deviceId, sensorId, linkageInfo.getKey());
		setPriority(TaskPriority.mutual);
		this.connection = connection;
		this.deviceId = deviceId;
		this.linkageInfo = linkageInfo;
		this.taskManager = ListenerHub.getInstance();
		this.smartService = this.connection.getSmartService();
		this.sensorId = sensorId;
		this.linkageId = linkageId;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection.getXmppConnection();

		GwOperation operation = new GwOperation();

		LinkageXml linkageXml = new LinkageXml();

		LinkageXml.ReactorItem reactorItem = linkageXml.new ReactorItem();

		linkageXml.setOperation(GwOperation.Action.add);
		// The linkage element's epid comes from linkageId, while the reactor's lid comes from
		// linkageInfo.
		linkageXml.setEpid(linkageId);

		reactorItem.setName(linkageInfo.getName());
		reactorItem.setLid(linkageInfo.getLid());
		reactorItem.setAlarm(linkageInfo.getAlarm());
		reactorItem.setIf(linkageInfo.getIf());
		reactorItem.setEps(linkageInfo.getEps());

		linkageXml.addReactors(reactorItem);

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
			// Without a reply, the stored record for sensorId decides the text: type 4 or 7 gives
			// the roster wording, and every other type gives the ns wording. A null lookup result
			// throws NullPointerException, which run() reports as unknown_error.
			switch (DeviceManager.getInstance(smartService).getMessageById(sensorId).type) {
				case 4:
				case 7:
					throw new ab("No response from the roster.");
				case 6:
					throw new ab("No response from the ns.");
				default:
					throw new ab("No response from the ns.");
			}
		} else {
			// keepAlive() runs for any reply before the d.a_2.d type check.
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
		// A null linkageInfo is reported as a null id rather than dereferenced.
		taskManager.notifyGroupEvent(deviceId, sensorId, 
				(linkageInfo == null)?null:linkageInfo.getId(), 
						null);
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG, "AddLinkageTask.run");
			sendRequest();
			// Success hands the whole linkageInfo to listeners, while failures pass only its id.
			taskManager.notifyDeviceInfo(deviceId, sensorId,linkageInfo);
		} catch (ab e) {
			e.printStackTrace();
			String errorMessage = smartService.describeConnectionError(e);
			taskManager.notifyGroupEvent(deviceId, sensorId,
					(linkageInfo != null) ? linkageInfo.getId() : null,
							errorMessage);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			taskManager.notifyGroupEvent(deviceId, sensorId,
					(linkageInfo != null) ? linkageInfo.getId() : null,
							smartService.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			taskManager.notifyGroupEvent(deviceId, sensorId ,
					(linkageInfo == null)?null:linkageInfo.getId(),
							smartService.getString(Resources2.Strings.unknown_error));
		} finally {
			connection.pauseGateway();
		}
	}
}
