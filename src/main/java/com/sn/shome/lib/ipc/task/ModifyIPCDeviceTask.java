/*
 * Renames an IPC device by sending its id and new name to a node's gateway. run calls
 * sendModifyRequest, which sends a GwQuery of type IQ.Type.b holding one OdlMessage item and waits
 * for the matching IQ. Only the arrival and the type of the reply are checked. On success,
 * notifySceneChange receives the new name. Failures and cancel are reported through
 * notifyDeviceAlert.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.OdlMessage;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.discovery.JsonKeys.DeviceKey;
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

public class ModifyIPCDeviceTask extends BaseTask {
	private static final String TAG = ModifyIPCDeviceTask.class
			.getCanonicalName();
	private XmppManager connection;
	private String nodeId;
	private String deviceId;
	private String ipcDid;
	private String name;

	public ModifyIPCDeviceTask(XmppManager connection, String nodeId,
			String deviceId, String ipcDid, String name) {
		// The tag covers nodeId, deviceId and ipcDid but not name. Two renames of the same camera
		// to different names therefore hash alike.
		this.tag = StringUtils.sha1ForClass(ModifyIPCDeviceTask.class, nodeId,
				deviceId, ipcDid);
		this.setPriority(TaskPriority.mutual);
		// Marked finished at construction, unlike the two query tasks, which never call
		// setFinished.
		this.setFinished(true);
		this.connection = connection;
		this.nodeId = nodeId;
		this.name = name;
		this.deviceId = deviceId;
		this.ipcDid = ipcDid;
	}

	/**
	 * Returns normally once any non-IQ.Type.d reply arrives. Nothing in the reply body is read.
	 */
	private void sendModifyRequest() throws XMPPException {
		XMPPConnection xmppConnection = this.connection.getXmppConnection();
		GwQuery request = new GwQuery();
		request.setType(IQ.Type.b);
		request.n(xmppConnection.p());
		request.m(this.nodeId + "/GW");
		OdlMessage payload = new OdlMessage();
		OdlMessage.Item item = new OdlMessage.Item();
		// ipcDid picks which camera to rename; deviceId is used only in notifications.
		item.setAttribute(DeviceKey.niDid.getValue(), this.ipcDid);
		item.setAttribute(DeviceKey.niName.getValue(), this.name);
		payload.addEntry(item);
		request.addElements(payload);
		// collect the IQ reply carrying this request's packet id
		PacketCollector collector = xmppConnection.createPacketCollector(new AndFilter(
				new PacketIDFilter(request.s()), new PacketTypeFilter(IQ.class)));
		xmppConnection.sendPacket(request);
		IQ packet = (IQ) collector.nextResult(SmackConfiguration
				.b());
		collector.a();
		// This is the timeout case, where nextResult found no reply.
		if (packet == null) {
			throw new XMPPException("No response from the roster.");
		}
		connection.keepAlive();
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
		ListenerRegistry.getInstance().notifyDeviceAlert(this.nodeId,
				this.deviceId, this.ipcDid, null);
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "ModifyIPCDeviceTask.run");
		SmartService service = this.connection.getSmartService();
		try {
			sendModifyRequest();
			// The caller gets back the name it asked for, not a value read from the gateway.
			ListenerRegistry.getInstance().notifySceneChange(
					nodeId, deviceId, this.ipcDid, name);
		} catch (XMPPException xee) {
			xee.printStackTrace();
			String msgErr = null;
			XMPPError xmppError = xee.a();
			String genericError = service
					.getString(Resources2.Strings.unknown_error);
			// "recipient-unavailable" maps to the node's offline message. Any other XMPPException
			// is described by SmartService.
			if ((xmppError != null)
					&& xmppError.a().equals("recipient-unavailable")) {
				msgErr = connection.getOfflineMessage(nodeId);
			} else {
				msgErr = service.describeConnectionError(xee);
			}
			ListenerRegistry.getInstance().notifyDeviceAlert(this.nodeId,
					this.deviceId, this.ipcDid, msgErr);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceAlert(this.nodeId,
					this.deviceId, this.ipcDid,
					service.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceAlert(this.nodeId,
					this.deviceId, this.ipcDid,
					service.getString(Resources2.Strings.unknown_error));
		} finally {
			// Called on every path through run.
			this.connection.pauseGateway();
		}
	}

}
