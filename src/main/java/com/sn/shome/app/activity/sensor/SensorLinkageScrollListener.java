package com.sn.shome.app.activity.sensor;

import android.view.View;
import android.widget.AbsListView;

/**
 * Hides the fixed add button while the list scrolls and shows it again, when the list is longer
 * than the screen, once the list stops.
 */
class SensorLinkageScrollListener implements AbsListView.OnScrollListener {

	final SensorLinkageList activity;

	SensorLinkageScrollListener(SensorLinkageList activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.scrolling = scrollState != SCROLL_STATE_IDLE;
		if(activity.scrolling || !activity.isListScrollable(activity.linkages.size())) {
			activity.addButtonLayout.setVisibility(View.GONE);
		} else {
			activity.addButtonLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
