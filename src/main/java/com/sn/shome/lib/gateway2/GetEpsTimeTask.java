/*
 * Fetches the scheduled-time entries for an endpoint from the gateway and hands them to
 * EventDispatcher2 as ScheduledTask objects. run builds a GET query with table=epstime and an
 * optional tid, then requires status 200 and a JSON content type. It reads the whole body and
 * parses each element of its epstime array, passing the resulting list to notifyProfileList. Any
 * failure, including a missing user name, becomes notifyProfileEvent with the
 * event_time_get_failure text. epid is only passed through to listeners and never enters the
 * query.
 */
package com.sn.shome.lib.gateway2;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetEpsTimeTask implements Runnable {
    final GatewayRequestSender client;
    final String epid;
    /**
     * Optional filter; null leaves the tid parameter out of the query.
     */
    final String tid;
    final String baseUrl;

    GetEpsTimeTask(GatewayRequestSender client, String epid, String tid, String baseUrl){
        this.client = client;
        this.epid = epid;
        this.tid = tid;
        this.baseUrl = baseUrl;
    }

    @Override
    public void run() {
        String mess = null;
        HttpURLConnection httpConnection = null;
        BufferedReader br = null;
        
        XmppManager xmppManager = XmppManager.getInstance(client.context);
        String nid = xmppManager.getUsername();
        // Only the user name is checked here; epid and tid may both be null.
        if(nid != null && !"".equals(nid)){
            nid = nid + "@" + client.preferences.getString("XMPP_SERVICE_NAME", "");
            StringBuilder sbStatusUrl = new StringBuilder()
            .append("?nid=" + nid)
            .append("&table=epstime")
            .append("&type=get")
            ;

            if(tid != null){
                sbStatusUrl.append("&tid=" + tid);
            }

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
                // A 4xx or 5xx status makes getInputStream throw IOException, which also ends in
                // the failure path.
                br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                LogUtils.debug(GatewayRequestSender.tag, "Http ResponseCode : " + httpConnection.getResponseCode());
                if( httpConnection.getResponseCode() == 200){
                    // If the header is absent, contentType is null, and the NullPointerException
                    // from trim falls to the last catch and is reported like any other failure.
                    // The contains test accepts values with parameters, such as application/json;
                    // charset=utf-8.
                    String contentType = httpConnection.getHeaderField("Content-Type");
                    LogUtils.debug(GatewayRequestSender.tag, "Http Content-Type :" + contentType);
                    if(!contentType.trim().contains("application/json")){
                        throw new HttpException();
                    }
                    
                    // Lines are joined without separators, which is harmless for JSON because raw
                    // line breaks are only whitespace between tokens.
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while((line = br.readLine()) != null){
                        sb.append(line);
                    }
                    JSONObject solidJsonObj = new JSONObject(sb.toString());
                    LogUtils.debug(GatewayRequestSender.tag, "http body : " + solidJsonObj);
                    // A body lacking the epstime key counts as failure, while an empty array
                    // yields an empty list and a success notification.
                    if(solidJsonObj.has("epstime")){
                        JSONArray tasksArray = solidJsonObj.getJSONArray("epstime");
                        List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
                        for(int i=0; i<tasksArray.length(); ++i){ 
                            JSONObject taskObj = tasksArray.getJSONObject(i);
                            ScheduledTask task = new ScheduledTask();
                            // Entries that parseJson rejects are dropped silently, so a reply of
                            // three entries with one rejected delivers a list of two.
                            if(task.parseJson(taskObj)){
                                tasks.add(task);
                            }
                        }
                        EventDispatcher2.getInstance().notifyProfileList(epid, tid, tasks);
                    }else{
                        throw new HttpException();
                    }
                }else{
                    throw new HttpException();
                }
            } catch (ConnectTimeoutException cte){
                mess = client.context.getString(Strings.event_time_get_failure);
            } catch (HttpException e) {
                mess = client.context.getString(Strings.event_time_get_failure);
            } catch (JSONException e) {
                mess = client.context.getString(Strings.event_time_get_failure);
                e.printStackTrace();
            } catch (MalformedURLException e) {
                mess = client.context.getString(Strings.event_time_get_failure);
                e.printStackTrace();
            } catch (IOException e) {
                mess = client.context.getString(Strings.event_time_get_failure);
                e.printStackTrace();
            } catch(Exception e){
                mess = client.context.getString(Strings.event_time_get_failure);
                e.printStackTrace();
            } finally {
                // Releases both handles on every path, including when one of them was never
                // assigned.
                client.closeQuietly(httpConnection, br);
            }
            
            // Non-null only when a catch ran; the failure event carries the same epid and tid the
            // request was made for.
            if(mess != null){
                EventDispatcher2.getInstance().notifyProfileEvent(epid, tid, mess);
            }
        }else{
            EventDispatcher2.getInstance().notifyProfileEvent(epid, tid, client.context.getString(Strings.event_time_get_failure));
        }
    }
}
