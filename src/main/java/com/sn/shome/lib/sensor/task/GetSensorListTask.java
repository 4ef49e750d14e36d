/*
 * Asks a gateway device for its sensors, optionally limited to one area, and reports them as
 * DeviceInfo records. run sends an IQ GET holding one SensorEntry and waits for the reply with the
 * same packet id. It maps each returned entry's attributes onto a DeviceInfo in the sensors list
 * and passes the list to notifyListChanged. Any failure, or a cancel, goes to
 * notifyAttributeChanged instead, and pauseGateway runs after every run.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.xml.linkage.SensorMessage;
import com.sn.shome.lib.xml.linkage.SensorMessage.SensorEntry;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.sensor.SensorConstants.SensorField;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

public class GetSensorListTask extends BaseTask {

	private static final String TAG = GetSensorListTask.class.getCanonicalName();
	private XmppManager      connection = null;
	private ListenerHub        service;
	private SmartService       context;
	private String                host;
	private String         deviceId;
	private String             sensor = null;
	private String                area;
	private List             sensors = new ArrayList();
	
	public GetSensorListTask(XmppManager connection, String host, String deviceId, String area) {
		super();
		// The tag takes only host and deviceId, so requests for different areas of the same device
		// share it.
		this.tag   = StringUtils.sha1ForClass(GetSensorListTask.class, host, deviceId);
		this.setPriority(TaskPriority.common);
		this.connection = connection;
		this.host       = host;
		this.area       = area;
		
		this.service    = ListenerHub.getInstance();
		this.context    = connection.getSmartService();
	    this.deviceId   = deviceId;
	}
	
	private void querySensors() throws XMPPException {
		XMPPConnection conn = connection.getXmppConnection();
		
		GwQuery query_packet = new GwQuery();
		SensorMessage sensor = new SensorMessage();
		SensorEntry   entry = sensor.new SensorEntry();
		
		query_packet.setType(IQ.Type.GET);
		query_packet.setTo(host + "/GW");
		query_packet.setFrom(conn.getUser());
		
		// Without an area the entry is still added, just without the area attribute.
		if (area != null) {
			entry.putAttribute(SensorField.shAreaID.getValue(), this.area);
		}
		sensor.addSensors(entry);
		query_packet.addElements(sensor);
		
		// the reply is matched by the id of the request
		PacketCollector searcher = conn.createPacketCollector(new AndFilter(new PacketIDFilter(query_packet.getPacketID()), new PacketTypeFilter(IQ.class)));
		// Listening starts before sending so an immediate reply is not lost.
		conn.sendPacket(query_packet);
		
		// A null result means the reply timeout passed; the collector is cancelled right after in
		// either case.
		IQ query_result = (IQ)searcher.nextResult(SmackConfiguration.getPacketReplyTimeout());
		searcher.cancel();
		if (query_result == null) {
			// The timeout message depends on the device record's type: 4 and 7 name the roster, 6
			// and all other types name the ns.
			switch (DeviceManager.getInstance(context).getMessageById(deviceId).type) {
			case  4 :
			case  7 : throw new XMPPException("No response from the roster.");
			case  6 : throw new XMPPException("No response from the ns.");
			default : throw new XMPPException("No response from the ns.");
			}
		}
		
		connection.keepAlive();
		if (query_result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(query_result.getError());
		}
		
		// A reply of another IQ class, or one without SensorMessage elements, leaves sensors empty
		// and run still reports success.
		if (query_result instanceof GwQuery) {
			List<XmlElement> elements = ((GwQuery)query_result).getElements();
			for (XmlElement e : elements) {
				if (e instanceof SensorMessage) {
					List<SensorEntry> entries = ((SensorMessage)e).getSensors();
					for (SensorEntry item : entries) {
						// Each attribute is read by its SensorField key into a DeviceInfo field;
						// the area goes into extra, the active time into remark, and devId is
						// always this task's deviceId.
						DeviceInfo alias = new DeviceInfo();
						alias.setStateByName(item.getAttribute(SensorField.shSensorDefence.getValue()));
						alias.setTypeByName (item.getAttribute(SensorField.shSensorDeviceType.getValue()));
						alias.setDevId      (deviceId);
						alias.setName       (item.getAttribute(SensorField.shSensorName.getValue()));                                        
						alias.setModeByName (item.getAttribute(SensorField.shSensorWire.getValue()));                                  
						alias.setSubDid     (item.getAttribute(SensorField.shSensorID.getValue()));                                      
						alias.setValue      (item.getAttribute(SensorField.shSensorValue.getValue()));
						alias.setExtra      (item.getAttribute(SensorField.shAreaID.getValue()));
						alias.setRemark     (item.getAttribute(SensorField.shActiveTime.getValue()));
						sensors.add(alias);
					}
				}
			}
		}
	}


	@Override
	public String getTag() {
		return this.tag;
	}
	
	
	@Override
	public void cancel() {
		super.cancel();
		// Cancel reports through the failure callback with a null message.
		service.notifyAttributeChanged(host, deviceId, (String)null);
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG, "GetSensorListTask.run");
			
			querySensors();
			
			// The area passed back is the one requested, null for a query without an area.
			service.notifyListChanged(host, deviceId, area, sensors);
		} catch (XMPPException xe) {
			xe.printStackTrace();
			String message = context.describeConnectionError(xe);
			service.notifyAttributeChanged(host, deviceId, message);
		} catch (IllegalStateException xe) {
			xe.printStackTrace();
			service.notifyAttributeChanged(host, deviceId, context.getString(R.string.illegal_state));
		} catch (Exception xe) {
			xe.printStackTrace();
			service.notifyAttributeChanged(host, deviceId, context.getString(R.string.unknown_error));
		} finally {
			// Runs on every path out of run, success or failure.
			this.connection.pauseGateway();
		}
	}

}
