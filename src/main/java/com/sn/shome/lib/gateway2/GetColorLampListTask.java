/*
 * Fetches the color-lamp projects stored on the gateway for one epid and hands them to
 * EventDispatcher2 as ProjectInfo objects. The GET query carries an nid built from the XMPP
 * username and the stored service name; the answer must have a 200 status and a JSON content type.
 * The whole body is read, and each element of its _shCLampPrjT array is converted with
 * ProjectInfo.fromJson. A failure anywhere on that path, including malformed JSON, produces a
 * list-failure event for the same epid after the connection is closed.
 */
package com.sn.shome.lib.gateway2;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.data.model.ProjectInfo;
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
 * Captures the owner, the epid being queried and the gateway base URL at construction; run
 * performs the whole request on whatever thread executes it.
 */
class GetColorLampListTask implements Runnable {
    final GatewayRequestSender owner;
    final String epid;
    final String baseUrl;

    GetColorLampListTask(GatewayRequestSender _owner, String _epid, String _baseUrl) {
        this.owner = _owner;
        this.epid = _epid;
        this.baseUrl = _baseUrl;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        BufferedReader resultBuffer = null;

        String errorMsg = null;
        String username = XmppManager.getInstance((Context) owner.context).getUsername();
        // A missing user or epid stops the task before any network work, but a failure event is
        // still sent for the given epid, which may be null.
        if ((username == null) || "".equals(username) || (epid == null)) {
            EventDispatcher2.getInstance().notifyClampPrjListFailure(epid, owner.context.getString(Resources2.Strings.get_color_lamp_list_failure));
            return;
        }
        String userName = username + "@" + owner.preferences.getString("XMPP_SERVICE_NAME", "");
        StringBuilder getParams = new StringBuilder()
                .append("?nid=" + userName)
                .append("&table=_shCLampPrjT")
                .append("&type=get");

        try {
            // The epid is appended without URL encoding, so any reserved characters in it reach
            // the server unescaped.
            getParams.append("&epid=" + epid);

            String url = baseUrl + getParams.toString();
            LogUtils.debug(GatewayRequestSender.tag, "GW location: " + url);

            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);

            // Set headers
            connection.setRequestProperty("User-Agent", "NexhomeClient/" + owner.getAppVersion() + " (Android " + owner.getOsVersion() + ")");
            connection.setRequestProperty("Connection", "Close");

            connection.setUseCaches(false);
            connection.connect();

            resultBuffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : " + connection.getResponseCode());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpException();
            }

            // If the header is absent, contentType is null and the resulting NullPointerException
            // is treated as a failure by the generic catch below. A value such as
            // application/json; charset=utf-8 passes because only containment is checked.
            String contentType = connection.getHeaderField("Content-Type");
            LogUtils.debug(GatewayRequestSender.tag, "Http Content-Type :" + contentType);
            if (!contentType.trim().contains("application/json")) {
                throw new HttpException();
            }

            String tempLine;
            StringBuilder result = new StringBuilder();

            // readLine strips line breaks, so the lines are joined directly; for JSON this only
            // removes whitespace between tokens.
            while ((tempLine = resultBuffer.readLine()) != null) {
                result.append(tempLine);
            }
            LogUtils.debug(GatewayRequestSender.tag, "Http Result :" + result);

            JSONObject object = new JSONObject(result.toString());

            //加载项目列表
            List<ProjectInfo> lampInfoList = new ArrayList<ProjectInfo>();
            // The table entry is read as a string and parsed again as an array; a missing key or a
            // value that is not an array throws JSONException. An empty array still yields a
            // success event with an empty list.
            JSONArray paramArray = new JSONArray(object.getString("_shCLampPrjT"));
            for (int i = 0; i < paramArray.length(); i++) {
                ProjectInfo lampInfo = ProjectInfo.fromJson(paramArray.getJSONObject(i));
                lampInfoList.add(lampInfo);
            }
            // Reached only after every element has converted; if fromJson throws for one element,
            // no partial list is delivered.
            EventDispatcher2.getInstance().notifyClampPrjList(epid, lampInfoList);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.get_color_lamp_list_failure);
        } catch (HttpException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.get_color_lamp_list_failure);
        } catch (JSONException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.get_color_lamp_list_failure);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.get_color_lamp_list_failure);
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.get_color_lamp_list_failure);
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.get_color_lamp_list_failure);
        } finally {
            // Releases the connection and reader on every path, before the failure event below is
            // sent.
            owner.closeQuietly(connection, resultBuffer);
        }

        if (errorMsg != null) {
            EventDispatcher2.getInstance().notifyClampPrjListFailure(epid, errorMsg);
        }
    }
}
