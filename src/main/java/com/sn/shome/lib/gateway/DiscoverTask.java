/*
 * Finds the gateway on the current Wi-Fi network and announces it. The task fetches the
 * "_gwDevinf" table from port 80 of the Wi-Fi gateway's IP and parses it with
 * GatewayManager.parseDevice. It then sets the address and URL it used on the resulting
 * DeviceInfo, passes the device to StateListenerHub, and starts a NotifyTask on a new thread.
 * Every failure is printed and caught inside run.
 */
package com.sn.shome.lib.gateway;

import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.WifiUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

class DiscoverTask implements Runnable {

    final GatewayManager manager;

    DiscoverTask(GatewayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        HttpClient client;
        DeviceInfo gateway;
        String sUrl;
        String error = null;
        String ip = WifiUtils.getInstance(this.manager.context).getGatewayIp() + ":80";
        sUrl = "http://" + ip + "/local.conf";

        try {
            client = new HttpClient(this.manager.context);
            StringBuilder responseContent = client.requestWithTable("_gwDevinf", "discover", sUrl, null);

            JSONObject responseJs = new JSONObject(responseContent.toString());
            // getJSONObject throws if "_gwDevinf" is absent; that JSONException lands in the
            // generic Exception handler.
            gateway = this.manager.parseDevice(responseJs.getJSONObject("_gwDevinf"));
            
            gateway.address = ip;
            gateway.url = sUrl;
            StateListenerHub.getInstance().notifyKeyChanged(gateway);

            // NotifyTask runs on its own thread, so this task finishes without waiting for it.
            new Thread(new NotifyTask(this, gateway.did, sUrl, gateway.softwareVersion)).start(); 
            
        } catch (HttpException httpe) {
            httpe.printStackTrace();
            error = "" + httpe.getMessage();
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            error = "" + cte.getMessage();
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            error = "" + mue.getMessage();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            error = "" + ioe.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            error = "" + e.getMessage();
        }
    }

}
