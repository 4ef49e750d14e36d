/*
 * Runs one keep-alive check on an XMPP session by sending a ping packet and waiting for a reply. A
 * reply refreshes the session's keep-alive and reports success through NetworkEvents. Any
 * exception is reported as a failure with its message, and the gateway is paused after every
 * attempt.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.b.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class PingTask extends BaseTask {
	
	XmppManager session = null;
	
	public PingTask( XmppManager session) {
		// Every PingTask gets the same tag, derived from the class, which getTag returns.
		tag = StringUtils.sha1ForClass(PingTask.class);
		setPriority( TaskManager.TaskPriority.vip);
		this.session = session;
	}

	private void requestServerAck() throws ab {
		aa connHandle = session.getXmppConnection();
		org.jivesoftware.a.b.a.a_2 ping = new org.jivesoftware.a.b.a.a_2();
		i replyCollector = connHandle.a( new org.jivesoftware.smack.b.a_2( new d( ping.s()), new org.jivesoftware.smack.b.e( org.jivesoftware.smack.c.d.class)));
		connHandle.a( ping);
		org.jivesoftware.smack.c.d replyPacket = (org.jivesoftware.smack.c.d) replyCollector.a( z.b());
		replyCollector.a();
		// A null result from the wait means no reply arrived, so keepAlive is reached only when a
		// packet came back.
		if ( replyPacket == null) {
			throw new ab( "No response from the server.");
		}
		session.keepAlive();
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void run() {
		Exception error = null;
		try {
			requestServerAck();
			NetworkEvents.getInstance().onPingSuccess();
		}
		catch ( ab e) {
			error = e;
		}
		catch ( IllegalStateException e) {
			error = e;
		}
		catch (Exception e) {
			error = e;
		}
		finally {
			// This runs on success and failure alike, before any failure is reported.
			session.pauseGateway();
			if ( error != null) {
				// Exceptions from the failure listener are printed so they do not escape run.
				try {
					NetworkEvents.getInstance().onPingFailure( error.getMessage());
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
