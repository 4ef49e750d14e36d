/*
 * Abstract BaseAdapter over a raw List. For each position it inflates a cell with an image and a
 * label and leaves filling them to the ItemBinder methods setName and setImageView. Cells are a
 * quarter of the screen width wide. The drag fragments call swapPosition to reorder the list in
 * place and refreshListData to replace it and redraw.
 */
package com.sn.shome.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.callback.ItemBinder;
import com.sn.shome.app.util.DisplayUtil;

import java.util.Collections;
import java.util.List;

/**
 * 拖动gridview中的元素数据列表．
 */
public abstract class GridAdapter extends BaseAdapter implements ItemBinder {

	private List listData;
	private int itemWidth;
	protected Context context;

	public GridAdapter(Context context, List listData) {
		this.listData = listData;
		this.context = context;
		this.itemWidth = DisplayUtil.getScreenWidth(context) / 4;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when it is swapped.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// A new view is inflated on every call; the recycled view argument is not reused.
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_fragment_gridview, null);
		ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) rootView.findViewById(R.id.image);
        holder.textView = (TextView) rootView.findViewById(R.id.text);

		// Width is the quarter-screen itemWidth, e.g. 270 px on a 1080 px screen.
		rootView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.setTag(holder);

		Object obj = getItem(position);
		if (obj != null) {
			setName(holder.textView, obj);
			setImageView(holder.imageView, obj);
		}
		else
		{
			// A null item clears both the label and the image.
			holder.textView.setText(null);
			holder.imageView.setImageBitmap(null);
			return rootView;
		}

		return rootView;
	}

	public void refreshListData(List listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	/**
	 * Swaps in place, so the fragment that handed over this list sees the new order too;
	 * out-of-range positions make Collections.swap throw IndexOutOfBoundsException.
	 */
	public void swapPosition(int oldPos, int newPos) {
		Collections.swap(listData, oldPos, newPos);
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
