package com.sn.shome.app.activity.event;

import com.sn.shome.app.adapter.EventLinkageAdapter;

/**
 * Removes the tapped time point from the selector's list.
 */
class EventTimeRemoveListener implements EventLinkageAdapter.OnPositionClickListener {

	final EventTimeSelectorActivity activity;

	EventTimeRemoveListener(EventTimeSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositionClick(int position) {
		if(position >= 0 && position < activity.timeList.size()) {
			activity.timeList.remove(position);
			activity.timeAdapter.notifyDataSetChanged();
		}
	}
}
