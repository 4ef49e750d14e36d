/*
 * Lets the user set a camera's sensitivity to normal or high and waits for the device to report
 * back. isReady reads the settings and identifiers from the intent, onShow registers a
 * SettingsEventListener and finds the two items, and onHide wires the clicks and checks the
 * current level. A pick calls setSensitivity with the level's number. Then onDeviceCleared
 * (message 255) or onErrorMessage (message 254), matched on deviceMac, hides the loading dialog
 * and closes this one after 300 ms.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.widgets.ItemPickLayout;
import com.sn.shome.app.widgets.ItemPickLayout.PickListener;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.VideoQuality;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener;
import com.sn.shome.lib.utils.DeviceTypeUtils;

public class DialogIpcSetSensitivity extends BaseActivity2 implements SettingsEventListener {
	/**
	 * Each level carries the number sent to the device: 100 for normal, 49 for high and -1 for
	 * unkown.
	 */
	public enum SensitivityLevel {
		normal(100), high(49), unkown(-1);

		private int value = 0;

		/**
		 * 构造函数，枚举类型只能为私有
		 * 
		 * @param _value
		 */
		private SensitivityLevel(int _value) {
			this.value = _value;
		}

		private int getValue() {
			return this.value;
		}

		/**
		 * Values at or below -1 map to unkown, values at or above 100 map to normal, and
		 * everything in between maps to high. For example, 100 and 150 give normal, 49 and 0 give
		 * high, and -5 gives unkown.
		 */
		public static SensitivityLevel fromValue(int val) {
			return val <= unkown.getValue() ? unkown : val >= normal
					.getValue() ? normal : high;
		}
	}

	private CameraSettings deviceData;

	private LoadingDialog progressDialog;

	private ItemPickLayout normalPick;

	private ItemPickLayout highPick;

	private String deviceJid;

	private String deviceDid;

	private String deviceMac;

	private ListenerRegistry serviceManager = ListenerRegistry.getInstance();

	private class SensitivityPickListener implements PickListener {
		@Override
		public void onPick(View v) {
			switch (v.getId()) {
			case R.id.dialog_pick_normal:
				selectLevel(R.id.dialog_pick_normal);
				// If the stored code already equals the picked level's value, no request is sent.
				// A null code always leads to a request.
				if (deviceData.getNiCode() != null
						&& deviceData.getNiCode() == SensitivityLevel.normal
								.getValue()) {
					finish();
					return;
				}
				if (smartService != null) {
					// The service call is addressed by jid, did and mac, and carries only the
					// level's number, not a copy of the settings.
					int result = smartService.setSensitivity(deviceJid,deviceDid,deviceMac,
							SensitivityLevel.normal.getValue());
					if (!DeviceTypeUtils.isDeviceType(result)) {
						showProgressDialog();
					} else {
						finish();
					}
					// Unlike the defence dialog, the failure check comes after the progress dialog
					// is shown or the dialog is finished.
					showSubmitFailure(result);
				} else {
					finish();
				}
				break;

			case R.id.dialog_pick_high:
				selectLevel(R.id.dialog_pick_high);
				if (deviceData.getNiCode() != null
						&& deviceData.getNiCode() == SensitivityLevel.high
								.getValue()) {
					finish();
					return;
				}
				if (smartService != null) {
					int result = smartService.setSensitivity(deviceJid,deviceDid, deviceMac,
							SensitivityLevel.high.getValue());
					if (!DeviceTypeUtils.isDeviceType(result)) {
						showProgressDialog();
					} else {
						finish();
					}
					showSubmitFailure(result);
				} else {
					finish();
				}
				break;

			case R.id.dialog_pick_cancel:
				finish();
				break;
			}
		}
	}

	private void createProgressDialog() {
		progressDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
		progressDialog.setMessageResource(R.string.processing);
	}

	private void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void selectLevel(int id) {
		switch (id) {
		case R.id.dialog_pick_normal:
			normalPick.setChecked(true);
			highPick.setChecked(false);
			break;

		case R.id.dialog_pick_high:
			normalPick.setChecked(false);
			highPick.setChecked(true);
			break;
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 255 means the device confirmed, and message 254 carries error text to show.
		// Either way the loading dialog goes away and finish runs 300 ms later.
		switch (msg.what) {
		case 255:
			dismissProgressDialog();
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 300L);
			break;
		case 254:
			dismissProgressDialog();
			showMessage((String) msg.obj);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 300L);
			break;
		}
	}

	@Override
	public boolean isReady() {
		deviceData = (CameraSettings) getIntent().getSerializableExtra(
				"vhome.data.class");
		deviceJid = getIntent().getStringExtra("vhome.data.device.jid");
		deviceDid = getIntent().getStringExtra("vhome.data.device.did");
		deviceMac = getIntent().getStringExtra("vhome.data.device.mac");
		return false;
	}

	@Override
	public int getState() {
		return R.layout.dialog_ipc_set_sensitivity_pick;
	}

	@Override
	public void onShow() {
		smartService = vhomeApplication.getSmartService();
		serviceManager.addListener(this);
		normalPick = (ItemPickLayout) findViewById(R.id.dialog_pick_normal);
		highPick = (ItemPickLayout) findViewById(R.id.dialog_pick_high);
	}

	@Override
	public void onHide() {
		ItemPickLayout alarmPick = (ItemPickLayout) findViewById(R.id.dialog_pick_cancel);
		SensitivityPickListener listener = new SensitivityPickListener();
		normalPick.setOnClickListener(listener);
		highPick.setOnClickListener(listener);
		alarmPick.setOnClickListener(listener);
		createProgressDialog();
		// fromValue turns the stored code into a starting choice. A code of 60 checks the high
		// item, and a code of 100 checks the normal item. A missing code, or one of -1 or below,
		// leaves both unchecked.
		SensitivityLevel level = SensitivityLevel.unkown;
		if (deviceData != null && deviceData.getNiCode() != null) {
			level = SensitivityLevel
					.fromValue(deviceData.getNiCode());
			if (level == SensitivityLevel.high) {
				highPick.setChecked(true);
			} else if (level == SensitivityLevel.normal) {
				normalPick.setChecked(true);
			}
		}
		// After this point deviceData is not null, so the checks in onPick can call getNiCode on
		// it.
		if (deviceData == null) {
			deviceData = new CameraSettings();
		}
		deviceData.setSubDid(deviceMac);
	}

	@Override
	protected void onDestroy() {
		// The listener registered in onShow is removed, and pending messages and delayed finishes
		// are dropped, before the dialog is released.
		serviceManager.removeListener(this);
		getHandler().removeCallbacksAndMessages(null);
		dismissProgressDialog();
		progressDialog = null;
		super.onDestroy();
	}

	/**
	 * Only onDeviceCleared and onErrorMessage matter to this dialog. The other settings callbacks
	 * do nothing.
	 */
	@Override
	public void onCameraStatus(String deviceJid, String domain, String productId) {

	}

	@Override
	public void onSceneStatus(String deviceJid, String domain, String productId) {

	}

	@Override
	public void onDeviceInfo(String deviceJid, String psz, String psz1) {

	}

	@Override
	public void onCameraValue(String deviceJid, String psz, int type) {

	}

	@Override
	public void onVideoQuality(String deviceJid, String psz, VideoQuality quality) {

	}

	@Override
	public void onToggleState(String psz, String psz2, ToggleState state, String psz4) {

	}

	@Override
	public void onToggleStateWithTag(String addr, String domain, ToggleState state, final String info, String tag) {

	}

	@Override
	public void onDeviceConfig(String addr, String domain, DeviceConfig data) {

	}

	@Override
	public void onAutoRecordChange(String addr, String domain, String psz, DeviceConfig.AutoMode info, DeviceConfig.RecordState state) {

	}

	@Override
	public void onDeviceCleared(String psz, String addr, int qteventhome_devicecleared) {
		// The address is compared to deviceMac, ignoring case. A null address, or one from another
		// device, is ignored.
		if (addr != null && addr.equalsIgnoreCase(deviceMac)) {
			getHandler().sendEmptyMessage(255);
		}
	}

	@Override
	public void onErrorMessage(String psz, String addr, String info) {
		// The error text from the device becomes the message object, and handleMessage case 254
		// shows it.
		if (addr != null && addr.equalsIgnoreCase(deviceMac)) {
			Message message = getHandler().obtainMessage(254);
			message.obj = info;
			message.sendToTarget();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity without any of its views handling it closes the
		// dialog.
		finish();
		return true;
	}
}
