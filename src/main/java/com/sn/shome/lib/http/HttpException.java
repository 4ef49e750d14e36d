/*
 * Exception carrying an HTTP status or local error code next to its message; the code stays -1
 * unless the two-argument constructor sets it.
 */
package com.sn.shome.lib.http;

/**
 * 自定义Http异常
 */
public class HttpException extends Exception {

	// 错误代码
	private int code = -1;

	// 无参方法
	public HttpException() {
		super();
	}

	// 有参消息
	public HttpException(String message) {
		super(message);
	}

	// 有参消息
	public HttpException(String message, int code) {
		super(message);
		this.code = code;
	}

	// 获取错误代码
	public int getCode() {
		return this.code;
	}

}
