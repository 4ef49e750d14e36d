/*
 * Sends an NmaMessage query to a node's gateway and collects the reply into one DeviceRecord. The
 * constructor resolves deviceId from nodeId through DeviceManager and creates nmaInfo. run then
 * calls fetchNmaInfo, which performs a blocking IQ exchange and fills nmaInfo from each NmaMessage
 * it finds in the reply. Errors are turned into user-facing strings in the same way as the other
 * IPC tasks, and the connection is paused at the end.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.NmaMessage;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.database.DeviceManager;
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

/**
 * Fetches NMA data for a node and reports it through notifyGroupEvent. Failures and cancellation go
 * to notifyNetworkEvent instead.
 */
public class GetNMAInfoTask extends BaseTask {
	private static final String TAG = GetNMAInfoTask.class.getCanonicalName();

	private SmartService service;
	private XmppManager connection;
	private String nodeId;
	private String deviceId;
	/**
	 * Created once per task and filled in place. If the reply holds no NmaMessage, this record
	 * reaches notifyGroupEvent without did or URLs set.
	 */
	private DeviceRecord nmaInfo;

	public GetNMAInfoTask(XmppManager connection, String nodeId) {
		this.nmaInfo = new DeviceRecord();
		this.tag = StringUtils.sha1ForClass(GetNMAInfoTask.class, nodeId);
		this.setPriority(TaskPriority.mutual);
		this.connection = connection;
		this.nodeId = nodeId;
		this.service = connection.getSmartService();
		// Looked up when the task is built, not when it runs. It is used both for reporting and
		// for nmaInfo.did.
		deviceId = DeviceManager.getInstance(service).getDid(nodeId);
	}

	private void fetchNmaInfo() throws Exception {
		XMPPConnection xmppConnection = connection.getXmppConnection();
		GwQuery request = new GwQuery();
		request.setType(IQ.Type.a);
		request.n(xmppConnection.p());
		request.m(nodeId + "/GW");
		// The query element is sent empty; nodeId, in the address suffix, is the only parameter.
		NmaMessage set = new NmaMessage();
		request.addElements(set);
		// collect the IQ reply carrying this request's packet id
		PacketCollector collector = xmppConnection.createPacketCollector(new AndFilter(
				new PacketIDFilter(request.s()), new PacketTypeFilter(IQ.class)));
		// The collector filters by this request's id and must be in place before sending, so the
		// reply is not missed.
		xmppConnection.sendPacket(request);
		IQ packet = (IQ) collector.nextResult(SmackConfiguration
				.b());
		collector.a();
		// A null result means nextResult timed out.
		if (packet == null) {
			throw new XMPPException("No response from the roster.");
		}
		connection.keepAlive();
		if (packet.q() == IQ.Type.d) {
			throw new XMPPException(packet.v());
		}
		if (packet instanceof GwQuery) {
			GwQuery result = (GwQuery) packet;
			for (Iterator<?> tempIt = result.getElements().iterator(); tempIt
					.hasNext();) {
				XmlElement xmlElement = (XmlElement) tempIt.next();
				// If the reply holds more than one NmaMessage, each overwrites the fields set by
				// the one before it, so the last one wins.
				if (xmlElement instanceof NmaMessage) {
					// did comes from the locally resolved deviceId, not from the reply.
					nmaInfo.did = deviceId;
					NmaMessage response = (NmaMessage) xmlElement;
					nmaInfo.map = response.getMap();
					nmaInfo.idlUrl = response.getIdlUrl();
					nmaInfo.imlUrl = response.getImlUrl();
					nmaInfo.mslUrl = response.getMslUrl();
					nmaInfo.setState(response.getIsBehindNat());
				}
			}
		} else {
			// This ends up in the generic catch in run as unknown_error.
			throw new Exception("Unknow response from the server.");
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Cancellation is reported on the failure channel, with a null message.
		ListenerRegistry.getInstance().notifyNetworkEvent(nodeId, deviceId,
				null);
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "GetNMAInfoTask.run");
		try {
			fetchNmaInfo();
			LogUtils.debug(TAG, "-------------- nid : " + nodeId + "   did : "
					+ deviceId + "nmaInfo.did=" + nmaInfo.did
					+ "  nmaInfo.idl=" + nmaInfo.idlUrl + "  nmaInfo.msl="
					+ nmaInfo.mslUrl);
			ListenerRegistry.getInstance().notifyGroupEvent(nodeId, deviceId,
					nmaInfo);
		} catch (XMPPException xee) {
			xee.printStackTrace();
			String msgErr = null;
			XMPPError xmppError = xee.a();
			String genericError = service
					.getString(Resources2.Strings.unknown_error);
			// Only an error carrying a() == "recipient-unavailable" maps to the node's offline
			// message. Everything else goes through describeConnectionError.
			if ((xmppError != null)
					&& xmppError.a().equals("recipient-unavailable")) {
				msgErr = connection.getOfflineMessage(nodeId);
			} else {
				msgErr = service.describeConnectionError(xee);
			}
			ListenerRegistry.getInstance().notifyNetworkEvent(nodeId, deviceId,
					msgErr);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyNetworkEvent(nodeId, deviceId,
					service.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyNetworkEvent(nodeId, deviceId,
					service.getString(Resources2.Strings.unknown_error));
		} finally {
			// Always called, whether the fetch succeeded or failed.
			this.connection.pauseGateway();
		}
	}
}
