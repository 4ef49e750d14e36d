/*
 * Binds pages of a looping pager, each showing a found camera (RosterOperation), a "search" entry
 * or a blank page. Page views live in the base adapter's views list and data in items; both are
 * indexed modulo their sizes, so any pager position maps to a page. setViews does nothing, so
 * pages change only through updateItems, which swaps both lists and clears checked state.
 * setPrimaryItem rebinds the current page and usually the next. Each action button reports its
 * position and item to the OnItemClickListener.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.widgets.imageview.CircleImageView;
import com.sn.shome.app.widgets.scrollview.LoopPagerAdapter;
import com.sn.shome.lib.entity.RosterOperation;
import com.sn.shome.lib.utils.DeviceTypeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpcPageAdapter extends LoopPagerAdapter {
	public interface OnItemClickListener {
		public void onItemClick(View view, int position, Object item);
	}

	private OnItemClickListener itemClickListener;
	private List items;
	private Map checkedPositions;

	/**
	 * Null positions and positions with no entry count as unchecked.
	 */
	private boolean isChecked(Integer pos) {
		if (pos == null) {
			return false;
		}

		Boolean checked = (Boolean) checkedPositions.get(pos);

		if (checked == null) {
			return false;
		}

		return checked.booleanValue();
	}

	static class ViewHolder {
		CircleImageView avatar;
		ImageView searchIcon;
		TextView nameText;
		View tagLayout;
		Button actionButton;
	}

	public IpcPageAdapter(Context ctx, List entries, List items) {
		super(ctx, entries);

		this.items = items;
		checkedPositions = new HashMap();
	}

	/**
	 * Wraps pos by the item count, so pos 7 with 3 items returns item 1. An empty list returns
	 * null before the modulo by zero.
	 */
	public Object getItem(int pos) {
		if (items.size() <= 0) {
			return null;
		}

		return items.get(pos % items.size());
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void setViews(List arg0) {

	}

	public void updateItems(List entries, List items) {
		this.items = items;
		checkedPositions.clear();

		super.setViews(entries);
	}

	/**
	 * Reduces pos modulo getCount() to pick the page, while the button listener receives the raw
	 * pos. Example: with count 4, pos 9 binds page 1 to item 1 mod items.size().
	 */
	public void bindView(int pos) {
		int count = getCount();

		if (count <= 0) {
			return;
		}
		
		int index = pos % count;

		View page = (View) views.get(index);

		// Get the item data.
		Object item = getItem(index);

		// Get the holder.
		ViewHolder holder = (ViewHolder) page.getTag();

		// Only created the first time the page is bound.
		if (holder == null) {
			holder = new ViewHolder();
			holder.avatar = (CircleImageView) page
					.findViewById(R.id.page_imageview);
			holder.searchIcon = (ImageView) page
					.findViewById(R.id.page_image_search);
			holder.nameText = (TextView) page.findViewById(R.id.page_name);
			holder.tagLayout = (View) page.findViewById(R.id.page_tag_layout);
			holder.actionButton = (Button) page.findViewById(R.id.page_btn);

			page.setTag(holder);
		}

		// Attached on every bind, so the listener reports the pos and item currently shown.
		holder.actionButton
				.setOnClickListener(new ButtonClickListener(pos, item));

		// For a found device (RosterOperation).
		if (item != null) {
			if (item instanceof RosterOperation) {
				RosterOperation device = (RosterOperation) item;
				holder.nameText.setText(device.key);
				holder.searchIcon.setVisibility(View.GONE);
				holder.avatar.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.VISIBLE);
				
				holder.avatar.setBorderColor(DeviceTypeUtils.borderColor(context, device.count));
				holder.avatar.setImageResource(DeviceTypeUtils.iconResource(device.count, DeviceTypeUtils.IconSize.bigNoBorder));
				// A camera found in reset state shows the tag and a help button; any other
				// operation offers an add button.
				if (device.operation == RosterOperation.OperationType.BeReset) {
					holder.tagLayout.setVisibility(View.VISIBLE);
					holder.actionButton.setText(R.string.view_help);
				} else {
					holder.tagLayout.setVisibility(View.INVISIBLE);
					holder.actionButton.setText(R.string.add);
				}
			}
			else if (item instanceof String) {
				String token = (String) item;

				holder.tagLayout.setVisibility(View.INVISIBLE);

				// The "search" token shows the search icon and search button; any other string
				// shows a blank page.
				if (token.equals("search")) { // 搜索设备
					holder.avatar.setVisibility(View.GONE);
					holder.searchIcon.setVisibility(View.VISIBLE);
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.actionButton.setText(R.string.search_ipc);
					holder.nameText.setText(null);
				} else {
					holder.searchIcon.setVisibility(View.INVISIBLE);
					holder.avatar.setVisibility(View.INVISIBLE);
					holder.actionButton.setVisibility(View.INVISIBLE);
					holder.nameText.setText(null);
				}
			}
			else { // others
				holder.tagLayout.setVisibility(View.INVISIBLE);
				holder.searchIcon.setVisibility(View.INVISIBLE);
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.actionButton.setVisibility(View.INVISIBLE);
				holder.nameText.setText(null);
			}
		}
		// For null.
		else {
			holder.tagLayout.setVisibility(View.INVISIBLE);
			holder.searchIcon.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.actionButton.setVisibility(View.INVISIBLE);
			holder.nameText.setText(null);
		}
	}

	private class ButtonClickListener implements View.OnClickListener {
		private Object data;
		private int position;

		public ButtonClickListener(int pos, Object object) {
			this.data = object;
			this.position = pos;
		}

		public void onClick(View v) {
			if (itemClickListener == null) {
				return;
			}

			switch (v.getId()) {
			case R.id.page_btn:
				itemClickListener.onItemClick(v, position, data);
				break;
			}
		}
	}

	/**
	 * Binds the current page, then binds the next page only when getCount() exceeds position + 1
	 * and that position is unchecked. Example: with count 5, position 4 binds page 4 alone.
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (getCount() > 0) {
			bindView(position);

			if (getCount() > (position + 1)) {
				if (!isChecked(position + 1)) {
					bindView(position + 1);
				}
			}
		}

		super.setPrimaryItem(container, position, object);
	}
}
