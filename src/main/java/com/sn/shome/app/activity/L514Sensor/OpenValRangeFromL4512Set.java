/*
 * Click handler for L4512SensorSet that opens L514ValRangeSet with the clicked view's SensorData
 * tag and the outer screen's epId.
 */
package com.sn.shome.app.activity.L514Sensor;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.SensorData;

class OpenValRangeFromL4512Set implements View.OnClickListener
{
	final L4512SensorSet outer;

	OpenValRangeFromL4512Set(L4512SensorSet sensorset)
	{
		outer = sensorset;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(outer.getApplicationContext(), L514ValRangeSet.class);
		intent.putExtra(IntentKey.record.getKeyName(), (SensorData)view.getTag());
		intent.putExtra(IntentKey.epid.getKeyName(), outer.epId);
		// Started with startActivity rather than for a result, so nothing comes back to
		// L4512SensorSet.
		outer.startActivity(intent);
	}
}
