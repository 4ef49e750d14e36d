/*
 * Sends one camera's new input volume to the gateway's _niDefT table as an HTTP GET and reports
 * the result through ListenerRegistry. The query carries nid, table, type=set, the camera's did
 * and the volume. The nid is built from the XMPP username and the stored XMPP_SERVICE_NAME. A 200
 * reply leads to notifyCameraCode with the volume that was sent. A missing username, any other
 * status or any exception leads to notifyCameraStopped with the set_ipc_volume_failure string.
 */
package com.sn.shome.lib.discovery;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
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

/**
 * Sets the input volume of one camera.
 */
class VolumeSetTask implements Runnable {
	final DiscoveryManager gateway;
	final String deviceKey;
	final String did;
	/**
	 * Sent as its decimal text (e.g. 5 becomes "=5") and reported back unchanged on success.
	 */
	final int volume;
	final String baseUrl;

	VolumeSetTask(DiscoveryManager gw, String deviceKey, String did, int volume, String url) {
		this.gateway = gw;
		this.deviceKey = deviceKey;
		this.did = did;
		this.volume = volume;
		this.baseUrl = url;
	}

	@Override
	public void run() {
		HttpURLConnection urlConnection = null;
		BufferedReader bufferedReader = null;
		String username = XmppManager.getInstance((Context) gateway.context).getUsername();
		// Without a logged-in XMPP username no request is made, and the failure is reported
		// straight away.
		if (username == null || "".equals(username)) {
			ListenerRegistry.getInstance().notifyCameraStopped(deviceKey, did, gateway.context.getString(Resources2.Strings.set_ipc_volume_failure));
			return;
		}
		// This is the full "user@service" id.
		String nido = username + "@" + gateway.preferences.getString("XMPP_SERVICE_NAME", "");
		String params = "?nid=" + nido;
		params += "&table=_niDefT";
		params += "&type=set";
		params += "&" + JsonKeys.CameraKey.niDid.getValue() + "=" + did;
		// For did "c1" and volume 5 the query ends "&<did key>=c1&<input volume key>=5", appended
		// to baseUrl with no further encoding.
		params += "&" + JsonKeys.CameraKey.niInputVolume.getValue() + "=" + volume;
		String location = baseUrl + params;
		try {
			LogUtils.debug(DiscoveryManager.TAG, "GW location: " + location);
			URL url = new URL(location);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			// Read and connect are each limited to 10 s, the same limits the defence-set request
			// uses.
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setRequestProperty("User-Agent", "SmartHomeClient/" + gateway.getAppVersionName() + " (Android " + gateway.getSystemVersion() + ")");
			urlConnection.setRequestProperty("Connection", "Close");
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			// Error statuses make getInputStream throw IOException, which the IOException catch
			// turns into the volume failure notice.
			bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			LogUtils.debug(DiscoveryManager.TAG, "Http ResponseCode : " + urlConnection.getResponseCode());
			String line;
			StringBuilder body = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				body.append(line);
			}
			// Only status 200 counts as success. The body is logged and otherwise ignored.
			if (urlConnection.getResponseCode() == 200) {
				LogUtils.debug(DiscoveryManager.TAG, "Http body : " + body.toString());
				ListenerRegistry.getInstance().notifyCameraCode(deviceKey, did, volume);
			} else {
				// Routes any other status into the HttpException catch so it gets the same failure
				// notice.
				throw new HttpException();
			}
		} catch (ConnectTimeoutException e) {
			ListenerRegistry.getInstance().notifyCameraStopped(deviceKey, did, gateway.context.getString(Resources2.Strings.set_ipc_volume_failure));
		} catch (HttpException e) {
			ListenerRegistry.getInstance().notifyCameraStopped(deviceKey, did, gateway.context.getString(Resources2.Strings.set_ipc_volume_failure));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyCameraStopped(deviceKey, did, gateway.context.getString(Resources2.Strings.set_ipc_volume_failure));
		} catch (IOException e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyCameraStopped(deviceKey, did, gateway.context.getString(Resources2.Strings.set_ipc_volume_failure));
		} catch (Exception e) {
			e.printStackTrace();
			ListenerRegistry.getInstance().notifyCameraStopped(deviceKey, did, gateway.context.getString(Resources2.Strings.set_ipc_volume_failure));
		} finally {
			// Closes the connection and reader on success and failure alike. Either may still be
			// null if the exception came before it was assigned.
			gateway.closeQuietly(urlConnection, bufferedReader);
		}
	}
}
