/*
 * Sends one virtual unit to the gateway over an HTTP GET, either as a new unit (add) or as an
 * update to an existing one (set), and reports the result through EventDispatcher2. run() puts the
 * unit's JSON, URL-encoded, into the query next to a node id built from the XMPP username and
 * service name. For an add, success needs a JSON reply that carries the new epid; for a set,
 * status 200 is enough. The isAdd flag picks both the request type and which success and failure
 * callbacks fire.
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
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class VirtualSceneSaveTask implements Runnable {

	/**
	 * Supplies the context, preferences, version strings and the close helper that run() uses.
	 */
	final GatewayRequestSender m;

	/**
	 * Unit being saved. It is passed back in every callback, and is null there when the null check
	 * below fails.
	 */
	final FloorArea scene;

	/**
	 * True sends type=add and expects a new epid in the reply; false sends type=set together with
	 * the unit's existing epid.
	 */
	final boolean isAdd;

	/**
	 * First argument of every callback this task sends.
	 */
	final String rguid;

	/**
	 * Base URL of the gateway; the query string is appended to it directly.
	 */
	final String location;

	VirtualSceneSaveTask(final GatewayRequestSender manager,
			final FloorArea scene, final boolean isAdd, String rguid,
			final String location) {
		super();
		this.m = manager;
		this.scene = scene;
		this.isAdd = isAdd;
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

		// A missing username or scene fails before any request, through the callback that matches
		// the mode.
		if (null == xmppAccount || "".equals(xmppAccount) || null == scene) {
			if (isAdd) {
				EventDispatcher2.getInstance().notifyProtocolEventThird(rguid,
						scene,
						m.context.getString(Strings.add_virtual_scene_failure));
			} else {
				EventDispatcher2.getInstance().notifyProtocolEventTagged(rguid,
						scene,
						m.context.getString(Strings.set_virtual_scene_failure));
			}
			return;
		}

		// Account u1 with service name s gives u1@s; a missing preference leaves a trailing @.
		final String nid = xmppAccount
				+ "@"
				+ m.preferences.getString("XMPP_SERVICE_NAME", "");

		final StringBuilder params = new StringBuilder();
		params.append("?nid=" + nid);
		params.append("&table=virtualunit");

		if (isAdd) {
			params.append("&type=add");
		} else {
			params.append("&type=set");
		}
		
		try {
			// Only an update names its target epid; for an add, the gateway assigns the epid and
			// returns it.
			if (!isAdd) {
				params.append("&epid=" + scene.getEpId());
			}

			// The JSON is URL-encoded as UTF-8 so that its braces, quotes and ampersands cannot
			// break the query. For location L an update looks like
			// L?nid=u1@s&table=virtualunit&type=set&epid=7&virtualunit=<encoded JSON>.
			params.append("&virtualunit="
					+ URLEncoder.encode(scene.toJsonString(), "utf-8"));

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
				// add - reply epid to api
				if (isAdd) {
					// With no Content-Type header, trim() below throws, and the final catch
					// reports that as an add failure.
					String contentType = HttpConn.getHeaderField("Content-Type");
					LogUtils.debug(GatewayRequestSender.tag,
							"Http Content-Type :" + contentType);
					// contains() also accepts values with parameters, such as application/json;
					// charset=utf-8.
					if (contentType.trim().contains("application/json")) {
						final StringBuilder builder = new StringBuilder();
						String line;
						while ((line = in.readLine()) != null) {
							builder.append(line);
						}
						// Lines were joined with their breaks removed; a body that is not one JSON
						// object throws JSONException.
						final JSONObject reply = new JSONObject(
								builder.toString());
						LogUtils.debug(GatewayRequestSender.tag, "http body : "
								+ reply);
						// The reply is expected to look like {"virtualunit":{"epid":"..."}}. If
						// the key is missing, control falls through to HttpException. If the inner
						// epid is missing, getString throws JSONException.
						if (reply.has("virtualunit")) {
							// get epid of the new virtual unit
							String epid = reply.getJSONObject("virtualunit")
									.getString("epid");
							// The new epid is passed next to the scene object; this code does not
							// write it into the scene.
							EventDispatcher2.getInstance().notifyProtocolEventAlt(
									rguid, scene, epid);
							return;
						}
					}
				} else {
					// An update counts as done on status 200 alone, and its body is never read.
					EventDispatcher2.getInstance().notifyProtocolEvent(rguid, this.scene);
					return;
				}
			}
			// Reached on a non-200 status, or, for an add, on a non-JSON reply or one without
			// virtualunit.
			throw new HttpException();
		} catch (final ConnectTimeoutException e) {
			e.printStackTrace();
			// Every catch picks its message by mode in the same way: the add-failure text for add,
			// the set-failure text for set.
			if (isAdd) {
				message = m.context
						.getString(Strings.add_virtual_scene_failure);
			} else {
				message = m.context
						.getString(Strings.set_virtual_scene_failure);
			}
		} catch (final HttpException e) {
			e.printStackTrace();
			if (isAdd) {
				message = m.context
						.getString(Strings.add_virtual_scene_failure);
			} else {
				message = m.context
						.getString(Strings.set_virtual_scene_failure);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			if (isAdd) {
				message = m.context
						.getString(Strings.add_virtual_scene_failure);
			} else {
				message = m.context
						.getString(Strings.set_virtual_scene_failure);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (isAdd) {
				message = m.context
						.getString(Strings.add_virtual_scene_failure);
			} else {
				message = m.context
						.getString(Strings.set_virtual_scene_failure);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (isAdd) {
				message = m.context
						.getString(Strings.add_virtual_scene_failure);
			} else {
				message = m.context
						.getString(Strings.set_virtual_scene_failure);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (isAdd) {
				message = m.context
						.getString(Strings.add_virtual_scene_failure);
			} else {
				message = m.context
						.getString(Strings.set_virtual_scene_failure);
			}
		} finally {
			// Closes the connection and reader on every path, the early success returns included.
			m.closeQuietly(HttpConn, in);
		}
		// message is non-null after every failure, so exactly one failure callback is sent, chosen
		// by isAdd just as in the check at the start.
		if (null != message) {
			if (isAdd) {
				// notify protocol failure
				EventDispatcher2.getInstance().notifyProtocolEventThird(rguid,
						this.scene, message);
			} else {
				EventDispatcher2.getInstance().notifyProtocolEventTagged(rguid,
						this.scene, message);
			}
		}
	}
}
