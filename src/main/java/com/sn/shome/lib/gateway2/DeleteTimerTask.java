/*
 * Runnable that asks the gateway over HTTP to delete one device's timer and reports the outcome
 * through EventDispatcher2. run() builds a GET query from the logged-in XMPP user name, the XMPP
 * service name stored in the owner's preferences and the URL-encoded device id. An HTTP 200 counts
 * as success and triggers notifyStatePair. Every other outcome, including a missing user name or
 * device id, ends in notifyStateTriple with the same localized failure string.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 删除定时消息的TASK
 * 
 */
class DeleteTimerTask implements Runnable {

	/**
	 * Gateway endpoint prefix; the query string, starting with '?', is appended directly to it.
	 */
	String baseUrl;

	String deviceId;

	/**
	 * Passed back unchanged in both the success and the failure notification, so listeners can
	 * match the reply to their request.
	 */
	String requestId;
	
	/**
	 * Supplies the Android context, preferences, version strings and closeQuietly used during
	 * run().
	 */
	final GatewayRequestSender owner;
	
	DeleteTimerTask(GatewayRequestSender sender,String deviceId,String requestId,String baseUrl) {
		this.owner = sender;
		this.deviceId = deviceId;
		this.requestId = requestId;
		this.baseUrl = baseUrl;
	}

	@Override
	public void run() {

		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String reason = null;
		XmppManager xmppManager = XmppManager.getInstance(owner.context);
		String username = xmppManager.getUsername();
		// Without a user name or a device id no request is sent, and the else branch sets the
		// failure reason instead.
		if (username != null && !"".equals(username) && deviceId != null) {

			String host = owner.preferences.getString("XMPP_SERVICE_NAME", "");
			String jid = username + "@" + host;
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("?nid=" + jid);
			sBuilder.append("&table=" + "timer");
			sBuilder.append("&type=" + "del");

			try {
				// Only the device id is URL-encoded, so a value such as "a b" is sent as epid=a+b.
				sBuilder.append("&epid=" + URLEncoder.encode(deviceId, "utf-8"));
				String url = baseUrl + sBuilder.toString();
				LogUtils.debug(GatewayRequestSender.tag, "GW location: " + url);
				URL location = new URL(url);// 添加删除信息
				connection = (HttpURLConnection) location.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				// Both timeouts are 10 seconds; a timeout surfaces as an IOException subtype and
				// becomes the failure reason.
				connection.setReadTimeout(10000);// milliseconds
				connection.setConnectTimeout(10000);// milliseconds
				connection.setRequestProperty(
						"User-Agent",
						"SampleClient/" + owner.getAppVersion() + " (Android "
								+ owner.getOsVersion() + ")");
				connection.setRequestProperty("Connection", "Close");// 关闭http连接
				connection.setUseCaches(false);
				connection.connect();// 连接
				reader = new BufferedReader(
						new InputStreamReader(connection
								.getInputStream()));
				LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : "
						+ connection.getResponseCode());
				// Only the status code is checked; the response body is never read.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpException();
				} else {
					EventDispatcher2.getInstance().notifyStatePair(requestId, deviceId);
					// Returning here skips the failure notification below, while the finally block
					// still closes the connection and reader.
					return;
				}

			} catch (ConnectTimeoutException e) {
				reason = owner.context.getString(Strings.event_time_del_failure);
			}  catch (HttpException e) {
				reason = owner.context
						.getString(Strings.event_time_del_failure);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				reason = owner.context
						.getString(Strings.event_time_del_failure);
			} catch (IOException e) {
				e.printStackTrace();
				reason = owner.context
						.getString(Strings.event_time_del_failure);
			} catch (Exception e) {
				e.printStackTrace();
				reason = owner.context
						.getString(Strings.event_time_del_failure);
			}
			finally {
				owner.closeQuietly(connection, reader);
			}
		} else {
			reason = owner.context
					.getString(Strings.event_time_del_failure);
		}
		// Reached only when no success return happened, and every such path has set reason.
		if (reason != null) {
			EventDispatcher2.getInstance().notifyStateTriple(requestId, deviceId, reason);
		}
	}

}
