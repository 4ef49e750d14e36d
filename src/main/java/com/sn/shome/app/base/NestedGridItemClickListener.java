/*
 * Item click listener that forwards a click to DragGridNestedFragment.onItemClick with the adapter
 * item, skipping positions at or past the adapter's count.
 */
package com.sn.shome.app.base;

import android.view.View;
import android.widget.AdapterView;

class NestedGridItemClickListener implements AdapterView.OnItemClickListener {
	final DragGridNestedFragment owner;

	NestedGridItemClickListener(DragGridNestedFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View rootView,
			int position, long id) {
		if (position < owner.adapter.getCount()) {
			Object o = owner.adapter.getItem(position);
			owner.onItemClick(rootView, position, o);
		}
	}
}
