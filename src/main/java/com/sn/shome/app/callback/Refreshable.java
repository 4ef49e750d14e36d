/*
 * Single-method contract whose execute call performs a refresh action.
 */
package com.sn.shome.app.callback;

/**
 * 刷新接口
 */
public interface Refreshable {

	void execute();

}
