/*
 * Reads the gateway's WAN and Wi-Fi settings and hands them to manager.service.setWanConfig as a
 * string map. The run method sends up to three GETs for the _gwWanConf table. A plain read
 * (isRefresh false) delivers the first parsed map and stops. A refresh keeps polling until the
 * link or Wi-Fi status leaves its connecting state or the third attempt is reached, closing the
 * connection and sleeping between polls for the delay manager.remainingDelay gives. Any failure
 * ends in notifyFlag, with a message that depends on whether a refresh had already polled once.
 */
package com.sn.shome.lib.gateway;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.EncodeTypes;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.Version;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网关WAN设置
 * 
 */
class GwWanConfigTask implements Runnable {

	final GatewayManager manager;


	final String callbackKey;
	/**
	 * False for a one-shot read; true to poll until the reported status settles.
	 */
	final boolean isRefresh;
	final String firmwareVersion;
	final String gwBaseUrl;

	GwWanConfigTask(GatewayManager manager, String callbackKey,
			boolean isRefresh, String firmwareVersion, String gwBaseUrl) {
		this.manager = manager;
		this.callbackKey = callbackKey;
		this.isRefresh = isRefresh;
		this.firmwareVersion = firmwareVersion;
		this.gwBaseUrl = gwBaseUrl;

	}

	public void run() {

		String username = XmppManager.getInstance(manager.context).getUsername();

		// Fails before any request, because the nid needs a username.
		if (username == null || "".equals(username)) {
			manager.service.notifyFlag(callbackKey,manager.context.getString(Resources2.Strings.login_fialure_please_retry),isRefresh);
			return;
		}

		String nid = username + "@" + manager.prefs.getString("XMPP_SERVICE_NAME", "");
		StringBuilder params = new StringBuilder();
		
		params.append("?nid=" + nid);
		params.append("&table=_gwWanConf");
		params.append("&type=get");
				
		Version version = new Version("2.4.2.9");
		boolean encodeFlag = false;
		if (!version.isNewerThanString(firmwareVersion)) {
			params.append("&Encode=" + EncodeTypes.EncodeType.encode.getValue());
			encodeFlag = true;
		}

		String gwLocation = this.gwBaseUrl + params.toString();
		HttpURLConnection conn = null;
		BufferedReader reader = null;

		int maxCount = 3;
		int count = 0;
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Inside the body count is 1, 2 and 3; the post-increment means the test reads 0, 1, 2
			// and then stops at 3, leaving count at 4.
			while (count++ < maxCount) {
				LogUtils.debug(GatewayManager.TAG, "gw get wan conf, isRefresh:"
						+ isRefresh + ";count:" + count);
				LogUtils.debug(GatewayManager.TAG, "GW location: "+ gwLocation);
				
				long lnowTime = System.currentTimeMillis();
				URL url = new URL(gwLocation);

				conn = (HttpURLConnection) url.openConnection();

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("GET");
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				conn.setRequestProperty("User-Agent", "NexhomeClient/"+manager.getAppVersion()+" (Android "+manager.getOsVersion()+")");
				conn.setRequestProperty("Connection", "Close");
				conn.connect();

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				LogUtils.debug(GatewayManager.TAG, "Http ResponseCode : "+ conn.getResponseCode());
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// the body carries WAN and Wi-Fi credentials, so only its length is logged
				LogUtils.debug(GatewayManager.TAG, 
						"Http body length : " + sb.length());
				// Only a 200 JSON reply holding a _gwWanConf object reaches the parsing; anything
				// else falls through to the HttpException below.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String type = conn.getHeaderField("Content-Type");

					LogUtils.debug(GatewayManager.TAG,
							"Http Content-Type :" + type);

					if (type.trim().contains("application/json")) {

						JSONObject json = new JSONObject(sb.toString());
						if (json.has("_gwWanConf")) {
							json = json.getJSONObject("_gwWanConf");

							Iterator<?> iterator = json.keys();
							String key;
							// Cleared so each poll builds the map from the latest reply only.
							map.clear();
							while (iterator.hasNext()) {
								key = (String) iterator.next();
								// On a refresh, gwWanStatus and gwWifiStatus are left out while
								// they still hold their Connectioning value, except on the third
								// poll; every other key is copied, and a plain read copies all
								// keys.
								if (!isRefresh|| (key.equals(GatewayKeys.WanField.gwWanStatus.getValue())? count >= 3|| !json.get(key).equals(GatewayKeys.LinkState.Connectioning.getValue())
												  :key.equals(GatewayKeys.WanField.gwWifiStatus.getValue())? count >= 3|| !json.get(key).equals(GatewayKeys.AuthState.Connectioning.getValue()):true)) {
									// The service number is URL-decoded, and the literal text
									// (null) from the gateway becomes an empty string.
									if (key.equals(GatewayKeys.WanField.gwWanServiceNumer.getValue())) {
										String value = java.net.URLDecoder.decode(json.getString(key), "utf-8");
										if (value!=null&&value.equals("(null)")) {
											map.put(key, "");
										} else {
											map.put(key, value);
										}
										
									}else if (key.equals(GatewayKeys.WanField.gwWanCloneAddr.getValue())) {
										String value = json.getString(key);
										if (value!=null&&value.equals("(null)")) {
											map.put(key, "");
										} else {
											map.put(key, value);
										}
									} else 	if(key.equals(GatewayKeys.WanField.gwWifiSSIDKey.getValue())||key.equals(GatewayKeys.WanField.gwWifiSSIDName.getValue())){
										String value = java.net.URLDecoder.decode(json.getString(key), "utf-8");
										map.put(key,value);
									
									}else {
										map.put(key, json.getString(key));
									}
								}
								
							}
							
							
							

							// Username and password are decoded here only when encoded output was
							// requested.
							if (encodeFlag) {
								Set<String> keys = map.keySet();
								for (String k : keys) {
									if (k.equals(GatewayKeys.WanField.gwWanUsername.getValue())
											|| k.equals(GatewayKeys.WanField.gwWanPassword.getValue())) {
										map.put(k,java.net.URLDecoder.decode(map.get(k), "UTF-8"));
									}
								}
							}
							
							long lendTime = System.currentTimeMillis();
							LogUtils.debug(GatewayManager.TAG,"gw wan http get and put map time consuming is:"+(lendTime-lnowTime));
							
							// A plain read delivers the first parsed map and ends the loop,
							// whatever the status values.
							if (!isRefresh) {
								manager.service.setWanConfig(callbackKey,map, isRefresh);
								break;
							} else {
								String gwMode = map.get(GatewayKeys.WanField.gwMode.getValue());
								
								if ((gwMode != null&& gwMode.equals(GatewayKeys.NetworkType.wifi.getValue()))) {
									String wifiState = map.get(GatewayKeys.WanField.gwWifiStatus.getValue());
									if (wifiState!=null) {
										LogUtils.debug(GatewayManager.TAG,"refresh break count:"+count+"&mode="+gwMode+"&state:"+wifiState);
										// If the status is already settled on the first poll, the
										// map goes out twice: first without the status key, then a
										// copy with it restored; on later polls the full map goes
										// out once.
										if (count == 1) {
											
											map.remove(GatewayKeys.WanField.gwWifiStatus.getValue());
											manager.service.setWanConfig(callbackKey,map, isRefresh);
											
											Map<String,String> temp = new HashMap<String, String>();
											temp.putAll(map);
											temp.put(GatewayKeys.WanField.gwWifiStatus.getValue(), wifiState);
											manager.service.setWanConfig(callbackKey,temp, isRefresh);
										}else{
											manager.service.setWanConfig(callbackKey,map, isRefresh);
										}
										break;
									}
								} else {
									String state = map.get(GatewayKeys.WanField.gwWanStatus.getValue());
									if (state !=null) {
										LogUtils.debug(GatewayManager.TAG,"refresh break count:"+count+"&mode="+gwMode+"&state:"+state);
										if (count == 1) {
											
											map.remove(GatewayKeys.WanField.gwWanStatus.getValue());
											manager.service.setWanConfig(callbackKey,map, isRefresh);
											
											Map<String,String> temp = new HashMap<String, String>();
											temp.putAll(map);
											temp.put(GatewayKeys.WanField.gwWanStatus.getValue(), state);
											manager.service.setWanConfig(callbackKey,temp, isRefresh);
										}else{
											manager.service.setWanConfig(callbackKey,map, isRefresh);
										}
										break;
									}
								}
							}
							// Reached on a refresh whose status key was filtered out as still
							// connecting; the connection is closed so it is not held open during
							// the wait.
							manager.closeQuietly(conn, reader);	
							
							// The first poll still delivers the other settings at once, without
							// the status key.
							if (count == 1) {
								manager.service.setWanConfig(callbackKey,map, isRefresh);
							}
							
							long anowTime = System.currentTimeMillis();
							// Elapsed time covers request, parsing and delivery; the sleep length
							// comes from manager.remainingDelay for that figure.
							long time = manager.remainingDelay(anowTime-lnowTime);
							
							LogUtils.debug(GatewayManager.TAG,"gw wan close http time consuming is:"+(anowTime-lnowTime)+";sleepTime:"+time);
							Thread.sleep(time);
							continue;
						}

					}
				}
				throw new HttpException();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			String errMsg ="";
			// A refresh that fails after its first poll reports a status failure; a plain read or
			// a first-poll failure reports the general WAN read failure.
			if (isRefresh&&count>1) {
				errMsg = manager.context.getString(Resources2.Strings.gw_get_wan_status_failure);
			}else{
				errMsg = manager.context.getString(Resources2.Strings.get_wan_failure);
			}
			manager.service.notifyFlag(this.callbackKey,errMsg,isRefresh);
		} finally {
			manager.closeQuietly(conn, reader);
		}
	}

	

}
