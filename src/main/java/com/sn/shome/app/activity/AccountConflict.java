/*
 * Shows a one-button notice that the account is in use elsewhere and sends the user back to Login.
 * The prompt layout is reused with its left button and button view hidden. onHide fills the text
 * from the Intent's conflict time and device type extras and, when both are present, closes the
 * service sessions and disconnects. Confirming clears the logged-in flag, starts Login with
 * FLAG_ACTIVITY_CLEAR_TOP and asks ActivityStack to finish all activities.
 */
package com.sn.shome.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.activity2.ActivityStack;

public class AccountConflict extends BaseActivity2 implements View.OnClickListener {

	private static final String className = AccountConflict.class
			.getCanonicalName();

	private Button confirmButton;
	private TextView titleView;
	private TextView messageView;

	private Context context;

	public boolean hasActionBar() {
		return false;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.view_dialog_prompt;
	}

	@Override
	public void onShow() {
		context = getApplicationContext();

		titleView = (TextView) findViewById(R.id.prompt_title);
		messageView = (TextView) findViewById(R.id.prompt_msg);

		confirmButton = (Button) findViewById(R.id.prompt_btn_right);
		confirmButton.setOnClickListener(this);

		findViewById(R.id.prompt_btn_left).setVisibility(View.GONE);
		findViewById(R.id.prompt_btn_view).setVisibility(View.GONE);
	}

	@Override
	public void onHide() {
		titleView.setText(context.getString(R.string.notice));
		
		Intent i = getIntent();
		String time = null;
		String device_type = null;
		if (i != null) {
			time = i.getStringExtra("conflice_time");
			device_type = i.getStringExtra("conflice_device_type");
		}

		// If either extra is missing there is nothing to report, so the screen closes without
		// touching the connection.
		if (time != null && device_type != null) {
			// The leading spaces indent the text; the format string receives the time, then the
			// device type.
			String msg = "        " + String.format(context.getString(R.string.stream_conflict), time, device_type);
			if (smartService != null){
				smartService.closeSessions();
				smartService.disconnect();
			}
			messageView.setText(msg);
		} else {
			messageView.setText(null);
			finish();
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		if (isClickAllowed()) {
			switch (v.getId()) {
			case R.id.prompt_btn_right:
				// The flag is cleared before Login starts, so the new login screen does not see a
				// logged-in state.
				vhomeApplication.setLoggedIn(false);
				Intent intent = new Intent(this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ActivityStack.getInstance().finishAll();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch that reaches the activity as consumed.
		return true;
	}

}
