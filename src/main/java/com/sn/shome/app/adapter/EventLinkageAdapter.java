/*
 * Lists text entries for linkage events. Each row shows one item as its title and an icon that
 * reports the tapped row's position to an OnPositionClickListener. Rows are reused through a
 * tagged holder, and a fresh position listener is attached on every bind so recycled rows report
 * the current position.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 联动事件列表适配器
 * 
 */
public class EventLinkageAdapter extends BaseAdapter{

	private List items = new ArrayList();
	private OnPositionClickListener listener = null;
	private Context context;

	public EventLinkageAdapter(List items, Context context, OnPositionClickListener listener) {
		this.listener = listener;
		this.items = items;
		this.context = context;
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
		LinkageViewHolder holder = null;
		// Untagged recycled views are inflated again, just like new ones.
		if (convertView == null || convertView.getTag() == null) {
			holder = new LinkageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_event_linkage, null);
			holder.title = (TextView)convertView.findViewById(R.id.item_text);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_image);
			convertView.setTag(holder);
		} else {
			holder = (LinkageViewHolder)convertView.getTag();
		}
		
		// An out-of-range position returns null instead of throwing, after the view has already
		// been prepared.
		if(position < 0 || position >= items.size()){
			return null;
		}
		
		//图标点击事件
		holder.icon.setOnClickListener(new PositionClickListener(position));
		// Each item must be a CharSequence, otherwise this cast throws ClassCastException.
		holder.title.setText((CharSequence)items.get(position));
		
		return convertView;
	}
	
	class LinkageViewHolder {
		TextView title;
		ImageView icon;
	}
	
	/** 按钮点击监听 */
	public interface OnPositionClickListener {
		public void onPositionClick(int position);
	}
	
	/**---实现按钮点击监听事件---*/
	private class PositionClickListener implements View.OnClickListener{
		
		/**---点击的条目位置---*/
		private int position;
		
		public PositionClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// A null listener makes taps do nothing.
			if(listener != null){
				listener.onPositionClick(position);
			}
		}
	}
}
