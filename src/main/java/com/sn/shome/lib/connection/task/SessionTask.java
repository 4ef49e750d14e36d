/*
 * Opens the session for XmppManager: openSession sends an EnableRequest in urn:nexuc:sm, waits for
 * an EnableResponse, then sends a second EnableRequest in urn:nexuc:message and calls keepAlive.
 * run records the outcome with setConnecting and calls pauseGateway either way.
 */
package com.sn.shome.lib.connection.task;

import com.sn.xmpp.packet.EnableRequest;
import com.sn.xmpp.packet.EnableResponse;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class SessionTask extends BaseTask {
	XmppManager connection = null;

	public SessionTask(XmppManager connection) {
		super();
		this.tag = StringUtils.sha1ForClass(SessionTask.class);
		setPriority(TaskManager.TaskPriority.vip);
		this.connection = connection;
	}

	private void enableMessages() {
		aa connection = this.connection.getXmppConnection();
		EnableRequest startMessagePacket = new EnableRequest();
		startMessagePacket.setNamespace("urn:nexuc:message");
		connection.a(startMessagePacket);
	}

	@Override
	public String getTag() {
		return tag;
	}

	public void openSession() throws ab {
		aa connection = this.connection.getXmppConnection();
		EnableRequest startSessionPacket = new EnableRequest();
		startSessionPacket.setNamespace("urn:nexuc:sm");
		// The collector is created before the request is sent, so a response arriving right after
		// the send can still be taken.
		i collector = connection.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.e(EnableResponse.class)));
		connection.a(startSessionPacket);
		EnableResponse response = (EnableResponse) collector.a(z.b());
		// collector.a() is called before the null check, so it runs on both outcomes.
		collector.a();
		// A null response becomes an ab, so enableMessages and keepAlive run only after a response
		// arrives.
		if (response == null) {
			throw new ab("No response from the server.");
		}
		enableMessages();
		this.connection.keepAlive();
	}

	/**
	 * 创建session。
	 */
	@Override
	public void run() {
		try {
			openSession();
			// Reached only when openSession returns normally; any exception, ab included, sets
			// false instead.
			this.connection.setConnecting(true);
		} catch (Exception e) {
			this.connection.setConnecting(false);
		}
		connection.pauseGateway();
	}
}
