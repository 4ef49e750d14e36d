package com.sn.shome.app.activity.event;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Sets the end of the time range.
 */
class EndTimeListener implements TimePickerDialog.OnTimeSetListener {

	final EventTimeSelectorActivity activity;

	EndTimeListener(EventTimeSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.endMinutes = hourOfDay * 60 + minute;
		activity.refreshTimeTexts();
	}
}
