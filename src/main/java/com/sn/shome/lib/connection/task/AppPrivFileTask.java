/*
 * Fetches an application's persistent-data item from the server in two round trips and reports it
 * through EventDispatcher2. run calls requestFileInfo, which sends a timed PrivateDataIq built
 * from appName, appVersion and token and keeps the reply's item in fileInfo. When that item is
 * non-null, it sends a second, untimed PrivateDataIq keyed by the item's key and replaces fileInfo
 * with the second reply's item. Each failure becomes a message string. Whatever happens, run calls
 * host.pauseGateway and then dispatchPrivateDataFinished, whose error is null only when no
 * exception was thrown.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.PrivateDataIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;

/**
 * Get application's persistent data
 */
public class AppPrivFileTask extends BaseTask{
	private static final String TAG = AppPrivFileTask.class.getCanonicalName();
	
	/**
	 * Application name
	 */
	private String appName;
	
	/**
	 * Application version
	 */
	private String appVersion;
	
	/**
	 * Request host
	 */
	private XmppManager host;
	
	/**
	 * File info (in the server)
	 */
	private PrivateDataIq.PrivateDataItem fileInfo;
	
	/**
	 * Key for the application persistent file
	 */
	private String token;
	
	public AppPrivFileTask(String appName, String appVersion, XmppManager host){
		// The tag is built from the class together with appName and appVersion, so tasks for the
		// same application and version are given matching tags.
		this.tag = StringUtils.sha1ForClass(AppPrivFileTask.class, appName, appVersion);
		this.setFinished(false);
		this.setPriority(TaskManager.TaskPriority.mutual);
		
		this.appName = appName;
		this.appVersion = appVersion;
		this.host = host;
	}

	@Override
	public String getTag() {
		return tag;
	}
	
	/**
	 * Request application persistent file
	 */
	public void requestFileInfo() throws Exception{
		aa conn = host.getXmppConnection();
		
		// Request file information
		PrivateDataIq pdi = new PrivateDataIq(appName, appVersion, token);
		pdi.setTimed(true);
		
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(pdi.s()), new org.jivesoftware.smack.b.e(d.class));
		i collector = conn.a(filter);
		
		// Send request message
		conn.a(pdi);
		
		// Wait for result
		d result = (d) collector.a(20000);
		collector.a();
		
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			// keepAlive is called as soon as any reply arrives, before its type is checked, so an
			// error reply also counts.
			host.keepAlive();
		}
		
		// A reply whose q() equals d.a_2.d is rethrown as ab carrying its v() text, and run turns
		// it into a message with describeConnectionError.
		if( result.q() == d.a_2.d ) {
			throw new ab(result.v());
		}else if( result instanceof PrivateDataIq ) {
			PrivateDataIq response = (PrivateDataIq) result;
			// If the first reply carries no item, fileInfo stays null and the second request is
			// skipped. run then still dispatches the null item as a success.
			this.fileInfo = response.getItem();
			
			// Request the file by its key
			if( this.fileInfo != null ){
				// The second request keeps appName and appVersion but swaps the token for the key
				// taken from the first reply.
				pdi = new PrivateDataIq(appName, appVersion, this.fileInfo.getKey());
				pdi.setTimed(false);
				
				// Listen
				filter = new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(pdi.s()), new org.jivesoftware.smack.b.e(d.class));
				collector = conn.a(filter);
				
				// Send request message
				conn.a(pdi);
				
				// Wait for result
				result = (d) collector.a(20000);
				collector.a();
				
				if ( result == null ){
					throw new ab("No response from the server.");
				}else{
					host.keepAlive();
				}
				
				if( result.q() == d.a_2.d ) {
					throw new ab(result.v());
				}else if( result instanceof PrivateDataIq ) {
					response = (PrivateDataIq) result;
					// This overwrites the item from the first reply, so the first item is only
					// used to supply the key.
					this.fileInfo = response.getItem();
				}else{
					throw new Exception("Unknow response from the server.");
				}
			}
		}else{
			// Any other reply type becomes a plain Exception, which run reports as unknown_error.
			throw new Exception("Unknow response from the server.");
		}
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "GetAppPriveFileTask.run");
		
		SmartService service = this.host.getSmartService();
		String err = null;
		
		try {
			// Request information from the server
			requestFileInfo();
			
			// Dispatch file information
			EventDispatcher2.getInstance().dispatchPrivateData(this.appName, this.appVersion, this.fileInfo);
		} catch (ab xmppE) {
			xmppE.printStackTrace();
			err = service.describeConnectionError(xmppE);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			err = service.getString(Resources2.Strings.illegal_state);
		} catch (Exception e) {
			e.printStackTrace();
			err = service.getString(Resources2.Strings.unknown_error);
		} finally {
			// pauseGateway runs on every path, including success, and always before the finished
			// event is dispatched.
			this.host.pauseGateway();
			if( err != null ) LogUtils.warning(TAG, err);
			
			// Dispatch message
			EventDispatcher2.getInstance().dispatchPrivateDataFinished(this.appName, this.appVersion, err);
		}
	}
}
