/*
 * Lists Action items, each with a name and a ToggleButton showing whether the action is on. The
 * state comes from a map given to setStateMap, looked up by the action's epid joined with "4", so
 * setStateMap must be called before the first getView. A click goes to ToggleClickListener, which
 * reads the new checked state and calls the SwitchListener. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventSwitchAdapter extends BaseAdapter {
	
	private List items = new ArrayList();     //Action List
	private Context context;
	/**
	 * Package-private so ToggleClickListener can reach it through the adapter.
	 */
	SwitchListener listener = null;
	private Map stateMap = null;
	
	public EventSwitchAdapter(List items,Context context,SwitchListener listener){
		this.items = items;
		this.context = context;
		this.listener = listener;
	}
	
	public void setStateMap(Map stateMap){
		this.stateMap = stateMap;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.item_event_setting_list, null);
			holder.nameView = (TextView) view.findViewById(R.id.item_name);
			holder.switchView = (ToggleButton) view.findViewById(R.id.item_switch);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		if(position>=0 && position < items.size()){
			Action item = (Action)items.get(position);
			if(item!=null){
				//Get Current Status
				String key = CommandUtils.joinKey(item.getEpid(), "4");
				String state = (String) stateMap.get(key);
				// Only an explicit "0" shows the switch off; a missing key or any other value
				// shows it on, so both "1" and null check the toggle.
				if(state!=null && state.equals("0")){
					holder.switchView.setChecked(false);
				}else{
					holder.switchView.setChecked(true);
				}
				//Bind Listener
				holder.switchView.setOnClickListener(new ToggleClickListener(this,item));
				
				String name = item.getName();
				holder.nameView.setText(name);
				
				return view;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Callback interface for toggling an event action.
	 */
	public interface SwitchListener{
		/**
		 * enable is the toggle's checked state after the click.
		 */
		public void onSwitchChanged(String epid,boolean enable);
	}
	
	class ViewHolder {
        TextView nameView;
        ToggleButton switchView;
    }

}
