/*
 * One toggle mirrors and changes the lock reminder flag held by smartService. onShow binds the
 * switch and hands its clicks to RemindSwitchListener, and onHide copies the current flag into the
 * switch, so onShow must run first or remindSwitch is still null.
 */
package com.sn.shome.app.activity.doorlock;

import android.os.Message;
import android.view.MenuItem;
import android.widget.ToggleButton;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;

public class LockRemind extends BaseActivity{

	ToggleButton remindSwitch = null ;
	
	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public boolean isReady() {
		
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_lock_remind;
	}

	@Override
	public void onShow() {
		remindSwitch = (ToggleButton) this.findViewById(R.id.lock_remind_switch) ;
		remindSwitch.setOnClickListener(new RemindSwitchListener(this));
		this.setTitleRes(R.string.lock_setting_remind);
	}

	@Override
	public void onHide() {
		
		if(this.smartService.isLockRemindOn()){
			remindSwitch.setChecked(true) ;
		}else{
			remindSwitch.setChecked(false) ;
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish() ;
		return true;
	}

}
