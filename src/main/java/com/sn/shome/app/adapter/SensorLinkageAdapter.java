/*
 * Lists ManagedSensor items as rows with a fixed time icon, the sensor's display name left-aligned
 * and the arrow hidden. One adapter-wide highlighted flag colours every row's text black or gray;
 * it is read in each getView, so the list must be redrawn after changing it. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.ManagedSensor;

import java.util.List;

public class SensorLinkageAdapter extends BaseAdapter {
	private Context context;
	private List sensors;
	private boolean highlighted = false;

	public SensorLinkageAdapter(Context context ,List sensors){
		this.context = context;
		this.sensors = sensors;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public int getCount() {
		return sensors.size();
	}

	@Override
	public Object getItem(int position) {
		return sensors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
        View view = convertView;
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_event_linkage, null);
			holder.textView = (TextView) view.findViewById(R.id.item_text);
			holder.arrowView = (ImageView) view.findViewById(R.id.item_image);
			holder.iconView = (ImageView) view.findViewById(R.id.item_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ManagedSensor item = (ManagedSensor)sensors.get(position);
		// A null item returns the row untouched.
		if(item!=null){
			// A null display name leaves the text as it was, so a recycled row keeps an earlier
			// sensor's name.
			if(item.getDisplayName()!=null){
				holder.textView.setText(item.getDisplayName());
			}
			holder.iconView.setImageResource(R.drawable.icon_time);
			holder.textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			if(highlighted){
				holder.textView.setTextColor(view.getResources().getColor(R.color.black));
			}else{
				holder.textView.setTextColor(view.getResources().getColor(R.color.gray));
			}
	        // The arrow is hidden for every non-null item in this list.
	        holder.arrowView.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
	    TextView textView;
	    ImageView arrowView;
	    ImageView iconView;
	}

}
