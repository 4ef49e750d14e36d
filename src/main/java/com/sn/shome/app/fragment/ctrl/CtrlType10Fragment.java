/*
 * Drives a TV-style remote page: each CommandSet is bound to a fixed button by its oid, and
 * sending works by reading that record back from the view's tag. onMergeBtn walks the inherited
 * mItems and tags and re-colours the power, mute, volume, seekbar, direction pad, back, up/down,
 * menu and number-pad controls. It merges repeated power, mute and kind "26" records into the
 * first one and leaves every unbound record in mItems for the "more" picker. setUIStudyEnable
 * repeats the same binding for study mode, and initButton greys everything out again. Service
 * callbacks are filtered by area, type and endpoint, then posted to mHandler as messages 250 to
 * 255.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.BottomNumActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.CmdDirection;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CtrlType10Fragment extends BaseCtrlFragment implements View.OnClickListener, SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {
    RelativeLayout backLayout = null;
    private ImageView mBackView;
    private ImageView mMenuView;
    private ImageView mMoreView;
    private ImageView mPowerView;
    private ImageView mAddView;
    SeekBar mSeekBar;
    private ImageView mDelView;
    private ImageView mMuteView;
    private LinearLayout cmdLayout;
    private ImageView mLastView;
    private ImageView mNextView;
    private ImageView mNumView;
    private CmdDirection mDirection = null;
    /**
     * Maps each CmdDirection.Direction to the record sent when that pad direction is tapped.
     * initButton never clears it, so an entry stays until a later record for the same direction
     * overwrites it.
     */
    Map directionCmdMap = new HashMap();
    /**
     * Holds the number-key records (oid 6 to 15) collected by onMergeBtn and setUIStudyEnable.
     * They are handed whole to BottomNumActivity and are cleared by initButton.
     */
    List numRecords = new ArrayList();
    /**
     * First oid "1" record seen. Later oid "1" records with a new value are folded into it as
     * extra names and ids instead of getting their own button.
     */
    CommandSet powerRecord = null;
    CommandSet muteRecord = null;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * the fragment. This lets the service callbacks below touch views safely through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 251 (study ended successfully) resets every button here. Every message,
            // including 251, is then also passed to handleSuperMessage, so the base class still
            // sees it.
            super.handleMessage(msg);
            switch (msg.what) {
                // study ended: reset all buttons
                case 251: {
                    initButton();
                    break;
                }
            }
            handleSuperMessage(msg);
        }
    };

    /**
     * Turns each number record's oid into a zero-based key index by subtracting 6, so oid "6"
     * gives 0 and oid "15" gives 9. A record whose oid fails to parse is logged and skipped, so
     * the list can be shorter than numRecords.
     */
    private ArrayList getNumList() {
        ArrayList clts = new ArrayList();
        for (Iterator it = numRecords.iterator(); it.hasNext(); ) {
            CommandSet rd = (CommandSet) it.next();
            try {
                Integer value = Integer.valueOf(rd.getOid()) - 6;
                clts.add(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clts;
    }

    /**
     * Resets the page to the all-disabled state by dropping the number, power and mute records and
     * greying each button. Needs initViews to have assigned the views first. View tags and
     * directionCmdMap are left untouched.
     */
    final void initButton() {
        numRecords.clear();
        powerRecord = null;
        muteRecord = null;
        ImageViewUtil.grayOut(mBackView);
        ImageViewUtil.grayOut(mMenuView);
        ImageViewUtil.grayOut(mMoreView);
        ImageViewUtil.grayOut(mPowerView);
        ImageViewUtil.grayOut(mAddView);
        ImageViewUtil.grayOut(mDelView);
        ImageViewUtil.grayOut(mMuteView);
        ImageViewUtil.grayOut(mLastView);
        ImageViewUtil.grayOut(mNextView);
        ImageViewUtil.grayOut(mNumView);
        // Disables every direction first and redraws the pad only once at the end.
        for (CmdDirection.Direction drt : CmdDirection.Direction.values()) {
            mDirection.disableDirection(drt);
        }
        mDirection.refresh();
        // The seekbar gets the disabled thumb drawable. onMergeBtn swaps it back only when an oid
        // "5" record exists.
        mSeekBar.setEnabled(false);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.tv_thumb_unable));

    }

    /**
     * 判断控制指令是否是遥控器按键。
     *
     * @param kind 控制指令
     * @return true:是遥控器按键；false:不是；
     */
    private boolean isNum(String kind) {
        // Parses the oid twice. Both "6" and "15" return true, while "5" and "16" return false. A
        // null or non-numeric oid throws NumberFormatException, which is caught and yields false.
        try {
            if (Integer.valueOf(kind) >= 6 && Integer.valueOf(kind) <= 15) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_10;
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_16;
    }

    @Override
    protected void initCtrlView(View inflate) {
    }

    @Override
    protected void initCtrlViewData() {
    }

    /**
     * 实现沉浸式状态栏
     */
    @Override
    public boolean initImmersionModel() {
        // Casts the host to Main2Activity to tint the action bar. Returns false without tinting
        // while the fragment is detached.
        if (getActivity() != null) {
            ((Main2Activity) getActivity()).setActionBarColor(getResources().getColor(R.color.tv_back));
            return true;
        }
        return false;
    }

    @Override
    public void initUIData() {
        initImmersionModel();
    }

    @Override
    public void initViews(View view) {
        // Sets the inherited isNewUI flag before any binding happens.
        isNewUI = true;
        backLayout = view.findViewById(R.id.layout_back);
        mBackView = view.findViewById(R.id.tv_back);
        mMenuView = view.findViewById(R.id.tv_menu);
        mMoreView = view.findViewById(R.id.tv_more);
        mPowerView = view.findViewById(R.id.tv_power);
        mAddView = view.findViewById(R.id.tv_add);
        mDelView = view.findViewById(R.id.tv_del);
        mMuteView = view.findViewById(R.id.tv_mute);
        mSeekBar = view.findViewById(R.id.tv_seekbar);
        mDirection = view.findViewById(R.id.tv_direction);
        cmdLayout = view.findViewById(R.id.cmd_layout);
        mLastView = view.findViewById(R.id.tv_up);
        mNextView = view.findViewById(R.id.tv_down);
        mNumView = view.findViewById(R.id.tv_num);
        mBackView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mPowerView.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mDelView.setOnClickListener(this);
        mMuteView.setOnClickListener(this);
        mLastView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        mNumView.setOnClickListener(this);
        mDirection.setColors(getResources().getColor(R.color.tv_outside), getResources().getColor(R.color.tv_back), getResources().getColor(R.color.tv_outside_press));
        // Taps on a direction with no record in directionCmdMap do nothing. Otherwise the next
        // value for that record comes from getNextValue and is sent through setElemState, and the
        // result code goes to showSubmitFailure.
        mDirection.setClickListener(new CmdDirection.DirectionClickListener() {
            @Override
            public void onDirectionClick(CmdDirection.Direction direction) {
                if (directionCmdMap.containsKey(direction)) {
                    mService.acquireWifiLock();
                    CommandSet record = (CommandSet) directionCmdMap.get(direction);
                    if (record != null && mService != null) {
                        String value = getNextValue(record);
                        int result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, record.getOid(), value);
                        ((Main2Activity) getActivity()).showSubmitFailure(result);
                    }
                }
            }
        });
        // Only onStopTrackingTouch sends anything, so dragging produces one command on release
        // rather than one per progress step.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The tag is set only by onMergeBtn's oid "5" branch, and only after its range
                // parsed. Until then, releasing the bar sends nothing.
                if (mSeekBar.getTag() != null && mSeekBar.getTag() instanceof CommandSet) {
                    CommandSet rd = (CommandSet) mSeekBar.getTag();

                    try {
                        String sceneId = rd.getValue();
                        // The record value is a "min~max" range and progress is offset by min. For
                        // example, with "10~60" onMergeBtn sets max to 50, and releasing at
                        // progress 20 sends "30". A malformed range is caught and logged.
                        String[] scopes = sceneId.split("~");
                        int prLength = seekBar.getProgress() + Integer.valueOf(scopes[0]);
                        int result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, rd.getOid(), prLength + "");
                        ((Main2Activity) getActivity()).showSubmitFailure(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Order matters here: everything is greyed and cleared first, then onMergeBtn re-enables
        // only the controls that have records. Running them the other way round would leave the
        // whole page disabled.
        initButton();
        onMergeBtn();
    }

    @Override
    public void onClick(View view) {
        mService.acquireWifiLock();
        // The command-layout height plus the tab-layout height is passed to both bottom activities
        // under the value key.
        int cmdH = cmdLayout.getHeight() + ((Main2Activity) getActivity()).getTabLayoutHeight();
        if (view.getId() == R.id.tv_num) {
            Intent intent = new Intent(mContext, BottomNumActivity.class);
            intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
            intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            intent.putExtra(IntentKey.type.getKeyName(), mEType);
            intent.putExtra(IntentKey.value.getKeyName(), cmdH);
            // BottomNumActivity receives the number records together with the matching zero-based
            // indexes from getNumList.
            intent.putExtra(IntentKey.record.getKeyName(), (ArrayList) numRecords);
            intent.putExtra(IntentKey.clz.getKeyName(), getNumList());
            startActivity(intent);
        } else if (view.getId() == R.id.tv_more) {
            Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
            // After onMergeBtn has run, mItems holds only the records not bound to a fixed button,
            // so "more" lists just those, with type 1.
            intent.putExtra(IntentKey.record.getKeyName(), (ArrayList) mItems);
            intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
            intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
            intent.putExtra(IntentKey.type.getKeyName(), 1);
            intent.putExtra(IntentKey.value.getKeyName(), cmdH);
            startActivity(intent);
        } else if (mService != null && (view.getTag() != null && view.getTag() instanceof CommandSet)) {
            CommandSet record = (CommandSet) view.getTag();
            // In control mode "1", a record whose getIds() list has more than one entry opens
            // a picker (type 2) instead of sending directly.
            if ("1".equals(mElemRecord.getCtrlMode()) && record.getIds().size() > 1) {
                // Type 2 opens the picker for this single merged record, for example a power
                // record that collected two ids.
                Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
                intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
                intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
                intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                intent.putExtra(IntentKey.value.getKeyName(), cmdH);
                intent.putExtra(IntentKey.record.getKeyName(), (CommandSet) view.getTag());
                intent.putExtra(IntentKey.type.getKeyName(), 2);
                intent.putExtra(IntentKey.value.getKeyName(), cmdH);
                startActivity(intent);
            } else {
                // Single-id records, or any record when the control mode is not "1", are sent
                // immediately with the value from getNextValue.
                String value = getNextValue(record);
                int result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, record.getOid(), value);
                ((Main2Activity) getActivity()).showSubmitFailure(result);
            }
        }
    }


    @Override
    protected void onMergeBtn() {
        // Skipped until initViews has assigned cmdLayout, so calling this earlier has no effect.
        if (cmdLayout != null) {
            List ncds = new ArrayList();
            // first kind "26" record; later ones are merged into it
            CommandSet mr = null;
            // Branches are tested in order, and isNum comes after the explicit oids and before
            // "26". An oid with no branch, such as "24", falls to the final else and lands in the
            // "more" list.
            for (Iterator it = mItems.iterator(); it.hasNext(); ) {
                CommandSet record = (CommandSet) it.next();
                if ("1".equals(record.getOid())) {
                    if (powerRecord == null) {
                        powerRecord = record;
                        mPowerView.setTag(powerRecord);
                        ImageViewUtil.restoreColor(mPowerView);
                    } else if (!powerRecord.getIds().contains(record.getValue())) {
                        powerRecord.addName(record.getNickname());
                        powerRecord.addId(record.getValue());
                    }
                } else if ("2".equals(record.getOid())) {
                    if (muteRecord == null) {
                        muteRecord = record;
                        mMuteView.setTag(record);
                        ImageViewUtil.restoreColor(mMuteView);
                    } else if (!muteRecord.getIds().contains(record.getValue())) {
                        muteRecord.addName(record.getNickname());
                        muteRecord.addId(record.getValue());
                    }
                } else if ("3".equals(record.getOid())) {
                    mAddView.setTag(record);
                    ImageViewUtil.restoreColor(mAddView);
                } else if ("4".equals(record.getOid())) {
                    mDelView.setTag(record);
                    ImageViewUtil.restoreColor(mDelView);
                } else if ("5".equals(record.getOid())) {
                    mSeekBar.setEnabled(true);
                    mSeekBar.setThumb(getResources().getDrawable(R.drawable.tv_thumb));
                    String value = record.getValue();
                    try {
                        String[] scopes = value.split("~");
                        // Range "0~100" gives max 100, and range "10~60" gives max 50; progress is
                        // later shifted back by min. If parsing fails, the bar stays enabled but
                        // untagged.
                        int max = Integer.valueOf(scopes[1]);
                        int min = Integer.valueOf(scopes[0]);
                        mSeekBar.setTag(record);
                        mSeekBar.setMax(max - min);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("16".equals(record.getOid())) {
                    mDirection.enableDirection(CmdDirection.Direction.up);
                    directionCmdMap.put(CmdDirection.Direction.up, record);
                } else if ("17".equals(record.getOid())) {
                    mDirection.enableDirection(CmdDirection.Direction.down);
                    directionCmdMap.put(CmdDirection.Direction.down, record);
                } else if ("18".equals(record.getOid())) {
                    mDirection.enableDirection(CmdDirection.Direction.left);
                    directionCmdMap.put(CmdDirection.Direction.left, record);
                } else if ("19".equals(record.getOid())) {
                    mDirection.enableDirection(CmdDirection.Direction.right);
                    directionCmdMap.put(CmdDirection.Direction.right, record);
                } else if ("20".equals(record.getOid())) {
                    mDirection.enableDirection(CmdDirection.Direction.sure);
                    directionCmdMap.put(CmdDirection.Direction.sure, record);
                } else if ("21".equals(record.getOid())) {
                    mBackView.setTag(record);
                    ImageViewUtil.restoreColor(mBackView);
                } else if ("22".equals(record.getOid())) {
                    mLastView.setTag(record);
                    ImageViewUtil.restoreColor(mLastView);
                } else if ("23".equals(record.getOid())) {
                    mNextView.setTag(record);
                    ImageViewUtil.restoreColor(mNextView);
                } else if ("25".equals(record.getOid())) {
                    mMenuView.setTag(record);
                    ImageViewUtil.restoreColor(mMenuView);
                } else if (isNum(record.getOid())) {
                    numRecords.add(record);
                    // All ten number oids share the single number-pad button, which is enabled as
                    // soon as any one of them is present.
                    ImageViewUtil.restoreColor(mNumView);
                } else if ("26".equals(record.getOid())) {
                    // Only the first kind "26" record reaches the "more" list. Later ones with new
                    // values become extra ids on it, so the picker path in onClick can offer them.
                    if (mr == null) {
                        ncds.add(record);
                        mr = record;
                    } else if (!mr.getIds().contains(record.getValue())) {
                        mr.addName(record.getNickname());
                        mr.addId(record.getValue());
                    }
                } else {
                    ncds.add(record);
                }
            }
            // Replaces the inherited list with only the unbound records. A second pass over mItems
            // therefore no longer sees the button records and cannot rebind them.
            mItems = ncds;
            if (mItems.size() > 0) {
                ImageViewUtil.restoreColor(mMoreView);
            }
            // Direction enables above only change state, so this single refresh redraws the pad.
            mDirection.refresh();
        }
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId, String eType, String epId) {
    }

    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId, String eType, Map elems, boolean bAll) {
        // Keeps only keys that CommandUtils.startsWithKey matches against this endpoint. Message
        // 255 is posted only when at least one key matches, and it carries the filtered map.
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType)) {
            Map tmpMap = new HashMap();
            for (Iterator it = elems.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                if (CommandUtils.startsWithKey(key, mEpid)) {
                    tmpMap.put(key, elems.get(key));
                }
            }
            if (tmpMap.size() > 0) {
                Message msg = mHandler.obtainMessage(255);
                msg.obj = tmpMap;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId, String eType, String epId, String field, String bnStringContent, String status) {
        // Reports a failed set for this exact area, type and endpoint as message 253, with the
        // status string as its object.
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType) && StringUtil.isEqualNullable(epId, mEpid)) {
            Message msg = mHandler.obtainMessage(253);
            msg.obj = status;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId, String eType, String epId, String field, String bnStringContent) {
        // Wraps the confirmed value in a one-entry map keyed by CommandUtils.joinKey(epId, field)
        // and posts it as message 254.
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(eType, mEType) && StringUtil.isEqualNullable(epId, mEpid)) {
            Message msg = mHandler.obtainMessage(254);
            Map map = new HashMap();
            map.put(CommandUtils.joinKey(epId, field), bnStringContent);
            msg.obj = map;
            msg.sendToTarget();

        }
    }

    @Override
    public void onUIStudyEndFailure(String epId, String reason) {
        // Both start and end failures share message 250 with the reason text, so the handler
        // cannot tell them apart.
        if (StringUtil.isEqualNullable(mEpid, epId)) {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = reason;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUIStudyEndSuccess(String epId) {
        if (StringUtil.isEqualNullable(mEpid, epId)) {
            // Message 251 is the one mHandler intercepts to call initButton before passing it on.
            Message msg = mHandler.obtainMessage(251);
            msg.obj = mContext.getString(R.string.end_study);
            mHandler.sendMessage(msg);
        }
    }

    public void onUIStudyStartFailure(String epId, String reason) {
        if (StringUtil.isEqualNullable(mEpid, epId)) {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = reason;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUIStudyStartSuccess(String epId) {
        // Message 252 carries the start-study string. Unlike 251, it does not reset the buttons
        // here.
        if (StringUtil.isEqualNullable(mEpid, epId)) {
            Message msg = mHandler.obtainMessage(252);
            msg.obj = mContext.getString(R.string.start_study);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void requestInfo() {
        // Asks the service for this endpoint's element states, and the result code goes to
        // showSubmitFailure. Nothing is sent while mService is null.
        if (mService != null) {
            int result = mService.requestElemsState(mNid, mDid, mAreaId, mEType, mEpid);
            ((Main2Activity) getActivity()).showSubmitFailure(result);
        }
    }

    @Override
    protected void setUIStudyEnable(List commands) {
        // Runs the base handling first, then rebinds the buttons from the study command list. It
        // uses enableView and unblockDirection where onMergeBtn uses restoreColor and
        // enableDirection.
        super.setUIStudyEnable(commands);
        List ncds = new ArrayList();
        // first kind "26" record; later ones are merged into it
        CommandSet mr = null;
        for (Iterator it = commands.iterator(); it.hasNext(); ) {
            CommandSet record = (CommandSet) it.next();
            // powerRecord and muteRecord are only cleared by initButton. If they still hold
            // earlier records, incoming ones merge into those instead of being retagged.
            if ("1".equals(record.getOid())) {
                if (powerRecord == null) {
                    powerRecord = record;
                    mPowerView.setTag(powerRecord);
                    ImageViewUtil.enableView(mPowerView);
                } else if (!powerRecord.getIds().contains(record.getValue())) {
                    powerRecord.addName(record.getNickname());
                    powerRecord.addId(record.getValue());
                }
            } else if ("2".equals(record.getOid())) {
                if (muteRecord == null) {
                    muteRecord = record;
                    mMuteView.setTag(record);
                    ImageViewUtil.enableView(mMuteView);
                } else if (!muteRecord.getIds().contains(record.getValue())) {
                    muteRecord.addName(record.getNickname());
                    muteRecord.addId(record.getValue());
                }
            } else if ("3".equals(record.getOid())) {
                mAddView.setTag(record);
                ImageViewUtil.enableView(mAddView);
            } else if ("4".equals(record.getOid())) {
                mDelView.setTag(record);
                ImageViewUtil.enableView(mDelView);
            } else if ("16".equals(record.getOid())) {
                mDirection.unblockDirection(CmdDirection.Direction.up);
                directionCmdMap.put(CmdDirection.Direction.up, record);
            } else if ("17".equals(record.getOid())) {
                mDirection.unblockDirection(CmdDirection.Direction.down);
                directionCmdMap.put(CmdDirection.Direction.down, record);
            } else if ("18".equals(record.getOid())) {
                mDirection.unblockDirection(CmdDirection.Direction.left);
                directionCmdMap.put(CmdDirection.Direction.left, record);
            } else if ("19".equals(record.getOid())) {
                mDirection.unblockDirection(CmdDirection.Direction.right);
                directionCmdMap.put(CmdDirection.Direction.right, record);
            } else if ("20".equals(record.getOid())) {
                mDirection.unblockDirection(CmdDirection.Direction.sure);
                directionCmdMap.put(CmdDirection.Direction.sure, record);
            } else if ("21".equals(record.getOid())) {
                mBackView.setTag(record);
                ImageViewUtil.enableView(mBackView);
            } else if ("22".equals(record.getOid())) {
                mLastView.setTag(record);
                ImageViewUtil.enableView(mLastView);
            } else if ("23".equals(record.getOid())) {
                mNextView.setTag(record);
                ImageViewUtil.enableView(mNextView);
            } else if ("25".equals(record.getOid())) {
                mMenuView.setTag(record);
                ImageViewUtil.enableView(mMenuView);
            } else if (isNum(record.getOid())) {
                numRecords.add(record);
                ImageViewUtil.enableView(mNumView);
            } else if ("26".equals(record.getOid())) {
                if (mr == null) {
                    ncds.add(record);
                    mr = record;
                } else if (!mr.getIds().contains(record.getValue())) {
                    mr.addName(record.getNickname());
                    mr.addId(record.getValue());
                }
            } else {
                ncds.add(record);
            }
        }
        // As in onMergeBtn, mItems is replaced by only the unbound study commands, so the "more"
        // picker shows just those.
        mItems = ncds;
        if (mItems.size() > 0) {
            ImageViewUtil.enableView(mMoreView);
        }
        mDirection.refresh();
    }
}
