/*
 * Lets the user change the XMPP host and port. A password layer must be passed first, and
 * cancelling it closes the screen. onShow registers this activity as a connection listener and
 * fills the fields with the saved host and port. Confirming saves the new server and disconnects.
 * Messages 0 (failure or not connected), 1 (success) and 2 (timeout) are then posted to
 * serverAddressHandler, and onDestroy cancels them and unregisters.
 */
package com.sn.shome.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.TimedMessageDialog;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.utils.LogUtils;

public class ServerAddress extends BaseActivity implements View.OnClickListener, ConnectionEvents.ConnectionListener {
    static final String TAG = ServerAddress.class.getCanonicalName();
    private EditText ipInput;
    private EditText portInput;
    private EditText pwdInput;
    private RelativeLayout pwdLayout;
    private Button doneButton;
    private Button formalButton;
    private Button testButton;
    private String savedIp;
    private String savedPort;
    private TextView sureView;
    private TextView cancelView;
    LoadingDialog savingDialog;
    private NetworkEvents serverManager = NetworkEvents.getInstance();
    private TimedMessageDialog resultDialog;

    @Override
    public boolean isReady() {

        return false;
    }

    @Override
    public int getState() {

        return R.layout.activity_server_address;
    }

    @Override
    public void onShow() {
        serverManager.register(this);
        doneButton = (Button) findViewById(R.id.server_address_done);
        doneButton.setOnClickListener(this);
        testButton = (Button) findViewById(R.id.server_address_test);
        testButton.setOnClickListener(this);
        formalButton = (Button) findViewById(R.id.server_address_formal);
        formalButton.setOnClickListener(this);
        pwdLayout = (RelativeLayout) findViewById(R.id.server_pwd_layout);
        pwdInput = (EditText) findViewById(R.id.pop_edit);
        sureView = (TextView) findViewById(R.id.pop_sure);
        cancelView = (TextView) findViewById(R.id.pop_cancle);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        ipInput = (EditText) findViewById(R.id.server_address_input_ip);
        savedIp = XmppManager.getXmppHost(this);
        ipInput.setText(savedIp);
        portInput = (EditText) findViewById(R.id.server_address_input_port);
        savedPort = XmppManager.getXmppPort(this) + "";
        portInput.setText(savedPort);
        savingDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
        savingDialog.setBackPressMode(LoadingDialog.MODE_BLOCK);
        savingDialog.setMessageResource(R.string.is_saving);
        resultDialog = new TimedMessageDialog(this, R.style.DefaultDialogStyle);
        setTitleRes(R.string.change_ip_address);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick(View v) {
        // The click is ignored whenever isQuickClick() returns false.
        if (!isQuickClick()) return;
        switch (v.getId()) {
        case R.id.pop_sure:
            String pwd = pwdInput.getText().toString();
            // Only an exact, untrimmed match hides the password layer. A wrong entry shows an
            // error and keeps the layer up.
            if (pwd == null || !pwd.equals("PASSWORD_PLACEHOLDER")) {
                showMessageRes(R.string.toast_password_error);
            } else {
                pwdLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.pop_cancle:
            finish();
            break;
        case R.id.server_address_done:
            String ip = ipInput.getText().toString().trim();
            String port = portInput.getText().toString().trim();
            if (ip.equals("") || port.equals("")) {
                showMessageRes(R.string.ip_or_port_null);
            } else {
                // Compares text, not numbers. A saved port 8080 against typed "08080" counts as a
                // change and reconnects.
                if (ip.equals(savedIp) && port.equals(savedPort)) {
                    showMessageRes(R.string.adress_change_same_warn);
                } else {
                    connectServer(ip, port);
                }
            }
            break;
        case R.id.server_address_test:
            // The preset buttons only fill the host field. The port is kept and nothing is saved
            // until done is pressed.
            ip = "203.0.113.10";
            ipInput.setText(ip);
            break;
        case R.id.server_address_formal:
            ip = "server.example";
            ipInput.setText(ip);
            break;
        default:
            break;
        }
    }

    /**
     * Receives the 0, 1 and 2 messages from connectServer and the connection callbacks.
     * handleMessage below is left empty because these do not pass through it.
     */
    Handler serverAddressHandler = new ServerAddressHandler(this);;
    boolean connecting = false;
    boolean connected = false;

    /**
     * Does nothing, and shows no dialog, when smartService is null. The port must parse as an int,
     * or Integer.parseInt throws NumberFormatException after the dialog is shown and before
     * anything is saved.
     */
    private void connectServer(String ip, String port) {
        if (smartService != null) {
            connecting = true;
            savingDialog.show();
            // The new server is saved before disconnecting. If the connection is already down
            // afterwards, failure message 0 is posted at once with no text.
            smartService.getSession().saveXmppServer(this.getApplicationContext(), ip, Integer.parseInt(port));
            smartService.disconnect();
            if (!smartService.getSession().getXmppConnection().isConnected()) {
                serverAddressHandler.sendEmptyMessage(0);
            }
            // report a timeout if no connection result arrives within two minutes
            serverAddressHandler.sendEmptyMessageDelayed(2, 120000);
        }
    }

    @Override
    public void onConnectSuccess() {
        LogUtils.debug(TAG, "ServerAddress onConnectSuccess");
        serverAddressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onConnectFailure(String msg) {
        // Puts the failure text in obj so it travels with message 0.
        Message msg0 = serverAddressHandler.obtainMessage(0);
        msg0.obj = msg;
        msg0.sendToTarget();
    }

    @Override
    public void onConnected() {
    }

    @Override
    protected void onDestroy() {
        // Clearing all pending messages stops the delayed timeout and any queued results from
        // running after the screen is gone.
        serverAddressHandler.removeCallbacksAndMessages(null);
        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
        savingDialog = null;
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        resultDialog = null;
        serverManager.unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the given text with a tick when isOnline is true and an error icon otherwise. It does
     * nothing once onDestroy has cleared resultDialog.
     */
    void handleConnectResult(boolean isOnline, String agent) {
        if (resultDialog != null) {
            resultDialog.setMessage(agent);
            if (isOnline) {
                resultDialog.setImageResource(R.drawable.icon_tick);
            } else {
                resultDialog.setImageResource(R.drawable.icon_error);
            }
            resultDialog.show();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
