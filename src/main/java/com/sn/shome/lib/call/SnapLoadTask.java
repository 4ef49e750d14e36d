/*
 * Collects image paths for one device and reports them through ListenerRegistry.notifyListRemoved,
 * together with the device's sn, mac and model. Files in the device's ThumbSnap folder are listed
 * by name, descending. For each one, the same-named ImageSnap file is used if it exists (flag
 * true); otherwise the thumbnail itself is used (flag false). Files in the app's Nexhome folder
 * named after the upper-case mac plus .jpg are then appended with flag true.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.entity.ChatSession;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 图片缩略图加载
 */
class SnapLoadTask implements Runnable {

	/** 媒体库管理对象 */
	final MediaManager manager;
	/** 设备sn号 */
	final String deviceSn;
	/** 设备mac地址 */
	final String deviceMac;

	SnapLoadTask(MediaManager manager, String deviceSn, String deviceMac) {
		this.manager = manager;
		this.deviceSn = deviceSn;
		this.deviceMac = deviceMac;
	}

	@Override
	public void run() {
		ArrayList<ChatSession> imagePaths = new ArrayList<ChatSession>();
		// The mac stands in as the model when the database has no matching device.
		String deviceModel = deviceMac;
		// 查找设备,获得设备类型
		Device2 device = DeviceManager.getInstance(manager.context).findDevice(deviceSn, deviceMac);
		if (device != null) {
			deviceModel = device.getModel();
		}
		try {
			// If sn or mac is null, no files are read and listeners receive an empty list.
			if (deviceSn != null && deviceMac != null) {
				/* ipc图片 */
				// 缩略图路径
				ArrayList<File> thumbFiles = FileUtils.listFiles(FileUtils.getDeviceFile(manager.context, deviceSn
						.toUpperCase(), deviceMac.toUpperCase(), "ThumbSnap", null, false),
						FileUtils.FileSortOrder.FileNameDes);
				// 加载缩略图
				for (File thumbFile : thumbFiles) {
					File imgFile = FileUtils
							.getDeviceFile(manager.context, deviceSn.toUpperCase(), deviceMac.toUpperCase(),
									"ImageSnap", thumbFile.getName(), false);
					// For example, ThumbSnap/a.jpg maps to ImageSnap/a.jpg, and the full image is
					// used only when that file exists.
					if (imgFile.exists()) {
						imagePaths.add(new ChatSession(imgFile.getAbsolutePath(), true));
					} else {
						imagePaths.add(new ChatSession(thumbFile.getAbsolutePath(), false));
					}
				}
				/* 按mac命名的图片 */
				ArrayList<File> snapFiles = FileUtils.listFilesByName(FileUtils.getAppFile(manager.context, "Nexhome", null,
						false), FileUtils.FileSortOrder.FileNameDes, deviceMac.toUpperCase(Locale.getDefault())
						+ ".jpg");
				for (File snapFile : snapFiles) {
					imagePaths.add(new ChatSession(snapFile.getAbsolutePath(), true));
				}
			}
		} catch (Exception e) {
			// Failures are only logged; listeners are still notified below with whatever paths
			// were gathered before the exception.
			LogUtils.error(MediaManager.TAG, e.getMessage());
		}
		// 通知缩略图改变
		ListenerRegistry.getInstance().notifyListRemoved(deviceSn, deviceMac, deviceModel,
				imagePaths);
	}
}
