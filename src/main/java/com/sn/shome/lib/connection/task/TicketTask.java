/*
 * Fetches a ticket with a TicketPacket at vip priority and, on success, stores it through
 * host.setTicket. run calls requestTicket and then setTicket. Failures dispatch nothing; they only
 * set msg. After host.pauseGateway has run in the finally block, a non-null msg leads to a call to
 * host.syncData.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.TicketPacket;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

/**
 * Request ticket
 */
public class TicketTask extends BaseTask{
	private static final String TAG = TicketTask.class.getCanonicalName();
	
	/**
	 * Request host
	 */
	private XmppManager host;
	
	/**
	 * Ticket
	 */
	private String ticket;
	
	/**
	 * Jid
	 */
	private String jid;

	public TicketTask(XmppManager host){
		// The tag depends only on the class, so all TicketTask instances share it.
		this.tag = StringUtils.sha1ForClass(TicketTask.class);
		this.setPriority(TaskManager.TaskPriority.vip);
		
		this.host = host;
	}

	/**
	 * Request ticket id
	 */
	private void requestTicket() throws Exception {
		aa con = this.host.getXmppConnection();
		
		TicketPacket tp = new TicketPacket();
		tp.a(d.a_2.a);
		this.jid = o.f( con.p() );

		// Create a listen filter
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(
											new org.jivesoftware.smack.b.d(tp.s()), 
											new org.jivesoftware.smack.b.e(d.class));
		// Listen 
		i collector = con.a(filter);
		
		// Send request message
		con.a(tp);
		
		// Wait for result
		d result = (d) collector.a(z.b());
		collector.a();
		
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			// keepAlive is called for any reply, before the error check.
			this.host.keepAlive();
		}
		
		// Process the result
		if( result.q() == d.a_2.d ) {
			// An error-typed reply becomes ab with its v() text; a reply of a class other than
			// TicketPacket becomes a plain Exception.
			throw new ab(result.v());
		}else if( result instanceof TicketPacket ) {
			TicketPacket tpr = (TicketPacket) result;
			this.ticket = tpr.getTicket();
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
	}
	
	@Override
	public void run() {
		LogUtils.debug(TAG, "GetTicketTask.run");
		
		SmartService service = this.host.getSmartService();
		String msg = null;
		
		try {
			// Request ticket from the server
			requestTicket();
			
			LogUtils.debug(TAG, "GetTicket Success");
			
			this.host.setTicket(ticket);
		} catch (ab xmppE) {
			xmppE.printStackTrace();
			// msg serves only as a failure flag here; its text is never logged or dispatched.
			msg = service.describeConnectionError(xmppE);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			// This keeps the exception's own message; if getMessage() returns null, msg stays null
			// and syncData is not called.
			msg = ise.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			// The same null case applies: a failure with no message skips the syncData call.
			msg = e.getMessage();
		} finally {
			this.host.pauseGateway();
		}
		
		if( msg != null ) {
			// This is reached after the finally block, so pauseGateway has already run when
			// syncData is called.
			LogUtils.debug(TAG, "GetTicket Failure,Try again");
			this.host.syncData();
		}
	}
}
