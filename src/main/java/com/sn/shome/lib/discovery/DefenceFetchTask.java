/*
 * Fetches the defence settings of one sub-device from the _niDefT table and hands them to
 * ListenerRegistry, once per run() call. The request goes through HttpClient.requestWithTable with
 * the sub-device id as the only extra parameter. The JSON reply is copied field by field into a
 * new CameraSettings, which notifyDeviceChange delivers. A null reply or any caught exception ends
 * instead in notifyLockEvent carrying the localized get_ipc_defence_failure text.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Reads the _niDefT row for one sub-device through HttpClient and reports the parsed values with
 * notifyDeviceChange, or reports get_ipc_defence_failure with notifyLockEvent.
 */
class DefenceFetchTask implements Runnable {

	/**
	 * Supplies the context used both to build the HttpClient and to look up the failure string.
	 */
	final DiscoveryManager gateway;
	final String deviceKey;
	/**
	 * Passed unchanged as the third argument of requestWithTable, while deviceKey and deviceId are
	 * echoed back in every notification.
	 */
	final String nid;
	final String deviceId;

	DefenceFetchTask(DiscoveryManager gw, String deviceKey, String nidIn, String did) {
		this.gateway = gw;
		this.deviceKey = deviceKey;
		this.nid = nidIn;
		this.deviceId = did;
	}

	@Override
	public void run() {
		if (deviceKey == null || nid == null) {
			ListenerRegistry.getInstance().notifyLockEvent(deviceKey, deviceId, gateway.context.getString(Resources2.Strings.get_ipc_defence_failure));
		}
		String failureMsg = null;
		try {
			HttpClient httpClient = new HttpClient(gateway.context);
			Map<String, String> params = new HashMap<String, String>();
			params.put(JsonKeys.CameraKey.niDid.getValue(), deviceId);
			// Sends a get on the _niDefT table. A null result counts as a failed read and is
			// reported before any parsing.
			StringBuilder content = httpClient.requestWithTable("_niDefT", "get", nid, params);
			if (content == null) {
				ListenerRegistry.getInstance().notifyLockEvent(deviceKey, deviceId, gateway.context.getString(Resources2.Strings.get_ipc_defence_failure));
				return;
			}
			LogUtils.debug(DiscoveryManager.TAG, "Http Nma result: " + content.toString());
			// The reply must wrap the row in an _niDefT object, e.g. {"_niDefT":{...}}. A missing
			// key or a non-object value throws, and the Exception catch reports the same failure.
			JSONObject inner = (JSONObject) new JSONObject(content.toString()).get("_niDefT");
			CameraSettings settings = new CameraSettings();
			settings.setSubDid(deviceId);
			// Each field is copied only when its key is present, so absent keys leave that
			// CameraSettings field at its default.
			if (inner.has(JsonKeys.CameraKey.niAlarm.getValue())) {
				settings.setAlarm(inner.getString(JsonKeys.CameraKey.niAlarm.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niIsReport.getValue())) {
				settings.setReport(inner.getString(JsonKeys.CameraKey.niIsReport.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niMode.getValue())) {
				settings.setNiMode(inner.getString(JsonKeys.CameraKey.niMode.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niInputVolume.getValue())) {
				settings.setNiInputVolume(inner.getString(JsonKeys.CameraKey.niInputVolume.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niOutputVolume.getValue())) {
				settings.setNiOutputVolume(inner.getString(JsonKeys.CameraKey.niOutputVolume.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niVideoQuality.getValue())) {
				settings.setVideoQuality(inner.getString(JsonKeys.CameraKey.niVideoQuality.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niSensitivity.getValue())) {
				// The sensitivity value is stored through setNiCode.
				settings.setNiCode(inner.getString(JsonKeys.CameraKey.niSensitivity.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niTimer.getValue())) {
				settings.setTimer(inner.getString(JsonKeys.CameraKey.niTimer.getValue()));
			}
			if (inner.has(JsonKeys.CameraKey.niPeriod.getValue())) {
				// Period and capability arrive URL-encoded and are decoded as UTF-8, so "%2C"
				// becomes "," and "+" becomes a space. Malformed escapes throw
				// IllegalArgumentException, which the Exception catch handles.
				settings.setPeriod(URLDecoder.decode(inner.getString(JsonKeys.CameraKey.niPeriod.getValue()), "UTF-8"));
			}
			if (inner.has(JsonKeys.CameraKey.niCapability.getValue())) {
				settings.setCapabilities(URLDecoder.decode(inner.getString(JsonKeys.CameraKey.niCapability.getValue()), "UTF-8"));
			}
			ListenerRegistry.getInstance().notifyDeviceChange(deviceKey, deviceId, settings);
		} catch (HttpException e) {
			e.printStackTrace();
			// Prefixing with an empty string keeps failureMsg non-null even when getMessage()
			// returns null (it becomes "null"). This way every caught exception reaches the
			// failure notice below.
			failureMsg = "" + e.getMessage();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			failureMsg = "" + e.getMessage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			failureMsg = "" + e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			failureMsg = "" + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			failureMsg = "" + e.getMessage();
		}
		// Non-null only after one of the catch blocks ran. The null-reply case has already
		// returned after sending its own notice.
		if (failureMsg != null) {
			ListenerRegistry.getInstance().notifyLockEvent(deviceKey, deviceId, gateway.context.getString(Resources2.Strings.get_ipc_defence_failure));
		}
	}
}
