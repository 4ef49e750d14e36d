/*
 * Applies the filtered type list from `DeviceFragment.onSettingListShort` to the grid on this
 * handler's looper. Only code 255 is handled, and a null payload is ignored.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class DeviceHandler extends Handler {
	
	final DeviceFragment fragment;
	
	DeviceHandler(DeviceFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		
		case 255:
			if (msg.obj != null) {
				List<String> lightList = (List<String>) msg.obj;

				fragment.setListData(lightList);
			}
            break;
		}
	}
	
}
