/*
 * Forwards both video clicks and content clicks on an IPC list item to the fragment's player. Each
 * is gated by canClick, so the two areas behave the same.
 */
package com.sn.shome.app.fragment;

import android.view.View;

import com.sn.shome.app.activity.ipc.IpcListAdapter;
import com.sn.shome.lib.device.info.Device2;

class DeviceListenerAdapter implements IpcListAdapter.ItemActionListener {
	final IpcHomeFragment fragment;

	DeviceListenerAdapter(IpcHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemVideoClick(View view, int position, Device2 device) {
		if (fragment.canClick()) {
			fragment.showPlayer(device);
		}
	}

	@Override
	public void onItemContentClick(View view, int position, Device2 device) {
		if (fragment.canClick()) {
			fragment.showPlayer(device);
		}
	}
}
