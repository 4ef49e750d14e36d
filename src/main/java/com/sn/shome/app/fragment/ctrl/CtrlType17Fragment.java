/*
 * Shows one element's commands as items in a DragGridView backed by CtrlItemAdapter. Tapping an
 * item sends that item's own epid, oid and value through mService.setElemState. State and study
 * callbacks are filtered to this area, type and element and posted to mHandler with codes 250–255.
 * mHandler passes all of them to handleSuperMessage without handling any itself.
 */
package com.sn.shome.app.fragment.ctrl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.sn.shome.R;
import com.sn.shome.app.adapter.CtrlItemAdapter;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.LayoutParamsUtil;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.DragGridView;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks.UIElemsListener;
import com.sn.shome.lib.service.callback.SmartCallbacks.UIStudyListener;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义控制(单项控制)
 */
public class CtrlType17Fragment extends BaseCtrlFragment implements
        OnClickListener, UIElemsListener, UIStudyListener {

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_17;
    }

    @Override
    protected void initCtrlView(View view) {
        // The grid reuses mItems and mElemRecord from the base class through the adapter and is
        // linked to the base scroll view.
        mContainer = (DragGridView) view.findViewById(R.id.container);
        mAdaptar = new CtrlItemAdapter(mContext, mItems, mElemRecord);
        mContainer.setAdapter(mAdaptar);
		mContainer.setScrollView(mScrollView);
    }

    /**
     * State from mElemState is applied before the click listener is installed.
     */
    @Override
    protected void initCtrlViewData() {
        initUI(mElemState);
        buildCtrlView();
    }

    private void buildCtrlView() {
        // 设置layout params
        LayoutParamsUtil.fillWidthParams();
        LayoutParamsUtil.fillWidthWeightParams();
        if (mItems != null) {
            int size = mItems.size();
            // Installed only when mItems exists. A position maps directly into mItems, so the list
            // must stay in the adapter's order.
            mContainer.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // canClick on the base class can veto the tap before any command is sent.
                    if (!canClick()) {
                        return;
                    }

                    mService.acquireWifiLock();
                    CommandSet c = (CommandSet) mItems.get(position);
                    if (mService != null && c != null) {
                        int ret;
                        // The item's own epid is sent, not mEpid, and so is its raw value; there
                        // is no next-value stepping here.
                        ret = mService.setElemState(mNid, mDid, mAreaId, mEType, c.getEpid(), c.getOid(), c.getValue());
                        ((Main2Activity) getActivity()).showSubmitFailure(ret);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onUIElemsStateFail(String nodeId, String gwId, String areaId,
                                   String dtype, String data) {

    }

    @Override
    public void onUIElemsStateSuccess(String nodeId, String gwId, String areaId,
                                      String dtype, Map map, boolean hasMore) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(dtype, mEType)) {
            Map changes = new HashMap();
            // Keys are cast to String. Only those that start with mEpid are forwarded, and code
            // 255 is posted only when at least one matched.
            for (Object key : map.keySet()) {
                if (CommandUtils.startsWithKey((String) key, mEpid)) {
                    changes.put(key, map.get(key));
                }
            }
            if (changes.size() > 0) {
                Message msg = mHandler.obtainMessage(255);
                msg.obj = changes;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onUISetElemStateFail(String nodeId, String gwId, String areaId,
                                     String dtype, String eid, String key, String value, String msg) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(dtype, mEType)
                && StringUtil.isEqualNullable(eid, mEpid)) {
            Message m = mHandler.obtainMessage(253);
            m.obj = msg;
            m.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateSuccess(String nodeId, String gwId, String areaId,
                                        String dtype, String eid, String name, String value) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(dtype, mEType)
                && StringUtil.isEqualNullable(eid, mEpid)) {
            Message m = mHandler.obtainMessage(254);
            Map<String, String> values = new HashMap<String, String>();
            values.put(CommandUtils.joinKey(eid, name), value);
            m.obj = values;
            m.sendToTarget();
        }
    }

    @Override
    public void onUIStudyEndFailure(String nodeId, String sceneEndTime) {
        if (StringUtil.isEqualNullable(mEpid, nodeId)) {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = sceneEndTime;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUIStudyEndSuccess(String nodeId) {
        if (StringUtil.isEqualNullable(mEpid, nodeId)) {
            Message msg = mHandler.obtainMessage(251);
            msg.obj = mContext.getString(R.string.end_study);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A failed study start posts code 250 with the response text, as the other study callbacks do
     * for their codes.
     */
    public void onUIStudyStartFailure(String nodeId, String response) {
        if (StringUtil.isEqualNullable(mEpid, nodeId)) {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUIStudyStartSuccess(String nodeId) {
        if (StringUtil.isEqualNullable(mEpid, nodeId)) {
            Message msg = mHandler
                    .obtainMessage(252);
            msg.obj = mContext
                    .getString(R.string.start_study);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Unlike the single-id call in CtrlType16Fragment, this request wraps mEpid in a one-item
     * list.
     */
    @Override
    public void requestInfo() {
        if (mService != null) {
            List<String> epids = new ArrayList<String>();
            epids.add(mEpid);
            int ret = mService.requestElemsState(mNid, mDid, mAreaId, mEType,
                    epids);
            ((Main2Activity) getActivity()).showSubmitFailure(ret);
        }
    }

    /**
     * This handler adds no cases of its own: every message code goes to the base class's
     * handleSuperMessage on the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            handleSuperMessage(msg);

        }
    };

}
