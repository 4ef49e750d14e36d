/*
 * Deletes an IPC device from a node's gateway. run calls sendRemoveRequest, which sends a
 * GwOperation whose OdlMessage is marked with the del operation and names ipcDid, then waits for
 * the IQ with the matching id. On success, listeners get notifyTagRemoved. Every failure, and
 * cancel, goes to notifyDeviceStatus. Error replies are mapped to messages in three ways, as shown
 * in run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.OdlMessage;
import com.sn.shome.lib.gateway.packet.GwOperation;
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

public class RemoveIPCDeviceTask extends BaseTask {
	private static final String TAG = RemoveIPCDeviceTask.class
			.getCanonicalName();

	private XmppManager connection;
	private String nodeId;
	private String deviceId;
	private String ipcDid;

	public RemoveIPCDeviceTask(XmppManager connection, String nodeId,
			String deviceId, String ipcDid) {
		// The tag covers the class, nodeId, deviceId and ipcDid.
		this.tag = StringUtils.sha1ForClass(RemoveIPCDeviceTask.class, nodeId,
				deviceId, ipcDid);
		this.setPriority(TaskPriority.mutual);
		// Marked finished at construction, the same as ModifyIPCDeviceTask.
		this.setFinished(true);
		this.connection = connection;
		this.nodeId = nodeId;
		this.deviceId = deviceId;
		this.ipcDid = ipcDid;
	}

	private void sendRemoveRequest() throws XMPPException {
		XMPPConnection xmppConnection = this.connection.getXmppConnection();
		// Unlike the other tasks here, this one uses GwOperation rather than GwQuery.
		GwOperation request = new GwOperation();
		request.setType(IQ.Type.b);
		request.n(xmppConnection.p());
		request.m(this.nodeId + "/GW");
		OdlMessage payload = new OdlMessage();
		// The del action on the payload is what marks this as a removal. Without it, the same item
		// would be sent with no operation.
		payload.setOp(GwOperation.Action.del);
		OdlMessage.Item item = new OdlMessage.Item();
		// Only the camera id is sent; no name or other attributes.
		item.setAttribute(DeviceKey.niDid.getValue(), this.ipcDid);
		payload.addEntry(item);
		request.addElements(payload);
		// collect the IQ reply carrying this request's packet id
		PacketCollector collector = xmppConnection.createPacketCollector(new AndFilter(
				new PacketIDFilter(request.s()), new PacketTypeFilter(IQ.class)));
		xmppConnection.sendPacket(request);
		IQ packet = (IQ) collector.nextResult(SmackConfiguration
				.b());
		collector.a();
		// A null result means no matching IQ arrived before the Smack reply timeout.
		if (packet == null) {
			throw new XMPPException("No response from the roster.");
		}
		// keepAlive is reached only after a reply arrives, so even an error reply refreshes it.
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
		ListenerRegistry.getInstance().notifyDeviceStatus(this.nodeId,
				this.deviceId, this.ipcDid, null);
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "RemoveIPCDeviceTask.run");
		SmartService service = this.connection.getSmartService();
		try {
			sendRemoveRequest();
			// Success is reported as soon as a non-error reply arrives; the reply body is not
			// checked.
			ListenerRegistry.getInstance().notifyTagRemoved(
					nodeId, deviceId, this.ipcDid);
		} catch (XMPPException xee) {
			xee.printStackTrace();
			String msgErr = null;
			XMPPError xmppError = xee.a();
			String genericError = service
					.getString(Resources2.Strings.unknown_error);
			// "recipient-unavailable" gives the node's offline message. "not-acceptable" gives the
			// ipc_record_error_usb_notfound string. Any other error, or an exception with no
			// XMPPError, is described by SmartService.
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
			ListenerRegistry.getInstance().notifyDeviceStatus(this.nodeId,
					this.deviceId, this.ipcDid, msgErr);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceStatus(this.nodeId,
					this.deviceId, this.ipcDid,
					service.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceStatus(this.nodeId,
					this.deviceId, this.ipcDid,
					service.getString(Resources2.Strings.unknown_error));
		} finally {
			// Called whether the removal succeeded or failed.
			this.connection.pauseGateway();
		}
	}

}
