/*
 * Lists a scene's commands as DeviceItem rows, each with a type icon from the item's icon name,
 * its name, and a delete icon. An edit flag decides whether the delete icon is visible and whether
 * the text is black or gray. Taps on the delete icon go through CmdClickListener, which reads the
 * package-private listener field, to OnCmdClickListener with the row's item. Rows are reused
 * through a tagged holder.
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
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.utils.IconResolver;

import java.util.List;

/**
 * 
 * 场景指令列表适配器
 * 
 */
public class SceneCmdAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Read on every bind. setEditable does not notify, so the caller must refresh the list for
	 * visible rows to change.
	 */
	private boolean editable = false;
	private List cmds;
	
	/**
	 * Package-private so CmdClickListener can reach it. Stays null until setOnCmdClickListener is
	 * called.
	 */
	OnCmdClickListener listener = null;

	public SceneCmdAdapter(Context context, List devs) {
		this.context = context;
		this.cmds = devs;
	}
 
	public void setOnCmdClickListener(OnCmdClickListener listener) {
		this.listener = listener;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	@Override
	public int getCount() {
		return cmds.size();
	}

	@Override
	public Object getItem(int position) {
		return cmds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CmdViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new CmdViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_virtual_scene_cmd_list, null);
			holder.name = (TextView)convertView.findViewById(R.id.item_text);
			holder.deleteIcon = (ImageView)convertView.findViewById(R.id.item_image);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);
		} else {
			holder = (CmdViewHolder)convertView.getTag();
		}
		
		DeviceItem item = (DeviceItem)cmds.get(position);
		// A null item returns the view untouched, so a recycled row keeps the previous item's text
		// and icons.
		if(item != null){
			// A null name leaves the recycled row's earlier text in place.
			if(item.getName() != null){
				holder.name.setText(item.getName());
			}
			// The type icon is chosen from getIconName, not from the name.
			int resId = IconResolver.getClassIconId(context, item.getIconName());
			holder.typeIcon.setImageResource(resId);
			holder.typeIcon.setSelected(true);
			holder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			//编辑状态下显示操作图标
			if(editable){
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.name.setTextColor(convertView.getResources().getColor(R.color.black));
			}else{
				holder.deleteIcon.setVisibility(View.GONE);
				holder.name.setTextColor(convertView.getResources().getColor(R.color.gray));
			} 
			
			// The listener is attached in both modes, because visibility alone decides whether
			// taps can reach it.
			holder.deleteIcon.setOnClickListener(new CmdClickListener(this, item));
		}
		return convertView;
	}
	
	class CmdViewHolder{
		TextView name;
		ImageView deleteIcon;
		ImageView typeIcon;
	}
	
	/** 指令图标点击监听 */
	public interface OnCmdClickListener {
		public void onCmdClick(DeviceItem item);
	}
}
