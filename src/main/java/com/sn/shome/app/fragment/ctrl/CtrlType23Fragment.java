/*
 * Drives a control panel for a curtain-type element that has open, stop and close buttons,
 * calibration buttons and an optional position slider. initCtrlView binds the views, and
 * initCtrlViewData reads mItems to record each command value by oid and decide whether the slider
 * shows. Taps and slider releases send setElemState requests through mService. The service
 * callbacks keep only results for this area, type and epid, and post them to mHandler. mHandler
 * merges them into mStates and calls initData, which redraws the icon and the slider position.
 */
package com.sn.shome.app.fragment.ctrl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.call.SmartHomeManager;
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

/**
 * 窗帘控制
 */
public class CtrlType23Fragment extends BaseCtrlFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, SmartCallbacks.UIElemsListener {

	private Button mClearBtn, mTurnBtn, mStartSetBtn, mEndSetBtn, mEnableBtn, mUnableBtn;
	private LinearLayout setLayout;
	private ImageView mSingleOpen, mSingleStop, mSingleClose;
	private ImageView mIconImg;
	// 控制展帘伸缩
	private SeekBar mSeekBarSingle = null;
	/**
	 * Set while the user drags the slider, so incoming state updates in initData do not move the
	 * thumb under the finger.
	 */
	private boolean isTouch = false;
	/**
	 * Maps each command oid to its preset value from mItems; onClick only sends commands whose oid
	 * is a key here, except for type "5", which carries its own value.
	 */
	private Map cmdMap = new HashMap();
	/**
	 * Becomes true once a command with oid "4" exists; then the open and closed state keys no
	 * longer choose the icon, and only the percentage does.
	 */
	private boolean isSingleSeekShow = false;
	private LinearLayout mWindow1Layout;

	@Override
	public boolean initImmersionModel() {
		boolean bRet = false;
		if (getActivity() != null) {
			// Only the Curtain element type recolours the action bar, but the method still reports
			// success whenever an activity is attached.
			if (ElemType.Curtain.getCode().equals(mEType)) {
				((Main2Activity) getActivity()).setActionBarColor(getResources().getColor(
						R.color.curtain_icon_back));
			}
			bRet = true;
		}

		return bRet;
	}

	@Override
	protected boolean isTopImgShow() {
		return false;
	}

	@Override
	public boolean canRightBtnShow() {
		// setLayout is assigned in initCtrlView; the host also asks before the panel is created
		// (replaceChildFragment refreshes the tabs at once), and the base answers false then.
		if (setLayout == null) {
		} else if (SmartHomeManager.loaded) {
			setLayout.findViewById(R.id.lon_curtain_set).setVisibility(View.VISIBLE);
		}else{
			setLayout.findViewById(R.id.lon_curtain_set).setVisibility(View.INVISIBLE);
		}
		return super.canRightBtnShow();
	}

	@Override
	public void initUIData() {
		initCtrlViewData();
	}


	/**
	 * When several state keys match, the icon type from the key visited last wins. Keys for other
	 * outputs are only logged.
	 */
	final void initData() {
		Iterator iter = mStates.keySet().iterator();
		String keyStr = null;
		Object valObj = null;
		String valStr = null;
		String type = null;
		while (iter.hasNext()) {
			keyStr = (String) iter.next();
			valObj = mStates.get(keyStr);
			valStr = (String) valObj;
			if (keyStr.equals(CommandUtils.joinKey(mEpid, "1"))) {
				// 开窗帘状态
				if (!isSingleSeekShow) {
					type = "1";
				}
			} else if (keyStr.equals(CommandUtils.joinKey(mEpid, "2"))) {
				// 关窗帘状态
				if (!isSingleSeekShow) {
					type = "0";
				}
			} else if (keyStr.equals(CommandUtils.joinKey(mEpid, "4"))) {
				// 窗帘百分比
				try {
					// Example: "3" gives "0", "97" gives "1", and "50", "5" or "95" give "2". A
					// non-numeric value throws, is caught, and leaves both the type and the slider
					// as they were.
					type = Integer.valueOf(valStr) < 5 ? "0" : (Integer
							.valueOf(valStr) > 95 ? "1" : "2");

					if(!isTouch){
						mSeekBarSingle.setProgress(Integer.valueOf(valStr));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				LogUtils.debug(getLOGTAG(), "Unknow Key :" + keyStr + ";"
						+ valStr);
			}

		}

		// The type stays null when no known key is present, or when only keys 1 and 2 arrive while
		// the slider is shown; the icon then keeps its current image.
		if (type != null) {
			int imgId = IconResolver.getCtrlIconId(mContext, mEType, type);
			ImageViewUtil.setImageResourceOrClear(mIconImg, imgId);
		}

	}

	@Override
	protected void initCtrlViewData() {
		// Must run after initCtrlView, because it uses mSeekBarSingle and mWindow1Layout. If
		// several commands share an oid, the later one's value replaces the earlier one in cmdMap.
		Iterator iter = mItems.iterator();

		while (iter.hasNext()) {
			CommandSet cmd = (CommandSet) iter.next();
			if ("4".equals(cmd.getOid())) {
				isSingleSeekShow = true;
				// The tag lets onStopTrackingTouch get the epid and oid for the position command
				// without looking them up again.
				mSeekBarSingle.setTag(cmd);
			}
			cmdMap.put(cmd.getOid(), cmd.getValue());
		}

		if (isSingleSeekShow){
			mWindow1Layout.setVisibility(View.VISIBLE);
		}else {
			mWindow1Layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initViews(View parentView) {
		initCtrlView(parentView);
	}

	@Override
	protected void initCtrlView(View parentView) {
		mSeekBarSingle = (SeekBar) parentView
				.findViewById(R.id.curtain_seekbar_single);

		mSingleOpen = (ImageView) parentView.findViewById(R.id.btn_open);
		mSingleStop = (ImageView) parentView.findViewById(R.id.btn_stop);
		mSingleClose = (ImageView) parentView.findViewById(R.id.btn_close);
		setLayout = (LinearLayout)parentView.findViewById(R.id.lon_curtain_set);
		mIconImg = (ImageView) parentView.findViewById(R.id.sub_icon);
		mClearBtn = (Button) parentView.findViewById(R.id.curtain_btn_clear);
		mTurnBtn = (Button) parentView.findViewById(R.id.curtain_btn_turn);
		mStartSetBtn = (Button) parentView.findViewById(R.id.curtain_btn_start_set);
		mEndSetBtn = (Button) parentView.findViewById(R.id.curtain_btn_end_set);
		mEnableBtn = (Button) parentView.findViewById(R.id.curtain_btn_m_enable);
		mUnableBtn = (Button) parentView.findViewById(R.id.curtain_btn_m_unable);
		mSingleClose.setOnClickListener(this);
		mSingleOpen.setOnClickListener(this);
		mSingleStop.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mTurnBtn.setOnClickListener(this);
		mStartSetBtn.setOnClickListener(this);
		mEndSetBtn.setOnClickListener(this);
		mEnableBtn.setOnClickListener(this);
		mUnableBtn.setOnClickListener(this);
		mWindow1Layout = (LinearLayout)parentView.findViewById(R.id.layout_curtain_seekbar_single);
		mSeekBarSingle.setOnSeekBarChangeListener(this);
		// The layout is only ever made visible here. canRightBtnShow later toggles just the child
		// with the same id.
		if (SmartHomeManager.loaded)
			setLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs the
	 * fragment. The callbacks below post here so that mStates and the views change on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 命令成功
			case 254:
				if (msg.obj != null) {
					Map tmp = (Map) msg.obj;
					mStates.putAll(tmp);
					initData();
				}
				break;
			// 状态更新
			case 255:
				if (msg.obj != null) {
					Map tmp = (Map) msg.obj;
					mStates.putAll(tmp);
					initData();
				}
				break;
			// 命令失败
			case 253:
				showToastMsg((String) msg.obj);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		String type = null;
		String value = null;
		// The wifi lock is taken on every click, including ids that map to no command.
		mService.acquireWifiLock();
		switch (v.getId()) {
		case R.id.btn_open:
			type = "1";
			break;
		case R.id.btn_stop:
			type = "3";
			break;
		case R.id.btn_close:
			type = "2";
			break;
		case R.id.curtain_btn_m_enable:
			type = "5";
			value = "1";
			break;
		case R.id.curtain_btn_m_unable:
			type = "5";
			value = "0";
			break;
		case R.id.curtain_btn_clear:
			type = "6";
			break;
		case R.id.curtain_btn_turn:
			type = "9";
			break;
		case R.id.curtain_btn_start_set:
			type = "7";
			break;
		case R.id.curtain_btn_end_set:
			type = "8";
			break;
		}

		int cmdId = 0;
		// Only the two mode buttons set an explicit value (type "5" with "1" or "0"), sent without
		// checking cmdMap. For example, tapping open sends oid "1" with whatever value the command
		// set stored under "1".
		if (null!=value){
			cmdId = mService.setElemState(mNid, mDid, mAreaId,
					mEType, mEpid, type, value);
			((Main2Activity) getActivity())
					.showSubmitFailure(cmdId);
		}else {
			if (type != null && mService != null && cmdMap.containsKey(type)) {
				cmdId = mService.setElemState(mNid, mDid, mAreaId,
						mEType, mEpid, type, (String)cmdMap.get(type));
				((Main2Activity) getActivity())
						.showSubmitFailure(cmdId);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTouch = true;

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTouch = false;
		// isTouch is cleared before sending, so the next state update may move the slider again.
		int progress = seekBar.getProgress();
		CommandSet cmd = (CommandSet) seekBar.getTag();

		if (cmd != null) {
			// 取整到10的倍数
			progress = Math.round(progress / 10f) * 10;
			int cmdId = mService.setElemState(mNid, mDid, 
					mAreaId, mEType, cmd.getEpid(), cmd.getOid(),"" + progress);
			((Main2Activity) getActivity()).showSubmitFailure(cmdId);
		}

	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String area,
			String type, String error) {

	}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String area,
			String type, Map states, boolean isSet) {
		// Keeps only keys that start with this element's epid; nothing is posted when none match.
		// The isSet flag is not used.
		if (StringUtil.isEqualNullable(area, mAreaId)
				&& StringUtil.isEqualNullable(type, mEType)) {
			Map tmp = new HashMap();

			Iterator iter = states.keySet().iterator();
			String key = null;
			while (iter.hasNext()) {
				key = (String) iter.next();
				if (CommandUtils.startsWithKey(key, mEpid)) {
					tmp.put(key, states.get(key));
				}
			}

			if (tmp.size() > 0) {
				Message msg = mHandler
						.obtainMessage(255);
				msg.obj = tmp;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String area,
			String type, String epid, String cmdKey, String cmdVal,
			String error) {

		// Failures for any other area, type or epid are ignored, so only this element's errors
		// reach the toast.
		if (StringUtil.isEqualNullable(area, mAreaId)
				&& StringUtil.isEqualNullable(type, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			Message msg = mHandler
					.obtainMessage(253);
			msg.obj = error;
			msg.sendToTarget();
		}

	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String area,
			String type, String epid, String cmdKey, String cmdVal) {
		if (StringUtil.isEqualNullable(area, mAreaId)
				&& StringUtil.isEqualNullable(type, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			// A successful set of key "1" to "2" also triggers a fresh state request.
			if(cmdKey!=null && cmdVal!=null && cmdKey.equals("1") && cmdVal.equals("2")) {
				this.requestInfo();
			}
			Message msg = mHandler
					.obtainMessage(254);
			Map tmp = new HashMap();
			// The key is built with joinKey so that initData matches it in the same form as the
			// keys from state updates.
			tmp.put(CommandUtils.joinKey(epid, cmdKey), cmdVal);
			msg.obj = tmp;
			msg.sendToTarget();
		}
	}

	@Override
	public void requestInfo() {
		// The reply arrives later through onUIElemsStateSuccess, so initData here only redraws
		// from the states already held. The action bar colour is refreshed even when there is no
		// service.
		if (null != mService) {
			List epids = new ArrayList();
			epids.add(mEpid);
			int cmdId = mService.requestElemsState(mNid, mDid,
					mAreaId, mEType, epids);
			((Main2Activity) getActivity())
					.showSubmitFailure(cmdId);
			initData();
		}

		initImmersionModel();
	}

	@Override
	public int getContentViewId() {
		// Same layout as getCtrlViewId.
		return R.layout.fragment_ctrl_type_23;
	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_23;
	}
}
