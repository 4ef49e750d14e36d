/*
 * Loads a profile with a ProfileIq and reports its fields through NotificationDispatcher.
 * requestPersonalInfo derives userJid from o.f(con.p()), sets it on the request with n, and stores
 * the reply's getProfile in info. run then dispatches the phone, user id, name, email, that jid
 * and the avatar. Failures go to dispatchPersonalInfoError with a message, cancel calls it with
 * null, and host.pauseGateway closes every run.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.ProfileIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

/**
 * Get personal information
 */
public class PersonalInfoTask extends BaseTask{
	private static final String TAG = PersonalInfoTask.class.getCanonicalName();
	
	/**
	 * Request host
	 */
	private XmppManager host;
	
	/**
	 * Personal information
	 */
	private ProfileIq.Profile info;
	
	/**
	 * User jid
	 */
	private String userJid;
	
	public PersonalInfoTask(XmppManager host){
		// The tag depends only on the class, so every instance carries the same tag.
		this.tag = StringUtils.sha1ForClass(PersonalInfoTask.class);
		this.setPriority(TaskManager.TaskPriority.common);
		
		this.host = host;
	}

	/**
	 * Request personal info
	 */
	private void requestPersonalInfo() throws Exception {
		aa con = this.host.getXmppConnection();
		
		ProfileIq pi = new ProfileIq();
		pi.a(d.a_2.a);
		// userJid is kept in a field because run passes it to dispatchPersonalInfo alongside the
		// profile fields.
		this.userJid = o.f( con.p() );
		pi.n( this.userJid );

		// Create a listen filter
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(
											new org.jivesoftware.smack.b.d(pi.s()), 
											new org.jivesoftware.smack.b.e(d.class));
		// Listen 
		i collector = con.a(filter);
		
		// Send request message
		con.a(pi);
		
		// Wait for result
		d result = (d) collector.a(z.b());
		collector.a();
		
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			// keepAlive is called for any reply before its type is checked, so an error reply also
			// refreshes it.
			this.host.keepAlive();
		}
		
		// Process the result
		if( result.q() == d.a_2.d ) {
			// An error-typed reply becomes ab with its v() text; a reply of a class other than
			// ProfileIq becomes a plain Exception below.
			throw new ab(result.v());
		}else if( result instanceof ProfileIq ) {
			ProfileIq pir = (ProfileIq) result;
			
			// If getProfile returns null, run throws NullPointerException on info.getPhone() and
			// reports it as unknown_error.
			this.info = pir.getProfile();
		}else{
			throw new Exception("Unknow response from the server.");
		}		
	}
	
	@Override
	public String getTag() {
		return this.tag;
	}
	
	@Override
	public void cancel() {
		// Call parent implementation
		super.cancel();
		
		// Cancel passes a null message, while failed runs pass a description of the error.
		NotificationDispatcher.getInstance().dispatchPersonalInfoError(null);
	}
	
	@Override
	public void run() {
		LogUtils.debug(TAG, "GetPersonalInfoTask.run");
		
		SmartService service = this.host.getSmartService();
		String msg = null;
		
		try {
			// Request personal information from the server
			requestPersonalInfo();
			
			// Dispatch personal information
			NotificationDispatcher.getInstance().dispatchPersonalInfo(
					this.info.getPhone(), 
					this.info.getUserId(), 
					this.info.getName(),
					this.info.getEmail(), 
					this.userJid, 
					this.info.getAvatar());
		} catch (ab xmppE) {
			xmppE.printStackTrace();
			msg = service.describeConnectionError(xmppE);
			NotificationDispatcher.getInstance().dispatchPersonalInfoError(msg);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			msg = service.getString(Resources2.Strings.illegal_state);
			NotificationDispatcher.getInstance().dispatchPersonalInfoError(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg = service.getString(Resources2.Strings.unknown_error);
			NotificationDispatcher.getInstance().dispatchPersonalInfoError(msg);
		} finally {
			// pauseGateway runs on every path, after any dispatch.
			this.host.pauseGateway();
		}
	}
}
