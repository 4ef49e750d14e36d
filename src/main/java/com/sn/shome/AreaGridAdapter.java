/*
 * Binds a list of AreaRecord objects to grid cells built from the grid_item layout; each cell
 * shows an icon picked from the area's atype and the area's nickname. The base adapter makes and
 * fills one ViewHolder per cell through the newViewHolder, getInflaterLayoutId, initView and
 * setData hooks. A tap on a cell's icon goes to an optional OnItemListener along with the cell
 * position and its record.
 */
package com.sn.shome;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.utils.IdentifierUtils;
import com.sn.shome.utils.ImageUtils;

import java.util.List;

public class AreaGridAdapter extends MyBaseAdapter<AreaRecord, AreaGridAdapter.ViewHolder> {

    private OnItemListener<AreaRecord> mListener;
    /**
     * Kept only for callers through setSelectedId and getSelectedId; setData never reads it.
     */
    private String mSelectedId;

    public void setOnItemListener(OnItemListener<AreaRecord> listener) {
        this.mListener = listener;
    }

    public void setSelectedId(String id) {
        this.mSelectedId = id;
    }

    public String getSelectedId() {
        return this.mSelectedId;
    }

    public AreaGridAdapter(Context context, List<AreaRecord> datas) {
        super(context, datas);
    }

    @Override
    protected ViewHolder newViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected int getInflaterLayoutId() {
        return R.layout.grid_item;
    }

    @Override
    protected void initView(View convertView, ViewHolder holder) {
        holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
        holder.textView = (TextView) convertView.findViewById(R.id.item_nickame);
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    @Override
    protected void setData(final ViewHolder holder, final int position) {
        // When getItem returns null, the holder's views are not touched, so the cell keeps
        // whatever it showed before.
        final AreaRecord areaRecord = getItem(position);
        if (areaRecord != null) {
            ImageUtils.setImageView(holder.imageView, IdentifierUtils.getAreaDrawable(mContext, areaRecord.getAtype()));
            // Only the icon takes clicks, not the whole cell. mListener is read at click time, so
            // a listener set after binding still gets the clicks.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, position, areaRecord);
                    }
                }
            });
            holder.textView.setText(areaRecord.getNickname());
        }
    }
}
