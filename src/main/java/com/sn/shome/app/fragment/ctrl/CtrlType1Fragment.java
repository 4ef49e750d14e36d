/*
 * Controls a two-state element through one command, the first entry of mItems, which is kept as
 * the tag of mImageView and read back on every click and redraw. Curtains show a panel with open
 * and close buttons and a sub icon set by level. Other element types show one toggle image plus a
 * top icon. Clicks send a value to the service. The set and state callbacks, filtered to this
 * area, element type and endpoint, post maps that mHandler merges into mStates before initData
 * redraws the icons.
 */
package com.sn.shome.app.fragment.ctrl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtrlType1Fragment extends BaseCtrlFragment implements
        View.OnClickListener, SmartCallbacks.UIElemsListener {

    /**
     * Maps the two states to the values sent and stored: open is "1" and close is "0". onClick
     * uses the same literals for the curtain buttons.
     */
    private enum Cmd {
        open("1"), close("0");

        private String key;

        Cmd(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A confirmed set (254) and a fetched state (255) both carry a key-to-value map.
                // It is merged into mStates so that getValue sees it when initData redraws.
                case 254:
                case 255:
                    if (msg.obj != null) {
                        Map newState = (Map) msg.obj;
                        mStates.putAll(newState);
                        initData();
                    }
                    break;
                // 253 carries the error text from onUISetElemStateFail, and any other message code
                // is ignored.
                case 253:
                    showToastMsg((String) msg.obj);
                    break;
            }
        }
    };

    private void buildCtrlView() {
        CommandSet open = null;
        // Only the first command is used. With no items the tag stays null, so initData draws
        // nothing and the open and close buttons show a parameter error.
        if (mItems != null && mItems.size() > 0) {
            open = (CommandSet) mItems.get(0);
            mImageView.setTag(open);
        } else {
            showToastMsg(R.string.params_error);
        }
        // Non-curtain types get the single toggle image. Curtains clear the container margins,
        // hide the top image and the toggle, and show the curtain panel with its sub icon.
        if (!ElemType.Curtain.getCode().equals(mEType)) { // 不是电动窗帘
            mImageView.setVisibility(View.VISIBLE);
            mCurtainLayout.setVisibility(View.GONE);
            subIcon.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainner.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mContainner.setLayoutParams(params);
            mTopImageView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            subIcon.setVisibility(View.VISIBLE);
            mCurtainLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 初始化窗帘与其他类别电器的UI状态 */
    final void initData() {
        CommandSet open = (CommandSet) mImageView.getTag();
        if (open != null) {
            String value = getValue(open);
            // Any value other than "1", including null or an unknown string, counts as closed. A
            // curtain reading "2" therefore shows sub icon level 3, and one reading "1" shows
            // level 0.
            if (!Cmd.open.getKey().equals(value)) {
                value = Cmd.close.getKey();
            }
            if (ElemType.Curtain.getCode().equals(mEType)) {// 电动窗帘
                if (Cmd.close.getKey().equals(value)) {
                    subIcon.setImageLevel(3);
                } else {
                    subIcon.setImageLevel(0);
                }
            } else {
                // 设置控制命令图标
                int cmdId = IconResolver.getCmdIconIdByType(mContext, mEType, value);
                // The command icon and the top icon are both picked from the element type and the
                // normalised value, so a missing or unexpected state draws the closed-state icons.
                ImageViewUtil.setImageResourceOrClear(mImageView, cmdId);
                // 设置顶部控制图标
                int imgId = IconResolver.getCtrlIconId(mContext, mEType, value);
                ImageViewUtil.setImageResourceOrClear(mTopImageView, imgId);
            }
        }
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_1;
    }

    @Override
    protected void initCtrlView(View view) {
        // These views must be bound here before buildCtrlView and initData run, because both use
        // them directly.
        mImageView = (ImageView) view.findViewById(R.id.img_cmd);
        mImageView.setOnClickListener(this);

        mCurtainLayout = (LinearLayout) view.findViewById(R.id.container);
        openImg = (ImageView) view.findViewById(R.id.btn_open);
        closeImg = (ImageView) view.findViewById(R.id.btn_close);
        subIcon = (ImageView) view.findViewById(R.id.sub_icon);
        openImg.setOnClickListener(this);
        closeImg.setOnClickListener(this);
    }

    @Override
    protected void initCtrlViewData() {
        buildCtrlView();
    }

    /**
     * Bound in initCtrlView. mImageView also carries the active CommandSet as its tag.
     */
    private ImageView mImageView;
    private LinearLayout mCurtainLayout;
    private ImageView openImg;
    private ImageView closeImg;
    private ImageView subIcon;

    @Override
    protected boolean isTopImgShow() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (canClick()) {
            mService.acquireWifiLock();

            // The command is read from the tag set in buildCtrlView, and its next value is worked
            // out before the clicked view is checked, though only the toggle image uses it.
            CommandSet currentSet = (CommandSet) mImageView.getTag();
            String nextValue = getNextValue(currentSet);

            switch (v.getId()) {
                // The toggle image sends whatever getNextValue gives for the current state, and a
                // null result sends nothing.
                case R.id.img_cmd:
                    if (nextValue == null) {
                        showToastMsg(R.string.params_error);
                    } else if (mService != null) {
                        int code = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,
                                currentSet.getCmdName(), nextValue);
                        ((Main2Activity) getActivity()).showSubmitFailure(code);
                    }
                    break;
                // The curtain buttons send fixed values, "1" to open and "0" to close, with the
                // toggle's command name, whatever the current state is.
                case R.id.btn_open:
                    if (currentSet == null) {
                        showToastMsg(R.string.params_error);
                    } else if (mService != null) {
                        int code = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,
                                currentSet.getCmdName(), "1");
                        ((Main2Activity) getActivity()).showSubmitFailure(code);
                    }
                    break;
                case R.id.btn_close:
                    if (currentSet == null) {
                        showToastMsg(R.string.params_error);
                    } else if (mService != null) {
                        int code = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,
                                currentSet.getCmdName(), "0");
                        ((Main2Activity) getActivity()).showSubmitFailure(code);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean initImmersionModel() {
        boolean res = false;
        // Returns true whenever the fragment is attached to an activity. Only curtains change the
        // action bar colour, and the cast assumes the host is a Main2Activity.
        if (getActivity() != null) {
            if (ElemType.Curtain.getCode().equals(mEType)) {
                ((Main2Activity) getActivity()).setActionBarColor(getResources().getColor(
                        R.color.curtain_icon_back));
            }
            res = true;
        }
        return res;
    }

    @Override
    public void requestInfo() {
        if (mService != null) {
            List<String> epids = new ArrayList<String>();
            epids.add(mEpid);
            int code = mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
            ((Main2Activity) getActivity()).showSubmitFailure(code);
            // initData runs right after the request with what mStates already holds, so the icons
            // show the cached state until a state message reaches mHandler.
            initData();
        }
        // Runs even when no service is set, so a curtain's action bar colour is applied either
        // way.
        initImmersionModel();
    }

    /** 请求单个UI元素的状态失败 */
    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId,
                                   String elemType, String epid) {
    }

    /** 请求单个UI元素的状态成功 */
    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId,
                                      String elemType, Map states, boolean isCtrl) {
        // Nid and did are not compared, and the endpoint is matched for each key through
        // CommandUtils.startsWithKey. Nothing is posted when no key matches.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(elemType, mEType)) {
            Map expectedVals = new HashMap();
            for (Object key : states.keySet()) {
                String k = (String) key;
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

    /**
     * 设置单个UI元素的状态失败
     */
    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId,
                                     String elemType, String epid, String cmdName, String val, String errMsg) {
        // Failures for any other area, element type or endpoint are ignored.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(elemType, mEType)
                && StringUtil.isEqualNullable(epid, mEpid)) {
            Message msg = mHandler.obtainMessage(253);
            msg.obj = errMsg;
            msg.sendToTarget();
        }
    }

    /**
     * 设置单个UI元素的状态成功
     */
    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId,
                                        String elemType, String epid, String cmdName, String val) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(elemType, mEType)
                && StringUtil.isEqualNullable(epid, mEpid)) {
            // The confirmed value is wrapped in a one-entry map keyed by joinKey of endpoint and
            // command name, the same key-to-value form handleMessage merges for state replies.
            Message msg = mHandler.obtainMessage(254);
            Map newVal = new HashMap();
            newVal.put(CommandUtils.joinKey(epid, cmdName), val);
            msg.obj = newVal;
            msg.sendToTarget();
        }
    }

}
