package com.sn.shome.app.callback;

import android.os.Message;

/**
 * Message 处理接口
 */
public interface MessageHandler {

	/**
	 * 是否就绪
	 */
	boolean isReady();

	/**
	 * 获取状态
	 */
	int getState();

	/**
	 * 处理消息
	 */
	void handleMessage(Message msg);

	/**
	 * 处理显示
	 */
	void onShow();

	/**
	 * 处理隐藏
	 */
	void onHide();

}
