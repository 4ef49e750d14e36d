/*
 * Applies messages to the mixed player activity: 255 names the device from a device list, 254 sets
 * the name and page title from a string, and 253 finishes the activity; other codes are ignored.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.lib.device.info.Device2;

import java.util.ArrayList;
import java.util.List;

class MixedPlayerHandler extends Handler{
	
	private MixedPlayerActivity owner;
	
	MixedPlayerHandler(MixedPlayerActivity owner){
		this.owner=owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 255:
			if(null!=msg.obj){
				@SuppressWarnings("unchecked")
				List<Device2> deviceList = (List<Device2>) msg.obj;
				// Only the first device whose subDid equals the owner's, ignoring case, gives its
				// model as the name; the break leaves the loop, not the switch.
				for(Device2 dv:deviceList){
					if(null!=dv&&(null!=owner.subDid&&owner.subDid.equalsIgnoreCase(dv.getSubDid()))){
						
						//显示设备名称
						owner.setDeviceName(dv.getModel());
						
						break;
					}
				}
			}
			break;
		case 254:
			owner.setDeviceName((String)msg.obj);
			// Shows the name from msg.obj, then shows deviceName as the page title.
			owner.setPageTitle(owner.deviceName);
			break;
		case 253:
			owner.finish();
			break;
		}
	}
	
}
