/*
 * Grid adapter whose items are element-type key strings, each shown as an icon and the type name
 * IconResolver gives for that key.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.utils.IconResolver;

import java.util.List;

public class ElemIconAdapter extends GridAdapter{

	public ElemIconAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public void setImageView(ImageView view, Object item){
		loadIcon(view,(String) item);
	}

	@Override
	public void setName(TextView textView, Object item){
		loadName(textView,(String) item);
	}
	
	public void loadIcon(ImageView icon,String key){
		icon.setSelected(true);
		int id = IconResolver.getElemIconId(context, key);
		// SmartHomeManager gets the first try at setting the icon; the IconResolver resource id is
		// applied only when that returns false, though it is looked up either way.
		if(!SmartHomeManager.getInstance(context).loadEtypeIcon(icon, key)){
			ImageViewUtil.setImageResourceOrClear(icon,id);
		}
	}

	public void loadName(TextView name ,String key){
		String label = IconResolver.getElemTypeName(context, key);
		name.setText(label);
	}
}
