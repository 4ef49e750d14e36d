/*
 * Runs one device search on a worker thread: it posts a "search" table request to the device's
 * location through HttpClient, sending niThirdDevice and, for types that are not third-party
 * cameras, niDeviceType. On success, StateListenerHub.notifyCount receives the SSID read at the
 * start, plus the device id and type. Any exception instead sends notifyPairChanged with the
 * localized search-failure text and logs it.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

class SearchDeviceTask implements Runnable {
	final String location;
	final String deviceId;
	final Integer deviceType;
	final DiscoveryManager discoveryManager;
	SearchDeviceTask(final DiscoveryManager dm, 
			final String did,
			final String fileLoc,
			final Integer deviceType) {
		this.discoveryManager = dm;
		this.deviceId = did;
		this.location = fileLoc;
		this.deviceType = deviceType;
	}
	
	@Override
	public void run() {
		// Read before the request so that the count notification names the network the search
		// started on.
		String ssid = WifiUtils.getInstance(discoveryManager.context).getCurrentSsid();
		// A missing id or location is reported as a search failure here, but run does not return,
		// so the request below is still attempted.
		if ((null == this.deviceId) || (null == this.location)) {
			LogUtils.debug(DiscoveryManager.TAG, "requestSearchDev null==did || null==location");
			StateListenerHub.getInstance().notifyPairChanged(this.deviceId,
					this.discoveryManager.context.getString(Resources2.Strings.loc_search_dev_failure));
		}
		
		try{
			final HttpClient hc = new HttpClient(this.discoveryManager.context);
			final Map<String, String> params = new HashMap<String, String>();
			// Examples: a null type gives {niThirdDevice: "0"}; a third-party camera type gives
			// only {niThirdDevice: "1"}; any other type, say 5, gives {niThirdDevice: "0",
			// niDeviceType: "5"}.
			if(deviceType != null){
				if(DeviceTypeUtils.isThirdCamera(deviceType)){
					params.put(JsonKeys.ApDeviceKey.niThirdDevice.getValue(), "1");
				}else{
					params.put(JsonKeys.ApDeviceKey.niThirdDevice.getValue(), "0");
					params.put(JsonKeys.ApDeviceKey.niDeviceType.getValue(), String.valueOf(deviceType));
				}
			}else{
				params.put(JsonKeys.ApDeviceKey.niThirdDevice.getValue(), "0");
			}
			final StringBuilder response = hc.requestWithTable(null, "search", this.location, params);
			LogUtils.debug(DiscoveryManager.TAG, "http respose : " + response.toString());
			StateListenerHub.getInstance().notifyCount(ssid, deviceId, deviceType);
			
		}catch (HttpException e) {
			e.printStackTrace();
			StateListenerHub.getInstance().notifyPairChanged(this.deviceId,
					this.discoveryManager.context.getString(Resources2.Strings.loc_search_dev_failure));
			LogUtils.error(DiscoveryManager.TAG, this.discoveryManager.context.getString(Resources2.Strings.loc_search_dev_failure));
		}catch(Exception e){
			e.printStackTrace();
			StateListenerHub.getInstance().notifyPairChanged(this.deviceId,
					this.discoveryManager.context.getString(Resources2.Strings.loc_search_dev_failure));
			LogUtils.error(DiscoveryManager.TAG, this.discoveryManager.context.getString(Resources2.Strings.loc_search_dev_failure));
		}
	}
}
