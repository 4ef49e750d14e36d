/*
 * Edits a device's access-point Wi-Fi settings: SSID, password mode, encryption type and password.
 * The device's epid, areaId and type come from the launching Intent. onHide asks the service for
 * the current state, and the results arrive through onUIElemsStateSuccess, which posts message 255
 * so handleMessage fills the form through the activity's handler. Saving writes command codes 11
 * to 14 through smartService and shows a loading dialog. Write confirmations come back as message
 * 254 and failures as 253, so the dialog closes and the screen finishes only once the last write
 * is confirmed.
 */
package com.sn.shome.app.activity;

import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.service.callback.SmartCallbacks.UIElemsListener;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AP模式配置界面
 * 
 */
public class APManagerActivity extends BaseActivity implements View.OnClickListener,
		UIElemsListener {
	private EditText ssidInput = null;
	EditText passwordInput = null;
	LinearLayout passwordLayout = null;
	private RadioGroup encryptionGroup;
	private CheckBox showPasswordBox;
	private Spinner apSpinner = null;
	RadioButton[] encryptionButtons = new RadioButton[6];
	/**
	 * Device id, area and type taken from the Intent; they stay null when the Intent lacks the
	 * epid extra, and they scope the queries, writes and callback filters below.
	 */
	private String epid = null;
	private String areaId = null;
	private String deviceType = null;
	/**
	 * Follows the spinner position after each selection; besides deciding whether a password is
	 * written, it decides which write code ends the save in handleMessage.
	 */
	int passwordMode = 2;// 0-无密码，1-显示密码，2-隐藏密码
	/**
	 * A device-side encryption code, not a button index: ApModeCheckListener maps buttons to codes
	 * and selectEncryption maps codes back; the default 4 matches the none button.
	 */
	int encryptionMode = 4;// 加密模式
	/**
	 * Only its length is used, as the upper bound for a pushed password mode.
	 */
	private String[] entryWays = null;
	private LoadingDialog loadingDialog;// 加载对话框

	@Override
	public boolean isReady() {
		// Without the epid extra, none of the three ids is read.
		if (getIntent().hasExtra(IntentKey.epid.getKeyName())) {
			epid = getIntent().getStringExtra(IntentKey.epid.getKeyName());
			areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
			deviceType = getIntent().getStringExtra(IntentKey.type.getKeyName());
		}
		// 隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_ap_manager;
	}

	@Override
	public void onShow() {
		ssidInput = (EditText) findViewById(R.id.ap_manager_ssid);
		apSpinner = (Spinner) findViewById(R.id.ap_entry_spinner);
		encryptionButtons[0] = (RadioButton) findViewById(R.id.ap_manager_rb_none);
		encryptionButtons[1] = (RadioButton) findViewById(R.id.ap_manager_rb_wep);
		encryptionButtons[2] = (RadioButton) findViewById(R.id.ap_manager_rb_tkip);
		encryptionButtons[3] = (RadioButton) findViewById(R.id.ap_manager_rb_aes);
		encryptionButtons[4] = (RadioButton) findViewById(R.id.ap_manager_rb_tkipaes);
		encryptionButtons[5] = (RadioButton) findViewById(R.id.ap_manager_rb_sms4);
		encryptionGroup = (RadioGroup) findViewById(R.id.ap_manager_rb);
		showPasswordBox = (CheckBox) findViewById(R.id.pwd_eye);

		encryptionGroup.setOnCheckedChangeListener(new ApModeCheckListener());
		passwordLayout = (LinearLayout) findViewById(R.id.ap_pwd_layout);
		passwordInput = (EditText) findViewById(R.id.ap_manager_pwd);
		apSpinner.setOnItemSelectedListener(new APManagerSpinnerListener());
		entryWays = getResources().getStringArray(R.array.apEntryWay);

		// Registers for service callbacks; onDestroy unregisters, so callbacks stop reaching a
		// destroyed activity.
		EventDispatcher2.getInstance().registerListener(this);
		showPasswordBox
				.setOnCheckedChangeListener(new APManagerPasswordToggleListener());

		createLoadingDialog();
	}

	/**
	 * 处理针对本界面设备的推送数据
	 */
	private void applyWifiConfig(Map data) {
		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) data.get(key);
			// The key's second segment picks the field: 11 is the SSID and 14 the password, both
			// hex-encoded and decoded with fromHexString, 12 is the password mode and 13 the
			// encryption code; other codes are ignored.
			String cmdCode = CommandUtils.getSecondSegment(key);
			if (cmdCode != null && cmdCode.equals("11")) {
				try {
					ssidInput.setText(CommandUtils.fromHexString(value));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (cmdCode != null && cmdCode.equals("12")) {
				try {
					passwordMode = Integer.valueOf(value);
					// A mode equal to or above entryWays.length, or below 0, resets passwordMode
					// to 0 and leaves the spinner where it is; a non-numeric value throws and is
					// caught below.
					if (passwordMode >= 0 && passwordMode < entryWays.length) {
						apSpinner.setSelection(passwordMode);
					} else {
						passwordMode = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmdCode != null && cmdCode.equals("13")) {
				try {
					encryptionMode = Integer.valueOf(value);
					// selectEncryption ignores codes outside 0 to 5, so encryptionMode can then
					// hold a value that no button shows.
					selectEncryption(encryptionMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmdCode != null && cmdCode.equals("14")) {
				try {
					passwordInput.setText(CommandUtils.fromHexString(value));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 加密类型选择
	 */
	private void selectEncryption(int type) {
		// Example: type 4 reads 0 from the table, so buttons[0] (none) is checked, which
		// ApModeCheckListener maps back to code 4.
		if (type >= 0 && type < encryptionButtons.length) {
			// the buttons in the listener's order of values: wep=0 ... tkipaes=3, none=4, sms4=5
			encryptionGroup.check(encryptionButtons[new int[] {1, 2, 3, 4, 0, 5}[type]].getId());
		}
	}

	/**
	 * If creation throws, loadingDialog stays null, which showLoading and hideLoading tolerate by
	 * doing nothing.
	 */
	private void createLoadingDialog() {
		try {
			loadingDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
			loadingDialog.setMessageResource(R.string.processing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 255 carries the copied state map from onUIElemsStateSuccess; a null obj is skipped.
		case 255:
			if (msg.obj != null) {
				Map data = (Map) msg.obj;
				applyWifiConfig(data);
			}
			break;
		case 254:
			// 254 carries the one-entry map built in onUISetElemStateSuccess, which is never null;
			// confirmations of earlier writes do not match the final key and are ignored.
			Map smap = (Map) msg.obj;
			Iterator it = smap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// The dialog is dismissed here only when the confirmed key is epid joined with the
				// last write's code: 14, the password write, or 13 when mode 0 skips it.
				if (key.equals(CommandUtils.joinKey(epid, passwordMode != 0 ? "14" : "13"))) {
					hideLoading();
					finish();
				}
			}
			break;
		// 253 carries the error text from onUISetElemStateFail; the dialog is hidden but the
		// screen stays open so the user can retry.
		case 253:
			String msgStr = (String) msg.obj;
			showMessage(msgStr);
			hideLoading();
			break;
		default:
			break;
		}

	}

	@Override
	public void onHide() {
		// Requests the device's current state with code 16 and value 0; the answer arrives through
		// onUIElemsStateSuccess. With no bound smartService nothing is requested and the form
		// keeps its defaults.
		if (smartService != null) {
			smartService.queryElemState(userName, userKey, areaId, deviceType, epid,
					"16", "0");
		}
		setTitleRes(R.string.ap_manager);
	}

	/** 显示加载对话框 */
	protected void showLoading() {
		if (loadingDialog != null)
			loadingDialog.show();
	}

	/** 隐藏加载对话框 */
	protected void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			// The SSID is always required; the password is required only when passwordMode is not
			// 0, because && binds tighter than || in the condition below.
			String ssid = ssidInput.getText().toString().trim();
			String pwd = passwordInput.getText().toString().trim();
			if (ssid == null || ssid.length() == 0
					|| (pwd == null || pwd.length() == 0) && passwordMode != 0) {
				showMessage(getString(R.string.ssid_pwd_not_null));
			} else {
				if(passwordMode != 0 && !StringUtils.isValidPassword(pwd)){
					showMessage(getString(R.string.password_format_is_wrong));
					break;
				}
				// Writes go in code order 11, 12, 13, then 14 only when a password is used; ret
				// keeps only the last call's result, which feeds showSubmitFailure and decides
				// whether the loading dialog appears. With no smartService nothing is written.
				if (smartService != null) {
					int ret = smartService.setElemState(userName, userKey, areaId, deviceType,
							epid, "11",
							CommandUtils.toHexString(ssid));
					ret = smartService.setElemState(userName, userKey, areaId, deviceType,
							epid, "12", passwordMode + "");
					ret = smartService.setElemState(userName, userKey, areaId, deviceType,
							epid, "13", encryptionMode + "");
					if (passwordMode != 0) {
						ret = smartService.setElemState(userName, userKey, areaId, deviceType,
								epid, "14",
								CommandUtils.toHexString(pwd));
					}
					showSubmitFailure(ret);

					if (!DeviceTypeUtils.isDeviceType(ret)) {
						showLoading();
					}
				}
			}
			break;
		default:
			// Any other menu item closes the screen without saving.
			this.finish();
			break;
		}
		return false;
	}

	/**
	 * Failed state queries are ignored; the form keeps what it shows.
	 */
	@Override
	public void onUIElemsStateFail(String userId, String userKey,
			String areaId, String deviceType, String errMsg) {

	}

	@Override
	public void onUIElemsStateSuccess(String userId, String userKey,
			String areaId, String deviceType, Map resultValue, boolean isRealTime) {
		// Results are filtered by device type alone before being handed to the handler.
		if (StringUtil.isEqualNullable(deviceType, this.deviceType)) {
			// A copy of the result map is posted, so later changes the caller makes to resultValue
			// do not reach handleMessage.
			Map dateMap = new HashMap();
			Iterator iter = resultValue.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				Object val = resultValue.get(key);
				dateMap.put(key, val);
			}
			if (dateMap.size() > 0) {
				Message msg = getHandler().obtainMessage(255);
				msg.obj = dateMap;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUISetElemStateSuccess(String userId, String userKey,
			String areaId, String deviceType, String groupKey, String ekey,
			String eval) {
		// Confirmations are filtered by device type only; the key is rebuilt from groupKey and
		// ekey so handleMessage can compare it with epid and the final write code.
		if (StringUtil.isEqualNullable(deviceType, this.deviceType)) {
			Message msg = getHandler().obtainMessage(254);
			Map map = new HashMap();
			map.put(CommandUtils.joinKey(groupKey, ekey), eval);
			msg.obj = map;
			msg.sendToTarget();
		}
	}

	@Override
	public void onUISetElemStateFail(String userId, String userKey,
			String areaId, String deviceType, String groupId, String ekey,
			String eval, String errMsg) {
		// A failure is shown only when area, device type and group id (compared with epid) all
		// match this screen.
		if (StringUtil.isEqualNullable(areaId, this.areaId)
				&& StringUtil.isEqualNullable(deviceType, this.deviceType)
				&& StringUtil.isEqualNullable(groupId, epid)) {
			Message msg = getHandler().obtainMessage(253);
			msg.obj = errMsg;
			msg.sendToTarget();
		}
	}

	class APManagerPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked shows the password as plain text; unchecked masks it.
			if (isChecked) {
				passwordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				passwordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}

		}

	}

	class APManagerSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 hides the password row; 1 shows it unmasked and 2 masked. The eye box is
			// set to match, and its own listener applies the same transformation.
			passwordMode = position;
			if (position == 0) {
				passwordLayout.setVisibility(View.GONE);
			} else {
				if (position == 1) {
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					passwordInput.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				showPasswordBox.setChecked(position == 1);
				passwordLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	class ApModeCheckListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any unknown id falls back to 4, the same code as the none button.
			switch (checkedId) {
			case R.id.ap_manager_rb_none:
				encryptionMode = 4;
				break;
			case R.id.ap_manager_rb_wep:
				encryptionMode = 0;
				break;
			case R.id.ap_manager_rb_tkip:
				encryptionMode = 1;
				break;
			case R.id.ap_manager_rb_aes:
				encryptionMode = 2;
				break;
			case R.id.ap_manager_rb_tkipaes:
				encryptionMode = 3;
				break;
			case R.id.ap_manager_rb_sms4:
				encryptionMode = 5;
				break;
			default:
				encryptionMode = 4;
				break;
			}
		}

	}

}
