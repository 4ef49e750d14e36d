/*
 * Pushes defence settings for a device to a node's gateway as a single NiDefTable entry. run calls
 * sendSetDefenceRequest, which copies only the non-null fields of CameraSettings into a DefEntry,
 * sends it as a GwQuery of type IQ.Type.b, and waits for the matching IQ. On success, the same
 * settings object goes to notifyDeviceEvent. Failures and cancel are reported through
 * notifyDeviceEventWithTag with a message or null.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.NiDefTable;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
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
import org.jivesoftware.smack.packet.XMPPError;

public class SetDefenceTask extends BaseTask {
	private static final String TAG = SetDefenceTask.class.getCanonicalName();
	private XmppManager connection;
	private String nodeId;
	private String deviceId;
	/**
	 * The same settings object is sent to the gateway and handed back to listeners, on both
	 * success and failure.
	 */
	private CameraSettings settings;

	public SetDefenceTask(XmppManager connection, String nodeId,
			String deviceId, CameraSettings settings) {
		// The tag hashes only the class and nodeId, so deviceId and settings do not affect it.
		this.tag = StringUtils.sha1ForClass(SetDefenceTask.class, nodeId);
		this.setPriority(TaskPriority.mutual);
		// Marked finished at construction, as are the other set-type tasks.
		this.setFinished(true);
		this.connection = connection;
		this.nodeId = nodeId;
		this.deviceId = deviceId;
		this.settings = settings;
	}

	private void sendSetDefenceRequest() throws XMPPException {
		XMPPConnection xmppConnection = connection.getXmppConnection();
		GwQuery request = new GwQuery();
		request.setType(IQ.Type.b);
		request.n(xmppConnection.p());
		request.m(nodeId + "/GW");
		NiDefTable set = new NiDefTable();
		NiDefTable.DefEntry defEntry = new NiDefTable.DefEntry();
		// only the settings that were given are sent
		if (settings.getSubDid()!=null) {
			defEntry.setDid(settings.getSubDid());
		}
		if (settings.getAlarm()!= null) {
			// getAlarm returns a boxed value that is unwrapped here, and only after the null
			// check. That order prevents a NullPointerException on unboxing.
			defEntry.setAlarm(settings.getAlarm().booleanValue());
		}
		if (settings.getReport() != null) {
			defEntry.setReport(settings.getReport().booleanValue());
		}
		if (settings.getNiMode() != null) {
			defEntry.setMode(settings.getNiMode());
		}
		// Each request holds exactly one DefEntry.
		set.addDef(defEntry);
		request.addElements(set);
		// collect the IQ reply carrying this request's packet id
		PacketCollector collector = xmppConnection.createPacketCollector(new AndFilter(
				new PacketIDFilter(request.s()), new PacketTypeFilter(IQ.class)));
		// The collector was created first so that the reply to this id is captured even if it
		// arrives at once.
		xmppConnection.sendPacket(request);
		IQ packet = (IQ) collector.nextResult(SmackConfiguration
				.b());
		collector.a();
		// A null reply means nextResult timed out.
		if (packet == null) {
			throw new XMPPException("No response from the roster.");
		}
		connection.keepAlive();
		// An IQ.Type.d reply becomes an XMPPException, which run maps to a message.
		if (packet.q() == IQ.Type.d) {
			throw new XMPPException(packet.v());
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceId,
				settings, null);
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "SetDefenceTask.run");
		SmartService service = connection.getSmartService();
		try {
			sendSetDefenceRequest();
			ListenerRegistry.getInstance().notifyDeviceEvent(deviceId, settings);
		} catch (XMPPException xee) {
			xee.printStackTrace();
			String msgErr = null;
			XMPPError xmppError = xee.a();
			String genericError = service
					.getString(Resources2.Strings.unknown_error);
			// The mapping is the same as in RemoveIPCDeviceTask: "recipient-unavailable" gives the
			// offline message, "not-acceptable" gives ipc_record_error_usb_notfound, and anything
			// else is described by SmartService.
			if ((xmppError != null)
					&& xmppError.a().equals("recipient-unavailable")) {
				msgErr = connection.getOfflineMessage(nodeId);
			} else if ((xmppError != null)
					&& xmppError.a().equals("not-acceptable")) {
				msgErr = service
						.getString(Resources2.Strings.ipc_record_error_usb_notfound);
			} else {
				msgErr = service.describeConnectionError(xee);
			}
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceId,
					settings, msgErr);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceId,
					settings,
					service.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceId,
					settings,
					service.getString(Resources2.Strings.unknown_error));
		} finally {
			// Called on every path through run.
			connection.pauseGateway();
		}
	}
}
