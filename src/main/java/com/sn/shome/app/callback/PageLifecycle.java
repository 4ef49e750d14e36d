package com.sn.shome.app.callback;

import android.view.View;

/**
 * 页面生命周期接口
 */
public interface PageLifecycle {

	/**
	 * 获取布局文件 layout id
	 */
	int getContentViewId();

	/**
	 * 初始化UI
	 */
	void initViews(View view);

	/**
	 * 初始化UI数据
	 */
	void initUIData();

	/**
	 * 请求后台信息
	 */
	void requestInfo();

	/**
	 * 事件监听
	 */
	void addListener();

	/**
	 * 移除事件监听
	 */
	void removeListener();

}
