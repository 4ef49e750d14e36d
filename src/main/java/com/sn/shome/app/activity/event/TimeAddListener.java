package com.sn.shome.app.activity.event;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Adds the picked time point to the selector's list, once.
 */
class TimeAddListener implements TimePickerDialog.OnTimeSetListener {

	final EventTimeSelectorActivity activity;

	TimeAddListener(EventTimeSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String text = String.format("%02d:%02d", hourOfDay, minute);
		if(!activity.timeList.contains(text)) {
			activity.timeList.add(text);
			activity.timeAdapter.notifyDataSetChanged();
		}
	}
}
