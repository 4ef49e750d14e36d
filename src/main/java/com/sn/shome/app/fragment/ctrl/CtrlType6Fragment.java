/*
 * Drives a device control page with an on/off image, a brightness seek bar and two delay-time
 * fields, each bound to a CommandSet record chosen by its oid ("1" switch, "2" brightness, "3" and
 * "4" delays). User actions either go to mService.setElemState or open RangValueSettingActivity.
 * Service callbacks are filtered by area, type and epid, then posted to mHandler, which merges
 * them into mStates and calls initData to redraw. While the seek bar is dragged, a background
 * thread resends the progress every 300 ms, and isReport keeps incoming reports from moving the
 * bar until the drag settles.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.RangValueSettingActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 开关、亮度调节及延时设置的控制页
 */
public class CtrlType6Fragment extends BaseCtrlFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SmartCallbacks.UIElemsListener {

    /**
     * 动作
     */
    private enum Cmd {
        /**
         * Values written for the switch oid "1": "1" turns it on and "0" turns it off; initData
         * draws any other value as close.
         */
        open("1"), close("0");

        private String key;

        private Cmd(String corValue) {
            this.key = corValue;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 开关
     */
    private ImageView mImageView;

    /**
     * 亮度seekbar
     */
    SeekBar mSeekBar = null;

    /**
     * 调速record
     */
    CommandSet mSeekRecord = null;

    /**
     * 是否更新调速界面设标识,过程中不可变
     */
    boolean isReport = true;

    /**
     * 时间配置部分
     */
    private LinearLayout timeSetLayout = null;

    /**
     * 设置延时开关record
     */
    private CommandSet upRecord = null;

    /**
     * 关闭
     */
    private CommandSet downRecord = null;

    /**
     * 打开时间
     */
    private TextView upTimeView = null;

    /**
     * 关闭
     */
    private TextView downTimeView = null;

    /**
     * Returning true makes the base class show the top image, which initData fills with a
     * brightness-level icon.
     */
    @Override
    protected boolean isTopImgShow() {
        return true;
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_6;
    }

    /**
     * Finds the widgets and registers this fragment as their click and seek bar listener;
     * initCtrlViewData and initData read these views, so this must run first.
     */
    @Override
    protected void initCtrlView(View rootView) {
        mImageView = (ImageView) rootView.findViewById(R.id.img_cmd);
        mImageView.setOnClickListener(this);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.light_seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);

        timeSetLayout = (LinearLayout) rootView.findViewById(R.id.time_layout);
        upTimeView = (TextView) rootView.findViewById(R.id.time_up);
        downTimeView = (TextView) rootView.findViewById(R.id.time_down);
        upTimeView.setOnClickListener(this);
        downTimeView.setOnClickListener(this);
    }

    /**
     * Sorts records from mItems by oid: "2" becomes mSeekRecord for brightness writes, and "1" is
     * stored as the switch image's tag, where onClick and initData read it back. If an oid appears
     * twice, the later record wins.
     */
    @Override
    protected void initCtrlViewData() {
        for (CommandSet record : (List<CommandSet>) mItems) {
            if (null != record.getOid() && record.getOid().equals("2")) {
                mSeekRecord = record;
            } else if (null != record.getOid() && record.getOid().equals("1")) {
                mImageView.setTag(record);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!canClick()) {
            return;
        }

        mService.acquireWifiLock();
        switch (v.getId()) {
            case R.id.img_cmd:
                // The switch record comes from the image tag set in initCtrlViewData; a null
                // result from getNextValue is shown as a parameter error instead of being sent.
                CommandSet record = (CommandSet) mImageView.getTag();
                String value = getNextValue(record);
                if (null == value) {
                    showToastMsg(R.string.params_error);
                } else if (mService != null) {
                    int fkId = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, record.getOid(), value);
                    ((Main2Activity) getActivity()).showSubmitFailure(fkId);
                }
                break;
            case R.id.time_up:
                // Opens the range setting screen for the delay-on record, passing the field's
                // current text (such as "5s") as the starting value only when it is not blank.
                if (upRecord != null) {
                    Intent intent = new Intent(getActivity(), RangValueSettingActivity.class);
                    intent.putExtra(IntentKey.record.getKeyName(), upRecord);
                    if (upTimeView.getText().toString().trim().length() != 0) {
                        intent.putExtra(IntentKey.value.getKeyName(), upTimeView.getText().toString().trim());
                    }
                    intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                    intent.putExtra(IntentKey.type.getKeyName(), mEType);
                    startActivity(intent);
                }
                break;
            case R.id.time_down:
                // Same flow as time_up, but for the delay-off record and its field.
                if (downRecord != null) {
                    Intent intent = new Intent(getActivity(), RangValueSettingActivity.class);
                    intent.putExtra(IntentKey.record.getKeyName(), downRecord);
                    if (downTimeView.getText().toString().trim().length() != 0) {
                        intent.putExtra(IntentKey.value.getKeyName(), downTimeView.getText().toString().trim());
                    }
                    intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                    intent.putExtra(IntentKey.type.getKeyName(), mEType);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 判断如果有延时开关、延时关闭，则显示
     */
    @Override
    protected void onMergeBtn() {
        // Builds upRecord and downRecord from the oid "3" and "4" items via Element.buildUiItem,
        // and reveals the time layout once either is found. It never hides the layout again, and
        // the last matching item of each oid wins.
        if (null != timeSetLayout) {
            for (int i = 0; i < mItems.size(); i++) {
                boolean isShow = false;
                CommandSet record = (CommandSet) mItems.get(i);
                String oid = record.getOid();
                /**
                 * 延时开关 延时关闭
                 */
                if ("3".equals(oid)) {
                    isShow = true;
                    upRecord = Element.buildUiItem(record);
                } else if ("4".equals(oid)) {
                    isShow = true;
                    downRecord = Element.buildUiItem(record);
                }

                if (isShow && timeSetLayout.getVisibility() == View.GONE) {
                    timeSetLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Starting a drag sets isThread so the worker loop runs, and clears isReport so state reports
     * stop moving the bar under the finger; each drag starts a new thread.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isThread = true;
        isReport = false;
        new Thread(sendStateRunable).start();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing isThread ends the worker loop after its current sleep; the final progress is
        // then sent once more here, e.g. progress 42 goes out as the string "42".
        isThread = false;
        if (mService != null) {
            int fkId = mService.setElemState(mNid, mDid, mAreaId, mEType,
                    mSeekRecord.getEpid(), mSeekRecord.getOid(), seekBar.getProgress() + "");
            ((Main2Activity) getActivity()).showSubmitFailure(fkId);
        }
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId, String tagEType, String errDesc) {

    }

    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId, String tagEType, Map states, boolean hasAck) {
        // Callbacks for other areas or element types are ignored.
        if (!StringUtil.isEqualNullable(areaId, mAreaId) || !StringUtil.isEqualNullable(tagEType, mEType)) {
            return;
        }

        // When hasAck is false, isReport goes back to true, so initData may move the seek bar
        // again.
        if (!hasAck) {
            isReport = true;
        }

        Map eStateMap = new HashMap();

        // Keeps only keys that CommandUtils.startsWithKey matches against mEpid, so other
        // endpoints' states never reach mStates; an empty result posts nothing.
        for (Iterator iterator = ((Set) states.keySet()).iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            // 只保留当前epid的状态
            if (CommandUtils.startsWithKey(key, mEpid)) {
                eStateMap.put(key, states.get(key));
            }
        }

        if (eStateMap.size() > 0) {
            Message msg = mHandler.obtainMessage(255);
            msg.obj = eStateMap;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId, String tagEType, String tagEpid, String tagOid, String value, String errDesc) {
        // Only failures for this fragment's area, type and epid are shown, as a toast through
        // message 253.
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(tagEType, mEType) && StringUtil
                .isEqualNullable(tagEpid, mEpid)) {
            Message msg = mHandler.obtainMessage(253);
            msg.obj = errDesc;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId, String tagEType, String tagEpid, String tagOid, String value) {
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(tagEType, mEType) && StringUtil
                .isEqualNullable(tagEpid, mEpid)) {
            // While a drag is running isReport is false, so successful writes are not echoed.
            // Otherwise the written value is merged under its joined epid/oid key as message 254.
            if (isReport) {
                Message msg = mHandler.obtainMessage(254);
                Map map = new HashMap();
                map.put(CommandUtils.joinKey(tagEpid, tagOid), value);
                msg.obj = map;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void requestInfo() {
        // Asks the service for this epid's states and redraws at once from whatever mStates
        // already holds; the answer arrives later through onUIElemsStateSuccess.
        if (mService != null) {
            List epids = new ArrayList();
            epids.add(mEpid);

            int fkId = mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
            ((Main2Activity) getActivity()).showSubmitFailure(fkId);

            initData();
        }
    }

    /**
     * 253: 提示错误信息；254、255: 合并状态并刷新界面
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's looper, so mStates changes and view updates from the service
            // callbacks and the worker thread all happen there.
            super.handleMessage(msg);
            switch (msg.what) {
                case 253:
                    showToastMsg((String) msg.obj);
                    break;
                case 254:
                case 255:
                    if (msg.obj != null) {
                        Map map = (Map) msg.obj;
                        mStates.putAll(map);
                        initData();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化数据
     */
    final void initData() {
        String value;
        // Walks every stored state and updates the widget whose oid key under mEpid matches; keys
        // for other oids are skipped.
        for (Iterator iterator = this.mStates.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            value = (String) this.mStates.get(key);
            if (key.equals(CommandUtils.joinKey(this.mEpid, "2"))) {
                try {
                    // During a drag (isReport false) the bar is left alone, but the top icon below
                    // still follows the value.
                    if (this.isReport) {
                        this.mSeekBar.setProgress(Integer.valueOf(value).intValue());
                    }

                    // Maps the value to an icon level by tens, rounding up: 0 stays "0", 37 gives
                    // ceil(3.7) = 4, and 100 gives 10. A non-numeric value throws and is only
                    // printed.
                    String voice = "0";
                    int progress = Integer.valueOf(value).intValue();
                    if (progress != 0) {
                        voice = (int) Math.ceil(progress / 10.0) + "";
                    }

                    int iconId = IconResolver.getCtrlIconId(this.mContext, this.mEType, voice);
                    ImageViewUtil.setImageResourceOrClear(this.mTopImageView, iconId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (key.equals(CommandUtils.joinKey(this.mEpid, "1"))) {
                CommandSet record = (CommandSet) this.mImageView.getTag();
                // Without a tagged switch record, this break leaves the whole loop, so later keys
                // are not applied on this pass.
                if (record == null) {
                    break;
                }

                // The icon comes from getValue on the record, not from this map entry; anything
                // other than "1" is drawn as closed.
                String eValue = this.getValue(record);
                if (!Cmd.open.getKey().equals(eValue)) {
                    eValue = Cmd.close.getKey();
                }

                int iconId = IconResolver.getCmdIconIdByType(this.mContext, this.mEType, eValue);
                ImageViewUtil.setImageResourceOrClear(this.mImageView, iconId);
            } else if (key.equals(CommandUtils.joinKey(this.mEpid, "3"))) {
                // Delay values are shown in seconds with an "s" suffix, e.g. "5" becomes "5s".
                this.upTimeView.setText(value + "s");
            } else if (key.equals(CommandUtils.joinKey(this.mEpid, "4"))) {
                this.downTimeView.setText(value + "s");
            }
        }
    }

    /**
     * Keeps sendStateRunable looping; it is set true when a seek bar touch starts and false when
     * it stops.
     */
    boolean isThread = false;

    /**
     * 调速
     */
    private Runnable sendStateRunable = new Runnable() {
        public void run() {
            try {
                // Every 300 ms while the drag lasts, sends the current progress and posts a local
                // state through message 255. The switch is set to "1" when progress is above 0,
                // else "0", plus the progress itself, so the UI updates before any report arrives.
                while (isThread) {
                    mService.setElemState(mNid, mDid,
                            mAreaId, mEType, mSeekRecord.getEpid(), mSeekRecord.getOid(),
                            mSeekBar.getProgress() + "");
                    Map map = new HashMap();
                    if (mSeekBar.getProgress() == 0) {
                        map.put(CommandUtils.joinKey(mEpid, "1"), "0");
                    } else {
                        map.put(CommandUtils.joinKey(mEpid, "1"), "1");
                    }
                    map.put(CommandUtils.joinKey(mEpid, "2"), mSeekBar.getProgress() + "");
                    Message msg = mHandler.obtainMessage(255);
                    msg.obj = map;
                    msg.sendToTarget();
                    Thread.sleep(300);
                }
                // After the drag ends, waits 2 s, then re-enables isReport unless a new drag has
                // started meanwhile, and requests fresh state for this epid.
                Thread.sleep(2000);
                List epids = new ArrayList();
                epids.add(mEpid);
                if (!isThread) {
                    isReport = true;
                }
                mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
