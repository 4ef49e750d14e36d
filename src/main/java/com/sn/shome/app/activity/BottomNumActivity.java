/*
 * Shows a keypad of ten digit buttons that send device commands. isReady takes a command list and
 * a parallel list of digit indices from the intent, and returns true when either one is missing.
 * onShow collects the buttons in order 0 to 9, disables them all and applies an optional height.
 * onHide enables each digit that has a command and maps its digit string to that command. onClick
 * looks up the tapped button's text in that map and sends the command's second and third keys
 * through the service.
 */
package com.sn.shome.app.activity;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.CommandSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BottomNumActivity extends BaseActivity2 implements View.OnClickListener {

	/**
	 * 设备类型
	 */
	String type;

	/**
	 * 区域id
	 */
	String areaId;

	/**
	 * 终端id
	 */
	String epId;

	/**
	 * 设备子功能列表
	 */
	List records = null;

	/**
	 * 类型
	 */
	List types = null;

	/**
	 * 数值Map
	 */
	Map recordMap = new HashMap();

	/**
	 * 高度
	 */
	int height = -1;

	/**
	 * 数值List
	 */
	List numViews = new ArrayList();

	@Override
	public boolean isReady() {

		// 区域id
		if (getIntent().hasExtra(IntentKey.areaId.getKeyName())) {
			areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
		}
		// 设备类型
		if (getIntent().hasExtra(IntentKey.type.getKeyName())) {
			type = getIntent().getStringExtra(IntentKey.type.getKeyName());
		}
		// 终端id
		if (getIntent().hasExtra(IntentKey.epid.getKeyName())) {
			epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		}
		// 高度
		if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
			height = getIntent().getIntExtra(IntentKey.value.getKeyName(), -1);
		}
		if (getIntent().hasExtra(IntentKey.record.getKeyName())
				&& getIntent().hasExtra(IntentKey.clz.getKeyName())) {
			records = (ArrayList) getIntent().getSerializableExtra(
					IntentKey.record.getKeyName());
			types = (List) getIntent().getSerializableExtra(
					IntentKey.clz.getKeyName());
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int getState() {
		return R.layout.activity_bottom_num;
	}

	@Override
	public void onShow() {

		// Buttons are added in digit order, so a digit index from the types list is also the
		// button's position in numViews.
		numViews.add((TextView) findViewById(R.id.num_0));
		numViews.add((TextView) findViewById(R.id.num_1));
		numViews.add((TextView) findViewById(R.id.num_2));
		numViews.add((TextView) findViewById(R.id.num_3));
		numViews.add((TextView) findViewById(R.id.num_4));
		numViews.add((TextView) findViewById(R.id.num_5));
		numViews.add((TextView) findViewById(R.id.num_6));
		numViews.add((TextView) findViewById(R.id.num_7));
		numViews.add((TextView) findViewById(R.id.num_8));
		numViews.add((TextView) findViewById(R.id.num_9));
		Iterator it = numViews.iterator();
		while (it.hasNext()) {
			TextView temp = (TextView) it.next();
			temp.setOnClickListener(this);
			// Every digit starts disabled and gray, and onHide enables those that have a
			// command.
			temp.setEnabled(false);
			temp.setTextColor(getResources().getColor(R.color.gray));
		}
		findViewById(R.id.layout_back).setOnClickListener(
				new BottomNumCancelListener(this));
		if (height > 0) {
			LinearLayout layoutNum = (LinearLayout) findViewById(R.id.layout_num);
			ViewGroup.LayoutParams params = layoutNum.getLayoutParams();
			params.height = height;
			layoutNum.setLayoutParams(params);
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			try {
				String temp = ((TextView) v).getText().toString();
				// The button text is the lookup key, so it must match the digit string stored in
				// onHide. A missing entry throws here and is caught.
				CommandSet child = (CommandSet) recordMap.get(temp);
				if (smartService != null) {
					// The Wi-Fi lock is taken before the command is built.
					smartService.acquireWifiLock();
					// The device type, area id and terminal id from the intent are sent along with
					// the command keys, and the service's return value is passed to
					// showSubmitFailure.
					showSubmitFailure(smartService.setElemState(currentName,
							currentDescription, areaId, this.type, epId,
							child.getSecondKey(), child.getThirdKey()));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onHide() {
		for (int i = 0; i < records.size(); ++i) {
			try {
				CommandSet child = (CommandSet) records.get(i);
				// This local int hides the String type field. For example, types [3, 7] enable
				// buttons 3 and 7 and map "3" and "7" to the first and second command. An index
				// outside 0 to 9, a non-Integer entry, or a types list shorter than records
				// throws, and that record is skipped.
				int type = (Integer) types.get(i);
				((TextView) numViews.get(type)).setEnabled(true);
				((TextView) numViews.get(type)).setTextColor(getResources()
						.getColor(R.color.black));
				recordMap.put(type + "", child);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
