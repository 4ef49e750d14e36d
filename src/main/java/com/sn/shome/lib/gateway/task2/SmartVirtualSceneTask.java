/*
 * Carries out one operation on a gateway's virtual scene units and reports the outcome through
 * EventDispatcher2, keyed by targetId. The constructor used fixes the Operation: Get lists units,
 * Del removes one by delId, and the FloorArea constructor picks Add or Set. Each private method
 * sends one request holding a VirtualUnitRequest to "<gatewayId>/GW". It waits on a collector
 * registered before the send and throws on a missing or d.a_2.d reply. Two fields carry results
 * back to run: queryScenes fills sceneList, and addScene stores the reply's epid in delId for the
 * Add callback.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.VirtualUnitRequest;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;

public class SmartVirtualSceneTask extends BaseTask {

	private static final String TAG = SmartVirtualSceneTask.class.getCanonicalName();

	public enum Operation {
		Get, Set, Add, Del
	};

	private Operation operation = null;
	/**
	 * Holds gatewayName; it is used only as the key passed to every callback, while gatewayId
	 * addresses the requests.
	 */
	private String targetId = null;

	/**
	 * Stays empty until queryScenes finds a VirtualUnitRequest in a GwQuery reply, so a Get whose
	 * reply lacks one reports an empty list.
	 */
	private List sceneList = new ArrayList();

	/**
	 * Set only by the first constructor; Get and Del tasks keep null here, and their cancel and
	 * failure callbacks do not read it.
	 */
	private FloorArea scene = null;
	/**
	 * Input for Del, naming the unit to remove; for Add it starts null and is filled from the
	 * reply's epid.
	 */
	private String delId = null;
	private String gatewayId;
	private XmppManager connection;


	/**
	 * A set of true selects Add and false selects Set. The tag hashes gatewayId, gatewayName and
	 * the flag as "true" or "false", so an Add and a Set for the same gateway get different tags,
	 * but two Adds share one whatever their scene.
	 */
	public SmartVirtualSceneTask(String gatewayId, String gatewayName, FloorArea scene, boolean set,
			XmppManager connection) {
		// unique tag
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, gatewayId, gatewayName, String.valueOf(set));
		this.setPriority(TaskManager.TaskPriority.common);
		this.setFinished(true);

		this.connection = connection;
		this.gatewayId = gatewayId;
		this.targetId = gatewayName;
		this.scene = scene;
		if (set) {
			operation = Operation.Add;
		} else {
			operation = Operation.Set;
		}
	}

	/**
	 * Get tasks hash only gatewayId and gatewayName into the tag, so every Get with the same pair
	 * shares one tag.
	 */
	public SmartVirtualSceneTask(String gatewayId, String gatewayName, XmppManager connection) {
		// unique tag
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, gatewayId, gatewayName);
		this.setPriority(TaskManager.TaskPriority.common);
		this.setFinished(true);

		this.gatewayId = gatewayId;
		this.targetId = gatewayName;
		this.connection = connection;
		operation = Operation.Get;
	}

	/**
	 * The tag also includes delId, so deleting different units on one gateway gives distinct tags.
	 */
	public SmartVirtualSceneTask(String gatewayId, String gatewayName, String delId, XmppManager connection) {
		// unique tag
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, gatewayId, gatewayName, delId);
		this.setPriority(TaskManager.TaskPriority.common);
		this.setFinished(true);

		this.connection = connection;
		this.gatewayId = gatewayId;
		this.targetId = gatewayName;
		this.delId = delId;
		operation = Operation.Del;
	}

	/**
	 * Sends scene with op add inside a GwOperation. The reply is read whether it comes back as
	 * GwOperation or GwQuery, and in both cases the epid of the last VirtualUnitRequest becomes
	 * delId. If none is present, delId keeps its prior value, which is null for tasks from the
	 * first constructor.
	 */
	private void addScene() throws ab {
		aa xmpp = connection.getXmppConnection();
		GwOperation iqReq = new GwOperation();
		VirtualUnitRequest vr = new VirtualUnitRequest();

		iqReq.a(d.a_2.b);
		iqReq.m(String.format("%s/GW", gatewayId));
		vr.addUnit(scene);
		vr.setOp(GwOperation.Action.add);
		iqReq.addElements(vr);

		// Create a packet collector to listen for a response
		org.jivesoftware.smack.i collector = xmpp.a(new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(iqReq.s()), new org.jivesoftware.smack.b.e(d.class)));

		// Send the packet
		xmpp.a(iqReq);

		// Wait for a response from the server, up to a timeout.
		d data = (d) collector.a(z.b());
		collector.a();
		if (data == null) {
			throw new ab("No response from the roster.");
		}

		connection.keepAlive();
		if (data.q() == d.a_2.d)
			throw new ab(data.v());

		if (data instanceof GwOperation) {
			List<XmlElement> elements = ((GwOperation) data).getElements();
			for (XmlElement e : elements) {
				if (e instanceof VirtualUnitRequest) {
					delId = ((VirtualUnitRequest) e).getEpid();
				}
			}
		}else if(data instanceof GwQuery){
			List<XmlElement> elements = ((GwQuery) data).getElements();
			for (XmlElement e : elements) {
				if (e instanceof VirtualUnitRequest) {
					delId = ((VirtualUnitRequest) e).getEpid();
				}
			}
		}
	}

	/**
	 * Sends only the epid and op del; a successful reply is checked but its content is ignored.
	 */
	private void deleteScene() throws ab {
		aa xmpp = connection.getXmppConnection();
		GwOperation iqReq = new GwOperation();
		VirtualUnitRequest vr = new VirtualUnitRequest();

		iqReq.a(d.a_2.b);
		iqReq.m(String.format("%s/GW", gatewayId));
		vr.setEpid(delId);
		vr.setOp(GwOperation.Action.del);
		iqReq.addElements(vr);

		// Create a packet collector to listen for a response
		org.jivesoftware.smack.i collector = xmpp.a(new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(iqReq.s()), new org.jivesoftware.smack.b.e(d.class)));

		// Send the packet
		xmpp.a(iqReq);

		// Wait for a response from the server, up to a timeout.
		d data = (d) collector.a(z.b());
		collector.a();
		if (data == null) {
			throw new ab("No response from the roster.");
		}

		connection.keepAlive();
		if (data.q() == d.a_2.d)
			throw new ab(data.v());
	}

	/**
	 * Unlike addScene, sends scene inside a GwQuery with no op set, passing d.a_2.b to a(). The
	 * reply is only checked.
	 */
	private void setScene() throws ab {
		aa xmpp = connection.getXmppConnection();
		GwQuery iqReq = new GwQuery();
		VirtualUnitRequest vr = new VirtualUnitRequest();
		vr.addUnit(scene);

		iqReq.a(d.a_2.b);
		iqReq.m(String.format("%s/GW", gatewayId));
		iqReq.addElements(vr);

		// Create a packet collector to listen for a response
		org.jivesoftware.smack.i collector = xmpp.a(new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(iqReq.s()), new org.jivesoftware.smack.b.e(d.class)));

		// Send the packet
		xmpp.a(iqReq);

		// Wait for a response from the server, up to a timeout.
		d data = (d) collector.a(z.b());
		collector.a();
		if (data == null) {
			throw new ab("No response from the roster.");
		}

		connection.keepAlive();
		if (data.q() == d.a_2.d)
			throw new ab(data.v());
	}

	/**
	 * Sends an empty VirtualUnitRequest with d.a_2.a; the units of the last VirtualUnitRequest in
	 * a GwQuery reply replace sceneList.
	 */
	private void queryScenes() throws ab {
		aa xmpp = connection.getXmppConnection();
		GwQuery iqReq = new GwQuery();
		VirtualUnitRequest vr = new VirtualUnitRequest();

		iqReq.a(d.a_2.a);
		iqReq.m(String.format("%s/GW", gatewayId));
		iqReq.addElements(vr);

		// Create a packet collector to listen for a response
		org.jivesoftware.smack.i collector = xmpp.a(new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(iqReq.s()), new org.jivesoftware.smack.b.e(d.class)));

		// Send the packet
		xmpp.a(iqReq);

		// Wait for a response from the server, up to a timeout.
		d data = (d) collector.a(z.b());
		collector.a();
		if (data == null) {
			throw new ab("No response from the roster.");
		}

		connection.keepAlive();
		if (data.q() == d.a_2.d)
			throw new ab(data.v());

		if (data instanceof GwQuery) {
			List<XmlElement> elements = ((GwQuery) data).getElements();
			for (XmlElement e : elements) {
				if (e instanceof VirtualUnitRequest) {
					sceneList = ((VirtualUnitRequest) e).getUnits();
				}
			}
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * Each operation's failure callback is fired with null as the message; for Del, the delId
	 * given at construction is passed.
	 */
	@Override
	public void cancel() {
		super.cancel();

		// Notify callback to cancel message.
		switch (operation) {
		case Set:
			EventDispatcher2.getInstance().notifyProtocolEventTagged(targetId, scene, null);
			break;
		case Get:
			EventDispatcher2.getInstance().notifyProtocolEventPair(targetId, null);
			break;
		case Add:
			EventDispatcher2.getInstance().notifyProtocolEventThird(targetId, scene, null);
			break;
		case Del:
			EventDispatcher2.getInstance().notifyProtocolTriple(targetId, delId, null);
			break;
		}
	}

	@Override
	public void run() {
		String promptMsg = null;
		SmartService smartService = connection.getSmartService();
		try {
			LogUtils.debug(TAG, "SmartVirtualSceneTask.run");
			switch (operation) {
			case Set:
				setScene();
				EventDispatcher2.getInstance().notifyProtocolEvent(targetId, scene);
				break;
			case Get:
				queryScenes();
				EventDispatcher2.getInstance().notifyProtocolList(targetId, sceneList);
				break;
			case Add:
				addScene();
				// delId here is the epid addScene read from the reply, or null if the reply had
				// none.
				EventDispatcher2.getInstance().notifyProtocolEventAlt(targetId, scene, delId);
				break;
			case Del:
				deleteScene();
				EventDispatcher2.getInstance().notifyProtocolAltPair(targetId, delId);
				break;
			}
		} catch (ab e) {
			m error = e.a();
			e.printStackTrace();
			// An m whose a() is "recipient-unavailable" yields the gateway's offline text from
			// getOfflineMessage; any other ab goes to describeConnectionError.
			if (error != null && error.a() != null && "recipient-unavailable".equals(error.a())) {
				promptMsg = connection.getOfflineMessage(gatewayId);
			} else {
				promptMsg = smartService.describeConnectionError(e);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			promptMsg = smartService.getString(Resources2.Strings.illegal_state);
		} catch (Exception e) {
			e.printStackTrace();
			promptMsg = smartService.getString(Resources2.Strings.unknown_error);
		} finally {
			// pauseGateway runs whether the operation succeeded or failed, and before the failure
			// callback.
			connection.pauseGateway();
		}

		// Notify message callback.
		if (promptMsg != null) {
			// A handler set promptMsg, so the failure callback for this operation fires: the same
			// method cancel calls, but carrying the text instead of null.
			switch (operation) {
			case Set:
				EventDispatcher2.getInstance().notifyProtocolEventTagged(targetId, scene, promptMsg);
				break;
			case Get:
				EventDispatcher2.getInstance().notifyProtocolEventPair(targetId, promptMsg);
				break;
			case Add:
				EventDispatcher2.getInstance().notifyProtocolEventThird(targetId, scene, promptMsg);
				break;
			case Del:
				EventDispatcher2.getInstance().notifyProtocolTriple(targetId, delId, promptMsg);
				break;
			}
		}
	}
}
