/*
 * Shows live readings for one endpoint that carries several sensors (temperature, humidity,
 * illumination, PM2.5, CO2, formaldehyde), plus an LED switch and a report interval, and lets the
 * user open charts and settings for them. Service callbacks wrap state maps in messages for
 * mHandler, which merges them into mStates and passes them to initData; initData decodes each
 * element key, updates the SensorData objects in the static mL514Sensors map and the matching
 * views, then queues a message that refreshes the range labels. onMergeBtn decides which blocks
 * are visible from mItems and rebuilds mL514Sensors. A background thread asks the service for the
 * endpoint's state every 50 seconds while isRequest is true; onPause and onDestroy clear the flag
 * and onResume starts the thread again.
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
import com.sn.shome.app.activity.L514Sensor.L4512SensorSet;
import com.sn.shome.app.activity.L514Sensor.L514Chart;
import com.sn.shome.app.activity.L514Sensor.L514SensorValSet;
import com.sn.shome.app.activity.L514Sensor.L514ValRangeSet;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener for the sensor blocks, as UI element listener and as sensor
 * history listener; the two history callbacks do nothing.
 */
public class CtrlType25Fragment extends BaseCtrlFragment implements View.OnClickListener,SmartCallbacks.UIElemsListener,SmartCallbacks.SensorHistoryListener{
	//L514 图片
	private RelativeLayout backImage;
	/**
	 * Value views for the six sensor types, looked up by type in getTextView.
	 */
	private TextView mTempView, mHumidityView, mSunShineView, mCO2View, mCH2OView,mPMView;
    /**
     * Range labels filled by selectSensorType; temperature has none.
     */
    private TextView mHumidityType,mSunshineType,mPMType,mCO2Type,mCH2OType;
	private ImageView mPMImage,mLEDImage;
	private LinearLayout tempLayout,humiLayout,sunshineLayout,co2Layout,ch2oLayout,pm25Layout,ledLayout;
	private TextView mTimeReport,mLEDView;
	/**
	 * Mirrors the last element-7 value seen by initData; onClick on the LED block sends the
	 * opposite value.
	 */
	private boolean isLedLight = false;
    /**
     * minReportData and maxReportData come from the element-4 item's "min~max" range in
     * onMergeBtn; reportData is the last element-4 value, passed to the value-set screen.
     */
    private int maxReportData,minReportData,reportData;
    /**
     * Loop condition for requestRunnable: set true in initCtrlView and onResume, false in onPause
     * and onDestroy.
     */
    boolean isRequest = false;
    /**
     * Range JSON strings read from the service when a SET_RANGE_VAL_SUCCESS message is handled;
     * null makes initTypeShow fall back to the default ranges.
     */
    String co2RangeInfo = null;
    String pm25RangeInfo = null;
    String ch2oRangeinfo = null;
    String humiRangeInfo = null;
    String lightRangeInfo = null;

    //L514 Sensor对象
	public  static Map mL514Sensors = new HashMap<>();

    /**
     * Action registered by initRightBtn for the activity's left button.
     */
    BaseActivity.ActionCallback settingListener = new BaseActivity.ActionCallback() {
        @Override
        public void onClick() {
            // The list follows HashMap iteration order, not the order of the items.
            ArrayList<SensorData> mList = new ArrayList<SensorData>();
            for (SensorData.SensorType key : (Set<SensorData.SensorType>) mL514Sensors.keySet()) {
                mList.add((SensorData) mL514Sensors.get(key));
            }
            Intent intent = new Intent(mContext, L4512SensorSet.class);
            intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
            intent.putExtra(IntentKey.type.getKeyName(), mEType);
            intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            intent.putExtra(IntentKey.record.getKeyName(), mList);
            startActivity(intent);
        }
    };
    /**
     * @param context
     * @param item
     * @return 过滤L514中是对应的
     */
    public static Map filterL514Sensors(Context context,List<DeviceItem> item){
        // Builds a new map from scratch, so a type missing from item is absent from the result;
        // items whose oid has no SensorType are skipped, and a later item of the same type
        // replaces an earlier one.
        Map map = new HashMap();
        for (DeviceItem temp : item) {
            SensorData.SensorType type = SensorData.SensorType.fromCode(temp.getOid());
            if(type == null){
                continue;
            }
            int max = 0,min = 0;
            try {
                // The range is "min~max": "0~50" gives min 0 and max 50. max is parsed first, so
                // "a~50" keeps max 50 and min 0; a null range or one without "~" leaves both at 0.
                String[] split = temp.getRange().trim().split("~");
                max = Integer.valueOf(split[1]);
                min = Integer.valueOf(split[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The fourth constructor argument is 100 for temperature, 1000 for formaldehyde and 1
            // otherwise; the first is a fixed number per type from 1 to 6.
            switch (type) {
                case temp:
                    map.put(type, new SensorData(1, context.getString(R.string.sensor_temp), "°C", 100 , type,min,max));//温度
                    break;
                case humidity:
                    map.put(type, new SensorData(2, context.getString(R.string.sensor_wet), "%", 1, type,min,max));//湿度
                    break;
                case illumination:
                    map.put(type, new SensorData(3, context.getString(R.string.sensor_light), "LUX", 1, type,min,max));//光照
                    break;
                case PM2_5:
                    map.put(type, new SensorData(4, context.getString(R.string.sensor_pm_25), "ug/m³", 1, type,min,max));
                    break;//PM2.5
                case CO2:
                    map.put(type, new SensorData(5, context.getString(R.string.sensor_co2), "PPM", 1, type,min,max));//CO2
                    break;
                case formaldehyde:
                    map.put(type, new SensorData(6, context.getString(R.string.sensor_formaldehyde), "PPM", 1000, type,min,max));//甲醛
                    break;
                default:
                    break;
            }
        }
        return map;
    }


    /**
     * Returns null for any other type, and every result is null until initCtrlView has bound the
     * views.
     */
    private TextView getTextView(SensorData.SensorType type){
        TextView view = null;
        switch (type){
            case temp:
                view = mTempView;
                break;
            case CO2:
                view = mCO2View;
                break;
            case humidity:
                view = mHumidityView;
                break;
            case PM2_5:
                view = mPMView;
                break;
            case formaldehyde:
                view = mCH2OView;
                break;
            case illumination:
                view = mSunShineView;
                break;
        }

        return view;

    }

    /**
     * Both layout getters return the same layout resource.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_22;
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_22;
    }

    @Override
    protected void initCtrlView(View view) {
        // Binds every view this class touches; must run before initData, initTypeShow or
        // onMergeBtn use them.
        mTempView = (TextView) view.findViewById(R.id.l514_temp);
        mHumidityView = (TextView) view.findViewById(R.id.l514_humidity);
        mSunShineView = (TextView) view.findViewById(R.id.l514_sunshine);
        mCO2View = (TextView) view.findViewById(R.id.l514_co2);
        mCH2OView = (TextView) view.findViewById(R.id.l514_ch2o);
        mPMView = (TextView) view.findViewById(R.id.l514_pm);
        mLEDView = (TextView)view.findViewById(R.id.l514_led_desc);
        backImage = (RelativeLayout) view.findViewById(R.id.l514_back_layout);
        mPMImage = (ImageView)view.findViewById(R.id.l514_pm_image);
        mLEDImage = (ImageView)view.findViewById(R.id.l514_led);
        mTimeReport = (TextView)view.findViewById(R.id.l514_time_report);

        mHumidityType = (TextView)view.findViewById(R.id.l514_humidity_type);
        mSunshineType = (TextView)view.findViewById(R.id.l514_sunshine_type);
        mPMType = (TextView)view.findViewById(R.id.l514_pm_type);
        mCO2Type = (TextView)view.findViewById(R.id.l514_co2_type);
        mCH2OType = (TextView)view.findViewById(R.id.l514_ch2o_type);

        tempLayout = (LinearLayout) view.findViewById(R.id.layout_temp);
        tempLayout.setOnClickListener(this);

        humiLayout = (LinearLayout) view.findViewById(R.id.layout_humidity);
        humiLayout.setOnClickListener(this);

        sunshineLayout = (LinearLayout) view.findViewById(R.id.layout_sunshine);
        sunshineLayout.setOnClickListener(this);

        co2Layout = (LinearLayout) view.findViewById(R.id.layout_co2);
        co2Layout.setOnClickListener(this);

        ch2oLayout  = (LinearLayout) view.findViewById(R.id.layout_ch2o);
        ch2oLayout.setOnClickListener(this);

        pm25Layout = (LinearLayout) view.findViewById(R.id.layout_pm25);
        pm25Layout.setOnClickListener(this);

        ledLayout =(LinearLayout) view.findViewById(R.id.layout_led);
        ledLayout.setOnClickListener(this);

        // Removes the LED block's left margin at runtime.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ledLayout.getLayoutParams();
        lp.leftMargin = 0;
        ledLayout.setLayoutParams(lp);

        mTimeReport.setOnClickListener(this);
        // The flag is set before start so the new thread enters its loop.
        isRequest = true;
        // A Thread can be started only once; later restarts go through onResume, which replaces
        // requestThread.
        requestThread.start();
        // Both calls need the bound views: onMergeBtn skips all its work while tempLayout is null.
        initImmersionModel();
        onMergeBtn();
    }

    /**
     * Does nothing; initUIData reaches here.
     */
    @Override
    protected void initCtrlViewData() {

    }

    /**
     * Sensor history results are not used here.
     */
    @Override
    public void onNotifySensorHistoryDataSuccess(String nid, String did, Map result, Map args) {

    }


    /**
     * 请求期间每 50 秒查询一次当前 endpoint 的状态
     */
    Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
        // isRequest is checked only before each sleep. A request is still sent after a sleep
        // during which the flag turned false, and the first request goes out 50 seconds after
        // start. Once the loop exits, the thread ends; onResume starts a new one if it has
        // ended.
        while (isRequest){
            // An interrupt only cuts a sleep short and skips that round's request; the loop keeps
            // going while isRequest is true. Any exception from the service call is printed and
            // the loop continues.
            try {
                Thread.sleep(50*1000);
                // Wraps the single endpoint in a list for the list form of requestElemsState.
                List<String> epidList = new ArrayList<String>();
                epidList.add(mEpid);
                mService.requestElemsState(mNid, mDid, mAreaId, mEType, epidList);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }catch (Exception e){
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
     * Message code for refreshing range labels, distinct from the 254 and 255 used for state maps.
     */
    private final int SET_RANGE_VAL_SUCCESS = 1;

    @Override
    public void onNotifySensorHistoryDataFailure(String nid, String did, String epid) {

    }


    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment, so handleMessage, and with it initData and all view updates, runs on that thread.
     */
    private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
            case SET_RANGE_VAL_SUCCESS:
                //更新温馨提示
                co2RangeInfo = mService.getSensorRange(mEpid,SensorData.SensorType.CO2.getCode());
                // Each lookup is keyed by this endpoint and the type's code; a null result means
                // no range has been set for that type.
                pm25RangeInfo = mService.getSensorRange(mEpid,SensorData.SensorType.PM2_5.getCode());
                ch2oRangeinfo = mService.getSensorRange(mEpid,SensorData.SensorType.formaldehyde.getCode());
                humiRangeInfo = mService.getSensorRange(mEpid,SensorData.SensorType.humidity.getCode());
                lightRangeInfo = mService.getSensorRange(mEpid,SensorData.SensorType.illumination.getCode());
                // Re-evaluates every range label against the current averages.
                initTypeShow();
                break;
			// 254 comes from onUISetElemStateSuccess and 255 from onUIElemsStateSuccess; both
			// carry a map from state key to value string.
			case 254:
			case 255:
			    Map value = (Map) msg.obj;
                // Merged into mStates first, so the stored state holds the new values before
                // initData reads this map.
                mStates.putAll(value);
				initData(value);
				break;
			}
		};
	};

    /**
     * 判断L514 Type
     */
    final void initTypeShow(){

        // For each type with a label, a stored range from the service wins over the default table;
        // types absent from mL514Sensors keep their label as it is.
        if (mL514Sensors.containsKey(SensorData.SensorType.humidity)){
            if(humiRangeInfo != null){
                selectSensorType(humiRangeInfo,(SensorData)mL514Sensors.get(SensorData.SensorType.humidity),mHumidityType);
            }else {
                selectSensorType((SensorData)mL514Sensors.get(SensorData.SensorType.humidity), L514ValRangeSet.DefaultRange.humidity.getValues(),L514ValRangeSet.DefaultRange.humidity.getNames(),mHumidityType);
            }

        }
        if (mL514Sensors.containsKey(SensorData.SensorType.illumination)){
            if(lightRangeInfo != null){
                selectSensorType(lightRangeInfo,(SensorData)mL514Sensors.get(SensorData.SensorType.illumination),mSunshineType);
            }else {
                selectSensorType((SensorData)mL514Sensors.get(SensorData.SensorType.illumination),L514ValRangeSet.DefaultRange.illumination.getValues(),L514ValRangeSet.DefaultRange.illumination.getNames(),mSunshineType);
            }

        }
        if (mL514Sensors.containsKey(SensorData.SensorType.PM2_5)){
            if(pm25RangeInfo != null){
                selectSensorType(pm25RangeInfo,(SensorData)mL514Sensors.get(SensorData.SensorType.PM2_5),mPMType);
            }else {
                selectSensorType((SensorData)mL514Sensors.get(SensorData.SensorType.PM2_5),L514ValRangeSet.DefaultRange.PM2_5.getValues(),L514ValRangeSet.DefaultRange.PM2_5.getNames(),mPMType);
            }

        }
        if (mL514Sensors.containsKey(SensorData.SensorType.CO2)){
            if(co2RangeInfo != null){
                selectSensorType(co2RangeInfo,(SensorData)mL514Sensors.get(SensorData.SensorType.CO2),mCO2Type);
            }else {
                selectSensorType((SensorData)mL514Sensors.get(SensorData.SensorType.CO2),L514ValRangeSet.DefaultRange.CO2.getValues(),L514ValRangeSet.DefaultRange.CO2.getNames(),mCO2Type);
            }

        }
        if (mL514Sensors.containsKey(SensorData.SensorType.formaldehyde)){
            if(ch2oRangeinfo != null){
                selectSensorType(ch2oRangeinfo,(SensorData)mL514Sensors.get(SensorData.SensorType.formaldehyde),mCH2OType);
            }else {
                selectSensorType((SensorData)mL514Sensors.get(SensorData.SensorType.formaldehyde),L514ValRangeSet.DefaultRange.formaldehyde.getValues(),L514ValRangeSet.DefaultRange.formaldehyde.getNames(),mCH2OType);
            }

        }
    }

    /**
     * @param sensorData
     * @param ints
     * @param view
     * @return 当前值所在的区间：1、2、3；比较失败时为 -1
     */
    private int selectSensorType(SensorData sensorData, Integer []ints,String[] strings,TextView view) {
        // Picks a band from two ascending thresholds: with thresholds {35, 75}, an average of 50
        // is not below 35 but is below 75, so band 2 and strings[1] are shown.
        int type = -1;
        try{
            // Comparisons are strict: an average equal to ints[0] falls in band 2.
            if (sensorData.getAverage() < Float.valueOf(ints[0])){
                type = 1;
                view.setText(strings[0]);
            }else if (sensorData.getAverage()< Float.valueOf(ints[1])){
                type = 2;
                view.setText(strings[1]);
            }else {
                type = 3;
                view.setText(strings[2]);
            }
            view.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
            // A null sensor, null thresholds or a too-short array ends here and hides the label.
            view.setVisibility(View.GONE);
        }
        return type;
    }

    /**
     * Same banding as the overload above, but thresholds and names come from a JSON object whose
     * "val" and "name" strings are split on "~".
     */
    private int selectSensorType(String value,SensorData sensorData, TextView view) {
        int type = -1;
        if (value != null){
            try{
                // Example: {"val":"35~75","name":"a~b~c"} with an average of 80 is not below 75,
                // so band 3 and label "c" are shown.
                JSONObject object = new JSONObject(value);
                String[] valinfo = object.getString("val").split("~");
                String[] nameinfo = object.getString("name").split("~");
                if (sensorData.getAverage() < Float.valueOf(valinfo[0])){
                    type = 1;
                    view.setText(nameinfo[0]);
                }else if (sensorData.getAverage()< Float.valueOf(valinfo[1])){
                    type = 2;
                    view.setText(nameinfo[1]);
                }else {
                    type = 3;
                    view.setText(nameinfo[2]);
                }
                view.setVisibility(View.VISIBLE);
            }catch (JSONException e){
                e.printStackTrace();
                view.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
                view.setVisibility(View.GONE);
            }

        }else {
            // No stored range hides the label and returns -1.
            view.setVisibility(View.GONE);
        }
        return type;
    }




	@Override
	protected void initData(Map states) {
		// Each key is a full state key; CommandUtils.getElemKey extracts its element part, which
		// selects how the value is decoded.
		Set<String> set = states.keySet();
		boolean isL514SensorData = false;
		for (String k : set) {
			String v = (String) states.get(k);
			//L514 Info
			String elemInfo = CommandUtils.getElemKey(k);
			// One key without an element part stops the whole map: later keys are not processed
			// and no range refresh is queued.
			if (elemInfo == null) {
				return;
			}
            // Element 5 packs a sensor code and a value into one decimal integer.
            if (elemInfo.equals("5")){
                try {
                    //高字节为传感器id，低字节为值
                    String valString  = Integer.toHexString(Integer.valueOf(v));
                    // Pads three hex digits to four so the high byte splits cleanly: "1290" is
                    // 0x50a, padded to "050a", giving sensor code 5 and value 0x0a = 10. A result
                    // of two digits or fewer leaves an empty low part, which fails to parse and is
                    // caught.
                    if (valString.length() == 3){
                        valString = "0" + valString;
                    }
                    String highString = valString.substring(0,2);
                    String lowString = valString.substring(2);
                    // An unknown sensor code returns null and the call below throws; the catch
                    // swallows it.
                    SensorData sensor= getL514SensorById(Integer.valueOf(highString, 16));
                    sensor.setSumInt(Integer.valueOf(lowString, 16));
                }catch (Exception e){
                    e.printStackTrace();
                }
                continue;
            }
			//获取上下限
            if (elemInfo.equals("6")){
                try {
					//五段十六进制：传感器id、上限两字节、下限两字节
					String[] split = v.trim().split(" ");
					// Only values of exactly five tokens are used. "03 00 64 00 0A" gives sensor
					// 3, max 0x0064 = 100 and min 0x000A = 10; shortValue makes "FF FF" read as
					// -1.
					if (split.length == 5){
                        short id = Short.valueOf(split[0],16);
                        short max = Integer.valueOf(split[1]+split[2], 16).shortValue();
                        short min = Integer.valueOf(split[3]+split[4], 16).shortValue();
                        SensorData sensor = getL514SensorById(id);
                        // min is stored with setSumTertiary and max with setSumFloat.
                        sensor.setSumTertiary(min);
                        sensor.setSumFloat(max);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                continue;
            }
            if (elemInfo.equals("4")){
                try {
                    // Parsing comes first, so a non-numeric value leaves both reportData and the
                    // header text unchanged.
                    reportData = Integer.valueOf(v);
                    String headerText = String.format(getString(R.string.l514_time_report),v);
                    mTimeReport.setText(headerText);
                }catch (Exception e){
                    e.printStackTrace();
                }
                continue;
			}
            if (elemInfo.equals("7")){
                try {
                    // Only "0" counts as off; any other value, empty included, turns the view to
                    // on.
                    if("0".equals(v)){
                        isLedLight = false;
                        mLEDView.setText(getResources().getString(R.string.ns_action_turn_off));
                        mLEDImage.setImageResource(R.drawable.l514_led_off);
                    }else {
                        isLedLight = true;
                        mLEDView.setText(getResources().getString(R.string.ns_action_turn_on));
                        mLEDImage.setImageResource(R.drawable.l514_led_on);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                continue;
            }
			//更新 sensor
			SensorData sensor = (SensorData) mL514Sensors.get(SensorData.SensorType.fromCode(elemInfo));
			// Keys whose element part has no SensorType give a null type, which the HashMap finds
			// no entry for, so they are skipped here.
			if (sensor != null) {
                // The raw value is stored unscaled; only the displayed average is divided.
                sensor.setTotal(Float.valueOf(v));
				// Divides by the sensor's count and rounds to three decimals: with a count of 100
				// and value "2345", 2345000 / 100 = 23450, rounded and divided by 1000 gives
				// 23.45.
				float avg = Math.round(Float.valueOf(v)*1000/sensor.getCount())/1000f;
                TextView view = getTextView(sensor.getType());
                // Temperature is shown as a whole number after adding 0.5 and casting: 23.45
                // becomes 23.95, shown as 23.
                if (sensor.getType() == SensorData.SensorType.temp){
                    view.setText(""+(int)(avg+0.5));
                }else {
                    view.setText(""+avg);
                }

				if (sensor.getType() == SensorData.SensorType.PM2_5) {
                    try {
                        Integer[] value;
                        // The PM image uses the stored PM2.5 range when one exists and the default
                        // range otherwise.
                        String pmValue= mService.getSensorRange(mEpid,SensorData.SensorType.PM2_5.getCode());
                        if(pmValue != null){
                            JSONObject object = new JSONObject(pmValue);
                            String[] valinfo = object.getString("val").split("~");
                            value = new Integer[valinfo.length];
                            for (int i = 0; i < valinfo.length;i++){
                                // Thresholds are cut to whole numbers: "35.9~75" gives {35, 75}.
                                value[i] = (int)Float.valueOf(valinfo[i]).floatValue();
                            }
                        }else {
                            value = L514ValRangeSet.DefaultRange.PM2_5.getValues();
                        }
                        // Bounds here include the threshold, unlike selectSensorType: an average
                        // of exactly 35 gives image level 1 but label band 2.
                        if (avg <= value[0]) {
                            mPMImage.setImageLevel(1);
                        } else if (avg <= value[1]) {
                            mPMImage.setImageLevel(2);
                        } else {
                            mPMImage.setImageLevel(3);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
				}

				// Set for any sensor updated in this map, even when a later step for it failed.
				isL514SensorData = true;
			}

		}
		// One refresh message per map, queued after the loop so the labels use the new averages.
		if (isL514SensorData) {
			mHandler.sendEmptyMessage(SET_RANGE_VAL_SUCCESS);
		}
	}

	/**
	 * @param key 传感器id
	 * @return 对应的传感器，没有时为 null
	 */
	public SensorData getL514SensorById(int key) {
		// Linear scan that parses each type's code and returns the first match; Integer compared
		// with int unboxes, so values are compared. A non-numeric code throws out of this method.
		for (SensorData.SensorType k : (Set<SensorData.SensorType>) mL514Sensors.keySet()) {
			if (Integer.valueOf(k.getCode()) == key) {
				return (SensorData) mL514Sensors.get(k);
			}
		}
		return null;

	}

	@Override
	public void initViews(View view) {
		// Setup is shared with initCtrlView.
		initCtrlView(view);
	}

	@Override
	protected boolean initRightBtn() {
		// Puts settingListener on the activity's left button with the settings label. Both
		// branches return true, so a missing activity is not reported.
		if (getActivity() != null) {
			((Main2Activity) getActivity()).setLeftAction(true,
					settingListener,
					getString(R.string.setting));
			return true;
		} else {
			return true;
		}

	}

	@Override
	public void initUIData() {
		initCtrlViewData();
	}


	@Override
	public boolean initImmersionModel() {
        if (getActivity() != null) {
            // The title bitmap is built from the l514_bg drawable for this endpoint.
            Bitmap bitmap = ((Main2Activity) getActivity()).
                    buildTitleBitmap(((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.l514_bg)).getBitmap(), true, mEpid);
            if (bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backImage.setBackground(bd);
                } else {
                    backImage.setBackgroundDrawable(bd);
                }
            }
            return true;
        } else {
            // False only when the fragment has no activity; a null bitmap still returns true and
            // keeps the old background.
            return false;
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 63 is the request code onClick uses when opening L514SensorValSet.
        if (requestCode == 63) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing "time" extra reads as -1 and sends nothing.
                    int datas =  data.getIntExtra("time", -1);
                    if (datas == -1){
                        return ;
                    }else {
                        // Writes the chosen value to element 4; the view changes only after the
                        // device confirms through onUISetElemStateSuccess.
                        mService.setElemState(mNid,mDid,mAreaId,mEType,mEpid,String.valueOf(4),""+datas);
                        return;
                    }
                }else
                    return ;
            }
            return;
        }

    }

    @Override
    public void onClick(View v) {
        // Built before the switch so each sensor block only adds its record; a type absent from
        // mL514Sensors adds a null record.
        Intent intent = new Intent(mContext,L514Chart.class);
        intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
		switch (v.getId()) {
            case R.id.layout_temp:
                intent.putExtra(IntentKey.record.getKeyName(), ((SensorData) mL514Sensors
                        .get(SensorData.SensorType.temp)));
                break;
            case R.id.layout_humidity:
                intent.putExtra(IntentKey.record.getKeyName(), ((SensorData) mL514Sensors
                        .get(SensorData.SensorType.humidity)));
                break;
            case R.id.layout_sunshine:
                intent.putExtra(IntentKey.record.getKeyName(), ((SensorData) mL514Sensors
                        .get(SensorData.SensorType.illumination)));
                break;
            case R.id.layout_co2 :
                intent.putExtra(IntentKey.record.getKeyName(), ((SensorData) mL514Sensors
                        .get(SensorData.SensorType.CO2)));
                break;
            case R.id.layout_ch2o:
                intent.putExtra(IntentKey.record.getKeyName(), ((SensorData) mL514Sensors
                        .get(SensorData.SensorType.formaldehyde)));
                break;
            case R.id.layout_pm25:
                intent.putExtra(IntentKey.record.getKeyName(), ((SensorData) mL514Sensors
                        .get(SensorData.SensorType.PM2_5)));
                ;
                break;
            // The report-interval view opens a value picker instead of a chart and returns, so the
            // chart intent is never started.
            case R.id.l514_time_report:
                Intent intentSelectValue = new Intent(mContext,L514SensorValSet.class);
                // Bounds come from the element-4 range read in onMergeBtn; the title is the nick
                // when set, otherwise the name.
                SensorData reData = new SensorData(-1,(mElemRecord.getNick() == null? mElemRecord.getName():mElemRecord.getNick()),null,1,null,minReportData,maxReportData);
                reData.setTotal(reportData);
                intentSelectValue.putExtra(IntentKey.record.getKeyName(),reData);
                intentSelectValue.putExtra(IntentKey.type.getKeyName(),4);
                // The result comes back in onActivityResult under the same request code 63.
                startActivity4Result(intentSelectValue,63);
                return;
            case R.id.layout_led:
                //7 0/1
                if(isLedLight){
                    // Sends the opposite of the last known LED state; isLedLight and the LED view
                    // change only when the success callback brings element 7 back through
                    // initData.
                    mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,"7",0+"");
                }else {
                    mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,"7",1+"");
                }
                return;
			default:
				break;
		}
		// Reached only by cases that did not return, with the record set where the case matched.
		startActivity(intent);
	}


    @Override
    public void onDestroy() {
        // The polling thread ends after its current sleep; it may still send one more request.
        isRequest = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops polling while the fragment is not in the foreground.
        isRequest = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Must be set before the restart; otherwise the new thread would see false and end at
        // once.
        isRequest = true;
        requestThread = restartIfEnded(requestThread, requestRunnable);
        super.onResume();
    }

    /**
     * 控制显示那些view
     */
    @Override
    protected void onMergeBtn() {
        // Does nothing until initCtrlView has bound the layouts, including the rebuild of
        // mL514Sensors.
        if (tempLayout != null){
            for (DeviceItem temp : (List<DeviceItem>) mItems) {
                // Element 7 only makes the LED block visible.
                if("7".equals(temp.getOid())){
                    ledLayout.setVisibility(View.VISIBLE);
                    continue;
                }
                // Element 4 supplies the bounds for the report-interval picker; a bad range keeps
                // the previous bounds.
                if("4".equals(temp.getOid())){
                    try {
                        String[] split = temp.getRange().trim().split("~");
                        minReportData = Integer.valueOf(split[0]);
                        maxReportData = Integer.valueOf(split[1]);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    continue;
                }
                // Elements 5 and 6 carry packed data decoded in initData and have no block of
                // their own.
                if ("5".equals(temp.getOid()) || "6".equals(temp.getOid())){continue;}
                SensorData.SensorType type = SensorData.SensorType.fromCode(temp.getOid());
                if(type == null){
                    continue;
                }
                // Blocks are only made visible here, never hidden.
                switch (type) {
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
                        break;//PM2.5
                    case CO2:
                        co2Layout.setVisibility(View.VISIBLE);
                        break;
                    case formaldehyde:
                        ch2oLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // The map is rebuilt with new SensorData objects. Any total, min or max
            // set earlier by initData for those types is dropped.
            mL514Sensors.clear();
            // Uses the same mItems list as the loop above, so the visible blocks and the sensor
            // map match.
            mL514Sensors.putAll(filterL514Sensors(mContext,mItems));
        }
    }

    @Override
    public void requestInfo() {
        if(mService != null){
            // The request id is handed to the activity, which uses it in showSubmitFailure.
            int reqId = mService.requestElemsState(mNid, mDid, mAreaId, mEType, mEpid);
            ((Main2Activity) getActivity()).showSubmitFailure(reqId);
        }
    }

    //**********************callback********************//


    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId, String eType, String epid, String sEElemKey,
                                        String sEElemVal) {

        // Only changes to this endpoint in this area and type are handled;
        // StringUtil.isEqualNullable compares values that may be null.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(eType, mEType)
                && StringUtil.isEqualNullable(epid,	mEpid)) {

            Map map = new HashMap();
            // Rebuilds a full state key from the endpoint and element key so initData can split it
            // the same way as a polled state.
            map.put(CommandUtils.buildStateKey(epid, sEElemKey), sEElemVal);
            // Posted as 254 so initData runs on the handler's thread.
            Message msg = mHandler.obtainMessage(254);
            msg.obj = map;
            msg.sendToTarget();
        }
    }



    /**
     * Failures change nothing; the view keeps the last confirmed state.
     */
    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId, String eType, String epid, String sEElemKey,
                                     String sEElemVal, String reason) {

    }

    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId, String eType,
                                      Map state, boolean bIncrement) {

        // Matches area and type only; keys for other endpoints are filtered out below, and
        // bIncrement does not change the handling.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(eType, mEType)) {

            Map map = new HashMap();
            Set set = state.keySet();
            for (Object key : set) {
                String skey = (String) key;
                // Keeps only the keys that belong to this fragment's endpoint.
                if (CommandUtils.isKeyOfEpid(skey, mEpid)) {
                    map.put(skey, state.get(skey));
                }
            }
            // An empty result sends no message, so initData is not called and no refresh is
            // queued.
            if (map.size() > 0) {
                Message msg = mHandler.obtainMessage(255);
                msg.obj = map;
                msg.sendToTarget();
            }
        }
    }


    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId, String eType, String sEEpId) {
    }

    @Override
    public void onSensorRangeValModify(String epid) {
        // Only range changes for this endpoint trigger the refresh; the same message code makes
        // the handler re-read all five stored ranges.
        if (mEpid != null && mEpid.equals(epid)) {
            mHandler.obtainMessage(SET_RANGE_VAL_SUCCESS).sendToTarget();
        }
    }

    /**
     * Sensor-ready results are not used here.
     */
    @Override
    public void onSensorReadySuccess(String s, List list) {

    }


}
