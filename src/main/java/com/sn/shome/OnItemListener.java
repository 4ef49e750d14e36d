package com.sn.shome;

import android.view.View;

/**
 * Click listener for one item.
 *
 */
public interface OnItemListener<T> {
    /**
     * Called with the clicked view, its position and the item bound there.
     */
    public void onItemClick(View view, int position, T obj);
}
