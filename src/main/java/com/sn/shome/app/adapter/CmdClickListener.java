/*
 * Forwards a tap on a command row's delete icon to the SceneCmdAdapter listener with the bound
 * DeviceItem, and is ignored while no listener is set.
 */
package com.sn.shome.app.adapter;

import android.view.View;

import com.sn.shome.lib.data.model.DeviceItem;

/**
 * 
 * 指令图标点击事件
 * 
 */
class CmdClickListener implements View.OnClickListener{
	final SceneCmdAdapter adapter;
	final DeviceItem cmd;
	
	CmdClickListener(SceneCmdAdapter adapt, DeviceItem item){
		this.adapter = adapt;
		this.cmd = item;
	}
	
	@Override
	public void onClick(View v) {
		if(adapter.listener != null){
			adapter.listener.onCmdClick(cmd);
		}
	}
}
