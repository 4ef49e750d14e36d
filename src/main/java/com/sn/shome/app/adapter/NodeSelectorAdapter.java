/*
 * Lists ActionItem entries as text rows, each with an image that can be shown or hidden as a
 * delete control. Row text comes from SmartService.getDeviceInfoString, and a click on the image
 * reports the row position to an ItemActionListener. Rows are recycled through a ViewHolder kept
 * in the view tag.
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
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;

import java.util.List;

public class NodeSelectorAdapter extends BaseAdapter {
	private Context context;
	private List items;
	
	/**
	 * Read in every getView; the list must be redrawn after changing it for visible rows to
	 * update.
	 */
	private boolean showDelete = false;
	private ItemActionListener listener = null;
	
	public NodeSelectorAdapter(Context context, List items,ItemActionListener listener){
		this.listener = listener;
		this.context = context;
		this.items = items;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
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
			view = LayoutInflater.from(context).inflate(R.layout.item_event_node_selector_old, null);
			holder.textView = (TextView) view.findViewById(R.id.item_text);
			holder.deleteView = (ImageView) view.findViewById(R.id.item_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
        SmartService service = VhomeApplication.getInstance().getSmartService();
        // When the service is not available the text is left as is, so a recycled row keeps the
        // previous item's text.
        if(service!=null){
        	holder.textView.setText(service.getDeviceInfoString((ActionItem)items.get(position)));
        }

        // GONE rather than INVISIBLE, so the image takes no space when hidden.
        if(showDelete){
        	 holder.deleteView.setVisibility(View.VISIBLE);
        }else{
        	 holder.deleteView.setVisibility(View.GONE);
        }
        
      //Bind Listener
        holder.deleteView.setOnClickListener(new ItemClickListener(position));
		return view;
	}

	class ViewHolder {
	    TextView textView;
	    ImageView deleteView;
	}
	
	public class ItemClickListener implements View.OnClickListener{

    	private int position; //Element Position
    	public ItemClickListener(int position){
    		this.position = position;
    	}
    	
		@Override
		public void onClick(View v) {
			// Without a listener a click does nothing.
			if(listener !=null){
				listener.onActionClick(position);
			}
		}
    }
	
	public interface ItemActionListener{
		public void onActionClick(int position);
	}
}
