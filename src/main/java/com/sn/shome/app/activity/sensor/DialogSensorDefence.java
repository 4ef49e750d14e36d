/*
 * Lets the user switch a sensor's defence on or off from a dialog-style activity. isReady reads
 * the device ids and the current state from the intent. onShow registers with the listener hub,
 * wires the three pick rows and pre-checks the row for the current state. A pick sends the new
 * switch state through smartService, and scene callbacks for this device are forwarded as messages
 * to defenceHandler. onDestroy unregisters, clears those messages and dismisses the saving dialog.
 */
package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.widgets.ItemPickLayout;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners.SceneListener;
import com.sn.shome.lib.utils.DeviceTypeUtils;

/**
 * Dialog for switching a sensor's defence on or off.
 * 
 */
public class DialogSensorDefence extends BaseActivity2 implements SceneListener {

    /** callback sensor manager. */
    private ListenerHub sensorManager;

    /** sensor jid. */
    private String deviceJid;

    /** sensor did. */
    private String deviceDid;

    /** sensor mac. */
    private String deviceMac;

    /** sensor state. */
    private String deviceState;

    private ItemPickLayout onPick;
    private ItemPickLayout offPick;

    /** saving dialog. */
    private LoadingDialog savingDialog;

    /**
     * The hub is obtained at construction. The listener is registered in onShow and removed in
     * onDestroy.
     */
    public DialogSensorDefence() {

        sensorManager = ListenerHub.getInstance();
    }

    /**
     * Receives message 0 after a switch change and message 1, carrying the scene string, after a
     * scene update for this device.
     */
    Handler defenceHandler = new DefenceHandler(this);

    private void createSavingDialog() {

        // Any exception while building the dialog is swallowed and leaves savingDialog null, which
        // is why the show and dismiss helpers check for null.
        try {
            savingDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
            savingDialog.setMessageResource(R.string.is_saving);
        } catch (Exception e) {

        }
    }

    private void showSavingDialog() {

        if (savingDialog != null) {
            savingDialog.show();
        }
    }

    final void dismissSavingDialog() {

        if (savingDialog != null) {
            savingDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }
    
    @Override
    public void onSceneChanged(String sJid, String sDid, String sMac, SwitchState sSceneSwitchState) {
        
        // A callback is passed on only when both its did and its mac match this dialog's device,
        // ignoring case. The jid is not compared, and null ids never match.
        if (sDid != null && sDid.equalsIgnoreCase(deviceDid) && sMac != null && sMac.equalsIgnoreCase(deviceMac)) {
            defenceHandler.sendEmptyMessage(0);
        }
    }
    
    @Override
    public void onSceneUpdated(String sJid, String sDid, String sMac, String sScene) {
        
        if (sDid != null && sDid.equalsIgnoreCase(deviceDid) && sMac != null && sMac.equalsIgnoreCase(deviceMac)) {
            Message msg = defenceHandler.obtainMessage(1);
            msg.obj = sScene;
            msg.sendToTarget();
        }
        
    }
    
    @Override
    public boolean isReady() {

        // Copies the four extras into the fields used by onShow and the pick listener; a missing
        // extra leaves its field null. The method always returns false.
        Intent in = getIntent();
        deviceJid = in.getStringExtra("vhome.data.device.jid");
        deviceDid = in.getStringExtra("vhome.data.device.did");
        deviceMac = in.getStringExtra("vhome.data.device.mac");
        deviceState = in.getStringExtra("vhome.data.device.state");

        return false;
    }

    @Override
    public int getState() {

        // Returns the layout resource for the dialog, not a state value.
        return R.layout.dialog_sensor_defence;
    }

    @Override
    public void onShow() {

        sensorManager.addListener(this);

        onPick = (ItemPickLayout) findViewById(R.id.dialog_pick_open);
        offPick = (ItemPickLayout) findViewById(R.id.dialog_pick_close);
        ItemPickLayout repickLayout = (ItemPickLayout) findViewById(R.id.dialog_pick_cancel);

        PickClickListener clickListener = new PickClickListener();
        onPick.setOnClickListener(clickListener);
        offPick.setOnClickListener(clickListener);
        repickLayout.setOnClickListener(clickListener);
        createSavingDialog();

        // A state that is null or matches neither ON nor OFF leaves both rows unchecked.
        if (deviceState != null && deviceState.equals(SwitchState.ON.getValue())) {
            onPick.setChecked(true);
        } else if (deviceState != null && deviceState.equals(SwitchState.OFF.getValue())) {
            offPick.setChecked(true);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    protected void onDestroy() {

        sensorManager.removeListener(this);
        // Pending messages are cleared after unregistering, so queued scene callbacks are not
        // handled once the activity is gone.
        defenceHandler.removeCallbacksAndMessages(null);
        dismissSavingDialog();
        
        savingDialog = null;
        
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch not consumed by a view closes the dialog.
        finish();
        return true;
    }

    private class PickClickListener implements ItemPickLayout.PickListener {

        @Override
        public void onPick(View v) {

            int result1 = 0;

            switch (v.getId()) {
                case R.id.dialog_pick_open:
                    offPick.setChecked(false);
                    onPick.setChecked(true);
                    // Picking the state the device already has closes the dialog without sending
                    // anything.
                    if (SwitchState.ON.getValue().equals(deviceState)) {
                        finish();
                        break;
                    } else {
                        if (smartService != null) {
                            // The result goes to showSubmitFailure. When
                            // DeviceTypeUtils.isDeviceType rejects the result, the saving dialog
                            // is shown and the activity stays open; otherwise it finishes. Without
                            // smartService, the dialog just closes.
                            result1 = smartService.setSwitchState(deviceJid, deviceDid, deviceMac, SwitchState.ON);
                            showSubmitFailure(result1);
                            if (!DeviceTypeUtils.isDeviceType(result1)) {
                                showSavingDialog();
                                break;
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }

                        break;
                    }

                case R.id.dialog_pick_close:
                    offPick.setChecked(true);
                    onPick.setChecked(false);
                    // Mirrors the open case with SwitchState.OFF.
                    if (SwitchState.OFF.getValue().equals(deviceState)) {
                        finish();
                        break;
                    } else {
                        if (smartService != null) {
                            result1 = smartService.setSwitchState(deviceJid, deviceDid, deviceMac, SwitchState.OFF);
                            showSubmitFailure(result1);
                            if (!DeviceTypeUtils.isDeviceType(result1)) {
                                showSavingDialog();
                                break;
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }

                        break;
                    }
                case R.id.dialog_pick_cancel:

                    // The cancel row closes the dialog without sending a change.
                    finish();
                    break;
                default:
                    break;

            }
        }

    }

}
