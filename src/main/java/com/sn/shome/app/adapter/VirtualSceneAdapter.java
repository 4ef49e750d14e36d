/*
 * Lists FloorArea rows, each showing the area name and an icon. The icon is looked up through the
 * area's AreaDetail from SmartHomeManager. The icon comes from a local file named by the detail's
 * resUrl, otherwise from an area drawable named by its resId, otherwise from a default icon for
 * the area id. Rows are reused through a tagged holder.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.app.util.ImageViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 虚拟屋子适配器
 * 
 */
public class VirtualSceneAdapter extends BaseAdapter{
	
	private List items = new ArrayList();
	private Context context;

	public VirtualSceneAdapter(List items, Context context) {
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
		VirtualSceneViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new VirtualSceneViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_virtual_scene_list, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_img);
			holder.name = (TextView)convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (VirtualSceneViewHolder)convertView.getTag();
		}
		
		// An out-of-range position returns null instead of throwing.
		if(position < 0 || position >= items.size()){
			return null;
		}
		
		FloorArea item = (FloorArea) items.get(position);
		if(item != null){
			holder.name.setText(item.getName());
			
			// Stays true only when one of the detail-based image branches actually sets an icon,
			// so the default area icon is used on any failure.
			boolean  flag = true;
			
			// The detail is looked up again on every bind by area id.
			AreaDetail detail  = SmartHomeManager.getInstance(context).getGroup(item.getAreaId());
			
			holder.icon.setSelected(true);
			// With no detail the icon is not changed, so a recycled row keeps its previous image.
			if(detail != null){
				
				if(detail.getResUrl() != null) {
					
					String fileName = CommandUtils.extractUrlParam(detail.getResUrl());
					File resFile = FileUtils.getFile(context, fileName);
					if (resFile != null) {
						if(resFile.exists()){	
							Bitmap bitmap = BitmapUtils.decodeFileRotated(resFile.getPath(), 16384);
							
							if(bitmap != null){
								ImageViewUtil.setImageBitmapOrClear(holder.icon,  bitmap);
							}else{
								flag = false;
							}
						} else{
							flag = false;
						}
					} else  {
							flag = false;
					}
				}else if(detail.getResId() != null){

					// Normalizes the stored name and writes it back into the detail. For example
					// "area_ic_type_x_selector" becomes "x", so later binds skip this step.
					// replace removes "_selector" wherever it occurs.
					if(detail.getResId().startsWith("area_ic_type_")) {
						detail.setResId(detail.getResId().replace("area_ic_type_", "").replace("_selector", ""));
					}
					int resId = IconResolver.getDrawableId(context, IconResolver.getAreaIconName(detail.getResId()));
					// 0 means no drawable matched the derived icon name.
					if(resId != 0){
						ImageViewUtil.setImageResourceOrClear(holder.icon, resId);
					}else{
						flag = false;
					}
				}else{
					flag = false;
				}
				
				if(!flag){
					int resId = IconResolver.getAreaIconId(context, item.getAreaId());
					ImageViewUtil.setImageResourceOrClear(holder.icon, resId);
				}
			}
		}
		return convertView;
	}
	
	class VirtualSceneViewHolder{
		TextView name;
		ImageView icon;
	}
	
}
