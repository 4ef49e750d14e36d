package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class ListUpdateHandler extends Handler {
	final DeviceListFragment listener;

	ListUpdateHandler(DeviceListFragment listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 255: {
				// A null payload is ignored; any other list replaces the grid data.
				if (msg.obj == null) {
					break;
				}
				List records = (List) msg.obj;
				listener.setListData(records);
				break;
			}
			default:
				break;
		}
	}
}
