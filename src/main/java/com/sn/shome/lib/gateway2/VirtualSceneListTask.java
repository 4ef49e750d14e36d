/*
 * Fetches the list of virtual units from the gateway over an HTTP GET and hands the parsed entries
 * to EventDispatcher2 as a list. run() sends a node id built from the XMPP username and stored
 * service name. It accepts only a status-200 JSON reply holding a virtualunit array, and turns
 * each array element into a FloorArea. Every other outcome, including parse errors, ends in a
 * single failure callback carrying a localized message.
 */
package com.sn.shome.lib.gateway2;

import android.content.Context;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.data.model.FloorArea;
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

class VirtualSceneListTask implements Runnable {

	/**
	 * Supplies the context, preferences, version strings and the close helper that run() uses.
	 */
	final GatewayRequestSender m;

	/**
	 * First argument of both the list callback and the failure callback.
	 */
	final String rguid;

	/**
	 * Base URL of the gateway; the query string is appended to it directly.
	 */
	final String location;

	VirtualSceneListTask(final GatewayRequestSender manager,
			final String rguid, final String location) {
		super();
		this.m = manager;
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

		// With no username there is no node id, so failure is reported before any connection is
		// opened.
		if (null == xmppAccount || "".equals(xmppAccount)) {
			EventDispatcher2.getInstance().notifyProtocolEventPair(
					rguid,
					m.context
							.getString(Strings.get_virtual_scene_list_failure));
			return;
		}

		// Account u1 with service name s gives u1@s; a missing preference leaves a trailing @.
		final String nid = xmppAccount
				+ "@"
				+ m.preferences.getString("XMPP_SERVICE_NAME", "");

		final StringBuilder params = new StringBuilder();
		params.append("?nid=" + nid);
		params.append("&table=virtualunit");
		params.append("&type=get");
		try {

			// For location L this gives L?nid=u1@s&table=virtualunit&type=get, with no epid
			// because the whole table is read.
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
			// Status 400 and above has already thrown an IOException from getInputStream(), so
			// only lower codes are compared to 200 below.
			LogUtils.debug(GatewayRequestSender.tag,
					"Http ResponseCode : " + HttpConn.getResponseCode());

			// 处理返回的请求
			if (HttpConn.getResponseCode() == 200) {
				
				// A reply with no Content-Type header makes trim() below throw, and the final
				// catch reports that as failure.
				String contentType = HttpConn.getHeaderField("Content-Type");
				LogUtils.debug(GatewayRequestSender.tag,
						"Http Content-Type :" + contentType);
				
				// contains() also accepts values with parameters, such as application/json;
				// charset=utf-8.
				if (contentType.trim().contains("application/json")) {

					final StringBuilder builder = new StringBuilder();
					String line;
					// readLine() drops line breaks and the lines are joined with no separator,
					// which keeps the JSON text valid.
					while ((line = in.readLine()) != null) {
						builder.append(line);
					}
					// Throws JSONException unless the body is a single JSON object.
					final JSONObject reply = new JSONObject(builder.toString());

					LogUtils.debug(GatewayRequestSender.tag, "http body : " + reply);
					
					// A reply without this key falls through to the HttpException below and is
					// reported as failure.
					if (reply.has("virtualunit")) {
						JSONArray arrayScene = reply
								.getJSONArray("virtualunit");
						// An empty array yields an empty list, and that is still reported as
						// success.
						List<FloorArea> sceneList = new ArrayList<FloorArea>();
						for (int i = 0; i < arrayScene.length(); i++) {
							// An element that is not an object throws JSONException and fails the
							// whole request, not just that entry.
							JSONObject sceneObj = arrayScene.getJSONObject(i);
							FloorArea scene = new FloorArea();
							// Entries that parseJson rejects are dropped without notice: three
							// entries with one rejected give a list of two.
							if (scene.parseJson(sceneObj)) {
								sceneList.add(scene);
							}
						}
						// notify protocol list
						EventDispatcher2.getInstance().notifyProtocolList(
								rguid, sceneList);
						// Returning here still runs the finally close, and message stays null, so
						// no failure callback follows.
						return;
					}
				}
			}
			// Reached on a non-200 status, a non-JSON content type or a missing virtualunit key.
			throw new HttpException();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			message = m.context
					.getString(Strings.get_virtual_scene_list_failure);
		} catch (final HttpException e) {
			e.printStackTrace();
			message = m.context
					.getString(Strings.get_virtual_scene_list_failure);
		} catch (final JSONException e) {
			e.printStackTrace();
			message = m.context
					.getString(Strings.get_virtual_scene_list_failure);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = m.context
					.getString(Strings.get_virtual_scene_list_failure);
		} catch (IOException e) {
			e.printStackTrace();
			message = m.context
					.getString(Strings.get_virtual_scene_list_failure);
		} catch (Exception e) {
			e.printStackTrace();
			message = m.context
					.getString(Strings.get_virtual_scene_list_failure);
		} finally {
			// Closes the connection and reader on success and on failure alike.
			m.closeQuietly(HttpConn, in);
		}
		// Each catch sets message, so each failure sends exactly one failure callback.
		if (null != message) {
			// notify protocol failure
			EventDispatcher2.getInstance().notifyProtocolEventPair(rguid,
					message);
		}
	}
}
