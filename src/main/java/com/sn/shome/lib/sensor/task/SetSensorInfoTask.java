/*
 * Sends a new name for a sensor to the gateway and reports the result through ListenerHub.
 * sendRequest puts one SensorEntry holding the sensor id, name and device type into a
 * SensorMessage inside a GwQuery addressed to gatewayId + "/GW". It throws ab on a missing reply
 * or an error reply. run calls notifyItemWithState on success and notifyValueChanged with a
 * message on failure, and cancel calls notifyValueChanged with null. pauseGateway runs in finally
 * on every path.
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

public class SetSensorInfoTask extends BaseTask {
	private static final String					TAG	= SetSensorInfoTask.class
															.getCanonicalName();

	private SmartService			smartService;
	private XmppManager					connection;
	private ListenerHub						service;

	private String								gatewayId;
	private String								ownerJid;
	private String								sensorId;
	private String								sensorName;
	private SensorType deviceType;

	public SetSensorInfoTask (XmppManager connection, String gatewayId, String ownerJid,String sensorId, String sensorName, SensorType sensorType) {
		// sensorName is not hashed, so renames of one sensor under the same gateway and owner
		// share a tag whatever names they carry.
		this.tag = StringUtils.sha1ForClass(
				SetSensorInfoTask.class, gatewayId,ownerJid,sensorId);
		this.setPriority(TaskPriority.mutual);
		this.setFinished(true);

		this.connection = connection;
		this.gatewayId = gatewayId;
		this.sensorName = sensorName;
		this.deviceType = sensorType;
		this.sensorId = sensorId;
		this.service = ListenerHub.getInstance();
		// Fetched once in the constructor, so connection must already be non-null when the task is
		// created.
		this.smartService = connection.getSmartService();
		this.ownerJid = ownerJid;
	}


	private void sendRequest() throws ab {
		aa xmppConnection = connection
				.getXmppConnection();
		GwQuery iq = new GwQuery();
		SensorMessage sm = new SensorMessage();
		SensorEntry eSensor = sm.new SensorEntry();
		if(this.sensorId !=null){
			eSensor.putAttribute(SensorField.shSensorID.getValue(), this.sensorId);
		}
		// A null name leaves the attribute out entirely, so the entry then carries only the id and
		// type attributes that are set.
		if(this.sensorName !=null){
			eSensor.putAttribute(SensorField.shSensorName.getValue(), this.sensorName);
		}
		
		if(this.deviceType!=null){
			eSensor.putAttribute(SensorField.shSensorDeviceType.getValue(),this.deviceType.getValue());

		}
	
		sm.addSensors(eSensor);
		
		
		iq.addElements(sm);
		iq.a(d.a_2.b);
		iq.m(gatewayId + "/GW");
		// The address uses gatewayId directly; a gatewayId of "g1" sends to "g1/GW".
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
			// Types 4 and 7 both yield the roster text and every other type the ns text. A null
			// result from getMessageById throws NullPointerException, which run's general handler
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
		// The cast gives the null argument the static type String, so overload resolution selects
		// a notifyValueChanged method taking a String there.
		service.notifyValueChanged(gatewayId,ownerJid,sensorId,(String)null);
		
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG,
					"SetSensorInfoTask.run");
			sendRequest();
			// Success reports the name and type that were sent, not anything from the reply, which
			// is only checked for null and for d.a_2.d.
			service.notifyItemWithState(gatewayId,ownerJid,sensorId,sensorName, deviceType);
		} catch (ab xe) {
			// Every ab goes to describeConnectionError; there is no "recipient-unavailable" branch
			// in this task.
			xe.printStackTrace();
			String error = smartService
					.describeConnectionError(xe);
			service.notifyValueChanged(gatewayId,ownerJid,sensorId,error);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			String error = smartService
					.getString(Strings.illegal_state);
			service.notifyValueChanged(gatewayId,ownerJid,sensorId,error);

		} catch (Exception e) {
			e.printStackTrace();
			String error = smartService
					.getString(Strings.unknown_error);
			service.notifyValueChanged(gatewayId,ownerJid,sensorId,error);
		} finally {
			connection.pauseGateway();
		}
	}


}
