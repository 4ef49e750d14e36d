/*
 * Asks the gateway which role the logged-in account holds and reports it through manager.service.
 * The run method builds an nid from the XMPP username and the XMPP_SERVICE_NAME preference, sends
 * one GET with type=auth, and reads the role from the Location header of the reply. A matched role
 * ends in notifyResult under callbackKey; a missing username or any exception ends in
 * notifyFailure with the retry-login string.
 */
package com.sn.shome.lib.gateway;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取得用户权限
 * 
 */
class GwAuthTask implements Runnable {
	
	
	final GatewayManager manager;
	final String callbackKey;
	final String gwBaseUrl;
	
	GwAuthTask(GatewayManager manager, String gwBaseUrl, String callbackKey) {
		this.manager = manager;
		this.callbackKey = callbackKey;
		this.gwBaseUrl = gwBaseUrl;
	}

	public void run() {
		HttpURLConnection conn = null;
		String username = XmppManager.getInstance(manager.context).getUsername();
		// Without a username no nid can be formed, so the task fails before opening a connection.
		if (username == null || "".equals(username)) {
			manager.service.notifyFailure(manager.context.getString(Resources2.Strings.login_fialure_please_retry));
			return;
		}
		
		// With username u1 and a stored service name host, nid is u1@host and the request goes to
		// gwBaseUrl?nid=u1@host&type=auth; with no stored name the nid ends in a bare @.
		String nid = username + "@" + manager.prefs.getString("XMPP_SERVICE_NAME", "");
		String gwLocation = this.gwBaseUrl + "?nid=" + nid +"&type=auth";
		BufferedReader reader = null;
		try {
			LogUtils.debug(GatewayManager.TAG, "GW location: " + gwLocation);
			URL url = new URL(gwLocation);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Redirects are not followed, so a 302 reply stays visible and its Location header can
			// be read as a role below.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("User-Agent", "NexhomeClient/"+manager.getAppVersion()+" (Android "+manager.getOsVersion()+")");
			conn.setRequestProperty("Connection", "Close");
			conn.setUseCaches(false);
			conn.connect();
			
			reader =  new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			LogUtils.debug(GatewayManager.TAG,"Http ResponseCode : " + conn.getResponseCode());
			// On 200 the Location header carries Admin or User, compared case-insensitively after
			// trimming.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String redirectUrl = conn.getHeaderField("LOCATION");
				LogUtils.debug(GatewayManager.TAG,"GW location: " + redirectUrl);
				if (redirectUrl != null) {
					String result = redirectUrl.trim(); 
					if (GatewayKeys.UserRole.Admin.toString().equalsIgnoreCase(result)) {
						manager.service.notifyResult(callbackKey,GatewayKeys.UserRole.Admin);
						return;
					} else if (GatewayKeys.UserRole.User.toString().equalsIgnoreCase(result)) {
						manager.service.notifyResult(callbackKey,GatewayKeys.UserRole.User);
						return;
					} 
				}
			}
			
			// On 302 the Location header names a granted role; BeUser is reported, and BeAdmin
			// ends the task without a callback.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String redirectUrl = conn.getHeaderField("LOCATION");
				LogUtils.debug(GatewayManager.TAG,"GW location: "+redirectUrl);
				if (redirectUrl != null) {
					String result = redirectUrl.trim();
					if (GatewayKeys.UserRole.BeAdmin.toString().equalsIgnoreCase(result)) {
						return;
					}else if (GatewayKeys.UserRole.BeUser.toString().equalsIgnoreCase(result)) { // 被授权者
						manager.service.notifyResult(callbackKey,GatewayKeys.UserRole.BeUser);
						return;
					}
				}
			}
			
			// Any other status or role ends here, and the catch prints the stack trace and
			// reports the failure through notifyFailure.
			throw new HttpException();
		} catch (Exception e) {
			e.printStackTrace();
			manager.service.notifyFailure(manager.context.getString(Resources2.Strings.login_fialure_please_retry));
		} finally { 
			// Runs on every path, including the early returns after a role is reported.
			manager.closeQuietly(conn, reader);
		}
	}   
	
}
