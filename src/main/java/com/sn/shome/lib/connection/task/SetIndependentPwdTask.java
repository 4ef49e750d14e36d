/*
 * Sends the MD5 hex of a password in a PasswordPacket, waits for one reply, and reports through
 * NotificationDispatcher. Success calls notifyTyping with the hashed value. Failure calls
 * notifySessionConnected with a message, and cancel calls it with null. The hash is computed once
 * in the constructor, so only the hashed value is kept in a field.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.PasswordPacket;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class SetIndependentPwdTask  extends BaseTask {

	private static final String TAG = SetIndependentPwdTask.class.getCanonicalName();

	private XmppManager session;
	private String encryptedPassword;

	public SetIndependentPwdTask( XmppManager session, String password) {
		tag = StringUtils.sha1ForClass( SetIndependentPwdTask.class);
		setPriority( TaskManager.TaskPriority.mutual);

		// Marked finished right away, as PresenceReportTask is, while the file tasks start
		// unfinished.
		setFinished( true);

		this.session = session;
		// md5Hex runs on whichever thread constructs the task, not in run.
		encryptedPassword = HashUtil.getInstance().md5Hex( password);
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		NotificationDispatcher.getInstance().notifySessionConnected( null);
	}

	private void setPassword() throws ab {

		aa connection = session.getXmppConnection();
		PasswordPacket passwdPacket = new PasswordPacket();
		passwdPacket.a( d.a_2.b);
		passwdPacket.setPassword( encryptedPassword);
		i replyCollector = connection.a( new org.jivesoftware.smack.b.a_2( new org.jivesoftware.smack.b.d( passwdPacket.s()), new org.jivesoftware.smack.b.e( d.class)));
		connection.a( passwdPacket);
		d replyPacket = (d) replyCollector.a( z.b());
		replyCollector.a();
		// A null reply raises ab. keepAlive runs only once some reply exists, and a reply of type
		// d.a_2.d is then thrown with its v() text.
		if ( replyPacket == null) {
			throw new ab( "No response from the server.");
		}
		session.keepAlive();
		
		if ( replyPacket.q() == d.a_2.d) {
			throw new ab( replyPacket.v());
		}
	}

	@Override
	public void run() {

		LogUtils.debug( TAG, "SetIndependentPwdTask.run");
		String errorMsg = null;
		SmartService service = session.getSmartService();
		try {
			setPassword();
			// Reached only when setPassword returns without throwing; the value passed is the
			// hash, not the password.
			NotificationDispatcher.getInstance().notifyTyping( encryptedPassword);

		} 
		catch ( ab e) {
			e.printStackTrace();
			errorMsg = service.describeConnectionError( e);
			NotificationDispatcher.getInstance().notifySessionConnected( errorMsg);
			// A return inside the catch still runs finally, so pauseGateway happens on this path
			// too; the other catches fall through to it.
			return;
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
			NotificationDispatcher.getInstance().notifySessionConnected( service.getString( Resources2.Strings.illegal_state));
		} 
		catch ( Exception e) {
			e.printStackTrace();
			NotificationDispatcher.getInstance().notifySessionConnected( service.getString( Resources2.Strings.unknown_error));
		} 
		finally {
			session.pauseGateway();
		}

	}

}
