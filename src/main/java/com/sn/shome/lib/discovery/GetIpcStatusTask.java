/*
 * Queries the "_niIPCStT" table of the device at location for one camera, identified by ipcDid,
 * and converts the reply into a DeviceConfig. Status fields come from the "_niIPCStT" object and
 * firmware fields from the "_niOdlT" object of the same JSON response; each is copied only when
 * its key is present. A successful parse is reported through notifyRoomEvent, while an exception
 * leads to a notifyCameraFrame call carrying the localized get_ipc_status_failure string.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Reads the status of camera ipcDid through device did. Results and failures go to
 * ListenerRegistry.
 */
class GetIpcStatusTask implements Runnable {
   final DiscoveryManager manager;
   final String did;
   final String location;
   final String ipcDid;

   GetIpcStatusTask(DiscoveryManager manager, String did, String location,
      String ipcDid) {
      this.manager = manager;
      this.did = did;
      this.location = location;
      this.ipcDid = ipcDid;
   }

   @Override
   public void run() {
      // Set only inside a catch block; after the try it decides whether the failure notification
      // is sent.
      Object errorMessage = null;
      if(null == this.did || null == this.location) {
         ListenerRegistry.getInstance().notifyCameraFrame(this.did, this.ipcDid, this.manager.context.getString(Resources2.Strings.get_ipc_status_failure));
      }

      try {
         HttpClient map = new HttpClient(this.manager.context);
         Map params = new HashMap();
         // The camera id is the only request parameter; did serves only to address notifications.
         params.put(JsonKeys.CameraKey.niDid.getValue(), this.ipcDid);
         StringBuilder jObj = map.requestWithTable("_niIPCStT", "get", this.location, params);
         if(null == jObj) {
            ListenerRegistry.getInstance().notifyCameraFrame(this.did, this.ipcDid, this.manager.context.getString(Resources2.Strings.get_ipc_status_failure));
         }

         LogUtils.debug(DiscoveryManager.TAG, "Http Nma result: " + jObj.toString());
         JSONObject response = new JSONObject(jObj.toString());
         // JSONObject.get throws JSONException when the key is absent, and a non-object value
         // fails the cast; both land in the generic catch.
         JSONObject statusObj = (JSONObject)response.get("_niIPCStT");
         DeviceConfig status = new DeviceConfig();
         // The camera id is stored as the config's name so listeners can tell which camera the
         // status belongs to.
         status.setName(this.ipcDid);
         // A missing key leaves the corresponding DeviceConfig field untouched rather than
         // clearing it.
         if(statusObj.has(JsonKeys.DeviceStatusKey.niConnUserNum.getValue())) {
            status.setCount(statusObj.getString(JsonKeys.DeviceStatusKey.niConnUserNum.getValue()));
         }

         if(statusObj.has(JsonKeys.DeviceStatusKey.niRecord.getValue())) {
            status.setRecordState(statusObj.getString(JsonKeys.DeviceStatusKey.niRecord.getValue()));
         }

         if(statusObj.has(JsonKeys.DeviceStatusKey.niAlarm.getValue())) {
            status.setHasNew(statusObj.getString(JsonKeys.DeviceStatusKey.niAlarm.getValue()));
         }

         if(statusObj.has(JsonKeys.DeviceStatusKey.niAuto.getValue())) {
            status.setAutoMode(statusObj.getString(JsonKeys.DeviceStatusKey.niAuto.getValue()));
         }

         // Version and upgrade data are stored through setLocation, setUrl, setNewVersionState,
         // setRecordPath, setAlias, setUpgradeState and setShareState, so readers of DeviceConfig
         // must look in those fields for them.
         JSONObject camObj = (JSONObject)response.get("_niOdlT");
         if(camObj != null) {
            if(camObj.has(JsonKeys.DeviceKey.niHardwareVersion.getValue())) {
               status.setLocation(camObj.getString(JsonKeys.DeviceKey.niHardwareVersion.getValue()));
            }

            if(camObj.has(JsonKeys.DeviceKey.niSoftwareVersion.getValue())) {
               status.setUrl(camObj.getString(JsonKeys.DeviceKey.niSoftwareVersion.getValue()));
            }

            if(camObj.has(JsonKeys.DeviceKey.niHasNewVersion.getValue())) {
               status.setNewVersionState(camObj.getString(JsonKeys.DeviceKey.niHasNewVersion.getValue()));
            }

            if(camObj.has(JsonKeys.DeviceKey.niNewVersion.getValue())) {
               status.setRecordPath(camObj.getString(JsonKeys.DeviceKey.niNewVersion.getValue()));
            }

            if(camObj.has(JsonKeys.DeviceKey.niNewdescription.getValue())) {
               // The description is URL-decoded as UTF-8, so a reply like "fix%20bug" becomes "fix
               // bug".
               status.setAlias(URLDecoder.decode(camObj.getString(JsonKeys.DeviceKey.niNewdescription.getValue()), "UTF-8"));
            }

            if(camObj.has(JsonKeys.DeviceKey.niState.getValue())) {
               status.setUpgradeState(camObj.getString(JsonKeys.DeviceKey.niState.getValue()));
            }

            if(camObj.has(JsonKeys.DeviceKey.niShared.getValue())) {
               status.setShareState(camObj.getString(JsonKeys.DeviceKey.niShared.getValue()));
            }
         }

         ListenerRegistry.getInstance().notifyRoomEvent(this.did, this.ipcDid, status);
         // Keeps the failure branch below from firing after a successful notification.
         errorMessage = null;
      } catch (HttpException e) {
         e.printStackTrace();
         // Prefixing "" keeps the value non-null even when getMessage returns null (it becomes
         // "null"), so every caught exception triggers the failure notification.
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

      // Only the localized text reaches listeners; the exception message itself is not forwarded.
      if(null != errorMessage) {
         ListenerRegistry.getInstance().notifyCameraFrame(this.did, this.ipcDid, this.manager.context.getString(Resources2.Strings.get_ipc_status_failure));
      }

   }
}
