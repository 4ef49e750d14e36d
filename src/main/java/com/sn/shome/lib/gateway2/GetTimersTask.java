/*
 * Runnable that fetches the logged-in user's timer list from the gateway over HTTP and delivers it
 * through EventDispatcher2. run() builds a GET query from the XMPP user name and the service name
 * saved in the owner's preferences. It requires an HTTP 200, a JSON Content-Type and a JSON body
 * holding a "timer" array, and turns each array item into an Action. The parsed list goes to
 * notifyStateList, keyed by deviceId. Any failure, including a missing user name, sends
 * notifyStateEvent with one localized failure string.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取定时信息的TASK
 */

class GetTimersTask implements Runnable {

	String baseUrl;

	/**
	 * Used only to key the notifications; it is not part of the request URL.
	 */
	String deviceId;
	
	final GatewayRequestSender owner;
	
	GetTimersTask(GatewayRequestSender sender,String deviceId,String baseUrl) {
		this.owner = sender;
		this.deviceId = deviceId;
		this.baseUrl = baseUrl;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String reason = null;
		XmppManager xmppManager = XmppManager.getInstance(owner.context);
		String username = xmppManager.getUsername();
		// Only the user name is checked, so a null deviceId still sends the request.
		if (username != null && !"".equals(username)) {
			String host = owner.preferences.getString("XMPP_SERVICE_NAME", "");
			String jid = username + "@" + host;
			String nid = "?nid=" + jid;
			String url = baseUrl + nid + "&table="
					+ "timer" + "&type=" + "get";

			try {
				LogUtils.debug(GatewayRequestSender.tag, "GW location: " + url);
				URL location = new URL(url);
				connection = (HttpURLConnection) location.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setReadTimeout(10000);// milliseconds
				connection.setConnectTimeout(10000);// milliseconds
				connection.setRequestProperty("User-Agent","SampleClient/" + owner.getAppVersion()
										+ " (Android " + owner.getOsVersion() + ")");
				connection.setRequestProperty("Connection", "Close");// 关闭http连接
				connection.setUseCaches(false);
				connection.connect();// 连接
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : "
						+ connection.getResponseCode());
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpException();
				} else {
					String ContentType = connection
							.getHeaderField("Content-Type"); // 返回报文使用的编码为json
					LogUtils.debug(GatewayRequestSender.tag, "Http Content-Type :" + ContentType);
					// contains is used because Content-Type may carry a charset suffix. A missing
					// header makes getHeaderField return null, and the resulting
					// NullPointerException is handled by the generic catch as a failure.
					if (!ContentType.trim().contains("application/json")) {
						throw new HttpException();// 网关返回的应该是json对象
					}

					StringBuilder responseMessage = new StringBuilder(); // 读取返回信息
					String line;
					// Line breaks are dropped when joining, which JSON tolerates because they only
					// separate tokens.
					while ((line = reader.readLine()) != null) {
						responseMessage.append(line);
					}

					JSONObject body = new JSONObject(
							responseMessage.toString());
					LogUtils.debug(GatewayRequestSender.tag, "http body : " + body);
					if (!body.has("timer")) {
						throw new HttpException();
					}

					// getJSONArray throws JSONException if "timer" exists but is not an array.
					JSONArray jsonArray = body.getJSONArray("timer");

					List<Action> mTimeList = new ArrayList<Action>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						Action action = new Action();
						// Items that parseJson rejects are skipped, so an array of three with one
						// bad item yields a list of two, and an empty array yields an empty list.
						// An item that is not a JSON object makes getJSONObject throw, which fails
						// the whole request.
						if (action.parseJson(item)) {
							mTimeList.add(action);
						}
					}
					
					EventDispatcher2.getInstance().notifyStateList(deviceId, mTimeList);
					// Returning skips the failure notification, while the finally block still
					// closes the connection and reader.
					return;
				}

			} catch (ConnectTimeoutException e) {
				reason = owner.context
						.getString(Strings.event_time_get_failure);
			}  catch (HttpException e) {
				reason = owner.context
						.getString(Strings.event_time_get_failure);
			} catch (JSONException e) {
				reason = owner.context
						.getString(Strings.event_time_get_failure);
				e.printStackTrace();
			} catch (MalformedURLException e) {
				reason = owner.context
						.getString(Strings.event_time_get_failure);
				e.printStackTrace();
			} catch (IOException e) {
				reason = owner.context
						.getString(Strings.event_time_get_failure);
				e.printStackTrace();
			} catch (Exception e) {
				reason = owner.context
						.getString(Strings.event_time_get_failure);
				e.printStackTrace();
			} finally {
				owner.closeQuietly(connection, reader);
			}
		} else {
			reason = owner.context
					.getString(Strings.event_time_get_failure);
		}
		// Reason is set on every path that did not return with a list.
		if (reason != null) {
			EventDispatcher2.getInstance().notifyStateEvent(deviceId, reason);
		}
	}

}
