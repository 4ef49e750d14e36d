/*
 * Lets the user switch a camera's night mode between record, alarm, arecord, arecordalarm and off,
 * then waits for the device to confirm. onShow gets the service, registers this class as a
 * VideoEventListener and looks up the pick items. onHide wires the click listener, creates the
 * loading dialog and checks the current mode, so it needs onShow's fields already set. A pick
 * sends a changed copy of deviceData through setCameraSettings and shows the loading dialog. A
 * matching device event, plain or tagged, then comes back through the handler as message 0 or 1,
 * and both close the dialog after 300 ms.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.widgets.ItemPickLayout;
import com.sn.shome.app.widgets.ItemPickLayout.PickListener;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.NiMode;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.CallbackRegistry.VideoEventListener;
import com.sn.shome.lib.utils.DeviceTypeUtils;

public class DialogIpcSetDefence extends BaseActivity2 implements VideoEventListener {
	/**
	 * Holds the settings passed in the "vhome.data.class" extra. It is used as the mode to compare
	 * against and as the base of every request, and onHide sets its subDid to deviceMac so
	 * incoming events can be matched against it.
	 */
	private CameraSettings deviceData;

	private LoadingDialog progressDialog;

	private ItemPickLayout recordPick;

	private ItemPickLayout closePick;

	private ItemPickLayout alarmPick;

	private ItemPickLayout arecordPick;

	private ItemPickLayout arecordAlarmPick;

	private String deviceJid;

	private String deviceDid;

	/**
	 * The mac is used as the subDid, both in the request data and in the check on incoming events.
	 */
	private String deviceMac;

	private ListenerRegistry serviceManager = ListenerRegistry.getInstance();

	/**
	 * Every mode case follows the same steps. It checks the picked item, finishes if that mode is
	 * already active, and otherwise submits a copy of deviceData with the new mode. If no service
	 * is available it just finishes.
	 */
	private class DefencePickListener implements PickListener {
		@Override
		public void onPick(View v) {
			switch (v.getId()) {
				// 录像存储
				case R.id.dialog_pick_record:
					selectPick(R.id.dialog_pick_record);
					// Picking the mode that is already set sends no request. For example, if the
					// current mode is Record, tapping the record item only closes the dialog.
					if (deviceData.getNiMode() == NiMode.Record) {
						finish();
						return;
					}
					if (smartService != null) {
						if (deviceData == null) {
							deviceData = new CameraSettings();
							deviceData.setSubDid(deviceMac);
						}
						// The new mode is set on a fresh CameraSettings built from deviceData.
						// deviceData itself keeps the last known mode.
						CameraSettings data = new CameraSettings(deviceData);
						data.setNiMode(NiMode.Record);
						int result = smartService.setCameraSettings(deviceJid,deviceDid, data);
						// showSubmitFailure always gets the raw result. Whether the dialog then
						// waits depends on isDeviceType. When isDeviceType is false, the progress
						// dialog stays up until a device event arrives. When it is true, the
						// dialog closes at once.
						showSubmitFailure(result);
						if (!DeviceTypeUtils.isDeviceType(result)) {
							showProgressDialog();
						} else {
							finish();
						}
					} else {
						finish();
					}
					break;

				case R.id.dialog_pick_arecord:
					selectPick(R.id.dialog_pick_arecord);
					if (deviceData.getNiMode() == NiMode.Arecord) {
						finish();
						return;
					}
					if (smartService != null) {
						if (deviceData == null) {
							deviceData = new CameraSettings();
							deviceData.setSubDid(deviceMac);
						}
						CameraSettings data = new CameraSettings(deviceData);
						data.setNiMode(NiMode.Arecord);
						int result = smartService.setCameraSettings(deviceJid,deviceDid, data);
						showSubmitFailure(result);
						if (!DeviceTypeUtils.isDeviceType(result)) {
							showProgressDialog();
						} else {
							finish();
						}
					} else {
						finish();
					}
					break;

				case R.id.dialog_pick_arecordalarm:
					selectPick(R.id.dialog_pick_arecordalarm);
					if (deviceData.getNiMode() == NiMode.Arecordalarm) {
						finish();
						return;
					}
					if (smartService != null) {
						if (deviceData == null) {
							deviceData = new CameraSettings();
							deviceData.setSubDid(deviceMac);
						}
						CameraSettings data = new CameraSettings(deviceData);
						data.setNiMode(NiMode.Arecordalarm);
						int result = smartService.setCameraSettings(deviceJid, deviceDid, data);
						showSubmitFailure(result);
						if (!DeviceTypeUtils.isDeviceType(result)) {
							showProgressDialog();
						} else {
							finish();
						}
					} else {
						finish();
					}
					break;
				case R.id.dialog_pick_close:
					selectPick(R.id.dialog_pick_close);
					if (deviceData.getNiMode() == NiMode.None) {
						finish();
						return;
					}
					if (smartService != null) {
						if (deviceData == null) {
							deviceData = new CameraSettings();
							deviceData.setSubDid(deviceMac);
						}
						CameraSettings data = new CameraSettings(deviceData);
						data.setNiMode(NiMode.None);
						int result = smartService.setCameraSettings(deviceJid, deviceDid, data);
						showSubmitFailure(result);
						if (!DeviceTypeUtils.isDeviceType(result)) {
							showProgressDialog();
						} else {
							finish();
						}
					} else {
						finish();
					}
					break;
				case R.id.dialog_pick_alarm:
					selectPick(R.id.dialog_pick_alarm);
					if (deviceData.getNiMode() == NiMode.Alarm) {
						finish();
						return;
					}
					if (smartService != null) {
						if (deviceData == null) {
							deviceData = new CameraSettings();
							deviceData.setSubDid(deviceMac);
						}
						CameraSettings data = new CameraSettings(deviceData);
						data.setNiMode(NiMode.Alarm);
						int result = smartService.setCameraSettings(deviceJid, deviceDid, data);
						showSubmitFailure(result);
						if (!DeviceTypeUtils.isDeviceType(result)) {
							showProgressDialog();
						} else {
							finish();
						}
					} else {
						finish();
					}
					break;
				// Cancel closes the dialog without sending anything.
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

	/**
	 * Exactly one of the five items ends up checked. This keeps the picks acting as a
	 * single-choice group.
	 */
	private void selectPick(int id) {
		switch (id) {
			case R.id.dialog_pick_close:
				recordPick.setChecked(false);
				closePick.setChecked(true);
				alarmPick.setChecked(false);
				arecordPick.setChecked(false);
				arecordAlarmPick.setChecked(false);
				break;

			case R.id.dialog_pick_alarm:
				recordPick.setChecked(false);
				closePick.setChecked(false);
				alarmPick.setChecked(true);
				arecordPick.setChecked(false);
				arecordAlarmPick.setChecked(false);
				break;

			case R.id.dialog_pick_record:
				recordPick.setChecked(true);
				closePick.setChecked(false);
				alarmPick.setChecked(false);
				arecordPick.setChecked(false);
				arecordAlarmPick.setChecked(false);
				break;
			case R.id.dialog_pick_arecord:
				recordPick.setChecked(false);
				closePick.setChecked(false);
				alarmPick.setChecked(false);
				arecordPick.setChecked(true);
				arecordAlarmPick.setChecked(false);
				break;
			case R.id.dialog_pick_arecordalarm:
				recordPick.setChecked(false);
				closePick.setChecked(false);
				alarmPick.setChecked(false);
				arecordPick.setChecked(false);
				arecordAlarmPick.setChecked(true);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 0 comes from onDeviceEvent and message 1 from onDeviceEventWithTag. Message 1
		// also shows the tag string. Both hide the progress dialog and finish 300 ms later, so the
		// change is visible before the dialog closes.
		switch (msg.what) {
			case 0:
				dismissProgressDialog();
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 300L);
				break;
			case 1:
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
	public void onDeviceEvent(String deviceJid, CameraSettings data) {
		// Only events for this camera count. The event's subDid must equal deviceData's subDid,
		// ignoring case. An event with a null subDid, or one arriving while deviceData is still
		// null, is ignored.
		if (data != null && data.getSubDid() != null && deviceData != null && data.getSubDid().equalsIgnoreCase(deviceData.getSubDid())) {
			Message message = getHandler().obtainMessage(0);
			// The event data is attached to the message, but case 0 of handleMessage does not read
			// it.
			message.obj = data;
			message.sendToTarget();
		}
	}

	@Override
	public void onDeviceChange(String domain, String productId, CameraSettings data) {

	}

	@Override
	public void onDeviceRemoved(String jid, String did, String client) {

	}

	@Override
	public void onDeviceEventWithTag(String deviceJid, CameraSettings data, String tag) {
		// This uses the same subDid match as onDeviceEvent. Here the tag string becomes the
		// message object, which handleMessage shows as text.
		if (data != null && data.getSubDid() != null && deviceData != null && data.getSubDid().equalsIgnoreCase(deviceData.getSubDid())) {
			Message message = getHandler().obtainMessage(1);
			message.obj = tag;
			message.sendToTarget();
		}
	}

	@Override
	public boolean isReady() {
		// These intent extras are read before onShow and onHide use them. Any extra that is
		// missing leaves its field null.
		deviceJid = getIntent().getStringExtra("vhome.data.device.jid");
		deviceDid = getIntent().getStringExtra("vhome.data.device.did");
		deviceMac = getIntent().getStringExtra("vhome.data.device.mac");
		deviceData = (CameraSettings) getIntent().getSerializableExtra("vhome.data.class");
		return false;
	}

	@Override
	public int getState() {
		return R.layout.dialog_ipc_set_defence_pick;
	}

	@Override
	public void onShow() {
		// Registering here means onDestroy must remove this listener again.
		smartService = vhomeApplication.getSmartService();
		serviceManager.addListener(this);
		recordPick = (ItemPickLayout) findViewById(R.id.dialog_pick_record);
		closePick = (ItemPickLayout) findViewById(R.id.dialog_pick_close);
		alarmPick = (ItemPickLayout) findViewById(R.id.dialog_pick_alarm);
		arecordPick = (ItemPickLayout) findViewById(R.id.dialog_pick_arecord);
		arecordAlarmPick = (ItemPickLayout) findViewById(R.id.dialog_pick_arecordalarm);
	}

	@Override
	public void onHide() {
		// This local holds the cancel item and shadows the alarmPick field, so the alarm item is
		// reached below through this.alarmPick.
		ItemPickLayout alarmPick = (ItemPickLayout) findViewById(R.id.dialog_pick_cancel);
		DefencePickListener listener = new DefencePickListener();
		recordPick.setOnClickListener(listener);
		closePick.setOnClickListener(listener);
		this.alarmPick.setOnClickListener(listener);
		arecordPick.setOnClickListener(listener);
		arecordAlarmPick.setOnClickListener(listener);
		alarmPick.setOnClickListener(listener);
		// The loading dialog is created once here, and showProgressDialog does nothing until it
		// exists.
		createProgressDialog();
		// The current mode decides which item starts checked. For example, Arecordalarm checks the
		// arecordalarm item. A null mode or Shoot leaves all five unchecked.
		if (deviceData != null && deviceData.getNiMode() != null && deviceData.getNiMode() != NiMode.Shoot) {
			if (deviceData.getNiMode() == NiMode.Record) {
				selectPick(R.id.dialog_pick_record);
			} else if (deviceData.getNiMode() == NiMode.None) {
				selectPick(R.id.dialog_pick_close);
			} else if (deviceData.getNiMode() == NiMode.Alarm) {
				selectPick(R.id.dialog_pick_alarm);
			} else if (deviceData.getNiMode() == NiMode.Arecord) {
				selectPick(R.id.dialog_pick_arecord);
			} else if (deviceData.getNiMode() == NiMode.Arecordalarm) {
				selectPick(R.id.dialog_pick_arecordalarm);
			} else if (deviceData.getNiMode() == NiMode.Shoot) {
			}
		}
		// After this point deviceData is never null, and its subDid is the mac that incoming
		// events are compared to.
		if (deviceData == null) {
			deviceData = new CameraSettings();
		}
		deviceData.setSubDid(deviceMac);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// A result of 4095 from a child started with request code 4095 is passed on to this
			// dialog's own caller, and the dialog closes.
			case 4095:
				if (resultCode == 4095) {
					setResult(4095);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown removes the listener and any pending handler work, including the delayed
		// finish, before the dialog is dropped. Later events therefore cannot reach this closed
		// activity.
		serviceManager.removeListener(this);
		getHandler().removeCallbacksAndMessages(null);
		dismissProgressDialog();
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
