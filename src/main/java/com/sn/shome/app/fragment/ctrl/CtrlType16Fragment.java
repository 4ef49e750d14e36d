/*
 * Drives an amplifier control screen: it binds a fixed set of image buttons, a direction pad and a
 * vertical volume bar to the element's commands, and sends the chosen value through
 * mService.setElemState. initViews first calls initButton to gray everything out and clear the
 * merged records, then onMergeBtn sorts the CommandSets in mItems by oid onto views, view tags or
 * directionCmdMap, leaving only unmatched commands in mItems for the "more" screen. Service
 * callbacks keep only results for this area, type and element and post them to mHandler with codes
 * 250–255. mHandler resets the buttons on code 251 and passes every message to handleSuperMessage.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.CmdDirection;
import com.sn.shome.app.widgets.CmdDirection.Direction;
import com.sn.shome.app.widgets.CmdDirection.DirectionClickListener;
import com.sn.shome.app.widgets.VerticalSeekBar;
import com.sn.shome.app.widgets.VerticalSeekBar.StopTrackingListener;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks.UIElemsListener;
import com.sn.shome.lib.service.callback.SmartCallbacks.UIStudyListener;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功放(功放控制)
 *
 */
public class CtrlType16Fragment extends BaseCtrlFragment implements OnClickListener, UIElemsListener, UIStudyListener {
    /**
     * Each button starts grayed by initButton and becomes usable once onMergeBtn or
     * setUIStudyEnable stores a CommandSet as its view tag; onClick acts only on views whose tag
     * is a CommandSet.
     */
    ImageView mBackView, mMenuView, mMoreView, mPowerView, mAddView, mDelView, mMuteView;
    /**
     * The stop listener reads this bar's tag as the volume CommandSet, whose value is expected in
     * the form "min~max".
     */
    VerticalSeekBar mSeekBar;
    RelativeLayout backLayout = null;
    CmdDirection mDirection = null;
    /**
     * Raw map from Direction to the CommandSet for oids "4" to "8", filled by onMergeBtn and
     * setUIStudyEnable and read by the direction click listener; a later command with the same oid
     * replaces the earlier entry through put.
     */
    Map directionCmdMap = new HashMap();
    /**
     * Holds the first oid "1" command; later oid "1" commands with a new value are folded into it
     * as extra names and ids. initButton and message 251 set it back to null so the next merge
     * starts fresh.
     */
    CommandSet powerRecord = null;
    /**
     * Same merging role as powerRecord, for oid "9" commands on the mute button.
     */
    CommandSet muteRecord = null;

    /**
     * Its height is part of the offset handed to BottomCtrlCmdActivity. While it is null, before
     * initViews runs, onMergeBtn does nothing.
     */
    private LinearLayout cmdLayout;

    /**
     * Returns the same layout as getCtrlViewId.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_16;
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_16;
    }

    @Override
    protected void initCtrlView(View view) {
    }

    @Override
    protected void initCtrlViewData() {
    }

    /**
     * Builds the title background from the amplifier image with a 160 dp offset and puts it on
     * backLayout. It needs initViews to have set backLayout first. It returns false only when the
     * fragment has no activity, and still returns true when no bitmap was built.
     */
    @Override
    public boolean initImmersionModel() {
        if (getActivity() != null) {
            boolean show = true;
            // Display metrics are initialised before dpToPx converts the 160 dp offset to pixels.
            ScreenMetrics.initDisplayMetrics(mContext);
            Bitmap original = ((Main2Activity) getActivity()).buildTitleBitmapWithOffset(
                    ((BitmapDrawable) getResources().getDrawable(R.drawable.power_amplifier_bg)).getBitmap(),
                    show, mEpid, ScreenMetrics.dpToPx(160.0F));

            if (original != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), original);
                // setBackground exists only from API 16 (JELLY_BEAN); older devices fall back to
                // the deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backLayout.setBackground(drawable);
                } else {
                    backLayout.setBackgroundDrawable(drawable);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化 UI 数据
     */
    @Override
    public void initUIData() {
        // Initialising UI data here only redraws the title background.
        initImmersionModel();
    }

    @Override
    public void initViews(View container) {
        // Marks the fragment as using the new UI before any view is looked up.
        isNewUI = true;
        backLayout = (RelativeLayout) container.findViewById(R.id.layout_back);
        mBackView = (ImageView) container.findViewById(R.id.power_amplifier_back);
        mMenuView = (ImageView) container.findViewById(R.id.power_amplifier_menu);
        mMoreView = (ImageView) container.findViewById(R.id.power_amplifier_more);
        mPowerView = (ImageView) container.findViewById(R.id.power_amplifier_power);
        mAddView = (ImageView) container.findViewById(R.id.power_amplifier_add);
        mDelView = (ImageView) container.findViewById(R.id.power_amplifier_del);
        mMuteView = (ImageView) container.findViewById(R.id.power_amplifier_mute);
        mSeekBar = (VerticalSeekBar) container.findViewById(R.id.power_amplifier_seekbar);
        mDirection = (CmdDirection) container.findViewById(R.id.power_amplifier_direction);
        cmdLayout = (LinearLayout) container.findViewById(R.id.cmd_layout);

        mBackView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mPowerView.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mDelView.setOnClickListener(this);
        mMuteView.setOnClickListener(this);
        mDirection.setColors(
                getResources().getColor(R.color.power_amplifier_outside),
                getResources().getColor(R.color.power_amplifier_back),
                getResources().getColor(R.color.power_amplifier_outside_press));
        // A tap on a direction does something only if onMergeBtn or setUIStudyEnable stored a
        // command for that direction in directionCmdMap.
        mDirection.setClickListener(new DirectionClickListener() {

            @Override
            public void onDirectionClick(Direction direction) {
                if (directionCmdMap.containsKey(direction)) {
                    mService.acquireWifiLock();
                    CommandSet cs = (CommandSet) directionCmdMap.get(direction);
                    if (cs != null && mService != null) {
                        // getNextValue on the base class picks the value to send for this command,
                        // so repeated taps can send different values.
                        String nextValue = getNextValue(cs);
                        int ret = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, cs.getOid(), nextValue);
                        ((Main2Activity) getActivity()).showSubmitFailure(ret);
                    }
                }
            }
        });
        // Volume is sent once, when the user lets go of the bar, not on every progress change.
        mSeekBar.setStopListener(new StopTrackingListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekBar.getTag() != null && mSeekBar.getTag() instanceof CommandSet) {
                    CommandSet cs = (CommandSet) mSeekBar.getTag();
                    // 计算音量
                    try {
                        // The bar's progress is an offset from the range minimum. For example,
                        // with value "10~60" and progress 5, min is "10" and step is 15, so "15"
                        // is sent. A value that does not parse as a number throws inside the try;
                        // the exception is printed and nothing is sent.
                        String min = cs.getValue().split("~")[0];
                        int step = seekBar.getProgress() + Integer.valueOf(min);
                        int ret = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, cs.getOid(), step + "");
                        ((Main2Activity) getActivity()).showSubmitFailure(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // initButton must run before the merge: it clears powerRecord and muteRecord and grays
        // every control, so that only commands found in mItems are switched back on.
        initButton();
        // 将按钮合并成一个key
        onMergeBtn();
    }

    @Override
    public void onClick(View view) {
        // The offset is the command bar height plus the main activity's tab height. It goes to
        // BottomCtrlCmdActivity as the "value" extra.
        mService.acquireWifiLock();
        int offset = cmdLayout.getHeight() + ((Main2Activity) getActivity()).getTabLayoutHeight();
        if (view.getId() == R.id.power_amplifier_more) {
            Intent i = new Intent(mContext, BottomCtrlCmdActivity.class);
            // After onMergeBtn, mItems holds only the commands that no button claimed, so type 1
            // opens a list of just those leftovers together with the current states.
            i.putExtra(IntentKey.record.getKeyName(), (ArrayList) mItems);
            i.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            i.putExtra(IntentKey.dtype.getKeyName(), mEType);
            i.putExtra(IntentKey.epid.getKeyName(), mEpid);
            i.putExtra(IntentKey.state.getKeyName(), (Serializable) mStates);
            i.putExtra(IntentKey.type.getKeyName(), 1);
            i.putExtra(IntentKey.value.getKeyName(), offset);
            startActivity(i);
        } else if (mService != null && view.getTag() != null && view.getTag() instanceof CommandSet) {
            CommandSet cs = (CommandSet) view.getTag();
            // 有多个可选值时弹出选择界面
            if ("1".equals(mElemRecord.getCtrlMode()) && cs.getIds().size() > 1) {
                Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
                intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
                intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
                intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                intent.putExtra(IntentKey.value.getKeyName(), offset);
                intent.putExtra(IntentKey.record.getKeyName(), (CommandSet) view.getTag());
                intent.putExtra(IntentKey.type.getKeyName(), 2);
                intent.putExtra(IntentKey.value.getKeyName(), offset);
                startActivity(intent);
            } else {
                String nextValue = getNextValue(cs);
                int ret = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, cs.getOid(), nextValue);
                ((Main2Activity) getActivity()).showSubmitFailure(ret);
            }
        }
    }

    /**
     * 重新获取控制键
     */
    @Override
    protected void onMergeBtn() {
        // Sorts every command by oid: "1" and "9" are merged into powerRecord and muteRecord, "2",
        // "3", "11" and "12" become tags of single buttons, and "4" to "8" enable the matching pad
        // direction. Any other oid goes to the more list.
        if (cmdLayout != null) {
            List<CommandSet> more = new ArrayList<CommandSet>();
            for (CommandSet c : (List<CommandSet>) mItems) {
                if ("1".equals(c.getOid())) {
                    if (powerRecord == null) {
                        powerRecord = c;
                        mPowerView.setTag(powerRecord);
                        ImageViewUtil.restoreColor(mPowerView);
                    } else {
                        // A value already in the record's ids is skipped. For example, oid "1"
                        // commands with values "on", "off" and "on" leave ids [on, off], plus
                        // whatever ids the first record held.
                        if (!powerRecord.getIds().contains(c.getValue())) {
                            powerRecord.addName(c.getNickname());// 增加名字
                            powerRecord.addId(c.getValue());// 增加控制key
                        }
                    }
                } else if ("2".equals(c.getOid())) {
                    mMenuView.setTag(c);
                    ImageViewUtil.restoreColor(mMenuView);
                } else if ("3".equals(c.getOid())) {
                    mBackView.setTag(c);
                    ImageViewUtil.restoreColor(mBackView);
                } else if ("4".equals(c.getOid())) {
                    mDirection.enableDirection(Direction.sure);
                    directionCmdMap.put(Direction.sure, c);
                } else if ("5".equals(c.getOid())) {
                    mDirection.enableDirection(Direction.up);
                    directionCmdMap.put(Direction.up, c);
                } else if ("6".equals(c.getOid())) {
                    mDirection.enableDirection(Direction.down);
                    directionCmdMap.put(Direction.down, c);
                } else if ("7".equals(c.getOid())) {
                    mDirection.enableDirection(Direction.left);
                    directionCmdMap.put(Direction.left, c);
                } else if ("8".equals(c.getOid())) {
                    mDirection.enableDirection(Direction.right);
                    directionCmdMap.put(Direction.right, c);
                } else if ("9".equals(c.getOid())) {
                    if (muteRecord == null) {
                        muteRecord = c;
                        mMuteView.setTag(c);
                        ImageViewUtil.restoreColor(mMuteView);
                    } else {
                        if (!muteRecord.getIds().contains(c.getValue())) {
                            muteRecord.addName(c.getNickname());// 增加名字
                            muteRecord.addId(c.getValue());// 增加控制key
                        }
                    }
                } else if ("11".equals(c.getOid())) {
                    mAddView.setTag(c);
                    ImageViewUtil.restoreColor(mAddView);
                } else if ("12".equals(c.getOid())) {
                    mDelView.setTag(c);
                    ImageViewUtil.restoreColor(mDelView);
                } else {
                    // Unmatched oids, including "10", are kept for the "more" button.
                    more.add(c);
                }
            }
            // Replaces mItems with the leftovers. A second merge over the same data therefore sees
            // only these, and the "more" button lights up only when at least one is left.
            mItems = more;
            if (mItems.size() > 0) {
                ImageViewUtil.restoreColor(mMoreView);
            }

            // Enabled directions take effect on the pad only after refresh.
            mDirection.refresh();
        }
    }

    @Override
    public void onUIElemsStateFail(String nodeId, String gwId, String areaId, String dtype, String data) {
    }

    @Override
    public void onUIElemsStateSuccess(String nodeId, String gwId, String areaId, String dtype,
                                      Map map, boolean hasMore) {
        // The map may hold states for other elements. Only keys that start with this element's
        // mEpid are kept, and the handler gets code 255 only when at least one matched.
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(dtype, mEType)) {
            Map changes = new HashMap();
            for (String key : (Set<String>) map.keySet()) {
                if (CommandUtils.startsWithKey(key, mEpid)) {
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
    public void onUISetElemStateFail(String nodeId, String gwId, String areaId, String dtype,
                                     String eid, String key, String value, String msg) {
        // A failed set for this element posts code 253 with the failure message for the base
        // handler.
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(dtype, mEType)
                && StringUtil.isEqualNullable(eid, mEpid)) {
            Message m = mHandler.obtainMessage(253);
            m.obj = msg;
            m.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateSuccess(String nodeId, String gwId, String areaId, String dtype,
                                        String eid, String name, String value) {
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(dtype, mEType)
                && StringUtil.isEqualNullable(eid, mEpid)) {
            // A successful set is posted as code 254 with a one-entry map whose key joinKey builds
            // from the element id and the command name, the same key form as the state maps.
            Message m = mHandler.obtainMessage(254);
            Map<String, String> values = new HashMap<String, String>();
            values.put(CommandUtils.joinKey(eid, name), value);
            m.obj = values;
            m.sendToTarget();
        }
    }

    @Override
    public void onUIStudyEndFailure(String nodeId, String sceneEndTime) {
        // Study results for this element are posted as 250 on failure (with the given text), 251
        // on end success and 252 on start success. mHandler itself also acts on 251.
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
     * Same pattern as the other study callbacks: a failed start posts code 250 with the response
     * text.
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
            Message msg = mHandler.obtainMessage(252);
            msg.obj = mContext.getString(R.string.start_study);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void requestInfo() {
        // Asks the service for the states of this single element. showSubmitFailure receives the
        // return code from the request.
        if (mService != null) {
            int ret = mService.requestElemsState(mNid, mDid, mAreaId, mEType, mEpid);
            ((Main2Activity) getActivity()).showSubmitFailure(ret);
        }
    }

    /**
     * Puts every control back into its inactive look and clears the merged power and mute records.
     * Direction entries already stored in directionCmdMap are not removed here.
     */
    private void initButton() {
        muteRecord = null;
        powerRecord = null;
        ImageViewUtil.grayOut(mBackView);
        ImageViewUtil.grayOut(mMenuView);
        ImageViewUtil.grayOut(mMoreView);
        ImageViewUtil.grayOut(mPowerView);
        ImageViewUtil.grayOut(mAddView);
        ImageViewUtil.grayOut(mDelView);
        ImageViewUtil.grayOut(mMuteView);
        for (Direction dir : Direction.values()) {
            mDirection.disableDirection(dir);
        }
        mDirection.refresh();
        // The volume bar is disabled and shows the disabled thumb.
        mSeekBar.setEnabled(false);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.tv_thumb_unable));
    }

    @Override
    protected void setUIStudyEnable(List recordSets) {
        super.setUIStudyEnable(recordSets);
        List<CommandSet> more = new ArrayList<CommandSet>();
        for (CommandSet c : (List<CommandSet>) recordSets) {
            if ("1".equals(c.getOid())) {
                if (powerRecord == null) {
                    powerRecord = c;
                    mPowerView.setTag(powerRecord);
                    ImageViewUtil.enableView(mPowerView);
                } else {
                    if (!powerRecord.getIds().contains(c.getValue())) {
                        powerRecord.addName(c.getNickname());// 增加名字
                        powerRecord.addId(c.getValue());// 增加控制key
                    }
                }
            } else if ("2".equals(c.getOid())) {
                mMenuView.setTag(c);
                ImageViewUtil.enableView(mMenuView);
            } else if ("3".equals(c.getOid())) {
                mBackView.setTag(c);
                ImageViewUtil.enableView(mBackView);
            } else if ("4".equals(c.getOid())) {
                mDirection.unblockDirection(Direction.sure);
                directionCmdMap.put(Direction.sure, c);
            } else if ("5".equals(c.getOid())) {
                mDirection.unblockDirection(Direction.up);
                directionCmdMap.put(Direction.up, c);
            } else if ("6".equals(c.getOid())) {
                mDirection.unblockDirection(Direction.down);
                directionCmdMap.put(Direction.down, c);
            } else if ("7".equals(c.getOid())) {
                mDirection.unblockDirection(Direction.left);
                directionCmdMap.put(Direction.left, c);
            } else if ("8".equals(c.getOid())) {
                mDirection.unblockDirection(Direction.right);
                directionCmdMap.put(Direction.right, c);
            } else if ("9".equals(c.getOid())) {
                if (muteRecord == null) {
                    muteRecord = c;
                    mMuteView.setTag(c);
                    ImageViewUtil.enableView(mMuteView);
                } else {
                    if (!muteRecord.getIds().contains(c.getValue())) {
                        muteRecord.addName(c.getNickname());// 增加名字
                        muteRecord.addId(c.getValue());// 增加控制key
                    }
                }
            } else if ("11".equals(c.getOid())) {
                mAddView.setTag(c);
                ImageViewUtil.enableView(mAddView);
            } else if ("12".equals(c.getOid())) {
                mDelView.setTag(c);
                ImageViewUtil.enableView(mDelView);
            } else {
                more.add(c);
            }
        }
        mItems = more;
        if (mItems.size() > 0) {
            ImageViewUtil.enableView(mMoreView);
        }
        mDirection.refresh();
    }

    /**
     * Created in a field initializer without a Looper, so it handles messages on the thread that
     * built the fragment. This lets service callbacks on other threads touch views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On study end success (251), all buttons and directions go back to their inactive
                // state and the merged records are cleared, as in initButton, but the volume bar
                // is left unchanged.
                case 251:
                    muteRecord = null;
                    powerRecord = null;
                    ImageViewUtil.grayOut(mBackView);
                    ImageViewUtil.grayOut(mMenuView);
                    ImageViewUtil.grayOut(mMoreView);
                    ImageViewUtil.grayOut(mPowerView);
                    ImageViewUtil.grayOut(mAddView);
                    ImageViewUtil.grayOut(mDelView);
                    ImageViewUtil.grayOut(mMuteView);
                    for (Direction dir : Direction.values()) {
                        mDirection.disableDirection(dir);
                    }
                    mDirection.refresh();
                    break;
                default:
                    break;
            }
            // Every code, including 251, is still passed to the base class handler.
            handleSuperMessage(msg);
        }
    };

}
