/*
 * Handles taps on the icon grid of VirtualSceneSwitchActivity. It records the tapped position as
 * the selection and then redraws the grid so the highlight moves to that cell.
 */
package com.sn.shome.app.activity.zdyScene;

import android.view.View;
import android.widget.AdapterView;

class ColorItemClickListener implements AdapterView.OnItemClickListener {

	final VirtualSceneSwitchActivity activity;
	
	ColorItemClickListener(VirtualSceneSwitchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long l) {
		// Only cells inflated by ColorAdapter carry a ColorHolder tag.
		if (view.getTag() != null && view.getTag() instanceof VirtualSceneSwitchActivity.ColorAdapter.ColorHolder) {
    		activity.selectedIndex = position;
    		activity.colorAdapter.setSelectedPosition(activity.selectedIndex);
    		activity.colorAdapter.notifyDataSetChanged();
        }
	}
	
}
