/*
 * Fetches a gateway's device table over HTTP GET and reports it through CallbackRegistry2. The
 * request carries a nid built from the XMPP username and the XMPP_SERVICE_NAME stored in the
 * manager's preferences. Selected fields are URL-decoded and copied into a MessageDetails, which
 * goes to notifyMessageReceived. Any failure, including a missing username, instead sends
 * notifyStatusRemoved with the gateway id and the get_gw_baseinfo_failure string. The manager's
 * closeQuietly always releases the connection and reader in the finally block.
 */
package com.sn.shome.lib.gateway;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class GatewayInfoTask implements Runnable {
    final GatewayManager manager;
    /**
     * Gateway id; it is set as the did of the reported MessageDetails and passed to every failure
     * callback.
     */
    final String gwId;
    /**
     * The query is appended after a literal "?", so this URL must not already carry a query
     * string.
     */
    final String baseUrl;

    GatewayInfoTask(GatewayManager manager, String gwId, String url) {
        this.manager = manager;
        this.gwId = gwId;
        this.baseUrl = url;
    }

    @Override
    public void run() {
        URL url;

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        String unionid = XmppManager.getInstance(this.manager.context).getUsername();

        // With no logged-in user there is no nid to send, so the failure is reported before any
        // network work.
        if (unionid == null || "".equals(unionid)) {
            CallbackRegistry2.getInstance().notifyStatusRemoved(gwId, 
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));
            return;
        }

        // For example, username "u1" and service name "svc" give "u1@svc"; a missing preference
        // gives "u1@".
        String nid = unionid + "@" + this.manager.prefs.getString("XMPP_SERVICE_NAME", "");

        String query = "?nid=" + nid;

        String url_string = this.baseUrl + query + "&table=_gwDevinf&type=get";

        try {

            LogUtils.debug(GatewayManager.TAG, "GW location: " + url_string);
            url = new URL(url_string);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            // Both the read and connect limits are 10 seconds; a timeout ends in one of the
            // failure callbacks.
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(10 * 1000);
            // getAppVersion can throw NameNotFoundException; the generic Exception handler catches
            // it.
            connection.setRequestProperty("User-Agent", "GatewayClient/" + manager.getAppVersion() + " (Android " + manager.getOsVersion() + ")");
            connection.setRequestProperty("Connection", "Close");
            connection.setUseCaches(false);

            connection.connect();


            // HttpURLConnection throws IOException here for error statuses such as 404, before the
            // response code is checked.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            LogUtils.debug(GatewayManager.TAG, "Http ResponseCode : " + connection.getResponseCode());

            // Any status other than 200 is rejected, including other 2xx codes such as 204.
            if (connection.getResponseCode() != 200)
                throw new HttpException();

            String contentType = connection.getHeaderField("Content-Type");
            LogUtils.debug(GatewayManager.TAG, "Http Content-Type :" + contentType);

            // contains() accepts values such as "application/json; charset=utf-8". A missing
            // header makes contentType null; the resulting NullPointerException reaches the
            // generic handler.
            if (!contentType.trim().contains("application/json"))
                throw new HttpException();

            StringBuilder responseContent = new StringBuilder();
            String responseLine = null;

            // readLine drops line terminators, so the body is joined without newlines; JSON
            // parsing does not need them.
            while ((responseLine = reader.readLine()) != null) {
                responseContent.append(responseLine);
            }
            JSONObject responseJs = new JSONObject(responseContent.toString());

            LogUtils.debug(GatewayManager.TAG, "http body : " + responseJs);

            // A JSON reply without the "_gwDevinf" object counts as a failed fetch.
            if (!responseJs.has("_gwDevinf"))
                throw new HttpException();

            JSONObject gatewayJs = responseJs.getJSONObject("_gwDevinf");
            MessageDetails info = new MessageDetails();
            info.setDid(this.gwId);
            
            // Gateway values are carried in MessageDetails slots named for other purposes.
            // Software version goes to name, new version to ownerId, new description to remark,
            // device type to mode and uptime to version. Flow goes to startTime, FlowDown to
            // endTime, Hasnv to priority, Cap to extra, WAN IP to owner and ExtIp to sceneName.
            // Consumers must read them by this mapping.
            if (gatewayJs.has(GatewayKeys.DeviceField.gwSoftwareVersion.getValue())) {
                
                info.setName(Version.extractVersion(URLDecoder.decode(
                        gatewayJs.getString(GatewayKeys.DeviceField.gwSoftwareVersion.getValue()), "UTF-8")));
                
            }

            if (gatewayJs.has(GatewayKeys.DeviceField.gwNewVersion.getValue())) {
                
                info.setOwnerId(Version.extractVersion(URLDecoder.decode(
                        gatewayJs.getString(GatewayKeys.DeviceField.gwNewVersion.getValue()), "UTF-8")));
                
            }
            if (gatewayJs.has(GatewayKeys.DeviceField.gwNewdescription.getValue())) {

                info.setRemark(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwNewdescription.getValue()),
                                "UTF-8"));
                
            }
            if (gatewayJs.has(GatewayKeys.DeviceField.gwDeviceType.getValue())) {

                info.setMode(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwDeviceType.getValue()), "UTF-8"));
                
            }
            if (gatewayJs.has(GatewayKeys.DeviceField.gwUptime.getValue())) {

                info.setVersion(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwUptime.getValue()), "UTF-8"));
                
            }

            if (gatewayJs.has(GatewayKeys.DeviceField.gwPortal.getValue())) {
                
                String result = URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwPortal.getValue()), "UTF-8");
                
                // Only "1" (on) and "0" (off) set the device mode; "2" (com) or any other value
                // leaves it unset.
                if (result != null && result.equals(GatewayKeys.PortalState.on.getValue())) {
                    
                    info.setDeviceMode(GatewayKeys.PortalState.on);
                    
                } else if (result != null && result.equals(GatewayKeys.PortalState.off.getValue())) {
                    
                    info.setDeviceMode(GatewayKeys.PortalState.off);
                    
                }
            }

            if (gatewayJs.has(GatewayKeys.DeviceField.gwFlow.getValue())) {
                
                // A non-numeric Flow value makes Long.valueOf throw. It is caught here, so only
                // this field is skipped and the rest of the report still goes out.
                try {
                    
                    info.setStartTime(Long.valueOf(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwFlow.getValue()),
                                            "UTF-8")));
                    
                } catch (Exception e) {
                    
                    e.printStackTrace();
                    
                }
            }

            if (gatewayJs.has(GatewayKeys.DeviceField.gwFlowDown.getValue())) {
                
                try {
                    
                    info.setEndTime(Long.valueOf(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwFlowDown.getValue()),
                                                "UTF-8")));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
            if (gatewayJs.has(GatewayKeys.DeviceField.gwHasNewVersion.getValue())) {
                
                // 固件升级状态
                try {
                    
                    // A non-integer value leaves priority unset without aborting the report.
                    info.setPriority(Integer.valueOf(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwHasNewVersion.getValue()),
                                                    "UTF-8")));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
            if (gatewayJs.has(GatewayKeys.DeviceField.gwCapability.getValue())) {
                
                // gateway capability
                try {
                    
                    // Charset names are case-insensitive, so "utf-8" decodes the same as "UTF-8".
                    info.setExtra(URLDecoder.decode(gatewayJs.getString(GatewayKeys.DeviceField.gwCapability.getValue()), "utf-8"));
                    
                } catch (Exception e) {
                    
                    e.printStackTrace();
                    
                }
            }
            

            // These two keys come from WanField, but they are read from the same "_gwDevinf"
            // object.
            if (gatewayJs.has(GatewayKeys.WanField.gwWanIPAddr.getValue())) {
                
                info.setOwner(URLDecoder.decode(gatewayJs.getString(GatewayKeys.WanField.gwWanIPAddr.getValue()), "UTF-8"));
                
            }

            if (gatewayJs.has(GatewayKeys.WanField.gwExtIp.getValue())) {
                
                info.setSceneName(URLDecoder.decode(gatewayJs.getString(GatewayKeys.WanField.gwExtIp.getValue()),
                                "UTF-8"));
            }

            // Reached only when every step above succeeded; exactly one of this call or a
            // notifyStatusRemoved call happens per run.
            CallbackRegistry2.getInstance().notifyMessageReceived(info);

        } catch (ConnectTimeoutException cte) {
            // Every failure branch sends the same message, so a callback cannot tell a timeout
            // from a bad reply.
            CallbackRegistry2.getInstance().notifyStatusRemoved(this.gwId,
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));

        } catch (HttpException httpe) {
            CallbackRegistry2.getInstance().notifyStatusRemoved(this.gwId,
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));

        } catch (JSONException jsone) {
            jsone.printStackTrace();
            CallbackRegistry2.getInstance().notifyStatusRemoved(this.gwId,
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));

        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            CallbackRegistry2.getInstance().notifyStatusRemoved(this.gwId,
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));

        } catch (IOException ioe) {
            ioe.printStackTrace();
            CallbackRegistry2.getInstance().notifyStatusRemoved(this.gwId,
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));

        } catch (Exception e) {
            e.printStackTrace();
            CallbackRegistry2.getInstance().notifyStatusRemoved(this.gwId,
                    this.manager.context.getString(Resources2.Strings.get_gw_baseinfo_failure));

        } finally {
            this.manager.closeQuietly(connection, reader);
        }
    }

}
