/*
 * Shows which alarm options a lock element supports. isReady reads the Element from the launching
 * intent, and onShow binds the option rows and their texts. onHide then gathers the value of every
 * item named "5" and passes the set to showSupportedItems. onHide therefore needs onShow to have
 * bound the views and isReady to have found an element; otherwise the field use or getItems
 * throws.
 */
package com.sn.shome.app.activity.doorlock;

import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LockAlarmSet extends BaseActivity{

	LinearLayout illEnterLayout ;
	TextView illEnterText ;
	
	LinearLayout lockBreakLayout ;
	TextView lockBreakText ;
	
	LinearLayout errorUserLayout ;
	TextView errorUserText ;
	
	Element element = null ;
	
	/**
	 * Values other than "1" and "2" are ignored, and an empty set leaves every row as the layout
	 * defines it. Duplicates cannot reach here because the caller collects into a HashSet.
	 */
	private void showSupportedItems(Set<String> supportSet){
		
		if(supportSet.contains("1")){
			illEnterText.setText(R.string.support) ;
			illEnterText.setTextColor(getResources().getColor(R.color.gray));
			illEnterLayout.setVisibility(View.VISIBLE) ;
		}
		if(supportSet.contains("2")){
			errorUserText.setText(R.string.support) ;
			errorUserText.setTextColor(getResources().getColor(R.color.gray));
			errorUserLayout.setVisibility(View.VISIBLE) ;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public boolean isReady() {
		if(this.getIntent().hasExtra(IntentKey.record.getKeyName())){
			this.element = (Element)this.getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		}
		
		return false;
	}

	@Override
	public int getState() {
		return R.layout.layout_lock_alarm_setting;
	}

	@Override
	public void onShow() {
		setPageTitle(getString(R.string.lock_setting_alarm)) ;
		errorUserText = (TextView) this.findViewById(R.id.error_user_text) ;
		errorUserLayout = (LinearLayout) this.findViewById(R.id.error_user_layout) ;
		lockBreakText = (TextView) this.findViewById(R.id.lock_break_text) ;
		lockBreakLayout = (LinearLayout) this.findViewById(R.id.lock_break_layout) ;
		illEnterText = (TextView) this.findViewById(R.id.ill_enter_text) ;
		illEnterLayout = (LinearLayout) this.findViewById(R.id.ill_enter_layout) ;
	}
	
	@Override
	public void onHide() {
		Set<String> supported = new HashSet<String>() ;
		List<DeviceItem> devItems = this.element.getItems() ;
		//收集类型为5的列表项的取值
		for(DeviceItem item : devItems){
			// The constant is placed first in the equals call, so items with a null name are
			// skipped instead of throwing.
			if("5".equals(item.getName())){
				supported.add(item.getValue()) ;
			}
		}
		this.showSupportedItems(supported);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish() ;
		return true;
	}

}
