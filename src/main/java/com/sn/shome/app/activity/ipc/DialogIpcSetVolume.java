/*
 * Shows an on/off picker for a camera's input volume and sends the choice through the smart
 * service. Extras read in isReady give the device ids and a CameraSettings whose input volume,
 * mapped through VolumeState, preselects an option in onHide. Picking on sends 4 and picking off
 * sends -1, unless the stored volume already equals that value. A callback for the same mac then
 * posts 255 (success) or 254 (failure) to the handler, which hides the progress and closes after
 * 300 ms. onShow must run before onHide and the pick handler, because both use the views and
 * service fetched there.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.widgets.ItemPickLayout;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.VideoQuality;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.DeviceConfig.AutoMode;
import com.sn.shome.lib.device.info.DeviceConfig.RecordState;
import com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.DeviceTypeUtils;

public class DialogIpcSetVolume extends BaseActivity2 implements SettingsEventListener {
    /**
     * Each constant carries the level sent or compared: on is 4, off is -1 and unkown is -2.
     */
    public static enum VolumeState {
        on(4), off(-1), unkown(-2);
        private int value;

        private VolumeState(int value) {
            this.value = value;
        }

        private int getValue() {
            return this.value;
        }

        /**
         * Classifies any level in three ranges: -2 or below is unkown, above -1 is on, and exactly
         * -1 is off. For example -5 gives unkown, -1 gives off, and 0, 2 or 4 all give on.
         */
        public static VolumeState fromValue(int value) {
            if (value <= VolumeState.unkown.getValue()) {
                return VolumeState.unkown;
            } else if (value > VolumeState.off.getValue()) {
                return VolumeState.on;
            } else {
                return VolumeState.off;
            }
        }
    }

    private ItemPickLayout onPick;
    private ItemPickLayout offPick;
    /**
     * Settings from the intent; onHide replaces a missing one with an empty CameraSettings, so the
     * pick handler reads it without a null check.
     */
    private CameraSettings volumeConfig;

    /** The device jid. */
    private String deviceJid;

    /** The device did. */
    private String deviceDid;

    /** The device mac. */
    private String deviceMac;

    /** The progress dialog. */
    private LoadingDialog progressDialog;

    /** The listener registry. */
    private ListenerRegistry ipcService = ListenerRegistry.getInstance();

    /**
     * Create progress dialog.
     */
    private void createProgressDialog() {
        // Called from onHide; before that the progress helpers are no-ops because of their null
        // checks.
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
     * Selected result
     * 
     * @param resId
     */
    private void selectPickItem(int resId) {
        // Ids are reused here: R.id.dialog_pick_normal checks the on option and
        // R.id.dialog_pick_high checks the off option; any other id changes nothing.
        switch (resId) {
            case R.id.dialog_pick_normal:
                this.onPick.setChecked(true);
                this.offPick.setChecked(false);
                break;

            case R.id.dialog_pick_high:
                this.onPick.setChecked(false);
                this.offPick.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Hide progress
     */
    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // The signal callback posts 255 as success. onDeviceInfo posts 254 as failure, with the error text
        // in obj. Both close the dialog after 300 ms.
        switch (message.what) {
            case 255:
                // Modify success
                hideProgress();
                // The delayed finish is posted on the handler that onDestroy clears, so it is
                // dropped if the activity is destroyed first.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;
            case 254:
                // Modification failed
                hideProgress();
                String msg = (String) message.obj;
                showMessage(msg);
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

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib
     * .service.callback.CallbackRegistry.SettingsEventListener#onCameraValue(java.lang.String,
     * java.lang.String, int)
     */
    @Override
    public void onCameraValue(String did, String mac, int signal) {
        // Only the mac is matched, case-insensitively; the first argument and the signal value are
        // ignored, so any value callback for this camera counts as success.
        if (mac != null && mac.equalsIgnoreCase(this.deviceMac)) {
            getHandler().sendEmptyMessage(255);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib
     * .service.callback.CallbackRegistry.SettingsEventListener#onSceneStatus(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void onSceneStatus(String deviceJid, String deviceDid, String result) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib
     * .service.callback.CallbackRegistry.SettingsEventListener#onCameraStatus(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void onCameraStatus(String deviceJid, String did, String msg) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib
     * .service.callback.CallbackRegistry.SettingsEventListener#onDeviceInfo(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void onDeviceInfo(String did, String mac, String msg) {
        // An onDeviceInfo callback for the matching mac is the failure path, and msg becomes the text shown.
        if (mac != null && mac.equalsIgnoreCase(this.deviceMac)) {
            Message message = getHandler().obtainMessage(254);
            message.obj = msg;
            message.sendToTarget();
        }

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener
     * #onVideoQuality(java.lang.String, java.lang.String, com.sn.shome.lib.device
     * .info.CameraSettings.VideoQuality)
     */
    @Override
    public void onVideoQuality(String did, String mac, VideoQuality lastQuality) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener#onDeviceCleared(java.lang.String, java.lang.String, int)
     */
    @Override
    public void onDeviceCleared(String did, String mac, int volume) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener
     * #onErrorMessage(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onErrorMessage(String deviceJid, String did, String mac) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener
     * #onToggleState(java.lang.String, java.lang.String, com.sn.shome.lib.device
     * .info.Device2.ToggleState, java.lang.String)
     */
    @Override
    public void onToggleState(String deviceJid, String did, ToggleState state, String temp) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener
     * #onToggleStateWithTag(java.lang.String, java.lang.String, com.sn.shome.lib.device
     * .info.Device2.ToggleState, java.lang.String, java.lang.String)
     */
    @Override
    public void onToggleStateWithTag(String deviceJid, String did, ToggleState state, String humidity, String temp) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener
     * #onDeviceConfig(java.lang.String, java.lang.String, com.sn.shome.lib.device
     * .info.DeviceConfig)
     */
    @Override
    public void onDeviceConfig(String deviceJid, String did, DeviceConfig deviceConfig) {
    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.
     * SettingsEventListener
     * #onAutoRecordChange(java.lang.String, java.lang.String, java.lang.String,
     * com.sn.shome.lib.device.info.DeviceConfig.AutoMode,
     * com.sn.shome.lib.device.info.DeviceConfig.RecordState)
     */
    @Override
    public void onAutoRecordChange(String jid, String did, String mac, AutoMode autoMode, RecordState recordState) {
    }

    @Override
    public boolean isReady() {
        // Null when the extra is missing; onHide covers that case.
        this.volumeConfig = (CameraSettings) getIntent().getSerializableExtra("vhome.data.class");
        this.deviceJid = getIntent().getStringExtra("vhome.data.device.jid");
        this.deviceDid = getIntent().getStringExtra("vhome.data.device.did");
        this.deviceMac = getIntent().getStringExtra("vhome.data.device.mac");

        return false;
    }

    @Override
    public int getState() {
        return R.layout.dialog_ipc_set_volume_pick;
    }

    @Override
    public void onShow() {
        this.smartService = this.vhomeApplication.getSmartService();
        // Registers for settings callbacks; onDestroy removes the registration.
        this.ipcService.addListener(this);
        this.onPick = (ItemPickLayout) findViewById(R.id.dialog_pick_on);
        this.offPick = (ItemPickLayout) findViewById(R.id.dialog_pick_off);
        ItemPickLayout cancelPick = (ItemPickLayout) findViewById(R.id.dialog_pick_cancel);
        // add listener
        VolumePickListener listener = new VolumePickListener();
        this.onPick.setOnClickListener(listener);
        this.offPick.setOnClickListener(listener);
        cancelPick.setOnClickListener(listener);
    }

    @Override
    public void onHide() {
        // The progress dialog exists from here on, so a later pick can show it.
        createProgressDialog();
        VolumeState tmpRestult = VolumeState.unkown;
        // A preselection needs a non-null NiCode; the input volume is then classified, e.g. -1
        // checks off and 4 checks on, while unkown leaves both unchecked.
        if (this.volumeConfig != null && this.volumeConfig.getNiCode() != null) {
            tmpRestult = VolumeState.fromValue(this.volumeConfig.getNiInputVolume().intValue());
            if (tmpRestult == VolumeState.off) { // off
                this.offPick.setChecked(true);
            } else if (tmpRestult == VolumeState.on) { // on
                this.onPick.setChecked(true);
            }
        }

        // From here volumeConfig is non-null, which the pick handler relies on.
        if (this.volumeConfig == null) {
            this.volumeConfig = new CameraSettings();
        }
        // Stores the mac as the sub-did on the settings object.
        this.volumeConfig.setSubDid(this.deviceMac);
    }

    @Override
    protected void onDestroy() {

        // Unregistering and clearing the handler stop late callbacks and delayed finishes from
        // acting on a destroyed activity.
        this.ipcService.removeListener(this);
        getHandler().removeCallbacksAndMessages(null);
        hideProgress();
        this.progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the option views closes the dialog and consumes the event.
        finish();
        return true;
    }

    /**
     * The Class VolumePickListener.
     */
    private class VolumePickListener implements ItemPickLayout.PickListener {

        @Override
        public void onPick(View view) {
            int result = -1;
            switch (view.getId()) {
                case R.id.dialog_pick_on:
                    // The on option is checked through the id that selectPickItem maps to onPick.
                    selectPickItem(R.id.dialog_pick_normal);
                    // The skip test compares the raw level with exactly 4, not through fromValue;
                    // a stored level of 2 shows as on in onHide but still sends a request here.
                    if (DialogIpcSetVolume.this.volumeConfig.getNiCode() != null
                            && DialogIpcSetVolume.this.volumeConfig.getNiInputVolume().intValue() == VolumeState.on
                                    .getValue()) {
                        finish();
                    } else {
                        if (DialogIpcSetVolume.this.smartService != null) {
                            // Sends level 4 (VolumeState.on) for this camera.
                            result = DialogIpcSetVolume.this.smartService.setVolumeLevel(
                                    DialogIpcSetVolume.this.deviceJid, DialogIpcSetVolume.this.deviceDid,
                                    DialogIpcSetVolume.this.deviceMac, VolumeState.on.getValue());
                            // A result rejected by isDeviceType means wait: the progress stays
                            // until message 255 or 254 closes the dialog; an accepted result
                            // closes at once.
                            if (!DeviceTypeUtils.isDeviceType(result)) {
                                showProgress();
                            } else {
                                finish();
                            }
                            // Here showSubmitFailure runs after the progress or finish decision.
                            showSubmitFailure(result);

                        } else {
                            finish();
                        }
                    }
                    break;

                case R.id.dialog_pick_off:
                    // The off option is checked through the id that selectPickItem maps to
                    // offPick.
                    selectPickItem(R.id.dialog_pick_high);
                    // Skips the request only when the stored level is exactly -1.
                    if (DialogIpcSetVolume.this.volumeConfig.getNiCode() != null
                            && DialogIpcSetVolume.this.volumeConfig.getNiInputVolume().intValue() == VolumeState.off
                                    .getValue()) {
                        finish();
                    } else {
                        if (DialogIpcSetVolume.this.smartService != null) {
                            // Sends level -1 (VolumeState.off) for this camera.
                            result = DialogIpcSetVolume.this.smartService.setVolumeLevel(
                                    DialogIpcSetVolume.this.deviceJid, DialogIpcSetVolume.this.deviceDid,
                                    DialogIpcSetVolume.this.deviceMac, VolumeState.off.getValue());
                            if (!DeviceTypeUtils.isDeviceType(result)) {
                                showProgress();
                            } else {
                                finish();
                            }
                            showSubmitFailure(result);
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
