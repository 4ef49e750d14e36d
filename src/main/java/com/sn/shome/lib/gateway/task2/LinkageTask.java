/*
 * Adds, deletes, updates or lists the linkage Actions of one device on a gateway, and reports the
 * results through EventDispatcher2. The first constructor stores an Action and the second a
 * linkage id, and either receives the operation from its caller. run() dispatches on that
 * operation to sendLinkageChange, updateLinkage or fetchLinkages. Each of these wraps a
 * TimerRequest in a GwOperation or GwQuery, sends it to the gateway's "/GW" address and waits for
 * one reply. Two of them may overwrite linkage and linkages from that reply, and the notifications
 * then read these fields.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.TimerRequest;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.z;

public class LinkageTask extends BaseTask {

	public enum LinkageOperation {
		Get, Set, Add, Del
	}
	private static final String TAG = LinkageTask.class.getCanonicalName();
	private String gatewayId;
	private String deviceId;
	private LinkageOperation operation;
	private Action linkage;
	private String linkageId;
	/**
	 * Both constructors start this as an empty list. fetchLinkages and sendLinkageChange replace
	 * it with the item list of a returned TimerRequest.
	 */
	private List linkages;
	
	private XmppManager host;

	/**
	 * Set and Add read linkage.getEpid() in both run() and cancel(), so those operations need this
	 * constructor with a non-null Action.
	 */
	public LinkageTask(String shNum, String devId, Action linkage,
			LinkageOperation operation, XmppManager host) {
		// linkage and linkageId are first nulled, so each constructor leaves the other
		// constructor's field null.
		this.linkage = null;
		this.linkageId = null;
		this.linkages = new ArrayList();
		// Both constructors hash the same shNum and devId pair, so every operation on one device
		// shares a tag.
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, shNum, devId);
		this.setPriority(TaskPriority.common);
		this.setFinished(true);
		this.gatewayId = shNum;
		this.deviceId = devId;
		this.host = host;
		this.operation = operation;
		this.linkage = linkage;
	}
	
	/**
	 * Del sends linkageId as the request's epid, and Get reads neither linkage nor linkageId.
	 */
	public LinkageTask(String shNum, String devId, LinkageTask.LinkageOperation operation, 
			String linkageId, XmppManager host) {
		this.linkage = null;
		this.linkageId = null;
		this.linkages = new ArrayList();
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, shNum, devId);
		this.setPriority(TaskPriority.common);
		this.setFinished(true);
		this.gatewayId = shNum;
		this.deviceId = devId;
		this.host = host;
		this.operation = operation;
		this.linkageId = linkageId;
	}
	
	/**
	 * ADD OR DELETE OPERATION
	 */
	private void sendLinkageChange(boolean isAdd) throws ab {
		aa xmppConnection = host.getXmppConnection();
		GwOperation iq = new GwOperation();
		TimerRequest trigger = new TimerRequest();
		
		iq.a(org.jivesoftware.smack.c.d.a_2.b);
		// isAdd true sends the stored Action as the item with op add. False sends only linkageId
		// as epid with op del. The add path therefore needs linkage, and the delete path needs
		// linkageId.
		if (isAdd) {
			trigger.addItem(linkage);
			trigger.setOp(GwOperation.Action.add);
		} else {
			trigger.setEpid(linkageId);
			trigger.setOp(GwOperation.Action.del);
		}
		
		
		iq.m(gatewayId + "/GW");
		iq.addElements(trigger);
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();
		if (response == null) {
			throw new ab("No response from the roster.");
		}
		host.keepAlive();
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
		// For a GwQuery reply, each TimerRequest in it replaces linkages with its items, and a
		// non-empty list makes its first item the new linkage. The Add success callback in run()
		// then reports that returned item's epid. Without such a reply, linkage remains the Action
		// given to the constructor.
		if (response instanceof GwQuery) {
			GwQuery g_query = (GwQuery) response;
			
			for (XmlElement xml : (List<XmlElement>) g_query.getElements()) {
				if (xml instanceof TimerRequest) {
					TimerRequest tq = (TimerRequest) xml;
					linkages = tq.getItems();
					if (linkages != null && linkages.size() > 0) {
						linkage = (Action) linkages.get(0);
					}
				}
			}
		}
	}
	
	/**
	 * QUERY OPERATION
	 */
	private void fetchLinkages() throws ab {
		aa xmppConnection = host.getXmppConnection();
		GwQuery iq = new GwQuery();
		TimerRequest trigger = new TimerRequest();
		// The query carries one freshly constructed Action as its only item.
		trigger.addItem(new Action());
		
		iq.a(org.jivesoftware.smack.c.d.a_2.a);
		iq.m(gatewayId + "/GW");
		iq.addElements(trigger);
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();
		if (response == null) {
			throw new ab("No response from the roster.");
		}
		host.keepAlive();
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
		// If several TimerRequest elements come back, the items of the last one win. If none come
		// back, linkages stays the constructor's empty list and Get reports an empty list.
		if (response instanceof GwQuery) {
			GwQuery g_query = (GwQuery) response;
			
			for (XmlElement xml : (List<XmlElement>) g_query.getElements()) {
				if (xml instanceof TimerRequest) {
					TimerRequest tq = (TimerRequest) xml;
					linkages = tq.getItems();
				}
			}
		}
	}
	
	/**
	 * UPDATE OPERATION
	 */
	private void updateLinkage() throws ab {
		aa xmppConnection = host.getXmppConnection();
		// Update sends the stored Action in a GwQuery with a_2.b and no op. Apart from the q()
		// check, the reply is not read.
		GwQuery iq = new GwQuery();
		TimerRequest trigger = new TimerRequest();
		trigger.addItem(linkage);
		
		iq.a(org.jivesoftware.smack.c.d.a_2.b);
		iq.m(gatewayId + "/GW");
		iq.addElements(trigger);
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();

		if (response == null) {
			throw new ab("No response from the roster.");
		}
		host.keepAlive();
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Each operation gets its failure callback with a null message. Set passes false and Add
		// passes true as the last flag, the same values run() uses for them.
		switch (this.operation) {
		case Set:
			EventDispatcher2.getInstance().notifyStateFlag(this.deviceId, this.linkage.getEpid(), null, false);
			break;
		case Get:
			EventDispatcher2.getInstance().notifyStateEvent(this.deviceId, null);
			break;
		case Add:
			EventDispatcher2.getInstance().notifyStateFlag(this.deviceId, this.linkage.getEpid(), null, true);
			break;
		case Del:
			EventDispatcher2.getInstance().notifyStateTriple(this.deviceId, this.linkageId, null);
			break;
		default:
			break;
		} 
	}


	@Override
	public void run() {
		String message = null;
		
		SmartService service = this.host.getSmartService();
		try {
			LogUtils.debug(TAG, "SetLinkageInfoTask.run");
			// Set and Add both report success through notifyStateFlagPair and differ only in the
			// boolean (false for Set, true for Add). Del reports linkageId through
			// notifyStatePair.
			switch (this.operation) {
			case Set:
				this.updateLinkage();
				EventDispatcher2.getInstance().notifyStateFlagPair(this.deviceId, this.linkage.getEpid(), false);
				break;
			case Get:
				this.fetchLinkages();
				EventDispatcher2.getInstance().notifyStateList(this.deviceId, this.linkages);
				break;
			case Add:
				this.sendLinkageChange(true);
				EventDispatcher2.getInstance().notifyStateFlagPair(this.deviceId, this.linkage.getEpid(), true);
				break;
			case Del:
				this.sendLinkageChange(false);
				EventDispatcher2.getInstance().notifyStatePair(this.deviceId, this.linkageId);
				break;
			default:
				break;
			} 
		} catch(ab e) {
			// Unpack the connection error.
			org.jivesoftware.smack.c.m error = e.a();
			e.printStackTrace();
			// A "recipient-unavailable" condition yields the gateway's offline message, and any
			// other ab is described by the service.
			if(error != null && error.a() != null 
					&& "recipient-unavailable".equals(error.a())) {
					message = this.host.getOfflineMessage(gatewayId);
			} else {
				message = service.describeConnectionError(e);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			message = service.getString(Resources2.Strings.illegal_state);
		} catch (Exception e){ 
			e.printStackTrace();
			message = service.getString(Resources2.Strings.unknown_error);
		} finally {
			// pauseGateway runs on every path, before any failure callback below.
			this.host.pauseGateway();
		}
		
		// A failure callback is sent only when a catch set message, using the same per-operation
		// methods as cancel().
		if (message != null) {
			switch (this.operation) {
			case Set:
				EventDispatcher2.getInstance().notifyStateFlag(this.deviceId, this.linkage.getEpid(), message, false);
				break;
			case Get:
				EventDispatcher2.getInstance().notifyStateEvent(this.deviceId, message);
				break;
			case Add:
				EventDispatcher2.getInstance().notifyStateFlag(this.deviceId, this.linkage.getEpid(), message, true);
				break;
			case Del:
				EventDispatcher2.getInstance().notifyStateTriple(this.deviceId, this.linkageId, message);
				break;
			default:
				break;
			} 
		}
	}
}
