/*
 * Lists ScheduledTask items by name, each with a delete icon whose click reports the row position
 * to an ItemDeleteListener. Rows are recycled through a ViewHolder kept in the view tag, and every
 * getView binds a fresh click listener for the row's current position.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.ScheduledTask;

import java.util.ArrayList;
import java.util.List;

public class EventDeleteAdapter extends BaseAdapter {
	
	private List events = new ArrayList();
	private Context context;
	private ItemDeleteListener listener = null;
	
	public EventDeleteAdapter(List items,Context context ,ItemDeleteListener listener){
		
		this.listener = listener;
		
		this.events = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
        View view = convertView;
		
		// A convertView without a tag is treated like no view at all, so only rows built here are
		// reused.
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).
					inflate(R.layout.item_event_setting_list_old, null);
			holder.nameView = (TextView) view.findViewById(R.id.item_name);
			holder.titleView = (TextView) view.findViewById(R.id.item_name);
			holder.deleteView = (ImageView) view.findViewById(R.id.item_del);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Out-of-range positions return no view instead of throwing.
		if(position>=0 && position <events.size()){
			//Bind Listener
			holder.deleteView.setOnClickListener(new DeleteClickListener(position));
			
			ScheduledTask item = (ScheduledTask)events.get(position);
			String name = item.getName();
			holder.nameView.setText(name);
	        return view;
		}else{
			return null;
		}
	}
	
	/**
	 * Receives the position of the row whose delete icon was clicked; the adapter does not change
	 * its own list.
	 */
	public interface ItemDeleteListener{
		public void onDelete(int position);
	}
	
    private class DeleteClickListener implements View.OnClickListener{
    	
    	private int position; //Element Position

        public DeleteClickListener(int position) {
            this.position = position;
        }
        
		@Override
		public void onClick(View v) {
			// Without a listener a click on delete does nothing.
			if(listener !=null){
				listener.onDelete(position);
			}
		}
    }
    
    class ViewHolder {
        TextView titleView;
        TextView nameView;
        ImageView deleteView;
    }

}
