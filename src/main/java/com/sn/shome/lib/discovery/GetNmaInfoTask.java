/*
 * Fetches the "_niNma" table from the device at location with a "get" request, parses its "_niNma"
 * object into a DeviceRecord via the manager's parseDeviceUrls, and publishes it through
 * notifyGroupEvent. The record's did is set to the task's did before publishing. A missing did or
 * location ends the task without any notification, and an exception leads to a notifyGroupEvent
 * call with a null record.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Fetches the "_niNma" table from the device at location and hands the parsed record to
 * ListenerRegistry.
 */
class GetNmaInfoTask implements Runnable {
   final DiscoveryManager manager;
   final String did;
   final String location;
   final String requestTag;

   GetNmaInfoTask(DiscoveryManager manager, String did, String location, String requestTag) {
      this.manager = manager;
      this.did = did;
      this.location = location;
      this.requestTag = requestTag;
   }

   @Override
   public void run() {
      Object errorMessage = null;
      if(null == this.did || null == this.location) {
         LogUtils.debug(DiscoveryManager.TAG, "getNMAInfo null==did || null==location");
         return;
      }

      try {
         HttpClient httpClient = new HttpClient(this.manager.context);
         // No request parameters are sent for this table.
         StringBuilder map = httpClient.requestWithTable("_niNma", "get", this.location, null);
         if(null == map) {
            this.manager.listenerRegistry.notifyGroupEvent(this.requestTag, this.did, (DeviceRecord)null);
         }

         LogUtils.debug(DiscoveryManager.TAG, "Http Nma result: " + map.toString());
         JSONObject data = new JSONObject(map.toString());
         JSONObject deviceData = (JSONObject)data.get("_niNma");
         DeviceRecord record = this.manager.parseDeviceUrls(deviceData);
         // Ties the record to the device that was queried.
         record.did = this.did;
         this.manager.listenerRegistry.notifyGroupEvent(this.requestTag, this.did, record);
         errorMessage = null;
      } catch (HttpException e) {
         e.printStackTrace();
         // The "" prefix makes errorMessage non-null even when getMessage returns null, so every
         // exception is reported.
         errorMessage = "" + e.getMessage();
      } catch (ConnectTimeoutException e) {
         e.printStackTrace();
         errorMessage = "" + e.getMessage();
      } catch (MalformedURLException e) {
         e.printStackTrace();
         errorMessage = "" + e.getMessage();
      } catch (IOException e) {
         e.printStackTrace();
         errorMessage = "" + e.getMessage();
      } catch (Exception e) {
         e.printStackTrace();
         errorMessage = "" + e.getMessage();
      }

      // A null record is how listeners learn the request failed; no message text accompanies it.
      if(null != errorMessage) {
         this.manager.listenerRegistry.notifyGroupEvent(this.requestTag, this.did, (DeviceRecord)null);
      }

   }
}
