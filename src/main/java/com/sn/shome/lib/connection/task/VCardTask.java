/*
 * Fetches a user's vCard and passes its first photo's bytes and type to CallbackRegistry2.
 * requestVCard builds the request from org.jivesoftware.a.a.e and calls m with the wanted id only
 * when it differs from the connection's own jid. On a VCardIq reply it keeps the first entry of
 * getPhotos. run sends notifyMessageBytes on success or notifyMessageText with an error text on
 * failure, cancel sends notifyMessageText with null, and host.pauseGateway ends every run.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.VCardIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

/**
 * Request vCard
 */
public class VCardTask extends BaseTask{
	private static final String TAG = VCardTask.class.getCanonicalName();
	
	/**
	 * Request host
	 */
	private XmppManager host;
	
	/**
	 * User id
	 */
	private String userId;
	
	/**
	 * vCard's photo
	 */
	private byte[] photo;
	
	/**
	 * Photo type
	 */
	private String photoType;
	
	public VCardTask(XmppManager host, String userId){
		// The tag includes userId, so requests for different users carry different tags.
		this.tag = StringUtils.sha1ForClass(VCardTask.class, userId);
		this.setPriority(TaskManager.TaskPriority.intelligent);
		// 2 * 60 * 1000 gives a timeout of 120000 ms, two minutes.
		this.setTimeout(2 * 60 * 1000);
		
		this.host = host;
		this.userId = userId;
	}

	/**
	 * Request vCard
	 */
	private void requestVCard() throws Exception {
		aa con = this.host.getXmppConnection();
		
		// Create a packet
		org.jivesoftware.a.a.e vc = new org.jivesoftware.a.a.e();
		String userJid = o.f( con.p() );
		// A null user id asks for the connection's own vCard, dispatched under its own id.
		if( this.userId == null ){
			this.userId = userJid;
		}
		// The comparison runs after the null substitution, so a null id is never passed to m, and
		// a request for the own jid skips m entirely.
		if( !userJid.equals(this.userId) ){
			vc.m(this.userId);
		}
		vc.a(d.a_2.a);
		
		// Create a listen filter
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(
											new org.jivesoftware.smack.b.d(vc.s()), 
											new org.jivesoftware.smack.b.e(d.class));
		// Listen 
		i collector = con.a(filter);
		
		// Send request message
		con.a(vc);
		
		// Wait for result
		d result = (d) collector.a(z.b());
		collector.a();
		
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			// keepAlive runs for any reply, including error replies.
			this.host.keepAlive();
		}
		
		// Process the result
		if( result.q() == d.a_2.d ) {
			// An error-typed reply becomes ab with its v() text; a reply of any other class than
			// VCardIq becomes a plain Exception.
			throw new ab(result.v());
		}else if( result instanceof VCardIq ) {
			VCardIq vCard = (VCardIq) result;
			List photos = vCard.getPhotos();
			// Only the first photo is used. With an empty list, photo and photoType stay null, and
			// run still sends them through notifyMessageBytes.
			if( photos.size() > 0 ){
				this.photo = ((VCardIq.VCardPhoto)photos.get(0)).getData();
				this.photoType = ((VCardIq.VCardPhoto)photos.get(0)).getType();
			}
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
		
		// Because requestVCard may have replaced a null userId with the own jid, the id sent here
		// depends on whether the request had already started.
		CallbackRegistry2.getInstance().notifyMessageText(this.userId, null);
	}
	
	@Override
	public void run() {
		LogUtils.debug(TAG, "GetVCardTask.run");
		
		SmartService service = this.host.getSmartService();
		String msg = null;
		
		try {
			// Request vCard from the server
			requestVCard();
			
			// Dispatch photo array
			CallbackRegistry2.getInstance().notifyMessageBytes(this.userId, this.photo, this.photoType);
		} catch (ab xmppE) {
			xmppE.printStackTrace();
			xmppE.a();
			msg = service.describeConnectionError(xmppE);
			CallbackRegistry2.getInstance().notifyMessageText(this.userId, msg);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			// Unlike the ab branch, this path sends a fixed resource string rather than a
			// description of the exception.
			CallbackRegistry2.getInstance().notifyMessageText(this.userId, service.getString(Resources2.Strings.illegal_state));
		} catch (Exception e) {
			e.printStackTrace();
			CallbackRegistry2.getInstance().notifyMessageText(this.userId, service.getString(Resources2.Strings.unknown_error));
		} finally {
			this.host.pauseGateway();
		}
	}
}
