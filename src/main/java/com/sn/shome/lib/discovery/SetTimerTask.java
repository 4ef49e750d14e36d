/*
 * Turns a camera's timer on or off and sets its period by sending one GET to the given base URL,
 * with the caller identified as XMPP username "@" XMPP_SERVICE_NAME. The query holds the fixed
 * table and type values, the device id, niTimer 1 or 0 from timerMode and, if present, the
 * URL-encoded period. A 200 response is reported via ListenerRegistry.notifyStreamInfo, echoing
 * mode and period. A missing username or any exception calls notifyStreamInfoWithTag with the
 * set_ipc_timer_failure text. closeQuietly releases the connection and reader in finally.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

class SetTimerTask implements Runnable {
	
	final Device2.ToggleState timerMode;
	final String requestID;
	final String deviceId;
	final String period;
	final String baseUrl;
	final DiscoveryManager discoveryManager;
	
	SetTimerTask(final DiscoveryManager dm, 
			final String requestID, final String deviceId, final Device2.ToggleState timerMode,
			final String period, final String baseUrl) {		
		this.discoveryManager = dm;
		this.requestID = requestID;	
		this.period = period;
		this.deviceId = deviceId;
		this.timerMode = timerMode;
		this.baseUrl = baseUrl;
	}
	
	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String nistr = XmppManager.getInstance(this.discoveryManager.context).getUsername();
		// No username means no request; the failure callback still carries the requested mode and
		// period.
		if ((null == nistr) || "".equals(nistr)) {
			ListenerRegistry.getInstance().notifyStreamInfoWithTag(
					this.requestID, this.deviceId, this.timerMode, this.period,
					this.discoveryManager.context.getString(Resources2.Strings.set_ipc_timer_failure));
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
			
			// Unlike the sensitivity and quality tasks in this package, query building sits inside
			// the try, so exceptions raised while building also reach the failure callback.
			try {
				httpItem.append("&" + JsonKeys.CameraKey.niDid.getValue() + "=" + this.deviceId);							
				// A null timerMode makes this switch throw NullPointerException, which the generic
				// catch turns into a failure notification. A constant other than on or off adds no
				// niTimer parameter.
				switch (this.timerMode) {
					case on:
						httpItem.append("&" + JsonKeys.CameraKey.niTimer.getValue() + "=" + 1);	
						break;
					case off:
						httpItem.append("&" + JsonKeys.CameraKey.niTimer.getValue() + "=" + 0);	
						break;
				}	
				if(this.period != null){
					// Only the period is encoded; for example, "08:00-09:00" becomes
					// "08%3A00-09%3A00". A null period omits the parameter. Java guarantees UTF-8
					// support, so the encoding exception, an IOException, is not expected.
					httpItem.append("&" + JsonKeys.CameraKey.niPeriod.getValue() + "=" + URLEncoder.encode(this.period,"UTF-8"));
				}
				
				final String urlString = this.baseUrl + httpItem.toString();
				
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
				
				// For statuses of 400 and above, HttpURLConnection throws IOException here, before
				// the explicit 200 check.
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				
				LogUtils.debug(DiscoveryManager.TAG, "Http ResponseCode : " 
			    		+ connection.getResponseCode());
			    
			    final StringBuilder resultbuilder = new StringBuilder();
		        String line;
		        // The body is drained and logged only; it does not change the result.
		        while ((line = reader.readLine()) != null) {
		        	resultbuilder.append(line);
		        }
		        
		        if (connection.getResponseCode() != 200) {
		        	throw new HttpException();
		        }
		        
		        LogUtils.debug(DiscoveryManager.TAG, "Http body : " + resultbuilder.toString());
		        		        
			    // Success echoes the requested mode and period rather than values read back from
			    // the gateway.
			    ListenerRegistry.getInstance().notifyStreamInfo(this.requestID, this.deviceId, this.timerMode, this.period);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyStreamInfoWithTag(
						this.requestID, this.deviceId, this.timerMode, this.period,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_timer_failure));
			} catch (HttpException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyStreamInfoWithTag(
						this.requestID, this.deviceId, this.timerMode, this.period,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_timer_failure));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyStreamInfoWithTag(
						this.requestID, this.deviceId, this.timerMode, this.period,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_timer_failure));
			} catch (IOException e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyStreamInfoWithTag(
						this.requestID, this.deviceId, this.timerMode, this.period,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_timer_failure));
			} catch (Exception e) {
				e.printStackTrace();
				ListenerRegistry.getInstance().notifyStreamInfoWithTag(
						this.requestID, this.deviceId, this.timerMode, this.period,
						this.discoveryManager.context.getString(Resources2.Strings.set_ipc_timer_failure));
			}finally {
				// Runs on both success and failure; the connection or reader may still be null
				// here.
				discoveryManager.closeQuietly(connection, reader);
			}
		}
	}
}
