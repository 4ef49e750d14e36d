/*
 * Shows the signed-in account and server settings and lets the user change the password. onHide
 * reads the stored username, service name, host and port, finds the user's device record,
 * registers for session callbacks and asks for a fresh device list. onDisconnected saves the
 * expected hash. On confirm, the old password's MD5 hex must equal that hash before the new
 * password is checked and passed to stopDevice. Session callbacks post codes 0 and 2 to the
 * handler, and the confirm click posts code 1, so dialogs and toasts change on the handler's
 * thread.
 */
package com.sn.shome.app.activity;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.handler.JidUtils;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.service.callback.Notifications;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.StringUtils;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener,
		Notifications.SessionListener {

	private static final String TAG = PersonInfoActivity.class.getCanonicalName();

	private String account;
	private String username;
	private String alias;
	private String host;
	private int port;
	/**
	 * 控件
	 */
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	private EditText modifyPasswordEdit = null;
	private EditText serverAddressEdit = null;
	private EditText serverPortEdit = null;
	private Button confirmButton = null;

	/**
	 * Null until onDisconnected sets it; a null value makes every old-password check fail.
	 */
	private String expectedPassword;
	/**
	 * 用户对应设备
	 */
	private DeviceRecord userRecord = null;

	/**
	 * 菊花
	 */
	private LoadingDialog progressDialog = null;

	/**
	 * 显示登录提示框
	 */
	private void showProgress() {
		// Null before onShow and after onDestroy, so handler messages that arrive then leave the
		// dialog alone.
		if (progressDialog != null) {
			LogUtils.debug(TAG, "ui-login show dialog");
			progressDialog.show();
		}
	}

	/**
	 * 隐藏登录提示框
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			LogUtils.debug(TAG, "ui-login dismiss dialog");
			progressDialog.dismiss();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		// Code 0 carries the text from onConnected in obj and shows it as a message. Code 1 opens
		// the progress dialog after the request. Code 2, from onClosed, ends with a success toast
		// and closes the screen.
		case 0: {
			showMessage((String) msg.obj);
			hideProgress();
			break;
		}

		case 1: {
			showProgress();
			break;
		}
		case 2: {
			hideProgress();
			showMessageRes(R.string.set_success);
			finish();
			break;
		}
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_personinfo;
	}

	@Override
	public void onShow() {
		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_pwd);
		modifyPasswordEdit = (EditText) findViewById(R.id.et_modify_pwd);
		serverAddressEdit = (EditText) findViewById(R.id.et_server_address);
		serverPortEdit = (EditText) findViewById(R.id.et_server_port);
		confirmButton = (Button) findViewById(R.id.info_confirm_btn);
		confirmButton.setOnClickListener(this);
		setPageTitle(getResources().getString(R.string.person_info));
		setLogoMode(false);
		
		// The loading dialog uses the logging string as its message.
		progressDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
		progressDialog.setMessage(getString(R.string.logging));
	}

	@Override
	public void onHide() {
		SharedPreferences sharedPref = PrefsUtils.getPreferences("nexuc_preferences");


		// The account joins the stored username and service name with "@"; with neither stored, it
		// is just "@". The port falls back to 0, which is shown as "0".
		account = sharedPref.getString("XMPP_USERNAME", "") + "@" + sharedPref.getString("XMPP_SERVICE_NAME", "");
		host = sharedPref.getString("XMPP_HOST", "");
		port = sharedPref.getInt("XMPP_PORT", 0);
		if (null != smartService) {
			// smartService is inherited; when it is null, the username field stays empty and no
			// device refresh is asked for.
			userRecord = smartService.findDevice(account);
			if (null != userRecord) {
				username = JidUtils.stripDomain(userRecord.nid);
				// The username field is filled only when the record has a name, even though the
				// text shown comes from nid, not from the name.
				if(userRecord.name!=null){
					alias = userRecord.name;
					usernameEdit.setText(username);

				}
			}
		}

		serverAddressEdit.setText(host);
		serverPortEdit.setText(port + "");

		// Registered here and unregistered in onDestroy, so the two calls must stay paired; before
		// the request, whose answer comes back on the task's thread.
		NotificationDispatcher.getInstance().register(this);

		if (null != smartService) {
			smartService.refreshDeviceList();
		}
	}

	@Override
	public void onConnected(String password) {
		// Runs on whatever thread sends the callback, so work is passed to the handler and no view
		// is touched here.
		Message msg = getHandler().obtainMessage(0);
		msg.obj = password;
		getHandler().sendMessage(msg);
	}

	@Override
	public void onClosed() {
		getHandler().sendEmptyMessage(2);
	}

	@Override
	public void onDisconnected(String expectedPassword) {
		this.expectedPassword = expectedPassword;
	}

	@Override
	public void onSessionError(String errMsg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_confirm_btn:
			String olpwd = passwordEdit.getText().toString();
			String newpwd = modifyPasswordEdit.getText().toString();
			// Checks run in order: old password not blank, hash match, new password not empty,
			// isSafeText, then isValidName. The first failure shows its own message and stops.
			if (olpwd.trim().equals("")) {
				showMessageRes(R.string.passwd_not_null_please_input);
			} else {

				String psd = HashUtil.getInstance().md5Hex(olpwd);
				if (!psd.equals(expectedPassword)) {
					showMessageRes(R.string.toast_password_error);
				} else {
					if (newpwd != null && !newpwd.equals("")) {

						if (StringUtils.isSafeText(newpwd)) {
							if (StringUtils.isValidName(newpwd)) {
								// The progress dialog opens only when a request was really sent;
								// with no service, the click does nothing visible.
								if (smartService != null) {
									smartService.stopDevice(newpwd);
									getHandler().sendEmptyMessage(1);
								}
							} else {
								showMessage(getString(R.string.password_format_is_wrong));
							}
						} else {
							showMessageRes(R.string.input_illegal_char);
						}
					} else {
						showMessageRes(R.string.passwd_not_null_please_input);
					}
				}

			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and dropped before unregistering, so a callback that arrives
		// late finds no dialog to use.
		hideProgress();
		progressDialog = null;
		NotificationDispatcher.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, the up button included, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
