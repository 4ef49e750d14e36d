/*
 * Sends one ReceiptPacket stamped with a sequence number from the session counter and does not
 * wait for a reply. The counter is raised before each send, so with a stored value of 4 the
 * receipt carries "5". Send failures are not caught here: they leave run after pauseGateway has
 * run.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;
import com.sn.xmpp.packet.ReceiptPacket;

import org.jivesoftware.smack.aa;

public class ReceiptMessageTask extends BaseTask{

	private static final String TAG = ReceiptMessageTask.class.getCanonicalName();

	XmppManager session = null;
	
	public ReceiptMessageTask( XmppManager session) {
		// Adding this.toString() to the hash gives each instance its own tag, unlike the fixed
		// class-only tags of the other tasks.
		tag = StringUtils.sha1ForClass( ReceiptMessageTask.class, this.toString());
		setPriority( TaskManager.TaskPriority.vip);
		this.session = session;
	}	
	

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void run() {
		LogUtils.debug( TAG, "ReceiptMsgTask.run");

		aa connection = session.getXmppConnection();
		
		ReceiptPacket receipt = new ReceiptPacket();

		// each receipt carries the next value of the session counter
		session.setErrorCode( session.getErrorCode()+1);
		receipt.setSequence( session.getErrorCode()+"");
		
		try {
			// Without a catch, an exception here skips keepAlive but still reaches finally.
			connection.a( receipt);
			session.keepAlive();
		} finally {
			session.pauseGateway();
		}
		
		
	}

}
