package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Message;

import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.database.DeviceStore;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;

/**
 * Opens the condition screen that fits the triggering sensor's type: beam, humiture and remote
 * control have their own; every on/off sensor uses DoorBellSensorLinkage. The type comes from the
 * edited linkage (record), else from the stored sensor (did, subDid), else from its element
 * (classRecord). It shows nothing itself.
 */
public class SensorLinkageWire extends BaseActivity {

	@Override
	public boolean isReady() {
		Intent in = getIntent();
		ManagedSensor record = (ManagedSensor) in.getSerializableExtra(IntentKey.record.getKeyName());
		Element element = (Element) in.getSerializableExtra(IntentKey.classRecord.getKeyName());
		String type = null;
		DeviceInfo sensor = new DeviceStore(getApplicationContext()).findDevice(
				in.getStringExtra(IntentKey.did.getKeyName()), in.getStringExtra(IntentKey.subDid.getKeyName()));
		if(record != null && record.getType() != null) {
			type = record.getType().getValue();
		} else if(sensor != null && sensor.getType() != null) {
			type = sensor.getType().getValue();
		} else if(element != null) {
			type = element.getEtype();
		}
		Class screen = DoorBellSensorLinkage.class;
		if(SensorType.beamSensor.getValue().equals(type)) {
			screen = BeamSensorLinkage.class;
		} else if(SensorType.humitureSensor.getValue().equals(type)) {
			screen = HumitureSensorLinkage.class;
		} else if(SensorType.telecontrolSensor.getValue().equals(type)) {
			screen = TelecontrolSensorLinkage.class;
		}
		Intent next = new Intent(in);
		next.setClass(this, screen);
		next.putExtra(IntentKey.type.getKeyName(), type);
		startActivity(next);
		return true;
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}
}
