/*
 * Fetches the linkage list for one gateway device over XMPP and reports it through the ListenerHub
 * singleton. run sends an IQ GET carrying a LinkageXml with the serial as epid and waits for the
 * reply with the same packet id. It turns each linkage entry or reactor item in that reply into a
 * ManagedSensor in the linkages list, then picks one of four success callbacks by whether config
 * and serial are null. Failures and cancel use a parallel set of four callbacks chosen the same
 * way, and pauseGateway runs after every outcome of run.
 */
package com.sn.shome.lib.sensor.task;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo.ConnectionType;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.xml.linkage.LinkageMessage;
import com.sn.shome.lib.xml.linkage.LinkageMessage.LinkageEntry;
import com.sn.shome.lib.xml.linkage.LinkageXml;
import com.sn.shome.lib.xml.linkage.LinkageXml.ReactorItem;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.database.DeviceStore;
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

public class GetLinkageTask extends BaseTask {

	private static final String TAG = GetLinkageTask.class.getCanonicalName();
	private XmppManager      connection = null;
	private ListenerHub        service;
	private SmartService       context;
	private String                host;
	private String           deviceId;
	private String              serial;
	private String             config = null;
	private String            message = null;
	/**
	 * Filled by queryLinkages and handed whole to the success callback; it holds ManagedSensor
	 * objects built from both reply element kinds.
	 */
	private List             linkages = new ArrayList();
	private ConnectionType connection_type = null;
	
	public GetLinkageTask(XmppManager connection, String host, String deviceId, String serial, String config, ConnectionType connection_type) {
		super();
		// The tag returned by getTag is derived from the class together with host, deviceId,
		// serial and config, the same values that choose the callbacks.
		this.tag   = StringUtils.sha1ForClass(GetLinkageTask.class, host, deviceId, serial, config);
		this.setPriority(TaskPriority.common);
		this.connection = connection;
		this.host       = host;
		this.serial     = serial;
		
		this.service    = ListenerHub.getInstance();
		this.context    = connection.getSmartService();
	    this.deviceId   = deviceId;
		
	    this.config     = config;
	    this.connection_type = connection_type;
	}
	
	
	/**
	 * Blocks for at most the Smack packet reply timeout. A missing or error reply ends as an
	 * exception, while a reply that is not a GwQuery returns normally with nothing added to
	 * linkages.
	 */
	private void queryLinkages() throws XMPPException {
		XMPPConnection conn = connection.getXmppConnection();
		
		GwQuery query_packet = new GwQuery();
		query_packet.setType(IQ.Type.GET);
		query_packet.setTo(host + "/GW");
		query_packet.setFrom(conn.getUser());
		
		LinkageXml linkage = new LinkageXml();
		linkage.setEpid(serial);
		query_packet.addElements(linkage);
		
		// the reply is matched by the id of the request
		PacketCollector searcher = conn.createPacketCollector(new AndFilter(new PacketIDFilter(query_packet.getPacketID()), new PacketTypeFilter(IQ.class)));
		// The collector is created before sending so a reply that comes back at once is still
		// caught.
		conn.sendPacket(query_packet);
		
		// nextResult returns null when the timeout passes with no matching packet; the collector
		// is cancelled right after either way so it stops gathering packets.
		IQ query_result = (IQ)searcher.nextResult(SmackConfiguration.getPacketReplyTimeout());
		searcher.cancel();
		if (query_result == null) {
			// With no reply, the exception text is picked by the type of the device's record in
			// DeviceManager: 4 and 7 give the roster message, 6 and every other type the ns
			// message.
			switch (DeviceManager.getInstance(context).getMessageById(deviceId).type) {
			case  4 :
			case  7 : throw new XMPPException("No response from the roster.");
			case  6 : throw new XMPPException("No response from the ns.");
			default : throw new XMPPException("No response from the ns.");
			}
		}
		
		// Reached only when a reply arrived, including an error reply.
		connection.keepAlive();
		if (query_result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(query_result.getError());
		}
		
		if (query_result instanceof GwQuery) {
			List<XmlElement> elements = ((GwQuery)query_result).getElements();
			// This DeviceStore shadows the context field only inside this block; it is used to
			// look up stored device records for names and types.
			DeviceStore context = new DeviceStore(this.context);
			for (XmlElement e : elements) {
				if (e instanceof LinkageMessage) {
					List<LinkageEntry> sensors = ((LinkageMessage)e).getEntries();
					for (LinkageEntry sensor : sensors) {
						// Each entry of a LinkageMessage becomes one ManagedSensor built with the
						// wireless code; its connection type is then set from the task.
						ManagedSensor managed = new ManagedSensor(ConnectionType.wireless.getCode());
						managed.setConnectionType(connection_type);
						managed.setId(sensor.getId());
						managed.setActions(sensor.getActions());
						managed.setOptions(sensor.getOptions());
						managed.setSensorId(sensor.getSensorId());
						managed.setName(sensor.getName());
						
						// Serial and type are copied only when a stored record matches deviceId
						// and the entry's sensor id; otherwise they stay as the constructor left
						// them.
						DeviceInfo alias = context.findDevice(deviceId, sensor.getSensorId());
						if (alias != null) {
							managed.setSerial(alias.getName());
							managed.setType(alias.getType());
						}
						
						linkages.add(managed);
					}
				}
				else if (e instanceof LinkageXml) {
					List<ReactorItem> items = ((LinkageXml)e).getReactors();
					for (ReactorItem item : items) {
						// The try wraps each reactor on its own, so an item that throws is logged
						// and skipped while the rest of the list is still built.
						try {
							// Both branches fill the same fields and use the task's serial as the
							// sensor id; only a non-wire connection type also looks up the stored
							// record for that serial to set serial name and type.
							if (connection_type == ConnectionType.wire) {
								ManagedSensor managed = new ManagedSensor(ConnectionType.wire.getCode());
								managed.setConnectionType(connection_type);
								managed.setLid(item.getLid());
								managed.setName(item.getName());
								managed.setAlarm(item.getAlarm());
								managed.setIf(item.getIf());
								managed.setSensorId(serial);
								managed.setEps(item.getEps());
								linkages.add(managed);
							}
							else {
								ManagedSensor managed = new ManagedSensor(ConnectionType.wire.getCode());
								managed.setConnectionType(connection_type);
								managed.setLid(item.getLid());
								managed.setName(item.getName());
								managed.setAlarm(item.getAlarm());
								managed.setIf(item.getIf());
								managed.setEps(item.getEps());
								managed.setSensorId(serial);
								DeviceInfo alias = context.findDevice(deviceId, serial);
								if (alias != null) {
									managed.setSerial(alias.getName());
									managed.setType(alias.getType());
								}
								linkages.add(managed);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}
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
		if (config != null) {
			if (serial != null) {
				service.notifyLinkageListFailed(host, deviceId, serial, config, null);
			}
			else {
				service.notifyFinished(host, deviceId, config, null);
			}
		}
		else if (serial != null) {
			service.notifyDetached(host, deviceId, serial, null);
		}
		else {
			service.notifyEnded(host, deviceId, serial, null);
		}
	}

	@Override
	public void run() {
		try {
			LogUtils.debug(TAG, "GetLinkageTask.run");
			queryLinkages();
			
			// Four cases by nullness: config and serial set go to notifyListUpdated, config only
			// to notifyDetachedList, serial only to notifyListRemoved, neither to
			// notifyClearedBatch. Each gets the same linkages list, which may be empty.
			if (config != null) {
				if (serial != null) {
					service.notifyListUpdated(host, deviceId, serial, config, linkages);
				}
				else {
					service.notifyDetachedList(host, deviceId, config, linkages);
				}
			}
			else if (serial != null) {
				service.notifyListRemoved(host, deviceId, serial, linkages);
			}
			else {
				service.notifyClearedBatch(host, deviceId, linkages);
			}
		} catch (XMPPException xe) {
			xe.printStackTrace();
			// Only XMPP failures carry a message built from the exception; the two catches below
			// send fixed resource strings through the same four-way choice.
			String message = context.describeConnectionError(xe);
			if (config != null) {
				if (serial != null) {
					service.notifyLinkageListFailed(host, deviceId, serial, config, message);
				}
				else {
					service.notifyFinished(host, deviceId, config, message);
				}
			}
			else if (serial != null) {
				service.notifyDetached(host, deviceId, serial, message);
			}
			else {
				service.notifyEnded(host, deviceId, serial, message);
			}
		} catch (IllegalStateException xe) {
			xe.printStackTrace();
			if (config != null) {
				if (serial != null) {
					service.notifyLinkageListFailed(host, deviceId, serial, config, context.getString(R.string.illegal_state));
				}
				else {
					service.notifyFinished(host, deviceId, config, context.getString(R.string.illegal_state));
				}
			}
			else if (serial != null) {
				service.notifyDetached(host, deviceId, serial, context.getString(R.string.illegal_state));
			}
			else {
				service.notifyEnded(host, deviceId, serial, context.getString(R.string.illegal_state));
			}
		} catch (Exception xe) {
			xe.printStackTrace();
			if (config != null) {
				if (serial != null) {
					service.notifyLinkageListFailed(host, deviceId, serial, config, context.getString(R.string.unknown_error));
				}
				else {
					service.notifyFinished(host, deviceId, config, context.getString(R.string.unknown_error));
				}
			}
			else if (serial != null) {
				service.notifyDetached(host, deviceId, serial, context.getString(R.string.unknown_error));
			}
			else {
				service.notifyEnded(host, deviceId, serial, context.getString(R.string.unknown_error));
			}
		} finally {
			// Runs after success and after each caught failure, so the gateway pause happens once
			// per run.
			this.connection.pauseGateway();
		}
	}

}
