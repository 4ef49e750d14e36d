/*
 * Applies list results from `AreaFragment2`'s callbacks on this handler's looper. Code 254
 * replaces `zdyList`, code 255 replaces `deviceList`, and either one then rebuilds the tabs.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class AreaHandler extends Handler {
	
	final AreaFragment2 fragment;
	
	AreaHandler(AreaFragment2 f) {
		this.fragment = f;
	}

	@Override
	public void handleMessage(Message m) {
		
		switch(m.what) {
		case 254:
			if (m.obj != null) {
				List scenes = (List) m.obj;

                // Clearing and then adding keeps the same list object; a null payload is skipped,
                // so the current tabs stay.
                fragment.zdyList.clear();
                fragment.zdyList.addAll(scenes);
                fragment.refreshTabs();
			}
			break;
			
		case 255:
			if(m.obj != null) {
				List areaDetailList = (List) m.obj;

                fragment.deviceList.clear();
                fragment.deviceList.addAll(areaDetailList);
                fragment.refreshTabs();
			}
			break;
		}
	}
}
