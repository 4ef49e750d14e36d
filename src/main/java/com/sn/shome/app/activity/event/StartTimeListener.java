package com.sn.shome.app.activity.event;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Sets the start of the time range.
 */
class StartTimeListener implements TimePickerDialog.OnTimeSetListener {

	final EventTimeSelectorActivity activity;

	StartTimeListener(EventTimeSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.startMinutes = hourOfDay * 60 + minute;
		activity.refreshTimeTexts();
	}
}
