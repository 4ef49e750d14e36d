package com.sn.shome.lib.service.callback;

/**
 * 通知接口集合 (Notifications Interface Collection)
 * 
 * 定义各种事件通知接口。
 */
public class Notifications {

	/**
	 * 呼叫事件监听器接口 (Call Event Listener Interface)
	 * 
	 * 用于处理呼叫相关事件的回调
	 */
	public interface CallEventListener {
		/**
		 * 当收到呼叫事件时调用 (Called when a call event is received)
		 * 
		 * @param msg 消息内容
		 * @param one 发起者
		 * @param buffer 缓冲区
		 * @param event 事件类型
		 * @param value 参数值
		 */
		public void onCallEvent(String msg, String one, String buffer, String event,
				String value);
	}
	
	/**
	 * 媒体事件监听器接口 (Media Event Listener Interface)
	 * 
	 * 用于处理媒体相关事件的回调
	 */
	public interface MediaEventListener {
		/**
		 * 当发生媒体错误时调用 (Called when a media error occurs)
		 * 
		 * @param left 错误代码
		 */
		public void onMediaError(String left);
		
		/**
		 * 当收到媒体事件时调用 (Called when a media event is received)
		 * 
		 * @param msg 消息内容
		 * @param from 发起者
		 * @param buffer2 缓冲区2
		 * @param error 错误代码
		 * @param params 参数
		 * @param path 路径
		 */
		public void onMediaEvent(String msg, String from, String buffer2,
				String error, String params, String path);
	}
	
	/**
	 * 房间事件监听器接口 (Room Event Listener Interface)
	 * 
	 * 用于处理房间相关事件的回调
	 */
	public interface RoomEventListener {
		/**
		 * 当收到房间事件时调用 (Called when a room event is received)
		 * 
		 * @param msg 消息内容
		 * @param id 会话ID
		 * @param room 房间ID
		 * @param event 事件类型
		 * @param party 参与方
		 */
		public void onRoomEvent(String msg, String id, String room,
				String event, String party);
	}
	
	/**
	 * 在线状态事件监听器接口 (Presence Event Listener Interface)
	 */
	public interface PresenceEventListener {
	}
	
	/**
	 * 确认监听器接口 (Acknowledgment Listener Interface)
	 */
	public interface AckListener {
	}
	
	/**
	 * 群组事件监听器接口 (Group Event Listener Interface)
	 * 
	 * 用于处理群组相关事件的回调
	 */
	public interface GroupEventListener {
		/**
		 * 当收到群组事件时调用 (Called when a group event is received)
		 * 
		 * @param id 群组ID
		 * @param value 事件值
		 */
		public void onGroupEvent(String id, String value);
	}
	
	/**
	 * 回执监听器接口 (Receipt Listener Interface)
	 */
	public interface ReceiptListener {
	}
	
	/**
	 * Ping监听器接口 (Ping Listener Interface)
	 */
	public interface PingListener {
	}
	
	/**
	 * 会话监听器接口 (Session Listener Interface)
	 * 
	 * 用于处理会话相关事件的回调
	 */
	public interface SessionListener {
		/**
		 * 当会话已连接时调用 (Called when a session is connected)
		 * 
		 * @param id 会话ID
		 */
		public void onConnected(String id);
		
		/**
		 * 当会话已断开时调用 (Called when a session is disconnected)
		 * 
		 * @param value 关闭代码
		 */
		public void onDisconnected(String value);
		
		/**
		 * 当会话错误时调用 (Called when a session error occurs)
		 * 
		 * @param value 错误代码
		 */
		public void onSessionError(String value);
		
		/**
		 * 当会话关闭时调用 (Called when a session is closed)
		 */
		public void onClosed();
	}
	
	/**
	 * 输入状态监听器接口 (Typing Listener Interface)
	 * 
	 * 用于处理输入状态相关事件的回调
	 */
	public interface TypingListener {
		/**
		 * 当收到输入状态时调用 (Called when a typing status is received)
		 * 
		 * @param value 状态值
		 */
		public void onTyping(String value);
	}
	
}
