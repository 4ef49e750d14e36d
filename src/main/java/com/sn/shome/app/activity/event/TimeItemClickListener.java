package com.sn.shome.app.activity.event;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

/**
 * Opens a 24-hour picker at the tapped time point and puts the picked time in its place.
 */
class TimeItemClickListener implements AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener {

	final EventTimeSelectorActivity activity;
	private int position = -1;

	TimeItemClickListener(EventTimeSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.position = position;
		// Items are "HH:mm".
		String[] hm = ((String) activity.timeList.get(position)).split(":");
		new TimePickerDialog(activity, this, Integer.valueOf(hm[0]), Integer.valueOf(hm[1]), true).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String text = String.format("%02d:%02d", hourOfDay, minute);
		if(position >= 0 && position < activity.timeList.size() && !activity.timeList.contains(text)) {
			activity.timeList.set(position, text);
			activity.timeAdapter.notifyDataSetChanged();
		}
	}
}
