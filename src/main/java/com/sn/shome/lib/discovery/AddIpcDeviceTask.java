/*
 * Sends an "add" request for the "_niDdlT" table to the device at location, optionally carrying an
 * SSID and URL-encoded camera credentials, then reports the outcome through the manager's listener
 * registry and the state listener hub. All inputs are final fields set at construction, so one
 * instance describes one request. run does blocking HTTP work and catches every exception, turning
 * it into a failure notification that carries the localized loc_add_ipc_dev_failure text.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds an IPC entry on the device at location, then reports the result to ListenerRegistry using the
 * caller's requestTag.
 */
class AddIpcDeviceTask implements Runnable {
   /**
    * Supplies the Android context for HTTP and strings, and the listenerRegistry used for every
    * notification.
    */
   final DiscoveryManager manager;
   final String did;
   final String location;
   /**
    * Echoed back in each notification so callers can match replies to their request.
    */
   final String requestTag;
   /**
    * The ssid is sent under "Ssid"; username and password are sent only as a pair.
    */
   final String ssid;
   final String username;
   final String password;

   AddIpcDeviceTask(DiscoveryManager manager, 
                    String did,
                    String location, 
                    String requestTag, 
                    String ssid, 
                    String username, 
                    String password) {
      this.manager = manager;
      this.did = did;
      this.location = location;
      this.requestTag = requestTag;
      this.ssid = ssid;
      this.username = username;
      this.password = password;
   }

   @Override
   public void run() {
      Map params = null;
      // Read before the request; the success path reports this phone-side SSID, while the failure
      // path reports the ssid field.
      String currentSsid = WifiUtils.getInstance(this.manager.context).getCurrentSsid();
      if(null == this.did || null == this.location) {
         LogUtils.debug(DiscoveryManager.TAG, "addIPCDevice null==did || null==location");
         this.manager.listenerRegistry.notifyUserChange(this.requestTag, this.did, this.ssid, this.manager.context.getString(Resources2.Strings.loc_add_ipc_dev_failure));
      }

      try {
         // params stays null when neither an SSID nor a full credential pair is given, and is then
         // passed to the request as null.
         if(this.ssid != null) {
            params = new HashMap();
            params.put("Ssid", this.ssid);
         }

         // Third-party cameras are added with their own credentials
         if(this.username != null && this.password != null) {
            if(null == params) {
               params = new HashMap();
            }

            // Reached only when both credentials are non-null; the flag "1" marks the entry as
            // third-party, and URLEncoder turns a value such as "a b" into "a+b".
            params.put(JsonKeys.ApDeviceKey.niThirdDevice.getValue(), "1");
            params.put(JsonKeys.ApDeviceKey.niUsername.getValue(), URLEncoder.encode(this.username, "utf-8"));
            params.put(JsonKeys.ApDeviceKey.niPassword.getValue(), URLEncoder.encode(this.password, "utf-8"));
         }

         // Blocks until the device answers; any failure here skips both success notifications.
         new HttpClient(this.manager.context).requestWithTable("_niDdlT", "add", this.location, params);
         this.manager.listenerRegistry.notifyDeviceUpdate(this.requestTag, this.did);
         StateListenerHub.getInstance().notifyTextUpdate(this.requestTag, this.did, currentSsid);
      } catch (HttpException e) {
         e.printStackTrace();
         this.manager.listenerRegistry.notifyUserChange(this.requestTag, this.did, this.ssid, this.manager.context.getString(Resources2.Strings.loc_add_ipc_dev_failure));
         LogUtils.error(DiscoveryManager.TAG, this.manager.context.getString(Resources2.Strings.loc_add_ipc_dev_failure));
      } catch (Exception e2) {
         e2.printStackTrace();
         this.manager.listenerRegistry.notifyUserChange(this.requestTag, this.did, this.ssid, this.manager.context.getString(Resources2.Strings.loc_add_ipc_dev_failure));
         LogUtils.error(DiscoveryManager.TAG, this.manager.context.getString(Resources2.Strings.loc_add_ipc_dev_failure));
      }

   }
}
