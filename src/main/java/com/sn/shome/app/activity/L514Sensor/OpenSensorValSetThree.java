/*
 * Click handler for L514SensorSet that opens L514SensorValSet for the SensorData stored as the
 * clicked view's tag, passing type 3.
 */
package com.sn.shome.app.activity.L514Sensor;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.SensorData;

class OpenSensorValSetThree implements View.OnClickListener
{
	final L514SensorSet outer;

	OpenSensorValSetThree(L514SensorSet l514sensorset)
	{
		outer = l514sensorset;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(outer.getApplicationContext(), L514SensorValSet.class);
		intent.putExtra(IntentKey.record.getKeyName(), (SensorData)view.getTag());
		intent.putExtra(IntentKey.type.getKeyName(), 3);
		// The result returns to outer's onActivityResult with request code 3, the same number as
		// the type.
		outer.startActivityForResult(intent, 3);
	}
}
