/*
 * Exchanges the scheduled-task entries of one linkage with a gateway and reports the result
 * through EventDispatcher2. The Mode fixed at construction makes run call queryRoster for Get or
 * pushRoster for Set. Each sends a GwQuery to "<gatewayId>/GW" holding an EpsTimeRequest, and
 * registers the reply collector before the send. The roster list is shared: the first constructor
 * seeds it with one task to push, and queryRoster overwrites it with the reply's items, which run
 * then passes to notifyProfileList. Failures become a prompt string sent to a mode-specific
 * callback after pauseGateway.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.EpsTimeRequest;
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

public class LinkageInfoTask extends BaseTask {
	private static final String TAG = LinkageInfoTask.class.getCanonicalName();

	public static enum Mode {
		Get, Set
	};

	private Mode mode = null;
	private String linkageId = null;
	private String gatewayId = null;
	private String deviceId = null;
	private XmppManager connection = null;
	/**
	 * Raw list used in both directions: Set pushes its contents as they are, and a Get replaces it
	 * with the list returned by getItems. The second constructor leaves it empty.
	 */
	private List roster = new ArrayList();

	/**
	 * The tag hashes this class with gwId, devId and the task's tid, so two tasks for the same
	 * gateway, device and tid get the same tag; linkageId does not enter it.
	 */
	public LinkageInfoTask(String gwId, String devId, String linkageId, ScheduledTask task, Mode mode,
			XmppManager connection) {
		// unique tag
		this.tag = StringUtils.sha1ForClass(LinkageInfoTask.class, gwId, devId, task.getTid());
		this.setPriority(TaskManager.TaskPriority.common);
		this.setFinished(true);

		this.gatewayId = gwId;
		this.deviceId = devId;
		this.connection = connection;
		this.mode = mode;
		this.linkageId = linkageId;
		roster.add(task);
	}

	/**
	 * Unlike the other constructor, the tag depends only on scheduleId, which also becomes
	 * linkageId, and roster starts empty.
	 */
	public LinkageInfoTask(String gwId, String deviceId, String scheduleId, Mode mode, XmppManager connection) {
		// unique tag
		this.tag = StringUtils.sha1ForClass(LinkageInfoTask.class, scheduleId);
		this.setPriority(TaskManager.TaskPriority.common);
		this.setFinished(true);

		this.connection = connection;
		this.linkageId = scheduleId;
		this.gatewayId = gwId;
		this.deviceId = deviceId;
		this.mode = mode;
	}

	/**
	 * The request holds one ScheduledTask whose only set field is its tid, taken from linkageId.
	 * If the reply carries several EpsTimeRequest elements, the last one's items win; with none,
	 * roster keeps its earlier content.
	 */
	private void queryRoster() throws ab {
		aa xmpp = connection.getXmppConnection();
		GwQuery iqReq = new GwQuery();
		EpsTimeRequest eps = new EpsTimeRequest();
		ScheduledTask task = new ScheduledTask();
		task.setTid(linkageId);
		eps.addItem(task);

		iqReq.a(d.a_2.a);
		iqReq.m(String.format("%s/GW", gatewayId));
		iqReq.addElements(eps);

		// Create a packet collector to listen for a response
		org.jivesoftware.smack.i collector = xmpp.a(new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(iqReq.s()), new org.jivesoftware.smack.b.e(d.class)));

		// Send the packet
		xmpp.a(iqReq);

		// Wait for a response from the server, up to a timeout.
		d data = (d) collector.a(z.b());
		// Stop queuing packets.
		collector.a();
		// A null from the wait means no reply arrived; throwing here sends it through run's ab
		// handler like any other failure.
		if (data == null) {
			throw new ab("No response from the roster.");
		}

		connection.keepAlive();
		// A reply whose q() equals d.a_2.d is thrown with its v() text before any of its elements
		// are read.
		if (data.q() == d.a_2.d)
			throw new ab(data.v());
		if (data instanceof GwQuery) {
			List<XmlElement> elements = ((GwQuery) data).getElements();
			for (XmlElement e : elements) {
				if (e instanceof EpsTimeRequest) {
					roster = ((EpsTimeRequest) e).getItems();
				}
			}
		}
	}

	/**
	 * Sends the entire roster in one EpsTimeRequest, passing d.a_2.b to a() where queryRoster
	 * passes d.a_2.a. A successful reply is only checked, never read.
	 */
	private void pushRoster() throws ab {
		aa xmpp = connection.getXmppConnection();
		GwQuery iqReq = new GwQuery();
		EpsTimeRequest eps = new EpsTimeRequest();
		eps.setItems(roster);

		iqReq.a(d.a_2.b);
		iqReq.m(String.format("%s/GW", gatewayId));
		iqReq.addElements(eps);

		// Create a packet collector to listen for a response
		org.jivesoftware.smack.i collector = xmpp.a(new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(iqReq.s()), new org.jivesoftware.smack.b.e(d.class)));

		// Send the packet
		xmpp.a(iqReq);

		// Wait for a response from the server, up to a timeout.
		d data = (d) collector.a(z.b());
		// Stop queuing packets.
		collector.a();
		if (data == null) {
			throw new ab("No response from the roster.");
		}

		connection.keepAlive();
		if (data.q() == d.a_2.d)
			throw new ab(data.v());
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * Fires the same callback the failure path uses for this mode, with null in place of a prompt
	 * message.
	 */
	@Override
	public void cancel() {
		super.cancel();

		// Notify callback to cancel message.
		switch (mode) {
		case Set:
			EventDispatcher2.getInstance().notifyProfileTriple(deviceId, linkageId, null);
			break;
		case Get:
			EventDispatcher2.getInstance().notifyProfileEvent(deviceId, linkageId, null);
			break;
		}
	}

	@Override
	public void run() {
		// Stays null when the request and its success callback complete; each catch below sets it.
		String promptMsg = null;
		SmartService smartService = connection.getSmartService();
		try {
			LogUtils.debug(TAG, "SetLinkageInfoTask.run");
			switch (mode) {
			case Set:
				pushRoster();
				EventDispatcher2.getInstance().notifyProfileEventPair(deviceId, linkageId);
				break;
			case Get:
				queryRoster();
				EventDispatcher2.getInstance().notifyProfileList(deviceId, linkageId, roster);
				break;
			}
		} catch (ab e) {
			m error = e.a();
			e.printStackTrace();
			// When the ab carries an m whose a() is "recipient-unavailable", the gateway's offline
			// text is used. Every other ab is described by describeConnectionError.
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
			// Runs on success and failure alike, and before any failure callback below.
			connection.pauseGateway();
		}

		// Notify message callback.
		if (promptMsg != null) {
			switch (mode) {
			case Set:
				EventDispatcher2.getInstance().notifyProfileTriple(deviceId, linkageId, promptMsg);
				break;
			case Get:
				EventDispatcher2.getInstance().notifyProfileEvent(deviceId, linkageId, promptMsg);
				break;
			}
		}
	}
}
