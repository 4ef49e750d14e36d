/*
 * Orders SensorData items by ascending id for L514SensorSet; compare casts both arguments, so
 * non-SensorData elements throw ClassCastException.
 */
package com.sn.shome.app.activity.L514Sensor;

import com.sn.shome.lib.data.model.SensorData;

import java.util.Comparator;

class SensorOrderComparator implements Comparator
{
	final L514SensorSet outer;

	SensorOrderComparator(L514SensorSet l514sensorset)
	{
		outer = l514sensorset;
	}
	
	public int compareSensors(SensorData first, SensorData second)
	{
		// Returns only -1, 0 or 1; for ids 5 and 5 the result is 0.
		return first.getId() > second.getId() ? 1 :( first.getId() < second.getId() ? -1 : 0 ); 
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result  = false;
		return result;
	}
	
	@Override
	public int compare(Object arg0, Object arg1)
	{
		SensorData first = (SensorData)arg0;
		SensorData second = (SensorData)arg1;
		
		return compareSensors(first, second); 
	}
}
