/*
 * Asks the gateway which URL holds the smart configuration file and publishes it. fetchConfigUrl
 * stores the URL in a field, then run() dispatches it as a topic message; any failure is
 * dispatched as a cancel carrying an error text.
 */
package com.sn.shome.lib.config.task;

import android.content.SharedPreferences;

import com.sn.shome.lib.config.ConfigManager;
import com.sn.shome.lib.config.ConfigTask;
import com.sn.shome.lib.http.HttpClient;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.Map;

import org.json.JSONObject;

import com.sn.shome.lib.Resources2;

/**
 * 获取配置文件URL任务类
 */
public class UrlConfigTask extends ConfigTask {

	private static final String TAG = UrlConfigTask.class.getCanonicalName();

	/**
	 * 服务类
	 */
	SmartService service = null;

	private String url = null;

	private ConfigManager manager = null;

	/**
	 * 构造方法
	 */
	public UrlConfigTask(ConfigManager manager) {
		super();
		service = manager.getService();
		this.manager = manager;
	}

	/**
	 * 获取配置文件的URL
	 */
	@SuppressWarnings("deprecation")
	private void fetchConfigUrl() throws Exception {
		HttpClient client = new HttpClient(service);
		SharedPreferences perf = PrefsUtils.getPreferences("nexuc_preferences");

		// The port is a setting (prefs CONF_PORT), 8080 unless set.
		String gateway = "http://"+perf.getString("XMPP_HOST", "conf.gateway.example")+":"+perf.getInt("CONF_PORT", 8080)+"/fpath?file=shconf";
		String tablename = "eps";
		Map params = null;

		try {

			// Because auth is false, requestGateway appends no query, so tablename and params have
			// no effect. It still throws "Nid is null" (code -1, shown as the link-error text)
			// when no XMPP username is set.
			String callBack = client.requestGateway(gateway, tablename,
					params, HttpClient.HttpMethod.Get, false);
			JSONObject obj = new JSONObject(callBack);

			// A status other than "0", or a missing status or url key, ends in a generic exception
			// and therefore the unknown_error message.
			if (!obj.getString("status").equals("0")) {
				throw new Exception();
			}

			url = obj.getString("url");
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 封装run()方法，进行发送HTTP请求任务
	 */
	@Override
	public void run() {
		try {
			fetchConfigUrl();
			LogUtils.debug(TAG, "HTTP Conf File url = " + url);
			EventDispatcher2.getInstance().notifyMessageTopic(url);

		}
		// 抛出异常
		catch (HttpException e) {
			e.printStackTrace();
			// 获取错误消息
			String err = manager.getErrorMessage(e);
			EventDispatcher2.getInstance().notifyMessageCancel(err);

		}
		// 抛出异常
		catch (Exception e) {
			e.printStackTrace();
			EventDispatcher2.getInstance().notifyMessageCancel(
					service.getString(Resources2.Strings.unknown_error));

		}
	}

}
