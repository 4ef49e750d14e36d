/*
 * Fills GridAdapter cells with Scene data through the setImageView and setName hooks, which cast
 * each item to Scene. bindImage tries images in this order: a local file named by the scene's
 * resUrl, then a scene drawable from resId, then a class icon derived from the scene id. The name
 * shows the nick when present, otherwise the name.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.List;

/**
 * 
 * 场景适配器：场景ITEM
 * 
 */
public class DeviceItemBinder extends GridAdapter {

	public DeviceItemBinder(Context context, List data) {
		super(context, data);
	}
	
	public void bindImage(ImageView imageView, Scene data) {
		// The fallback icon is resolved up front so every failed branch below can end at the same
		// place.
		int resId = IconResolver.getClassIconId(context, data.getId());
		
		// A non-null resUrl skips the resId branch entirely. If the file is absent or fails to
		// decode, the class icon is used even when a resId exists.
		if(data.getResUrl() != null) {
			String fileName = CommandUtils.extractUrlParam(data.getResUrl());
			File resFile = FileUtils.getFile(context, fileName);
			if(resFile != null) {
				if(resFile.exists()) {
					Bitmap bitmap = BitmapUtils.decodeFileRotated(resFile.getPath(), 16384);
					if(bitmap != null) {
						ImageViewUtil.setImageBitmapOrClear(imageView, bitmap);
						return;
					}
				}
			} 
		} else if(data.getResId() != null){
			int sceId =  IconResolver.getDrawableId(context, IconResolver.getSceneIconName(data.getResId()));
			// 0 means no drawable matched the scene icon name, so control falls through to the
			// class icon.
			if(sceId != 0){
				ImageViewUtil.setImageResourceOrClear(imageView, sceId);
				imageView.setSelected(true);
				return;
			}
		}
		// The bitmap path returns before this point, so only drawable icons are marked selected.
		ImageViewUtil.setImageResourceOrClear(imageView, resId);
		imageView.setSelected(true);
	}

	@Override
	public void setImageView(ImageView imageView, Object data) {
		bindImage(imageView, (Scene) data);
	}

	public void bindName(TextView textView, Scene data) {
		if (data.getNick() != null) {
			textView.setText(data.getNick());
		} else {
			textView.setText(data.getName());
		}
	}

	@Override
	public void setName(TextView textView, Object data) {
		bindName(textView, (Scene) data);
	}

}
