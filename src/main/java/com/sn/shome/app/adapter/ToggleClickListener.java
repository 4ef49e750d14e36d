/*
 * Click handler for one EventSwitchAdapter row: after the ToggleButton flips, it reads the checked
 * state, logs it, and passes the action's epid with that state to the adapter's SwitchListener
 * when one is set.
 */
package com.sn.shome.app.adapter;

import android.view.View;
import android.widget.ToggleButton;

import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.utils.LogUtils;

class ToggleClickListener implements View.OnClickListener{
	
	final EventSwitchAdapter adapter;
	final Action action;

    ToggleClickListener(EventSwitchAdapter adapter,Action action) {
        this.adapter = adapter;
        this.action = action;
    }
    
	@Override
	public void onClick(View v) {
		// The clicked view must be a ToggleButton; the cast fails for any other view.
		ToggleButton button = (ToggleButton) v;
		boolean enable = button.isChecked();
        LogUtils.debug("EventTimeRecord","TimeRecord: "+action.getName()+" Enable :"+enable);
        //Callback to Activity to modify
        if(adapter.listener != null){
        	adapter.listener.onSwitchChanged(action.getEpid(),enable);
        }
	}
}
