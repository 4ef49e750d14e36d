package com.sn.shome.app.widgets.timeselection;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
