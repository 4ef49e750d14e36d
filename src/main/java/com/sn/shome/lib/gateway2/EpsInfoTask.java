/*
 * Fetches an eps list from a gateway with an HTTP GET on a worker thread and reports the outcome
 * through EventDispatcher2. run builds the query from the XMPP user name, the XMPP_SERVICE_NAME
 * preference and the optional epid, oid and val. It reads a JSON reply, turns each entry of its
 * eps array into an ActionItem and dispatches the list with notifyMessageListed. Any failure
 * instead dispatches the get_eps_info_failure string through notifyMessageSixArgs, after the
 * sender has closed the connection and reader.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.alarm.model.ActionItem;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指令集合的子线程
 */
class EpsInfoTask implements Runnable {

	/**
	 * Each field is set once by the constructor and only read by run; requestTag, ownerId, tag,
	 * callbackId and epid are handed back unchanged as the first arguments of every dispatched
	 * result.
	 */
	final GatewayRequestSender client;
	final String ownerId;
	final String tag;
	final String callbackId;
	final String epid;
	final String oid;
	final String val;
	final String baseUrl;
	final String requestTag;

	EpsInfoTask(GatewayRequestSender client, String ownerId, String tag, String callbackId,
		String epid, String oid, String val, String baseUrl, String requestTag) {
		this.client = client;
		this.ownerId = ownerId;
		this.tag = tag;
		this.callbackId = callbackId;
		this.epid = epid;
		this.oid = oid;
		this.val = val;
		this.baseUrl = baseUrl;
		this.requestTag = requestTag;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String error = null;

		String nId = XmppManager.getInstance(this.client.context).getUsername();
		// Without an XMPP account name no request is made, and the failure is dispatched with
		// requestTag as the first argument.
		if(nId == null || "".equals(nId)) {
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);
			EventDispatcher2.getInstance().notifyMessageSixArgs(requestTag, ownerId, tag, callbackId, epid, error);
			return;
		}

		// Step 2 : 构建Http协议
		nId = nId + "@" + this.client.preferences.getString("XMPP_SERVICE_NAME", "");

		// The query string is concatenated straight onto baseUrl, and each null parameter is left
		// out entirely: with user name user, service svc, epid 5 and null oid and val it reads
		// ?nid=user@svc&table=eps&type=get&epid=5, and an unset service preference gives
		// nid=user@.
		final StringBuilder builder = new StringBuilder();
		builder.append("?nid=" + nId);
		builder.append("&table=eps");
		builder.append("&type=get");
		if(epid != null) {
			builder.append("&epid=" + epid);
		}
		if(oid != null) {
			builder.append("&oid=" + oid);
		}
		if(val != null) {
			builder.append("&val=" + val);
		}
		final String reqEps = builder.toString();
		final String simulator_url = this.baseUrl + reqEps;

		try {
			// Step 2.1: 发起HTTP连接请求
			LogUtils.debug(GatewayRequestSender.tag, "GW location: " + simulator_url);
			connection = (HttpURLConnection) new URL(simulator_url).openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			// Both limits are 10000 ms, so a gateway that does not answer fails after about ten
			// seconds of connecting or of waiting for data.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestProperty("User-Agent",
				String.format("NexhomeClient/%s (Android %s)", this.client.getAppVersion(),
					this.client.getOsVersion()));
			connection.setRequestProperty("Connection", "Close");
			connection.setUseCaches(false);
			connection.connect();

			// Step 2.2: 处理Http返回的信息
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			LogUtils.debug(GatewayRequestSender.tag,
				"Http ResponseCode : " + connection.getResponseCode());
			// For status codes of 400 and above getInputStream has already thrown an IOException;
			// this check also sends any other code besides 200 down the failure path.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpException();
			}

			final String contentType = connection.getHeaderField("Content-Type");
			LogUtils.debug(GatewayRequestSender.tag, "Http Content-Type :" + contentType);

			// A missing Content-Type header leaves contentType null, and the NullPointerException
			// from trim is caught by the last catch, so it also ends as the failure message.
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
			// A body without an eps key counts as failure, but an empty eps array does not and
			// dispatches an empty list.
			if(!json.has("eps")) {

				throw new HttpException();
			}
			JSONArray eps = json.getJSONArray("eps");
			List<ActionItem> actions = new ArrayList<ActionItem>();
			for(int i = 0; i < eps.length(); i++) {
				// An entry that is not a JSON object throws JSONException, which drops the entries
				// already parsed and reports failure rather than a partial list.
				JSONObject ep = eps.getJSONObject(i);

				ActionItem action = new ActionItem();

				action.parseJson(ep);
				actions.add(action);
			}
			error = null;

			// The dispatch sits inside the try, so an exception thrown while notifying is caught
			// below and followed by a failure notice as well.
			EventDispatcher2.getInstance().notifyMessageListed(requestTag,ownerId, tag, callbackId, epid, actions);
		} catch(ConnectTimeoutException e) {
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);

		} catch(HttpException e) {
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);

		} catch(JSONException e) {
			e.printStackTrace();
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);

		} catch(MalformedURLException e) {
			e.printStackTrace();
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);

		} catch(IOException e) {
			e.printStackTrace();
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);

		} catch(Exception e) {
			e.printStackTrace();
			error = this.client.context.getString(Resources2.Strings.get_eps_info_failure);

		} finally {
			// closeQuietly runs on the success path and on every failure path, always before any
			// failure is dispatched.
			this.client.closeQuietly(connection, reader);
		}
		// error is set only by the catch blocks, so this notice goes out only when
		// notifyMessageListed was not reached or threw.
		if(error != null) {

			EventDispatcher2.getInstance().notifyMessageSixArgs(requestTag,ownerId, tag, callbackId, epid, error);
		}

	}
}
