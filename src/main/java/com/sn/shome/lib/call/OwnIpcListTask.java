/*
 * Reads the sorted device list from the database-side DeviceManager and passes a copy of it to
 * ListenerRegistry.notifyLightList. It does nothing when the manager reports itself active or has
 * no context. Note that two DeviceManager classes are involved; the database one is fully
 * qualified.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取自己的摄像机列表
 */
class OwnIpcListTask implements Runnable {

	/** 媒体库管理对象 */
	final MediaManager manager;

	OwnIpcListTask(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		LogUtils.debug(MediaManager.TAG, "GetOwnIpcList Run");
		// Returns without notifying, so an active manager or a missing context gives listeners no
		// callback at all.
		if (manager.isActive() || manager.context == null) { return; }
		// 数据库管理对象
		List<Device2> ownIpcList = com.sn.shome.lib.database.DeviceManager.getInstance(manager.context).getSortedDevices();
		// 设备管理对象
		DeviceManager deviceManager = DeviceManager.getInstance(manager.context);
		// 分享的ipc列表
		List<Device2> shareIpcList = new ArrayList<Device2>();
		// A null or empty result still notifies listeners, with an empty list.
		if (ownIpcList != null && ownIpcList.size() > 0) {
			LogUtils.debug(MediaManager.TAG, "GetOwnIpcList Success:" + ownIpcList.size());
			for (Device2 device : ownIpcList) {
				// The share value is the one the database holds.
				shareIpcList.add(device);
			}
		}
		ListenerRegistry.getInstance().notifyLightList(shareIpcList);
	}
}
