/*
 * Reads the "_niOdlT" table from the device at location, turns each JSON entry into a Device2 via
 * the manager's parseDeviceInfo, then narrows the list according to typeFilter. Entries come in
 * two shapes: an object whose values are device objects keyed by sub-id, or a flat device object.
 * The filtered list goes to the state listener hub first and then to the manager's listener
 * registry, whose method is chosen by typeFilter. An exception replaces both with a null list and
 * a localized failure text.
 */
package com.sn.shome.lib.discovery;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the camera list from the device at location, filters it by typeFilter, and reports it to
 * the listener hub and ListenerRegistry.
 */
class GetLocalIpcListTask implements Runnable {
   /**
    * Null keeps every device; 7, 11, 32, 42 and third-party camera types select a filter; any
    * other value yields an empty list.
    */
   final Integer typeFilter;
   final String requestTag;
   final DiscoveryManager manager;
   final String did;
   final String location;

   GetLocalIpcListTask(
      DiscoveryManager manager, 
      String did, 
      String location, 
      Integer typeFilter, 
      String requestTag) {
      this.manager = manager;
      this.did = did;
      this.location = location;
      this.typeFilter = typeFilter;
      this.requestTag = requestTag;
   }

   @Override
   public void run() {
      String errorMessage = null;
      // Returns without any notification when did or location is missing.
      if(null == this.did || null == this.location) {
         LogUtils.debug(DiscoveryManager.TAG, "getLocIPCList null==did || null==location");
         return;
      }

      try {
         HttpClient httpClient = new HttpClient(this.manager.context);
         // queryMap is given no parameters; the "_niOdlT" entry of the returned map holds the JSON
         // array text.
         Map map = httpClient.queryMap("_niOdlT", this.location, null);
         ArrayList<Device2> deviceList = new ArrayList<Device2>();
         JSONArray response = new JSONArray((String)map.get("_niOdlT"));
         LogUtils.debug(DiscoveryManager.TAG, "Http IPCList result: " + (String)map.get("_niOdlT"));
         Device2 device = null;

         for(int i = 0; i < response.length(); ++i) {
            JSONObject item = response.getJSONObject(i);
            Iterator<String> keys = item.keys();
            boolean isOldFormat = false;

            // Old format: each device is an object keyed by its id
            while(keys.hasNext()) {
               // Reset for every key, so the flag reflects only the last key examined; a key whose
               // value is not an object ends the scan and leaves it false.
               isOldFormat = false;
               String key = keys.next();
               try {
                  JSONObject child = item.getJSONObject(key);
                  // An old-format child gets its map key as sub-device id and the parent did.
                  device = this.manager.parseDeviceInfo(child);
                  device.setSubDid(key);
                  device.setDid(this.did);
                  isOldFormat = true;
               } catch (JSONException e) {
                  break;
               }
            }

            LogUtils.debug(DiscoveryManager.TAG, "http result isOldFormat : " + isOldFormat);
            // New format: the item itself describes the device and gets only the parent did.
            if(!isOldFormat) {
               device = this.manager.parseDeviceInfo(item);
               device.setDid(this.did);
            }

            // Each array element contributes exactly one entry; for an old-format item with
            // several children it is the last one parsed.
            deviceList.add(device);
         }
         List<Device2> filterList = new ArrayList<Device2>();
         if(null == this.typeFilter) {
            filterList.addAll(deviceList);
         } else if(this.typeFilter == 7) {
            // Filter 7 keeps only devices whose own type equals 7.
            if(deviceList != null) {
               Iterator it = deviceList.iterator();

               while(true) {
                  if(!it.hasNext()) {
                     break;
                  }

                  Device2 dev = (Device2)it.next();
                  if(dev.getDeviceType() == this.typeFilter) {
                     filterList.add(dev);
                  }
               }
            }
         } else if(this.typeFilter == 11 
            || DeviceTypeUtils.isThirdCamera(this.typeFilter) 
            || this.typeFilter == 32
            || this.typeFilter == 42) {
            
            // For 11, 32 or 42 every device passes the inner test; for a third-party camera filter
            // only devices whose own type is a third-party camera pass. For example, filter 11
            // keeps the whole list, while a third-party filter drops devices of other types.
            if(deviceList != null) {
               Iterator i = deviceList.iterator();

               while(i.hasNext()) {
                  Device2 dev = (Device2)i.next();
                  if(this.typeFilter == 11 
                     || DeviceTypeUtils.isThirdCamera(dev.getDeviceType()) 
                     || this.typeFilter == 32
                     || this.typeFilter == 42) {
                     
                     filterList.add(dev);
                  }
               }
            }
         }

         // The hub receives the original typeFilter so listeners can tell which filter produced
         // the list.
         StateListenerHub.getInstance().notifyCountListUpdated(
            this.requestTag, 
            this.did, 
            filterList, 
            this.typeFilter);
         
         // Filter 7 is sent through notifyDeviceListRemovedWithFlag; the other filter values use
         // notifyDeviceListWithFlag, both with the flag false.
         if(this.typeFilter == 11 
            || DeviceTypeUtils.isThirdCamera(this.typeFilter) 
            || this.typeFilter == 32
            || this.typeFilter == 42) {
            
            this.manager.listenerRegistry.notifyDeviceListWithFlag(this.requestTag, this.did, filterList, false);
         } else if(this.typeFilter == 7) {
            this.manager.listenerRegistry.notifyDeviceListRemovedWithFlag(this.requestTag, this.did, filterList, false);
         } else {
            this.manager.listenerRegistry.notifyDeviceListWithFlag(this.requestTag, this.did, filterList, false);
         }
         errorMessage = null;
      } catch (HttpException e) {
         e.printStackTrace();
         // The "" prefix keeps errorMessage non-null even for a null exception message, so any
         // caught exception reaches the failure branch.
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

      // On failure the registry gets a null list and the hub gets the localized failure text,
      // tagged with typeFilter.
      if(null != errorMessage) {
         String failureText = this.manager.context.getString(Resources2.Strings.loc_get_ipc_list_failure);
         this.manager.listenerRegistry.notifyDeviceList(this.requestTag, this.did, (List)null);
         StateListenerHub.getInstance().notifyCountDetail(this.requestTag, this.did, this.typeFilter, failureText);
      }

   }
}
