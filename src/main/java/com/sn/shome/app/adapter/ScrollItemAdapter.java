/*
 * Shows one SensorData item per row with an icon, the average value formatted for display, the
 * unit and a level label. The label comes from comparing the average with two thresholds, taken
 * from a JSON range string set through the matching setter or, when none is set, from the
 * L514ValRangeSet.SensorRange defaults. For PM2.5 the resulting level also picks the icon. Each
 * bind reads the range fields, so setters take effect on the next bind.
 */
package com.sn.shome.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.L514Sensor.L514ValRangeSet;
import com.sn.shome.lib.data.model.SensorData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   Shows one sensor value per item: icon, value, unit and level label.
 * */
public class ScrollItemAdapter extends RecyclerView.Adapter<ScrollItemAdapter.ValueViewHolder> {
	
	private List items = null;
	
	//Configuration:
	private String co2Range = null;
	private String pm25Range = null;
	private String formaldehydeRange = null;
	private String temperatureRange = null;
	private String humidityRange = null;
	private String illuminationRange = null;

	public ScrollItemAdapter(List items){
		this.items = items;
	}
	
	public static class ValueViewHolder extends RecyclerView.ViewHolder {
		
		//View
		public ImageView iconView;
        public TextView valueView;
        public TextView unitView;
        public TextView labelView;

		public ValueViewHolder(View v) {
			super(v);
            iconView = (ImageView) v.findViewById(R.id.L514_icon);
            valueView = (TextView) v.findViewById(R.id.L514_val);
            unitView = (TextView) v.findViewById(R.id.L514_unit);
            labelView = (TextView) v.findViewById(R.id.L514_type);
		}
	}

	@Override
	public void onBindViewHolder(final ValueViewHolder viewHolder, int position) {
		
		SensorData sensorData =(SensorData)items.get(position);
		
		switch(sensorData.getType()){
			case CO2:{
				viewHolder.iconView.setImageResource(R.drawable.l514_home_co2);
				if(co2Range!=null){
					applyJsonRange(co2Range, sensorData, viewHolder.labelView);
				}else{
					applyRange(sensorData, L514ValRangeSet.SensorRange.CO2.getValues(),L514ValRangeSet.SensorRange.CO2.getNames(),viewHolder.labelView);
				}
				break;
			}
			case PM2_5:{
				int level;
				if(pm25Range!=null){
					level = applyJsonRange(pm25Range, sensorData, viewHolder.labelView);
				}else{
					level = applyRange(sensorData, L514ValRangeSet.SensorRange.PM2_5.getValues(), L514ValRangeSet.SensorRange.PM2_5.getNames(),viewHolder.labelView);
				}
				// A level of -1 means the range could not be evaluated, and the icon is then left
				// unchanged.
				if(level > 0){
					switch(level){
						case 1:viewHolder.iconView.setImageResource(R.drawable.l514_home_pm1);break;
						case 2:viewHolder.iconView.setImageResource(R.drawable.l514_home_pm2);break;
						case 3:viewHolder.iconView.setImageResource(R.drawable.l514_home_pm3);break;
						default:viewHolder.iconView.setImageResource(R.drawable.l514_home_pm1);break;
					}
				}
				break;
			}
			case formaldehyde:{
				viewHolder.iconView.setImageResource(R.drawable.l514_home_ch2o);
				if(formaldehydeRange!=null){
					applyJsonRange(formaldehydeRange, sensorData, viewHolder.labelView);
				}else{
					applyRange(sensorData, L514ValRangeSet.SensorRange.formaldehyde.getValues(),L514ValRangeSet.SensorRange.formaldehyde.getNames(),viewHolder.labelView);
				}
				break;
			}
			case temp:{
				viewHolder.iconView.setImageResource(R.drawable.l514_home_temp);
				if(temperatureRange!=null){
					applyJsonRange(temperatureRange, sensorData, viewHolder.labelView);
				}else{
					applyRange(sensorData, L514ValRangeSet.SensorRange.temp.getValues(),L514ValRangeSet.SensorRange.temp.getNames(),viewHolder.labelView);
				}
				break;
			}
			case humidity:{
				viewHolder.iconView.setImageResource(R.drawable.l514_home_humidity);
				if(humidityRange!=null){
					applyJsonRange(humidityRange, sensorData, viewHolder.labelView);
				}else{
					applyRange(sensorData, L514ValRangeSet.SensorRange.humidity.getValues(),L514ValRangeSet.SensorRange.humidity.getNames(),viewHolder.labelView);
				}
				break;
			}
			case illumination:{
				viewHolder.iconView.setImageResource(R.drawable.l514_home_sun);
				if(illuminationRange!=null){
					applyJsonRange(illuminationRange, sensorData, viewHolder.labelView);
				}else{
					applyRange(sensorData, L514ValRangeSet.SensorRange.illumination.getValues(),L514ValRangeSet.SensorRange.illumination.getNames(),viewHolder.labelView);
				}
				break;
			}
			// Other sensor types get no icon or label here; only value and unit are set below.
			default:
				break;
		}

		// Formaldehyde keeps its decimals; other types are rounded by adding 0.5 and truncating,
		// so 23.5 shows 24 and 23.4 shows 23, while truncation toward zero makes -0.6 show 0.
		if(sensorData.getType() == SensorData.SensorType.formaldehyde){
			viewHolder.valueView.setText(""+sensorData.getAverage());
		}else{
			viewHolder.valueView.setText(""+(int)(sensorData.getAverage()+0.5f));
		}
		
		viewHolder.unitView.setText(sensorData.getUnit());
	}
	
	// Returns the level (1..3) whose label was shown, or -1 if the range could not be evaluated
	private int applyRange(SensorData data ,Integer[] value,String[] names,TextView textView) {
		int level = -1;
		try {
			// value[0] is the lower and value[1] the upper threshold: below the first gives level
			// 1 with names[0], from the first up to but not including the second gives level 2,
			// and at or above the second level 3; with thresholds 35 and 75 an average of 50 is
			// level 2.
			if (data.getAverage() >= Float.valueOf(value[0])) {
				if (data.getAverage() < Float.valueOf(value[1])) {
					level = 2;
					textView.setText(names[1]);
				}else{
					level = 3;
					textView.setText(names[2]);
				}
			} else {
				level = 1;
				textView.setText(names[0]);
			}
			textView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			textView.setVisibility(View.GONE);
		}
		
		return level;
	}
	
	// Range given as JSON with "~"-separated "val" limits and "name" labels
	private int applyJsonRange(String json,SensorData data,TextView textView){
		int level = -1;
		if(json != null){
			try {
				JSONObject jobject = new JSONObject(json);
				// A value like {"val":"35~75","name":"a~b~c"} splits into two limits and three
				// labels; fewer parts make the indexing below throw and the label is hidden.
				String[] value = jobject.getString("val").split("~");
				String[] names = jobject.getString("name").split("~");
				
				if (data.getAverage() >= Float.valueOf(value[0])) {
					if (data.getAverage() < Float.valueOf(value[1])) {
						level = 2;
						textView.setText(names[1]);
					}else{
						level = 3;
						textView.setText(names[2]);
					}
				} else {
					level = 1;
					textView.setText(names[0]);
				}
				textView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				textView.setVisibility(View.GONE);
			} catch(Exception ex){
				ex.printStackTrace();
				textView.setVisibility(View.GONE);
			}
		}else{
			textView.setVisibility(View.GONE);
		}
		
		return level;
	}
	
	
	/**
	 * Setting null returns CO2 to its default range from the next bind on.
	 */
	public void setCo2Range(String range) {
		this.co2Range = range;
	}

	@Override
    public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout_ attributes on the item's root are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_l514_title,null);
        ValueViewHolder viewHolder = new ValueViewHolder(view);
        return viewHolder;
    }

	public void setPm25Range(String pm25Range) {
		this.pm25Range = pm25Range;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setFormaldehydeRange(String formaldehydeRange) {
		this.formaldehydeRange = formaldehydeRange;
	}

	public void setTemperatureRange(String temperatureRange) {
		this.temperatureRange = temperatureRange;
	}

	public void setHumidityRange(String humidityRange) {
		this.humidityRange = humidityRange;
	}

	public void setIlluminationRange(String illuminationRange) {
		this.illuminationRange = illuminationRange;
	}
}
