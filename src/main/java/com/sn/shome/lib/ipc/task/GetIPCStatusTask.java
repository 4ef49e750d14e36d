/*
 * Asks a node's gateway for one IPC device's status and reports the result through
 * ListenerRegistry. run calls fetchStatus, which sends a GwQuery holding an IpcStatusMessage keyed
 * by deviceId, waits for the IQ with the same packet id, and copies the attributes of each
 * returned item into the deviceInfo field. On success, run passes deviceInfo to notifyRoomEvent.
 * Every failure, and cancel, goes to notifyCameraFrame instead, with an error string or null.
 * pauseGateway is called after every run, whatever the outcome.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.IpcStatusMessage;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.discovery.JsonKeys.DeviceKey;
import com.sn.shome.lib.discovery.JsonKeys.DeviceStatusKey;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.Iterator;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

public class GetIPCStatusTask extends BaseTask {
	private static final String TAG = GetIPCStatusTask.class.getCanonicalName();

	private XmppManager connection;

	/**
	 * Filled in by fetchStatus and read by run. It stays null if no IpcStatusMessage item ever
	 * arrives.
	 */
	private DeviceConfig deviceInfo;
	private String nodeId;
	private String deviceId;
	private String gatewayId;

	public GetIPCStatusTask(XmppManager connection, String nodeId,
			String gatewayId, String deviceId) {
		// The tag is a hash of the class together with nodeId, gatewayId and deviceId. Two tasks
		// for the same device therefore share a tag.
		this.tag = StringUtils.sha1ForClass(GetIPCStatusTask.class, nodeId,
				gatewayId, deviceId);
		this.setPriority(TaskPriority.common);
		this.connection = connection;
		this.nodeId = nodeId;
		this.gatewayId = gatewayId;
		this.deviceId = deviceId;
	}

	/**
	 * Throws XMPPException on timeout or on a reply of type IQ.Type.d. Throws a plain Exception if
	 * the reply is not a GwQuery.
	 */
	private void fetchStatus() throws Exception {
		XMPPConnection xmppConnection = connection.getXmppConnection();
		GwQuery request = new GwQuery();
		request.setType(IQ.Type.a);
		request.n(xmppConnection.p());
		request.m(nodeId + "/GW");
		IpcStatusMessage set = new IpcStatusMessage();
		// The only thing the request carries is the device id, stored under the niDid key.
		set.addAttribute(DeviceStatusKey.niDid.getValue(), deviceId);
		request.addElements(set);
		// collect the IQ reply carrying this request's packet id
		PacketCollector collector = xmppConnection.createPacketCollector(new AndFilter(
				new PacketIDFilter(request.s()), new PacketTypeFilter(IQ.class)));
		// The collector is registered before the packet is sent, so a reply that arrives at once
		// is still captured.
		xmppConnection.sendPacket(request);
		// nextResult returns null when the timeout passes without a matching IQ. That null case is
		// handled just below.
		IQ packet = (IQ) collector.nextResult(SmackConfiguration
				.b());
		collector.a();
		if (packet == null) {
			throw new XMPPException("No response from the roster.");
		}
		// This is reached only once some reply has arrived, so error replies also trigger
		// keepAlive.
		connection.keepAlive();
		if (packet.q() == IQ.Type.d) {
			throw new XMPPException(packet.v());
		}
		if (packet instanceof GwQuery) {
			XmlElement xmlElement;
			IpcStatusMessage response;
			GwQuery result = (GwQuery) packet;
			for (Iterator tempIt = result.getElements().iterator(); tempIt
					.hasNext();) {
				xmlElement = (XmlElement) tempIt.next();

				// Elements of any other type in the reply are skipped.
				if (!(xmlElement instanceof IpcStatusMessage)) {
					continue;
				}
				response = (IpcStatusMessage) xmlElement;
				Iterator<IpcStatusMessage.Item> it = response.getEntries()
						.iterator();
				while (it.hasNext()) {
					IpcStatusMessage.Item item = (IpcStatusMessage.Item) it
							.next();
					// A new DeviceConfig replaces deviceInfo for each item, so only the last item
					// is kept. For example, a reply with items for devices A and then B leaves
					// deviceInfo describing B.
					deviceInfo = new DeviceConfig();
					deviceInfo.setName(item
							.getAttribute(DeviceStatusKey.niDid.getValue()));
					deviceInfo.setCount(item
							.getAttribute(DeviceStatusKey.niConnUserNum.getValue()));
					deviceInfo.setRecordState(item
							.getAttribute(DeviceStatusKey.niRecord.getValue()));
					deviceInfo.setHasNew(item
							.getAttribute(DeviceStatusKey.niAlarm.getValue()));
					deviceInfo.setDefence(item
							.getAttribute(DeviceStatusKey.niDefence.getValue()));
					deviceInfo
							.setAutoMode(item.getAttribute(DeviceStatusKey.niAuto.getValue()));
					deviceInfo
							.setLocation(item.getAttribute(DeviceKey.niHardwareVersion.getValue()));
					deviceInfo.setUrl(item
							.getAttribute(DeviceKey.niSoftwareVersion.getValue()));
					deviceInfo.setNewVersionState(item
							.getAttribute(DeviceKey.niHasNewVersion.getValue()));
					deviceInfo.setRecordPath(item
							.getAttribute(DeviceKey.niNewVersion.getValue()));
					deviceInfo.setAlias(item
							.getAttribute(DeviceKey.niNewdescription.getValue()));
					deviceInfo.setUpgradeState(item
							.getAttribute(DeviceKey.niState.getValue()));
					deviceInfo.setShareState(item
							.getAttribute(DeviceKey.niShared.getValue()));
				}
			}
		} else {
			// This plain Exception falls through to the last catch in run, which reports
			// unknown_error.
			throw new Exception("Unknow response from the server.");
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		// Listeners receive a null message when the task is cancelled, as opposed to an error
		// string when it fails.
		super.cancel();
		ListenerRegistry.getInstance().notifyCameraFrame(gatewayId, deviceId,
				null);
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "GetIPCStatusTask.run");
		SmartService service = this.connection.getSmartService();
		try {
			fetchStatus();
			ListenerRegistry.getInstance().notifyRoomEvent(gatewayId, deviceId,
					deviceInfo);
		} catch (XMPPException xee) {
			xee.printStackTrace();
			String msgErr = null;
			XMPPError xmppError = xee.a();
			String genericError = service.getString(Resources2.Strings.unknown_error);
			// An error whose a() value is "recipient-unavailable" gets the node's offline message.
			// Any other XMPPException, including a timeout with no XMPPError, is described by
			// SmartService.
			if ((xmppError != null)
					&& xmppError.a().equals("recipient-unavailable")) {
				msgErr = connection.getOfflineMessage(nodeId);
			} else {
				msgErr = service.describeConnectionError(xee);
			}
			ListenerRegistry.getInstance().notifyCameraFrame(gatewayId,
					deviceId, msgErr);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyCameraFrame(gatewayId,
					deviceId,
					service.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyCameraFrame(gatewayId,
					deviceId,
					service.getString(Resources2.Strings.unknown_error));
		} finally {
			// Runs after success, after each handled failure, and after any exception not caught
			// above.
			this.connection.pauseGateway();
		}
	}
}
