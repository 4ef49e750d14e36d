/*
 * Forwards a date cell click to the adapter's listener. It passes the position captured at bind
 * time and the item at that position, read from the adapter's list when the click happens.
 */
package com.sn.shome.app.adapter;

import android.view.View;

import com.sn.shome.lib.data.model.TimedDeviceRef;

class DateItemClickListener implements android.view.View.OnClickListener
{
    final DateAdapter adapter;

    final int position;

    DateItemClickListener(DateAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v)
    {
        adapter.itemClickListener.onItemClick(position, (TimedDeviceRef)adapter.items.get(position));
    }
}
