/*
 * Pushes the LockRemind toggle's state to smartService on each click. The toggle has already
 * flipped when onClick runs, so isChecked gives the new state.
 */
package com.sn.shome.app.activity.doorlock;

import android.view.View;

class RemindSwitchListener implements View.OnClickListener{

	final LockRemind remindActivity;
	
	RemindSwitchListener(LockRemind remindAtivity) {
		this.remindActivity = remindAtivity ;
	}

	@Override
	public void onClick(View v) {
		
		if(remindActivity.remindSwitch.isChecked()){
			remindActivity.remindSwitch.setChecked(true) ;
			remindActivity.smartService.setLockRemindOn(true);
		}else{
			remindActivity.remindSwitch.setChecked(false) ;
			remindActivity.smartService.setLockRemindOn(false);
		}
	}

}
