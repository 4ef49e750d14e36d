/*
 * Supplies the add view for a remote-control sensor linkage: four radio buttons routed through
 * onClick so that exactly one stays checked. buildRecord returns a condition with object id "4"
 * and value "1" whichever button is checked.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.IfCondition;

public class TelecontrolSensorLinkage extends SensorLinkageBaseActivity {
	
	private RadioButton btnOption1;
	private RadioButton btnOption2;
	private RadioButton btnOption3;
	private RadioButton btnOption4;

	@Override
	protected View createAddView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.frame_sensor_telecontrol_linkage, null);
		btnOption1 = (RadioButton) view.findViewById(R.id.telcontrol_checkbtn1);
		btnOption1.setOnClickListener(this);
		btnOption2 = (RadioButton) view.findViewById(R.id.telcontrol_checkbtn2);
		btnOption2.setOnClickListener(this);
		btnOption3 = (RadioButton) view.findViewById(R.id.telcontrol_checkbtn3);
		btnOption3.setOnClickListener(this);
		btnOption4 = (RadioButton) view.findViewById(R.id.telcontrol_checkbtn4);
		btnOption4.setOnClickListener(this);
		return view;
	}


	
	/**
	 * Checks the button whose id matches and unchecks the other three; any other id unchecks all
	 * four.
	 */
	private void selectOption(int id) {
		btnOption1.setChecked(id == R.id.telcontrol_checkbtn1);
		btnOption2.setChecked(id == R.id.telcontrol_checkbtn2);
		btnOption3.setChecked(id == R.id.telcontrol_checkbtn3);
		btnOption4.setChecked(id == R.id.telcontrol_checkbtn4);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, then the selection is updated for the four option ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.telcontrol_checkbtn1:
		case R.id.telcontrol_checkbtn2:
		case R.id.telcontrol_checkbtn3:
		case R.id.telcontrol_checkbtn4:
			selectOption(v.getId());
			break;
		}
	}

	@Override
	protected IfCondition buildRecord() {
		IfCondition record = new IfCondition();
		record.setOid("4");
		record.setVal("1");
		return record;
	}

	@Override
	protected void handleExtraMessage(Message msg) {
	}

}
