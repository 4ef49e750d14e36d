package com.sn.shome.lib.entity;

/**
 * 引用区间的封装：作用从哪开始到哪结束。
 */
public class ItemRef {
	/**
	 * Start and end offsets of the span within the text string.
	 */
	public int startIndex;//字符串作用起始
	public int endIndex;//字符串作用结束
	public String label;//标识
	public String text;//文本
}
