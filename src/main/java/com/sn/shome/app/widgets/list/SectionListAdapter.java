/*
 * Adapter for a flat list of strings split into titled sections. sectionPositions holds each
 * section's first item position in ascending order, parallel to sectionTitles. Rows show an inline
 * header on a section's first item. As the list scrolls, onScroll passes the first visible
 * position to PinnedHeaderListView, which calls getHeaderState and configureHeader to place and
 * title the pinned header. The adapter must therefore also be set as the list's scroll listener
 * for the header to follow scrolling.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sn.shome.R;

import java.util.Arrays;
import java.util.List;

public class SectionListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener, SectionIndexer {
	private LayoutInflater inflater;
	private String[] items;
	private List sectionPositions;
	private List sectionTitles;
	private int pinnedSection = -1;

	public SectionListAdapter(Context context, List list, List _sectionTitles,
			List _sectionPositions) {
		inflater = LayoutInflater.from(context);
		// The items are copied into an array, so later changes to the passed list are not
		// reflected.
		items = (String[]) list.toArray(new String[list.size()]);
		sectionTitles = _sectionTitles;
		sectionPositions = _sectionPositions;
	}

	// 0: no header, 1: header pinned, 2: header pushed by the next section
	@Override
	public int getHeaderState(int position) {
		// Negative positions get no header.
		if (position < 0 || pinnedSection != -1 && pinnedSection == position)
			return 0;

		pinnedSection = -1;

		int sectionIndex = getSectionForPosition(position);
		int nextSection = sectionIndex + 1;
		nextSection = getPositionForSection(nextSection);

		// State 2 marks the last row of a section, one before the next section starts, so the
		// header can be pushed up. The final section has no next start, gets -1 and stays pinned.
		if (nextSection != -1 && position == --nextSection)
			return 2;

		return 1;
	}

	@Override
	public void configureHeader(View header, int position, int alpha) {
		String title = (String) getSections()[getSectionForPosition(position)];
		((TextView) header.findViewById(R.id.friends_list_header_text))
				.setText(title);

	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sectionTitles.size())
			return -1;

		// Entries must be Integer values; they are returned unchanged.
		return (Integer) (sectionPositions.get(section));
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount())
			return -1;

		// The binary search needs sectionPositions sorted. A miss returns -(insertion point)-1,
		// and -index-2 turns that into the section before the insertion point. With starts
		// [0,5,9], position 7 gives -3 and therefore section 1. A position before the first start
		// yields -1.
		int index = Arrays.binarySearch(sectionPositions.toArray(),
				(Integer) position);

		return index >= 0 ? index : -index - 2;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles.toArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionPosition = getSectionForPosition(position);
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.listview_item, null);
		} else {
			view = convertView;
		}

		LinearLayout parent1 = (LinearLayout) view
				.findViewById(R.id.friends_item_header_parent);
		TextView lbl1 = (TextView) view
				.findViewById(R.id.friends_item_header_text);
		// Only the first row of a section shows its inline header; otherwise a recycled view hides
		// it.
		if (getPositionForSection(sectionPosition) == position) {
			parent1.setVisibility(View.VISIBLE);
			lbl1.setText((CharSequence) sectionTitles.get(sectionPosition));
		} else {
			parent1.setVisibility(View.GONE);
		}

		TextView text = (TextView) view.findViewById(R.id.friends_item);
		text.setText(items[position]);

		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view)
					.updatePinnedHeader(firstVisibleItem);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
