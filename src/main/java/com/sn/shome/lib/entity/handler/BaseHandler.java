/*
 * Shared base for message handlers. init stores the context and loads the app preferences that
 * subclasses read, so init must run before parse or toSummary.
 */
package com.sn.shome.lib.entity.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.sn.shome.lib.utils.PrefsUtils;

/**
 * 消息处理者基类。
 */
public abstract class BaseHandler implements MessageHandler {

    /**
     * 应用程序的上下文。
     */
	protected Context context;
	
	protected SharedPreferences preferences = null;
	
	@Override
	public void init(Context context) {
		this.context = context;
		preferences = PrefsUtils.getPreferences("nexuc_preferences");
	}
}
