/*
 * Shows an element's commands as a grid and sends a command to the service when a cell is tapped.
 * Range-type commands open RangValueSettingActivity with the current value, while other commands
 * are sent at once with the value from getNextValue. Study and element-state callbacks are
 * filtered to this fragment's area, element type and endpoint. They are then posted to mHandler as
 * messages 250 to 255, and mHandler hands each one to handleSuperMessage.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.RangValueSettingActivity;
import com.sn.shome.app.adapter.CtrlItemAdapter;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.LayoutParamsUtil;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.DragGridView;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.ControlTypes;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtrlType19Fragment extends BaseCtrlFragment implements
SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {

	/**
	 * The handler has no cases of its own, so every message, including the study codes 250 to 252
	 * and the state codes 253 to 255 posted below, goes to handleSuperMessage on this handler's
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				handleSuperMessage(msg);
				break;
			}
		}

	};

	private void buildCtrlView() {
		LayoutParamsUtil.fillWidthParams();
		LayoutParamsUtil.fillWidthWeightParams();
		if (mItems != null) {
			int count = mItems.size();

			// Grid positions line up with mItems, the same list given to the adapter in
			// initCtrlView, so the clicked item is read by its index.
			mContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (canClick()) {
						mService.acquireWifiLock();
						CommandSet item = (CommandSet) mItems.get(position);
						// A range command is not stepped in one tap, so the item, its current
						// value, the area and the element type are passed to
						// RangValueSettingActivity for editing.
						if (item.getControlType() != null
								&& item.getControlType().equals(ControlTypes.ControlType.range.getCode())) {
							Intent intent = new Intent(getActivity(), RangValueSettingActivity.class);
							intent.putExtra(IntentKey.record.getKeyName(), item);
							intent.putExtra(IntentKey.value.getKeyName(), getValue(item));
							intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
							intent.putExtra(IntentKey.type.getKeyName(), mEType);
							startActivity(intent);
						} else {
							String nextValue = getNextValue(item);
							// A null next value means no following value came out for this item,
							// so nothing is sent and a parameter error is shown.
							if (nextValue == null) {
								showToastMsg(R.string.params_error);
							} else {
								if (mService != null) {
									// The returned code goes to showSubmitFailure on the host, so
									// the fragment must be attached to a Main2Activity at click
									// time.
									int code = mService.setElemState(mNid, mDid, mAreaId, mEType, item.getEpid(),
											item.getCmdName(), nextValue);
									((Main2Activity) getActivity()).showSubmitFailure(code);
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_16;
	}

	@Override
	protected void initCtrlView(View view) {
		mContainer = (DragGridView) view.findViewById(R.id.container);
		mAdaptar = new CtrlItemAdapter(mContext, mItems, mElemRecord);
		mContainer.setAdapter(mAdaptar);

		mContainer.setScrollView(mScrollView);
	}

	@Override
	protected void initCtrlViewData() {
		// initUI runs with the stored element state before buildCtrlView sets up the click
		// listener.
		initUI(mElemState);
		buildCtrlView();
	}

	@Override
	public void onUIStudyStartSuccess(String epid) {
		// Study callbacks for any other endpoint are dropped without posting a message.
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

	/** 请求单个UI元素的状态失败 */
	@Override
	public void onUIElemsStateFail(String nid, String did, String areaId, String elemType, String epid) {
	}

	/** 请求单个UI元素的状态成功 */
	@Override
	public void onUIElemsStateSuccess(String nid, String did, String areaId, String elemType, Map states, boolean isCtrl) {
		// Only area and element type are compared here, and nid and did play no part in the
		// filter; the endpoint is matched for each key below.
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(elemType, mEType)) {
			Map expectedVals = new HashMap();
			for (Object key : states.keySet()) {
				String k = (String) key;
				// Keeps only the entries whose key CommandUtils.startsWithKey ties to this
				// endpoint; if none match, no message is posted.
				if (CommandUtils.startsWithKey(k, mEpid)) {
					expectedVals.put(k, states.get(k));
				}
			}
			if (expectedVals.size() > 0) {
				Message msg = mHandler.obtainMessage(255);
				msg.obj = expectedVals;
				msg.sendToTarget();
			}
		}
	}

	/** 设置单个UI元素的状态失败 */
	@Override
	public void onUISetElemStateFail(String nid, String did, String areaId, String elemType, String epid, String cmdName,
			String val, String errMsg) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(elemType, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			// Message 253 carries the error text of a failed set for this exact area, element type
			// and endpoint.
			Message msg = mHandler.obtainMessage(253);
			msg.obj = errMsg;
			msg.sendToTarget();
		}
	}

	/** 设置单个UI元素的状态成功 */
	@Override
	public void onUISetElemStateSuccess(String nid, String did, String areaId, String elemType, String epid,
			String cmdName, String val) {
		if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(elemType, mEType)
				&& StringUtil.isEqualNullable(epid, mEpid)) {
			Message msg = mHandler.obtainMessage(254);
			Map newVal = new HashMap();
			// The new value gets a one-entry map keyed by joining the endpoint and command name,
			// so it has the same key-to-value shape as the state map posted with 255.
			newVal.put(CommandUtils.joinKey(epid, cmdName), val);
			msg.obj = newVal;
			msg.sendToTarget();
		}
	}

	@Override
	public void requestInfo() {
		if (mService != null) {
			List<String> epids = new ArrayList<String>();
			epids.add(mEpid);
			// The request asks only for this fragment's endpoint, and its return code is shown
			// through the host activity like a set command.
			int code = mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
			((Main2Activity) getActivity()).showSubmitFailure(code);
		}
	}

}
