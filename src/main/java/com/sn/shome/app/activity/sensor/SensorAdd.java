/*
 * Adds a sensor to a device. The user pages through one view per sensor type, picks wired-left,
 * wired-right or wireless, enters a name and taps add. isReady reads nid, did and areaId from the
 * intent, and onShow registers this activity with ListenerHub and EventDispatcher2 before building
 * the views. When the add call does not return a device-type code, a search starts: a Timer runs
 * SensorAddTimerTask every 500 ms, a STOP_COUNT_DOWN is posted after 90 s, and the inputs stay
 * locked meanwhile. Callbacks for this did become messages to sensorAddHandler or getHandler().
 */
package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.scrollview.HorizontalPageView;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.WireType;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
* 传感器添加
*/
public class SensorAdd extends BaseActivity implements View.OnClickListener
												, Listeners.ItemListener
												, Listeners.StatusListener
												, SmartCallbacks.GroupListListener
												{
	
	private HorizontalPageView sensorPager;
	private SensorAddAdapter pagerAdapter;
	/**
	 * Sensor types in page order; index i of this list pairs with the i-th view of sensorPager
	 * inside the adapter.
	 */
	private List sensorTypes;
	
	private EditText nameInput;
	private RadioGroup typeGroup;
	private RadioButton rightRadio;
	private RadioButton leftRadio;
	private RadioButton wirelessRadio;
	
	Button setButton;
	
	private String nid;
	private String did;
	private String areaId;
	
	/**
	 * 设备管理监听者
	 */
	private ListenerHub deviceManager = ListenerHub.getInstance();
	/**
	 * False while a search runs; onBackPressed also reads it to block the back key.
	 */
	boolean controlsEnabled = true;
	
	/**
	 * Locks or unlocks the name input, the three wire-type radios, paging and the add button
	 * together. Only the enabled path resets the button label to add; disabling leaves the current
	 * label.
	 */
	void setControlsEnabled(boolean enabled) {
		controlsEnabled = enabled;
		leftRadio.setEnabled(enabled);
		rightRadio.setEnabled(enabled);
		wirelessRadio.setEnabled(enabled);
		nameInput.setEnabled(enabled);
		sensorPager.setViewPagerCanScroll(enabled);
		
		setButton.setEnabled(controlsEnabled);
		
		if(enabled) {
			setButton.setText(R.string.add);
		}
		
	}
	
	/**
	 * A java.util.Timer cannot be reused after cancel, and a TimerTask can be scheduled only once,
	 * so each search needs a fresh pair.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private void startSearch() {
		setControlsEnabled(false);
		// stopSearch cancels and nulls any previous pair, so the checks below always build new
		// instances; rescheduling a cancelled one would throw IllegalStateException.
		stopSearch();
		if(timer == null) {
			timer = new Timer();
		}
		if(timerTask == null) {
			timerTask = new SensorAddTimerTask(this);
		}
		if(timer != null && timerTask != null) {
			// The count restarts for each search. The first tick runs at delay 0 and then every
			// 500 ms, so the 90000 ms stop message arrives after about 180 ticks.
			pollCount = 0;
			timer.schedule(timerTask, 0, 500);
			sensorAddHandler.sendEmptyMessageDelayed(STOP_COUNT_DOWN, 90000);
		}
	}
	
	final void stopSearch(){
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Order matters: sensorTypes must exist before one page per type is inflated, and the adapter
	 * and indicator drawables are set before initIndicator.
	 */
	private void initViews() {
		nameInput = (EditText)findViewById(R.id.sensor_name_input);
		sensorPager = (HorizontalPageView)findViewById(R.id.viewpager);
		initSensorTypes();
		
		setButton = (Button)findViewById(R.id.set_btn);
		setButton.setOnClickListener(this);
		
		for(int i=0;i<sensorTypes.size();i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_sensor_add_pager_view, null);
			sensorPager.addView(v);
		}
				
		pagerAdapter = new SensorAddAdapter(this, sensorPager.getViews(), sensorTypes);
		
		sensorPager.setIndicatorDrawables(R.drawable.node_selected, R.drawable.node_unselected);
		
		sensorPager.setAdapter(pagerAdapter);
		
		sensorPager.initIndicator();
		
		typeGroup = (RadioGroup)findViewById(R.id.radio_group);
		rightRadio = (RadioButton)findViewById(R.id.radio_btn_right);
		leftRadio = (RadioButton)findViewById(R.id.radio_btn_left);
		wirelessRadio = (RadioButton)findViewById(R.id.radio_btn_wireless);
		
	}
	
	/**
	 * Built only once; the order of these six entries fixes which page maps to which type.
	 */
	private void initSensorTypes() {
		if(sensorTypes == null) {
			sensorTypes = new ArrayList();
			sensorTypes.add(SensorType.doorbellSensor);
			sensorTypes.add(SensorType.doorSensor);
			sensorTypes.add(SensorType.emergencyBtnSensor);
			sensorTypes.add(SensorType.humitureSensor);
			sensorTypes.add(SensorType.infraredSensor);
			sensorTypes.add(SensorType.telecontrolSensor);
		}
	}

	@Override
	public boolean isReady() {
		Intent in = getIntent();
		nid = in.getStringExtra(IntentKey.nid.getKeyName());
		did = in.getStringExtra(IntentKey.did.getKeyName());
		areaId = in.getStringExtra(IntentKey.areaId.getKeyName());
		if(areaId == null) {
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_sensor_add;
	}


	@Override
	public void onShow() {
		// Both registrations happen before initViews, and onDestroy removes both.
		deviceManager.addListener(this);
		EventDispatcher2.getInstance().registerListener(this);
		
		initViews();
	}


	@Override
	public void onHide() {
		setPageTitle(getString(R.string.add_sensor));
	}

	
	@Override
	public void onBackPressed() {
		// The back key is ignored while a search has the controls locked.
		if(controlsEnabled) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(isQuickClick()){
			switch (v.getId()) {
				case R.id.set_btn://添加按钮
					// Validation runs in this order: empty name, characters rejected by
					// StringUtils.isSafeText, then a length over 30. For example, a 31-character
					// name shows the length message with 30 filled in.
					String name = nameInput.getText().toString();
					
					
					if(name == null || name.equals("")) {
						showMessageRes(R.string.please_input_name);
					} else if(!StringUtils.isSafeText(name)) {
						showMessageRes(R.string.contain_illegal_char);
					} else if(name.length() > 30) {
						showMessage(String.format(getString(R.string.ns_rename_length_limit), 30));
					} else {
						// The current page index picks the type through the adapter, which relies
						// on the pages and sensorTypes sharing the same order.
						SensorType sensorType = pagerAdapter.getSensor(sensorPager.getCurrentItem());

						if(sensorType == null || sensorType == SensorType.unknow) {
							showMessageRes(R.string.please_select_type);
						} else {
							int submitResult = -1;
							// Every case that does not return replaces the initial wireless value.
							// With no radio checked the id is -1, so the default branch asks for a
							// type and returns without submitting.
							WireType wt = WireType.wireless;
							switch(typeGroup.getCheckedRadioButtonId()) {
								case R.id.radio_btn_wireless:
									wt = WireType.wireless;
									break;
								case R.id.radio_btn_right:
									wt = WireType.wiredRight;
									break;
								case R.id.radio_btn_left:
									wt = WireType.wiredLeft;
									break;
								default:
									showMessageRes(R.string.please_select_type);
									return;
							}

							if(smartService != null){
								// showSubmitFailure receives every result, and a search starts
								// only when DeviceTypeUtils.isDeviceType rejects the result code.
								// Nothing is submitted while smartService is null.
								submitResult = smartService.addSensor(nid, did, name, areaId, sensorType, wt);
	
								showSubmitFailure(submitResult);
								if(!DeviceTypeUtils.isDeviceType(submitResult)) {
									startSearch();
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}
	
	 
	
	@Override
	protected void onDestroy() {
		// Stopping the timer and clearing sensorAddHandler keeps timer ticks and the pending
		// STOP_COUNT_DOWN from running after the activity is gone.
		stopSearch();
		deviceManager.removeListener(this);
		sensorAddHandler.removeCallbacksAndMessages(null);
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up button, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * DO_LIST_ADD goes to getHandler(); the other codes go to sensorAddHandler.
	 */
	static final int DO_LIST_ADD = 250;
	
	/**
	 * Message codes 255, 254 and 252 for sensorAddHandler, all distinct from DO_LIST_ADD (250).
	 */
	static final int ADD_SUCCESS = 255;
	static final int SENSOR_SIZE_CHANGED = 254;
	static final int STOP_COUNT_DOWN = 252;
	
	Handler sensorAddHandler = new SensorAddHandler(this);
	
	/**
	 * startSearch resets this to 0 before the first tick.
	 */
	int pollCount;
	

	@Override
	public void handleMessage(Message msg) {
		
	}
	

	@Override
	public void onStatusChanged(String nodeid, String did, SensorType sensorType,
			WireType wireType) {
		// did is matched case-insensitively. Success is posted to sensorAddHandler rather than handled on
		// the callback thread.
		if(did != null && did.equalsIgnoreCase(this.did)) {
			sensorAddHandler.sendEmptyMessage(ADD_SUCCESS);
		}
		
	}

	@Override
	public void onItemAdded(String nodeid, String did, String itemNId) {
		 
		
	}

	/**
	 * Area ids gathered by onAreaList in list order; each call appends to it.
	 */
	private List sensorNames = new ArrayList();
	/**
	 * Index into the area list built by onAreaList; -1 means no area is selected.
	 */
	int selectedIndex = -1;
	
	@Override
	public void onAreaList(String NID, String deviceId, List list) {
		// Unlike the other callbacks here, did is matched case-sensitively.
		if(deviceId != null && deviceId.equals(this.did)) {
			List da = new ArrayList();
			Bundle b = new Bundle();
			b.putString(IntentKey.title.getKeyName(), "请选择区域");
			int index = 0;
			// For each area the id is recorded, and the display text is the nick, or the name when
			// the nick is null. The text list and a Bundle holding the title then go to
			// getHandler() as DO_LIST_ADD.
			for(AreaDetail ad : (List<AreaDetail>)list) {
				sensorNames.add(ad.getId());
				if(areaId != null && areaId.equals(ad)) {
					selectedIndex = index;
				}
				if(ad != null) {
					if(ad.getNick() != null) {
						da.add(ad.getNick());
					} else {
						da.add(ad.getName());
					}
				}
				index++;
			}
			Message m = getHandler().obtainMessage(DO_LIST_ADD);
			m.obj = da;
			m.setData(b);
			m.sendToTarget();
		}
		
	}

	
	
	@Override
	public void onStatusChangedWithId(String NID, String deviceId,
			String itemNId, SensorType itemType, WireType wireType) {
		
		
	}


	@Override
	public void onItemAddedDetail(String NID, String deviceId, String nodeId,
			String value) {
		
		
	}

	@Override
	public void onItemAddedWithState(String NID, String deviceId,
			String nodeId, String value, SensorType itemType) {
		
		
	}
	

	@Override
	public void onAreaEtypeList(String NID, String deviceId,
			String itemNId, List list) {
		
		
	}

	

	@Override
	public void onItemRemoved(String NID, String deviceId, String itemType) {
		
		
	}
	
	@Override
	public void onItemRemovedDetail(String NID, String deviceId,
			String nodeId, String value) {
		
		
	}
	
	@Override
	public void onItemRemovedWithState(String NID, String deviceId,
			String nodeId, String value, SensorType itemType) {
		
		
	}
	@Override
	public void onItemListRemoved(String NID, String deviceId, List list) {
		
		
	}

	@Override
	public void onStatusCleared(String NID, String deviceId, String itemType) {
		// Matches did ignoring case and posts SENSOR_SIZE_CHANGED with itemType as the message
		// object.
		if(deviceId != null && deviceId.equalsIgnoreCase(this.did)) {
			Message m = sensorAddHandler.obtainMessage(SENSOR_SIZE_CHANGED);
			m.obj = itemType;
			m.sendToTarget();
		}
		
	}

	@Override
	public void onItemUpdated(String NID, String deviceId, String itemNId, String value) {
		
		
	}

	@Override
	public void onItemListUpdated(String NID, String deviceId, List list) {
		
		
	}



}
