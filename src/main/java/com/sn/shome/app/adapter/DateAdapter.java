/*
 * Binds a row of date cells for a RecyclerView from TimedDeviceRef items. The cell at the center
 * position shows the day with the year and month below it, a bottom marker and double width. Every
 * other cell shows only the day, an icon chosen by isPending and one column width. Clicks go
 * through DateItemClickListener, which reads this adapter's listener and items fields directly, so
 * those fields stay package-visible.
 */
package com.sn.shome.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.TimedDeviceRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateAdapter extends RecyclerView.Adapter {
    private int columnWidth =   0;
    /**
     * The position drawn as the highlighted center cell. It is 5 until setCenterPosition changes
     * it.
     */
    private int centerPosition = 5;

    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    /**
     * The newline puts the day above the year and month in the center cell.
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("dd\nyyyy/MM");

    OnItemClickListener itemClickListener = null;

    List items = new ArrayList();

    public interface OnItemClickListener {
        public void onItemClick(int position, TimedDeviceRef ref);
    }

    public DateAdapter(List items, int columnWidth) {
        // The list passed in replaces the empty default and is used directly, not copied.
        this.items = items;
        this.columnWidth = columnWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Every holder comes from inflateViewHolder, so the cast to DateViewHolder holds.
        bindItem((DateViewHolder)holder, i);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void bindItem(DateViewHolder holder, int position) {
        TimedDeviceRef ref = (TimedDeviceRef) items.get(position);

        // Reuses the cell layout's existing params. Both branches set the width, so a recycled
        // cell never keeps the other branch's width. With columnWidth 60, the center cell gets 120
        // and the others 60.
        ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
        if(position == centerPosition) {
            holder.dateIcon.setImageResource(R.drawable.icon_chat_date_center);
            // getTimestamp is read as epoch milliseconds for both formats.
            holder.dayText.setText(monthFormat.format(new Date(ref.getTimestamp())));
            holder.bottomIcon.setVisibility(View.VISIBLE);
            params.width = columnWidth * 2;
        } else {
            // isPending chooses between the two non-center date icons.
            if (ref.isPending()) {
                holder.dateIcon.setImageResource(R.drawable.icon_chat_date_normal);
            } else {
                holder.dateIcon.setImageResource(R.drawable.icon_chat_date_not);
            }
            holder.dayText.setText(dayFormat.format(new Date(ref.getTimestamp())));
            params.width = columnWidth;
            holder.bottomIcon.setVisibility(View.GONE);
        }
        holder.itemLayout.setLayoutParams(params);

        // A listener is attached only if one was set before binding. A listener set later reaches
        // only cells bound after that.
        if(itemClickListener != null) {
            holder.itemLayout.setOnClickListener(new DateItemClickListener(this, position));
        }
    }

    public DateViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatting_date, null);

        return new DateViewHolder(convertView);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView dateIcon;
        public ImageView bottomIcon;
        public RelativeLayout itemLayout;

        public DateViewHolder(View view) {
            super(view);

            this.dayText = (TextView) view.findViewById(R.id.chat_day);
            this.dateIcon = (ImageView) view.findViewById(R.id.chat_img);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.chat_layout);
            this.bottomIcon = (ImageView) view.findViewById(R.id.chat_bottom);
        }
    }

    /**
     * Does not refresh the list; the cells must be rebound before the new center shows.
     */
    public void setCenterPosition(int centerPosition) {
        this.centerPosition = centerPosition;
    }
}
