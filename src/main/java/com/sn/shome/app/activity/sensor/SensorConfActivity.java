/*
 * Abstract base screen for configuring one sensor, identified by a device id, node id and
 * sub-device id taken from the launching intent. isReady reads those extras. onShow registers with
 * ListenerHub and EventDispatcher2 and binds the views, and onHide then fills those views from the
 * DeviceInfo record and builds the dialogs. Clicks open the rename and linkage screens, or send
 * defence, delay and delete requests through smartService while a progress dialog shows. Gateway
 * callbacks that match this sensor become numbered messages for sensorConfHandler, which updates
 * the record and views; subclasses add their own content view and handle any codes the handler
 * does not know.
 */
package com.sn.shome.app.activity.sensor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomListSelector;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.elem.ElemInfo;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.app.widgets.PromptDialog.PromptListener;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners.ItemListener;
import com.sn.shome.lib.service.callback.Listeners.SceneListener;
import com.sn.shome.lib.service.callback.SmartCallbacks.UIElemsListener;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SensorConfActivity extends BaseActivity implements
        OnClickListener, SceneListener, ItemListener, UIElemsListener {

    protected static final String TAG = SensorConfActivity.class
            .getCanonicalName();

    /**
     * Device id from the did extra. The add, scene and remove-by-device callbacks compare against
     * it ignoring case, and each smartService request sends it.
     */
    protected String deviceId;
    /**
     * Node id from the nid extra, passed unchanged to every request and to both child screens.
     */
    protected String nodeId;
    /**
     * Set from the record's name in isReady. Every callback that posts to sensorConfHandler first checks
     * its name argument against this value.
     */
    protected String subDeviceId;

    /**
     * Sensor record from the record extra. sensorConfHandler updates its name, state and remark in
     * place, so later clicks see the new values.
     */
    protected DeviceInfo deviceInfo;
    /**
     * Package-private, like defenceOnSet, defenceOffSet and delayImage, because sensorConfHandler
     * writes to these views directly.
     */
    TextView nickView;
    private ImageView avatarView;
    private LinearLayout defenceOnLayout;
    private LinearLayout defenceOffLayout;
    private LinearLayout linkageLayout;
    private LinearLayout delayLayout;
    ImageView defenceOnSet;
    ImageView defenceOffSet;
    private ImageView linkageSetView;
    private ImageView deleteSetView;
    ImageView delayImage;
    /**
     * Both dialogs stay null if their construction throws, and every show or dismiss call checks
     * for that.
     */
    private PromptDialog confirmDialog;
    private LoadingDialog progressDialog;
    /**
     * Area id from the areaId extra, passed to the delete request and the linkage list; it may be
     * null.
     */
    private String areaId;

    /**
     * Shared ListenerHub instance; this activity is added to it in onShow and removed in
     * onDestroy.
     */
    private ListenerHub deviceManager = ListenerHub.getInstance();

    /**
     * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
     * creates the activity. Callbacks post here instead of touching views themselves.
     */
    private Handler sensorConfHandler = new SensorConfHandler(this);

    /**
     * Left empty; the callbacks below route their work through sensorConfHandler, and its unknown
     * codes reach handleExtraMessage.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Hook called with the current state from updateSensorInfo and after message 254; the base
     * version does nothing.
     */
    protected void onSensorStateChanged(SwitchState arg) {

    }

    /**
     * Looks up the layout's views and wires their clicks. The linkage row is shown only when
     * SmartHomeManager.loaded is true. The subclass view is added to sensor_frame, which is then
     * made INVISIBLE, so it keeps its layout space but is not drawn.
     */
    private void initViews2() {

        nickView = (TextView) findViewById(R.id.sensor_nick);
        findViewById(R.id.sensor_name_set).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.sensor_ava);
        defenceOnLayout = (LinearLayout) findViewById(R.id.sensor_defence_layout_on);
        defenceOffLayout = (LinearLayout) findViewById(R.id.sensor_defence_layout_off);
        defenceOnSet = (ImageView) findViewById(R.id.sensor_defence_set_on);
        defenceOffSet = (ImageView) findViewById(R.id.sensor_defence_set_off);
        linkageSetView = (ImageView) findViewById(R.id.sensor_linkage_set);
        deleteSetView = (ImageView) findViewById(R.id.sensor_delete_set);
        delayLayout = (LinearLayout) findViewById(R.id.sensor_delay_layout);
        delayImage = (ImageView) findViewById(R.id.sensor_delay_image);

        defenceOnLayout.setOnClickListener(this);
        defenceOffLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);

        linkageLayout = (LinearLayout) findViewById(R.id.sensor_linkage_layout);
        findViewById(R.id.sensor_linkage_set).setOnClickListener(this);
        if (SmartHomeManager.loaded) {
            linkageLayout.setVisibility(View.VISIBLE);
        } else {
            linkageLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.sensor_delete_set).setOnClickListener(this);

        FrameLayout addsensorFrame = (FrameLayout) findViewById(R.id.sensor_frame);
        addsensorFrame.addView(createContentView());
        addsensorFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once from initViews2; the returned view becomes a child of sensor_frame.
     */
    protected abstract View createContentView();

    private void createDeleteDialog() {
        // Any exception is printed and swallowed, which leaves confirmDialog null so that
        // showDeleteDialog does nothing.
        try {
            confirmDialog = new PromptDialog(this,
                    R.style.DefaultDialogStyle);
            confirmDialog.setTitle(R.string.delete);
            confirmDialog.setMessageRes(R.string.ns_task_point_delete_prompt_msg);
            confirmDialog.setListener(new DeleteConfirmListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showDeleteDialog() {

        if (confirmDialog != null) {
            confirmDialog.show();
        }

    }

    protected void dismissDeleteDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Fills the header from deviceInfo: name, icon by sensor type, page title and the defence
     * pair. ON selects the on image, and every other state, null included, selects the off image.
     */
    private void updateSensorInfo() {
        if (deviceInfo != null) {
            nickView.setText(deviceInfo.getName());
            String sensorType = deviceInfo.getType() != null ? deviceInfo
                    .getType().getValue() : null;
            ElemInfo elemInfo = new ElemInfo(sensorType,
                    ElemInfo.ElemMode.SensorIcon);
            avatarView.setImageResource(elemInfo.getIconRes());
            onSensorStateChanged(deviceInfo.getState());
            setPageTitle(deviceInfo.getName());
            if (deviceInfo.getState() == SwitchState.ON) {
                defenceOnSet.setSelected(true);
                defenceOffSet.setSelected(false);
            } else {
                defenceOnSet.setSelected(false);
                defenceOffSet.setSelected(true);
            }

            // A remark other than null or "0" counts as an active delay. For example, "5" selects
            // the delay image and "0" clears it.
            if (deviceInfo.getRemark() != null
                    && !deviceInfo.getRemark().equals("0")) {
                delayImage.setSelected(true);
            } else {
                delayImage.setSelected(false);
            }
        }
        // These two images are selected even when deviceInfo is null.
        linkageSetView.setSelected(true);
        deleteSetView.setSelected(true);
    }

    private void createProgressDialog() {
        try {
            progressDialog = new LoadingDialog(this,
                    R.style.DefaultDialogStyle);
            progressDialog.setMessageResource(R.string.processing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemAdded(String deviceId, String nodeId, String areaId) {

    }

    @Override
    public void onItemAddedWithState(String nodeId, String deviceId,
                                     String name, String areaId, SensorType type) {
        // Posts 255 only for this device (ignoring case) and this sub-device. The areaId argument
        // is the payload, which the handler stores and shows as the sensor's name.
        if (deviceId != null && deviceId.equalsIgnoreCase(this.deviceId)) {
            if (name != null && name.equalsIgnoreCase(this.subDeviceId)) {
                Message msg = sensorConfHandler.obtainMessage(255);
                msg.obj = areaId;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onItemAddedDetail(String nodeId, String deviceId, String name,
                                  String areaId) {
        // Posts 252 with areaId as text, which the handler shows after closing the progress
        // dialog.
        if (deviceId != null && deviceId.equalsIgnoreCase(this.deviceId)) {
            if (name != null && name.equalsIgnoreCase(this.subDeviceId)) {
                Message msg = sensorConfHandler.obtainMessage(252);
                msg.obj = areaId;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onSceneChanged(String nodeId, String deviceId, String name,
                               SwitchState state) {
        // A scene change for this sensor posts 254 with the new state, the same code a successful
        // defence command produces.
        if (deviceId != null && deviceId.equalsIgnoreCase(this.deviceId)) {
            if (name != null && name.equalsIgnoreCase(this.subDeviceId)) {
                Message msg = sensorConfHandler.obtainMessage(254);
                msg.obj = state;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onSceneUpdated(String deviceId, String nodeId, String name,
                               String areaId) {

    }

    @Override
    public void onItemRemoved(String nodeId, String deviceId, String name) {
        // Removal of this sensor posts 253, which closes the screen with a delete-success message.
        // A delete sent from the confirm dialog completes this way.
        if (deviceId != null && deviceId.equalsIgnoreCase(this.deviceId)) {
            if (name != null && name.equalsIgnoreCase(this.subDeviceId)) {
                Message msg = sensorConfHandler.obtainMessage(253);
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onItemRemovedDetail(String deviceId, String nodeId,
                                    String name, String areaId) {

    }

    @Override
    public void onItemRemovedWithState(String nodeId, String deviceId,
                                       String name, String areaId, SensorType type) {
        // Unlike the checks above, this match is case-sensitive and ignores the device id. It
        // posts 250 with areaId, which the handler parses as a delay in seconds.
        if (name != null && name.equals(this.subDeviceId)) {
            Message msg = sensorConfHandler.obtainMessage(250);
            msg.obj = areaId;
            msg.sendToTarget();
        }
    }

    @Override
    public void onItemListRemoved(String name, String deviceId, List areaIds) {

    }

    @Override
    public void onItemUpdated(String nodeId, String deviceId, String name,
                              String delay) {
        // Same case-sensitive, name-only match. It posts 250 with the new delay string; for
        // example, "12" stores remark "12" and selects the delay image.
        if (name != null && name.equals(this.subDeviceId)) {
            Message msg = sensorConfHandler.obtainMessage(250);
            msg.obj = delay;
            msg.sendToTarget();
        }
    }

    @Override
    public void onItemListUpdated(String name, String deviceId, List areaIds) {

    }

    @Override
    public boolean isReady() {
        // Returns true after showing params_error when the record, its sub-device id or the device
        // id is missing, or the device id is empty. Otherwise it sets subDeviceId and returns
        // false; node and area ids may be null.
        deviceId = getIntent().getStringExtra(IntentKey.did.getKeyName());
        nodeId = getIntent().getStringExtra(IntentKey.nid.getKeyName());
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(
                IntentKey.record.getKeyName());
        areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
        if (deviceInfo == null || deviceId == null || deviceId.equals("")
                || deviceInfo.getSubDid() == null) {
            showMessageRes(R.string.params_error);
            return true;
        }
        subDeviceId = deviceInfo.getSubDid();
        return false;
    }

    @Override
    public int getState() {
        // Returns the layout resource that initViews2 expects to hold all the sensor_ views.
        return R.layout.activity_sensor_conf_option;
    }

    @Override
    public void onShow() {
        // Registers for gateway callbacks first, then binds the views that onHide and
        // sensorConfHandler later write to.
        deviceManager.addListener(this);
        EventDispatcher2.getInstance().registerListener(this);
        initViews2();
    }

    @Override
    public void onHide() {
        // Relies on the views bound in onShow, so onShow must run first. The progress and delete
        // dialogs exist only after this call.
        updateSensorInfo();
        createProgressDialog();
        createDeleteDialog();
    }

    /**
     * Confirms deletion: the back and left buttons only close the dialog, and the right button
     * sends the delete.
     */
    private class DeleteConfirmListener implements PromptListener {

        @Override
        public void onPromPtAllowOnBackClick(Dialog dlg, Object args) {
            dlg.dismiss();
        }

        @Override
        public void onPromPtCheckedChanged(Dialog dlg, boolean isChecked) {

        }

        @Override
        public void onPromPtLeftBtnClick(Dialog dlg, Object args) {
            dlg.dismiss();
        }

        @Override
        public void onPromPtRightBtnClick(Dialog dlg, Object args) {
            dlg.dismiss();
            if (smartService != null) {
                // Deletes this sub-device as a wireless sensor and reports the result through
                // showSubmitFailure. The progress dialog shows only when isDeviceType(result) is
                // false, and completion arrives through onItemRemoved as message 253.
                int result = smartService.deleteSensor(nodeId, deviceId,
                        subDeviceId, areaId, SensorInfo.ConnectionType.wireless);
                showSubmitFailure(result);
                if (!DeviceTypeUtils.isDeviceType(result)) {
                    showProgressDialog();
                }
            }

        }

    }

    /**
     * Receives every message code that sensorConfHandler does not handle itself.
     */
    protected abstract void handleExtraMessage(Message msg);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 belongs to the delay picker started from onClick.
            case 1:
                // -1 is Activity.RESULT_OK.
                if (resultCode == -1 && data != null && smartService != null) {
                    // Rows are zero-based and start at 1 second, so the delay sent is index + 1:
                    // row 0 sends "1" and row 59 sends "60". A missing extra defaults to row 0.
                    int index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
                    int result = smartService.setDelay(nodeId, deviceId, subDeviceId,
                            (index + 1) + "", deviceInfo.getType());
                    showSubmitFailure(result);
                    if (!DeviceTypeUtils.isDeviceType(result)) {
                        showProgressDialog();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.sensor_name_set:
                // The type is passed here as toString(), while the linkage list receives
                // getValue().
                intent = new Intent(this, SensorRename.class);
                intent.putExtra(IntentKey.did.getKeyName(), deviceId);
                intent.putExtra(IntentKey.nid.getKeyName(), nodeId);
                intent.putExtra(IntentKey.subDid.getKeyName(), subDeviceId);
                if (deviceInfo != null) {
                    intent.putExtra(IntentKey.name.getKeyName(), deviceInfo.getName());
                    if (deviceInfo.getType() != null)
                        intent.putExtra(IntentKey.type.getKeyName(), deviceInfo.getType().toString());
                }
                startActivity(intent);
                break;
            case R.id.sensor_defence_layout_on:
                // Only an OFF state sends the command, key "7" with value "1". Any other state,
                // null included, shows the already-on message.
                if (SwitchState.OFF == deviceInfo.getState()) {
                    if (smartService != null) {
                        int result = smartService.setElemState(nodeId, deviceId, null, null,
                                subDeviceId, "7", "1");
                        showSubmitFailure(result);
                        if (!DeviceTypeUtils.isDeviceType(result)) {
                            showProgressDialog();
                        }
                    }

                } else {
                    showMessageRes(R.string.defence_on_already);
                }
                break;
            case R.id.sensor_defence_layout_off:
                // Mirror of the case above: only ON sends "0" on key "7". The reply arrives as a
                // set-element callback, becoming message 254 on success or 251 on failure.
                if (SwitchState.ON == deviceInfo.getState()) {
                    if (smartService != null) {
                        int result = smartService.setElemState(nodeId, deviceId, null, null,
                                subDeviceId, "7", "0");
                        showSubmitFailure(result);
                        if (!DeviceTypeUtils.isDeviceType(result)) {
                            showProgressDialog();
                        }
                    }
                } else {
                    showMessageRes(R.string.defence_off_already);
                }
                break;
            case R.id.sensor_linkage_set:
                intent = new Intent(this, SensorLinkageList.class);
                // 254 is the linkageType this screen passes to SensorLinkageList.
                intent.putExtra(IntentKey.linkageType.getKeyName(), 254);
                intent.putExtra(IntentKey.did.getKeyName(), deviceId);
                intent.putExtra(IntentKey.nid.getKeyName(), nodeId);
                intent.putExtra(IntentKey.subDid.getKeyName(), subDeviceId);
                intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
                if (deviceInfo != null && deviceInfo.getType() != null)
                    intent.putExtra(IntentKey.type.getKeyName(), deviceInfo.getType().getValue());
                startActivity(intent);
                break;
            case R.id.sensor_delete_set:
                showDeleteDialog();
                break;
            case R.id.sensor_delay_layout:

                // A delay is already set: clear it instead of choosing a new one
                if (deviceInfo.getRemark() != null
                        && !deviceInfo.getRemark().equals("0")) {
                    // Sends "0" as the delay and returns without opening the picker.
                    if (smartService != null) {
                        int result = smartService.setDelay(nodeId, deviceId, subDeviceId,
                                "0", deviceInfo.getType());
                        showSubmitFailure(result);
                        if (!DeviceTypeUtils.isDeviceType(result)) {
                            showProgressDialog();
                        }
                    }

                    return;
                }

                // With no delay set, offers 60 choices from "1" to "60" seconds and waits for the
                // result under request code 1.
                intent = new Intent(getApplicationContext(),
                        BottomListSelector.class);
                ArrayList<String> dataList = new ArrayList<String>();
                for (int i = 1; i <= 60; i++) {
                    String info = i + " " + getString(R.string.second);
                    dataList.add(info);
                }
                String title = getString(R.string.choose_delay);
                intent.putStringArrayListExtra(IntentKey.value.getKeyName(), dataList);
                intent.putExtra(IntentKey.title.getKeyName(), title);
                startActivityForResult(intent, 1);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters first so that no new callbacks can post. It then drops pending handler
        // messages so none reach views or dialogs after destroy, and finally dismisses and
        // releases both dialogs.
        deviceManager.removeListener(this);
        EventDispatcher2.getInstance().unregisterListener(this);
        sensorConfHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        progressDialog = null;
        dismissDeleteDialog();
        confirmDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, such as the home button, closes the screen before the default handling
        // runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUIElemsStateFail(String nodeId, String deviceId, String areaId,
                                   String elemId, String error) {

    }

    @Override
    public void onUIElemsStateSuccess(String nodeId, String deviceId, String areaId,
                                      String elemId, Map states, boolean complete) {
        // The gateway answers a single command (the defence, object 7) with the element's values.
        String defence = (String) states.get(CommandUtils.joinKey(subDeviceId, "7"));
        // A missing key leaves the UI unchanged. A value is replayed as a set success for
        // subDeviceId, so it ends in message 254.
        if (defence != null) {
            onUISetElemStateSuccess(nodeId, deviceId, areaId, elemId, subDeviceId, "7", defence);
        }
    }

    @Override
    public void onUISetElemStateFail(String nodeId, String deviceId, String areaId,
                                     String elemId, String name, String key, String value, String error) {
        // Case-sensitive name match; posts 251 with the gateway's error text for display.
        if (name != null && name.equals(this.subDeviceId)) {
            Message msg = sensorConfHandler.obtainMessage(251);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateSuccess(String nodeId, String deviceId, String areaId,
                                        String elemId, String name, String key, String value) {
        if (name != null && name.equals(this.subDeviceId)) {
            // Only "0" means OFF; any other value, null included, counts as ON.
            SwitchState state = (value != null && value.equals("0")) ? SwitchState.OFF
                    : SwitchState.ON;
            Message msg = sensorConfHandler.obtainMessage(254);
            msg.obj = state;
            msg.sendToTarget();
        }

    }
}
