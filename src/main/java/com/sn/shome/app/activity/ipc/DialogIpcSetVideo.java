/*
 * Shows a picker for a camera's video quality (CIF, D1 or HD) and sends the chosen value to the
 * device through the smart service. The device identifiers and current settings come from the
 * launching intent in isReady. onShow wires the views and registers this activity with the
 * listener registry, and onHide then checks the option matching the current quality. A tap either
 * closes at once (same quality, no service, or a result that DeviceTypeUtils.isDeviceType accepts)
 * or shows a progress dialog until onVideoQuality or onCameraStatus posts a handler message. Every
 * handled message closes the dialog after a short delay.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.widgets.ItemPickLayout;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.entity.IntentKeys;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.VideoQuality;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.DeviceConfig.AutoMode;
import com.sn.shome.lib.device.info.DeviceConfig.RecordState;
import com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.DeviceTypeUtils;

public class DialogIpcSetVideo extends BaseActivity2 implements SettingsEventListener {
    /**
     * Shared listener registry: this activity is added in onShow and removed in onDestroy, so the
     * settings callbacks reach it only between those two calls.
     */
    private ListenerRegistry ipcService = ListenerRegistry.getInstance();
    private ItemPickLayout normalPick;
    private ItemPickLayout hdPick;
    private ItemPickLayout sdPick;
    /**
     * Camera settings received from the intent; used to preselect the current quality and to skip
     * a request when the same quality is picked again; replaced by an empty CameraSettings in
     * onHide when the extra is missing.
     */
    private CameraSettings videoClass;
    private int videoType;

    /** The progress dialog. */
    private LoadingDialog progressDialog;

    /** The jid. */
    private String deviceJid;

    /** The did. */
    private String deviceDid;

    /** The Mac. */
    private String deviceMac;

    /**
     * Create progress dialog.
     */
    private void createProgressDialog() {
        // Called from onHide; until then progressDialog is null, so showProgress and hideProgress
        // do nothing.
        this.progressDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
        this.progressDialog.setMessageResource(R.string.processing);
    }

    /**
     * Show progress.
     */
    private void showProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    /**
     * Selected result.
     * 
     * @param resId
     *            the res id
     */
    private void selectPickItem(int resId) {
        // Keeps exactly one of the three quality options checked, e.g. R.id.dialog_pick_sd checks
        // sdPick and clears hdPick and normalPick; any other id leaves all three as they are. The
        // pick fields are assigned in onShow, so this must not run before it.
        switch (resId) {
            case R.id.dialog_pick_normal:
                this.hdPick.setChecked(false);
                this.normalPick.setChecked(true);
                this.sdPick.setChecked(false);
                break;
            case R.id.dialog_pick_sd:
                this.hdPick.setChecked(false);
                this.normalPick.setChecked(false);
                this.sdPick.setChecked(true);
                break;
            case R.id.dialog_pick_hd:
                this.hdPick.setChecked(true);
                this.normalPick.setChecked(false);
                this.sdPick.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * Hide progress.
     */
    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // The quality callback posts message 0 on success. onCameraStatus posts 1 on failure, with the error
        // text in obj. Both paths hide the progress and close the dialog after a 300 ms delay.
        switch (message.what) {
            case 1:
                // 修改失败
                hideProgress();
                String msg = (String) message.obj;
                showMessage(msg);
                // The finish runs on the activity handler; onDestroy clears that handler's
                // callbacks and messages, so a pending finish is dropped if the activity is
                // destroyed first.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;

            case 0:
                // 修改成功
                hideProgress();
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;

            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onCameraValue(java.lang.String, java.lang.String, int)
     */
    @Override
    public void onCameraValue(String jid, String mac, int signal) {
    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onVideoQuality(java.lang.String, java.lang.String, com.sn.shome.lib.device.info.CameraSettings.VideoQuality)
     */
    @Override
    public void onVideoQuality(String deviceJid, String did, VideoQuality lastQuality) {
        // Accepts only callbacks for this camera: the first argument is compared
        // case-insensitively with the stored did and the second with the stored mac; a null in
        // either argument drops the callback.
        if (deviceJid != null && did != null && deviceJid.equalsIgnoreCase(this.deviceDid)
                && did.equalsIgnoreCase(this.deviceMac)) {

            Message message = getHandler().obtainMessage(0);
            // The new quality is attached, but the success branch of handleMessage does not read
            // obj; it only hides the progress and closes.
            message.obj = lastQuality;
            message.sendToTarget();
        }
    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onToggleState(java.lang.String, java.lang.String, com.sn.shome.lib.device.info.Device2.ToggleState, java.lang.String)
     */
    @Override
    public void onToggleState(String deviceJid, String did, ToggleState state, String temp) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onToggleStateWithTag(java.lang.String, java.lang.String, com.sn.shome.lib.device.info.Device2.ToggleState, java.lang.String, java.lang.String)
     */
    @Override
    public void onToggleStateWithTag(String deviceJid, String did, ToggleState state, String power, String temp) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onDeviceConfig(java.lang.String, java.lang.String, com.sn.shome.lib.device.info.DeviceConfig)
     */
    @Override
    public void onDeviceConfig(String deviceJid, String did, DeviceConfig deviceConfig) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onAutoRecordChange(java.lang.String, java.lang.String, java.lang.String, com.sn.shome.lib.device.info.DeviceConfig.AutoMode, com.sn.shome.lib.device.info.DeviceConfig.RecordState)
     */
    @Override
    public void onAutoRecordChange(String deviceJid, String did, String mac, AutoMode autoMode, RecordState recordState) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onDeviceCleared(java.lang.String, java.lang.String, int)
     */
    @Override
    public void onDeviceCleared(String deviceJid, String did, int info) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onDeviceInfo(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onDeviceInfo(String deviceJid, String did, String mac) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onCameraStatus(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onCameraStatus(String deviceJid, String did, String msg) {
        // Same did/mac filter as onVideoQuality; the status text travels in obj and becomes the
        // message shown by the failure branch.
        if (deviceJid != null && did != null && deviceJid.equalsIgnoreCase(this.deviceDid)
                && did.equalsIgnoreCase(this.deviceMac)) {

            Message message = getHandler().obtainMessage(1);
            message.obj = msg;
            message.sendToTarget();
        }
    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onErrorMessage(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onErrorMessage(String jid, String did, String mac) {

    }

    /* (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener#onSceneStatus(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onSceneStatus(String jid, String did, String mac) {

    }

    @Override
    public boolean isReady() {
        // receiving the arguments passed to this activity
        this.deviceJid = getIntent().getStringExtra("vhome.data.device.jid");
        this.deviceDid = getIntent().getStringExtra("vhome.data.device.did");
        this.deviceMac = getIntent().getStringExtra("vhome.data.device.mac");
        this.videoType = getIntent().getIntExtra(IntentKeys.IntentKey.type.getValue(), 11);
        // Null when the intent carries no such extra; onHide handles that case.
        this.videoClass = (CameraSettings) getIntent().getSerializableExtra("vhome.data.class");
        return false;
    }

    @Override
    public int getState() {
        return R.layout.dialog_ipc_set_video_pick;
    }

    @Override
    public void onShow() {
        // The service can be null; each pick then simply closes the dialog instead of sending a
        // request.
        this.smartService = this.vhomeApplication.getSmartService();
        // Registration happens here and is undone in onDestroy; without it the success and failure
        // callbacks never arrive.
        this.ipcService.addListener(this);
        this.normalPick = (ItemPickLayout) findViewById(R.id.dialog_pick_normal);
        this.hdPick = (ItemPickLayout) findViewById(R.id.dialog_pick_hd);
        this.sdPick = (ItemPickLayout) findViewById(R.id.dialog_pick_sd);
        ItemPickLayout cancelPick = (ItemPickLayout) findViewById(R.id.dialog_pick_cancel);
        // add listener
        VideoPickListener listener = new VideoPickListener();
        this.normalPick.setOnClickListener(listener);
        this.hdPick.setOnClickListener(listener);
        this.sdPick.setOnClickListener(listener);
        cancelPick.setOnClickListener(listener);
    }

    @Override
    public void onHide() {
        // The progress dialog is created here, after the views, so any pick made from now on can
        // show it.
        createProgressDialog();
        // Maps the current quality to an option: CIF checks normal, D1 checks sd, HD checks hd; a
        // null or any other quality leaves nothing checked.
        if (this.videoClass != null && this.videoClass.getVideoQuality() != null) {
            if (this.videoClass.getVideoQuality() == VideoQuality.CIF) {
                selectPickItem(R.id.dialog_pick_normal);
            } else if (this.videoClass.getVideoQuality() == VideoQuality.D1) {
                selectPickItem(R.id.dialog_pick_sd);
            } else if (this.videoClass.getVideoQuality() == VideoQuality.HD) {
                selectPickItem(R.id.dialog_pick_hd);
            }
        }

        // After this videoClass is never null, although the pick handler still checks it.
        if (this.videoClass == null) {
            this.videoClass = new CameraSettings();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler first drops queued callback messages and delayed finish runnables,
        // so none of them runs against a destroyed activity.
        getHandler().removeCallbacksAndMessages(null);
        // unregistration
        this.ipcService.removeListener(this);
        // Dismisses a progress dialog that may still be showing before the reference is dropped.
        hideProgress();
        this.progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, outside the option views, closes the dialog
        // and consumes the event.
        finish();
        return true;
    }

    /**
     * Video pick listener.
     */
    private class VideoPickListener implements ItemPickLayout.PickListener {

        @Override
        public void onPick(View view) {
            int result = -1;
            switch (view.getId()) {
                case R.id.dialog_pick_normal:
                    selectPickItem(R.id.dialog_pick_normal);
                    // Picking the quality the camera already has sends nothing, e.g. current CIF
                    // and a tap on normal just closes.
                    if (DialogIpcSetVideo.this.videoClass != null
                            && DialogIpcSetVideo.this.videoClass.getVideoQuality() != null
                            && DialogIpcSetVideo.this.videoClass.getVideoQuality() == VideoQuality.CIF) { // CIF
                        finish();
                    } else {
                        // set the video to CIF.
                        if (DialogIpcSetVideo.this.smartService != null) {
                            // The call returns an int code that decides whether to wait for a
                            // callback or close now.
                            result = DialogIpcSetVideo.this.smartService.setVideoQuality(
                                    DialogIpcSetVideo.this.deviceJid, DialogIpcSetVideo.this.deviceDid,
                                    DialogIpcSetVideo.this.deviceMac, VideoQuality.CIF);
                            // showSubmitFailure receives every result, before the wait-or-close
                            // decision.
                            showSubmitFailure(result);
                            // When isDeviceType rejects the result the progress stays up until
                            // handleMessage closes the dialog on message 0 or 1; when it accepts
                            // it, the dialog closes at once.
                            if (!DeviceTypeUtils.isDeviceType(result)) {
                                showProgress();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                    break;

                case R.id.dialog_pick_sd:
                    selectPickItem(R.id.dialog_pick_sd);
                    // Same rule for D1: an sd tap when the camera is already D1 only closes.
                    if (DialogIpcSetVideo.this.videoClass != null
                            && DialogIpcSetVideo.this.videoClass.getVideoQuality() != null
                            && DialogIpcSetVideo.this.videoClass.getVideoQuality() == VideoQuality.D1) { // D1
                        finish();
                    } else {
                        // set to video D1
                        if (DialogIpcSetVideo.this.smartService != null) {
                            // Requests D1, the value the sd option stands for; the result is
                            // handled as in the normal case.
                            result = DialogIpcSetVideo.this.smartService.setVideoQuality(
                                    DialogIpcSetVideo.this.deviceJid, DialogIpcSetVideo.this.deviceDid,
                                    DialogIpcSetVideo.this.deviceMac, VideoQuality.D1);
                            showSubmitFailure(result);
                            if (!DeviceTypeUtils.isDeviceType(result)) {
                                showProgress();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                    break;

                case R.id.dialog_pick_hd:
                    selectPickItem(R.id.dialog_pick_hd);
                    // Same rule for HD: an hd tap when the camera is already HD only closes.
                    if (DialogIpcSetVideo.this.videoClass != null
                            && DialogIpcSetVideo.this.videoClass.getVideoQuality() != null
                            && DialogIpcSetVideo.this.videoClass.getVideoQuality() == VideoQuality.HD) { // HD
                        finish();
                    } else {
                        // set the Video to HD
                        if (DialogIpcSetVideo.this.smartService != null) {
                            // Requests HD; the result is handled as in the normal case.
                            result = DialogIpcSetVideo.this.smartService.setVideoQuality(
                                    DialogIpcSetVideo.this.deviceJid, DialogIpcSetVideo.this.deviceDid,
                                    DialogIpcSetVideo.this.deviceMac, VideoQuality.HD);
                            showSubmitFailure(result);
                            if (!DeviceTypeUtils.isDeviceType(result)) {
                                showProgress();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                    break;

                // Cancel closes without sending anything.
                case R.id.dialog_pick_cancel:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
