/*
 * Sends one linkage's settings to a gateway as an IQ SET and reports whether the gateway accepted
 * it. The ManagedSensor given at construction is copied into a LinkageXml with a single
 * ReactorItem. run waits for the reply with the same packet id, calls notifyDeviceRemoved on
 * success and notifyDeviceCommand with a message on failure or cancel, then pauses the gateway.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.xml.linkage.LinkageXml;
import com.sn.shome.lib.xml.linkage.LinkageXml.ReactorItem;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.database.DeviceManager;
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

public class SetLinkageInfoTask extends BaseTask {

	private static final String TAG   = SetLinkageInfoTask.class.getCanonicalName();
	private XmppManager      connection = null;
	private ListenerHub        service;
	private SmartService       context;
	private String                host;
	private String             deviceId;
	private ManagedSensor      linkage = null;
	
	public SetLinkageInfoTask(XmppManager conn, String host, 
			                  String deviceId, ManagedSensor linkage) {
		super();
		// The tag depends on host, deviceId and the linkage's lid, so linkage must be non-null
		// when the task is built.
		this.tag           = StringUtils.sha1ForClass(SetLinkageInfoTask.class, host, deviceId, linkage.getLid());
		this.setPriority(TaskPriority.mutual);
		this.setFinished(true);
		this.connection    = conn;
		this.host          = host;
		this.service       = ListenerHub.getInstance();
	    this.context       = conn.getSmartService();
	    this.deviceId      = deviceId;
		this.linkage       = linkage;
	}
	
	
	private void sendLinkageInfo() throws XMPPException {
		XMPPConnection conn = connection.getXmppConnection();
		
		GwQuery query_packet = new GwQuery();
		
		LinkageXml message = new LinkageXml();
		// The lid is set both on the LinkageXml and on its ReactorItem, from the same linkage
		// value.
		message.setEpid(linkage.getEpid());
		message.setLid (linkage.getLid());
		ReactorItem item = message.new ReactorItem();
		item.setLid(linkage.getLid());
		item.setName(linkage.getName());
		item.setAlarm(linkage.getAlarm());
		item.setIf(linkage.getIf());
		item.setEps(linkage.getEps());
		message.addReactors(item);
		query_packet.addElements(message);
		
		// Type and addresses are set after the elements are added; all are in place before the
		// collector and the send below use the packet.
		query_packet.setType(IQ.Type.SET);
		query_packet.setTo(host + "/GW");
		query_packet.setFrom(conn.getUser());

		// the reply is matched by the id of the request
		PacketCollector searcher = conn.createPacketCollector(new AndFilter(new PacketIDFilter(query_packet.getPacketID()), new PacketTypeFilter(IQ.class)));
		// Listening starts before sending so an immediate reply is caught.
		conn.sendPacket(query_packet);
		
		IQ query_result = (IQ)searcher.nextResult(SmackConfiguration.getPacketReplyTimeout());
		searcher.cancel();
		
		// No reply within the Smack reply timeout; the exception text depends on the device
		// record's type, 4 and 7 naming the roster and all others the ns.
		if (query_result == null) {
			switch (DeviceManager.getInstance(context).getMessageById(deviceId).type) {
			case  4 :
			case  7 : throw new XMPPException("No response from the roster.");
			case  6 : throw new XMPPException("No response from the ns.");
			default : throw new XMPPException("No response from the ns.");
			}
		}
		
		connection.keepAlive();
		// Success needs only a non-error reply; its content is not read.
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
		// Null message on cancel, through the same callback as a failure.
		service.notifyDeviceCommand(host, deviceId, linkage, null);
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG, "SetLinkageInfoTask.run");
			
			sendLinkageInfo();
			// Success is reported with the same linkage object that was sent.
			service.notifyDeviceRemoved(host, deviceId, linkage);
		} catch (XMPPException xe) {
			xe.printStackTrace();
			String message = context.describeConnectionError(xe);
			service.notifyDeviceCommand(host, deviceId, linkage, message);
		} catch (IllegalStateException xe) {
			xe.printStackTrace();
			service.notifyDeviceCommand(host, deviceId, linkage, context.getString(R.string.illegal_state));
		} catch (Exception xe) {
			xe.printStackTrace();
			service.notifyDeviceCommand(host, deviceId, linkage, context.getString(R.string.unknown_error));
		} finally {
			this.connection.pauseGateway();
		}
	}

}
