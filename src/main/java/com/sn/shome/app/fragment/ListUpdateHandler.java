package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 列表数据刷新的Handler
 */
class ListUpdateHandler extends Handler {
	/**
	 * The handler runs on the thread whose Looper was current when it was constructed, so
	 * setListData is called there.
	 */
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
