/*
 * Pop-up shown when a brand search is paused. The yes button finishes with RESULT_OK, the no
 * button finishes without a result, and any touch event that reaches the activity closes it.
 * getState returns the air_condition_bottom layout id, and isReady returns false.
 */
package com.sn.shome.app.activity.study;

import android.os.Message;
import android.view.MotionEvent;
import android.widget.Button;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;

public class ArcSearchAction extends BaseActivity2 {

	private Button noButton;
	private Button yesButton;
	

	@Override
	public void handleMessage(Message paramMessage) {

	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.air_condition_bottom;
	}

	@Override
	public void onShow() {
		findViewById(R.id.content_view).setOnClickListener(null);
		noButton = (Button) findViewById(R.id.noAction);
		yesButton = (Button) findViewById(R.id.yesAction);
		noButton.setOnClickListener(new CancelClickListener(this));
		yesButton.setOnClickListener(new ConfirmClickListener(this));
		this.setFinishOnTouchOutside(true);
	}

	@Override
	public void onHide() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return false;
	}

}
