/*
 * Long-click listener that hands the adapter item to DragGridFragment.onItemLongClick for
 * positions within the count. It always returns true, which consumes the long press so no click
 * follows it.
 */
package com.sn.shome.app.base;

import android.view.View;
import android.widget.AdapterView;

class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final DragGridFragment owner;

	GridItemLongClickListener(DragGridFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long arg3) {
		if (position < owner.adapter.getCount()) {
			Object data = owner.adapter.getItem(position);
			owner.onItemLongClick(view, position, data);

		}
		return true;
	}
}
