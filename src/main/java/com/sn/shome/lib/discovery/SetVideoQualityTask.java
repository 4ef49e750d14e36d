/*
 * Sets a camera's video quality by sending one GET to the gateway URL, with the caller identified
 * as XMPP username "@" XMPP_SERVICE_NAME. D1 maps to niVideoQuality 1 and CIF to 0, appended after
 * the fixed table, type and device id parameters. A 200 response triggers
 * ListenerRegistry.notifyAccountEvent with the requested mode. A missing username or any exception
 * triggers notifyCameraError with the set_ipc_quality_failure text. The connection and reader are
 * released through closeQuietly in finally.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.device.info.CameraSettings;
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

class SetVideoQualityTask implements Runnable {
	final String didstr;
	final String urlstr;
	final String requestID;
	final CameraSettings.VideoQuality mode;
	final DiscoveryManager discoveryManager;
	SetVideoQualityTask(final DiscoveryManager dm, 
			final String requestID, final String didstr, final CameraSettings.VideoQuality mode, final String urlstr) {
		this.discoveryManager = dm;
		this.requestID = requestID;
		this.didstr = didstr;
		this.mode = mode;
		this.urlstr = urlstr;
	}
	
	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String nistr = XmppManager.getInstance(this.discoveryManager.context).getUsername();
		// Without a username the task reports failure and sends nothing.
		if ((null == nistr) || "".equals(nistr)) {
			ListenerRegistry.getInstance().notifyCameraError(
					this.requestID, this.didstr, 
					this.discoveryManager.context.getString(Resources2.Strings.set_ipc_quality_failure));
			return;
		}
		
		if (nistr != null) {
			nistr = nistr + "@" + this.discoveryManager.preferences.getString("XMPP_SERVICE_NAME", "");
		}
		
		if ((null != nistr) && !"".equals(nistr)) {
			final StringBuilder httpItem = new StringBuilder();
			
			httpItem.append("?nid=" + nistr);
			httpItem.append("&table=" + "_niDefT");
			httpItem.append("&type=" + "set");
			
			httpItem.append("&" + JsonKeys.CameraKey.niDid.getValue() + "=" + this.didstr);
			
			// The comparisons use ==, so a null mode or any other constant simply omits
			// niVideoQuality, and the request still goes out with only the device id.
			if (this.mode == CameraSettings.VideoQuality.D1) {
				httpItem.append("&" + JsonKeys.CameraKey.niVideoQuality.getValue() + "=" + 1);
			}else if (this.mode == CameraSettings.VideoQuality.CIF) {
				httpItem.append("&" + JsonKeys.CameraKey.niVideoQuality.getValue() + "=" + 0);
			}
			
			// Example for D1: base + "?nid=u1@svc&table=_niDefT&type=set&<did key>=cam1&<quality
			// key>=1". Values are not URL-encoded.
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
				
				// Error statuses of 400 and above make this call throw IOException, so they never
				// reach the explicit 200 check.
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				
				LogUtils.debug(DiscoveryManager.TAG, "Http ResponseCode : " 
			    		+ connection.getResponseCode());
			    
			    final StringBuilder resultbuilder = new StringBuilder();
		        String line;
		        // The body is read fully but only logged.
		        while ((line = reader.readLine()) != null) {
		        	resultbuilder.append(line);
		        }
		        
		        if (connection.getResponseCode() != 200) {
		        	throw new HttpException();
		        }
		        
		        LogUtils.debug(DiscoveryManager.TAG, "Http body : " + resultbuilder.toString());
		        		        
			    // The mode passed back is the one requested, not one parsed from the response.
			    ListenerRegistry.getInstance().notifyAccountEvent(requestID, didstr, mode);
			} catch (ConnectTimeoutException e) {
				ListenerRegistry.getInstance().notifyCameraError(
						this.requestID, this.didstr, 
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_quality_failure));
			} catch (HttpException e) {
				ListenerRegistry.getInstance().notifyCameraError(
						this.requestID, this.didstr, 
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_quality_failure));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraError(
						this.requestID, this.didstr, 
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_quality_failure));
			} catch (IOException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraError(
						this.requestID, this.didstr, 
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_quality_failure));
			} catch (Exception e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyCameraError(
						this.requestID, this.didstr, 
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_quality_failure));
			}finally {
				// Reached on every path out of the try; the connection or reader may be null if
				// the failure came first.
				discoveryManager.closeQuietly(connection, reader);
			}
		}
	}
}
