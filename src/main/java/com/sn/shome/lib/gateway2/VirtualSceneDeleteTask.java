/*
 * Asks the gateway over an HTTP GET to delete one virtual unit by its epid, and reports the
 * outcome through EventDispatcher2. run() builds a node id from the XMPP username and the stored
 * service name, appends it with the fixed table and type to the gateway location, and treats
 * status 200 as success. Any other status, and any exception, ends in the failure callback with a
 * localized message.
 */
package com.sn.shome.lib.gateway2;

import android.content.Context;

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

import org.apache.http.conn.ConnectTimeoutException;

class VirtualSceneDeleteTask implements Runnable {

	/**
	 * Supplies the context, preferences, version strings and the close helper that run() uses.
	 */
	final GatewayRequestSender m;

	/**
	 * Id of the unit to delete; when null, run() reports failure without sending a request.
	 */
	final String epid;

	/**
	 * Passed as the first argument of every callback, both on success and on failure.
	 */
	final String rguid;

	/**
	 * Base URL of the gateway; the query string is appended to it with no separator added.
	 */
	final String location;

	VirtualSceneDeleteTask(final GatewayRequestSender manager,
			final String epid, final String rguid, final String location) {
		super();
		this.m = manager;
		this.epid = epid;
		this.rguid = rguid;
		this.location = location;
	}

	@Override
	public void run() {
		HttpURLConnection HttpConn = null;
		BufferedReader in = null;
		String message = null;

		final String xmppAccount = XmppManager.getInstance((Context) m.context)
				.getUsername();

		// With no username there is no node id to send, so the failure callback fires and nothing
		// is requested.
		if (null == xmppAccount || "".equals(xmppAccount) || null == epid) {
			EventDispatcher2.getInstance().notifyProtocolTriple(rguid, this.epid,
					m.context.getString(Strings.del_virtual_scene_failure));
			return;
		}

		// The node id is user@service: account u1 and service name s give u1@s. If the preference
		// is absent, the id ends in a bare @.
		final String nid = xmppAccount
				+ "@"
				+ m.preferences.getString("XMPP_SERVICE_NAME", "");

		final StringBuilder params = new StringBuilder();
		params.append("?nid=" + nid);
		params.append("&table=virtualunit");
		params.append("&type=del");
		try {

			params.append("&epid=" + epid);

			// For location L this gives L?nid=u1@s&table=virtualunit&type=del&epid=7; neither nid
			// nor epid is URL-encoded.
			String resolveURL = location + params.toString();
			LogUtils.debug(GatewayRequestSender.tag, "GW location: "+resolveURL);

			HttpConn = (HttpURLConnection) new URL(resolveURL)
					.openConnection();
			HttpConn.setDoOutput(true);
			HttpConn.setDoInput(true);
			HttpConn.setRequestMethod("GET");
			HttpConn.setReadTimeout(10 * 1000);
			HttpConn.setConnectTimeout(10 * 1000);
			HttpConn.setRequestProperty("User-Agent",
					new StringBuilder().append("AcmeClient/")
							.append(m.getAppVersion()).append(" (Android ")
							.append(m.getOsVersion()).append(")").toString());
			HttpConn.setRequestProperty("Connection", "Close");
			HttpConn.setUseCaches(false);

			// 获取数据流，发送参数至网关
			HttpConn.connect();

			/* 获取服务器端返回的响应 */
			in = new BufferedReader(new InputStreamReader(
					HttpConn.getInputStream()));

			// getInputStream() above already throws an IOException for status 400 and above, so
			// only lower codes reach this check.
			LogUtils.debug(GatewayRequestSender.tag,
					"Http ResponseCode : " + HttpConn.getResponseCode());

			// 处理返回的请求
			if (HttpConn.getResponseCode() == 200) {
				// The body is never read; status 200 alone counts as a completed delete.
				EventDispatcher2.getInstance().notifyProtocolAltPair(rguid,
						this.epid);
				// Returning inside try still runs the finally close, and message stays null, so no
				// failure callback follows.
				return;
			}
			// Any status other than 200 joins the same failure path as the exceptions.
			throw new HttpException();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			message = m.context.getString(Strings.del_virtual_scene_failure);
		} catch (final HttpException e) {
			e.printStackTrace();
			message = m.context.getString(Strings.del_virtual_scene_failure);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = m.context.getString(Strings.del_virtual_scene_failure);
		} catch (IOException e) {
			e.printStackTrace();
			message = m.context.getString(Strings.del_virtual_scene_failure);
		} catch (Exception e) {
			e.printStackTrace();
			message = m.context.getString(Strings.del_virtual_scene_failure);
		} finally {
			// Runs on every path once the try is entered, success included.
			m.closeQuietly(HttpConn, in);
		}
		// Every catch sets message, so each failure sends exactly one failure callback here.
		if (null != message) {
			EventDispatcher2.getInstance().notifyProtocolTriple(rguid, this.epid,
					message);
		}
	}
}
