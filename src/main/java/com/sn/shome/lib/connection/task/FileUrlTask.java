package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.PrivateFileIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

/**
 * Get application's url data
 */
public class FileUrlTask extends BaseTask{
	private static final String TAG = FileUrlTask.class.getCanonicalName();
	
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
	 * File url
	 */
	private String url;
	
	/**
	 * File url list
	 */
	private List urls = null;
	
	/**
	 * Key for the application persistent file
	 */
	private String token;
	
	public FileUrlTask(String appName, String appVersion, String token, XmppManager host){
		// token is not part of the tag, so tasks for the same appName and appVersion but different
		// tokens share one tag.
		this.tag = StringUtils.sha1ForClass(FileUrlTask.class, appName, appVersion);
		this.setFinished(false);
		this.setPriority(TaskManager.TaskPriority.common);
		
		this.appName = appName;
		this.appVersion = appVersion;
		this.token = token;
		this.host = host;
	}

	@Override
	public String getTag() {
		return tag;
	}
	
	/**
	 * Get application url by the server
	 */
	public void requestUrl() throws Exception{
		aa conn = host.getXmppConnection();
		
		// Get url from the server
		PrivateFileIq pdi = new PrivateFileIq(appName, appVersion, token);
		
		org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(pdi.s()), new org.jivesoftware.smack.b.e(d.class));
		i collector = conn.a(filter);
		
		// Send request message
		conn.a(pdi);
		
		// Wait for result
		d result = (d) collector.a(z.b());
		collector.a();
		
		if ( result == null ){
			throw new ab("No response from the server.");
		}else{
			// keepAlive runs for any reply, including error replies, before the reply type is
			// checked.
			host.keepAlive();
		}
		
		// An error-typed reply is rethrown as ab with its v() text; a reply of any other class
		// than PrivateFileIq becomes a plain Exception below.
		if( result.q() == d.a_2.d ) {
			throw new ab(result.v());
		}else if( result instanceof PrivateFileIq ) {
			PrivateFileIq response = (PrivateFileIq) result;
			// If getPath returns null, the startsWith check throws NullPointerException, which run
			// reports as unknown_error.
			this.url = response.getPath();
			this.urls = response.getEntries();
			// Prefix the scheme when the server omits it
			if( !this.url.startsWith("http://")  ){
				this.url = "http://" + this.url;
			}
		}else{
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
			requestUrl();
			
			// Dispatch url
			EventDispatcher2.getInstance().dispatchFileUrl(this.appName, this.appVersion, url, this.token, urls);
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
			// The error text is only logged; it is not dispatched anywhere, so listeners hear
			// nothing on failure.
			this.host.pauseGateway();
			if( err != null ) LogUtils.warning(TAG, err);
		}
	}
}
