/*
 * Fills GridAdapter cells with Element data through the setImageView and setName hooks, which cast
 * each item to Element. The image is a local file bitmap when resUrl names an existing, decodable
 * file. Otherwise an icon is chosen by element type. The name shows the nick when present,
 * otherwise the name.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.List;

public class ZoneItemBinder extends GridAdapter {

	public ZoneItemBinder(Context context, List data) {
		super(context, data);
	}
	
	public void bindImage(ImageView imageView, Element data){
		
		Bitmap bitmap = null;
		int resId = 0;
		
		// With a resUrl only the file is tried here, and resId stays 0 until the check below.
		if(data.getResUrl() != null){
			String fileName = CommandUtils.extractUrlParam(data.getResUrl());
			File resFile = FileUtils.getFile(context, fileName);
			
			if(resFile != null){
				if(resFile.exists()){
					bitmap = BitmapUtils.decodeFileRotated(resFile.getPath(), 16384);
				}
			} 
		}else{
			resId = IconResolver.getElemIconId(context, data.getEtype());
		}
		
		// Covers the resUrl case where the file is missing or decoding returns null, so a type
		// icon is always chosen when no bitmap exists.
		if (bitmap == null && resId == 0) {
			resId = IconResolver.getElemIconId(context, data.getEtype());
		} 
		
		imageView.setSelected(true);
		// Selection is set and grayscale removed on every bind, so a recycled cell drops any state
		// left by earlier use.
		ImageViewUtil.setGrayscale(imageView, false);
		if(bitmap != null){
			ImageViewUtil.setImageBitmapOrClear(imageView, bitmap);
		}else{
			ImageViewUtil.setImageResourceOrClear(imageView, resId);
		}
	}

	public void bindName(TextView textView, Element data) {
		if(data.getNick() != null){
			textView.setText(data.getNick());
		}else{
			textView.setText(data.getName());
		}
	}

	@Override
	public void setImageView(ImageView imageView, Object data) {
		bindImage(imageView, (Element)data);
	}

	@Override
	public void setName(TextView textView, Object data) {
		bindName(textView, (Element) data);
	}

}
