/*
 * Turns the result messages sent to VirtualSceneLinkageActivity into feedback for the user. Every
 * handled code first dismisses the progress dialog. It then either shows a fixed success string
 * and finishes the activity, or shows the message text.
 */
package com.sn.shome.app.activity.zdyScene;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;

class LinkageHandler extends Handler {

	final VirtualSceneLinkageActivity activity;
	LinkageHandler(VirtualSceneLinkageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 254:
			// 添加
			activity.dismissProgress();
			activity.showMessageRes(R.string.add_success);
        	activity.finish();
			break;
		case 248:
		case 250:
		case 253:
			activity.dismissProgress();
        	// For these three codes msg.obj must be a String or null, or the cast throws.
        	activity.showMessage((String)msg.obj);
        	break;
		case 249:
			activity.dismissProgress();
			activity.showMessageRes(R.string.delete_success);
        	activity.finish();
        	break;
		case 252:
			activity.dismissProgress();
			activity.showMessageRes(R.string.modify_success);
        	activity.finish();
        	break;
		default:
			break;
		}
	}
	
}
