/*
 * Requests an independent password with a PasswordPacket and reports it through
 * NotificationDispatcher. run calls requestIndependentPwd, which stores the reply's getPassword in
 * pwd, and then calls dispatchIndependentPwd. Every failure calls dispatchIndependentPwdError with
 * a message, cancel calls it with null, and host.pauseGateway ends every run.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.PasswordPacket;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

/**
 * Get independent password
 */
public class IndependentPwdTask extends BaseTask{
	private static final String TAG = IndependentPwdTask.class.getCanonicalName();
	
	/**
	 * Request host
	 */
	private XmppManager host;
	
	/**
	 * Independent password
	 */
	private String pwd;

	public IndependentPwdTask(XmppManager host){
		// The tag depends only on the class, so all instances share it.
		this.tag = StringUtils.sha1ForClass(IndependentPwdTask.class);
		this.setPriority(TaskManager.TaskPriority.common);
		
		this.host = host;
	}

	/**
	 * Request independent password
	 * 
	 * @throws ab			exception from smack
	 */
	private void requestIndependentPwd() throws ab{
		aa con = this.host.getXmppConnection();
		
		// Create a packet, request independent password
		PasswordPacket pp = new PasswordPacket();
		pp.a(d.a_2.a);
		
		// Create a filter, receive the response packet
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(pp.s()), new org.jivesoftware.smack.b.e(d.class));
		i collector = con.a(filter);
		
		// Send request message to the server
		con.a(pp);
		
		// Wait for the response
		PasswordPacket result = (PasswordPacket) collector.a( z.b() );
		// The reply was cast straight to PasswordPacket, so a reply of another class fails with
		// ClassCastException. run reports that as unknown_error, because there is no separate
		// unknown-response branch.
		collector.a();
		
		// Check the response
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			// keepAlive runs for any non-null reply, including an error-typed one.
			this.host.keepAlive();
		}
		
		// Process the response
		if( result.q() == d.a_2.d ) {
			// An error-typed reply is rethrown as ab with its v() text, which run turns into a
			// message with describeConnectionError.
			throw new ab(result.v());
		}
		// This is reached only for a non-error reply, and the value is dispatched by run as is.
		this.pwd = result.getPassword();
	}
	
	@Override
	public String getTag() {
		return this.tag;
	}
	
	@Override
	public void cancel() {
		// Call parent implementation
		super.cancel();
		
		// A null message marks cancellation; failed runs pass a message string instead.
		NotificationDispatcher.getInstance().dispatchIndependentPwdError(null);
	}	
	
	@Override
	public void run() {
		LogUtils.debug(TAG, "GetIndependentPwdTask.run");
		
		SmartService service = this.host.getSmartService();
		String msg = null;
		
		try {
			// Request information from the server
			requestIndependentPwd();
			
			// Dispatch password
			NotificationDispatcher.getInstance().dispatchIndependentPwd(pwd);
		} catch (ab xmppE) {
			xmppE.printStackTrace();
			xmppE.a();
			msg = service.describeConnectionError(xmppE);
			NotificationDispatcher.getInstance().dispatchIndependentPwdError(msg);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			msg = service.getString(Resources2.Strings.illegal_state);
			NotificationDispatcher.getInstance().dispatchIndependentPwdError(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg = service.getString(Resources2.Strings.unknown_error);
			NotificationDispatcher.getInstance().dispatchIndependentPwdError(msg);
		} finally {
			// pauseGateway runs after both success and every failure branch.
			this.host.pauseGateway();
		}
	}
}
