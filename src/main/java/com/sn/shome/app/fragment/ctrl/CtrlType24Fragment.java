/*
 * Drives a colour-temperature light panel. Two selector widgets set mColorVal and mLightVal
 * locally, and initCtrlViewData paints a preview from them. Tapping the layout toggles the light
 * by sending one packed value under key "1". Device state for key "1" is unpacked into the same
 * two fields. Service callbacks are filtered to this element and posted to mHandler, which merges
 * them into mStates and calls initData.
 */
package com.sn.shome.app.fragment.ctrl;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.ColorTempSelector;
import com.sn.shome.app.widgets.LightSelector;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 色温灯控制
 */
public class CtrlType24Fragment extends BaseCtrlFragment implements
		SmartCallbacks.UIElemsListener {

	private ColorTempSelector mColorTempSelector = null;
	private LightSelector mLightSelector = null;
	private RelativeLayout mLightLayout = null;
	private ImageView mImageView = null;

	/**
	 * mColorVal is passed to colorAtPercent to pick the preview hue, and mLightVal divided by 100
	 * becomes the preview's HSV brightness.
	 */
	int mColorVal = 0;
	int mLightVal = 0;

	// 亮度100，色温50
	int defaultVal = 100 * 256 + 50;

	@Override
	public boolean initImmersionModel() {
		boolean bRet = false;
		if (getActivity() != null) {
			((Main2Activity) getActivity())
					.setActionBarColor(getResources().getColor(
							R.color.color_temp_back));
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
		return super.canRightBtnShow();
	}

	@Override
	public void initUIData() {

		initCtrlViewData();

	}

	/**
	 * Only the key joined from mEpid and "1" is read. Each match redraws at once through
	 * initUIData.
	 */
	final void initData() {
		Iterator iter = mStates.keySet().iterator();
		String keyStr = null;
		Object valObj = null;
		String valStr = null;

		while (iter.hasNext()) {
			keyStr = (String) iter.next();
			valObj = mStates.get(keyStr);
			valStr = (String) valObj;
			if (keyStr.equals(CommandUtils.joinKey(mEpid, "1"))) {
				// Example: 25650 is hex 6432. The low byte, 32, gives colour 50 and
				// the rest, 64, gives light 100. Any parse failure is caught, and the previous
				// values and preview stay.
				try {
					// 低字节为色温，其余为亮度
					int temp = Integer.valueOf(valStr);
					mColorVal = temp & 0xFF;
					mLightVal = temp >>> 8;
				
					initUIData();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

	}

	@Override
	protected void initCtrlViewData() {
		// The preview keeps the hue and saturation of the colour at mColorVal and replaces the
		// brightness. For example, light 50 gives a value of 0.5, a half-dark colour, and light 0
		// gives black.
		int nowColor = mColorTempSelector.colorAtPercent(mColorVal);

		mLightSelector.setLightVal(mLightVal);

		float[] hsv = new float[3];
		Color.colorToHSV(nowColor, hsv);
		hsv[2] = (float) mLightVal / (float) 100;

		mImageView.setBackgroundColor(Color.HSVToColor(hsv));
	}

	@Override
	public void initViews(View parentView) {
		initCtrlView(parentView);
	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_24;
	}

	@Override
	protected void initCtrlView(View parentView) {
		mColorTempSelector = (ColorTempSelector) parentView
				.findViewById(R.id.color_temp_value);
		mLightSelector = (LightSelector) parentView
				.findViewById(R.id.color_temp_light);
		mImageView = (ImageView) parentView.findViewById(R.id.color_temp_icon);
		mLightLayout = (RelativeLayout) parentView
				.findViewById(R.id.color_temp_layout);
		mColorTempSelector.setBackColor(getResources().getColor(
				R.color.color_temp_back));
		mLightSelector.setBackColor(getResources().getColor(
				R.color.color_temp_back));
		mColorTempSelector
				.setSelectListener(new ColorTempSelector.SelectListener() {

					@Override
					public void onSelectNum(int num) {
						// Moving either selector only updates the fields and the preview; no
						// command is sent from these listeners.
						mColorVal = num;
						initUIData();
					}
				});
		mLightSelector.setSelectListener(new LightSelector.SelectListener() {

			@Override
			public void onSelectNum(int num) {
				mLightVal = num;
				initUIData();
			}
		});

		mLightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// If the light is off, it turns on at colour 50 and light 100; otherwise it sends
				// 0 and zeroes both fields. The preview is redrawn before the command goes out.
				int value = 0;
				if (mLightVal == 0) {
					value = defaultVal;
					mColorVal = 50;
					mLightVal = 100;
				} else {
					mColorVal = 0;
					mLightVal = 0;
					value = 0;
				}

				mService.acquireWifiLock();
				initUIData();
				int cmdId = mService.setElemState(mNid, mDid,
						mAreaId, mEType, mEpid, "1", value + "");
				((Main2Activity) getActivity())
						.showSubmitFailure(cmdId);

			}
		});

	}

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
	public void onUIElemsStateFail(String nid, String did, String area,
			String type, String error) {

	}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String area,
			String type, Map states, boolean isSet) {
		// Keeps only keys that start with this element's epid and posts only when at least one
		// matched.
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
			// Here key "1" carries the packed value, so "2" would unpack to colour 2 and light 0.
			// That success also asks the device for fresh state.
			if(cmdKey!=null && cmdVal!=null && cmdKey.equals("1") && cmdVal.equals("2")) {
				this.requestInfo();
			}
			Message msg = mHandler
					.obtainMessage(254);
			Map tmp = new HashMap();
			tmp.put(CommandUtils.joinKey(epid, cmdKey), cmdVal);
			msg.obj = tmp;
			msg.sendToTarget();
		}
	}

	@Override
	public void requestInfo() {
		// The state reply comes back later through onUIElemsStateSuccess, so initData here redraws
		// from the states already held.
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
		return R.layout.fragment_ctrl_type_24;
	}
}
