/*
 * Shared entry point for gateway configuration work: it holds the SmartService used to look up
 * strings, turns HttpException codes into user-facing messages, and starts download tasks on new
 * threads. Each task receives this manager, reads its service and calls getErrorMessage when a
 * request fails, so the service must be resolved in the constructor before any task runs.
 */
package com.sn.shome.lib.config;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.config.task.FileConfigTask;
import com.sn.shome.lib.config.task.UrlConfigTask;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;

/**
 * 智能中心配置信息管理类
 */
public class ConfigManager {

	/**
	 * 单例模式
	 */
	private static ConfigManager instance = null;
	
	/**
	 * 服务类
	 */
	private SmartService service = null;
	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 构造方法
	 */
	private ConfigManager(Context context) {
		this.context = context;
		// If the context is itself the SmartService it is used directly; otherwise the service is
		// taken from the application object.
		if (context instanceof SmartService)
			this.service = (SmartService) context;
		else
			this.service = VhomeApplication.getInstance().getSmartService();
	}

	/**
	 * 获取单例
	 */
	public static ConfigManager getInstance(Context context) {
		// Only the first call builds the instance; later calls return it and ignore their context
		// argument.
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	/**
	 * 生成HTTP链接错误提示语句
	 */
	private String buildHttpErrorMessage(HttpException e) {
		String message = e.getMessage();
		// Http链接失败
		if (message != null && message.equals("Http Error")) {
			return String.format(service.getString(Resources2.Strings.http_link_error_code) , e.getCode());
		}
		return service.getString(Resources2.Strings.request_failure)+"("+e.getCode()+")";
	}

	/**
	 * 获取服务类
	 */
	public SmartService getService() {
		return this.service;
	}

	/**
	 * 获取错误信息代码
	 */
	public String getErrorMessage(HttpException e) {
		String errorMessage = null;
		e.getMessage();
		// 返回HTTP错误代码
		switch (e.getCode()) {
		// Known codes map to fixed strings. Because -1 is the HttpException default, exceptions
		// built without a code land in the link-error case, and every other code goes to
		// buildHttpErrorMessage.
		case 500:
			errorMessage = service.getString(Resources2.Strings.server_error);
			break;
		case 400:
			// 参数错误
			errorMessage = service.getString(Resources2.Strings.params_error);
			break;
		case 403:
			// 票据错误
			errorMessage = service.getString(Resources2.Strings.ticket_error);
			break;
		case -1:
			// 链接错误
			errorMessage = service.getString(Resources2.Strings.http_link_error);
			break;
		default:
			errorMessage = buildHttpErrorMessage(e);
		}
		return errorMessage;
	}

	/**
	 * 获取配置文件
	 * 
	 * @param url
	 *            文件链接
	 * @param hash
	 *            文件哈希值
	 * @param nid
	 *            网关NID
	 */
	public void downloadFile(final String url, final String hash,
			final String nid) {
		final FileConfigTask task = new FileConfigTask(this,url, hash, nid);
		Thread thread=new Thread(task);
		thread.start();
	}

	public void fetchSmartConfUrl() {
		final UrlConfigTask task = new UrlConfigTask(this);

		new Thread(task,"GetSmartConfUrl").start();
	}
}
