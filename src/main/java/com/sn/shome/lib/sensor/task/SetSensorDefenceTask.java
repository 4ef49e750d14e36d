/*
 * Sets the defence state of one sensor on a gateway with an IQ SET and reports the outcome. A
 * single SensorEntry carries the sensor id and the SwitchState value. run waits for the reply with
 * the same packet id, then calls notifyItemUpdated on success or notifyRemoved with a message on
 * failure or cancel, and pauses the gateway in every case.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.R;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.xml.linkage.SensorMessage;
import com.sn.shome.lib.xml.linkage.SensorMessage.SensorEntry;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.sensor.SensorConstants.SensorField;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class SetSensorDefenceTask extends BaseTask {

	private static final String TAG   = SetSensorDefenceTask.class.getCanonicalName();
	private XmppManager      connection = null;
	private ListenerHub        service;
	private SmartService       context;
	private String                host;
	private String         deviceId;
	private String         sensorId = null;
	private SwitchState      defence = null;
	
	public SetSensorDefenceTask(XmppManager conn, String host, 
			                    String deviceId, String sensorId, SwitchState defence) {
		super();
		// The tag leaves out defence, so requests for the same sensor with different states share
		// it.
		this.tag           = StringUtils.sha1ForClass(SetSensorDefenceTask.class, host, deviceId, sensorId);
		this.setPriority(TaskPriority.mutual);
		this.setFinished(true);
		this.connection    = conn;
		this.host          = host;
		this.defence       = defence;
		this.sensorId      = sensorId;
		
		this.service       = ListenerHub.getInstance();
		this.context       = conn.getSmartService();
	    this.deviceId      = deviceId;
	}
	
	
	private void sendSensorDefence() throws XMPPException {
		XMPPConnection conn = connection.getXmppConnection();
		
		GwQuery query_packet = new GwQuery();
		
		SensorMessage message = new SensorMessage();
		SensorEntry       item = message.new SensorEntry();
		// Each attribute is added only when its value is non-null, so a null sensorId or defence
		// sends an entry without that attribute.
		if (sensorId != null)
			item.putAttribute(SensorField.shSensorID.getValue(), sensorId);
		if (defence != null)
			item.putAttribute(SensorField.shSensorDefence.getValue(), defence.getValue());
		message.addSensors(item);
		query_packet.addElements(message);
		
		query_packet.setType(IQ.Type.SET);
		query_packet.setTo(host + "/GW");
		query_packet.setFrom(conn.getUser());

		// the reply is matched by the id of the request
		PacketCollector searcher = conn.createPacketCollector(new AndFilter(new PacketIDFilter(query_packet.getPacketID()), new PacketTypeFilter(IQ.class)));
		// Listening starts before the send so an immediate reply is not missed.
		conn.sendPacket(query_packet);
		
		IQ query_result = (IQ)searcher.nextResult(SmackConfiguration.getPacketReplyTimeout());
		searcher.cancel();
		
		// Null means the reply timeout passed; the message is picked by the device record's type,
		// 4 and 7 for the roster text and all others for the ns text.
		if (query_result == null) {
			switch (DeviceManager.getInstance(context).getMessageById(deviceId).type) {
			case  4 :
			case  7 : throw new XMPPException("No response from the roster.");
			case  6 : throw new XMPPException("No response from the ns.");
			default : throw new XMPPException("No response from the ns.");
			}
		}
		
		connection.keepAlive();
		// Only a non-error reply counts as success; its body is not read.
		if (query_result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(query_result.getError());
		}
	}


	@Override
	public String getTag() {
		return this.tag;
	}
	
	
	@Override
	public void cancel() {
		super.cancel();
		// Cancel uses the failure callback with a null message.
		service.notifyRemoved(host, deviceId, sensorId, null);
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG, "SetSensorDefenceTask.run");
			
			sendSensorDefence();
			// Success passes back the requested defence state, not a value read from the reply.
			service.notifyItemUpdated(host, deviceId, sensorId, defence);
		} catch (XMPPException xe) {
			xe.printStackTrace();
			String message = context.describeConnectionError(xe);
			service.notifyRemoved(host, deviceId, sensorId, message);
		} catch (IllegalStateException xe) {
			xe.printStackTrace();
			service.notifyRemoved(host, deviceId, sensorId, context.getString(R.string.illegal_state));
		} catch (Exception xe) {
			xe.printStackTrace();
			service.notifyRemoved(host, deviceId, sensorId, context.getString(R.string.unknown_error));
		} finally {
			// Runs after success and after each caught failure.
			this.connection.pauseGateway();
		}
	}

}
