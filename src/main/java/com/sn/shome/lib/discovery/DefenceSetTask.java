/*
 * Pushes changed defence settings of one camera to the gateway's _niDefT table with a plain HTTP
 * GET and reports the outcome through ListenerRegistry. The caller's nid is the XMPP username
 * joined to the stored XMPP_SERVICE_NAME. Without a username nothing is sent and the failure
 * notice goes out at once. Only fields that are non-null in the CameraSettings are added to the
 * query. On a 200 reply the same settings object is passed to notifyDeviceEvent, and every other
 * outcome calls notifyDeviceEventWithTag with the set_ipc_defence_failure string.
 */
package com.sn.shome.lib.discovery;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

class DefenceSetTask implements Runnable {

	final DiscoveryManager gateway;
	final String deviceKey;
	/**
	 * Both the source of the query values and the payload echoed back in every notification.
	 */
	final CameraSettings settings;
	/**
	 * The query string is appended directly, so this is expected to end at the path with no query
	 * of its own.
	 */
	final String baseUrl;

	DefenceSetTask(DiscoveryManager gw, String deviceKey, CameraSettings param, String url) {
		this.gateway = gw;
		this.deviceKey = deviceKey;
		this.settings = param;
		this.baseUrl = url;
	}

	@Override
	public void run() {
		HttpURLConnection urlConnection = null;
		BufferedReader bufferedReader = null;
		// A null or empty username means there is no XMPP identity to send as nid, so the task
		// gives up before building any URL.
		String nid = XmppManager.getInstance((Context) gateway.context).getUsername();
		if (nid == null || "".equals(nid)) {
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceKey, settings, gateway.context.getString(Resources2.Strings.set_ipc_defence_failure));
			return;
		}
		// With no XMPP_SERVICE_NAME stored, the empty default leaves a trailing "@", e.g. "u1@".
		nid = nid + "@" + gateway.preferences.getString("XMPP_SERVICE_NAME", "");
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("?nid=" + nid);
		paramBuilder.append("&table=_niDefT");
		paramBuilder.append("&type=set");
		// Each optional block is skipped when its getter returns null, so only set fields travel.
		// For example, a sub-device id X plus alarm false gives "...&type=set&<did key>=X&<alarm
		// key>=0".
		if (this.settings.getSubDid() != null) {
			paramBuilder.append("&" + JsonKeys.CameraKey.niDid.getValue() + "=" + this.settings.getSubDid());
		}
		// Alarm and report are nullable Booleans mapped to 1 for true and 0 for false.
		if (this.settings.getAlarm() != null) {
			if (this.settings.getAlarm()) {
				paramBuilder.append("&" + JsonKeys.CameraKey.niAlarm.getValue() + "=1");
			} else {
				paramBuilder.append("&" + JsonKeys.CameraKey.niAlarm.getValue() + "=0");
			}
		}
		if (this.settings.getReport() != null) {
			if (this.settings.getReport()) {
				paramBuilder.append("&" + JsonKeys.CameraKey.niIsReport.getValue() + "=1");
			} else {
				paramBuilder.append("&" + JsonKeys.CameraKey.niIsReport.getValue() + "=0");
			}
		}
		if (this.settings.getNiMode() != null) {
			// The mode is sent as the result of its getValue().
			paramBuilder.append("&" + JsonKeys.CameraKey.niMode.getValue() + "=" + this.settings.getNiMode().getValue());
		}
		String location = baseUrl + paramBuilder.toString();
		try {
			LogUtils.debug(DiscoveryManager.TAG, "GW location: " + location);

			URL url = new URL(location);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			// Read and connect each wait at most 10 * 1000 = 10,000 ms.
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setRequestProperty("User-Agent", "SmartHomeClient/" + gateway.getAppVersionName() + " (Android " + gateway.getSystemVersion() + ")");
			// Asks the server to close the connection after this one response.
			urlConnection.setRequestProperty("Connection", "Close");
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			// HttpURLConnection.getInputStream throws IOException for error statuses such as 404
			// or 500, so those reach the IOException catch rather than the else branch.
			bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			LogUtils.debug(DiscoveryManager.TAG, "Http ResponseCode : " + urlConnection.getResponseCode());
			String line;
			StringBuilder body = new StringBuilder();
			// The body is read fully but used only for the debug log.
			while ((line = bufferedReader.readLine()) != null) {
				body.append(line);
			}
			// Success is judged by status code alone. The settings reported are the ones sent, not
			// values parsed from the reply.
			if (urlConnection.getResponseCode() == 200) {
				LogUtils.debug(DiscoveryManager.TAG, "Http body : " + body.toString());
				ListenerRegistry.getInstance().notifyDeviceEvent(deviceKey, this.settings);
			} else {
				// Turns any other non-200 code into the failure path of the HttpException catch.
				throw new HttpException();
			}
		} catch (ConnectTimeoutException e) {
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceKey, this.settings, gateway.context.getString(Resources2.Strings.set_ipc_defence_failure));
		} catch (HttpException e) {
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceKey, this.settings, gateway.context.getString(Resources2.Strings.set_ipc_defence_failure));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceKey, this.settings, gateway.context.getString(Resources2.Strings.set_ipc_defence_failure));
		} catch (IOException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceKey, this.settings, gateway.context.getString(Resources2.Strings.set_ipc_defence_failure));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceKey, this.settings, gateway.context.getString(Resources2.Strings.set_ipc_defence_failure));
		} finally {
			// Runs on every path after the try. It can receive null arguments when the failure
			// came before urlConnection or bufferedReader was assigned.
			gateway.closeQuietly(urlConnection, bufferedReader);
		}
	}
}
