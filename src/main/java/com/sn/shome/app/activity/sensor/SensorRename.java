/*
 * Renames one sub-device. isReady reads the target ids, current name and type from the intent,
 * onShow registers for item events and fills the name input, and saving validates the text before
 * calling renameSensor. Results come back as item callbacks, are filtered to this device and
 * sub-device, and are forwarded to uiHandler as message 255 or as 254 with the message text.
 * handleMessage in this class is empty, so that handling sits in RenameHandler.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

public class SensorRename extends BaseActivity implements Listeners.ItemListener {

	private ListenerHub serviceManager = ListenerHub.getInstance();
	private LoadingDialog progressDialog;
	private EditText nameInput;
	
	private String deviceId;
	private String subDeviceId;
	private String sensorNid;
	private String sensorName;
	private SensorConstants.SensorType sensorType;

	/**
	 * Created with this activity; onDestroy clears its pending messages.
	 */
	private Handler uiHandler = new RenameHandler(this);
	
	/**
	 * On failure the dialog stays null, and the show and dismiss helpers then do nothing.
	 */
	private void createProgressDialog(){
		try {
			progressDialog = new LoadingDialog(SensorRename.this, R.style.DefaultDialogStyle);
			progressDialog.setMessageResource(R.string.is_saving);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog(){
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	final void dismissProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onItemAdded(String nid, String did, String subDid) {
	}

	@Override
	public void onItemAddedDetail(String nid, String did, String subDid, String message) {
	}

	@Override
	public void onItemAddedWithState(String nid, String did, String subDid, String name, SensorConstants.SensorType type) {
		// Both ids must match case-insensitively, so events for other sensors are ignored; 255
		// carries no data.
		if(did != null 
				&& did.equalsIgnoreCase(deviceId) 
				&& subDid != null
				&& subDid.equalsIgnoreCase(subDeviceId)){
			uiHandler.sendEmptyMessage(255);
		}
	}

	@Override
	public void onItemRemoved(String nid, String did, String subDid) {
	}

	@Override
	public void onItemRemovedDetail(String nid, String did, String subDid, String message) {
		// Same filter as above; the message text travels as obj of 254.
		if(did != null 
				&& did.equalsIgnoreCase(deviceId) 
				&& subDid != null
				&& subDid.equalsIgnoreCase(subDeviceId)){
			Message msg = uiHandler.obtainMessage(254);
			msg.obj = message;
			msg.sendToTarget();
		}
	}

	@Override
	public void onItemRemovedWithState(String nid, String did, String subDid, String name, SensorConstants.SensorType type) {
	}

	@Override
	public void onItemListRemoved(String nid, String did, List sensors) {
	}

	@Override
	public void onItemUpdated(String nid, String did, String subDid, String message) {
	}

	@Override
	public void onItemListUpdated(String nid, String did, List states) {

	}

	@Override
	public boolean isReady() {
		// Missing extras leave these fields null. A missing or unrecognised type string makes
		// valueOf throw, which falls back to SensorType.unknow. The method always returns false.
		sensorNid = getIntent().getStringExtra(IntentKey.nid.getKeyName());
		deviceId = getIntent().getStringExtra(IntentKey.did.getKeyName());
		subDeviceId = getIntent().getStringExtra(IntentKey.subDid.getKeyName());
		sensorName = getIntent().getStringExtra(IntentKey.name.getKeyName());
		try {
			sensorType = SensorConstants.SensorType.valueOf(getIntent().getStringExtra(IntentKey.type.getKeyName()));
		} catch (Exception e) {
			e.printStackTrace();
			sensorType = SensorConstants.SensorType.unknow;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_sensor_rename;
	}

	@Override
	public void onShow() {
		// Registered before any rename can be sent, so the result event can reach this screen;
		// onDestroy removes it.
		serviceManager.addListener(this);

		nameInput = (EditText) findViewById(R.id.rename_input);
		nameInput.setText(sensorName);

		createProgressDialog();
	}

	@Override
	public void onHide() {
		setPageTitle(getString(R.string.rename));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The listener and pending messages are cleared first so no result reaches a destroyed
		// screen; progressDialog is nulled after it is dismissed.
		serviceManager.removeListener(this);
		uiHandler.removeCallbacksAndMessages(null);

		dismissProgressDialog();

		progressDialog = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_save:
				String inputString = nameInput.getText().toString();
				int result = 0;
				// Checks run in order: empty, unsafe characters, then length over 30. For example,
				// a 31-character name shows the limit message with 30 filled in. Only a name
				// passing all three checks is sent.
				if (inputString == null || inputString.equals("")) {
					showMessageRes(R.string.please_input_name);
				} else if (!StringUtils.isSafeText(inputString)) {
					showMessageRes(R.string.contain_illegal_char);
				} else if (inputString.length() > 30) {
					showMessage(String.format(getString(R.string.ns_rename_length_limit), 30));
				}else {
					if(smartService != null) {
						result = smartService.renameSensor(sensorNid, deviceId, subDeviceId, inputString, sensorType);
						// The result goes to showSubmitFailure, and the progress dialog shows only
						// when DeviceTypeUtils does not class it as a device type. Without a
						// service nothing happens.
						showSubmitFailure(result);
						if(!DeviceTypeUtils.isDeviceType(result)){
							showProgressDialog();
						}
					}
				}
				break;
			// Any other menu item closes the screen.
			default:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
