/*
 * Runs on the worker thread from startDownloadThread. It calls startDownload and posts any
 * exception to the handler as code 0, using the Message created by the service.
 */
package com.sn.shome.lib.utils.download;

import android.os.Message;

class DownloadTask implements Runnable
{
	final DownloadService service;
	final Message message;
	DownloadTask(final DownloadService service, final Message message) 
	{
		this.service = service;
		this.message = message;
	}
	
	@Override
	public void run() 
	{
		try 
		{
			// Guarded again here because apkFile is shared state read from another thread.
			if (service.apkFile == null) 
			{
				throw new Exception("file create fail");
			}
			String apkFilePath = service.apkFile.getAbsolutePath();
			service.startDownload(service.downloadUrl, apkFilePath);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Reuses the single pre-allocated Message; run executes once per thread, so it is sent
			// at most once.
			message.what = 0;
			message.obj = e;
			service.handler.sendMessage(message);
		}
	}
}
