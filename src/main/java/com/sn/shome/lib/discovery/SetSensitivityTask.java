/*
 * Sets a camera's sensitivity by sending one GET to the gateway URL passed in, identifying the
 * caller by XMPP username plus "@" plus the XMPP_SERVICE_NAME preference. run builds the query,
 * opens an HttpURLConnection with 10-second timeouts, reads the whole body and treats only status
 * 200 as success. Success is reported through ListenerRegistry.notifyCameraValue with the
 * requested value. A missing username or any exception reports the set_ipc_sens_failure text
 * through notifyCameraSnapshot. The connection and reader are released by
 * DiscoveryManager.closeQuietly in finally.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

class SetSensitivityTask implements Runnable {
	final String didstr;
	final String urlstr;
	final String requestID;
	final int sensitivity;
	final DiscoveryManager discoveryManager;
	SetSensitivityTask(final DiscoveryManager dm, 
			final String requestID, final String didstr, final int sensitivity, final String urlstr) {
		this.discoveryManager = dm;
		this.requestID = requestID;
		this.didstr = didstr;
		this.sensitivity = sensitivity;
		this.urlstr = urlstr;
	}
	
	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String nistr = XmppManager.getInstance(this.discoveryManager.context).getUsername();
		// Without a logged-in XMPP username no request is made; listeners get the failure text and
		// run ends.
		if ((null == nistr) || "".equals(nistr)) {
			ListenerRegistry.getInstance().notifyCameraSnapshot(
					this.requestID, this.didstr,
					this.discoveryManager.context.getString(Resources2.Strings.set_ipc_sens_failure));
			return;
		}
		
		if (nistr != null) {
			// Example: username "u1" with service name "svc" gives nid "u1@svc"; a missing
			// preference yields "u1@".
			nistr = nistr + "@" + this.discoveryManager.preferences.getString("XMPP_SERVICE_NAME", "");
		}
		
		if ((null != nistr) && !"".equals(nistr)) {
			final StringBuilder httpItem = new StringBuilder();
			
			// Values are appended without URL encoding. For sensitivity 3 this gives base +
			// "?nid=u1@svc&table=_niDefT&type=set&<did key>=<did>&<sensitivity key>=3".
			httpItem.append("?nid=" + nistr);
			httpItem.append("&table=" + "_niDefT");
			httpItem.append("&type=" + "set");
			
			httpItem.append("&" + JsonKeys.CameraKey.niDid.getValue() + "=" + this.didstr);
			
			httpItem.append("&" + JsonKeys.CameraKey.niSensitivity.getValue() + "=" + this.sensitivity);
			
			final String urlString = this.urlstr + httpItem.toString();
			try {
				// 建立URL对象
				LogUtils.debug(DiscoveryManager.TAG, "GW location: " + urlString);
				final URL url = new URL(urlString);
				
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(10000);
				connection.setRequestProperty("User-Agent", "SmartHomeClient/" 
				    		+ discoveryManager.getAppVersionName()
				    		+ " (Android " + discoveryManager.getSystemVersion() 
				    		+ ")");
				connection.setRequestProperty("Connection", "Close");
				connection.setUseCaches(false);
				connection.connect();
				
				// HttpURLConnection throws IOException here for error statuses such as 404, so the
				// later 200 check mainly rejects other non-error codes like 204.
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				
				LogUtils.debug(DiscoveryManager.TAG, "Http ResponseCode : " 
			    		+ connection.getResponseCode());
			    
			    final StringBuilder resultbuilder = new StringBuilder();
		        String line;
		        // The body is read only for logging; its content does not affect the outcome.
		        while ((line = reader.readLine()) != null) {
		        	resultbuilder.append(line);
		        }
		        
		        if (connection.getResponseCode() != 200) {
		        	throw new HttpException();
		        }
		        
		        LogUtils.debug(DiscoveryManager.TAG, "Http body : " + resultbuilder.toString());
		        		        
		        // Reports the sensitivity that was requested, not a value parsed from the
		        // response.
		        ListenerRegistry.getInstance().notifyCameraValue(this.requestID, this.didstr, this.sensitivity);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraSnapshot(
						this.requestID, this.didstr,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_sens_failure));
			} catch (HttpException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraSnapshot(
						this.requestID, this.didstr,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_sens_failure));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraSnapshot(
						this.requestID, this.didstr,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_sens_failure));
			} catch (IOException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraSnapshot(
						this.requestID, this.didstr,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_sens_failure));
			} catch (Exception e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraSnapshot(
						this.requestID, this.didstr,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_sens_failure));
			}finally {
				// Either may still be null if the failure happened before it was assigned.
				discoveryManager.closeQuietly(connection, reader);
			}
		}
	}
}
