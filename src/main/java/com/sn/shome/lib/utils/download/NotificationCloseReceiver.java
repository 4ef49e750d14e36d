/*
 * Handles the notification's close button. It stops the active downloader and removes the
 * notification, but leaves shutting down the service to other paths.
 */
package com.sn.shome.lib.utils.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sn.shome.lib.utils.LogUtils;

class NotificationCloseReceiver extends BroadcastReceiver 
{
	final DownloadService service;
	
	NotificationCloseReceiver(DownloadService service) 
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The action is compared because the receiver is registered by action string; a null
		// action would throw here.
		if (intent.getAction().equals("vhome_download_notification_close_click"))
		{
			LogUtils.warning(DownloadService.TAG, "vhome-app stop download!!!!!!!");
			if (service.downloader != null)
			{
				// downloader is null until startDownload has created it on the worker thread.
				service.downloader.stop();
			}
			if (service.notificationManager != null)
			{
				service.notificationManager.cancel(0);
			}
		}
	}
}
