/*
 * Curtain control screen: it shows open, stop and close buttons plus position seek bars, and picks
 * which groups to show from the oids of the CommandSet items in mItems. Button taps and finished
 * drags are sent through mService.setElemState as oid/value pairs. State answers and set
 * confirmations from the service callbacks are posted to mHandler, merged into mStates and redrawn
 * by initData, which moves the bars and picks the top icon. initCtrlView must run before
 * initCtrlViewData, because the latter tags and hides the views the former looks up. The
 * visibility flags that initCtrlViewData sets then steer both initData and the icon choice.
 */
package com.sn.shome.app.fragment.ctrl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 控制界面：窗帘
 */
public class CtrlType3Fragment extends BaseCtrlFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,SmartCallbacks.UIElemsListener{

	/**
	 * 打开/关闭/停止按钮
	 */
	private ImageView mSingleClose,mSingleOpen,mSingleStop;

	/**
	 * 拖动条
	 */
	private SeekBar mSeekBarSingle = null;

	/**
	 * 下面3个拖动条
	 */
	private SeekBar mSeekBar1 = null;
	
	private SeekBar mSeekBar2 = null;
	
	private SeekBar mSeekBar3 = null;
	
	private LinearLayout mWindow0Layout,mWindow1Layout,mWindow2Layout;
	
	/**
	 * 窗户1，开、停、关
	 */
	private ImageView mWindow1Open, mWindow1Stop, mWindow1Close;
	
	/**
	 * 窗户2，开、停、关
	 */
	private ImageView mWindow2Open, mWindow2Stop, mWindow2Close;

	/**
	 * 窗户所有，开、停、关
	 */
	private ImageView mWindowAllOpen, mWindowAllStop, mWindowAllClose;
	
	/**
	 * Shown or hidden together with the all-curtain buttons, depending on whether an item with oid
	 * "5" exists.
	 */
	private LinearLayout mWindowAllLayout1,mWindowAllLayout2;

	/**
	 * True while the user drags a bar; initData then leaves the bar positions alone so that
	 * incoming state does not move the thumb under the finger.
	 */
	private boolean isTouch = false;

	/**
	 * Set when an item with oid "2" exists; it shows the single bar and stops oid "1" states from
	 * setting the curtain level.
	 */
	private boolean isSingleSeekShow = false;

	/**
	 * Set by an item with oid "3"; it shows the two-curtain layout and makes the icon choice use
	 * both curtain levels.
	 */
	private boolean isWindow2Show = false;

	/**
	 * Set by an item with oid "5"; it shows the all-curtain button rows.
	 */
	private boolean isWindowAllShow = false;
	
	/**
	 * Maps each CommandSet id to its CommandSet and is filled by onMergeBtn; onClick looks up ids
	 * "1", "2" and "3" for the single close, open and stop buttons. A later item with the same id
	 * replaces the earlier one.
	 */
	private Map btnIdMap = new HashMap();

	@Override
	public int getContentViewId() {
		return R.layout.fragment_ctrl_type_3;
	}

	/**
	 * Returns the same layout as getContentViewId.
	 */
	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_3;
	}

	@Override
	protected void initCtrlView(View ctrlContainer) {
		mSeekBarSingle = (SeekBar) ctrlContainer.findViewById(R.id.curtain_seekbar_single);
		mSingleOpen = (ImageView) ctrlContainer.findViewById(R.id.btn_open);
		mSingleStop = (ImageView) ctrlContainer.findViewById(R.id.btn_stop);
		mSingleClose = (ImageView) ctrlContainer.findViewById(R.id.btn_close);
		mSeekBar1 = (SeekBar) ctrlContainer.findViewById(R.id.curtain_seekbar_0);
		mSeekBar2 = (SeekBar) ctrlContainer.findViewById(R.id.curtain_seekbar_1);
		mSeekBar3 = (SeekBar) ctrlContainer.findViewById(R.id.curtain_seekbar_2);
		mWindow1Open = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_open_1);
		mWindow1Stop = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_stop_1);
		mWindow1Close = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_close_1);
		mWindow2Open = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_open_2);
		mWindow2Stop = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_stop_2);
		mWindow2Close = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_close_2);
		mWindowAllOpen = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_open_0);
		mWindowAllStop = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_stop_0);
		mWindowAllClose = (ImageView) ctrlContainer.findViewById(R.id.curtain_btn_close_0);
		
		mSingleOpen.setOnClickListener(this);
		mSingleStop.setOnClickListener(this);
		mSingleClose.setOnClickListener(this);
		mWindow1Open.setOnClickListener(this);
		mWindow1Stop.setOnClickListener(this);
		mWindow1Close.setOnClickListener(this);
		mWindow2Open.setOnClickListener(this);
		mWindow2Stop.setOnClickListener(this);
		mWindow2Close.setOnClickListener(this);
		mWindowAllOpen.setOnClickListener(this);
		mWindowAllStop.setOnClickListener(this);
		mWindowAllClose.setOnClickListener(this);
		
		mWindow0Layout = (LinearLayout) ctrlContainer.findViewById(R.id.layout_curtain_btn_single);
		mWindow1Layout = (LinearLayout) ctrlContainer.findViewById(R.id.layout_curtain_seekbar_single);
		mWindow2Layout = (LinearLayout) ctrlContainer.findViewById(R.id.layout_curtain_double);
		
		
		mWindowAllLayout1 = (LinearLayout) ctrlContainer.findViewById(R.id.curtain_layout_all_1);
		mWindowAllLayout2 = (LinearLayout) ctrlContainer.findViewById(R.id.curtain_layout_all_2);

		// A bar only sends a command when its tag holds a CommandSet, which initCtrlViewData sets
		// per oid.
		mSeekBar1.setOnSeekBarChangeListener(this);
		mSeekBar2.setOnSeekBarChangeListener(this);
		mSeekBar3.setOnSeekBarChangeListener(this);
		mSeekBarSingle.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void initCtrlViewData() {
		// Items are matched by oid: "2" gives the single bar and mSeekBar2 their command, "4" goes
		// to mSeekBar3 and "6" to mSeekBar1. "3" and "5" only switch on the second-curtain and
		// all-curtain groups, and any other oid is ignored.
		for (CommandSet CommandSet : (List<CommandSet>) mItems) {
			if("2".equals(CommandSet.getOid())){
				isSingleSeekShow = true;
				mSeekBarSingle.setTag(CommandSet);
				mSeekBar2.setTag(CommandSet);
			}else if("3".equals(CommandSet.getOid())){
				isWindow2Show = true;
			}else if("5".equals(CommandSet.getOid())){
				isWindowAllShow = true;
			}else
			if("2".equals(CommandSet.getOid())){
				mSeekBarSingle.setTag(CommandSet);
				mSeekBar2.setTag(CommandSet);
			}else if("4".equals(CommandSet.getOid())){
				mSeekBar3.setTag(CommandSet);
			}else if("6".equals(CommandSet.getOid())){
				mSeekBar1.setTag(CommandSet);
			}
		}
		
		if(isSingleSeekShow){
			mWindow1Layout.setVisibility(View.VISIBLE);
		}else{
			mWindow1Layout.setVisibility(View.GONE);
		}
		
		// The double layout overrides the single ones; INVISIBLE rather than GONE keeps their
		// space in the layout.
		if(isWindow2Show){
			mWindow2Layout.setVisibility(View.VISIBLE);
			mWindow1Layout.setVisibility(View.INVISIBLE);
			mWindow0Layout.setVisibility(View.INVISIBLE);
		}else{
			mWindow2Layout.setVisibility(View.GONE);
		}
		
		if(isWindowAllShow){
			mWindowAllLayout1.setVisibility(View.VISIBLE);
			mWindowAllLayout2.setVisibility(View.VISIBLE);
		}else{
			mWindowAllLayout1.setVisibility(View.GONE);
			mWindowAllLayout2.setVisibility(View.GONE);
		}
	
		initImmersionModel();
	}

	@Override
	public boolean initImmersionModel() {
		// Returns true whenever the fragment is attached, whether or not the color changes; only
		// the curtain element type recolors the action bar.
		boolean immersionEnable = false;
		if (getActivity() != null) {
			if (ElemType.Curtain.getCode().equals(mEType)) {
				((Main2Activity) getActivity()).setActionBarColor(getResources().getColor(R.color.curtain_icon_back));
			}
			immersionEnable = true;
		}
		return immersionEnable;
	}

	@Override
	public void initUIData() {
		initCtrlViewData();
	}

	@Override
	public void initViews(View ctrlContainer) {
		initCtrlView(ctrlContainer);
	}

	@Override
	protected boolean isTopImgShow() {
		return false;
	}

	@Override
	public void onClick(View v) {
		mService.acquireWifiLock();
		
		// m is the oid and n the value to send, with 1 = open, 0 = close and 2 = stop. The oid
		// picks the target: "5" for all curtains, "1" for the first and "3" for the second. An
		// unknown view id leaves both null, so nothing is sent.
		String m = null,n = null;
		switch (v.getId()) {
		case R.id.btn_open:
			// Single buttons prefer the configured command in btnIdMap; for example, an item with
			// id "2" supplies both oid and value for open. Without such an item they fall back to
			// oid "1".
			if(btnIdMap.containsKey("2")){
				m = ((CommandSet)btnIdMap.get("2")).getOid();
				n = ((CommandSet)btnIdMap.get("2")).getValue();
			}else{
				m = "1";
				n = "1";
			}
			break;
		case R.id.btn_close:
			if(btnIdMap.containsKey("1")){
				m = ((CommandSet)btnIdMap.get("1")).getOid();
				n = ((CommandSet)btnIdMap.get("1")).getValue();
			}else{
				m = "1";
				n = "0";
			}
			break;
		case R.id.btn_stop:
			if(btnIdMap.containsKey("3")){
				m = ((CommandSet)btnIdMap.get("3")).getOid();
				n = ((CommandSet)btnIdMap.get("3")).getValue();
			}else{
				m = "1";
				n = "2";
			}
			break;
		case R.id.curtain_btn_open_0:
			m = "5";
			n = "1";
			break;
		case R.id.curtain_btn_stop_0:
			m = "5";
			n = "2";
			break;
		case R.id.curtain_btn_close_0:
			m = "5";
			n = "0";
			break;
		case R.id.curtain_btn_open_1:
			m = "1";
			n = "1";
			break;
		case R.id.curtain_btn_stop_1:
			m = "1";
			n = "2";
			break;
		case R.id.curtain_btn_close_1:
			m = "1";
			n = "0";
			break;
		case R.id.curtain_btn_open_2:
			m = "3";
			n = "1";
			break;
		case R.id.curtain_btn_stop_2:
			m = "3";
			n = "2";
			break;
		case R.id.curtain_btn_close_2:
			m = "3";
			n = "0";
			break;
			
		}
		
		if(m != null && n != null && mService != null){
			mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, m, n);
		}
	}

	@Override
	protected void onMergeBtn() {
		// Must run before any single-button tap, or onClick falls back to the default oid/value
		// pairs.
		for (CommandSet CommandSet : (List<CommandSet>) mItems) {
			btnIdMap.put(CommandSet.getId(), CommandSet);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user-driven changes mark a drag; progress set by initData arrives with fromUser
		// false.
		if (fromUser) {
			isTouch = true;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTouch = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is sent only once the finger lifts, as the decimal progress string; for
		// example, progress 40 sends "40" to the oid of the bar's CommandSet.
		isTouch = false;
		int progress = seekBar.getProgress();
		CommandSet CommandSet = (CommandSet)seekBar.getTag();
		if(CommandSet != null){
			int state = mService.setElemState(mNid, mDid, mAreaId, mEType, CommandSet.getEpid(), CommandSet.getOid(), progress + "");
			((Main2Activity) getActivity()).showSubmitFailure(state);
		}
	}

	final void initData() {
		// layout1 tracks the first curtain and layout1Little the second, each as 0 closed, 1
		// partly open or 2 fully open (value 100).
		int layout1,layout1Little;
		layout1 = layout1Little = 0;
		Set keySet = mStates.keySet();
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String value = (String) mStates.get(key);
			// Oid "1" carries a plain open/closed state and sets the level only when no seek bar
			// layout is shown: value 0 means closed and value 1 means fully open.
			if (key.equals(CommandUtils.joinKey(mEpid, "1"))) {
				if(!isSingleSeekShow && !isWindow2Show){
					param: switch (Integer.valueOf(Integer.valueOf(value))) {
					case 0:
						layout1 = 0;
						break param;
					case 1:
						layout1 = 2;
						break param;
					default:
						break param;
					}
				}
			} else if (key.equals(CommandUtils.joinKey(mEpid, "2"))) {
				// A value that does not parse as an integer is caught and printed, and that key
				// leaves the bars and levels unchanged.
				try {
					// 在拖动中不更新单拖动条界面
					if (!isTouch) {
						mSeekBar1.setProgress(Integer.valueOf(value));
						mSeekBarSingle.setProgress(Integer.valueOf(value));
					}
					if (Integer.valueOf(value) == 100)
						layout1 = 2;
					else if (Integer.valueOf(value) == 0)
						layout1 = 0;
					else
						layout1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (key.equals(CommandUtils.joinKey(mEpid, "4"))) {
				try {
					// 在拖动中不更新单拖动条界面
					if (!isTouch) {
						mSeekBar3.setProgress(Integer.valueOf(value));
					}
					if (Integer.valueOf(value) == 100)
						layout1Little = 2;
					else if (Integer.valueOf(value) == 0)
						layout1Little = 0;
					else
						layout1Little = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (key.equals(CommandUtils.joinKey(mEpid, "6"))) {
				// Oid "6" moves all three bars and sets both curtain levels to the same value.
				try {
					// 在拖动中不更新所有拖动条界面
					if (!isTouch) {
						mSeekBar2.setProgress(Integer.valueOf(value));
						mSeekBar1.setProgress(Integer.valueOf(value));
						mSeekBarSingle.setProgress(Integer.valueOf(value));
					}
					if (Integer.valueOf(value) == 100)
						layout1Little = layout1 = 2;
					else if (Integer.valueOf(value) == 0)
						layout1Little = layout1 = 0;
					else
						layout1Little = layout1 = 1;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LogUtils.debug(getLOGTAG(), "Unknow Key :" + key + ";" + value);
			}
		}
		
		// 根据开合程度选择顶部图标状态
		String state;
		// && binds tighter than ||, so each test reads (double layout shown and both levels
		// summed) or (double layout gone and first level alone). For example, with the double
		// layout shown, layout1 2 plus layout1Little 1 gives 3, which matches neither 0 nor 4, so
		// the state is "2". With the double layout gone, a partly open curtain (layout1 1) reaches
		// the third branch and gets "0".
		if((mWindow2Layout.getVisibility() == View.VISIBLE) && (layout1 + layout1Little) == 0 || (mWindow2Layout.getVisibility() == View.GONE) &&layout1 == 0){
			state = "0";
		}else if((mWindow2Layout.getVisibility() == View.VISIBLE) && (layout1 + layout1Little) == 4 || (mWindow2Layout.getVisibility() == View.GONE) && layout1 == 2){
			state = "1";
		}else if(mWindow2Layout.getVisibility() ==View.GONE && mWindow2Layout.getVisibility() ==View.GONE){
			state = (layout1 == 2) ? "1" : "0";
		}else{
			state = "2";
		}
		
		// The icon is resolved from the element type and the state string, and the top image is
		// set to it or cleared.
		int ctrlIconId = IconResolver.getCtrlIconId(mContext, mEType, state);
		ImageViewUtil.setImageResourceOrClear(mTopImageView, ctrlIconId);
	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String areaId,
			String eType, String epid, String key, String value) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType) && StringUtil.isEqualNullable(epid, mEpid)) {
			// A stop on oid "1" (value "2") gives no final position, so the full state is
			// requested again. Every matching confirmation is also merged locally under its
			// epid-joined key.
			if (key != null && value != null && key.equals("1") && value.equals("2")) {
				requestInfo();
			}
			// Sent through mHandler so that mStates and the views are updated on the handler's
			// thread.
			Message msgLight = mHandler.obtainMessage(254);
			Map map = new HashMap();
			map.put(CommandUtils.joinKey(epid, key), value);
			msgLight.obj = map;
			msgLight.sendToTarget();
		}
	}

	@Override
	public void requestInfo() {
		if (mService != null) {
			List commandList = new ArrayList();
			commandList.add(mEpid);
			// Asks for every key of this element's epid. initData then redraws from the cached
			// mStates, and the answer arrives through onUIElemsStateSuccess.
			int state = mService.requestElemsState(mNid, mDid, mAreaId, mEType, commandList);
			((Main2Activity) getActivity()).showSubmitFailure(state);
			initData();
		}
	}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String areaId,
			String eType, Map states, boolean isDeleteOldStates) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType)) {
			Map map = new HashMap();
			Set keySet = states.keySet();
			for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				// Keeps only keys that belong to this element's epid; nothing is posted when none
				// match.
				if (CommandUtils.startsWithKey(key, mEpid)) {
					map.put(key, states.get(key));
				}
			}
			if (map.size() > 0) {
				Message msgLight = mHandler.obtainMessage(255);
				msgLight.obj = map;
				msgLight.sendToTarget();
			}
		}
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String areaId,
			String eType, String epid) {
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String areaId,
			String eType, String epid, String key, String callback, String message) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType) && StringUtil.isEqualNullable(epid, mEpid)) {
			// Passes the failure text on so that the handler can show it as a toast.
			Message msgLight = mHandler.obtainMessage(253);
			msgLight.obj = message;
			msgLight.sendToTarget();
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment; view updates from service callbacks land here. 253 shows a failure
	 * toast, while 254 and 255 merge a state map into mStates and redraw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 253: {
				showToastMsg((String) msg.obj);
				break;
			}
			case 254:
			case 255: {
				if (msg.obj != null) {
					Map states = (Map) msg.obj;
					mStates.putAll(states);
					initData();
				}
				break;
			}
			default:
			}
		}
	};

}
