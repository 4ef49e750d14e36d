/*
 * Adds one color-lamp project to the gateway with a single HTTP GET whose query string carries the
 * record fields, then reports the outcome through EventDispatcher2. The nid parameter is built
 * from the XMPP username and the service name kept in the owner's preferences, and each non-null
 * ProjectInfo field becomes one query parameter. A success event fires only on a 200 status; any
 * exception or other status ends in a failure event with a localized message, sent after the
 * connection has been released.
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
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Carries everything one request needs so it can run on a worker thread; the fields are set once
 * at construction and never reassigned.
 */
class AddColorLampTask implements Runnable {
    final GatewayRequestSender owner;
    final ProjectInfo lamp;
    final String baseUrl;

    AddColorLampTask(GatewayRequestSender _owner, ProjectInfo _temperatureColorLamp, String _baseUrl) {
        this.owner = _owner;
        this.lamp = _temperatureColorLamp;
        this.baseUrl = _baseUrl;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        BufferedReader resultBuffer = null;

        String errorMsg = null;
        String username = XmppManager.getInstance((Context) owner.context).getUsername();
        // Without a logged-in user or a lamp no request is built; when the lamp itself is missing
        // the failure event carries a null epid.
        if ((username == null) || "".equals(username) || (lamp == null)) {
            EventDispatcher2.getInstance().notifyClampPrjAddFailure(lamp == null ? null : lamp.getEpid(), owner.context.getString(Resources2.Strings.add_color_lamp_failure));
            return;
        }
        // For username u1 and service name srv this gives nid=u1@srv; with no stored service name
        // it becomes u1@ alone.
        String userName = username + "@" + owner.preferences.getString("XMPP_SERVICE_NAME", "");
        StringBuilder getParams = new StringBuilder()
                .append("?nid=" + userName)
                .append("&table=_shCLampPrjT")
                .append("&type=add");
        try {
            // Each field is optional and appended only when set, so an unset field is left out of
            // the query instead of being sent as the text null. Only actions and name go through
            // URLEncoder with UTF-8; the other values enter the URL unescaped.
            if (lamp.getEpid() != null) {
                getParams.append("&" + ScheduleConstants.ProjectKey.shPrjEpid.getValue() + "=" + lamp.getEpid());
            }
            if (lamp.getId() != null) {
                //prjID有可能为null
                getParams.append("&" + ScheduleConstants.ProjectKey.shPrjID.getValue() + "=" + lamp.getId());
            }
            if (lamp.getActions() != null) {
                getParams.append("&" + ScheduleConstants.ProjectKey.shPrjActions.getValue() + "=" + URLEncoder.encode(lamp.getActions(), "utf-8"));
            }
            if (lamp.getIcon() != null) {
                getParams.append("&" + ScheduleConstants.ProjectKey.shPrjIcon.getValue() + "=" + lamp.getIcon());
            }
            if (lamp.getName() != null) {
                getParams.append("&" + ScheduleConstants.ProjectKey.shPrjName.getValue() + "=" + URLEncoder.encode(lamp.getName(), "utf-8"));
            }
            if (lamp.getOid() != null) {
                getParams.append("&" + ScheduleConstants.ProjectKey.shPrjOid.getValue() + "=" + lamp.getOid());
            }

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

            // Opening the input stream waits for the server's response; this task never reads the
            // body.
            resultBuffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : " + connection.getResponseCode());
            // Statuses of 400 and above normally already surface as an IOException from
            // getInputStream; this check also turns any other non-200 answer into a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpException();
            }

            EventDispatcher2.getInstance().notifyClampPrjAdded(lamp.getEpid());
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.add_color_lamp_failure);
        } catch (HttpException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.add_color_lamp_failure);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.add_color_lamp_failure);
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.add_color_lamp_failure);
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = owner.context.getString(Resources2.Strings.add_color_lamp_failure);
        } finally {
            // Runs on success and failure alike, so the connection and reader are released before
            // any failure event below is dispatched.
            owner.closeQuietly(connection, resultBuffer);
        }

        if (errorMsg != null) {
            EventDispatcher2.getInstance().notifyClampPrjAddFailure(lamp.getEpid(), errorMsg);
        }
    }
}
