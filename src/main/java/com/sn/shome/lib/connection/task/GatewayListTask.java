/*
 * Fetches the gateway list as the items of a RosterIq reply and hands them to the shared
 * CallbackRegistry2. run calls requestGwList, which sends a RosterIq of type d.a_2.a and keeps the
 * reply's getItems in gwList. On success, run records a cache value under TAG ten seconds ahead
 * and then calls notifyMessageList. Every failure goes to notifyMessageId with the error text,
 * cancel calls it with null, and host.pauseGateway ends every run.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.RosterIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

/**
 * Get gateway list
 */
public class GatewayListTask extends BaseTask{
	private static final String TAG = GatewayListTask.class.getCanonicalName();
	
	/**
	 * Request host
	 */
	private XmppManager host;
	
	/**
	 * Receiver of the gateway list
	 */
	private CallbackRegistry2 cache;
	
	/**
	 * Gateway list
	 */
	private List gwList;
	
	public GatewayListTask(XmppManager host){
		// The tag depends only on the class, so every GatewayListTask carries the same tag.
		this.tag = StringUtils.sha1ForClass(GatewayListTask.class);
		this.setFinished(false);
		this.setPriority(TaskManager.TaskPriority.mutual);
		
		this.host = host;
		// cache is the CallbackRegistry2 singleton, so the list and errors go through the same
		// registry that other tasks use.
		this.cache = CallbackRegistry2.getInstance();
	}
	
	/**
	 * Request contacts (gateway list)
	 */
	private void requestGwList() throws Exception{
		aa conn = host.getXmppConnection();
		
		// Get all item from the server, create the message
		RosterIq ri = new RosterIq();
		// The type is set before the filter is built from the packet's s() value, so the request
		// is fully prepared before it is sent.
		ri.a(d.a_2.a);
		
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(ri.s()), new org.jivesoftware.smack.b.e(d.class));
		i collector = conn.a(filter);
		
		// Send request message
		conn.a(ri);

		// Wait for the response
		d result = (d) collector.a( z.b() );
		collector.a();

		// Check the response
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			host.keepAlive();
		}
		
		if( result.q() == d.a_2.d ) {
			throw new ab(result.v());
		}else if( result instanceof RosterIq ) {
			RosterIq response = (RosterIq) result;
			this.gwList = response.getItems();
		}else{
			throw new Exception("Unknow response from the server.");
		}		
	}
	
	@Override
	public String getTag() {
		return tag;
	}
	
	@Override
	public void cancel() {
		// Call parent implementation
		super.cancel();
		
		// Cancel sends a null id, while a failed run sends the error text, so receivers can tell
		// the two cases apart.
		this.cache.notifyMessageId(null);
	}	

	@Override
	public void run() {
		LogUtils.debug(TAG, "GetGWListTask.run");
		
		SmartService service = this.host.getSmartService();
		String err = null;
		
		// On success, the cache value is now plus 10 * 1000 ms; a run at 1,000,000 stores
		// 1,010,000. It is written before the list is dispatched, and only if requestGwList
		// returns normally.
		try {
			// Request information from the server
			requestGwList();
			
			// Update cache
			this.host.setCacheValue(TAG, System.currentTimeMillis() + 10 * 1000);
			
			// Dispatch gateway list
			this.cache.notifyMessageList(gwList);
		} catch (ab xmppE) {
			xmppE.printStackTrace();
			err = service.describeConnectionError(xmppE);
			// Each failure path reports through notifyMessageId instead of notifyMessageList, so a
			// run produces either the list or an error text.
			this.cache.notifyMessageId(err);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			err = service.getString(Resources2.Strings.illegal_state);
			this.cache.notifyMessageId(err);
		} catch (Exception e) {
			e.printStackTrace();
			err = service.getString(Resources2.Strings.unknown_error);
			this.cache.notifyMessageId(err);
		} finally {
			this.host.pauseGateway();
		}
	}
}
