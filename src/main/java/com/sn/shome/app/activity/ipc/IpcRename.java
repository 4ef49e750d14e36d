/*
 * Lets the user rename a camera: the current nick is prefilled, and the save menu item checks the
 * input and sends it to the smart service. The device ids and nick come from intent extras read in
 * isReady. onHide fetches the service, registers for version events and creates the progress
 * dialog, so a save only works after it. A matching onDeviceMessage closes the screen, and a
 * matching onDeviceEvent shows its text and keeps the screen open for another attempt.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.service.callback.CallbackRegistry.VersionEventListener;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

public class IpcRename extends BaseActivity implements VersionEventListener {

    /** The listener registry. */
    private ListenerRegistry ipcService = ListenerRegistry.getInstance();

    /** The edit text for the new name. */
    private EditText nameInput;

    /** The device jid. */
    private String deviceJid;

    /** The device subDid. */
    private String deviceSubDid;

    /** The device did. */
    private String deviceDid;

    /** The device nick. */
    private String nick;

    /** The progress dialog. */
    private LoadingDialog progressDialog;

    /**
     * Create progress dialog.
     */
    private void createProgressDialog() {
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
     * Hide progress.
     */
    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Message 0 (success) hides the progress and closes; message 1 (failure) hides the progress
     * and shows the text from obj but leaves the screen open.
     */
    @Override
    public void handleMessage(Message message) {
        String text;
        switch (message.what) {
            case 0:
                hideProgress();
                finish();
                break;

            case 1:
                hideProgress();
                text = (String) message.obj;
                showMessage(text);
                break;

            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib
     * .service.callback.CallbackRegistry.VersionEventListener#onDeviceOffline(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void onDeviceOffline(String jid, String did, String subdid) {

    }

    @Override
    public void onDeviceStatus(String deviceJid, String did, String subDid) {

    }

    @Override
    public void onDeviceListReceived(String jid, String did, List deviceFirmwares, boolean isChecked) {

    }

    /*
     * (non-Javadoc)
     * @see com.sn.shome.lib.service.callback.CallbackRegistry.VersionEventListener#onDeviceMessage(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void onDeviceMessage(String jid, String did, String subDid, String result) {
        // Matches on did and subDid, case-insensitively; jid is not checked, and a null in either
        // argument drops the callback.
        if (did != null && did.equalsIgnoreCase(this.deviceDid) && subDid != null
                && subDid.equalsIgnoreCase(this.deviceSubDid)) {
            Message message = getHandler().obtainMessage(0);
            message.obj = result;
            message.sendToTarget();
        }
    }

    @Override
    public void onDeviceEvent(String jid, String did, String subDid, String result) {
        // Same filter as onDeviceMessage; result is the failure text shown by the handler.
        if (did != null && did.equalsIgnoreCase(this.deviceDid) && subDid != null
                && subDid.equalsIgnoreCase(this.deviceSubDid)) {
            Message message = getHandler().obtainMessage(1);
            message.obj = result;
            message.sendToTarget();
        }

    }

    @Override
    public void onDeviceUpdate(String jid, String did, String subDid, String result) {

    }

    @Override
    public boolean isReady() {
        // receiving the arguments passed to this activity
        this.deviceDid = getIntent().getStringExtra("vhome.data.device.did");
        this.deviceJid = getIntent().getStringExtra("vhome.data.device.jid");
        this.deviceSubDid = getIntent().getStringExtra("vhome.data.device.subdid");
        // The current name, used to prefill the input in onHide.
        this.nick = getIntent().getStringExtra("vhome.data.device.nick");

        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_ipc_rename;
    }

    @Override
    public void onShow() {
        // find the view
        this.nameInput = (EditText) findViewById(R.id.rename_input);

        // set the action bar title
        setTitleRes(R.string.rename);
    }

    @Override
    public void onHide() {
        // The service and the listener registration are set here, after onShow has found the input
        // view that the next lines use.
        this.smartService = this.app.getSmartService();
        this.ipcService.addListener(this);
        this.nameInput.setText(this.nick);
        createProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        this.ipcService.removeListener(this);
        hideProgress();
        this.progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                String input = this.nameInput.getText().toString();
                // The checks run in order and stop at the first failure, e.g. an empty input gets
                // only the empty-name message and "my cam" gets the no-spaces message; each
                // failure returns false without sending.
                if (input.equals("")) {
                    showMessageRes(R.string.input_the_new_name);
                    return false;
                } else if (input.contains(" ")) {
                    showMessageRes(R.string.input_new_name_hint);
                    return false;
                } else if (!StringUtils.isSafeText(input)) {
                    showMessageRes(R.string.contain_illegal_char);
                    return false;
                } else if (input.length() > 30) {
                    showMessageRes(R.string.input_new_name_long);
                    return false;
                } else {
                    // With no service nothing is sent and no message is shown.
                    if (this.smartService != null) {
                        int result = this.smartService.renameIpc(this.deviceJid, this.deviceDid,
                                this.deviceSubDid, input);
                        // When isDeviceType rejects the result the progress stays until a callback
                        // posts 0 or 1; the screen is not closed here either way.
                        if (!DeviceTypeUtils.isDeviceType(result)) {
                            showProgress();
                        }
                        showSubmitFailure(result);

                    }
                }
                break;
            default:
                // Any other menu item closes the screen without saving.
                finish();
                break;
        }

        // Reached after a save attempt and after any other item; only a failed input check returns
        // false earlier.
        return super.onOptionsItemSelected(item);
    }
}
