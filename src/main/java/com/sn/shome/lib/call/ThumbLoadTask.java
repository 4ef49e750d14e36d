/*
 * Collects the absolute paths of a device's ThumbSnap files, sorted by name descending. It reports
 * them with the device's sn, mac and model through ListenerRegistry.notifyListChanged. It follows
 * the same steps as SnapLoadTask but keeps only thumbnails: there is no ImageSnap lookup and no
 * Nexhome files.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;
import java.io.File;
import java.util.ArrayList;

/**
 * 视频缩略图加载
 */
class ThumbLoadTask implements Runnable {

	/** 媒体库管理对象 */
	final MediaManager manager;
	/** 设备sn号 */
	final String deviceSn;
	/** 设备mac地址 */
	final String deviceMac;

	ThumbLoadTask(MediaManager manager, String deviceSn, String deviceMac) {
		this.manager = manager;
		this.deviceSn = deviceSn;
		this.deviceMac = deviceMac;
	}

	@Override
	public void run() {
		ArrayList<String> imagePaths = new ArrayList<String>();
		// Falls back to the mac as the model when the database has no matching device.
		String deviceModel = deviceMac;
		// 查找设备,获得设备类型
		Device2 device = DeviceManager.getInstance(manager.context).findDevice(deviceSn, deviceMac);
		if (device != null) {
			deviceModel = device.getModel();
		}
		try {
			// sn and mac are upper-cased to build the folder path; if either is null the list
			// stays empty.
			if (deviceSn != null && deviceMac != null) {
				/* 获取图片 */
				// 缩略图路径
				ArrayList<File> thumbFiles = FileUtils.listFiles(FileUtils.getDeviceFile(manager.context, deviceSn
						.toUpperCase(), deviceMac.toUpperCase(), "ThumbSnap", null, false),
						FileUtils.FileSortOrder.FileNameDes);
				// 加载缩略图
				for (File thumbFile : thumbFiles) {
					imagePaths.add(thumbFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			// The exception is only logged; the notification below still runs with the paths
			// collected so far.
			LogUtils.error(MediaManager.TAG, e.getMessage());
		}
		// 通知缩略图改变
		ListenerRegistry.getInstance().notifyListChanged(deviceSn, deviceMac, deviceModel,
				imagePaths);
	}
}
