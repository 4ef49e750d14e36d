/*
 * Drives a control screen for one endpoint with a temperature slider, mode, wind and power
 * buttons, and a menu of other commands. initViews binds the views, grays out every button through
 * initButton, and then onMergeBtn sorts mItems by oid into one merged CommandSet per kind, the
 * slider range and a menu list. A background thread asks the service for this endpoint's state
 * every 3 s while isRequest is set. Service callbacks drop events for other areas, types or
 * endpoints and post the rest to mHandler. The reported values reach the views through initData,
 * keyed by joinKey(mEpid, elemId). Releasing the slider sends a setpoint and blinks the
 * temperature through REFRESH and SHOW_NUM.
 */
package com.sn.shome.app.fragment.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.study.BrandListActivity;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 空调控制界面
 */
public class CtrlType8Fragment extends BaseCtrlFragment implements View.OnClickListener,
		SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {

	/**
	 * REFRESH re-posts itself every 500 ms to blink the temperature text while a setpoint is
	 * pending. SHOW_NUM ends the blinking and shows the reported value of element "6".
	 */
	private static final int REFRESH = 0xEE;
	private static final int SHOW_NUM = 0xEF;
	/**
	 * Loop flag for the polling thread. It is set by initCtrlViewData and onResume, and cleared by
	 * onPause and onDestroy.
	 */
	boolean isRequest = false;
	/**
	 * True from slider release until SHOW_NUM runs, and while it is true initData does not
	 * overwrite the temperature text.
	 */
	boolean isSet = false;
	/**
	 * Mirrors the last reported element "1": true only when its value is "1".
	 */
	boolean isOpen = false;
	private ImageView airWindPowerView, airWindDirectionView, airModeView, airPowerView,
			airMenuView;
	private ImageView airTempAddView, airTempDelView;
	TextView airTempText;
	private TextView airTempUnit, airModeText, airWindDirectionText,
			airWindPowerText, airWindSweptText;
	private SeekBar airTempSeekBar;
	/**
	 * Each set is the first command of its kind, and later commands of the same kind are merged
	 * into it. initButton sets all four back to null.
	 */
	CommandSet mode = null;
	CommandSet power = null;
	CommandSet windPow = null;
	CommandSet windDirection = null;
	private LinearLayout cmdLayout, stateLayout;

	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 15 is posted by onActivityResult when the brand list returns RESULT_OK.
			case 15:
				getActivity().onBackPressed();
				break;
			case REFRESH:
				// The pending REFRESH is removed before re-posting so that only one blink loop
				// runs. The loop stops as soon as isSet or isOpen turns false.
				if (isSet && isOpen) {
					mHandler.removeMessages(REFRESH);
					if (airTempText.getVisibility() == View.VISIBLE) {
						airTempText.setVisibility(View.INVISIBLE);
					} else {
						airTempText.setVisibility(View.VISIBLE);
					}
					// 继续闪烁温度显示
					mHandler.sendEmptyMessageDelayed(REFRESH, 500);
				}
				break;
			case SHOW_NUM:
				// SHOW_NUM arrives 3 s after slider release. It clears isSet and shows the stored
				// element "6" value, or leaves the text unchanged if mStates has no such key.
				if (isOpen) {
					isSet = false;
					airTempText.setVisibility(View.VISIBLE);
					mHandler.removeMessages(REFRESH);
					String epid = CommandUtils.joinKey(mEpid, "6");
					if (mStates.containsKey(epid)) {
						String val = mStates.get(epid);
						airTempText.setText(val);
					}
				}
				break;
			// 251 is posted by onUIStudyEndSuccess. There is no break, so after the buttons reset
			// the message also reaches handleSuperMessage.
			case 251:
				initButton();
				// 继续交给父类处理
			default:
				handleSuperMessage(msg);
				break;
			}

		}

	};
	
	
	/**
	 * Opens the brand list for this endpoint with request code 50, and onActivityResult handles
	 * the result.
	 */
	protected BaseActivity.ActionCallback studyListener = new BaseActivity.ActionCallback() {

		@Override
		public void onClick() {
			Intent intent = new Intent(mContext, BrandListActivity.class);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			startActivity4Result(intent, 50);
		}
	};

	/**
	 * 重置灰色菜单按钮
	 */
	final void initButton() {
		windDirection = null;
		windPow = null;
		power = null;
		mode = null;
		airModeText.setVisibility(View.INVISIBLE);
		airWindDirectionText.setVisibility(View.INVISIBLE);
		airWindPowerText.setVisibility(View.INVISIBLE);
		airWindSweptText.setVisibility(View.INVISIBLE);
		airTempText.setVisibility(View.INVISIBLE);
		airTempUnit.setVisibility(View.INVISIBLE);

		airTempAddView.setSelected(true);
		ImageViewUtil.grayOut(airTempAddView);
		airTempDelView.setSelected(true);
		ImageViewUtil.grayOut(airTempDelView);
		airMenuView.setSelected(true);
		ImageViewUtil.grayOut(airMenuView);
		airWindPowerView.setSelected(true);
		ImageViewUtil.grayOut(airWindPowerView);
		airWindDirectionView.setSelected(true);
		ImageViewUtil.grayOut(airWindDirectionView);
		airModeView.setSelected(true);
		ImageViewUtil.grayOut(airModeView);
		airPowerView.setSelected(true);
		ImageViewUtil.grayOut(airPowerView);

		airTempSeekBar.setThumb(getResources().getDrawable(R.drawable.music_thumb));
		airTempSeekBar.setEnabled(false);
	}

	/**
	 * Sleeps before each request, so the first poll goes out 3 s after start. isRequest is only
	 * checked after a full cycle, so one more request can be sent after the flag is cleared.
	 * Exceptions are printed and the loop keeps running.
	 */
	private final Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRequest) {
				try {
					Thread.sleep(3000);
					List<String> epids = new ArrayList<>();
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
	 * initCtrlViewData starts this thread and onResume replaces it through restartIfEnded. A Java
	 * Thread can be started only once, so initCtrlViewData must not run again on a thread that has
	 * already been started.
	 */
	Thread requestThread = new Thread(requestRunnable);

	@Override
	public int getContentViewId() {
		return R.layout.fragment_ctrl_type_8;
	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_8;
	}

	@Override
	protected void initCtrlView(View fragment) {
	}

	@Override
	protected void initCtrlViewData() {
		isRequest = true;
		requestThread.start();
	}

	@Override
	protected void setUIStudyEnable(List<CommandSet> items) {
		super.setUIStudyEnable(items);
		List<CommandSet> records = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			CommandSet item = items.get(i);
			String kind = item.getOid();
			if (kind != null && kind.trim().equals("1")) {
				if (power == null) {
					power = item;
					airPowerView.setTag(power);
					ImageViewUtil.enableView(airPowerView);
				} else {
					if (!power.getIds().contains(item.getValue())) {
						power.addName(item.getNickname());
						power.addId(item.getValue());
					}
				}
			} else if (kind != null && kind.trim().equals("2")) {
				if (mode == null) {
					mode = item;
					airModeView.setTag(mode);
					ImageViewUtil.enableView(airModeView);
				} else {
					if (!mode.getIds().contains(item.getValue())) {
						mode.addName(item.getNickname());
						mode.addId(item.getValue());
					}
				}
			} else if (kind != null && kind.trim().equals("3")) {
				if (windPow == null) {
					windPow = item;
					airWindPowerView.setTag(windPow);
					ImageViewUtil.enableView(airWindPowerView);
				} else {
					if (!windPow.getIds().contains(item.getValue())) {
						windPow.addName(item.getNickname());
						windPow.addId(item.getValue());
					}
				}
			} else if (kind != null && kind.trim().equals("6")) {
				// 不加入菜单列表
			} else if (kind != null && kind.trim().equals("7")) {
				if (windDirection == null) {
					windDirection = item;
					records.add(windDirection);
				} else {
					// Unlike kinds 1 to 3, values are appended here without a duplicate check.
					windDirection.addName(item.getNickname());
					windDirection.addId(item.getValue());
				}
			} else {
				records.add(item);
			}
		}
		// mItems is replaced, so after this only menu-bound commands remain and the merged kinds
		// live in the fields and view tags.
		mItems = records;
		if (mItems.size() > 0) {
			ImageViewUtil.enableView(airMenuView);
		}
	}

	@Override
	protected void setStudyBtn(boolean isStarted) {
		// While study runs, the left action uses the parent's studyListener and the end-study
		// label. Otherwise it uses this class's listener, which opens the brand list.
		if (isStarted) {
			((Main2Activity) getActivity()).setLeftAction(true, super.studyListener,
					mService.getString(R.string.end_study));
		} else {
			((Main2Activity) getActivity()).setLeftAction(true, studyListener,
					mService.getString(R.string.start_study));
		}
	}

	@Override
	protected void initData(Map<String, String> datas) {
		Set<String> uuids = datas.keySet();
		for (String uuid : uuids) {
			String val = datas.get(uuid);
			CommandSet item = (CommandSet) recordMaps.get(uuid + "-" + val);
			if (uuid.equals(CommandUtils.joinKey(mEpid, "1"))) {
				if ("1".equals(val)) {
					isOpen = true;
					stateLayout.setVisibility(View.VISIBLE);
					airTempText.setVisibility(View.VISIBLE);
					airTempUnit.setVisibility(View.VISIBLE);
				} else {
					isOpen = false;
					stateLayout.setVisibility(View.INVISIBLE);
					airTempText.setVisibility(View.INVISIBLE);
					airTempUnit.setVisibility(View.INVISIBLE);
				}
			} else if (uuid.equals(CommandUtils.joinKey(mEpid, "4"))) {
				// The slider tag holds the range minimum set by onMergeBtn, and progress is the
				// value minus that minimum: "24" with a minimum of 16 gives 8. Without a tag the
				// value is ignored, and a non-numeric value is caught.
				if (airTempSeekBar.getTag() != null) {
					try {
						int progress = Integer.valueOf(val)
								- ((int) airTempSeekBar.getTag());
						airTempSeekBar.setProgress(progress);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (uuid.equals(CommandUtils.joinKey(mEpid, "2"))) {
				if (item != null) {
					String name = getNowName(item);
					airModeText.setVisibility(View.VISIBLE);
					airModeText.setText(name);
				}
			} else if (uuid.equals(CommandUtils.joinKey(mEpid, "3"))) {
				if (item != null) {
					String name = getNowName(item);
					airWindPowerText.setVisibility(View.VISIBLE);
					airWindPowerText.setText(name);
				}
			} else if (uuid.equals(CommandUtils.joinKey(mEpid, "6"))) {
				// While isSet is true the user's chosen setpoint stays on screen instead of the
				// reported value.
				if (!isSet) {
					airTempText.setText(val);
				}
			}
		}
	}

	@Override
	public void requestInfo() {
		if (mService != null) {
			List<String> epids = new ArrayList<>();
			epids.add(mEpid);
			int result = (mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids));
			((Main2Activity) getActivity()).showSubmitFailure(result);
		}
	}

	@Override
	public boolean initImmersionModel() {
		boolean retVal = false;
		if (getActivity() != null) {
			((Main2Activity) getActivity())
					.setActionBarColor(getResources().getColor(R.color.air_back));
			retVal = true;
		}
		return retVal;
	}

	@Override
	public void initUIData() {
		initImmersionModel();
		initCtrlViewData();
	}

	@Override
	public void initViews(View view) {
		isNewUI = true;
		airModeText = (TextView) view.findViewById(R.id.air_text_mode);
		airWindDirectionText = (TextView) view.findViewById(R.id.air_text_wind_direction);
		airWindPowerText = (TextView) view.findViewById(R.id.air_text_wind_power);
		airWindSweptText = (TextView) view.findViewById(R.id.air_text_wind_swept);
		airTempText = (TextView) view.findViewById(R.id.air_temp);
		airTempUnit = (TextView) view.findViewById(R.id.air_unit);
		airTempAddView = (ImageView) view.findViewById(R.id.air_add_btn);
		airTempDelView = (ImageView) view.findViewById(R.id.air_del_btn);
		airMenuView = (ImageView) view.findViewById(R.id.air_menu);
		airWindPowerView = (ImageView) view.findViewById(R.id.air_wind_power);
		airWindDirectionView = (ImageView) view.findViewById(R.id.air_wind_direction);
		airModeView = (ImageView) view.findViewById(R.id.air_mode);
		airPowerView = (ImageView) view.findViewById(R.id.air_power);
		airTempSeekBar = (SeekBar) view.findViewById(R.id.air_seekbar);
		cmdLayout = (LinearLayout) view.findViewById(R.id.cmd_layout);
		stateLayout = (LinearLayout) view.findViewById(R.id.air_state_layout);

		airTempAddView.setOnClickListener(this);
		airTempDelView.setOnClickListener(this);
		airMenuView.setOnClickListener(this);
		airWindPowerView.setOnClickListener(this);
		airWindDirectionView.setOnClickListener(this);
		airModeView.setOnClickListener(this);
		airPowerView.setOnClickListener(this);

		airTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The sent temperature is the tag minimum plus progress: with a minimum of 16 and
				// progress 8, "24" is sent as element "4". Pending messages are cleared first, so
				// each release starts a new blink and a new 3 s SHOW_NUM delay.
				if (seekBar.getTag() != null) {
					try {
						int temp = (int) seekBar.getTag() + (int) seekBar.getProgress();
						airTempText.setText(temp + "");
						mHandler.removeMessages(SHOW_NUM);
						mHandler.removeMessages(REFRESH);
						mHandler.sendEmptyMessage(REFRESH);
						mHandler.sendEmptyMessageDelayed(SHOW_NUM, 3000);
						// When the unit is off, REFRESH does not blink because isOpen is false, so
						// the text stays hidden until SHOW_NUM.
						if (!isOpen) {
							airTempText.setVisibility(View.INVISIBLE);
						}
						isSet = true;

						if (mService != null) {
							int result = mService.setElemState(mNid, mDid, mAreaId, mEType,
									mEpid, "4", temp + "");
							((Main2Activity) getActivity()).showSubmitFailure(result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (seekBar.getTag() != null) {
					try {
						int temp = (int) seekBar.getTag() + seekBar.getProgress();
						// A user drag shows the value steadily and cancels the blink and SHOW_NUM.
						// Programmatic changes, such as those from initData, only update the text.
						if (fromUser) {
							airTempText.setText(temp + "");
							airTempText.setVisibility(View.VISIBLE);
							mHandler.removeMessages(REFRESH);
							mHandler.removeMessages(SHOW_NUM);
						} else {
							airTempText.setText(temp + "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// initButton must run before onMergeBtn, because onMergeBtn only fills command sets that
		// are still null.
		initButton();
		onMergeBtn();
	}

	/**
	 * 处理控制界面相同的功能按钮
	 */
	@Override
	protected void onMergeBtn() {
		if (cmdLayout != null) {
			List<CommandSet> records = new ArrayList<CommandSet>();
			for (int i = 0; i < mItems.size(); i++) {
				CommandSet item = (CommandSet) mItems.get(i);
				String kind = item.getOid();
				if (kind != null && kind.trim().equals("1")) {
					if (power == null) {
						power = item;
						airPowerView.setTag(power);
						airPowerView.setSelected(false);
						ImageViewUtil.enableView(airPowerView);
					} else {
						if (!power.getIds().contains(item.getValue())) {
							power.addName(item.getNickname());
							power.addId(item.getValue());
						}
					}
				} else if (kind != null && kind.trim().equals("4")) {
					try {
						String id = item.getValue();
						// A kind-4 value is the range "min~max": "16~30" gives a slider max of
						// 14 and a tag of 16. A malformed value leaves the slider disabled and
						// untagged.
						String[] temp = id.split("~");
						int max = Integer.valueOf(temp[1]);
						int min = Integer.valueOf(temp[0]);
						airTempSeekBar.setMax(max - min);
						airTempSeekBar.setTag(min);
						airTempSeekBar.setEnabled(true);
						// 设置可操作图片
						airTempSeekBar.setThumb(getResources().getDrawable(
								R.drawable.music_thumb_unable));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (kind != null && kind.trim().equals("2")) {
					if (mode == null) {
						mode = item;
						airModeView.setTag(mode);
						airModeView.setSelected(false);
						ImageViewUtil.restoreColor(airModeView);
					} else {
						if (!mode.getIds().contains(item.getValue())) {
							mode.addName(item.getNickname());
							mode.addId(item.getValue());
						}
					}
				} else if (kind != null && kind.trim().equals("3")) {
					if (windPow == null) {
						windPow = item;
						airWindPowerView.setTag(windPow);
						airWindPowerView.setSelected(false);
						ImageViewUtil.restoreColor(airWindPowerView);
					} else {
						if (!windPow.getIds().contains(item.getValue())) {
							windPow.addName(item.getNickname());
							windPow.addId(item.getValue());
						}
					}
				} else if (kind != null && kind.trim().equals("5")) {
					// 不加入菜单列表
				} else if (kind != null && kind.trim().equals("6")) {
					// 不加入菜单列表
				} else if (kind != null && kind.trim().equals("7")) {
					if (windDirection == null) {
						windDirection = item;
						records.add(windDirection);
					} else {
						windDirection.addName(item.getNickname());
						windDirection.addId(item.getValue());
					}
				} else {
					records.add(item);
				}
			}
			// Only the menu records remain in mItems, and the menu button is enabled only when at
			// least one exists.
			mItems = records;
			if (mItems.size() > 0) {
				airMenuView.setSelected(false);
				ImageViewUtil.restoreColor(airMenuView);
			}
		}
	}

	/***************************** 控制界面点击事件 ***************************/
	@Override
	public void onClick(View v) {
		mService.acquireWifiLock();
		int marginTop = cmdLayout.getHeight()
				+ ((Main2Activity) getActivity()).getTabLayoutHeight();
		if (v.getId() == R.id.air_menu) {
			Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
			intent.putExtra(IntentKey.record.getKeyName(), (ArrayList<CommandSet>) mItems);
			intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
			intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			intent.putExtra(IntentKey.type.getKeyName(), 1);
			intent.putExtra(IntentKey.value.getKeyName(), marginTop);
			startActivity(intent);
		} else if (v.getId() == R.id.air_wind_power
				|| v.getId() == R.id.air_wind_direction || v.getId() == R.id.air_mode) {
			Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
			intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
			intent.putExtra(IntentKey.value.getKeyName(), marginTop);
			intent.putExtra(IntentKey.record.getKeyName(), (CommandSet) v.getTag());
			intent.putExtra(IntentKey.type.getKeyName(), 2);
			startActivity(intent);
		} else {
			// Views with no CommandSet tag do nothing on click.
			if (mService != null && v.getTag() != null
					&& v.getTag() instanceof CommandSet) {
				CommandSet record = (CommandSet) v.getTag();
				// With control mode "1", a command set holding more than one id opens a picker.
				// Otherwise the click steps to the next value from getNextValue.
				if ("1".equals(mElemRecord.getCtrlMode()) && record.getIds().size() > 1) {
					Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
					intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
					intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
					intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
					intent.putExtra(IntentKey.value.getKeyName(), marginTop);
					intent.putExtra(IntentKey.record.getKeyName(),
							(CommandSet) v.getTag());
					intent.putExtra(IntentKey.type.getKeyName(), 2);
					intent.putExtra(IntentKey.value.getKeyName(), marginTop);
					startActivity(intent);
				} else {
					// The next value is sent with the command's oid as the element id, and the
					// returned code goes to showSubmitFailure.
					String cmdId = getNextValue(record);
					int result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,
							record.getOid(), cmdId);
					((Main2Activity) getActivity()).showSubmitFailure(result);
				}
			}
		}
	}

	/*****************************************************************************/

	/**************************** 其他改变状态事件 *********************************/


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 comes from studyListener. RESULT_OK posts 15 to go back, and a result of 239
		// starts study on this endpoint.
		switch (requestCode) {
		case 50:
			if (resultCode == Activity.RESULT_OK) {
				mHandler.sendEmptyMessage(15);
				break;
			}
			if (resultCode == 239) {
				mService.startStudy(mNid, mDid, mEpid);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the flag lets the polling loop end after its current sleep and request.
		isRequest = false;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		isRequest = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The flag is set before the restart, because a new thread whose flag is false would exit
		// at once.
		isRequest = true;
		requestThread = restartIfEnded(requestThread, requestRunnable);
		super.onResume();
	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String areaId, String dtype,
			String epid, String elemId, String cmdId) {
		// Only results for this area, type and endpoint are forwarded, as message 254 carrying a
		// map of joinKey(epid, elemId) to cmdId.
		if (StringUtil.isEqualNullable(areaId, mAreaId)
				&& StringUtil.isEqualNullable(dtype, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			Message msg = mHandler.obtainMessage(254);
			Map<String, String> temp = new HashMap<String, String>();
			String key = CommandUtils.joinKey(epid, elemId);
			temp.put(key, cmdId);
			msg.obj = temp;
			msg.sendToTarget();
		}
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String areaId, String dtype,
			String epid, String elemId, String cmdId, String errMsg) {
		// Matching failures are forwarded as message 253 with the error text.
		if (StringUtil.isEqualNullable(areaId, mAreaId)
				&& StringUtil.isEqualNullable(dtype, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			Message msg = mHandler.obtainMessage(253);
			msg.obj = errMsg;
			msg.sendToTarget();
		}
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String areaId, String dtype,
			String errMsg) {

	}

	@Override
	public void onUIElemsStateSuccess(String Nid, String did, String areaId, String dtype,
			Map<String, String> datas, boolean isChange) {
		// Only the area and type are matched here, and entries are then kept when their key starts
		// with mEpid. Nothing is posted when no key matches, and matching data goes out as message
		// 255.
		if (StringUtil.isEqualNullable(areaId, mAreaId)
				&& StringUtil.isEqualNullable(dtype, mEType)) {
			Map<String, String> temp = new HashMap<String, String>();
			Set<String> epids = datas.keySet();
			for (String epid : epids) {
				if (CommandUtils.startsWithKey(epid, mEpid)) {
					temp.put(epid, datas.get(epid));
				}
			}
			if (temp.size() > 0) {
				Message msg = mHandler
						.obtainMessage(255);
				msg.obj = temp;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUIStudyStartSuccess(String epid) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(252);
			msg.obj = mContext.getString(R.string.start_study);
			mHandler.sendMessage(msg);
		}
	}

	public void onUIStudyStartFailure(String epid, String errMsg) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(250);
			msg.obj = errMsg;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUIStudyEndSuccess(String epid) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(251);
			msg.obj = mContext.getString(R.string.end_study);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUIStudyEndFailure(String epid, String errMsg) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(250);
			msg.obj = errMsg;
			mHandler.sendMessage(msg);
		}
	}
}
