package com.sn.shome.app.callback;

/**
 * 释放资源接口
 */
public interface Dismissable {

	/**
	 * 释放资源
	 */
	void dispose();

}
