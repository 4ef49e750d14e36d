/*
 * Turns download outcome messages from the worker thread into user feedback and service shutdown,
 * running on the thread whose looper the handler was built on. Code 0 maps the carried exception
 * to a localized failure text with a numeric suffix, code 1 opens the system package installer,
 * and code 2 just shuts down. Code 3 builds the progress notification, and any other code shuts
 * down too. The error strings compared in case 0 must equal, character for character, the messages
 * thrown in DownloadService, DownloadTask and its startDownload path. Every terminal case stops
 * the service through viewIntent first, so the overridden stopService clears state before
 * stopSelf.
 */
package com.sn.shome.lib.utils.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class DownloadHandler extends Handler 
{
	final DownloadService service;
	
	DownloadHandler(DownloadService service)
	{
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		String errmsg = null;

		switch (msg.what) 
		{
			// Sent by DownloadTask with the thrown exception, or by onStartCommand with a
			// synthetic "file create fail" exception.
			case 0: // download error
			{
				// The progress notification is removed before any message is shown.
				service.notificationManager.cancel(0);
				if (msg.obj != null) 
				{
					Exception e = (Exception) msg.obj;
					// UnknownHostException, FileNotFoundException, SocketException and
					// SocketTimeoutException are all IOException subclasses, so the plain
					// IOException branch must stay last or it would swallow them.
					if (e instanceof UnknownHostException) 
					{
						errmsg = service.getString(Strings.download_failure) + "(10004)";
					}
					else if (e instanceof FileNotFoundException) 
					{
						errmsg = service.getString(Strings.download_failure) + "(10005)";
					} 
					else if (e instanceof SocketException) 
					{
						errmsg = service.getString(Strings.download_failure) + "(10006)";
					} 
					else if (e instanceof SocketTimeoutException) 
					{
						errmsg = service.getString(Strings.download_failure) + "(10007)";
					} 
					else if (e instanceof IOException) 
					{
						errmsg = service.getString(Strings.download_failure) + "(10008)";
					} 
					else 
					{
						// Plain Exceptions carry their meaning only in the message text, so exact
						// string matches pick the code.
						String msgStr = e.getMessage();
						if (msgStr != null) 
						{
							// The misspelling must match the message thrown in startDownload
							// exactly.
							if (msgStr.equals("file exitsts.")) 
							{
								errmsg = service.getString(Strings.download_file_exists) + "(10003)";
								// An existing file is installed directly instead of being
								// downloaded again, but only when the UI is shown.
								if (service.isNotifyUI())
								{
									Uri apkFile_uri = Uri.fromFile(service.apkFile);
									Intent install = new Intent(Intent.ACTION_VIEW);
									install.setDataAndType(apkFile_uri, "application/vnd.android.package-archive");
									service.notificationManager.cancel(0);
									install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.startActivity(install);
								}
							} 
							else if (msgStr.equals("out of free space.")) 
							{
								errmsg = service.getString(Strings.download_file_no_space) + "(10002)";
							} 
							else if (msgStr.equals("download fail 404") || msgStr.equals("server response code: 404")) 
							{
								errmsg = service.getString(Strings.download_failure) + "(10404)";
							} 
							else if (msgStr.equals("sdcard state exception")) 
							{
								errmsg = service.getString(Strings.download_file_sdcard_exception) + "(10001)";
							} 
							else if (msgStr.equals("file create fail")) 
							{
								errmsg = service.getString(Strings.download_file_create_file_error)	+ "(10009)";
							} 
							else if (msgStr.startsWith("server response code:")) 
							{
								// For "server response code: 503" the text after the colon is "
								// 503", giving the suffix "( 503)" with the leading space kept.
								int index = msgStr.indexOf(":");
								errmsg = service.getString(Strings.download_failure) + "(" + msgStr.substring(index+1) + ")";
							} 
							else 
							{
								errmsg = service.getString(Strings.download_failure) + "(" + e.toString() + ")";
							}
						}
					}
				}
				if (service.isNotifyUI())
				{
					// errmsg stays null when msg.obj is null or the exception has no message, so
					// the generic 10012 text is shown.
					if (errmsg != null) 
					{
						LogUtils.debug(DownloadService.TAG, errmsg);
						Toast.makeText(service, errmsg, Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						Toast.makeText(service,	service.getString(Strings.download_failure) + "(10012)",	Toast.LENGTH_SHORT).show();
					}
				}

				// Goes through the overridden stopService, which detaches the thread from
				// SmartService and cancels the notification.
				if (service.viewIntent != null) 
				{
					service.stopService(service.viewIntent);
				}
				service.stopSelf();
			}
			break;

			// Posted by DownloadProgressListener.onSuccess once a non-null result file arrives.
			case 1: // download ok
			{
				LogUtils.debug(DownloadService.TAG, "download app : DOWN_OK ");
				if (service.isNotifyUI())
				{
					// Installation runs only if the target is an existing regular file; otherwise
					// a 10010 toast is shown.
					if (service.apkFile != null && service.apkFile.exists()	&& service.apkFile.isFile()) 
					{
						Uri apkFile_uri = Uri.fromFile(service.apkFile);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(apkFile_uri,	"application/vnd.android.package-archive");
						service.notificationManager.cancel(0);
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(install);
						service.notificationManager.cancel(0);
					}
					else
					{
						LogUtils.debug(DownloadService.TAG, "download app : mApkFile = null");
						Toast.makeText(service,	service.getString(Strings.download_app_none) + "(10010)", Toast.LENGTH_SHORT).show();
					}
				}

				if (service.viewIntent != null) 
				{
					service.stopService(service.viewIntent);
				}
				service.stopSelf();
			}
			break;

			// Posted by onCancel for the matching URL; it shuts down quietly with no toast.
			case 2: // download cancelled
			{
				if (service.viewIntent != null) 
				{
					service.stopService(service.viewIntent);
				}
				service.stopSelf();
			}
			break;
			
			// Posted by setNotifyUI(true); the notification is built only once, so repeated
			// switches do not replace it.
			case 3: // create notification
			{
				if (service.notification == null)
				{
					LogUtils.debug(DownloadService.TAG, "download app createNotification.");
					service.showNotification();
				}
			}
			break;

			default:
			{
				if (service.viewIntent != null) 
				{
					service.stopService(service.viewIntent);
				}
				service.stopSelf();
			}
		}
	}
}
