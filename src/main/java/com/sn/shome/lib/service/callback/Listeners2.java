package com.sn.shome.lib.service.callback;

import org.json.JSONObject;

/**
 * 监听器2接口 (Listeners2 Interface)
 * 
 * 定义事件监听器和消息监听器的接口，用于处理各种通信事件和消息。
 */
public interface Listeners2 {

	/**
	 * 事件监听器接口 (Event Listener Interface)
	 * 
	 * 定义处理各种事件的回调方法，包括命名事件、侧向事件和整数事件
	 */
	public interface EventListener {
		/**
		 * 处理命名字符串事件
		 * 
		 * @param eventName 事件名称
		 * @param value 事件值
		 */
		public void onNamedString(String eventName, String value);

		/**
		 * 处理命名整数事件
		 * 
		 * @param eventName 事件名称
		 * @param value 事件值
		 */
		public void onNamedInt(String eventName, int value);

		/**
		 * 处理整数事件
		 * 
		 * @param value 事件值
		 */
		public void onIntEvent(int value);

		/**
		 * 处理命名移除事件
		 * 
		 * @param eventName 事件名称
		 * @param value 事件值
		 */
		public void onNamedRemoved(String eventName, String value);

		/**
		 * 处理侧向事件
		 * 
		 * @param side 侧向（左/右）
		 */
		public void onSide(Side side);

	}
	
	/**
	 * 消息监听器接口 (Message Listener Interface)
	 * 
	 * 定义处理消息事件的回调方法
	 */
	public interface MessageListener {
		/**
		 * 处理消息
		 * 
		 * @param message 消息内容的JSON对象
		 * @param eventName 事件名称
		 * @param source 消息来源
		 */
		public void onMessage(JSONObject message, String eventName, MessageSource source);
		
	}
	
	/**
	 * 侧向枚举 (Side Enumeration)
	 * 
	 * 表示左右两个方向
	 */
	public enum Side {
		/**
		 * Reordering these constants changes ordinal() and values() order; valueOf() matches only
		 * the exact lowercase names.
		 */
		left, right
	}
	
	/**
	 * 消息来源枚举 (Message Source Enumeration)
	 * 
	 * 表示消息的不同来源类型
	 */
	public enum MessageSource {
		/**
		 * valueOf("media") returns media, while "Media" throws IllegalArgumentException, since
		 * matching is exact and case-sensitive.
		 */
		message, media, local
	}
	
}
