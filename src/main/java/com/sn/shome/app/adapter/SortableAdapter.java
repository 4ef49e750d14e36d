package com.sn.shome.app.adapter;

/**
 * Implemented by adapters whose grid items can be reordered by drag and drop.
 */
public interface SortableAdapter {

	//set the selected position,used in drag and drop
	public abstract void setSelectedPosition(int position);

	//drag and drop
	public abstract void swapItems(int sourceIndex, int targetIndex);
	
}
