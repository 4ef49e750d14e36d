/*
 * Supplies the gallery with one zoomable image view per picture path. Each view is drawn from the
 * bitmap cache, or from a fallback image when the path is not cached. setItems shares the caller's
 * path list, and replaceItem swaps a path in place and redraws.
 */
package com.sn.shome.app.activity.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.lib.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds path strings. getCount and getItem treat a null list as empty.
     */
    private List items = new ArrayList();
    /**
     * Only ever the view built by the latest getView call, which is not necessarily the one on
     * screen.
     */
    private ZoomImageView currentView = null;

    public PicAdapter(Context myContext) {
        context = myContext;
    }

    public void replaceItem(String oldPath, String newPath) {
        if (items == null) {
            return;
        }

        // Only the first matching entry is replaced. notifyDataSetChanged still runs when oldPath
        // is absent.
        int pos = items.indexOf(oldPath);

        if (pos != -1) {
            items.set(pos, newPath);
        }

        this.notifyDataSetChanged();
    }

    public void setItems(List items) {
        // Keeps a reference to the caller's list, so later changes the caller makes to it show up
        // here too.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            // Returns an empty string rather than null, both for a null list and for an index
            // outside 0..size-1.
            return "";
        }

        if (position < 0 || position >= items.size()) {
            return "";
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回的视图对象，指定了每个图片以什么形式展示到界面上
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentView = null;
        // A new view is built on every call and convertView is never reused, so each call starts
        // with fresh zoom state.
        currentView = new ZoomImageView(context);
        currentView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

        // 获取图片的路径，并获取图片进行展示
        String iri = (String) items.get(position);

        // A null path leaves the view blank and untagged.
        if (iri != null) {
            Bitmap bitmap = BitmapUtils.getCachedBitmap(iri);// 获取图片
            currentView.setTag(iri);

            if (bitmap != null) {
                currentView.setImageBitmap(bitmap);
            } else {
                // With no cached bitmap, the failure image is centred at its own size rather than
                // stretched to fill the view.
                currentView.setScaleType(ImageView.ScaleType.CENTER);
                currentView.setImageBitmap(BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.file_url_image_failed));
            }
        }

        return currentView;
    }

}
