/*
 * Runs a climate-control screen for one device endpoint (mEpid). It maps that endpoint's
 * CommandSet list onto fixed controls by element id, sends user choices through
 * mService.setElemState, and draws incoming state maps into the views. initViews first grays every
 * control with initButton, then onMergeBtn folds mItems into one command per control and
 * re-enables the controls it finds. A background thread asks for state every 3 seconds while
 * isRequest is true. Service callbacks become numbered messages on mHandler; it handles a few
 * codes itself and passes the rest to handleSuperMessage.
 */
package com.sn.shome.app.fragment.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.study.BrandListActivity;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements click, element-state and study callbacks on one instance, so the service listeners
 * and the buttons share the merged commands, the isSet and isOpen flags, and mHandler.
 */
public class CtrlType2Fragment extends BaseCtrlFragment implements View.OnClickListener,
        SmartCallbacks.UIElemsListener, SmartCallbacks.UIStudyListener {
    /**
     * Message codes for the blink loop and for restoring the reported temperature;
     * onActivityResult also compares SHOW_NUM against a result code.
     */
    private static final int REFRESH = 0xee;
    private static final int SHOW_NUM = 0xef;
    private ImageView airMenuView;
    private ImageView airTempDelView;
    private ImageView airTempAddView;
    private TextView airTempUnit;
    private TextView airModeText;
    private TextView airWindDirectionText;
    private TextView airWindPowerText;
    private TextView airWindSweptText;
    private ImageView airWindPowerView;
    private ImageView airModeView;
    private ImageView airWindDirectionView;
    private ImageView airPowerView;
    private SeekBar airTempSeekBar;
    private LinearLayout cmdLayout, stateLayout;

    /**
     * isSet is true from a seekbar release until SHOW_NUM runs 3 s later; while it is true,
     * element 6 reports do not overwrite the text and REFRESH keeps blinking it. isOpen holds
     * whether the last power report was "1".
     */
    boolean isSet = false, isOpen = false;
    TextView airTempText;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_2;
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_2;
    }

    @Override
    protected void initCtrlView(View view) {

    }

    /**
     * Sets isRequest before starting the thread, so the while loop in requestTask does not exit at
     * its first check.
     */
    @Override
    protected void initCtrlViewData() {
        isRequest = true;
        requestThread.start();
    }

    /**
     * Puts every control in the disabled look (selected and grayed, seekbar disabled with the
     * music_thumb drawable) and forgets the merged commands. It runs before onMergeBtn in
     * initViews and again on message 251, so only controls that a later merge re-enables become
     * usable.
     */
    final void initButton() {
        // With these cleared, the next merge makes the first entity of each element id the new
        // owner instead of adding to old sets.
        windDirection = null;
        windSweapt = null;
        windPow = null;
        power = null;
        mode = null;
        airModeText.setVisibility(View.INVISIBLE);
        airWindDirectionText.setVisibility(View.INVISIBLE);
        airWindPowerText.setVisibility(View.INVISIBLE);
        airWindSweptText.setVisibility(View.INVISIBLE);
        airTempText.setVisibility(View.INVISIBLE);
        airTempUnit.setVisibility(View.INVISIBLE);

        airTempAddView.setSelected(true);
        ImageViewUtil.grayOut(airTempAddView);
        airTempDelView.setSelected(true);
        ImageViewUtil.grayOut(airTempDelView);
        airMenuView.setSelected(true);
        ImageViewUtil.grayOut(airMenuView);
        airWindPowerView.setSelected(true);
        ImageViewUtil.grayOut(airWindPowerView);
        airWindDirectionView.setSelected(true);
        ImageViewUtil.grayOut(airWindDirectionView);
        airModeView.setSelected(true);
        ImageViewUtil.grayOut(airModeView);
        airPowerView.setSelected(true);
        ImageViewUtil.grayOut(airPowerView);
        airTempSeekBar.setThumb(getResources()
                .getDrawable(R.drawable.music_thumb));
        airTempSeekBar.setEnabled(false);
    }

    /**
     * Applies a state map keyed by joinKey(mEpid, elemId) with string values. record is found in
     * recordMaps under "key-value", for example joinKey(mEpid,"3") + "-2" for mode value 2, so it
     * is null when a value has no named command; the mode, wind power and direction labels then
     * keep their old text.
     */
    @Override
    protected void initData(Map maps) {
        Set<String> keys = maps.keySet();

        for(String key: keys) {
            String value = (String) maps.get(key);
            CommandSet record = (CommandSet) recordMaps.get(key + "-" + value);

            // Any power value except "1", including null, counts as off: it hides the state row
            // and the temperature, and stops the blink and restore paths that check isOpen.
            if (key.equals(CommandUtils.joinKey(mEpid, "1")))
            {
                if ("1".equals(value))
                {
                    isOpen = true;
                    stateLayout.setVisibility(View.VISIBLE);
                    airTempText.setVisibility(View.VISIBLE);
                    airTempUnit.setVisibility(View.VISIBLE);
                }else{
                    isOpen = false;
                    stateLayout.setVisibility(View.INVISIBLE);
                    airTempText.setVisibility(View.INVISIBLE);
                    airTempUnit.setVisibility(View.INVISIBLE);
                }
            }
            else if (key.equals(CommandUtils.joinKey(mEpid, "2")))
            {
                // The tag holds the range minimum set by onMergeBtn; without it the value is
                // ignored. Example: range "16~30" and value "24" give progress 8. A value that is
                // not a number is only logged.
                if (null != airTempSeekBar.getTag())
                {
                    try {

                        int v = Integer.valueOf(value);
                        int b = (Integer)airTempSeekBar.getTag();

                        airTempSeekBar.setProgress(v - b);
                    }catch(Exception e){e.printStackTrace();}
                }
            }
            else if (key.equals(CommandUtils.joinKey(mEpid, "3")))
            {
                if (record != null)
                {
                    String back = getNowName(record);
                    airModeText.setVisibility(View.VISIBLE);
                    airModeText.setText(back);
                }
            }
            else if (key.equals(CommandUtils.joinKey(mEpid, "4")))
            {
                if (record != null)
                {
                    String back = getNowName(record);
                    airWindPowerText.setVisibility(View.VISIBLE);
                    airWindPowerText.setText(back);
                }
            }
            else if (key.equals(CommandUtils.joinKey(mEpid, "5")))
            {
                // Sweep only toggles the visibility of its label; the label text is not set here.
                if ("1".equals(value))
                {
                    airWindSweptText.setVisibility(View.VISIBLE);
                }else{
                    airWindSweptText.setVisibility(View.INVISIBLE);
                }
            }
            else if (key.equals(CommandUtils.joinKey(mEpid, "6")))
            {
                // Skipped while isSet, so a poll cannot replace the set point the user just chose
                // before SHOW_NUM brings the reading back.
                if (!isSet)
                    airTempText.setText(value);
            }
            else if (key.equals(CommandUtils.joinKey(mEpid, "9")))
            {
                if (record != null)
                {
                    String back = getNowName(record);
                    airWindDirectionText.setVisibility(View.VISIBLE);
                    airWindDirectionText.setText(back);
                }
            }
        }
    }

    /**
     * Casts the host to Main2Activity to tint its bar; it returns false only when the fragment has
     * no activity.
     */
    @Override
    public boolean initImmersionModel() {
        if (null != getActivity()) {

            Main2Activity mainAct = (Main2Activity) getActivity();
            mainAct.setActionBarColor(getResources().getColor(R.color.air_back));
            return true;
        }
        return false;
    }

    /**
     * Tints the action bar, then starts polling.
     */
    @Override
    public void initUIData() {
        initImmersionModel();
        initCtrlViewData();
    }

    /**
     * Binds the views and wires the listeners before initButton and onMergeBtn, because both read
     * these fields; onMergeBtn does nothing while cmdLayout is still null.
     */
    @Override
    public void initViews(View view) {

        isNewUI = true;
        airModeText = (TextView)view.findViewById(R.id.air_text_mode);
        airWindDirectionText = (TextView)view.findViewById(R.id.air_text_wind_direction);
        airWindPowerText = (TextView)view.findViewById(R.id.air_text_wind_power);
        airWindSweptText = (TextView)view.findViewById(R.id.air_text_wind_swept);
        airTempText = (TextView)view.findViewById(R.id.air_temp);
        airTempUnit = (TextView)view.findViewById(R.id.air_unit);
        airTempAddView = (ImageView) view.findViewById(R.id.air_add_btn);
        airTempDelView = (ImageView) view.findViewById(R.id.air_del_btn);
        airMenuView = (ImageView) view.findViewById(R.id.air_menu);
        airWindPowerView = (ImageView)view.findViewById(R.id.air_wind_power);
        airWindDirectionView = (ImageView)view.findViewById(R.id.air_wind_direction);
        airModeView = (ImageView)view.findViewById(R.id.air_mode);
        airPowerView = (ImageView)view.findViewById(R.id.air_power);
        airTempSeekBar = (SeekBar)view.findViewById(R.id.air_seekbar);
        cmdLayout = (LinearLayout) view.findViewById(R.id.cmd_layout);
        stateLayout = (LinearLayout) view.findViewById(R.id.air_state_layout);

        airTempAddView.setOnClickListener(this);
        airTempDelView.setOnClickListener(this);
        airMenuView.setOnClickListener(this);
        airWindPowerView.setOnClickListener(this);
        airWindDirectionView.setOnClickListener(this);
        airModeView.setOnClickListener(this);
        airPowerView.setOnClickListener(this);
        airTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A null tag means no temperature range was merged, so dragging changes nothing.
                if (null != seekBar.getTag()) {
                    try {

                        int baseCode = (Integer) seekBar.getTag();
                        // Progress is an offset from the minimum: with tag 16 and progress 8 the
                        // text reads 24.
                        int value = baseCode + seekBar.getProgress();

                        // A user drag cancels any pending blink or restore, so the text stays
                        // visible and steady under the finger; programmatic changes from initData
                        // only update the text.
                        if (fromUser)
                        {
                            airTempText.setText("" + value);
                            airTempText.setVisibility(View.VISIBLE);
                            mHandler.removeMessages(REFRESH);
                            mHandler.removeMessages(SHOW_NUM);

                        }  else {
                            airTempText.setText("" + value);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release the absolute temperature is sent as element "2". Removing both messages
            // before posting keeps only one blink chain and one restore pending, however many
            // times the user releases.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != seekBar.getTag()) {
                    try {

                        int baseCode = (Integer) seekBar.getTag();
                        int value = baseCode + seekBar.getProgress();
                        airTempText.setText("" + value);
                        mHandler.removeMessages(SHOW_NUM);
                        mHandler.removeMessages(REFRESH);
                        // blink the chosen temperature, then show the real reading again after 3 s
                        mHandler.sendEmptyMessage(REFRESH);
                        mHandler.sendEmptyMessageDelayed(SHOW_NUM, 3000);

                        // When the power is off the text hides at once, and REFRESH does not
                        // toggle it because it checks isOpen.
                        if (!isOpen) {
                            airTempText.setVisibility(View.INVISIBLE);
                        }

                        // isSet stays true until SHOW_NUM clears it, which blocks element 6
                        // updates in initData.
                        isSet = true;

                        if (null != mService)
                        {
                            // The send code goes to the host's showSubmitFailure; mService being
                            // null skips sending, but isSet and the blink are already set.
                            int send = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "2", "" + value);
                            ((Main2Activity)getActivity()).showSubmitFailure(send);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        initButton();
        onMergeBtn();
    }

    /**
     * Request code 50 comes from studyListener's BrandListActivity. RESULT_OK posts message 15,
     * which leaves the screen; a result equal to SHOW_NUM (0xef) starts study mode for this
     * endpoint.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 50:
                if (resultCode == Activity.RESULT_OK)
                {
                    mHandler.sendEmptyMessage(15);
                }else if (resultCode == SHOW_NUM)
                {
                    mService.startStudy(mNid, mDid, mEpid);
                }
                break;
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this fragment;
     * callbacks post here so that view changes run on that thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 15:
                    // Message 15 is posted by onActivityResult after a successful brand choice and
                    // closes the screen.
                    getActivity().onBackPressed();
                    break;
                case REFRESH:
                    // blinks the temperature text while a new setting is pending
                    if (isSet && isOpen) {
                        // Removing before posting again keeps a single 500 ms toggle chain even if
                        // REFRESH was queued twice; the chain stops on its own once isSet or
                        // isOpen turns false.
                        mHandler.removeMessages(REFRESH);
                        if (airTempText.getVisibility() == View.VISIBLE) {
                            airTempText.setVisibility(View.INVISIBLE);
                        }else{
                            airTempText.setVisibility(View.VISIBLE);
                        }
                        mHandler.sendEmptyMessageDelayed(REFRESH, 500);
                    }
                    break;
                case SHOW_NUM:
                    // When the power is off, isSet is cleared but the text is not restored here.
                    isSet = false;
                    // Restores the last reported reading stored in mStates under
                    // joinKey(mEpid,"6"); if none exists, the chosen set point stays on screen.
                    if (isOpen) {
                        airTempText.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(REFRESH);
                        String by = CommandUtils.joinKey(mEpid, "6");
                        if (mStates.containsKey(by)) {
                            String getValue = (String) mStates.get(by);
                            airTempText.setText(getValue);
                        }
                    }
                    break;
                // Code 251 is posted by onUIStudyEndSuccess; initButton resets every control
                // before the shared handling runs.
                case 251:
                    initButton();
                    // falls through to the shared handling
                default:
                    // Codes 250 and 252 to 255, posted by the callbacks below, and any other code,
                    // are handled by handleSuperMessage.
                    handleSuperMessage(msg);
                    break;
            }
        }
    };

    /**
     * The menu opens BottomCtrlCmdActivity with the leftover mItems as type 1. Mode, wind power
     * and direction open it with their button's merged CommandSet as type 2. The other buttons
     * (power, temperature up and down) send a value directly. height, the command row plus the
     * host's tab height, goes along as the value extra.
     */
    @Override
    public void onClick(View v) {
        mService.acquireWifiLock();

        int height = cmdLayout.getHeight() + ((Main2Activity)getActivity()).getTabLayoutHeight();

        if (v.getId() == R.id.air_menu)
        {
            Intent next = new Intent(mContext, BottomCtrlCmdActivity.class);
            next.putExtra(IntentKey.record.getKeyName(), (ArrayList)mItems);
            next.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            next.putExtra(IntentKey.dtype.getKeyName(), mEType);
            next.putExtra(IntentKey.epid.getKeyName(), mEpid);
            next.putExtra(IntentKey.type.getKeyName(), 1);
            next.putExtra(IntentKey.value.getKeyName(), height);

            startActivity(next);
        }else if (v.getId() == R.id.air_wind_power ||
                v.getId() == R.id.air_wind_direction ||
                v.getId() == R.id.air_mode)
        {
            Intent next = new Intent(mContext, BottomCtrlCmdActivity.class);
            next.putExtra(IntentKey.epid.getKeyName(), mEpid);
            next.putExtra(IntentKey.dtype.getKeyName(), mEType);
            next.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            next.putExtra(IntentKey.value.getKeyName(), height);
            next.putExtra(IntentKey.record.getKeyName(), (CommandSet)v.getTag());
            next.putExtra(IntentKey.type.getKeyName(), 2);

            startActivity(next);
        }
        else
        {
            // Only views whose tag is a CommandSet send anything; a button that never got a tag
            // from a merge does nothing when clicked.
            if (null != mService && v.getTag() != null && v.getTag() instanceof CommandSet)
            {
                CommandSet entity = (CommandSet) v.getTag();
                 // With control mode "1" and more than one merged id, the choice goes to the
                 // picker. Otherwise getNextValue picks the value, and it is sent under the
                 // entity's own element id.
                 if ("1".equals(mElemRecord.getCtrlMode()) && entity.getIds().size() > 1)
                {
                    Intent openTask = new Intent(mContext, BottomCtrlCmdActivity.class);
                    openTask.putExtra(IntentKey.epid.getKeyName(), mEpid);
                    openTask.putExtra(IntentKey.dtype.getKeyName(), mEType);
                    openTask.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                    openTask.putExtra(IntentKey.value.getKeyName(), height);
                    openTask.putExtra(IntentKey.record.getKeyName(), (CommandSet) v.getTag());
                    openTask.putExtra(IntentKey.type.getKeyName(), 2);
                    openTask.putExtra(IntentKey.value.getKeyName(), height);

                    startActivity(openTask);
                }else {
                    String valueReady = getNextValue(entity);

                    int send = this.mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, entity.getElemId(), valueReady);
                    ((Main2Activity)getActivity()).showSubmitFailure(send);
                }
            }
        }
    }

    /**
     * Clearing the flag ends the poll loop once its current sleep and request finish.
     */
    @Override
    public void onDestroy() {
        isRequest = false;
        super.onDestroy();
    }

    /**
     * Folds mItems by element id. For ids 1, 3, 4, 5 and 9 the first entity becomes the owner, and
     * later entities add their nickname and value to it, so one button covers every choice. Ids 1,
     * 3, 4, 7, 8 and 9 become button tags and are re-enabled, id 2 sets up the seekbar, and id 6
     * is dropped. The sweep owner and unknown ids stay in mItems for the menu, which is enabled
     * when that list is not empty.
     */
    @Override
    protected void onMergeBtn() {
        if (null != cmdLayout)
        {
            List drop = new ArrayList();
            for (int i = 0; i < mItems.size(); i++) {
                CommandSet entity = (CommandSet) mItems.get(i);
                String attr = entity.getElemId();
                if (attr != null && attr.trim().equals("1")) {
                    if (power == null)
                    {
                        power = entity;
                        airPowerView.setTag(power);

                        airPowerView.setSelected(false);
                        ImageViewUtil.restoreColor(airPowerView);
                    }else
                    {
                        // A value already in the owner's ids is skipped, so repeated entries do
                        // not add the same choice twice.
                        if (!power.getIds().contains(entity.getValue())) {
                            power.addName(entity.getNickname());
                            power.addId(entity.getValue());
                        }
                    }
                }else if (attr != null && attr.trim().equals("2")) {
                    try {

                        // the value holds the temperature range as "min~max"
                        String[] temps = entity.getValue().split("~");
                        int max = Integer.valueOf(temps[1]);
                        int min = Integer.valueOf(temps[0]);
                        // Example: "16~30" gives a maximum progress of 14 and a tag of 16. A value
                        // with no "~" or with non-numbers throws; the error is only logged and the
                        // seekbar stays disabled.
                        airTempSeekBar.setMax(max - min);
                        airTempSeekBar.setTag(min);
                        airTempSeekBar.setEnabled(true);
                        airTempSeekBar.setThumb(getResources()
                                .getDrawable(R.drawable.music_thumb_unable));
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }else if (attr != null && attr.trim().equals("3")) {
                    if (mode == null)
                    {
                        mode = entity;
                        airModeView.setTag(mode);
                        ImageViewUtil.restoreColor(airModeView);

                        airModeView.setSelected(false);
                    }else
                    {
                        if (!mode.getIds().contains(entity.getValue())) {
                            mode.addName(entity.getNickname());
                            mode.addId(entity.getValue());
                        }
                    }
                }else if (attr != null && attr.trim().equals("4")) {
                    if (windPow == null)
                    {
                        windPow = entity;
                        airWindPowerView.setTag(windPow);

                        airWindPowerView.setSelected(false);
                        ImageViewUtil.restoreColor(airWindPowerView);
                    }else
                    {
                        if (!windPow.getIds().contains(entity.getValue())) {
                            windPow.addName(entity.getNickname());
                            windPow.addId(entity.getValue());
                        }
                    }
                }else if (attr != null && attr.trim().equals("5")) {
                    if (windSweapt == null)
                    {
                        windSweapt = entity;
                        // Only the sweep owner goes into drop; later sweep entities merge into it
                        // and stay reachable through the menu list.
                        drop.add(windSweapt);
                    }else
                    {
                        if (!windSweapt.getIds().contains(entity.getValue())) {
                            windSweapt.addName(entity.getNickname());
                            windSweapt.addId(entity.getValue());
                        }
                    }
                }else if (attr != null && attr.trim().equals("6")) {
                    // the temperature reading is only shown, it gets no button
                }else if (attr != null && attr.trim().equals("7")) {
                    airTempAddView.setSelected(false);
                    ImageViewUtil.restoreColor(airTempAddView);
                    airTempAddView.setTag(entity);
                }else if (attr != null && attr.trim().equals("8")) {
                    airTempDelView.setSelected(false);
                    ImageViewUtil.restoreColor(airTempDelView);
                    airTempDelView.setTag(entity);
                }else if (attr != null && attr.trim().equals("9")) {
                    if (windDirection == null)
                    {
                        windDirection = entity;
                        airWindDirectionView.setSelected(false);
                        ImageViewUtil.restoreColor(airWindDirectionView);
                        airWindDirectionView.setTag(windDirection);
                    }else {
                        // Direction entries are added without the duplicate check the other ids
                        // use.
                        windDirection.addName(entity.getNickname());
                        windDirection.addId(entity.getValue());
                    }
                }else{
                    drop.add(entity);
                }
            }
            // mItems now holds only the leftovers, so another merge sees just the menu entries and
            // the sweep owner.
            mItems = drop;

            if (mItems.size() > 0)
            {
                airMenuView.setSelected(false);
                ImageViewUtil.restoreColor(airMenuView);
            }
        }
    }

    /**
     * Loop flag for requestTask: set in initCtrlViewData and onResume, cleared in onPause and
     * onDestroy, and read by the poll thread.
     */
    boolean isRequest = false;


    /**
     * Sleeps before each request, so the first poll comes 3 s after start. A request already past
     * its sleep is still sent after isRequest turns false. Any exception, for example from a null
     * mService, is logged and the loop goes on.
     */
    Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            while (isRequest)
            {
                try {
                    Thread.sleep(3000);

                    List epidIds = new ArrayList();
                    epidIds.add(mEpid);

                    mService.requestElemsState(mNid, mDid, mAreaId, mEType, epidIds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Thread requestThread = new Thread(requestTask);


    /**
     * One merged command per control, filled by onMergeBtn or setUIStudyEnable and cleared by
     * initButton.
     */
    CommandSet mode = null;
    CommandSet windDirection = null;
    CommandSet power = null;
    CommandSet windPow = null;
    CommandSet windSweapt = null;

    /**
     * Stops polling while the screen is not in front.
     */
    @Override
    public void onPause() {
        isRequest = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Sets the flag and starts a new poll loop if the previous one has already ended.
        isRequest = true;
        requestThread = restartIfEnded(requestThread, requestTask);
        super.onResume();
    }

    /**
     * Each study callback checks the endpoint and posts a code with a text as obj: 251 for end
     * success, 252 for start success, 250 for either failure. Posting keeps the view work on
     * mHandler's thread.
     */
    @Override
    public void onUIStudyEndSuccess(String epid) {
        if (StringUtil.isEqualNullable(mEpid, epid))
        {
            Message msg = mHandler.obtainMessage(251);
            msg.obj = mContext.getString(R.string.end_study);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUIStudyEndFailure(String epid, String error) {
        if (StringUtil.isEqualNullable(mEpid, epid))
        {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUIStudyStartSuccess(String epid) {
        if (StringUtil.isEqualNullable(mEpid, epid))
        {
            Message msg = mHandler.obtainMessage(252);
            msg.obj = mContext.getString(R.string.start_study);
            mHandler.sendMessage(msg);
        }
    }

    public void onUIStudyStartFailure(String epid, String error) {
        if (StringUtil.isEqualNullable(mEpid, epid))
        {
            Message msg = mHandler.obtainMessage(250);
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts 254 with a one-entry map from joinKey(epid, elemId) to value. Matching uses area, type
     * and endpoint; nid and did are not compared.
     */
    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId, String dtype,
                                        String epid, String elemId, String value) {
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(dtype, mEType)
                && StringUtil.isEqualNullable(epid, mEpid))
        {
            Message msg = mHandler.obtainMessage(254);
            Map obj = new HashMap();
            obj.put(CommandUtils.joinKey(epid, elemId), value);

            msg.obj = obj;
            msg.sendToTarget();
        }
    }

    /**
     * Posts 253 with the error text for a failed set on this endpoint.
     */
    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId, String dtype,
                                     String epid, String elemId, String value, String error) {
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(dtype, mEType)
                && StringUtil.isEqualNullable(epid, mEpid))
        {
            Message msg = mHandler.obtainMessage(253);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    /**
     * Failed state polls are ignored; the next poll 3 s later tries again.
     */
    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId, String dtype, String error) {

    }

    /**
     * Keeps only the keys that start with this endpoint's prefix, and posts 255 only if at least
     * one matched, so reports for other endpoints in the same area send no message. paused is not
     * read.
     */
    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId, String dtype, Map states, boolean paused) {
        if (StringUtil.isEqualNullable(areaId, mAreaId) && StringUtil.isEqualNullable(dtype, mEType))
        {
            Map maps = new HashMap();

            Set<String> key = states.keySet();
            for (String by: key)
            {
                if (CommandUtils.startsWithKey(by, mEpid))
                    maps.put(by, states.get(by));
            }

            if (maps.size() > 0) {
                Message msg = mHandler.obtainMessage(255);
                msg.obj = maps;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Does the same folding as onMergeBtn for study mode, but enables views with
     * ImageViewUtil.enableView. It has no branches for ids 2 and 5, so those entities stay in the
     * leftover list that enables the menu.
     */
    @Override
    protected void setUIStudyEnable(List entities) {
        super.setUIStudyEnable(entities);

        List drop = new ArrayList();
        for (int i = 0; i < entities.size(); i++) {
            CommandSet entity = (CommandSet) entities.get(i);
            String attr = entity.getElemId();
            if (attr != null && attr.trim().equals("1")) {
                if (power == null)
                {
                    power = entity;
                    airPowerView.setTag(power);
                    ImageViewUtil.restoreColor(airPowerView);
                }else
                {
                    if (!power.getIds().contains(entity.getValue())) {
                        power.addName(entity.getNickname());
                        power.addId(entity.getValue());
                    }
                }
            }else if (attr != null && attr.trim().equals("3")) {
                if (mode == null)
                {
                    mode = entity;
                    airModeView.setTag(mode);
                    ImageViewUtil.enableView(airModeView);
                }else
                {
                    if (!mode.getIds().contains(entity.getValue())) {
                        mode.addName(entity.getNickname());
                        mode.addId(entity.getValue());
                    }
                }
            }else if (attr != null && attr.trim().equals("4")) {
                if (windPow == null)
                {
                    windPow = entity;
                    airWindPowerView.setTag(windPow);

                    ImageViewUtil.enableView(airWindPowerView);
                }else
                {
                    if (!windPow.getIds().contains(entity.getValue())) {
                        windPow.addName(entity.getNickname());
                        windPow.addId(entity.getValue());
                    }
                }
            }
            else if (attr != null && attr.trim().equals("6")) {
                // the temperature reading is only shown, it gets no button
            }else if (attr != null && attr.trim().equals("7")) {
                ImageViewUtil.enableView(airTempAddView);
                airTempAddView.setTag(entity);
            }else if (attr != null && attr.trim().equals("8")) {
                ImageViewUtil.enableView(airTempDelView);
                airTempDelView.setTag(entity);
            }else if (attr != null && attr.trim().equals("9")) {
                if (windDirection == null)
                {
                    windDirection = entity;
                    ImageViewUtil.enableView(airWindDirectionView);

                    airWindDirectionView.setTag(windDirection);
                }else {
                    windDirection.addName(entity.getNickname());
                    windDirection.addId(entity.getValue());
                }
            }else{
                drop.add(entity);
            }
        }
        mItems = drop;

        if (mItems.size() > 0)
            ImageViewUtil.enableView(airMenuView);
    }

    /**
     * While studying, the left action uses the base class's studyListener; otherwise it uses this
     * class's field of the same name, which opens the brand list.
     */
    @Override
    protected void setStudyBtn(boolean isStudy) {
        if (isStudy)
        {
            ((Main2Activity)getActivity()).setLeftAction(true, super.studyListener, mService.getString(R.string.end_study));
        }
        else
        {
            ((Main2Activity)getActivity()).setLeftAction(true, studyListener, mService.getString(R.string.start_study));
        }
    }

    /**
     * Sends one state request for mEpid outside the poll loop and reports the send code to the
     * host.
     */
    @Override
    public void requestInfo() {
        if (null != mService)
        {
            List dids = new ArrayList();
            dids.add(mEpid);
            int send = mService.requestElemsState(mNid, mDid, mAreaId, mEType, dids);
            ((Main2Activity)getActivity()).showSubmitFailure(send);
        }
    }

    /**
     * Hides the inherited studyListener of the same name; it starts BrandListActivity with request
     * code 50, whose result onActivityResult handles.
     */
    protected BaseActivity.ActionCallback studyListener = new BaseActivity.ActionCallback() {
        @Override
        public void onClick() {
            Intent next = new Intent(mContext, BrandListActivity.class);
            next.putExtra(IntentKey.epid.getKeyName(), mEpid);
            startActivity4Result(next, 50);
        }
    };
}
