/*
 * Drives a smart door lock panel: it shows the lock and power states reported by the service and
 * sends open and close commands. Service callbacks post state maps to mHandler, which matches each
 * key built from mEpid and a value key and updates the images. A background thread also asks for
 * fresh state every 20 seconds while the fragment is between onResume and onStop. Opening needs a
 * stored lock password: the click starts a password entry screen with request code 49, and
 * onActivityResult hashes the entry and sends the open command only on a match. Without a password
 * the user is sent to LockSetting first.
 */
package com.sn.shome.app.fragment.ctrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.RenameActivity;
import com.sn.shome.app.activity.doorlock.LockSetting;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 智能门锁
 *
 */
public class CtrlType12Fragment extends BaseCtrlFragment implements View.OnClickListener, SmartCallbacks.UIElemsListener {

    private String LOGTAG = "SmartLock";

    private ImageView mPowerImg;
    private ImageView mLockOpen;
    private ImageView mLockClose;
    private ImageView mLockImg;

    private LoadingDialog mLoadingDialog;

    String mPwd = null;

    private final int MATCH_OUT_TIME = 0x1;

    boolean isMatchSurpport = false;
    boolean isUsrSurpport = false;
    boolean isRequest = true;
    boolean isResume = true;

    private boolean isMatch = false;

    /**
     * Runs UI updates on the thread this handler was created on. Message 253 carries an error key
     * from a failed set and toasts it; message 255 carries a map from joined keys to values taken
     * from a state report.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 253: {
                    if (msg.obj != null) {
                        showToastMsg((String) msg.obj);
                    }
                }
                    break;

                case 255:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        Set<String> keys = map.keySet();
                        // Each key is compared with joinKey(mEpid, code), so entries for other
                        // endpoints match no branch and are ignored. For example, the value "0"
                        // under the key joined from mEpid and "2" shows the lock closed without a
                        // toast.
                        for (String key : keys) {
                            String value = map.get(key);
                            /**
                             * Various ID processing
                             */
                            if (CommandUtils.joinKey(mEpid, DOOR_LOCK_STATE_OPEN_CLOSE_DOOR).equals(key)) {
                                initLockState(value, false);
                            } else if (CommandUtils.joinKey(mEpid, DOOR_POWER_STATE).equals(key)) {
                                initPowerState(value);
                            } else if (CommandUtils.joinKey(mEpid, DOOR_LOCK_STATE_ALARM_CLOSE).equals(key)) {
                                // Code "1" is the alarm report, so the same state change also
                                // raises a toast.
                                initLockState(value, true);
                            } else if (CommandUtils.joinKey(mEpid, DOOR_LOCK_STATE_OPEN).equals(key)) {
                                // nothing to update for this key
                            } else if (CommandUtils.joinKey(mEpid, DOOR_LOCK_STATE_PULL).equals(key)) {
                                // Pull and reset reports pass no value here; the panel is forced
                                // to the open look by passing "1".
                                initLockState("1", false);
                            } else if (CommandUtils.joinKey(mEpid, DOOR_LOCK_STATE_RESET).equals(key)) {
                                initLockState("1", false);
                            }
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Value keys for the lock endpoint, matched in mHandler. "2" and "1" carry lock state "0" or
     * "1", and "3" carries the power code "0" or "1".
     */
    static final String DOOR_LOCK_STATE_OPEN_CLOSE_DOOR = "2";
    static final String DOOR_LOCK_STATE_ALARM_CLOSE = "1";
    static final String DOOR_LOCK_STATE_OPEN = "4";
    static final String DOOR_LOCK_STATE_PULL = "6";
    static final String DOOR_LOCK_STATE_RESET = "7";
    static final String DOOR_POWER_STATE = "3";

    /**
     * Maps "1" to the open look and "0" to the closed look by toggling the selected state of the
     * two buttons and swapping the large image. Any other value is only logged and null is
     * ignored, so the views keep their last state. isAlarm adds a toast naming the new state.
     */
    final void initLockState(String lockState, boolean isAlarm) {
        if (lockState != null) {
            if (lockState.equals("1")) { //open
                mLockClose.setSelected(false);
                mLockOpen.setSelected(true);
                mLockImg.setImageResource(R.drawable.list_elem_ic_14_1);
                if (isAlarm) {
                    showToastMsg(mContext.getString(R.string.door_lock_open));
                }
            } else if (lockState.equals("0")) { //close
                mLockClose.setSelected(true);
                mLockOpen.setSelected(false);
                mLockImg.setImageResource(R.drawable.list_elem_ic_14_0);
                if (isAlarm) {
                    showToastMsg(mContext.getString(R.string.door_lock_close));
                }
            } else {
                LogUtils.debug(LOGTAG, "Unknown lockState = " + lockState);
            }
        }
    }

    /**
     * Only "0" and "1" change the power image; other values are logged and null leaves the image
     * unchanged.
     */
    final void initPowerState(String power) {
        if (power != null) {
            if (power.equals("0")) {
                mPowerImg.setImageResource(R.drawable.lock_power_0);
            } else if (power.equals("1")) {
                mPowerImg.setImageResource(R.drawable.lock_power_1);
            } else {
                LogUtils.debug(LOGTAG, "Unknown power = " + power);
            }
        }
    }

    private void initLoadingDialog() {
        try {
            mLoadingDialog = new LoadingDialog(mContext, R.style.DefaultDialogStyle);
            mLoadingDialog.setMessageResource(R.string.processing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both helpers do nothing while mLoadingDialog is null, which is also the case when its
     * construction in initLoadingDialog threw.
     */
    protected void dismissLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.show();
        }
    }

    /**
     * Both layout ids point to the same layout, so both lookups inflate the same view.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_12;
    }

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_12;
    }

    /**
     * Binds the view fields, so it must run before any state message reaches mHandler, which uses
     * them without null checks. It also starts requestThread; a Thread can be started only once,
     * so a second call on one instance throws IllegalThreadStateException.
     */
    @Override
    protected void initCtrlView(View contentView) {
        mPowerImg = (ImageView) contentView.findViewById(R.id.lock_power);
        mLockOpen = (ImageView) contentView.findViewById(R.id.lock_open);
        mLockClose = (ImageView) contentView.findViewById(R.id.lock_close);
        mLockImg = (ImageView) contentView.findViewById(R.id.lock_img);
        contentView.findViewById(R.id.actionbar_back).setOnClickListener(this);
        mLockOpen.setOnClickListener(this);
        mLockClose.setOnClickListener(this);
        requestThread.start();
    }

    @Override
    protected void initCtrlViewData() {
        //Judging collocation unlock
        ArrayList<DeviceItem> list = (ArrayList<DeviceItem>) mElemRecord.getItems();
        // Scans the endpoint's value items: a "4" item sets isMatchSurpport and a "7" item sets
        // isUsrSurpport. This loop never clears either flag, and both are passed on to
        // LockSetting.
        for (DeviceItem bean : list) {
            if ("4".equals(bean.getValueKey())) {
                isMatchSurpport = true;
            } else if ("7".equals(bean.getValueKey())) {
                isUsrSurpport = true;
            }
        }
        // mPwd is kept as an MD5 hex string, because onActivityResult compares it with md5Hex of
        // the typed password.
        mPwd = mService.getLockPassword();
    }

    @Override
    protected boolean initRightBtn() {
        // As in BaseCtrlFragment: the host asks before the panel is created (replaceChildFragment
        // refreshes the tabs at once); initBundle asks again.
        if (mElemRecord == null) return false;
        ((Main2Activity) getActivity()).setLeftAction(true, settingListener,
                mService.getString(R.string.setting));
        return true;
    }

    /**
     * Opens LockSetting with the record, the area and both support flags; the password extra is
     * added only when one is stored.
     */
    protected BaseActivity.ActionCallback settingListener = new BaseActivity.ActionCallback() {

        @Override
        public void onClick() {
            Intent intent = new Intent(mContext, LockSetting.class);
            intent.putExtra(IntentKey.record.getKeyName(), mElemRecord);
            intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
            if (mPwd != null) {
                intent.putExtra(IntentKey.value.getKeyName(), mPwd);
            }
            intent.putExtra(IntentKey.type.getKeyName(), isMatchSurpport);
            intent.putExtra(IntentKey.supprot.getKeyName(), isUsrSurpport);
            startActivity(intent);
        }
    };

    @Override
    public void initUIData() {
        initCtrlViewData();
    }

    @Override
    public void initViews(View contentView) {
        initCtrlView(contentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the password on every result, so the comparison below uses the current stored
        // value.
        mPwd = mService.getLockPassword();
        LogUtils.debug(LOGTAG, "Lock pwd set : " + (mPwd != null));
        // 49 is the request code of the lock_open click. Example: if the user types "1234",
        // md5Hex("1234") must equal mPwd, and then value key "1" is set to "1" (open). A cancelled
        // screen or null data sends nothing and shows no error.
        if (requestCode == 49) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    String tmpPasswd = data.getStringExtra(IntentKey.value.getKeyName());
                    if (tmpPasswd != null && HashUtil.getInstance().md5Hex(tmpPasswd).equals(mPwd)) {
                        mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "1", "1");
                    } else {
                        showToastMsg(R.string.error_passwd);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including actionbar_back, which falls through to default.
        mService.acquireWifiLock();
        switch (v.getId()) {
            case R.id.lock_close:
                // Closing needs no password: value key "1" is set to "0".
                mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "1", "0");
                break;

            case R.id.lock_open:
                mPwd = mService.getLockPassword();
                // With a password stored, the open command waits for onActivityResult.
                // RenameActivity is started in mode 253 with a password prompt as its title.
                if (mPwd != null) { //input passwd.
                    Intent intent = new Intent(mContext, RenameActivity.class);
                    intent.putExtra(IntentKey.type.getKeyName(), 253);
                    intent.putExtra(IntentKey.title.getKeyName(), mContext.getString(R.string.toast_input_password));
                    startActivity4Result(intent, 49);
                } else { //Jump to the setting page
                    // Without a password nothing is sent. The user is told to do the setup first,
                    // and LockSetting opens with the same extras as settingListener, minus the
                    // password.
                    showToastMsg(R.string.lock_fist_setting);
                    Intent intent = new Intent(getContext(), LockSetting.class);
                    intent.putExtra(IntentKey.record.getKeyName(), mElemRecord);
                    intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
                    intent.putExtra(IntentKey.type.getKeyName(), isMatchSurpport);
                    intent.putExtra(IntentKey.supprot.getKeyName(), isUsrSurpport);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Ends requestThread's loop, but only after its current 20 second sleep, since the thread
        // is not interrupted.
        isRequest = false;
        super.onDestroy();
    }

    /**
     * Closes the dialog on the left button and on back; the right button and the check box do
     * nothing.
     */
    private class ImplOnPromptBtnClick implements PromptDialog.PromptListener {

        @Override
        public void onPromPtCheckedChanged(Dialog dialog, boolean isChecked) {

        }

        @Override
        public void onPromPtLeftBtnClick(Dialog dialog, Object obj) {
            dialog.dismiss();
        }

        @Override
        public void onPromPtRightBtnClick(Dialog dialog, Object obj) {
        }

        @Override
        public void onPromPtAllowOnBackClick(Dialog dialog, Object obj) {
            dialog.dismiss();
        }
    }

    /**
     * isResume gates the polling thread: requests are skipped while the fragment is stopped, but
     * the thread keeps waking every 20 seconds.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isResume = false;
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId,
                                   String eType, String mEpid) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId,
                                      String eType, Map elems, boolean isReal) {
        // Reports are filtered by element type and area only, not by endpoint; mHandler then picks
        // out this endpoint's keys. The copy gives the handler its own map, and an empty report
        // posts nothing.
        if (StringUtil.isEqualNullable(eType, mEType) && StringUtil.isEqualNullable(areaId, mAreaId)) {
            Map<String, Object> m = new HashMap<String, Object>();
            Set<String> keys = elems.keySet();
            for (String key : keys) {
                Object value = elems.get(key);
                m.put(key, value);
            }
            if (m.size() > 0) {
                Message msg = mHandler.obtainMessage(255);
                msg.obj = m;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void requestInfo() {
        // Asks the service for all states of this endpoint; the answer arrives through
        // onUIElemsStateSuccess. Does nothing while mService is null.
        if (null != mService) {
            mService.requestElemsState(mNid, mDid, mAreaId, mEType, mEpid);
        }
    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId,
                                     String eType, String epId, String valueKey,
                                     String valueData, String errorKey) {
        // Posts the error key as message 253, which mHandler shows as a toast; a null key shows
        // nothing.
        if (StringUtil.isEqualNullable(eType, mEType) && StringUtil.isEqualNullable(areaId, mAreaId)) {
            Message msg = mHandler.obtainMessage(253);
            msg.obj = errorKey;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId,
                                        String eType, String epId, String valueKey, String valueData) {
        // Unlike the other callbacks this also checks the endpoint id, then posts message 254 with
        // a one-entry map keyed by joinKey(epId, valueKey).
        if (StringUtil.isEqualNullable(eType, mEType)
                && StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(epId, mEpid)) {
            Message msg = mHandler.obtainMessage(254);
            Map<String, String> map = new HashMap<String, String>();
            map.put(CommandUtils.joinKey(epId, valueKey), valueData);
            msg.obj = map;
            msg.sendToTarget();
        }
    }

    /**
     * The first request comes 20 seconds after start. Exceptions are printed and the loop goes on;
     * it stops only once isRequest becomes false.
     */
    Thread requestThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (isRequest) {
                try {
                    Thread.sleep(20000);
                    if (isResume) {
                        requestInfo();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });
}
