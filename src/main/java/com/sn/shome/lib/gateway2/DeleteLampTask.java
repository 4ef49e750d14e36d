/*
 * Deletes one lamp project on the gateway over HTTP and reports the outcome through
 * EventDispatcher2. The constructor stores the sender, endpoint id, project id and base URL. run
 * builds a GET query from the XMPP user name and the two ids and sends it with ten-second
 * timeouts. It then dispatches notifyClampPrjDeleted on status 200, or notifyDelClampPrjFailure
 * with the del_color_lamp_failure text on any other result. No request is sent when the user name
 * is empty or either id is null.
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

class DeleteLampTask implements Runnable {
    /**
     * Supplies the Android context for strings, the preferences holding XMPP_SERVICE_NAME, the
     * version text for the User-Agent header, and closeQuietly.
     */
    final GatewayRequestSender client;
    final String epid;
    final String prjId;
    final String baseUrl;

    DeleteLampTask(GatewayRequestSender client, String epid, String prjId, String baseUrl){
        this.client = client;
        this.epid = epid;
        this.prjId = prjId;
        this.baseUrl = baseUrl;
    }

    @Override
    public void run() {
        // Stays null on success; every catch sets it to the failure text, which is dispatched only
        // after the connection has been closed.
        String mess = null;
        HttpURLConnection httpConnection = null;
        BufferedReader br = null;
        
        XmppManager xmppManager = XmppManager.getInstance(client.context);
        String nid = xmppManager.getUsername();
        // Without a user name or either id, the request is skipped and a failure is reported
        // directly with the same message.
        if(nid != null && !"".equals(nid) && epid!=null && prjId!=null){
            // The bare user name is qualified with the stored service name, so u1 becomes u1@host.
            nid = nid + "@" + client.preferences.getString("XMPP_SERVICE_NAME", "");
            // Values are appended without URL encoding, so the ids must not contain query
            // delimiters; the result reads like ?nid=u1@host&table=_shCLampPrjT&type=del&<epid
            // key>=E1&<project key>=P1.
            StringBuilder sbStatusUrl = new StringBuilder()
            .append("?nid=" + nid)
            .append("&table=_shCLampPrjT")
            .append("&type=del")
            .append("&" + ScheduleConstants.ProjectKey.shPrjEpid.getValue() + "=" + epid)
            .append("&" + ScheduleConstants.ProjectKey.shPrjID.getValue() + "=" + prjId)
            ;

            try {
                String targetUrl = baseUrl + sbStatusUrl.toString();
                LogUtils.debug(GatewayRequestSender.tag, "GW location: " + targetUrl);
                URL url = new URL(targetUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.setReadTimeout(10000);  
                httpConnection.setConnectTimeout(10000); 
                httpConnection.setRequestProperty("User-Agent",  
                        "NexhomeClient/" + client.getAppVersion() +  " (Android " + client.getOsVersion() + ")"); 
                httpConnection.setRequestProperty("Connection", "Close");
                httpConnection.setUseCaches(false);  
                httpConnection.connect();
                // HttpURLConnection throws IOException from getInputStream on error statuses such
                // as 404, so most non-200 replies land in the IOException catch rather than the
                // else branch; the body is never read.
                br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : " + httpConnection.getResponseCode());
                if( httpConnection.getResponseCode() == 200){
                    EventDispatcher2.getInstance().notifyClampPrjDeleted(epid, prjId);
                }else{
                    throw new HttpException();
                }
            } catch (ConnectTimeoutException cte){
                cte.printStackTrace();
                mess = client.context.getString(Strings.del_color_lamp_failure);
            } catch (HttpException e) {
                e.printStackTrace();
                mess = client.context.getString(Strings.del_color_lamp_failure);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mess = client.context.getString(Strings.del_color_lamp_failure);
            } catch (IOException e) {
                e.printStackTrace();
                mess = client.context.getString(Strings.del_color_lamp_failure);
            } catch(Exception e){
                e.printStackTrace();
                mess = client.context.getString(Strings.del_color_lamp_failure);
            } finally {
                // Runs on every path; either handle may still be null when the failure happened
                // before it was assigned.
                client.closeQuietly(httpConnection, br);
            }
            
            // Only failures reach this point, since success was already announced inside the try.
            if(mess != null){
                EventDispatcher2.getInstance().notifyDelClampPrjFailure(epid, prjId, mess);
            }
        }else{
            EventDispatcher2.getInstance().notifyDelClampPrjFailure(epid, prjId, client.context.getString(Strings.del_color_lamp_failure));
        }
    }
}
