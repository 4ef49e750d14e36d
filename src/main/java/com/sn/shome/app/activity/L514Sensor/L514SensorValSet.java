/*
 * Edits one sensor setting for a single SensorData passed in the intent, with the mode choosing
 * which setting. Mode 1 is the difference, 2 the range, 3 the light range and 4 the time. onHide
 * fills the title, description and starting values. On confirm, the input is checked against the
 * allowed bounds and returned in the caller's own intent as "diff", "time" or "min"/"max".
 */
package com.sn.shome.app.activity.L514Sensor;

import android.content.Intent;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.data.model.SensorData.SensorType;

public class L514SensorValSet extends BaseActivity2 implements View.OnClickListener{

	/**
	 * Defaults to 1 when the intent has no type extra. Modes 1 and 4 use a single field; any other
	 * value uses the min/max pair.
	 */
	private int mode = 1;
	private Button confirmButton;
	private Button cancelButton;
	private TextView titleView;
	private EditText minEdit;
	private EditText maxEdit;
	private TextView divideView;
	private SensorData record;
	/**
	 * These bounds are set only in mode 1 by onHide: 0 to 255 for temperature, 0 to 100 otherwise.
	 * Mode 1's check depends on them being set.
	 */
	private int maxValue = 0;
	private int minValue = 0;
	private TextView descView;
	
	/**
	 * Returns true only when the record extra is missing, after showing an error.
	 */
	@Override
	public boolean isReady() {
		record = (SensorData) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		mode = getIntent().getIntExtra(IntentKey.type.getKeyName(), 1);
		if(record ==null){
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_l514_val_set;
	}
	
	@Override
	public void onShow() {
		descView = (TextView)findViewById(R.id.l514_set_desc);
		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton = (Button)findViewById(R.id.cancel);
		titleView = (TextView)findViewById(R.id.title);
		minEdit = (EditText)findViewById(R.id.min_val);
		maxEdit = (EditText)findViewById(R.id.max_val);
		divideView = (TextView)findViewById(R.id.divide_view);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	/**
	 * Any value other than 1 through 4 still gets the min/max fields and values, but no title or
	 * description.
	 */
	@Override
	public void onHide() {
		String tempStr = "";
		if(mode==1){
			titleView.setText(getResources().getString(R.string.l514_set_val_diff)+"-"+record.getName());
			if(record.getType()==SensorType.temp){
				minValue = 0;
				maxValue = 255;
				tempStr = String.format(getString(R.string.l514_set_val_diff_desc), record.getName(),minValue+"",maxValue+"");
			}else{
				minValue = 0;
				maxValue = 100;
				tempStr = String.format(getString(R.string.l514_set_val_diff_desc1), record.getName(),minValue+"",maxValue+"");
			}
			descView.setText(tempStr);
		}else if(mode==2){
			titleView.setText(getResources().getString(R.string.l514_set_val_range)+"-"+record.getName());
			tempStr = String.format(getString(R.string.l514_set_val_range_desc), record.getName(),record.getLowAverage()+"",record.getHighAverage()+"");
			descView.setText(tempStr);
		}else if(mode==3){
			titleView.setText(getResources().getString(R.string.l514_set_light_range)+"-"+record.getName());
			tempStr = String.format(getString(R.string.l514_set_light_range_desc), record.getName(),record.getLowAverage()+"",record.getHighAverage()+"");
			descView.setText(tempStr);
		}else if(mode==4){
			titleView.setText(R.string.l514_time_set);
			tempStr = String.format(getString(R.string.l514_time_set_desc), record.getName(),record.getLowAverage()+"",record.getHighAverage()+"");
			descView.setText(tempStr);
		}
		if(mode==1)
		{
			divideView.setVisibility(View.GONE);
			maxEdit.setVisibility(View.GONE);
			minEdit.setText(record.getIntAverage()+"");
		}else if(mode==4){
			//TimeSet
			divideView.setVisibility(View.GONE);
			maxEdit.setVisibility(View.GONE);
			minEdit.setText((int)record.getAverage()+"");
		}else{
			divideView.setVisibility(View.VISIBLE);
			maxEdit.setVisibility(View.VISIBLE);
			//formaldehyde values are shown and entered as floats
			if(record.getType()==SensorType.formaldehyde){
				maxEdit.setKeyListener(DigitsKeyListener.getInstance("-.0123456789"));
				minEdit.setKeyListener(DigitsKeyListener.getInstance("-.0123456789"));
				// Light range starts from PrimaryAverage/SecondaryAverage and the range mode from
				// FloatAverage/TertiaryAverage. Values are truncated to three decimals, matching
				// how L514SensorSet displays them.
				if(mode==3){
					//light range
					minEdit.setText(((int)(record.getPrimaryAverage()*1000))/1000f+"");
					maxEdit.setText(((int)(record.getSecondaryAverage()*1000))/1000f+"");
				}else{
					minEdit.setText(((int)(record.getFloatAverage()*1000))/1000f+"");
					maxEdit.setText(((int)(record.getTertiaryAverage()*1000))/1000f+"");
				}
			}else{
				if(mode==3){
					//light range
					minEdit.setText(((int)record.getPrimaryAverage())+"");
					maxEdit.setText(((int)record.getSecondaryAverage())+"");
				}else{
					minEdit.setText(((int)record.getFloatAverage())+"");
					maxEdit.setText(((int)record.getTertiaryAverage())+"");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;

		case R.id.confirm:
			try {
				// Reusing the launching intent means the record extra goes back with the result,
				// which is where L514SensorSet's onActivityResult reads the sensor id and count.
				Intent intent = getIntent();
				if(mode==1){
					int tempInt = Integer.valueOf(minEdit.getText().toString());
					if(tempInt>maxValue||tempInt<minValue){
						showMessage(getString(R.string.l514_set_val_error_range));
						return;
					}
					intent.putExtra("diff", tempInt);
				}else if(mode==4){
					//timeset
					int tempInt = Integer.valueOf(minEdit.getText().toString());
					if(tempInt>record.getHighAverage()||tempInt<record.getLowAverage()){
						showMessage(getString(R.string.l514_set_val_error_range));
						return;
					}
					intent.putExtra("time", tempInt);
				}else{
					float min = Float.valueOf(minEdit.getText().toString());
					float max = Float.valueOf(maxEdit.getText().toString());
					// Reversed input is accepted: entering 30 as min and 10 as max returns min 10
					// and max 30.
					if(min>max){
						float temp = min;
						min = max;
						max = temp;
					}
					// Both ends must lie within the record's low and high averages, and the check
					// runs after the swap.
					if(min<record.getLowAverage()||max>record.getHighAverage()){
						showMessage(getString(R.string.l514_set_val_error_range));
						return;
					}
					intent.putExtra("min", min);
					intent.putExtra("max", max);
				}
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				// Empty or non-numeric input fails in Integer.valueOf or Float.valueOf. The screen
				// stays open with a format error.
				showMessage(getString(R.string.input_format_error));
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		
	}
}
