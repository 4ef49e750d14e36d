/*
 * Pushes the phone's current time to the gateway and reports the outcome through CallbackRegistry2
 * under callbackKey. The run method builds an nid from the XMPP username and the XMPP_SERVICE_NAME
 * preference. It then sends a GET that sets the gwNow field of the _gwDevinf table to the creation
 * time of a fresh MessageDetails. A 200 reply ends in notifyResultText, and a missing username,
 * any other status or any exception ends in notifyResultPair with the sync-failure string.
 */
package com.sn.shome.lib.gateway;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;

class GwTimeSyncTask implements Runnable {
	
	final GatewayManager manager;
	final String callbackKey;
	final String gwBaseUrl;

	GwTimeSyncTask(GatewayManager manager, String callbackKey, String gwBaseUrl) {
		this.manager = manager;
		this.callbackKey = callbackKey;
		this.gwBaseUrl = gwBaseUrl;
	}

	public void run() {
		String username = XmppManager.getInstance(manager.context).getUsername();
		if (username == null || "".equals(username)) {
			// Fails before building the request, since the nid needs a username.
			notify(manager.context.getString(Resources2.Strings.sync_gw_time_failure));
			return;
		}
		
    	String nid = username +"@"+manager.prefs.getString("XMPP_SERVICE_NAME", "");
    	MessageDetails details = new MessageDetails();
		// A new MessageDetails stamped with the current time supplies the time text, in whatever
		// format getCreateTimeText produces.
		details.setCreateTime(new Date());
    	
    	StringBuilder params = new StringBuilder();
    	params.append("?nid="+nid);
    	params.append("&table=_gwDevinf");
    	params.append("&type=set");
    	
    	HttpURLConnection conn = null;
    	BufferedReader reader = null;
    	try {
			// The time text is URL-encoded as UTF-8 because it sits in the query string; the
			// checked encoding exception is why this line is inside the try.
			params.append("&"+GatewayKeys.DeviceField.gwNow.getValue()+"="+URLEncoder.encode(details.getCreateTimeText(),"UTF-8"));
			String gwLocation = this.gwBaseUrl + params.toString();
			LogUtils.debug(GatewayManager.TAG,"GW location: "+gwLocation);
			URL url = new URL(gwLocation);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
	   		conn.setDoInput(true);
	   		conn.setRequestMethod("GET");
	   		conn.setReadTimeout(10000);	
	   		conn.setConnectTimeout(10000);	
			conn.setRequestProperty("User-Agent", "NexhomeClient/" + manager.getAppVersion() + " (Android " + manager.getOsVersion() + ")");
			conn.setRequestProperty("Connection", "Close");
			conn.setUseCaches(false);
			conn.connect();
			// getInputStream throws IOException for 4xx and 5xx statuses, which the IOException
			// branch reports, so the status check below handles the remaining non-200 codes.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			LogUtils.debug(GatewayManager.TAG,"Http ResponseCode : " + conn.getResponseCode());
			StringBuilder sb = new StringBuilder(); 
			String line;
			// The body is read fully before the status check and is only logged; the success
			// callback carries no body text.
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpException();
			}
			LogUtils.debug(GatewayManager.TAG,"Http body : " + sb.toString());
			
			CallbackRegistry2.getInstance().notifyResultText(this.callbackKey);
		} catch (ConnectTimeoutException e) {
			// Every catch branch sends the same failure string; only the last three also print the
			// stack trace.
			CallbackRegistry2.getInstance().notifyResultPair(callbackKey,manager.context.getString(Resources2.Strings.sync_gw_time_failure));
		} catch (HttpException e) {
			CallbackRegistry2.getInstance().notifyResultPair(callbackKey,manager.context.getString(Resources2.Strings.sync_gw_time_failure));
		} catch (MalformedURLException e) {
			e.printStackTrace(); 
			CallbackRegistry2.getInstance().notifyResultPair(callbackKey,manager.context.getString(Resources2.Strings.sync_gw_time_failure));
		} catch (IOException e) {
			e.printStackTrace();
			CallbackRegistry2.getInstance().notifyResultPair(callbackKey,manager.context.getString(Resources2.Strings.sync_gw_time_failure));
		} catch (Exception e) {
			e.printStackTrace();
			CallbackRegistry2.getInstance().notifyResultPair(callbackKey,manager.context.getString(Resources2.Strings.sync_gw_time_failure));
		} finally {
			manager.closeQuietly(conn, reader);
		}
	}
	
	/**
	 * Sends an error text as a result pair under callbackKey; run calls it only when the username
	 * is missing.
	 */
	private void notify(String errMsg) {
    	CallbackRegistry2.getInstance().notifyResultPair(callbackKey, errMsg);
    }
	

	
}
