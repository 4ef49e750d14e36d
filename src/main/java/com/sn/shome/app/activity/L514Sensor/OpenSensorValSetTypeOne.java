/*
 * Click handler for L4512SensorSet that opens L514SensorValSet for the SensorData stored as the
 * clicked view's tag, passing type 1.
 */
package com.sn.shome.app.activity.L514Sensor;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.SensorData;

class OpenSensorValSetTypeOne implements View.OnClickListener
{
	final L4512SensorSet outer;

	OpenSensorValSetTypeOne(L4512SensorSet sensorset)
	{
		outer = sensorset;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(outer.getApplicationContext(), L514SensorValSet.class);
		intent.putExtra(IntentKey.record.getKeyName(), (SensorData)view.getTag());
		intent.putExtra(IntentKey.type.getKeyName(), 1);
		// The result returns to outer's onActivityResult with request code 2, which differs from
		// the type value 1.
		outer.startActivityForResult(intent, 2);
	}
}
