/*
 * Drives the control screen for one element: a grid of command buttons above a panel showing the
 * on/off state, mode, a numeric fan level with a level image, and indoor and outdoor temperature
 * and humidity. Tapping a button opens a range screen, opens a multi-value screen, or sends the
 * next value straight to mService. Service callbacks drop anything not for this area, type and
 * mEpid, and post the rest to mHandler as messages 250 to 255, which go on to handleSuperMessage.
 * After initCtrlViewData, a background thread asks for the state every three seconds until
 * onDestroy clears isRequest. The grid is offset below the panel once the panel has a height.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.CtrlItemAdapter;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.MulValueActivity;
import com.sn.shome.app.activity.RangValueSettingActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.Config;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.DragGridView;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.ControlTypes;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtrlType20Fragment extends BaseCtrlFragment implements SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {

	/**
	 * Message code for the panel-height check; it must stay distinct from 250 to 255, which the
	 * callbacks post and mHandler passes to handleSuperMessage.
	 */
	private static final int REQUEST_HEIGHT = 238;
	/**
	 * Reading views filled by initData: the temperature views take numState 6 (indoor) and 5
	 * (outdoor), and the humidity views take 8 and 7.
	 */
	private TextView inhomeTemp = null;
	private TextView inhomeHum = null;
	private TextView outhomeTemp = null;
	private TextView outhomeHum = null;
	private TextView modeName = null;
	/**
	 * refreshPow shows the raw numState 4 value, and windPower shows it halved as an image level.
	 */
	private TextView refreshPow = null;
	private ImageView windPower = null;
	/**
	 * Hidden when the record's hideScreen is "1"; otherwise its laid-out height sets the grid
	 * offset in mHandler.
	 */
	LinearLayout mScreen = null;
	/**
	 * Made INVISIBLE rather than GONE when numState 1 reports "0", so the readings disappear but
	 * keep their space.
	 */
	private LinearLayout mAirShow = null;
	
	/**
	 * Item positions index mItems as it stands at tap time.
	 */
	private void buildCtrlView() {
		Config.getScreenSize();
		Config.getAppName();
		if (mItems != null) {
			mItems.size();
			mContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Taps are ignored when canClick refuses them; otherwise the Wi-Fi lock is
					// taken before any command is sent.
					if(!canClick())return;
					mService.acquireWifiLock();
					CommandSet record = (CommandSet) mItems.get(position);
					// A record named with the range code opens RangValueSettingActivity, seeded
					// with the current value from getValue plus the area and type.
					if(record.getName()!=null &&record.getName().equals(ControlTypes.ControlType.range.getCode())){
						Intent intent = new Intent(getActivity(),RangValueSettingActivity.class);
						intent.putExtra(IntentKey.record.getKeyName(), record);
						intent.putExtra(IntentKey.value.getKeyName(), getValue(record));
						intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
						intent.putExtra(IntentKey.type.getKeyName(), mEType);
						startActivity(intent);
					} else if (record.getIds() != null && record.getIds().size() >= 4){
						Intent intent = new Intent(getActivity(),MulValueActivity.class);
						intent.putExtra(IntentKey.record.getKeyName(), record);
						intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
						intent.putExtra(IntentKey.type.getKeyName(), mEType);
						startActivity(intent);
					} else {
						// getNextValue picks the value to send; when it returns null, a parameter
						// error is shown and nothing is sent.
						String content = getNextValue(record);
						if(content==null){
							showToastMsg(R.string.params_error);
						}else{
							if(mService!=null){
								// The returned mark is handed to showSubmitFailure on the hosting
								// activity.
								int mark = mService.setElemState(mNid, mDid, mAreaId, mEType,record.getSetId(), record.getNumState(), content);
								((Main2Activity)getActivity()).showSubmitFailure(mark);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the flag ends the polling loop at its next check, so one more request can still
		// go out after the current sleep; the thread is not interrupted.
		isRequest = false;
		super.onDestroy();
	}
	
	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_20;
	}

	@Override
	protected void initCtrlView(View view) {
		mContainer = (DragGridView) view.findViewById(R.id.fresh_ll_btn);
		inhomeHum = (TextView) view.findViewById(R.id.fresh_hum_inhome);
		outhomeHum = (TextView) view.findViewById(R.id.fresh_hum_outhome);
		inhomeTemp = (TextView) view.findViewById(R.id.fresh_temp_inhome);
		outhomeTemp = (TextView) view.findViewById(R.id.fresh_temp_outhome);
		modeName = (TextView) view.findViewById(R.id.fresh_mode);
		windPower = (ImageView) view.findViewById(R.id.fresh_pow);
		mScreen = (LinearLayout) view.findViewById(R.id.screen);
		mAirShow = (LinearLayout) view.findViewById(R.id.air_show);
		refreshPow = (TextView) view.findViewById(R.id.fresh_pow_level);
		mAdaptar = new CtrlItemAdapter(mContext, mItems, mElemRecord);
		mContainer.setAdapter(mAdaptar);
		mContainer.setScrollView(mScrollView);
		if("1".equals(mElemRecord.getHideScreen())){
			mScreen.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initCtrlViewData() {
		initUI(mElemState);
		buildCtrlView();
		
		isRequest = true;
		// A Thread object can be started only once, so this must not run twice on one fragment
		// instance; the first height check waits one second to give layout time.
		requestThread.start();
		mHandler.sendEmptyMessageDelayed(REQUEST_HEIGHT, 1000);
	}

	// numState:
	// 1:开关(1开,0关),3:模式,4:风速,5:室外温度,6:室内温度,7:室外湿度,8:室内湿度
	@Override
	protected void initData(Map data) {
		Set set = data.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) data.get(key);
			// Lookup uses "key-value", so only a reported value that matches a known command
			// record resolves; a mode with no matching record leaves the text unchanged.
			CommandSet record = (CommandSet) recordMaps.get(key + "-" + value);
			if (key.equals(CommandUtils.joinKey(mEpid, "3"))) {
				if (record != null) {
					String p = getNowName(record);
					modeName.setText(p);
				}
			} else if (key.equals(CommandUtils.joinKey(mEpid, "4"))) {
				try {
					// Example: "5" is shown as 5 and sets image level Math.round(2.5) = 3, while
					// "4" gives level 2; a non-numeric value throws before either view changes,
					// and the error is printed.
					int value_low = Integer.valueOf(value);
					refreshPow.setText(value_low + "");
					int windLevel = Math.round(value_low * 1.0f / 2f);
					windPower.setImageLevel(windLevel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(key.equals(CommandUtils.joinKey(mEpid, "1"))) {
				// Only the exact string "0" hides the panel; null or any other value shows it.
				if (value != null && value.equals("0")){
					mAirShow.setVisibility(View.INVISIBLE);
				} else {
					mAirShow.setVisibility(View.VISIBLE);
				}
			} else if (key.equals(CommandUtils.joinKey(mEpid, "5"))) {
				outhomeTemp.setText(value + "℃");
			} else if (key.equals(CommandUtils.joinKey(mEpid, "6"))) {
				inhomeTemp.setText(value + "℃");
			} else if (key.equals(CommandUtils.joinKey(mEpid, "7"))) {
				outhomeHum.setText(value + "%");
			} else if (key.equals(CommandUtils.joinKey(mEpid, "8"))) {
				inhomeHum.setText(value + "%");
			}
		}
	}

	@Override
	protected void onMergeBtn() {
		// All power buttons (numState 1) are folded into the first one, and all mode buttons (3)
		// into the first one, by adding the others' names and values to that record in place.
		// Readings 5 to 8 are dropped. Every other item, including one with no numState, is kept
		// in order.
		List<CommandSet> nows = new ArrayList<CommandSet>();
		// First record seen for each group; later ones are merged into it rather than added.
		CommandSet open = null;
		CommandSet mode = null;
		// Example: power A, mode M, power B, reading 6, light L becomes A, M, L, with B's nickname
		// and value added to A.
		for (int i = 0; i < mItems.size(); i++) {
			CommandSet now = (CommandSet) mItems.get(i);
			String numState = now.getNumState();
			if (numState != null && numState.trim().equals("1")) {
				if (open == null) {
					nows.add(now);
					open = now;
				} else {
					open.addName(now.getNickname());
					open.addId(now.getValue());
				}
			} else if (numState != null && numState.trim().equals("3")) {
				if (mode == null) {
					nows.add(now);
					mode = now;
				} else {
					mode.addName(now.getNickname());
					mode.addId(now.getValue());
				}
			}
			// 5 to 8 are not shown as buttons
			else if (numState != null && numState.trim().equals("5")) {

			}
			else if (numState != null && numState.trim().equals("6")) {

			}
			else if (numState != null && numState.trim().equals("7")) {

			}
			else if (numState != null && numState.trim().equals("8")) {

			}
			else {
				nows.add(now);
			}
		}
		mItems = nows;
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String belongId,
			String belongType, String errorMsg) {

	}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String belongId,
			String belongType, Map values, boolean updateUI) {
		// Updates for another area or type are ignored, and of the rest only keys starting with
		// mEpid are kept.
		if (!StringUtil.isEqualNullable(belongId, mAreaId)
				|| !StringUtil.isEqualNullable(belongType, mEType)) {
			return;
		}
		Map nowMaps = new HashMap();
		Set set = values.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (CommandUtils.startsWithKey(key,mEpid)) {
				nowMaps.put(key, values.get(key));
			}
		}
		// Nothing is posted when no key belongs to this element; otherwise the subset goes to
		// mHandler's thread as message 255.
		if (nowMaps.size() > 0) {
			Message msg = mHandler.obtainMessage(255);
			msg.obj = nowMaps;
			msg.sendToTarget();
		}
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String belongId,
			String belongType, String set_id, String numState, String value,
			String errorMsg) {
		// Also filtered by set_id, so failures for other elements in the same area are ignored.
		if (!StringUtil.isEqualNullable(belongId, mAreaId)
				|| !StringUtil.isEqualNullable(belongType, mEType)
				|| !StringUtil.isEqualNullable(set_id, mEpid)) {
			return;
		}
		Message msg = mHandler.obtainMessage(253);
		msg.obj = errorMsg;
		msg.sendToTarget();
	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String belongId,
			String belongType, String set_id, String numState, String value) {
		if (!StringUtil.isEqualNullable(belongId, mAreaId)
				|| !StringUtil.isEqualNullable(belongType, mEType)
				|| !StringUtil.isEqualNullable(set_id, mEpid)) {
			return;
		}
		Message msg = mHandler.obtainMessage(254);
		// Builds a one-entry map under the same joinKey(set_id, numState) form that initData
		// compares against, and posts it as 254.
		Map map = new HashMap();
		String key = CommandUtils.joinKey(set_id, numState);
		map.put(key, value);
		msg.obj = map;
		msg.sendToTarget();
	}

	@Override
	public void onUIStudyEndFailure(String set_id, String errorMsg) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)) {
			return;
		}
		// Both study failures post 250 with the given error text; the success cases post 251 and
		// 252 with local strings.
		Message msg = mHandler.obtainMessage(250);
		msg.obj = errorMsg;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUIStudyEndSuccess(String set_id) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)) {
			return;
		}
		Message msg = mHandler.obtainMessage(251);
		msg.obj = mContext.getString(R.string.end_study);
		mHandler.sendMessage(msg);
	}

	public void onUIStudyStartFailure(String set_id, String errorMsg) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)) {
			return;
		}
		Message msg = mHandler.obtainMessage(250);
		msg.obj = errorMsg;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUIStudyStartSuccess(String set_id) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)) {
			return;
		}
		Message msg = mHandler.obtainMessage(252);
		msg.obj = mContext.getString(R.string.start_study);
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void requestInfo() {
		// One-off request for this element alone; unlike the polling thread, it passes its mark on
		// to the activity.
		if(mService!=null){
			List mids = new ArrayList();
			mids.add(mEpid);
			int mark = mService.requestElemsState(mNid, mDid, mAreaId, mEType, mids);
			((Main2Activity)getActivity()).showSubmitFailure(mark);
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the fragment; callbacks post here to do their UI work on that thread.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_HEIGHT:
				if(!"1".equals(mElemRecord.getHideScreen())){
					int screenH = mScreen.getHeight();
					// A height of 0 means the panel is not laid out yet, so the check is posted
					// again every 500 ms until it is; a 300 px panel then adds 300 px plus 8 dp
					// converted to pixels.
					if(screenH!=0){
						mContainer.addOffset(screenH+ScreenMetrics.dpToPx(mContext, 8.0F));
					}else{
						mHandler.sendEmptyMessageDelayed(REQUEST_HEIGHT, 500);
					}
				}
				break;
			default:
				handleSuperMessage(msg);
				break;
			}
		}
		
	};
	
	/**
	 * Set true by initCtrlViewData and false by onDestroy; the loop reads it once per pass.
	 */
	boolean isRequest = false;
	Thread requestThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Each pass sleeps three seconds and then requests the state for mEpid; the mark is
			// ignored, and any exception, including one from a null mService, is printed while the
			// loop goes on.
			while(isRequest){
				try{
				Thread.sleep(3000L);
				List mids = new ArrayList();
				mids.add(mEpid);
				mService.requestElemsState(mNid, mDid, mAreaId,mEType, mids);
				}catch(InterruptedException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});
}
