/*
 * Adds a new timer to a gateway, or updates an existing one, with an HTTP GET on a worker thread
 * and reports the result through EventDispatcher2. isAdd picks type=add or type=set in the query
 * and also decides whether the reply body is read. An add must get back JSON whose timer object
 * carries an epid; that epid is written into the caller's Action before notifyStateFlagPair
 * reports success. A set succeeds on any 200 reply. Every failure, including a missing XMPP user
 * name, calls notifyStateFlag with the add or set failure string chosen by isAdd.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.gateway2.ScheduleConstants.AutomationKey;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或设置定时任务的子线程
 */
class TimerSetTask implements Runnable {

	final GatewayRequestSender client;
	final boolean isAdd;
	final String deviceId;
	/**
	 * The caller's Action is changed in place on a successful add, so the caller sees the new epid
	 * once run has finished.
	 */
	final Action timer;
	final String baseUrl;

	TimerSetTask(GatewayRequestSender client, boolean isAdd, String deviceId, Action timer,
		String baseUrl) {
		this.client = client;
		this.isAdd = isAdd;
		this.deviceId = deviceId;
		this.timer = timer;
		this.baseUrl = baseUrl;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String error = null;

		// Step 1 : 检查账号ID
		String nId = XmppManager.getInstance(this.client.context).getUsername();
		// No request is sent without a user name, and the epid reported is whatever the caller
		// set, which may be null for a timer that is still to be added.
		if(nId == null || "".equals(nId)) {
			if(isAdd) {

				EventDispatcher2.getInstance().notifyStateFlag(deviceId, timer.getEpid(),
					this.client.context.getString(Resources2.Strings.event_time_add_failure), isAdd);
			} else {

				EventDispatcher2.getInstance().notifyStateFlag(deviceId, timer.getEpid(),
					this.client.context.getString(Resources2.Strings.event_time_set_failure), isAdd);
			}
			return;
		}
		// Step 2 : 构建Http协议
		nId = nId + "@" + this.client.preferences.getString("XMPP_SERVICE_NAME", "");

		final StringBuilder builder = new StringBuilder();
		builder.append("?nid=" + nId);
		builder.append("&table=timer");
		if(isAdd) {
			builder.append("&type=add");
		} else {
			builder.append("&type=set");
		}

		try {
			// The request carries exactly one timer as a one-element JSON array, using the keys
			// given by AutomationKey; epid and name are included only when non-null, while enable
			// is always sent as the string 1 or 0.
			JSONArray timers = new JSONArray();
			JSONObject item = new JSONObject();
			if(timer.getEpid() != null) {
				item.put(AutomationKey.epid.getValue(), timer.getEpid());
			}
			if(timer.getName() != null) {
				item.put(AutomationKey.name.getValue(), timer.getName());
			}

			item.put(AutomationKey.enable.getValue(), timer.isEnabled() ? "1" : "0");
			// 定时器参数经URL编码后放入请求
			timers.put(item);
			// URL-encoding the array as UTF-8 keeps its braces, quotes and commas from breaking
			// the query string; the nid and table parts before it are not encoded.
			final String enc = builder.append("&timer=" + URLEncoder.encode(timers.toString(), "utf-8")).toString();
			final String simulator_url = this.baseUrl + enc;

			// Step 2.1: 发起HTTP连接请求
			LogUtils.debug(GatewayRequestSender.tag, "GW location: " + simulator_url);
			connection = (HttpURLConnection) new URL(simulator_url).openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			// Both limits are 10000 ms, so an unresponsive gateway fails after about ten seconds.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestProperty(
				"User-Agent",
				String.format("NexhomeClient/%s (Android %s)", this.client.getAppVersion(),
					this.client.getOsVersion()));
			connection.setRequestProperty("Connection", "Close");
			connection.setUseCaches(false);
			connection.connect();

			// Step 2.2: 处理Http返回的信息
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			LogUtils.debug(GatewayRequestSender.tag,
				"Http ResponseCode : " + connection.getResponseCode());
			// Codes of 400 and above have already made getInputStream throw an IOException; this
			// check also fails any other code that is not 200.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

				throw new HttpException();
			}

			// Only an add reads the body, because it needs the epid the gateway returns; a set
			// accepts any 200 reply without looking at its Content-Type or content.
			if(isAdd) {
				final String contentType = connection.getHeaderField("Content-Type");
				LogUtils.debug(GatewayRequestSender.tag, "Http Content-Type :" + contentType);

				// A missing Content-Type header gives a null contentType, whose
				// NullPointerException is caught by the last catch and reported as an add failure.
				if(!contentType.trim().contains("application/json")) {

					throw new HttpException();
				}

				final StringBuilder builders = new StringBuilder();
				String line;
				while((line = reader.readLine()) != null) {
					builders.append(line);
				}
				JSONObject json = new JSONObject(builders.toString());

				LogUtils.debug(GatewayRequestSender.tag, "http body : " + json);
				// The timer value must be an object holding a string epid, otherwise getJSONObject
				// or getString throws JSONException and the add is reported as failed.
				if(!json.has("timer")) {
					throw new HttpException();
				}

				String epid = json.getJSONObject("timer").getString("epid");
				timer.setEpid(epid);

			}

			// On success the epid reported is the gateway's new one for an add and the caller's
			// own for a set.
			EventDispatcher2.getInstance().notifyStateFlagPair(deviceId, timer.getEpid(), isAdd);
		} catch(ConnectTimeoutException e) {
			// Each catch only picks the failure text by isAdd; error just decides whether a
			// failure is dispatched, and the text sent below is looked up again.
			if(isAdd) {
				error = this.client.context.getString(Resources2.Strings.event_time_add_failure);
			} else {
				error = this.client.context.getString(Resources2.Strings.event_time_set_failure);
			}
		} catch(HttpException e) {
			if(isAdd) {
				error = this.client.context.getString(Resources2.Strings.event_time_add_failure);
			} else {
				error = this.client.context.getString(Resources2.Strings.event_time_set_failure);
			}
		} catch(JSONException e) {
			e.printStackTrace();
			if(isAdd) {
				error = this.client.context.getString(Resources2.Strings.event_time_add_failure);
			} else {
				error = this.client.context.getString(Resources2.Strings.event_time_set_failure);
			}
		} catch(MalformedURLException e) {
			e.printStackTrace();
			if(isAdd) {
				error = this.client.context.getString(Resources2.Strings.event_time_add_failure);
			} else {
				error = this.client.context.getString(Resources2.Strings.event_time_set_failure);
			}
		} catch(IOException e) {
			e.printStackTrace();
			if(isAdd) {
				error = this.client.context.getString(Resources2.Strings.event_time_add_failure);
			} else {
				error = this.client.context.getString(Resources2.Strings.event_time_set_failure);
			}
		} catch(Exception e) {
			e.printStackTrace();
			if(isAdd) {
				error = this.client.context.getString(Resources2.Strings.event_time_add_failure);
			} else {
				error = this.client.context.getString(Resources2.Strings.event_time_set_failure);
			}
		} finally {
			// The connection and reader are closed on every path before any failure is dispatched.
			this.client.closeQuietly(connection, reader);

		}
		// error is non-null only after an exception, so this runs only when notifyStateFlagPair
		// was not reached or threw, and it reports timer's current epid.
		if(error != null) {
			if(isAdd) {
				EventDispatcher2.getInstance().notifyStateFlag(deviceId, timer.getEpid(),
					this.client.context.getString(Resources2.Strings.event_time_add_failure), isAdd);
			} else {
				EventDispatcher2.getInstance().notifyStateFlag(deviceId, timer.getEpid(),
					this.client.context.getString(Resources2.Strings.event_time_set_failure), isAdd);
			}
		}
	}
}
