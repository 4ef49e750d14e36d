/*
 * Forwards a row switch from the event list adapter to the service as setTimer for that event id,
 * using the activity's home and device ids. A refused submission is reported through
 * showSubmitFailure.
 */
package com.sn.shome.app.activity.event;

import com.sn.shome.app.adapter.EventSwitchAdapter;

class EventListToggleListener implements EventSwitchAdapter.SwitchListener {
	
	final EventListActivity listActivity;
	
	EventListToggleListener(EventListActivity activity) {
		listActivity = activity;
	}

	@Override
	public void onSwitchChanged(String epid, boolean isOn) {
		int ret = listActivity.smartService.setTimer(listActivity.homeId, 
				listActivity.deviceId, epid, isOn);
		listActivity.showSubmitFailure(ret);
	}
}
