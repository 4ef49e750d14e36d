/*
 * Sends a sensor's active time to the gateway and reports the result through ListenerHub.
 * sendRequest puts one SensorEntry holding the sensor id, active time and device type into a
 * SensorMessage inside a GwQuery addressed to gatewayId + "/GW". It throws ab when no reply comes
 * or the reply is an error. run calls notifyRemovedWithState on success and notifyHealth with a
 * message on failure, and cancel calls notifyHealth with null. pauseGateway is called in finally
 * after every run.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.xml.linkage.SensorMessage;
import com.sn.shome.lib.xml.linkage.SensorMessage.SensorEntry;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.sensor.SensorConstants.SensorField;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.c.d;

public class SetSensorDelayTask extends BaseTask {
	private static final String					TAG	= SetSensorDelayTask.class
															.getCanonicalName();

	private SmartService			smartService;
	private XmppManager					connection;
	private ListenerHub						service;

	private String								gatewayId;
	private String								ownerJid;
	private String								sensorId;
	private String								activeTime;
	private SensorType deviceType;

	public SetSensorDelayTask (XmppManager connection, String gatewayId, String ownerJid,String sensorId, String activeTime, SensorType sensorType) {
		// activeTime is not hashed, so two delay tasks for the same sensor under the same gateway
		// and owner share a tag whatever times they carry.
		this.tag = StringUtils.sha1ForClass(
				SetSensorDelayTask.class, gatewayId,ownerJid,sensorId);
		this.setPriority(TaskPriority.mutual);
		this.setFinished(true);

		this.connection = connection;
		this.gatewayId = gatewayId;
		this.activeTime = activeTime;
		this.deviceType = sensorType;
		this.sensorId = sensorId;
		this.service = ListenerHub.getInstance();
		// The SmartService is fetched once here, so connection must be non-null when the task is
		// built, not only when it runs.
		this.smartService = connection.getSmartService();
		this.ownerJid = ownerJid;
	}


	private void sendRequest() throws ab {
		aa xmppConnection = connection
				.getXmppConnection();
		GwQuery iq = new GwQuery();
		SensorMessage sm = new SensorMessage();
		SensorEntry eSensor = sm.new SensorEntry();
		// Each attribute is added only when its value is non-null, so a null activeTime sends an
		// entry with no active-time attribute at all.
		if(this.sensorId !=null){
			eSensor.putAttribute(SensorField.shSensorID.getValue(), this.sensorId);
		}
		if(this.activeTime !=null){
			eSensor.putAttribute(SensorField.shActiveTime.getValue(), this.activeTime);
		}
		
		if(this.deviceType!=null){
			eSensor.putAttribute(SensorField.shSensorDeviceType.getValue(),this.deviceType.getValue());

		}
	
		sm.addSensors(eSensor);
		
		
		iq.addElements(sm);
		iq.a(d.a_2.b);
		// gatewayId forms the address here; for a gatewayId of "g1" the target is "g1/GW".
		iq.m(gatewayId + "/GW");
		iq.n(xmppConnection.p());
		// collect only the IQ reply carrying this request's packet id
		org.jivesoftware.smack.b.a_2 pf = new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(
						iq.s()), new org.jivesoftware.smack.b.e(d.class));

		i collector = xmppConnection
				.a(pf);
		xmppConnection.a(iq);

		d response = (d) collector
				.a(z.b());
		collector.a();

		if (response == null) {
			// the error text depends on the stored state of the owner
			DeviceManager dm=DeviceManager.getInstance(smartService);
			// Stored types 4 and 7 give the roster text and all others the ns text. If
			// getMessageById returns null, the dereference throws NullPointerException, which run
			// reports as unknown_error.
			switch (dm.getMessageById(ownerJid).type) {
			case 4:
				throw new ab("No response from the roster.");
			case 7:
				throw new ab("No response from the roster.");
			default:
				throw new ab("No response from the ns.");
			}
			
			
		}
		connection.keepAlive();

		if (response.q() == d.a_2.d) {
			throw new ab(
					response.v());
		} 
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// A cancelled task reports through the same health notice as a failure, with null as the
		// error.
		service.notifyHealth(gatewayId,ownerJid,sensorId,null);
		
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG,
					"SetSensorDelayTask.run");
			sendRequest();
			service.notifyRemovedWithState(gatewayId,ownerJid,sensorId,activeTime,deviceType);
		} catch (ab xe) {
			xe.printStackTrace();
			String error = smartService
					.describeConnectionError(xe);
			service.notifyHealth(gatewayId,ownerJid,sensorId,error);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			String error = smartService
					.getString(Strings.illegal_state);
			service.notifyHealth(gatewayId,ownerJid,sensorId,error);

		} catch (Exception e) {
			e.printStackTrace();
			String error = smartService
					.getString(Strings.unknown_error);
			service.notifyHealth(gatewayId,ownerJid,sensorId,error);
		} finally {
			connection.pauseGateway();
		}
	}


}
