/*
 * Lets the user choose which kind of camera to add and returns the choice through the activity
 * result. Tapping the third-party item or the IPC item sets RESULT_OK with the boolean extra
 * SELECT_TYPE_IS_THIRD (true or false) and finishes. Cancel, or a touch that no view consumes,
 * finishes without setting a result, so the caller sees its default result code.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;

public class DialogAddCamType extends BaseActivity2 implements View.OnClickListener {
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.dialog_add_camera_type;
	}

	@Override
	public void onShow() {
		findViewById(R.id.tip_lyt).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		findViewById(R.id.add_third_camera_item).setOnClickListener(this);
		findViewById(R.id.add_ipc_item).setOnClickListener(this);
	}

	@Override
	public void onHide() {

	}

	@Override
	public void handleMessage(Message message) {

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.dialog_cancel:
				finish();
				break;
			case R.id.add_third_camera_item:
				// The caller can only tell the two choices apart by this extra, because both
				// branches return RESULT_OK.
				Intent data = new Intent();
				data.putExtra("SELECT_TYPE_IS_THIRD", true);
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.add_ipc_item:
				Intent data1 = new Intent();
				data1.putExtra("SELECT_TYPE_IS_THIRD", false);
				setResult(RESULT_OK, data1);
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity without any of its views handling it closes the
		// dialog. Returning true marks the event as consumed.
		finish();
		return true;
	}
}
