/*
 * Saves one scheduled-time entry to the gateway by encoding a ScheduledTask into a GET query on
 * table=epstime with type=set. run adds the URL-encoded tid and name, then either a fixed time
 * value or the time record plus the task's actions as a JSON array. It sends the request with
 * ten-second timeouts and, on status 200, dispatches notifyProfileEventPair with epid and prjId.
 * Every failure, and a missing user name, leads to notifyProfileTriple with the
 * event_time_set_failure text.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.data.model.ScheduledTask;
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
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SetEpsTimeTask implements Runnable {
    final GatewayRequestSender client;
    final String epid;
    /**
     * Passed only to the notifications; the query identifies the entry by the tid of epsInfo
     * instead.
     */
    final String prjId;
    /**
     * Its tid and name must be non-null: URLEncoder.encode on null throws NullPointerException,
     * which the final catch turns into a failure report.
     */
    final ScheduledTask epsInfo;
    final String baseUrl;

    SetEpsTimeTask(GatewayRequestSender client, String epid, String prjId, ScheduledTask epsInfo, String baseUrl){
        this.client = client;
        this.epid = epid;
        this.prjId = prjId;
        this.epsInfo = epsInfo;
        this.baseUrl = baseUrl;
    }

    @Override
    public void run() {
        String mess = null;
        HttpURLConnection httpConnection = null;
        BufferedReader br = null;
        
        XmppManager xmppManager = XmppManager.getInstance(client.context);
        String nid = xmppManager.getUsername();
        if(nid != null && !"".equals(nid)){
            nid = nid + "@" + client.preferences.getString("XMPP_SERVICE_NAME", "");
            StringBuilder sbStatusUrl = new StringBuilder();
            sbStatusUrl.append("?nid=" + nid);
            sbStatusUrl.append("&table=epstime");
            sbStatusUrl.append("&type=set");

            // Encoding happens inside the try because URLEncoder.encode declares
            // UnsupportedEncodingException, an IOException, and JSONObject.put declares
            // JSONException.
            try {
                sbStatusUrl.append("&tid=" + URLEncoder.encode(epsInfo.getTid(), "utf-8"));
                sbStatusUrl.append("&name=" + URLEncoder.encode( epsInfo.getName(), "utf-8"));
                // When isEnabled is true, the request carries the literal time 2 and no eps
                // parameter; the time record and actions are sent only when it is false.
                if(epsInfo.isEnabled()){
                    sbStatusUrl.append("&time=" + URLEncoder.encode("2", "utf-8"));
                }else{
                    sbStatusUrl.append("&time=" + URLEncoder.encode( epsInfo.getTimeRecord().toString(), "utf-8"));
                    JSONArray jsonArr = new JSONArray();
                    // getEvents is cast unchecked, so an element that is not an ActionItem throws
                    // ClassCastException here and is reported as a failure. Null fields are left
                    // out of each action object.
                    for (ActionItem action : (List<ActionItem>) epsInfo.getEvents()) {
                        JSONObject jsonObj = new JSONObject();
                        if(action.getEpid() != null){
                            jsonObj.put(ScheduleConstants.ActionKey.epid.getValue(), action.getEpid());
                        }
                        if(action.getOid()!= null){
                            jsonObj.put(ScheduleConstants.ActionKey.oid.getValue(), action.getOid());
                        }
                        if(action.getValue()!= null){
                            // The action value is encoded here and the whole array again below, so
                            // it ends up encoded twice: a value of a b becomes a+b inside the JSON
                            // and a%2Bb in the final query.
                            jsonObj.put(ScheduleConstants.ActionKey.value.getValue(), URLEncoder.encode(action.getValue(), "utf-8"));
                        }
                        if(action.getDelay() != null){
                            jsonObj.put(ScheduleConstants.ActionKey.delay.getValue(), action.getDelay());
                        }
                        jsonArr.put(jsonObj);
                    }
                    // Encoding the serialized array keeps its braces, quotes and commas from
                    // splitting the query string.
                    sbStatusUrl.append("&eps=" + URLEncoder.encode(jsonArr.toString(), "utf-8"));
                }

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
                br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : " + httpConnection.getResponseCode());
                // Only 200 counts as success; other 2xx codes throw HttpException into the failure
                // path.
                if( httpConnection.getResponseCode() == 200){
                    EventDispatcher2.getInstance().notifyProfileEventPair(epid, prjId);
                }else{
                    throw new HttpException();
                }
            } catch (ConnectTimeoutException cte){
                mess = client.context.getString(Strings.set_eps_info_failure);
            } catch (HttpException e) {
                mess = client.context.getString(Strings.set_eps_info_failure);
            } catch (JSONException e) {
                e.printStackTrace();
                mess = client.context.getString(Strings.set_eps_info_failure);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mess = client.context.getString(Strings.set_eps_info_failure);
            } catch (IOException e) {
                e.printStackTrace();
                mess = client.context.getString(Strings.set_eps_info_failure);
            } catch(Exception e){
                e.printStackTrace();
                mess = client.context.getString(Strings.set_eps_info_failure);
            } finally {
                client.closeQuietly(httpConnection, br);
            }
            
            // mess only decides whether to notify; the text sent is always event_time_set_failure,
            // not the set_eps_info_failure string the catch blocks store.
            if(mess != null){
                EventDispatcher2.getInstance().notifyProfileTriple(epid, prjId, client.context.getString(Strings.event_time_set_failure));
            }
        }else{
            EventDispatcher2.getInstance().notifyProfileTriple(epid, prjId, client.context.getString(Strings.event_time_set_failure));
        }
    }
}
