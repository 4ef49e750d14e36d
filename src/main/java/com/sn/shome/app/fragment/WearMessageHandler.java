/*
 * Handles, on the handler's thread, the work that WearSyncFragment's service and wearable
 * callbacks post as message codes: element lists, area batches, watch clicks, element results and
 * state maps. Each case reads msg.obj in the form the posting method in the fragment put there,
 * then updates the fragment's grid or forwards the work to its service.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sn.shome.app.adapter.DeviceIconAdapter;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class WearMessageHandler extends Handler {
    final WearSyncFragment fragment;
    WearMessageHandler(WearSyncFragment fragment){
       this.fragment=fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
	case 255:
		if (msg.obj != null) {
			List data = (List) msg.obj;
			// Replaces the list that containsElem searches; the placeholder image shows only when
			// this list is empty.
			fragment.elems = data;
			if (fragment.elems !=null && fragment.elems.size() > 0) 
				fragment.bgImage.setVisibility(View.GONE);
			else
				fragment.bgImage.setVisibility(View.VISIBLE);

			fragment.setListData(data);
			fragment.sendElemStates(data);

		}
		break;

	case 4353:
		ArrayList areaList = (ArrayList) msg.obj;
		if(areaList != null){
			// 发送列表到手表
			fragment.sendAreasToWear((ArrayList) areaList);
		}
		break;

	// Posted by onDataChanged for a /click_result item; obj is a map holding the element JSON and
	// the command string.
	case 4354:
		HashMap map=(HashMap) msg.obj;
		String elemJsonStr=(String) map.get("elemJsonStr");
		String click_command=(String) map.get("click_command");
		JSONObject jb;
		try {
			jb=new JSONObject(elemJsonStr);
			String elemAreaId=jb.getString("elemAreaId");
			String elemEtype=jb.getString("elemEtype");
			String elemEpid=jb.getString("elemEpid");
			String elemId=jb.getString("elemId");
			if (click_command != null) {
				// 发送控制指令
				fragment.mService.sendClickCommand(elemAreaId, elemEtype,  elemEpid,elemId,  click_command);
			} 
			else{
				// A missing command only logs a warning. The JSON is parsed first, so a bad
				// element string or a missing key ends in the catch instead.
				LogUtils.warning(WearSyncFragment.TAG, "Not supported command:" + click_command);			
			}	
		} catch (JSONException e) {
			LogUtils.warning(
                                        WearSyncFragment.TAG,
					"click command from wear.elemStr="+elemJsonStr+" and e="+ e.toString());
			}
		break;
	case 250:
		if(fragment.hasChildFragment()){
			fragment.removeChildFragment2();
		}
		fragment.requestInfo();
		break;

	case 253:
	case 254:
		if (msg.obj != null) {
                        // Code 253 carries one state from a single set and 254 carries a batch.
                        // The cast to DeviceIconAdapter holds because createAdapter always builds
                        // one.
                        Map states = (Map) msg.obj;
			((DeviceIconAdapter) fragment.getAdapter()).putStates(states);
		}
		break;
	}

}
}
