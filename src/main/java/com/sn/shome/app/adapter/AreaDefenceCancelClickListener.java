/*
 * Forwards a tap on a row's cancel action to the adapter's AlarmListener with the position and
 * Area captured at bind time, and does nothing without a listener.
 */
package com.sn.shome.app.adapter;

import android.view.View;

import com.sn.shome.lib.data.model.Area;

/**
 * 
 * 防区：撤防事件
 * 
 */
class AreaDefenceCancelClickListener implements View.OnClickListener{
	final AlarmAdapter adapter ;
	final int position;
	final Area area;
	
	AreaDefenceCancelClickListener(AlarmAdapter adapt, int pos, Area a){
		this.adapter = adapt;
		this.position = pos;
		this.area = a;
	}
	
	@Override
	public void onClick(View v) {
		if(adapter.listener != null){
			adapter.listener.onAlarmAreaDefenceCancelClick(position, area);
		}
	}
}
