/*
 * Bridges downloader callbacks to the service for one URL and total size fixed at construction.
 * Progress updates redraw the notification directly, while cancel and success post codes 2 and 1
 * to the service handler for the terminal handling.
 */
package com.sn.shome.lib.utils.download;

import android.os.Message;

import com.sn.shome.lib.Resources2.Ids;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;

class DownloadProgressListener implements DownloadListener
{
	final DownloadService service;
	final int totalSize;
	final String url;
	
	DownloadProgressListener(final DownloadService service, final int totalSize, final String url) 
	{
		this.service = service;
		this.totalSize = totalSize;
		this.url = url;
	}
	
	@Override
	public void onCancel(String url)
	{
		// Cancel events for other URLs are ignored.
		if (url != null && url.equals(this.url))
		{
			Message msgSend = service.handler.obtainMessage(2);
			service.handler.sendMessage(msgSend);
		}
	}
	
	@Override
	public void onProgress(String url, int downloadProgress) 
	{
		// Progress is drawn only while the download runs, the UI is enabled and the notification
		// exists, because notifications made by code 3 can appear mid-download.
		if (!service.downloader.isStopped() && 
				service.isNotifyUI() && 
				service.notification != null) 
		{
			// With totalSize 2,000,000 and 500,000 bytes received this is 25.0, shown as "25%"; a
			// non-positive totalSize always gives 0.
			float present = totalSize > 0 ? (float) (downloadProgress * 100.0 / (totalSize)) : 0f;
			service.notificationView.setTextViewText(Ids.notificationPercent, (int)present + "%");
			service.notificationView.setProgressBar(Ids.notificationProgress, 100, (int)present, false);
			service.notificationManager.notify(0, service.notification);
		}
	}
	
	@Override
	public void onSuccess(String url, File result)
	{
		// A null result sends nothing, so the service keeps running.
		if (result != null) 
		{
			LogUtils.debug(DownloadService.TAG, "download success:" + result.getName());
			Message msgSend = service.handler.obtainMessage(1);
			service.handler.sendMessage(msgSend);
		}
	}
}
