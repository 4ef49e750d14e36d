/*
 * Sends one eps "set" request to a gateway over HTTP and reports the outcome through
 * EventDispatcher2. run builds the query from the XMPP user name, the XMPP_SERVICE_NAME setting
 * and a JSON array of the list's ActionItem elements, appends it to gatewayUrl and issues a GET.
 * On HTTP 200 it calls notifyMessageListAlt. On a missing user name, an encoding failure or any
 * request failure it calls notifyMessageListTagged with a localized failure message. Both calls
 * carry the constructor's fields back unchanged, so listeners can match the result to its request.
 */
package com.sn.shome.lib.gateway2;

import android.content.Context;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.connect.XmppManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;

class SetEpsTask implements Runnable{
	/**
	 * These fields are handed back unchanged in every notification; only epsList and gatewayUrl
	 * also shape the request.
	 */
	final String requestName;
	final String parentId;
	final String action;
	final String target;
	final List epsList;
	final GatewayRequestSender owner;
	final String gatewayUrl;
	
	 /**
	  * gatewayUrl must carry no query string, since run appends "?nid=..." straight onto it.
	  */
	 SetEpsTask(GatewayRequestSender sender, String requestName,String parentId,String action,String target,List epsList,String gatewayUrl) {
		this.owner = sender;
		this.requestName = requestName;
		this.parentId = parentId;
		this.action = action;
		this.target = target;
		this.epsList = epsList;
		this.gatewayUrl = gatewayUrl;
	}
	 
	/**
	 * Command sample:
	 * {gateway url}?
	 * nid={user}@{service}&
	 * table=eps&
	 * type=set&
	 * eps={url-encoded JSON array of the items}
	 */
	 
	@Override
	public void run() {
		
		// With no user name, no request is sent: the failure is reported and run returns.
		String userName = XmppManager.getInstance((Context)owner.context).getUsername();
		boolean noUserName = (userName == null || "".equals(userName));
		if (noUserName) {
			String errMsg = owner.context.getString(Strings.set_eps_info_failure);

			EventDispatcher2.getInstance().notifyMessageListTagged(requestName,parentId,action,target,epsList,errMsg);
			return;
		}
		// For user "user1" and service name "svc" this gives "user1@svc"; with no stored service
		// name it ends in "@". Only eps is URL-encoded; nid goes in as is.
		String nid = userName+"@"+owner.preferences.getString("XMPP_SERVICE_NAME", "");
		StringBuilder sb = new StringBuilder();
		sb.append("?nid="+nid)
		  .append("&table=eps")
		  .append("&type=set");

		JSONArray ja = new JSONArray();
		
		try {
			// A non-ActionItem element or a null list throws, which reaches the outer catch and a
			// failure report. A JSONException from one item's toJson drops only that item.
			for(Iterator i=epsList.iterator();i.hasNext();) {
				ActionItem item = (ActionItem)i.next();
				try {
					ja.put(item.toJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An empty list still sends, as eps=%5B%5D.
			sb.append("&eps="+URLEncoder.encode(ja.toString(), "utf-8"));
			
		} catch (Exception e) {
			
			String errMsg = owner.context.getString(Strings.set_eps_info_failure);

			EventDispatcher2.getInstance().notifyMessageListTagged(requestName,parentId,action,target,epsList,errMsg);
			return;
		} 
		String cmdPath = gatewayUrl+sb.toString();
		
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String errMsg = null;
		try {
			LogUtils.debug(GatewayRequestSender.tag, "GW location: "+cmdPath);
			URL url = new URL(cmdPath);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.setRequestMethod("GET");
			// With 10-second connect and read timeouts, a silent gateway ends in a failure report
			// rather than a hung thread.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);

			connection.setRequestProperty("User-Agent", "NexhomeClient/" + owner.getAppVersion() + " (Android "
					+ owner.getOsVersion() + ")");
			connection.setRequestProperty("Connection", "Close");
			connection.setUseCaches(false);


			connection.connect();
			// The body is never read; only the status code decides the outcome. For error statuses
			// getInputStream itself throws an IOException, so the check below catches the other
			// non-200 codes, such as 204.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : " + connection.getResponseCode());
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpException();
			}

			EventDispatcher2.getInstance().notifyMessageListAlt(requestName,parentId,action,target,epsList);

		} catch (ConnectTimeoutException e) {

			// Every catch sets the same message, so listeners cannot tell a timeout from a bad
			// status or a bad URL.
			errMsg = owner.context.getString(Strings.set_eps_info_failure);
		}catch (HttpException e1) {
	
			errMsg = owner.context.getString(Strings.set_eps_info_failure);

		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			errMsg = owner.context.getString(Strings.set_eps_info_failure);
		} catch (IOException e) {
			
			e.printStackTrace();
			errMsg = owner.context.getString(Strings.set_eps_info_failure);
		} catch (Exception e) {
	
			e.printStackTrace();
			errMsg = owner.context.getString(Strings.set_eps_info_failure);
		} finally {
			// On failure the connection is released here before notifyMessageListTagged runs
			// below.
			owner.closeQuietly(connection, reader);
		}
		
		// errMsg stays null on success, so no failure report follows notifyMessageListAlt.
		if(errMsg != null ) {
			EventDispatcher2.getInstance().notifyMessageListTagged(requestName,parentId,action,target,epsList,errMsg);
		}
	}

}
