/*
 * Drives a media-player style remote-control screen for one device element, identified by mEpid
 * within mAreaId and mEType. initViews finds the buttons and the direction pad, grays everything
 * out through initButton, and then onMergeBtn binds each CommandSet in mItems to a button tag or a
 * direction slot according to its cmdId. Commands that match nothing stay in mItems and are
 * reached through the menu button. A click reads the bound record and either sends it through
 * mService.setElemState or opens a bottom activity. Service callbacks are filtered by area, type
 * and epid and posted to mHandler, which forwards every message to handleSuperMessage.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.BottomNumActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.CmdDirection;
import com.sn.shome.app.widgets.CmdDirection.Direction;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类型5的控制
 */
public class CtrlType5Fragment extends BaseCtrlFragment implements View.OnClickListener,
        SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {

    ImageView forwordBtn;

    ImageView lastSectionBtn;//上一节

    ImageView lastSongBtn;

    ImageView menuBtn;

    ImageView muteBtn;

    ImageView nextSectionBtn;//下一节

    ImageView nextSongBtn;

    ImageView numBtn;//数字录入键

    ImageView playBtn;

    ImageView powerBtn;

    ImageView returnBtn;

    ImageView rewindBtn;

    ImageView soundAddBtn;

    ImageView soundDelBtn;

    ImageView stopBtn;

    ImageView subTitleBtn;

    /**
     * 方向按钮Widget
     */
    CmdDirection mDirection = null;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_5;
    }

    /**
     * Container whose height is added to the tab layout height to give the value extra that
     * onClick passes to the bottom activities.
     */
    LinearLayout cmdLayout = null;

    /**
     * 存数字控制的记录
     */
    List numRecords = new ArrayList();

    /**
     * 存方向控制的记录
     */
    Map directionCmdMap = new HashMap();

    /**
     * 播放控制的记录
     */
    CommandSet playRecord = null;

    /**
     * 电源控制的记录
     */
    CommandSet powerRecord = null;

    /**
     * Maps each number record's cmdId to its digit by subtracting 9, so "9" gives 0 and "18" gives
     * 9. A cmdId that fails to parse is logged and skipped, so the result can be shorter than
     * numRecords. onMergeBtn and setUIStudyEnable only add records that pass isNum, so every entry
     * normally parses.
     */
    private ArrayList getNumList() {
        ArrayList values = new ArrayList();
        for (CommandSet record : (List<CommandSet>) numRecords) {
            try {
                values.add(Integer.valueOf(record.getCmdId()) - 9);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    @Override
    protected int getCtrlViewId() {
        return 0;
    }

    @Override
    protected void initCtrlView(View convertView) {

    }

    @Override
    protected void initCtrlViewData() {
    }

    @Override
    protected void initData(Map data) {
        Iterator keys = data.keySet().iterator();
        String key = null;
        while (keys.hasNext()) {
            key = (String) keys.next();
            String value = (String) data.get(key);

            if (key.equals(CommandUtils.joinKey(mEpid, "2"))) {
                // A value of "1" shows the pause icon. Any other value, including null, shows the
                // play icon.
                if ("1".equals(value)) {
                    playBtn.setImageResource(R.drawable.player_pause_selector);
                } else {
                    playBtn.setImageResource(R.drawable.player_play_selector);
                }
            }
        }
    }

    @Override
    public boolean initImmersionModel() {
        // The action bar colour can only be set while the fragment is attached. When getActivity()
        // is null nothing changes and false is returned.
        if (getActivity() != null) {
            ((Main2Activity) getActivity())
                    .setActionBarColor(getResources().getColor(R.color.player_back));
            return true;
        }
        return false;
    }

    @Override
    public void initUIData() {
        initImmersionModel();
    }

    @Override
    public void initViews(View convertView) {
        isNewUI = true;
        playBtn = (ImageView) convertView.findViewById(R.id.player_play);
        stopBtn = (ImageView) convertView.findViewById(R.id.player_stop);
        muteBtn = (ImageView) convertView.findViewById(R.id.player_mute);
        menuBtn = (ImageView) convertView.findViewById(R.id.player_more);

        powerBtn = (ImageView) convertView.findViewById(R.id.player_swith);
        soundAddBtn = (ImageView) convertView.findViewById(R.id.player_soundAdd);
        soundDelBtn = (ImageView) convertView.findViewById(R.id.player_soundDel);
        subTitleBtn = (ImageView) convertView.findViewById(R.id.player_subTitle);
        numBtn = (ImageView) convertView.findViewById(R.id.player_num);
        lastSectionBtn = (ImageView) convertView.findViewById(R.id.player_lastsection);
        nextSectionBtn = (ImageView) convertView.findViewById(R.id.player_nextsection);
        returnBtn = (ImageView) convertView.findViewById(R.id.player_back);
        lastSongBtn = (ImageView) convertView.findViewById(R.id.player_last_song);
        rewindBtn = (ImageView) convertView.findViewById(R.id.player_rewind);
        forwordBtn = (ImageView) convertView.findViewById(R.id.player_forward);
        nextSongBtn = (ImageView) convertView.findViewById(R.id.player_nextsong);

        mDirection = (CmdDirection) convertView.findViewById(R.id.player_direction);

        cmdLayout = (LinearLayout) convertView.findViewById(R.id.ctrl_cmd_layout);


        // Every button reports to onClick. onClick dispatches the number and menu buttons by view
        // id and all other buttons by their tag. A grayed button with no tag still receives
        // clicks, but onClick does nothing for it.
        playBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        muteBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        powerBtn.setOnClickListener(this);
        soundAddBtn.setOnClickListener(this);
        soundDelBtn.setOnClickListener(this);
        subTitleBtn.setOnClickListener(this);
        numBtn.setOnClickListener(this);
        lastSectionBtn.setOnClickListener(this);
        nextSectionBtn.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        lastSongBtn.setOnClickListener(this);
        rewindBtn.setOnClickListener(this);
        forwordBtn.setOnClickListener(this);
        nextSongBtn.setOnClickListener(this);

        // The pad takes three colours: outside, background and pressed.
        mDirection.setColors(getResources().getColor(R.color.player_outside),
                getResources().getColor(R.color.player_back),
                getResources().getColor(R.color.player_press));
        // The direction pad sends commands through directionCmdMap rather than through view tags.
        // A direction with no bound record is ignored.
        mDirection.setClickListener(new CmdDirection.DirectionClickListener() {

            @Override
            public void onDirectionClick(Direction direction) {

                if (directionCmdMap.containsKey(direction)) {
                    mService.acquireWifiLock();
                    CommandSet cmdRecord = (CommandSet) directionCmdMap
                            .get(direction);

                    if (cmdRecord != null && mService != null) {

                        // 返回指定的值
                        String value = getNextValue(cmdRecord);
                        // The count returned by setElemState is passed unchanged to the activity's
                        // showSubmitFailure, which decides what to show.
                        int count = mService.setElemState(mNid, mDid,
                                mAreaId, mEType, mEpid, cmdRecord.getCmdId(),
                                value);

                        ((Main2Activity) getActivity()).showSubmitFailure(count);

                    }
                }

            }

        });


        // The order matters. initButton first grays out all controls and clears numRecords,
        // powerRecord and playRecord, and onMergeBtn then enables only what mItems provides.
        // Without the reset, the first power or play record seen would not become the primary
        // record.
        initButton();
        onMergeBtn();
    }

    @Override
    protected boolean isTopImgShow() {
        return false;
    }

    @Override
    public void onClick(View view) {
        mService.acquireWifiLock();
        // The value extra is the command layout height plus the tab height. For example, 300 px
        // plus 120 px gives 420.
        int value = cmdLayout.getHeight() + ((Main2Activity) getActivity()).getTabLayoutHeight();
        // The number button opens BottomNumActivity with the raw number records and, under the clz
        // key, the digits built by getNumList.
        if (view.getId() == R.id.player_num) {
            Intent intent = new Intent(mContext, BottomNumActivity.class);
            intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
            intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            intent.putExtra(IntentKey.type.getKeyName(), mEType);
            intent.putExtra(IntentKey.value.getKeyName(), value);
            intent.putExtra(IntentKey.record.getKeyName(),
                    (ArrayList) numRecords);
            intent.putExtra(IntentKey.clz.getKeyName(), getNumList());
            startActivity(intent);
        } else if (view.getId() == R.id.player_more) {
            Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
            intent.putExtra(IntentKey.record.getKeyName(),
                    (ArrayList) mItems);
            intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
            intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
            intent.putExtra(IntentKey.type.getKeyName(), 1);
            intent.putExtra(IntentKey.value.getKeyName(), value);
            startActivity(intent);
        } else if (view.getTag() != null) {
            CommandSet cmdRecord = (CommandSet) view.getTag();
            if (cmdRecord != null && mService != null) {
                // In ctrl mode "1", a merged record with more than one id opens the picker with
                // type 2 so the user can choose a value. An example is power records with values
                // "1" and "0" merged into one. In any other case the next value is sent straight
                // away.
                if (("1").equals(mElemRecord.getCtrlMode()) && cmdRecord.getIds().size() > 1) {
                    Intent intent = new Intent(mContext,
                            BottomCtrlCmdActivity.class);
                    intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
                    intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
                    intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                    intent.putExtra(IntentKey.record.getKeyName(),
                            (CommandSet) view.getTag());
                    intent.putExtra(IntentKey.type.getKeyName(), 2);
                    intent.putExtra(IntentKey.value.getKeyName(), value);
                    startActivity(intent);
                } else {
                    // 返回指定的值
                    String cmdValue = getNextValue(cmdRecord);
                    int count = mService.setElemState(mNid, mDid,
                            mAreaId, mEType, mEpid, cmdRecord.getCmdId(), cmdValue);

                    ((Main2Activity) getActivity()).showSubmitFailure(count);
                }
            }
        }
    }

    @Override
    protected void onMergeBtn() {

        if (cmdLayout != null) {
            List remain = new ArrayList();
            for (CommandSet record : (List<CommandSet>) mItems) {
                if ("1".equals(record.getCmdId())) {// 电源
                    // The first power record becomes the primary and the button's tag. A later
                    // power record only adds its nickname and value to the primary, and only when
                    // that value is not already among its ids, so duplicate values are dropped.
                    if (powerRecord == null) {
                        powerRecord = record;
                        powerBtn.setTag(powerRecord);
                        ImageViewUtil.restoreColor(powerBtn);
                    } else {

                        if (!powerRecord.getIds().contains(record.getValue())) {
                            powerRecord.addName(record.getNickname());
                            powerRecord.addId(record.getValue());
                        }

                    }

                } else if ("2".equals(record.getCmdId())) { // 播放
                    // A play command whose value is "2" binds to the stop button. Every other play
                    // value binds to or merges into playRecord.
                    if ("2".equals(record.getValue())) {// 停止播放
                        stopBtn.setTag(record);
                        ImageViewUtil.restoreColor(stopBtn);
                    } else {
                        // Even if a "60" record set the play tag first, playRecord is still null
                        // here, so the first "2" record replaces that tag.
                        if (playRecord == null) {
                            playRecord = record;
                            playBtn.setTag(playRecord);
                            playBtn.setEnabled(true);
                            ImageViewUtil.restoreColor(playBtn);
                        } else {

                            if (!playRecord.getIds().contains(record.getValue())) {
                                playRecord.addName(record.getNickname());
                                playRecord.addId(record.getValue());
                            }

                        }


                    }
                } else if ("3".equals(record.getCmdId())) { // 静音
                    muteBtn.setTag(record);
                    ImageViewUtil.restoreColor(muteBtn);
                } else if ("4".equals(record.getCmdId())) { // 音量增加
                    soundAddBtn.setTag(record);
                    ImageViewUtil.restoreColor(soundAddBtn);
                } else if ("5".equals(record.getCmdId())) { // 音量减
                    soundDelBtn.setTag(record);
                    ImageViewUtil.restoreColor(soundDelBtn);
                } else if ("6".equals(record.getCmdId())) { // 字幕
                    subTitleBtn.setTag(record);
                    ImageViewUtil.restoreColor(subTitleBtn);
                } else if ("7".equals(record.getCmdId())) { // 快进
                    forwordBtn.setTag(record);
                    ImageViewUtil.restoreColor(forwordBtn);
                } else if ("8".equals(record.getCmdId())) { // 快退
                    rewindBtn.setTag(record);
                    ImageViewUtil.restoreColor(rewindBtn);
                } else if ("19".equals(record.getCmdId())) { // 上
                    mDirection.enableDirection(Direction.up);
                    directionCmdMap.put(Direction.up, record);
                } else if ("20".equals(record.getCmdId())) { // 下
                    mDirection.enableDirection(Direction.down);
                    directionCmdMap.put(Direction.down, record);
                } else if ("21".equals(record.getCmdId())) { // 左
                    mDirection.enableDirection(Direction.left);
                    directionCmdMap.put(Direction.left, record);
                } else if ("22".equals(record.getCmdId())) { // 右
                    mDirection.enableDirection(Direction.right);
                    directionCmdMap.put(Direction.right, record);
                } else if ("23".equals(record.getCmdId())) { // 确定
                    mDirection.enableDirection(Direction.sure);
                    directionCmdMap.put(Direction.sure, record);
                } else if ("24".equals(record.getCmdId())) { // 返回
                    returnBtn.setTag(record);
                    ImageViewUtil.restoreColor(returnBtn);
                } else if ("25".equals(record.getCmdId())) { // 上一节
                    lastSectionBtn.setTag(record);
                    ImageViewUtil.restoreColor(lastSectionBtn);
                } else if ("26".equals(record.getCmdId())) { // 下一节
                    nextSectionBtn.setTag(record);
                    ImageViewUtil.restoreColor(nextSectionBtn);
                } else if ("52".equals(record.getCmdId())) { // 上一首
                    lastSongBtn.setTag(record);
                    ImageViewUtil.restoreColor(lastSongBtn);
                } else if ("53".equals(record.getCmdId())) { // 下一首
                    nextSongBtn.setTag(record);
                    ImageViewUtil.restoreColor(nextSongBtn);
                } else if ("60".equals(record.getCmdId())) {

                    // A "60" record binds to play only when nothing is bound yet. If a play "2"
                    // record came earlier, that record keeps the button.
                    if (playBtn.getTag() == null) {
                        playBtn.setTag(record);
                        ImageViewUtil.restoreColor(playBtn);
                        playBtn.setEnabled(true);
                    }
                }
                else if (isNum(record.getCmdId())) {// 处理10个数字按钮
                    numRecords.add(record);
                    ImageViewUtil.restoreColor(numBtn);
                } else {
                    remain.add(record);
                }


            }
            // The menu button is restored only when at least one command was left unmatched. With
            // an empty remain it stays gray.
            if (remain.size() > 0) {
                ImageViewUtil.restoreColor(menuBtn);
            }

            // mItems is replaced by the leftovers, so the menu shows only unmatched commands, and
            // any later pass over mItems sees only those.
            mItems = remain;
            // Directions enabled in the loop take effect on the widget only after this refresh.
            mDirection.refresh();
        }
    }

    /**
     * True for 9 through 18 inclusive, which is ten values. A non-numeric or null cmdId throws
     * NumberFormatException, which is caught and logged, and the method returns false. For
     * example, "abc" returns false and "12" returns true.
     */
    private boolean isNum(String cmdId) {
        try {
            int num = Integer.valueOf(cmdId);
            if (num >= 9 && num <= 18) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId,
                                   String type, String errorMsg) {

    }

    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId,
                                      String type, Map result, boolean hasNext) {
        // Only results for this area and type are taken. Of those, only keys that
        // CommandUtils.startsWithKey matches to mEpid are copied. The hasNext flag is not used.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(type, mEType)) {
            Map map = new HashMap();
            String key = null;
            for (Object k : result.keySet()) {
                key = (String) k;
                if (CommandUtils.startsWithKey(key, mEpid)) {
                    map.put(key, result.get(key));
                }

            }
            // Message 255 is posted only when at least one key matched, so an empty result causes
            // no UI update.
            if (map.size() > 0) {
                Message msg = mHandler.obtainMessage(255);
                msg.obj = map;
                msg.sendToTarget();
            }

        }
    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId,
                                     String type, String epid, String elemId, String value,
                                     String errorMsg) {
        // A failed set for this area, type and epid posts message 253 with the error text.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(type, mEType)
                && StringUtil.isEqualNullable(epid, mEpid)) {
            Message msg = mHandler.obtainMessage(253);
            msg.obj = errorMsg;
            msg.sendToTarget();
        }

    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId,
                                        String type, String epid, String elemId, String value) {
        // A successful set is posted as message 254 with a one-entry map keyed by joinKey(epid,
        // elemId). This is the same key shape that initData compares against.
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(type, mEType)
                && StringUtil.isEqualNullable(epid, mEpid)) {
            Message msg = mHandler.obtainMessage(254);
            Map map = new HashMap();
            map.put(CommandUtils.joinKey(epid, elemId), value);
            msg.obj = map;
            msg.sendToTarget();
        }

    }

    @Override
    public void onUIStudyEndFailure(String epid, String err) {
        // A failure to end study is reported with message 250, the same code used for a failure to
        // start.
        if (StringUtil.isEqualNullable(mEpid, epid)) {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = err;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void onUIStudyEndSuccess(String epid) {
        // Message 251 signals that study ended. mHandler resets the buttons on this code before
        // passing it on.
        if (StringUtil.isEqualNullable(mEpid, epid)) {
            Message msg = mHandler.obtainMessage(251);
            msg.obj = mContext.getString(R.string.end_study);
            mHandler.sendMessage(msg);
        }

    }

    public void onUIStudyStartFailure(String epid, String err) {
        // A failure to start study uses code 250 with the error text as its object.
        if (StringUtil.isEqualNullable(mEpid, epid)) {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = err;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void onUIStudyStartSuccess(String epid) {
        // A successful start of study posts code 252 with the start-study string.
        if (StringUtil.isEqualNullable(mEpid, epid)) {
            Message msg = mHandler.obtainMessage(252);
            msg.obj = mContext.getString(R.string.start_study);
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void requestInfo() {
        // Requests state only for this element's epid. The returned count goes to
        // showSubmitFailure, as it does for sends.
        if (mService != null) {
            List ids = new ArrayList();
            ids.add(mEpid);
            int count = mService.requestElemsState(mNid, mDid, mAreaId,
                    mEType, ids);

            ((Main2Activity) getActivity()).showSubmitFailure(count);

        }

    }

    @Override
    protected void setUIStudyEnable(List list) {
        super.setUIStudyEnable(list);
        List remain = new ArrayList();
        for (CommandSet record : (List<CommandSet>) list) {
            if ("1".equals(record.getCmdId())) {// 电源
                if (powerRecord == null) {
                    powerRecord = record;
                    powerBtn.setTag(powerRecord);
                    ImageViewUtil.enableView(powerBtn);
                } else {

                    if (!powerRecord.getIds().contains(record.getValue())) {
                        powerRecord.addName(record.getNickname());
                        powerRecord.addId(record.getValue());
                    }

                }

            } else if ("2".equals(record.getCmdId())) { // 播放
                if ("2".equals(record.getValue())) {// 停止播放
                    stopBtn.setTag(record);
                    ImageViewUtil.enableView(stopBtn);
                } else {
                    if (playRecord == null) {
                        playRecord = record;
                        playBtn.setTag(playRecord);
                        playBtn.setEnabled(true);
                        ImageViewUtil.enableView(playBtn);
                    } else {

                        if (!playRecord.getIds().contains(record.getValue())) {
                            playRecord.addName(record.getNickname());
                            playRecord.addId(record.getValue());
                        }

                    }


                }
            } else if ("3".equals(record.getCmdId())) { // 静音
                muteBtn.setTag(record);
                ImageViewUtil.enableView(muteBtn);
            } else if ("4".equals(record.getCmdId())) { // 音量增加
                soundAddBtn.setTag(record);
                ImageViewUtil.enableView(soundAddBtn);
            } else if ("5".equals(record.getCmdId())) { // 音量减
                soundDelBtn.setTag(record);
                ImageViewUtil.enableView(soundDelBtn);
            } else if ("6".equals(record.getCmdId())) { // 字幕
                subTitleBtn.setTag(record);
                ImageViewUtil.enableView(subTitleBtn);
            } else if ("7".equals(record.getCmdId())) { // 快进
                forwordBtn.setTag(record);
                ImageViewUtil.enableView(forwordBtn);
            } else if ("8".equals(record.getCmdId())) { // 快退
                rewindBtn.setTag(record);
                ImageViewUtil.enableView(rewindBtn);
            } else if ("19".equals(record.getCmdId())) { // 上
                mDirection.unblockDirection(Direction.up);
                directionCmdMap.put(Direction.up, record);
            } else if ("20".equals(record.getCmdId())) { // 下
                mDirection.unblockDirection(Direction.down);
                directionCmdMap.put(Direction.down, record);
            } else if ("21".equals(record.getCmdId())) { // 左
                mDirection.unblockDirection(Direction.left);
                directionCmdMap.put(Direction.left, record);
            } else if ("22".equals(record.getCmdId())) { // 右
                mDirection.unblockDirection(Direction.right);
                directionCmdMap.put(Direction.right, record);
            } else if ("23".equals(record.getCmdId())) { // 确定
                mDirection.unblockDirection(Direction.sure);
                directionCmdMap.put(Direction.sure, record);
            } else if ("24".equals(record.getCmdId())) { // 返回
                returnBtn.setTag(record);
                ImageViewUtil.enableView(returnBtn);
            } else if ("25".equals(record.getCmdId())) { // 上一节
                lastSectionBtn.setTag(record);
                ImageViewUtil.enableView(lastSectionBtn);
            } else if ("26".equals(record.getCmdId())) { // 下一节
                nextSectionBtn.setTag(record);
                ImageViewUtil.enableView(nextSectionBtn);
            } else if ("52".equals(record.getCmdId())) { // 上一首
                lastSongBtn.setTag(record);
                ImageViewUtil.enableView(lastSongBtn);
            } else if ("53".equals(record.getCmdId())) { // 下一首
                nextSongBtn.setTag(record);
                ImageViewUtil.enableView(nextSongBtn);
            } else if ("60".equals(record.getCmdId())) {

                if (playBtn.getTag() == null) {
                    playBtn.setTag(record);
                    ImageViewUtil.enableView(playBtn);
                    playBtn.setEnabled(true);
                }
            }
            else if (isNum(record.getCmdId())) {// 处理10个数字按钮
                numRecords.add(record);
                ImageViewUtil.enableView(numBtn);
            } else {
                remain.add(record);
            }


        }

        //剩下的命令由菜单按钮展示
        if (remain.size() > 0) {
            ImageViewUtil.enableView(menuBtn);
        }
        mItems = remain;
        mDirection.refresh();


    }

    /**
     * 初始化按钮展示
     */
    final void initButton() {
        numRecords.clear();
        powerRecord = null;
        playRecord = null;
        ImageViewUtil.grayOut(playBtn);
        ImageViewUtil.grayOut(stopBtn);
        ImageViewUtil.grayOut(muteBtn);
        ImageViewUtil.grayOut(powerBtn);
        ImageViewUtil.grayOut(soundAddBtn);
        ImageViewUtil.grayOut(soundDelBtn);
        ImageViewUtil.grayOut(subTitleBtn);
        ImageViewUtil.grayOut(numBtn);
        ImageViewUtil.grayOut(lastSectionBtn);
        ImageViewUtil.grayOut(nextSectionBtn);
        ImageViewUtil.grayOut(returnBtn);
        ImageViewUtil.grayOut(lastSongBtn);
        ImageViewUtil.grayOut(rewindBtn);
        ImageViewUtil.grayOut(forwordBtn);
        ImageViewUtil.grayOut(nextSongBtn);
        ImageViewUtil.grayOut(menuBtn);

        // Every Direction value is disabled, and the following refresh redraws the pad with no
        // active direction.
        for (Direction direction : Direction.values()) {
            mDirection.disableDirection(direction);
        }
        mDirection.refresh();
    }

    /**
     * A Handler built with the no-argument constructor posts to the looper of the thread that
     * creates the fragment. The service callbacks above reach the UI through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 251://结束学习成功
                    // When study ends successfully the controls are reset to gray. A later mapping
                    // pass must enable them again.
                    initButton();
                    break;
                default:
                    break;
            }
            // Every message, including 251, is then handed to the base class for its own handling.
            handleSuperMessage(msg);
        }

        ;
    };
}
