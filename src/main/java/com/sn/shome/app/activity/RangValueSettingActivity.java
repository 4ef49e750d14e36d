/*
 * Lets the user pick a whole number inside a CommandSet's value range with a seek bar and plus and
 * minus buttons, then sends it as an element state. isReady reads the record, area, type and
 * starting value and requires the first three. onHide parses "min~max" from the record, clamps the
 * value and sets up the bar. Later changes from the bar or buttons keep value equal to progress
 * plus minValue. Confirm calls setElemState when the service exists and returns the value as an
 * int extra.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;

public class RangValueSettingActivity extends BaseActivity2 implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar = null;

	private CommandSet record;

	@Override
	public void handleMessage(Message msg) {
	}

	private String areaId;
	private String type;

	/**
	 * 容器布局
	 */
	private LinearLayout container = null;

	private TextView confirmView = null;

	private RelativeLayout menuBack = null;

	private TextView valueText = null;

	private TextView addButton = null;

	private TextView subButton = null;

	/**
	 * 标题
	 */
	private TextView titleText = null;

	/**
	 * Kept as an absolute value; the bar stores value minus minValue, so each update converts
	 * between the two.
	 */
	private int value = 0;

	/**
	 * These defaults stay when the range text cannot be parsed.
	 */
	private int maxValue = 100;

	private int minValue = 0;

	private SmartService smartService3 = null;

	@Override
	public boolean isReady() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read with no hasExtra check, so a missing record leaves null and is rejected below.
		record = (CommandSet) getIntent().getSerializableExtra(IntentKey.record.getKeyName());

		// A value extra that is not a number leaves value at 0. onHide then clamps it for
		// display.
		try {

			if (getIntent().hasExtra(IntentKey.areaId.getKeyName())) {
				areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
			}
			if (getIntent().hasExtra(IntentKey.type.getKeyName())) {
				type = getIntent().getStringExtra(IntentKey.type.getKeyName());
			}

			if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
				value = Integer.valueOf(getIntent().getStringExtra(IntentKey.value.getKeyName()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (record == null || areaId == null || type == null) {
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_range_setting;
	}

	@Override
	public void onShow() {
		seekBar = (SeekBar) findViewById(R.id.pop_seekbar);
		menuBack = (RelativeLayout) findViewById(R.id.menu_bak);
		confirmView = (TextView) findViewById(R.id.pop_confirm);
		titleText = (TextView) findViewById(R.id.pop_title);
		addButton = (TextView) findViewById(R.id.pop_btn_add);
		subButton = (TextView) findViewById(R.id.pop_btn_sub);

		valueText = (TextView) findViewById(R.id.pop_value);

		container = (LinearLayout) findViewById(R.id.pop_linear_layout);
		smartService3 = VhomeApplication.getInstance().getSmartService();

		menuBack.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		addButton.setOnClickListener(this);
		subButton.setOnClickListener(this);
		container.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onHide() {
		try {
			// Example: "10~30" gives min 10 and max 30. The bar's max is 20, and a starting value
			// of 35 shows as 30 at progress 20. With "5", min becomes 5, the missing second part
			// throws and is caught, and max stays 100.
			String[] valueRanges = record.getValueRange().split("~");
			minValue = Integer.valueOf(valueRanges[0]);
			maxValue = Integer.valueOf(valueRanges[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int rangeValue = maxValue - minValue;
		int caluValue = value;
		// Both the displayed number and value are clamped here, so value stays in range
		// even when setProgress does not change the bar.
		if (caluValue < minValue) {
			caluValue = minValue;
		} else if (caluValue > maxValue) {
			caluValue = maxValue;
		}
		value = caluValue;
		// A reversed or empty range gives a difference of 0 or less, so the bar falls back to 100
		// steps.
		seekBar.setMax(rangeValue > 0 ? rangeValue : 100);
		seekBar.setProgress(caluValue - minValue);
		valueText.setText(caluValue + "");
		titleText.setText(record.getTitle());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.menu_bak: {
			finish();
			break;
		}

		case R.id.pop_btn_sub: {
			// Example with min 10: value 10 drops to 9 and is clamped back to 10, so progress
			// stays 0. setProgress then calls onProgressChanged, which works out the same value
			// again from the bar.
			value--;

			if (value < minValue) {
				value = minValue;
			}
			seekBar.setProgress(value - minValue);
			valueText.setText(value + "");
			break;
		}

		case R.id.pop_btn_add: {
			value++;
			if (value > maxValue) {
				value = maxValue;
			}
			seekBar.setProgress(value - minValue);
			valueText.setText(value + "");
			break;
		}

		case R.id.pop_confirm: {
			if (null != smartService) {
				// currentName, currentDescription and showSubmitFailure come from the base class.
				// The result is set and the screen closes whether or not the service exists.
				int ret = smartService.setElemState(currentName, currentDescription, areaId, type, record.getDeviceId(), record.getOid(), value + "");
				showSubmitFailure(ret);
			}

			Intent intent = new Intent();
			// Put as an int, while the incoming value extra is read as a String, so a caller
			// reading the result must use the int getter.
			intent.putExtra(IntentKey.value.getKeyName(), value);
			setResult(RESULT_OK, intent);

			finish();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user drags and for setProgress calls from code, so value and the text always
		// follow the bar.
		value = seekBar.getProgress() + minValue;
		valueText.setText(value + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		value = seekBar.getProgress() + minValue;
		valueText.setText(value + "");
	}
}
