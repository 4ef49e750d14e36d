/*
 * Shows a grid of color swatches. Each cell is a reused ImageView whose background is set to the
 * color at its position and whose size is reset to 24 by 24 on every bind.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.util.List;

public class ColorGridAdapter extends BaseAdapter {
    private Context context = null;
    private List colors = null;

    public ColorGridAdapter(Context context, List colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder = null;
        if(convertView != null && convertView.getTag() != null) {
            holder = (ColorViewHolder) convertView.getTag();
        } else {
            holder = new ColorViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.color_grid_item, null);
            holder.colorView = (ImageView) convertView.findViewById(R.id.color_show);

            convertView.setTag(holder);
        }

        // Each item must be a boxed Integer color. The cast unboxes it, so a null entry throws.
        int color = (int)colors.get(position);
        holder.colorView.setBackgroundColor(color);

        // New LinearLayout params replace whatever the inflated layout set. Both sides are sized
        // from 24 through ScreenMetrics.dpToPx.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenMetrics.dpToPx(context, 24), ScreenMetrics.dpToPx(context, 24));
        holder.colorView.setLayoutParams(params);

        return convertView;
    }

    class ColorViewHolder {
        ImageView colorView = null;
    }
}
