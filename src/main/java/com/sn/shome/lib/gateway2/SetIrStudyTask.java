/*
 * Runnable that tells the gateway to turn infrared learning on or off for one device and reports
 * the result through EventDispatcher2. run() builds a GET query from the XMPP user name, the
 * stored service name, the device id and the flag. It then requires an HTTP 200, a JSON
 * Content-Type and a body whose "state" is "0". On success, studyFlag decides between
 * notifyStudyEnded and notifyStudyStarted. On any failure, the flag picks both the end-or-start
 * failure string and the matching failure callback.
 */
package com.sn.shome.lib.gateway2;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置IR学习的是否开启的TASK
 */
class SetIrStudyTask implements Runnable {

	String baseUrl;

	/**
	 * "0" is treated as switching learning off and any other value as switching it on, in both
	 * success and failure handling. It must be non-null, since every branch calls equals on it.
	 */
	String studyFlag;

	String deviceId;
	
	/**
	 * Supplies the Android context, preferences, version strings and closeQuietly used during
	 * run().
	 */
	final GatewayRequestSender owner;
	
	SetIrStudyTask(GatewayRequestSender sender,String studyFlag,String deviceId,String baseUrl) {
		this.owner = sender;
		this.studyFlag = studyFlag;
		this.deviceId = deviceId;
		this.baseUrl = baseUrl;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String reason = null;
		XmppManager xmppManager = XmppManager.getInstance(owner.context);
		String username = xmppManager.getUsername();
		// Only the user name is checked before sending.
		if (username != null && !"".equals(username)) {
			String host = owner.preferences.getString("XMPP_SERVICE_NAME", "");
			String jid = username + "@" + host;
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("?nid=" + jid);
			sBuilder.append("&table=" + "irstudy");
			sBuilder.append("&type=" + "set");

			try {
				// Both values are appended as given; deviceId "12" with flag "1" gives
				// ...&table=irstudy&type=set&epid=12&irstudy=1.
				sBuilder.append("&epid=" + deviceId);
				sBuilder.append("&irstudy=" + studyFlag);
				String url = baseUrl + sBuilder.toString();
				LogUtils.debug(GatewayRequestSender.tag, "GW location: " + url);
				URL location = new URL(url);
				connection = (HttpURLConnection) location.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setReadTimeout(10000);// milliseconds
				connection.setConnectTimeout(10000);// milliseconds
				connection.setRequestProperty(
						"User-Agent",
						"SampleClient/" + owner.getAppVersion() + " (Android "
								+ owner.getOsVersion() + ")");
				connection.setRequestProperty("Connection", "Close");// 关闭http连接
				connection.setUseCaches(false);
				connection.connect();// 连接
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : "
						+ connection.getResponseCode());
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpException();
				} else {
					String ContentType = connection
							.getHeaderField("Content-Type"); // 返回报文使用的编码为json
					LogUtils.debug(GatewayRequestSender.tag, "Http Content-Type :" + ContentType);
					// A missing Content-Type header makes getHeaderField return null, and the
					// NullPointerException lands in the generic catch as a failure.
					if (!ContentType.trim().contains(
							"application/json")) {
						throw new HttpException();// 网关返回的应该是json对象
					}

					StringBuilder responseMessage = new StringBuilder(); // 读取返回信息
					String line;
					while ((line = reader.readLine()) != null) {
						responseMessage.append(line);
					}

					JSONObject body = new JSONObject(
							responseMessage.toString());
					LogUtils.debug(GatewayRequestSender.tag, "http body : " + body);
					// A body without "state" is treated the same as a gateway error.
					if (!body.has("state")) {
						throw new HttpException();
					} else {
						String flag = body.getString("state");
						// "0" from the gateway means the change was accepted. Any other state, for
						// example "1", is thrown as HttpException and reported as a failure.
						if (flag.equals("0")) {
							// The flag that was sent, not the response, selects which success
							// event fires.
							if(studyFlag.equals("0")){
								EventDispatcher2.getInstance().notifyStudyEnded(deviceId);
							}else{
								EventDispatcher2.getInstance().notifyStudyStarted(deviceId);
							}
						} else {
							throw new HttpException();
						}
					}
					// Returning skips the failure reporting at the end, while finally still closes
					// the connection and reader.
					return;
				}

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				if (this.studyFlag.equals("0")) {
					reason = owner.context.getResources().getString(
							Strings.end_study_failure);
				} else {
					reason = owner.context.getResources().getString(
							Strings.start_study_failure);
				}
			}  catch (HttpException e) {
				e.printStackTrace();
				if (this.studyFlag.equals("0")) {
					reason = owner.context.getResources().getString(
							Strings.end_study_failure);
				} else {
					reason = owner.context.getResources().getString(
							Strings.start_study_failure);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (this.studyFlag.equals("0")) {
					reason = owner.context.getResources().getString(
							Strings.end_study_failure);
				} else {
					reason = owner.context.getResources().getString(
							Strings.start_study_failure);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (this.studyFlag.equals("0")) {
					reason = owner.context.getResources().getString(
							Strings.end_study_failure);
				} else {
					reason = owner.context.getResources().getString(
							Strings.start_study_failure);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (this.studyFlag.equals("0")) {
					reason = owner.context.getResources().getString(
							Strings.end_study_failure);
				} else {
					reason = owner.context.getResources().getString(
							Strings.start_study_failure);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.studyFlag.equals("0")) {
					reason = owner.context.getResources().getString(
							Strings.end_study_failure);
				} else {
					reason = owner.context.getResources().getString(
							Strings.start_study_failure);
				}
			}finally {
				owner.closeQuietly(connection, reader);
			}
		} else {
			// With no user name nothing is sent, but the failure is still reported.
			if (this.studyFlag.equals("0")) {
				reason = owner.context
						.getString(Strings.end_study_failure);
			} else {
				reason = owner.context.getString(Strings.start_study_failure);
			}
		}

		if(reason != null){
			// The callback follows the same flag rule as the reason text: "0" goes to
			// notifyStudyEndedFailure, and anything else to notifyStudyEndFailure.
			if (this.studyFlag.equals("0")) {
				EventDispatcher2.getInstance().notifyStudyEndedFailure(deviceId, reason);
			} else {
				EventDispatcher2.getInstance().notifyStudyEndFailure(deviceId, reason);
			}
		}
	
	}

}
