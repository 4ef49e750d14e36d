/*
 * Forwards long presses on the drag grid to the owning fragment, together with the adapter item at
 * that position.
 */
package com.sn.shome.app.base;

import android.view.View;
import android.widget.AdapterView;

class DragLongClickListener implements AdapterView.OnItemLongClickListener {

	final DragGridNestedFragment owner;
	
	DragLongClickListener(DragGridNestedFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions past the adapter's items are skipped, but true still consumes the press.
		if (position < owner.adapter.getCount()) {
			Object item = owner.adapter.getItem(position);
			owner.onItemLongClick(view, position, item);
		}
		return true;
	}
	
}
