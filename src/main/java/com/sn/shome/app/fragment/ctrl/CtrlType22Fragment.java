/*
 * Shows and controls one multi-sensor endpoint (mEpid): temperature, humidity, illumination,
 * PM2.5, CO2 and formaldehyde readings, a report interval and an LED switch. onMergeBtn shows the
 * rows that exist in mItems and rebuilds the static mL514Sensors map, while a background thread
 * requests the endpoint state every 50 seconds as long as isRequest is set. State callbacks keep
 * only this endpoint's keys and post them to mHandler, which merges them into mStates and runs
 * initData on the handler's thread. initData decodes each attribute into the SensorData entries
 * and views, then asks the handler to reload the configured ranges and relabel each reading's
 * band. Clicks open chart or setting screens, or write attributes 7 and 8 back through mService.
 */
package com.sn.shome.app.fragment.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.L514Sensor.L514Chart;
import com.sn.shome.app.activity.L514Sensor.L514SensorSet;
import com.sn.shome.app.activity.L514Sensor.L514SensorValSet;
import com.sn.shome.app.activity.L514Sensor.L514ValRangeSet;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.data.model.SensorData.SensorType;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CtrlType22Fragment extends BaseCtrlFragment implements View.OnClickListener,
		SmartCallbacks.UIElemsListener, SmartCallbacks.SensorHistoryListener {
	private TextView mTempView;
	private TextView mHumidityView;
	private TextView mCO2View;
	private TextView mCH2OView;
	private TextView mPMView;
	private ImageView mLEDImage;
	private ImageView mPMImage;
	private TextView mLEDView;
	private TextView mTimeReport;
	private TextView mHumidityType;
	private TextView mSunshineType;
	private TextView mPMType;
	private TextView mCO2Type;
	private TextView mCH2OType;
	private RelativeLayout backImage;
	private TextView mSunShineView;
	/**
	 * Last LED state decoded from attribute 8; onClick writes its opposite.
	 */
	private boolean isLedLight = false;
	/**
	 * This map is static, so it is shared by every instance and outlives the fragment. The shown
	 * code refills it from the current device's items when the buttons are merged.
	 */
	public static Map mL514Sensors = new HashMap();
	/**
	 * Bounds of the report interval, parsed in onMergeBtn from the "min~max" range of the item
	 * with attribute id 7; they stay 0 until such a range parses.
	 */
	private int maxReportData;
	private int minReportData;
	/**
	 * Last interval received as attribute 7; it becomes the total of the SensorData handed to the
	 * interval setter.
	 */
	private int reportData;
	private LinearLayout humiLayout;
	private LinearLayout tempLayout;
	private LinearLayout sunshineLayout;
	private LinearLayout co2Layout;
	private LinearLayout ch2oLayout;
	private LinearLayout pm25Layout;
	private LinearLayout ledLayout;

	/**
	 * Builds a fresh SensorData per recognised sensor type from the device items. Items whose
	 * attribute id maps to no SensorType are skipped, and a later item of the same type replaces
	 * an earlier one.
	 */
	public static Map filterL514Sensors(Context context, List list) {
		Map retMap = new HashMap();
		for (DeviceItem deviceItem : (List<DeviceItem>) list) {
			SensorType st = SensorType.fromCode(deviceItem.getAttrId());
			if (st == null) {
				continue;
			}
			int min = 0;
			int max = 0;
			try {
				// The range is "min~max", e.g. "0~100" gives min 0 and max 100. max is parsed
				// first, so "x~50" keeps max 50 with min 0, and a range without "~" leaves both 0.
				String[] ret = deviceItem.getValRange().trim().split("~");
				max = Integer.valueOf(ret[1]);
				min = Integer.valueOf(ret[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (st) {
			case temp:
				// The first argument numbers the six types 1 to 6; the fourth is 100 for
				// temperature, 1000 for formaldehyde and 1 for the rest.
				retMap.put(st, new SensorData(1, context.getString(R.string.sensor_temp), "°C", 100, st, min, max));
				break;
			case humidity:
				retMap.put(st, new SensorData(2, context.getString(R.string.sensor_wet), "%", 1, st, min, max));
				break;
			case illumination:
				retMap.put(st,
						new SensorData(3, context.getString(R.string.sensor_light), "LUX", 1, st, min, max));
				break;
			case PM2_5:
				retMap.put(st, new SensorData(4, context.getString(R.string.sensor_pm_25), "ug/m³", 1, st, min, max));
				break;
			case CO2:
				retMap.put(st, new SensorData(5, context.getString(R.string.sensor_co2), "PPM", 1, st, min, max));
				break;
			case formaldehyde:
				retMap.put(st, new SensorData(6, context.getString(R.string.sensor_formaldehyde), "PPM", 1000,
						st, min, max));
				break;
			}
		}
		return retMap;
	}

	/**
	 * Returns null for any other type, and every view is null until initCtrlView has run.
	 */
	private TextView getTextView(SensorType type) {
		switch (type) {
		case temp:
			return mTempView;
		case humidity:
			return mHumidityView;
		case illumination:
			return mSunShineView;
		case PM2_5:
			return mPMView;
		case CO2:
			return mCO2View;
		case formaldehyde:
			return mCH2OView;
		}
		return null;
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_ctrl_type_22;
	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_22;
	}

	/**
	 * Linear search of the shared map by type code; returns null when no type matches, and the
	 * callers' catch blocks then skip that value.
	 */
	public SensorData getL514SensorById(int id) {
		for (SensorType type : (Set<SensorType>) mL514Sensors.keySet()) {
			// The Integer from valueOf is unboxed against the int, so == compares numbers rather
			// than references.
			if (Integer.valueOf(type.getCode()) == id) {
				return (SensorData) mL514Sensors.get(type);
			}
		}
		return null;
	}

	/**
	 * Views and listeners are bound first because onMergeBtn returns early while tempLayout is
	 * null. Polling then starts, the title background is applied and the rows this device has are
	 * shown.
	 */
	@Override
	protected void initCtrlView(View view) {
		mTempView = (TextView) view.findViewById(R.id.l514_temp);
		mHumidityView = (TextView) view.findViewById(R.id.l514_humidity);
		mSunShineView = (TextView) view.findViewById(R.id.l514_sunshine);
		mCO2View = (TextView) view.findViewById(R.id.l514_co2);
		mCH2OView = (TextView) view.findViewById(R.id.l514_ch2o);
		mPMView = (TextView) view.findViewById(R.id.l514_pm);
		mLEDView = (TextView) view.findViewById(R.id.l514_led_desc);
		backImage = (RelativeLayout) view.findViewById(R.id.l514_back_layout);
		mPMImage = (ImageView) view.findViewById(R.id.l514_pm_image);
		mLEDImage = (ImageView) view.findViewById(R.id.l514_led);
		mTimeReport = (TextView) view.findViewById(R.id.l514_time_report);
		mHumidityType = (TextView) view.findViewById(R.id.l514_humidity_type);
		mSunshineType = (TextView) view.findViewById(R.id.l514_sunshine_type);
		mPMType = (TextView) view.findViewById(R.id.l514_pm_type);
		mCO2Type = (TextView) view.findViewById(R.id.l514_co2_type);
		mCH2OType = (TextView) view.findViewById(R.id.l514_ch2o_type);

		tempLayout = (LinearLayout) view.findViewById(R.id.layout_temp);
		tempLayout.setOnClickListener(this);

		humiLayout = (LinearLayout) view.findViewById(R.id.layout_humidity);
		humiLayout.setOnClickListener(this);

		sunshineLayout = (LinearLayout) view.findViewById(R.id.layout_sunshine);
		sunshineLayout.setOnClickListener(this);

		co2Layout = (LinearLayout) view.findViewById(R.id.layout_co2);
		co2Layout.setOnClickListener(this);

		ch2oLayout = (LinearLayout) view.findViewById(R.id.layout_ch2o);
		ch2oLayout.setOnClickListener(this);

		pm25Layout = (LinearLayout) view.findViewById(R.id.layout_pm25);
		pm25Layout.setOnClickListener(this);

		ledLayout = (LinearLayout) view.findViewById(R.id.layout_led);
		ledLayout.setOnClickListener(this);

		mTimeReport.setOnClickListener(this);

		// Set before start so the polling loop enters its first iteration.
		isRequest = true;
		requestThread.start();
		initImmersionModel();
		onMergeBtn();
	}

	@Override
	protected void initCtrlViewData() {
	}

	/**
	 * Relabels each band-type reading present in the map; temperature gets no band label. A range
	 * string loaded from the service wins, otherwise the default bands from
	 * L514ValRangeSet.DefaultRange apply.
	 */
	final void initTypeShow() {
		if (mL514Sensors.containsKey(SensorType.humidity)) {
			if (humiRangeInfo != null) {
				selectSensorType(humiRangeInfo, (SensorData) mL514Sensors.get(SensorType.humidity), mHumidityType);
			} else {
				selectSensorType((SensorData) mL514Sensors.get(SensorType.humidity), L514ValRangeSet.DefaultRange.humidity.getVals(),
						L514ValRangeSet.DefaultRange.humidity.getNames(), mHumidityType);
			}
		}

		if (mL514Sensors.containsKey(SensorType.illumination)) {
			if (lightRangeInfo != null) {
				selectSensorType(lightRangeInfo, (SensorData) mL514Sensors.get(SensorType.illumination), mSunshineType);
			} else {
				selectSensorType((SensorData) mL514Sensors.get(SensorType.illumination), L514ValRangeSet.DefaultRange.illumination.getVals(),
						L514ValRangeSet.DefaultRange.illumination.getNames(), mSunshineType);
			}
		}

		if (mL514Sensors.containsKey(SensorType.PM2_5)) {
			if (pm25RangeInfo != null) {
				selectSensorType(pm25RangeInfo, (SensorData) mL514Sensors.get(SensorType.PM2_5), mPMType);
			} else {
				selectSensorType((SensorData) mL514Sensors.get(SensorType.PM2_5), L514ValRangeSet.DefaultRange.PM2_5.getVals(),
						L514ValRangeSet.DefaultRange.PM2_5.getNames(), mPMType);
			}
		}

		if (mL514Sensors.containsKey(SensorType.CO2)) {
			if (co2RangeInfo != null) {
				selectSensorType(co2RangeInfo, (SensorData) mL514Sensors.get(SensorType.CO2), mCO2Type);
			} else {
				selectSensorType((SensorData) mL514Sensors.get(SensorType.CO2), L514ValRangeSet.DefaultRange.CO2.getVals(),
						L514ValRangeSet.DefaultRange.CO2.getNames(), mCO2Type);
			}
		}
		if (mL514Sensors.containsKey(SensorType.formaldehyde)) {
			if (ch2oRangeinfo != null) {
				selectSensorType(ch2oRangeinfo, (SensorData) mL514Sensors.get(SensorType.formaldehyde), mCH2OType);
			} else {
				selectSensorType((SensorData) mL514Sensors.get(SensorType.formaldehyde), L514ValRangeSet.DefaultRange.formaldehyde.getVals(),
						L514ValRangeSet.DefaultRange.formaldehyde.getNames(), mCH2OType);
			}
		}
	}

	/**
	 * Picks one of three bands from two ascending bounds and shows its name: 1 below data[0], 2
	 * below data[1], 3 otherwise.
	 */
	private int selectSensorType(SensorData sensorData, Integer[] data, String[] strs, TextView textView) {
		int r = -1;
		try {
			// e.g. bounds {35, 75} with an average of 50 fail the first test, pass the second,
			// return 2 and show strs[1].
			if (sensorData.getAverage() < Float.valueOf(data[0])) {
				r = 1;
				textView.setText((strs[0]));
			} else if (sensorData.getAverage() < Float.valueOf(data[1])) {
				r = 2;
				textView.setText((strs[1]));
			} else {
				r = 3;
				textView.setText((strs[2]));
			}
			textView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			textView.setVisibility(View.GONE);
		}
		return r;
	}

	/**
	 * Same banding, but bounds and names come from a JSON string whose "val" and "name" fields are
	 * "~"-separated. A null string hides the label and returns -1.
	 */
	private int selectSensorType(String value, SensorData sensorData, TextView textView) {
		int r = -1;
		if (value != null) {
			try {
				// e.g. {"val":"35~75","name":"a~b~c"} with an average of 80 returns 3 and shows
				// "c".
				JSONObject jObject = new JSONObject(value);
				String valueStr = jObject.getString("val");
				String valName = jObject.getString("name");
				String[] data = valueStr.split("~");
				String[] strs = valName.split("~");
				if (sensorData.getAverage() < Float.valueOf(data[0])) {
					r = 1;
					textView.setText((strs[0]));
				} else if (sensorData.getAverage() < Float.valueOf(data[1])) {
					r = 2;
					textView.setText((strs[1]));
				} else {
					r = 3;
					textView.setText((strs[2]));
				}
				textView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				textView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				textView.setVisibility(View.GONE);
			}
		} else {
			textView.setVisibility(View.GONE);
		}
		return r;
	}

	/**
	 * Decodes one batch of attribute values, keyed as the service sends them, into the sensor map,
	 * the views and the LED and interval state.
	 */
	@Override
	protected void initData(Map param) {
		boolean isNeedHandleRangeVal = false;
		for (Iterator localIterator = param.keySet().iterator(); localIterator.hasNext();) {
			String key = (String) localIterator.next();
			String value = (String) param.get(key);
			String argKey = CommandUtils.getAttrKey(key);
			// A key without an attribute part ends the whole call, so later keys are dropped and
			// no range refresh is posted.
			if (argKey == null) {
				return;
			}
			if (argKey.equals("13")) {
				try {
					// high byte: sensor id, low byte: value
					String v = Integer.toHexString(Integer.valueOf(value));
					// The decimal value is rendered in hex and padded from 3 to 4 digits, e.g.
					// 1290 gives "50a", then "050a", id 0x05 = 5 and value 0x0a = 10. Values below
					// 0x100 yield 2 or fewer digits and fail in the split, which the catch skips.
					if (v.length() == 3) {
						v = "0" + v;
					}
					String a1 = v.substring(0, 2);
					String a2 = v.substring(2);
					getL514SensorById(Integer.valueOf(a1, 16)).setSumInt(Integer.valueOf(a2, 16));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (argKey.equals("14")) {
				try {
					String[] ret = value.trim().split(" ");
					// Any other token count skips only this key.
					if (ret.length != 5) {
						continue;
					}
					short id = Short.valueOf(ret[0], 16);
					// Two bytes join into a 16-bit number and shortValue makes it signed: "03 FF
					// FE 00 10" gives id 3, float -2 and tertiary 16.
					short sensorFloat = Integer.valueOf(ret[1] + ret[2], 16).shortValue();
					short sensorTerViater = Integer.valueOf(ret[3] + ret[4], 16).shortValue();
					SensorData sensorData = getL514SensorById(id);
					sensorData.setSumTertiary(sensorTerViater);
					sensorData.setSumFloat(sensorFloat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (argKey.equals("16")) {
				try {
					String[] ret = value.trim().split(" ");
					if (ret.length != 5) {
						continue;
					}
					short id = Short.valueOf(ret[0], 16);
					// Unlike key 14 these 16-bit fields stay unsigned: "03 00 0A 01 F4" gives min
					// 10 and max 500, stored as primary and secondary.
					int min = Integer.valueOf(ret[1] + ret[2], 16);
					int max = Integer.valueOf(ret[3] + ret[4], 16);
					SensorData sensorData = getL514SensorById(id);
					sensorData.setSumSecondary((float) max);
					sensorData.setSumPrimary((float) min);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (argKey.equals("7")) {
				try {
					// The interval must parse as an integer before the label changes; the raw
					// string fills the format.
					reportData = Integer.valueOf(value);
					String text = String.format(getString(R.string.l514_time_report), value);
					mTimeReport.setText(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (argKey.equals("8")) {
				try {
					// Only "0" means off; any other value, null included, counts as on.
					if ("0".equals(value)) {
						isLedLight = false;
						mLEDView.setText(getResources().getString(R.string.ns_action_turn_off));
						mLEDImage.setImageResource(R.drawable.l514_led_off);
					} else {
						isLedLight = true;
						mLEDView.setText(getResources().getString(R.string.ns_action_turn_on));
						mLEDImage.setImageResource(R.drawable.l514_led_on);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Remaining keys are readings; a code with no SensorData in the map is ignored,
				// and an unknown code looks up the null key, which HashMap answers with null.
				SensorData data = (SensorData) mL514Sensors.get(SensorType.fromCode(argKey));
				if (data != null) {
					data.setTotal(Float.valueOf(value));
					// The raw value is divided by getCount and rounded to three decimals, e.g. a
					// raw 2553 with a count of 100 gives 25.53.
					float avg = Math.round(Float.valueOf(value) * 1000 / data.getCount()) / 1000.0f;
					TextView tView = getTextView(data.getType());

					if (data.getType() == SensorType.temp) {
						// Temperature is shown whole by adding 0.5 and truncating, so 25.53 shows
						// 26; this rounds half up for non-negative averages.
						tView.setText(((int) (avg + 0.5)) + "");
					} else {
						tView.setText(avg + "");
					}

					if (data.getType() == SensorType.PM2_5) {
						try {
							Integer v2[] = null;
							// The PM2.5 range is read again from the service here and its bounds
							// are cut to integers, e.g. "35.8~75" gives 35 and 75.
							String pm25 = mService.getSensorRange(mEpid, SensorType.PM2_5.getCode());
							if (pm25 != null) {
								JSONObject jObject = new JSONObject(pm25);
								String val = jObject.getString("val");
								String strs[] = val.split("~");
								v2 = new Integer[strs.length];
								for (int i = 0; i < strs.length; i++) {
									v2[i] = (int) Float.valueOf(strs[i]).floatValue();
								}
							} else {
								v2 = L514ValRangeSet.DefaultRange.PM2_5.getVals();
							}
							// These bounds are inclusive, unlike the strict tests in
							// selectSensorType, so an average of exactly 35 with bounds 35~75 gets
							// image level 1 while its label takes the second band.
							if (avg <= v2[0]) {
								mPMImage.setImageLevel(1);
							} else if (avg <= v2[1]) {
								mPMImage.setImageLevel(2);
							} else {
								mPMImage.setImageLevel(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Set once any reading lands, so one range refresh runs after the whole batch
					// instead of one per key.
					isNeedHandleRangeVal = true;
				}
			}
		}
		if (isNeedHandleRangeVal) {
			mHandler.sendEmptyMessage(SET_RANGE_VAL_SUCCESS);
		}
	}

	/**
	 * Applies the title bitmap built from l514_bg as the header background.
	 */
	@Override
	public boolean initImmersionModel() {
		boolean isHandled = false;
		if (getActivity() != null) {
			Bitmap rTitleBitmap = ((Main2Activity) getActivity()).buildTitleBitmap(
					((BitmapDrawable) getResources().getDrawable(R.drawable.l514_bg)).getBitmap(), true, mEpid);
			if (rTitleBitmap != null) {
				// setBackground exists from API 16; older versions use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16)
					backImage.setBackground(new BitmapDrawable(getResources(), rTitleBitmap));
				else
					backImage.setBackgroundDrawable(new BitmapDrawable(getResources(), rTitleBitmap));
			}
			// Counts as handled whenever the fragment is attached, even if no bitmap was built.
			isHandled = true;
		}
		return isHandled;
	}

	/**
	 * Opens L514SensorSet with every SensorData currently in the shared map plus the endpoint,
	 * type and area ids.
	 */
	BaseActivity.ActionCallback settingListener = new BaseActivity.ActionCallback() {
		@Override
		public void onClick() {
			ArrayList list = new ArrayList();
			for (Iterator localIterator = mL514Sensors.keySet().iterator(); localIterator.hasNext();) {
				SensorType key = (SensorType) localIterator.next();
				list.add(mL514Sensors.get(key));
			}
			Intent intent = new Intent(mContext, L514SensorSet.class);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			intent.putExtra(IntentKey.type.getKeyName(), mEType);
			intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
			intent.putExtra(IntentKey.record.getKeyName(), list);
			startActivity(intent);
		}
	};

	/**
	 * Registers settingListener through setLeftAction with the setting label; returns true even
	 * when detached.
	 */
	@Override
	protected boolean initRightBtn() {
		if (getActivity() != null) {
			((Main2Activity) getActivity()).setLeftAction(true, settingListener, getString(R.string.setting));
		}
		return true;
	}

	@Override
	public void initUIData() {
		initCtrlViewData();
	}

	@Override
	public void initViews(View view) {
		initCtrlView(view);
	}

	/**
	 * Request code 63 is the one onClick uses for the interval setter.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 63:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// -1 marks a missing "time" extra, so nothing is sent.
				int value = data.getIntExtra("time", -1);
				if (value != -1) {
					mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "7", value + "");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sensor rows open L514Chart with their SensorData, the interval label opens the setter and
	 * the LED row writes attribute 8.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, L514Chart.class);
		intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
		switch (v.getId()) {
		case R.id.l514_time_report:
			// The setter opens only after attribute 7 has filled the label. Its SensorData has id
			// -1, the nick or else the name, the bounds from onMergeBtn and reportData as total.
			if (mTimeReport != null && mTimeReport.getText() != null && mTimeReport.getText().length() > 0) {
				intent = new Intent(mContext, L514SensorValSet.class);
				SensorData tmp = new SensorData(-1, mElemRecord.getNick() == null ? mElemRecord.getName() : mElemRecord.getNick(), null, 1, null,
						minReportData, maxReportData);
				tmp.setTotal(reportData);
				intent.putExtra(IntentKey.record.getKeyName(), tmp);
				intent.putExtra(IntentKey.type.getKeyName(), 4);
				startActivity4Result(intent, 63);
			}
			return;
		case R.id.layout_temp:
			// A sensor type absent from the map passes a null record to the chart.
			intent.putExtra(IntentKey.record.getKeyName(), (Serializable) mL514Sensors.get(SensorType.temp));
			break;
		case R.id.layout_humidity:
			intent.putExtra(IntentKey.record.getKeyName(), (Serializable) mL514Sensors.get(SensorType.humidity));
			break;
		case R.id.layout_sunshine:
			intent.putExtra(IntentKey.record.getKeyName(), (Serializable) mL514Sensors.get(SensorType.illumination));
			break;
		case R.id.layout_co2:
			intent.putExtra(IntentKey.record.getKeyName(), (Serializable) mL514Sensors.get(SensorType.CO2));
			break;
		case R.id.layout_ch2o:
			intent.putExtra(IntentKey.record.getKeyName(), (Serializable) mL514Sensors.get(SensorType.formaldehyde));
			break;
		case R.id.layout_pm25:
			intent.putExtra(IntentKey.record.getKeyName(), (Serializable) mL514Sensors.get(SensorType.PM2_5));
			break;
		case R.id.layout_led:
			// Writes the opposite of the last reported state; isLedLight changes only when
			// attribute 8 comes back through initData.
			if (isLedLight) {
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "8", "0");
			} else {
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "8", "1");
			}
			return;
		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * Shared by initData, onSensorRangeValModify and mHandler to trigger the range reload.
	 */
	private final int SET_RANGE_VAL_SUCCESS = 1;
	/**
	 * Message 1 reloads all five configured ranges from the service and relabels. Messages 254
	 * and 255 merge a state map into mStates and apply it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_RANGE_VAL_SUCCESS:
				co2RangeInfo = mService.getSensorRange(mEpid, SensorType.CO2.getCode());
				pm25RangeInfo = mService.getSensorRange(mEpid, SensorType.PM2_5.getCode());
				ch2oRangeinfo = mService.getSensorRange(mEpid, SensorType.formaldehyde.getCode());
				humiRangeInfo = mService.getSensorRange(mEpid, SensorType.humidity.getCode());
				lightRangeInfo = mService.getSensorRange(mEpid, SensorType.illumination.getCode());
				// Any range string still null makes initTypeShow fall back to the default bands.
				initTypeShow();
				break;
			case 254:
			case 255:
				Map data = (Map) msg.obj;
				// mStates takes the merged values before initData runs, so it holds them even if
				// initData returns early.
				mStates.putAll(data);
				initData(data);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		// Clearing the flag lets the polling thread leave its loop. onResume restarts a thread
		// that has already finished.
		isRequest = false;
		super.onDestroy();
	}

	/**
	 * Shows the row of each attribute present in mItems and rebuilds the sensor map; does nothing
	 * until initCtrlView has bound the views.
	 */
	@Override
	protected void onMergeBtn() {
		if (tempLayout != null) {
			for (DeviceItem deviceItem : (List<DeviceItem>) mItems) {
				// Attribute 8 only shows the LED row and skips the sensor lookup, while attribute
				// 7 also falls through to it.
				if ("8".equals(deviceItem.getAttrId())) {
					ledLayout.setVisibility(View.VISIBLE);
					continue;
				} else if ("7".equals(deviceItem.getAttrId())) {
					try {
						String[] ret = deviceItem.getValRange().trim().split("~");
						// A missing or malformed range leaves the earlier bounds in place.
						minReportData = Integer.valueOf(ret[0]);
						maxReportData = Integer.valueOf(ret[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				SensorType st = SensorType.fromCode(deviceItem.getAttrId());
				if (st == null) {
					continue;
				}
				// Rows are only ever made visible here, never hidden.
				switch (st) {
				case temp:
					tempLayout.setVisibility(View.VISIBLE);
					break;
				case humidity:
					humiLayout.setVisibility(View.VISIBLE);
					break;
				case illumination:
					sunshineLayout.setVisibility(View.VISIBLE);
					break;
				case PM2_5:
					pm25Layout.setVisibility(View.VISIBLE);
					break;
				case CO2:
					co2Layout.setVisibility(View.VISIBLE);
					break;
				case formaldehyde:
					ch2oLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
			// Cleared first so types no longer in mItems drop out.
			mL514Sensors.clear();
			mL514Sensors.putAll(filterL514Sensors(mContext, mItems));
		}
	}

	@Override
	public void onNotifySensorHistoryDataFailure(String nid, String did, String epid) {
		// empty
	}

	@Override
	public void onNotifySensorHistoryDataSuccess(String nid, String did, Map data, Map sensorRanges) {
		// empty
	}

	/**
	 * The loop stops after its current sleep; onResume sets the flag again.
	 */
	@Override
	public void onPause() {
		isRequest = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		isRequest = true;
		requestThread = restartIfEnded(requestThread, requestRunnable);
		super.onResume();
	}

	/**
	 * Range JSON strings per sensor type, loaded from the service by mHandler; null until loaded
	 * or when nothing is configured.
	 */
	String co2RangeInfo = null;
	String pm25RangeInfo = null;
	String ch2oRangeinfo = null;
	String humiRangeInfo = null;
	String lightRangeInfo = null;

	/**
	 * Reloads ranges and relabels only when the change concerns this endpoint.
	 */
	@Override
	public void onSensorRangeValModify(String epid) {
		if (mEpid != null && mEpid.equals(epid)) {
			mHandler.obtainMessage(SET_RANGE_VAL_SUCCESS).sendToTarget();
		}
	}

	@Override
	public void onSensorReadySuccess(String epid, List sensors) {
		// empty
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String areaId, String eType, String epid) {
		// empty
	}

	/**
	 * Keeps only results for this fragment's area and type, and within them the keys of this
	 * endpoint, then posts them as message 255.
	 */
	@Override
	public void onUIElemsStateSuccess(String nid, String did, String areaId, String eType, Map data, boolean isFullState) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType)) {
			Map myData = new HashMap();
			for (String key : (Set<String>) data.keySet()) {
				// Keys are matched by the endpoint id prefix; isFullState is not used.
				if (CommandUtils.startsWithKey(key, mEpid)) {
					myData.put(key, data.get(key));
				}
			}
			if (myData.size() > 0) {
				Message msg = mHandler.obtainMessage(255);
				msg.obj = myData;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String areaId, String eType, String epid, String attrName, String attrVal,
			String errMsg) {
		// empty
	}

	/**
	 * Feeds a confirmed write back as message 254, so the view updates without waiting for the
	 * next poll.
	 */
	@Override
	public void onUISetElemStateSuccess(String nid, String did, String areaId, String eType, String epid, String attrName, String attrVal) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			Message msg = mHandler.obtainMessage(254);
			Map<String, String> myData = new HashMap<String, String>();
			// One-entry map keyed like the polled state, so initData decodes it the same way.
			myData.put(CommandUtils.joinKey(epid, attrName), attrVal);
			msg.obj = myData;
			msg.sendToTarget();
		}
	}

	/**
	 * Polling flag read by requestRunnable; set in initCtrlView and onResume, cleared in onPause
	 * and onDestroy.
	 */
	boolean isRequest = false;
	Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			// The flag is checked only after each sleep and request, so clearing it mid-sleep
			// still lets one more request go out. An interrupt is caught and the loop goes on
			// while the flag is set.
			while (isRequest) {
				try {
					Thread.sleep(50 * 1000);
					List epids = new ArrayList();
					epids.add(mEpid);
					mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Created with the fragment and first started in initCtrlView.
	 */
	Thread requestThread = new Thread(requestRunnable);

	/**
	 * Requests this endpoint's state at once and hands the returned code to showSubmitFailure;
	 * nothing happens without a service.
	 */
	@Override
	public void requestInfo() {
		if (mService != null) {
			int v = mService.requestElemsState(mNid, mDid, mAreaId, mEType, mEpid);
			((Main2Activity) getActivity()).showSubmitFailure(v);
		}
	}
}
