package com.sn.shome.app.widgets.list;

import android.view.View;

import java.util.Map;

/**
 * Widget列表项绑定控件接口
 */
public interface ListItemBinder {

	/**
	 * 创建列表项控件
	 * @return 列表项控件实例
	 */
	public View createView();

	/**
	 * 绑定列表项控件
	 * @param view
	 *            当前项的View，重用原有控件提高性能
	 * @param data 设备属性数据
	 * @return 列表项状态
	 */
	public int bindItem(View view, Map data);
}
