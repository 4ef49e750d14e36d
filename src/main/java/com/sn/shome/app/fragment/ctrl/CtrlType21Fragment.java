/*
 * Drives the control screen for one element: a grid of command buttons above a panel showing the
 * on/off state, mode, set temperature (numState 2) and indoor temperature (numState 6). Tapping a
 * button opens a range screen, opens a multi-value screen, or sends the next value to mService.
 * Service callbacks keep only updates for this area, type and mEpid and post them to mHandler,
 * which hands everything except the height check to handleSuperMessage. A background thread
 * started in initCtrlViewData polls the state every three seconds until onDestroy clears
 * isRequest.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

public class CtrlType21Fragment extends BaseCtrlFragment implements SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {

	/**
	 * Message code for the panel-height check; it must not collide with the codes 250 to 255
	 * posted by the callbacks.
	 */
	private static final int REQUEST_HEIGHT = 238;
	/**
	 * airTvNum shows the numState 2 value and airTvNumNow the numState 6 value, both with a ℃
	 * suffix, while airTvMode shows the current mode name.
	 */
	private TextView airTvNum = null;
	private TextView airTvMode = null;
	private TextView airTvNumNow = null;
	/**
	 * Made INVISIBLE when numState 1 is "0" and visible for any other value, so its space is kept
	 * either way.
	 */
	private LinearLayout airShow = null;
	/**
	 * Hidden when hideScreen is "1"; otherwise its laid-out height offsets the grid.
	 */
	LinearLayout mScreen = null;
	
	/**
	 * Clicks index mItems by position, so the list must line up with what the grid shows.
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
					if(!canClick())return;
					mService.acquireWifiLock();
					CommandSet record = (CommandSet) mItems.get(position);
					// A range-coded record opens RangValueSettingActivity with its current value
					// from getValue.
					if(record.getName()!=null && record.getName().equals(ControlTypes.ControlType.range.getCode())){
						Intent intent = new Intent(getActivity(),RangValueSettingActivity.class);
						intent.putExtra(IntentKey.record.getKeyName(), record);
						intent.putExtra(IntentKey.value.getKeyName(), getValue(record));
						intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
						intent.putExtra(IntentKey.type.getKeyName(), mEType);
						startActivity(intent);
					}  else if (record.getIds() != null && record.getIds().size() >= 4){
						Intent intent = new Intent(getActivity(),MulValueActivity.class);
						intent.putExtra(IntentKey.record.getKeyName(), record);
						intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
						intent.putExtra(IntentKey.type.getKeyName(), mEType);
						startActivity(intent);
					} else {
						// A null next value is reported as a parameter error and nothing is sent.
						String content = getNextValue(record);
						if(content==null){
							showToastMsg(R.string.params_error);
						}else{
							if(mService!=null){
								// The mark from setElemState is passed to showSubmitFailure on the
								// hosting activity.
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
		// Stops polling at the loop's next check, after the current three-second sleep.
		isRequest = false;
		super.onDestroy();
	}
	
	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_21;
	}

	@Override
	protected void initCtrlView(View view) {
		mContainer = (DragGridView) view.findViewById(R.id.air_ll_btn);
		airTvNum = (TextView) view.findViewById(R.id.air_tv_num);
		airTvNumNow = (TextView) view.findViewById(R.id.air_tv_num_now);
		airTvMode = (TextView) view.findViewById(R.id.air_tv_mode);
		airShow = (LinearLayout) view.findViewById(R.id.air_show);
		mScreen = (LinearLayout) view.findViewById(R.id.screen);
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
		// A Thread can be started only once, so this method must run at most once per instance.
		requestThread.start();
		mHandler.sendEmptyMessageDelayed(REQUEST_HEIGHT, 1000);
	}

	// numState:
	// 1:开关(1开,0关),2:温度,3:模式,6:室内温度
	@Override
	protected void initData(Map data) {
		Set set = data.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) data.get(key);
			// A mode value resolves only if "key-value" matches a known record; otherwise the text
			// is left unchanged.
			CommandSet record = (CommandSet) recordMaps.get(key + "-" + value);
			if (key.equals(CommandUtils.joinKey(mEpid, "3"))) {
				if (record != null) {
					String p = getNowName(record);
					airTvMode.setText(p);
				}
			}
			else if (key.equals(CommandUtils.joinKey(mEpid, "1"))) {
				// Only the exact string "0" hides the panel.
				if (value != null && value.equals("0")){
					airShow.setVisibility(View.INVISIBLE);
				} else {
					airShow.setVisibility(View.VISIBLE);
				}
			} else if (key.equals(CommandUtils.joinKey(mEpid, "6"))) {
				// Written as received, so "26" becomes "26℃".
				airTvNumNow.setText(value + "℃");
			} else if (key.equals(CommandUtils.joinKey(mEpid, "2"))) {
				airTvNum.setText(value + "℃");
			}
			
		}
	}

	@Override
	protected void onMergeBtn() {
		// Every power button (numState 1) is folded into the first, and every mode button (3) into
		// the first, by adding names and values to that record in place. The indoor reading (6) is
		// dropped. All other items, including ones with no numState, keep their order.
		List<CommandSet> nows = new ArrayList<CommandSet>();
		// First power and mode records seen; later ones are folded into these.
		CommandSet open = null;
		CommandSet mode = null;
		// Example: power A, setpoint T, mode M, power B, reading 6 becomes A, T, M, with B's
		// nickname and value added to A.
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
			// 6 is not shown as a button
			else if (numState != null && numState.trim().equals("6")) {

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
		// Updates for another area or type are ignored; only keys starting with mEpid are
		// forwarded.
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
		// An empty subset posts nothing; otherwise it goes to mHandler as 255.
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
		// Also checks set_id, so failures for other elements are dropped.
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
		// One-entry map keyed the same way initData compares keys, posted as 254.
		Map map = new HashMap();
		String key = CommandUtils.joinKey(set_id, numState);
		map.put(key, value);
		msg.obj = map;
		msg.sendToTarget();
	}

	@Override
	public void onUIStudyEndFailure(String set_id, String errorMsg) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)){
			return;
		}
		// Start and end failures both post 250; the successes post 251 and 252.
		Message msg = mHandler.obtainMessage(250);
		msg.obj = errorMsg;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUIStudyEndSuccess(String set_id) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)){
			return;
		}
		Message msg = mHandler.obtainMessage(251);
		msg.obj = mContext.getString(R.string.end_study);
		mHandler.sendMessage(msg);
	}

	public void onUIStudyStartFailure(String set_id, String errorMsg) {
		if (!StringUtil.isEqualNullable(mEpid, set_id)){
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
		// One-off state request whose mark is shown, unlike the polled ones.
		if(mService!=null){
			List mids = new ArrayList();
			mids.add(mEpid);
			int mark = mService.requestElemsState(mNid, mDid, mAreaId, mEType, mids);
			((Main2Activity)getActivity()).showSubmitFailure(mark);
		}
	}
	
	/**
	 * Runs on the looper of the thread that created the fragment, where the callbacks' posts are
	 * handled.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_HEIGHT:
				if(!"1".equals(mElemRecord.getHideScreen())){
					int screenH = mScreen.getHeight();
					// A height of 0 means no layout yet, so the check repeats every 500 ms;
					// otherwise the offset is the height plus 8 dp in pixels.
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
	 * Written by initCtrlViewData and onDestroy and read by the polling thread once per pass.
	 */
	boolean isRequest = false;
	Thread requestThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Sleeps three seconds per pass before requesting; any exception is printed and
			// polling continues.
			while(isRequest){
				try{
				Thread.sleep(3000L);
				List mids = new ArrayList();
				mids.add(mEpid);
				mService.requestElemsState(mNid, mDid, mAreaId, mEType, mids);
				}catch(InterruptedException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});
}
