/*
 * Lets the user change the brightness of a colour received through the intent. Each slider change
 * is sent to the element named by the epid, areaId and type extras, and confirm returns the final
 * colour. isReady reads the extras, onShow binds the views and sets the slider to 0..70 with a
 * black-to-white gradient, and onHide replaces that gradient with the colour's own dark-to-bright
 * range and positions the slider. The slider progress is mapped onto the value entry of hsv, which
 * onProgressChanged updates in place and converts back into initialColor, so confirm returns
 * whatever the slider last produced.
 */
package com.sn.shome.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.ColorPicker;
import com.sn.shome.app.widgets.function.GradientSeekBar;

public class ColorPickerActivity extends BaseActivity2 implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * These stay null when the intent lacks the matching extra, and are passed as they are to
	 * setElemState.
	 */
	String epId,areaId,type;
	// 初始化颜色
	int initialColor = Color.WHITE;
	// 取色器
	private ColorPicker colorPicker = null;
	// 确定按钮
	private TextView confirmButton = null;
	// 取消按钮
	private TextView cancelButton = null;
	
	ImageView colorShow = null;
	private RelativeLayout pickerBackground = null;
	// picker布局
	private LinearLayout pickerLayout = null;

	// 亮度调整SeekBar
	GradientSeekBar colorSeekBar = null;
	
	/**
	 * Hue, saturation and value of the current colour. onHide fills it, and after that the slider
	 * changes only the value entry.
	 */
	float[] hsv = new float[3];

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public boolean isReady() {
		// 初始化参数
		if (getIntent().hasExtra(IntentKey.color.getKeyName())) {
			initialColor = getIntent().getIntExtra(IntentKey.color.getKeyName(), Color.WHITE);
		}
		if(getIntent().hasExtra(IntentKey.epid.getKeyName())){
			epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		}
		if(getIntent().hasExtra(IntentKey.areaId.getKeyName())){
			areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
		}
		if(getIntent().hasExtra(IntentKey.type.getKeyName())){
			type = getIntent().getStringExtra(IntentKey.type.getKeyName());
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_color_picker;
	}

	@Override
	public void onShow() {
		// 初始化View
		colorPicker = (ColorPicker)findViewById(R.id.color_picker);
		colorShow = (ImageView)findViewById(R.id.color_show);
		cancelButton = (TextView)findViewById(R.id.btn_cancle);
		confirmButton = (TextView)findViewById(R.id.btn_confirm);
		pickerBackground = (RelativeLayout)findViewById(R.id.picker_bak);
		pickerLayout = (LinearLayout)findViewById(R.id.picker_layout);
		colorSeekBar = (GradientSeekBar)findViewById(R.id.color_seekbar);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		pickerBackground.setOnClickListener(this);
		pickerLayout.setOnClickListener(this);
		// brightnessSeekbar
		colorSeekBar.setMax(70);
		colorSeekBar.setProgress(70);
		colorSeekBar.setOnSeekBarChangeListener(this);
		int[] colors = { getApplicationContext().getResources()
				.getColor(R.color.black),
				getApplicationContext().getResources().getColor(R.color.white) };
		colorSeekBar.setProgressDrawableColor(colors);
	}

	@Override
	public void onHide() {
		// 初始化数据
		if(initialColor != -1){
			colorShow.setBackgroundColor(initialColor);
			//取颜色HSV
			Color.colorToHSV(initialColor, hsv);
			// The value channel is saved, overwritten to build the 0.3 and 1.0 end colours of the
			// gradient, and then restored so the slider position reflects the real colour.
			float h = hsv[2];
			hsv[2] = 0.3f;
			int miniColor = Color.HSVToColor(hsv);
			hsv[2] = 1.0f;
			int maxColor = Color.HSVToColor(hsv);
			hsv[2] = h;
			int[] colors = { miniColor, maxColor };
			colorSeekBar.setProgressDrawableColor(colors);
			
			if(hsv != null && hsv.length == 3){
				// This is the inverse of the mapping in onProgressChanged: a value of 0.8 gives
				// (0.8 - 0.3) * 100 = 50.
				int progress = (int)((hsv[2]-0.3)*100);
				// The listener is detached while the slider is positioned, so the change callback
				// from setProgress does not send a command to the element during setup.
				colorSeekBar.setOnSeekBarChangeListener(null);
				colorSeekBar.setProgress(progress);
				colorSeekBar.setOnSeekBarChangeListener(this);
			}
			
		}
		// The picker's change listener is attached only here, after the initial colour has been
		// applied.
		colorPicker.setListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background outside the picker cancels, just like the cancel button.
		case R.id.picker_bak:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_cancle:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_confirm:
			Intent intent = new Intent();
			intent.putExtra(IntentKey.color.getKeyName(),
					initialColor);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	ColorPicker.ColorChangeListener listener = new ColorPickerChangeListener(this);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(hsv != null && hsv.length == 3){
			// Progress 35 gives value 0.35 + 0.3 = 0.65; progress 0 and 70 give the 0.3 and 1.0
			// ends.
			float c = progress/(float)100+0.3f;
			hsv[2] = c;
			initialColor = Color.HSVToColor(hsv);
			colorShow.setBackgroundColor(initialColor);
			// Each channel becomes two hex digits, zero-padded (10 becomes "0a"), so the joined
			// string always has six digits.
			StringBuffer red = new StringBuffer(Integer.toHexString(Color.red(initialColor)));
			red = red.length()==1?red.insert(0, "0"):red;
			StringBuffer green = new StringBuffer(Integer.toHexString(Color.green(initialColor)));
			green = green.length()==1?green.insert(0, "0"):green;
			StringBuffer blue = new StringBuffer(Integer.toHexString(Color.blue(initialColor)));
			blue = blue.length()==1?blue.insert(0,"0"):blue;
			StringBuffer hex = red.append(green).append(blue);
			// The rrggbb string is parsed as base 16 and sent in decimal; for example ff8000
			// becomes "16744448", and alpha is dropped.
			String value = String.valueOf(Integer.valueOf(hex.toString(), 16));
			// A command is sent on every progress change that happens while the listener is
			// attached.
			smartService.setElemState(currentName, currentDescription,
					areaId, type, epId, "2", value);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
