package com.sn.shome.app.activity.sensor;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.ManagedSensor;

import java.util.List;

/**
 * Applies the list's listener results on the UI thread: 255 and 253 replace the rows, 251 swaps
 * in one updated linkage, 252 redraws the states, 254 shows the gateway's text and asks again.
 */
class SensorLinkageListHandler extends Handler {

	final SensorLinkageList activity;

	SensorLinkageListHandler(SensorLinkageList activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case SensorLinkageList.SENSOR_REMOVED:
		case SensorLinkageList.SUB_LIST_UPDATED:
			activity.linkages.clear();
			if(msg.obj != null) {
				activity.linkages.addAll((List) msg.obj);
			}
			activity.linkageAdapter.notifyDataSetChanged();
			activity.updateEmptyState(activity.linkages.size(), activity.getString(R.string.sensor_linkage_empty));
			break;
		case SensorLinkageList.SENSOR_UPDATED:
			activity.replaceLinkage((ManagedSensor) msg.obj);
			break;
		case SensorLinkageList.SENSOR_STATUS_CHANGED:
			activity.linkageAdapter.notifyDataSetChanged();
			break;
		case SensorLinkageList.DO_REMOVE:
			if(msg.obj != null) {
				activity.showMessage((String) msg.obj);
			}
			activity.refreshList(false);
			break;
		default:
			break;
		}
	}
}
