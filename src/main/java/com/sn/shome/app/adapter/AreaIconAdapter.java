/*
 * Fills grid cells for area entries and has no state of its own. The GridAdapter overrides
 * setImageView and setName cast each item to AreaDetail and pass it to loadIcon and loadName. An
 * icon comes from the first source that yields one: a cached image file named by the resource URL,
 * then a drawable named by the resource id, then the default icon for the area type.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.List;

public class AreaIconAdapter extends GridAdapter
{

    public AreaIconAdapter(Context context, List list)
    {
        super(context, list);
    }

    /**
     * Every area icon is marked selected before an image is chosen. A source that yields an image
     * returns early; anything else falls through to the type icon at the end.
     */
    public void loadIcon(ImageView imageView, AreaDetail areaDetail) {
        imageView.setSelected(true);

        if(areaDetail.getResUrl() != null || areaDetail.getResId() != null) {
            // A non-null resource URL shuts out the resource id branch. If the cached file is
            // missing or fails to decode, the type icon is used even when a resource id exists.
            if(areaDetail.getResUrl() != null) {
                String imgUrl = CommandUtils.extractUrlParam(areaDetail.getResUrl());
                File localFile = FileUtils.getCacheFile(context, imgUrl);
                if (localFile != null && localFile.exists()) {
                    Bitmap bitmap = BitmapUtils.decodeFileRotated(localFile.getPath(), 16 * 1024);
                    if (bitmap != null) {
                        ImageViewUtil.setImageBitmapOrClear(imageView, bitmap);
                        return;
                    }
                }
            } else if (areaDetail.getResId() != null) {
                // Strips the prefix and the selector suffix, so "area_ic_type_kitchen_selector"
                // becomes "kitchen". The short form is written back into the AreaDetail, so later
                // binds skip the stripping.
                if (areaDetail.getResId().startsWith("area_ic_type_")) {
                    String resId = areaDetail.getResId().replace("area_ic_type_", "").replace("_selector", "");
                    areaDetail.setResId(resId);
                }

                int resIcon = IconResolver.getDrawableId(context, IconResolver.getAreaIconName(areaDetail.getResId()));
                // Zero means no drawable matched the icon name, so the type icon is used instead.
                if (resIcon != 0) {
                    ImageViewUtil.setImageResourceOrClear(imageView, resIcon);
                    return;
                }
            }
        }

        ImageViewUtil.setImageResourceOrClear(imageView, IconResolver.getAreaIconId(context, areaDetail.getAtype()));
    }

    public void loadName(TextView textView, AreaDetail areaDetail) {
        // The nickname wins whenever it is non-null, even if it is empty.
        textView.setText(areaDetail.getNick() == null ? areaDetail.getName() : areaDetail.getNick());
    }

    @Override
    public void setImageView(ImageView imgView, Object obj) {
        loadIcon(imgView, (AreaDetail)obj);
    }

    @Override
    public void setName(TextView txtView, Object obj) {
        loadName(txtView, (AreaDetail)obj);
    }
}
