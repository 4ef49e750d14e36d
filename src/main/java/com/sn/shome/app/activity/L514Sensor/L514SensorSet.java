/*
 * Lets the user view and change per-sensor settings of one L514 endpoint, grouped into collapsible
 * sections: difference, range, light range and value type. The sensor list comes in through the
 * intent, and the endpoint's current values are requested from smartService. Reports come back
 * through the UIElemsListener callbacks, are posted to the handler, parsed into the matching
 * SensorData, and after a one-second debounce every row is rebuilt by onHide. Values edited in
 * L514SensorValSet return through onActivityResult, are packed into hex strings and sent as
 * attributes "13", "14" or "16".
 */
package com.sn.shome.app.activity.L514Sensor;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.data.model.SensorData.SensorType;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class L514SensorSet extends BaseActivity implements SmartCallbacks.UIElemsListener{

	private String areaId;
	String epId;
	private String sensorType;
	/**
	 * Holds SensorData objects; it is replaced by the intent list in isReady, and onHide sorts it
	 * in place on every rebuild.
	 */
	private List records = new ArrayList<SensorData>();
	
	/**
	 * Each section pairs a clickable header layout, a container of per-sensor rows and an arrow
	 * image whose level shows whether it is open.
	 */
	LinearLayout diffLayout;
	LinearLayout diffContainer = null;
	LinearLayout rangeLayout;
	LinearLayout rangeContainer = null;
	LinearLayout valTypeLayout;
	LinearLayout valTypeContainer;
	LinearLayout showLayout;
	LinearLayout lightRangeLayout;
	LinearLayout lightRangeContainer;
	ImageView diffImage = null;
	ImageView rangeImage = null;
	ImageView valTypeImage = null;
	ImageView lightRangeImage = null;
	
	/**
	 * Only reads the endpoint, area, sensor type and sensor list from the intent; it always
	 * returns false.
	 */
	@Override
	public boolean isReady() {
		epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
		sensorType = getIntent().getStringExtra(IntentKey.type.getKeyName());
		records = (ArrayList<SensorData>) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_l514_sensor_set;
	}
	
	/**
	 * Registering with EventDispatcher2 here is matched by unregistering in onDestroy; the state
	 * request sent right after is answered through onUIElemsStateSuccess.
	 */
	@Override
	public void onShow() {
		diffContainer = (LinearLayout) findViewById(R.id.l514_diff_container);
		rangeContainer = (LinearLayout) findViewById(R.id.l514_range_container);
		diffLayout = (LinearLayout)findViewById(R.id.l514_diff_layout);
		rangeLayout = (LinearLayout)findViewById(R.id.l514_range_layout);
		diffImage = (ImageView)findViewById(R.id.l514_img_diff);
		rangeImage = (ImageView)findViewById(R.id.l514_img_range);
		valTypeLayout = (LinearLayout)findViewById(R.id.l514_val_type_layout);
		valTypeContainer = (LinearLayout) findViewById(R.id.l514_val_type_container);
		valTypeImage = (ImageView)findViewById(R.id.l514_img_val_type);
		showLayout = (LinearLayout)findViewById(R.id.l514_show_layout);
		lightRangeLayout = (LinearLayout)findViewById(R.id.l514_light_range_layout);
		lightRangeContainer = (LinearLayout) findViewById(R.id.l514_light_range_container);
		lightRangeImage = (ImageView)findViewById(R.id.l514_img_light_range);
		
		diffLayout.setOnClickListener(this);
		rangeLayout.setOnClickListener(this);
		valTypeLayout.setOnClickListener(this);
		showLayout.setOnClickListener(this);
		lightRangeLayout.setOnClickListener(this);
		
		EventDispatcher2.getInstance().registerListener(this);
		setTitleRes(R.string.setting);
		smartService.requestElemsState(userName,userKey, areaId, sensorType, epId);
		
		// When SmartHomeManager.loaded is false, the difference, range and light range sections
		// are hidden with their dividers, so only value type and show settings stay reachable.
		if(!SmartHomeManager.loaded){
			diffContainer.setVisibility(View.GONE);
			rangeContainer.setVisibility(View.GONE);
			lightRangeContainer.setVisibility(View.GONE);
			diffLayout.setVisibility(View.GONE);
			rangeLayout.setVisibility(View.GONE);
			lightRangeLayout.setVisibility(View.GONE);
			findViewById(R.id.driver_1).setVisibility(View.GONE);
			findViewById(R.id.driver_2).setVisibility(View.GONE);
			findViewById(R.id.driver_3).setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds all four containers from records. It is run again by MSG_REFRESH, which is why
	 * every container is emptied first; without that, rows would be duplicated on each report.
	 */
	@Override
	public void onHide() {
		diffContainer.removeAllViews();
		rangeContainer.removeAllViews();
		valTypeContainer.removeAllViews();
		lightRangeContainer.removeAllViews();
		// Sorting happens before inflating, so the row order is the same in every section.
		Collections.sort(records, new SensorOrderComparator(this));
		for(Object obj:records){
			SensorData sdData = (SensorData)obj;
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
			((TextView)layout.findViewById(R.id.name)).setText(sdData.getName());
			((TextView)layout.findViewById(R.id.val)).setText(sdData.getIntAverage()+"");
			// Only temperature rows show the sensor's own unit; every other type is labelled "%".
			if(sdData.getType()==SensorType.temp)
				((TextView)layout.findViewById(R.id.unit)).setText(sdData.getUnit());
			else
				((TextView)layout.findViewById(R.id.unit)).setText("%");
			// The row's tag carries its SensorData, which lets one shared listener per section
			// know which sensor was tapped.
			layout.setTag(sdData);
			layout.setOnClickListener(diffClickListener);
			diffContainer.addView(layout);
			
			//RangeSet
			layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
			((TextView)layout.findViewById(R.id.name)).setText(sdData.getName());
			layout.findViewById(R.id.unit).setVisibility(View.GONE);
			layout.findViewById(R.id.item_l514_range).setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.unit1)).setText(sdData.getUnit());
			// Formaldehyde is truncated to three decimals, so 0.0859 shows as 0.085; other types
			// are cut to whole numbers. Range rows show FloatAverage as the lower value and
			// TertiaryAverage as the upper one.
			if(sdData.getType()==SensorType.formaldehyde){
				((TextView)layout.findViewById(R.id.val)).setText((((int)(sdData.getFloatAverage()*1000))/1000f)+"");
				((TextView)layout.findViewById(R.id.val1)).setText((((int)(sdData.getTertiaryAverage()*1000))/1000f)+"");
			}else{
				((TextView)layout.findViewById(R.id.val)).setText(((int)sdData.getFloatAverage())+"");
				((TextView)layout.findViewById(R.id.val1)).setText(((int)sdData.getTertiaryAverage())+"");
			}
			layout.setTag(sdData);
			layout.setOnClickListener(rangeClickListener);
			rangeContainer.addView(layout);
			
			//ValType
			layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
			((TextView)layout.findViewById(R.id.name)).setText(sdData.getName());
			layout.findViewById(R.id.val).setVisibility(View.GONE);
			layout.findViewById(R.id.unit).setVisibility(View.GONE);
			layout.findViewById(R.id.next_img).setVisibility(View.VISIBLE);
			layout.setTag(sdData);
			layout.setOnClickListener(valTypeClickListener);
			valTypeContainer.addView(layout);
			
			//lightRange
			if(!(sdData.getType() == SensorType.PM2_5||sdData.getType() == SensorType.CO2||sdData.getType()==SensorType.formaldehyde))
				continue;
			// Reached only for PM2_5, CO2 and formaldehyde; the continue above skips the light
			// range row for other types. This section uses PrimaryAverage and SecondaryAverage.
			layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
			((TextView)layout.findViewById(R.id.name)).setText(sdData.getName());
			layout.findViewById(R.id.unit).setVisibility(View.GONE);
			layout.findViewById(R.id.item_l514_range).setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.unit1)).setText(sdData.getUnit());
			if(sdData.getType()==SensorType.formaldehyde){
				((TextView)layout.findViewById(R.id.val)).setText((((int)(sdData.getPrimaryAverage()*1000))/1000f)+"");
				((TextView)layout.findViewById(R.id.val1)).setText((((int)(sdData.getSecondaryAverage()*1000))/1000f)+"");
			}else{
				((TextView)layout.findViewById(R.id.val)).setText(((int)sdData.getPrimaryAverage())+"");
				((TextView)layout.findViewById(R.id.val1)).setText(((int)sdData.getSecondaryAverage())+"");
			}
			layout.setTag(sdData);
			layout.setOnClickListener(lightRangeClickListener);
			lightRangeContainer.addView(layout);
		}
	}
	
	/**
	 * Linear search by sensor id; it returns null when no record matches, and the parsing code in
	 * applyReportValues relies on its try blocks when that happens.
	 */
	private SensorData findRecord(int id){
		for(Object temp:records){
			if(((SensorData)temp).getId()==id){
				return (SensorData)temp;
			}
		}
		return null;
	}
	
	/**
	 * Request codes 1 and 3 carry a min/max pair and code 2 a single difference. Each needs
	 * RESULT_OK and non-null data, and each reads the edited record back from the result intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1:
		case 3:
			if(resultCode==RESULT_OK&&data!=null){
				SensorData temp1 = (SensorData) data.getSerializableExtra(IntentKey.record.getKeyName());
				// The float is scaled by the record's count and truncated. For example, 0.5 with a
				// count of 100 becomes 50.
				int min = (int) (data.getFloatExtra("min", 0)*temp1.getCount());
				int max = (int) (data.getFloatExtra("max", 0)*temp1.getCount());
				String minStr = Integer.toHexString(min);
				String maxStr = Integer.toHexString(max);
				String idStr = Integer.toHexString(temp1.getId());
				// Only the last four hex digits are kept, so a negative value such as -1
				// ("ffffffff") is sent as the 16-bit "ffff". The id is padded but never cut.
				if(minStr.length()>4){
					minStr = minStr.substring(minStr.length()-4,minStr.length());
				}
				if(maxStr.length()>4){
					maxStr = maxStr.substring(maxStr.length()-4,maxStr.length());
				}
				while(minStr.length()<4)minStr="0"+minStr;
				while(maxStr.length()<4)maxStr="0"+maxStr;
				while(idStr.length()<2)idStr="0"+idStr;
				// A space goes after the first two of the four digits, so each value is sent as
				// two space-separated bytes.
				StringBuffer sBuffer = new StringBuffer(minStr);
				sBuffer.insert(2, " ");
				minStr = sBuffer.toString();
				sBuffer = new StringBuffer(maxStr);
				sBuffer.insert(2, " ");
				maxStr = sBuffer.toString();
				// For id 3, min 50 and max 3000, this gives "03 00 32 0b b8". That is the
				// five-part layout applyReportValues expects for "14" and "16".
				String value = idStr + " " + minStr + " " + maxStr;
				if(requestCode==1){
					smartService.setElemState(userName,userKey, areaId, sensorType, epId,"14",value);
				}else if(requestCode==3){
					smartService.setElemState(userName,userKey, areaId, sensorType, epId,"16",value);
				}
			}
			break;

		// A difference is sent as "0x", then the two-digit id, then the difference padded to at
		// least two digits. For id 3 and difference 5 this gives "0x0305".
		case 2:
			if(resultCode==RESULT_OK&&data!=null){
				SensorData temp1 = (SensorData) data.getSerializableExtra(IntentKey.record.getKeyName());
				int diff = data.getIntExtra("diff", 0);
				String diffStr = Integer.toHexString(diff);
				String idStr = Integer.toHexString(temp1.getId());
				while(diffStr.length()<2)diffStr = "0"+diffStr;
				while(idStr.length()<2)idStr = "0"+idStr;
				String value = "0x"+idStr+diffStr;
				smartService.setElemState(userName,userKey, areaId, sensorType, epId,"13",value);
			}
			break;
		default:
			break;
		}
	}

	private final int firstMode = 1;
	private final int secondMode = 2;
	/**
	 * Each listener is built with this activity; they are attached to the rows in onHide.
	 */
	View.OnClickListener valTypeClickListener = new OpenValRangeFromL514Set(this);
	
	View.OnClickListener diffClickListener = new OpenSensorValSetOne(this);
	
	View.OnClickListener rangeClickListener = new OpenSensorValSetTwo(this);
	
	View.OnClickListener lightRangeClickListener = new OpenSensorValSetThree(this);
	
	
	/**
	 * Each header toggles its container. Image level 1 marks the collapsed state and level 2 the
	 * expanded one.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.l514_diff_layout:
			if(diffContainer.getVisibility()==View.VISIBLE){
				diffContainer.setVisibility(View.GONE);
				diffImage.setImageLevel(1);
			}else{
				diffContainer.setVisibility(View.VISIBLE);
				diffImage.setImageLevel(2);
			}
			break;
		case R.id.l514_range_layout:
			if(rangeContainer.getVisibility()==View.VISIBLE){
				rangeContainer.setVisibility(View.GONE);
				rangeImage.setImageLevel(1);
			}else{
				rangeContainer.setVisibility(View.VISIBLE);
				rangeImage.setImageLevel(2);
			}
			break;
		case R.id.l514_val_type_layout:
			if(valTypeContainer.getVisibility()==View.VISIBLE){
				valTypeContainer.setVisibility(View.GONE);
				valTypeImage.setImageLevel(1);
			}else{
				valTypeContainer.setVisibility(View.VISIBLE);
				valTypeImage.setImageLevel(2);
			}
			break;
		case R.id.l514_light_range_layout:
			if(lightRangeContainer.getVisibility()==View.VISIBLE){
				lightRangeContainer.setVisibility(View.GONE);
				lightRangeImage.setImageLevel(1);
			}else{
				lightRangeContainer.setVisibility(View.VISIBLE);
				lightRangeImage.setImageLevel(2);
			}
			break;
		case R.id.l514_show_layout:
			Intent intent = new Intent(getApplicationContext(), L514ShowSet.class);
			// A fresh ArrayList is filled with the records and put in as the extra for
			// L514ShowSet, together with epId.
			ArrayList tempList = new ArrayList<SensorData>();
			tempList.addAll(records);
			intent.putExtra(IntentKey.record.getKeyName(), tempList);
			intent.putExtra(IntentKey.epid.getKeyName(), epId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses reported values into the records. The second segment of each key selects the
	 * attribute. "13" is a decimal number whose hex form packs the id and the difference; "14" and
	 * "16" are five hex fields: the id and two bytes each for min and max.
	 */
	private void applyReportValues(Map map){
		Iterator<Map.Entry> iters =map.entrySet().iterator();
		while(iters.hasNext()){
			Map.Entry entry = iters.next();
			String str_key = (String) entry.getKey();
			String val = (String) entry.getValue();
			String cd = CommandUtils.getSecondSegment(str_key);
			// A key without a second segment ends the whole method. The remaining entries are
			// skipped, and no refresh is scheduled.
			if(cd==null)
				return;
			if(cd.equals("13")){
				// diff: high byte is the id, low byte the value
				try {
					// For example, "773" is 0x305. It is padded to "0305" and split into id 3 and
					// difference 5, which is the reverse of the "0x0305" that onActivityResult
					// sends.
					String str_val = Integer.toHexString(Integer.valueOf(val));
					if(str_val.length()==3){
						str_val = "0"+str_val;
					}
					String str_id = str_val.substring(0,2);
					str_val= str_val.substring(2);
					findRecord(Integer.valueOf(str_id,16)).setSumInt(Integer.valueOf(str_val,16));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(cd.equals("14")){
				try {
					// range: id, min (2 bytes), max (2 bytes) in hex
					val = val.trim();
					// Any value that does not split into exactly five parts is skipped, and the
					// next entry is processed.
					String[] vvTemp = val.split(" ");//separate with " "
					if(vvTemp.length!=5)
						continue;
					//id   [1]+[2]    [3]+[4]
					short id = Short.valueOf(vvTemp[0],16);
					// The short cast makes the two bytes signed, so "ff ff" gives -1. Range min is
					// stored as SumFloat and max as SumTertiary.
					short min = Integer.valueOf(vvTemp[1]+vvTemp[2],16).shortValue();
					short max = Integer.valueOf(vvTemp[3]+vvTemp[4],16).shortValue();
					SensorData tempSD = findRecord(id);
					tempSD.setSumTertiary(max);
					tempSD.setSumFloat(min);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(cd.equals("16")){
				try {
					// light range: id, min (2 bytes), max (2 bytes) in hex
					val = val.trim();
					String[] vvTemp = val.split(" ");
				
					if(vvTemp.length!=5)
						continue;
				
					short id = Short.valueOf(vvTemp[0],16);
					// Unlike "14", these stay as int, so "ff ff" gives 65535. Light range min goes
					// to SumPrimary and max to SumSecondary.
					int min = Integer.valueOf(vvTemp[1]+vvTemp[2],16);
					int max = Integer.valueOf(vvTemp[3]+vvTemp[4],16);
					
					SensorData tempSD = findRecord(id);
					tempSD.setSumSecondary(max);
					tempSD.setSumPrimary(min);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Removing the pending refresh first debounces updates: reports that arrive within a
		// second cause one rebuild, one second after the last of them.
		getHandler().removeMessages(MSG_REFRESH);
		getHandler().sendEmptyMessageDelayed(MSG_REFRESH, 1000);
	}

	/**
	 * Ignores reports for another area or sensor type. It keeps only keys that start with this
	 * endpoint's id, and hands them to the handler so that parsing runs in handleMessage.
	 */
	@Override
	public void onUIElemsStateSuccess(String requestId, String elemsType,
			String elemsDomainId , String elemsTypeId, Map items, boolean immediate) {
		if(!StringUtil.isEqualNullable(elemsDomainId, areaId)) return;
		if(!StringUtil.isEqualNullable(elemsTypeId, sensorType)) return;
		Map map = new HashMap<String, String>();
		Iterator<String> iter = items.keySet().iterator();
		while(iter.hasNext()){
			String s = iter.next();
			if(CommandUtils.startsWithKey(s, epId)){
				map.put(s,items.get(s));
			}
		}
		// The 1 here is MSG_VALUE_UPDATE. An empty filtered map sends nothing.
		if(map.size()>0){
			Message msg = getHandler().obtainMessage(1);
			msg.obj = map;
			msg.sendToTarget();
		}
		
	}

	@Override
	public void onUIElemsStateFail(String requestId, String elemsType,
			String elemsDomainId, String elemsTypeId, String attrKey) {
	}
	
	/**
	 * A confirmed set is echoed back as a one-entry map under the joined element and attribute
	 * key. It then goes through the same parsing as a state report.
	 */
	@Override
	public void onUISetElemStateSuccess(String requestId, String elemsType,
			String elemsDomainId, String elemsTypeId, String elemId,
			String attrKey, String attrValue) {
		if(!StringUtil.isEqualNullable(elemsDomainId, areaId)) return;
		if(!StringUtil.isEqualNullable(elemsTypeId, sensorType)) return;
		if(!StringUtil.isEqualNullable(elemId, elemId)) return;
		Message msg = getHandler().obtainMessage(MSG_VALUE_UPDATE);
		Map map = new HashMap<String, String>();
		map.put(CommandUtils.joinKey(elemId, attrKey), attrValue);
		msg.obj = map;
		msg.sendToTarget();
	}

	@Override
	public void onUISetElemStateFail(String requestId, String elemsType,
			String elemsDomainId, String elemsTypeId, String elemId,
			String attrKey, String attrValue, String error) {
	}
	
	/**
	 * MSG_VALUE_UPDATE equals the literal 1 used in onUIElemsStateSuccess, so the two must stay
	 * the same.
	 */
	final static int MSG_VALUE_UPDATE = 1;
	final static int MSG_REFRESH = 15;
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_VALUE_UPDATE:
			applyReportValues((Map)msg.obj);
			break;
		case MSG_REFRESH:
			// The refresh just reruns onHide, which rebuilds every row from the updated records.
			onHide();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the screen, not only the home/back item.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
