/*
 * Opens the linkage-setting page when a row of the detail page's list is tapped. It passes type 3,
 * the network, device and event ids, and the row's record, and starts the page with request code
 * 254.
 */
package com.sn.shome.app.activity.event;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.ManagedSensor;

class EventDetailItemClickListener implements AdapterView.OnItemClickListener {

	final EventDetailActivity detailActivity;
	
	EventDetailItemClickListener(EventDetailActivity activity) {
		detailActivity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(detailActivity.getApplicationContext(), EventLinkageSetActivity.class);
		intent.putExtra(IntentKey.type.getKeyName(), 3);
		intent.putExtra(IntentKey.nid.getKeyName(), detailActivity.networkId);
		intent.putExtra(IntentKey.did.getKeyName(), detailActivity.deviceId);
		intent.putExtra(IntentKey.epid.getKeyName(), detailActivity.event.getEpid());
		
		// The row is read from the detail page's dataList by adapter position, and the cast throws
		// ClassCastException unless that element is a ManagedSensor.
		ManagedSensor record = (ManagedSensor) detailActivity.dataList.get(position);
		intent.putExtra(IntentKey.record.getKeyName(), record);
		detailActivity.startActivityForResult(intent, 254);
	}
}
