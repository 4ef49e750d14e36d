package com.sn.shome.lib.service.callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通知分发器 (Notification Dispatcher)
 * 
 * 管理各种类型的事件通知监听器注册和分发。
 */
public class NotificationDispatcher {
	/**
	 * Created by getInstance() on first call and kept as long as the class is loaded.
	 */
	private static NotificationDispatcher instance;

	/**
	 * Each list holds a listener at most once, in registration order, which is the order callbacks
	 * run.
	 */
	private List callEventListeners = new ArrayList();
	private List mediaEventListeners = new ArrayList();
	private List roomEventListeners = new ArrayList();
	private List presenceEventListeners = new ArrayList();
	private List ackListeners = new ArrayList();
	private List groupEventListeners = new ArrayList();
	private List receiptListeners = new ArrayList();
	private List pingListeners = new ArrayList();
	private List sessionListeners = new ArrayList();
	private List typingListeners = new ArrayList();

	private NotificationDispatcher() {
	}

	/**
	 * 获取通知分发器实例 (Get notification dispatcher instance)
	 * 
	 * @return 通知分发器实例
	 */
	public static NotificationDispatcher getInstance() {
		if (instance == null) {
			instance = new NotificationDispatcher();
		}
		return instance;
	}

	/**
	 * 注册监听器 (Register listener)
	 * 
	 * @param listener 监听器对象
	 */
	public void register(Object listener) {
		// Checks are independent, so an object implementing several interfaces joins each matching
		// list; contains() uses equals() to skip duplicates.
		if (listener instanceof Notifications.CallEventListener && !callEventListeners.contains(listener)) {
			callEventListeners.add((Notifications.CallEventListener)listener);
		}
		
		if (listener instanceof Notifications.MediaEventListener && !mediaEventListeners.contains(listener)) {
			mediaEventListeners.add((Notifications.MediaEventListener)listener);
		}
		
		if (listener instanceof Notifications.RoomEventListener && !roomEventListeners.contains(listener)) {
			roomEventListeners.add((Notifications.RoomEventListener)listener);
		}
		
		if (listener instanceof Notifications.PresenceEventListener && !presenceEventListeners.contains(listener)) {
			presenceEventListeners.add((Notifications.PresenceEventListener)listener);
		}
		
		if (listener instanceof Notifications.AckListener && !ackListeners.contains(listener)) {
			ackListeners.add((Notifications.AckListener)listener);
		}
		
		if (listener instanceof Notifications.GroupEventListener && !groupEventListeners.contains(listener)) {
			groupEventListeners.add((Notifications.GroupEventListener)listener);
		}
		
		if (listener instanceof Notifications.ReceiptListener && !receiptListeners.contains(listener)) {
			receiptListeners.add((Notifications.ReceiptListener)listener);
		}
		
		if (listener instanceof Notifications.PingListener && !pingListeners.contains(listener)) {
			pingListeners.add((Notifications.PingListener)listener);
		}
		
		if (listener instanceof Notifications.SessionListener && !sessionListeners.contains(listener)) {
			sessionListeners.add((Notifications.SessionListener)listener);
		}
		
		if (listener instanceof Notifications.TypingListener && !typingListeners.contains(listener)) {
			typingListeners.add((Notifications.TypingListener)listener);
		}
	}

	/**
	 * 注销监听器 (Unregister listener)
	 * 
	 * @param listener 监听器对象
	 */
	public void unregister(Object listener) {
		// Removing a listener that was never registered leaves the lists unchanged.
		if (listener instanceof Notifications.CallEventListener) {
			callEventListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.MediaEventListener) {
			mediaEventListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.RoomEventListener) {
			roomEventListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.PresenceEventListener) {
			presenceEventListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.GroupEventListener) {
			groupEventListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.AckListener) {
			ackListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.ReceiptListener) {
			receiptListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.PingListener) {
			pingListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.SessionListener) {
			sessionListeners.remove(listener);
		}
		
		if (listener instanceof Notifications.TypingListener) {
			typingListeners.remove(listener);
		}
	}

	/**
	 * 通知会话已连接 (Notify session connected)
	 * 
	 * @param id 会话ID
	 */
	public void notifySessionConnected(String id) {
		// The loop walks the live list, so a callback must not register or unregister a session
		// listener. An exception from one skips the rest.
		for (Iterator i = sessionListeners.iterator(); i.hasNext();) {
			((Notifications.SessionListener)i.next()).onConnected(id);
		}
	}
	
	/**
	 * 通知会话已断开 (Notify session disconnected)
	 * 
	 * @param value 关闭代码
	 */
	public void dispatchIndependentPwd(String value) {
		// Session listeners see connect, disconnect, error and close through one list, so the same
		// object receives all four.
		for (Iterator i = sessionListeners.iterator(); i.hasNext();) {
			((Notifications.SessionListener)i.next()).onDisconnected(value);
		}
	}
	
	/**
	 * 通知会话错误 (Notify session error)
	 * 
	 * @param value 错误代码
	 */
	public void dispatchIndependentPwdError(String value) {
		for (Iterator i = sessionListeners.iterator(); i.hasNext();) {
			((Notifications.SessionListener)i.next()).onSessionError(value);
		}
	}
	
	/**
	 * 通知媒体错误 (Notify media error)
	 * 
	 * @param left 错误代码
	 */
	public void dispatchPersonalInfoError(String left) {
		for (Iterator i = mediaEventListeners.iterator(); i.hasNext();) {
			((Notifications.MediaEventListener)i.next()).onMediaError(left);
		}
	}
	
	/**
	 * 通知输入状态，随后通知会话关闭 (Notify typing status, then session closed)
	 * 
	 * @param msg 消息内容
	 */
	public void notifyTyping(String msg) {
		// onClosed goes to every session listener on each call, after all typing listeners, even
		// when none are registered or msg is null.
		for (Iterator i = typingListeners.iterator(); i.hasNext();) {
			((Notifications.TypingListener)i.next()).onTyping(msg);
		}
		
		for (Iterator i = sessionListeners.iterator(); i.hasNext();) {
			((Notifications.SessionListener)i.next()).onClosed();
		}
	}
	
	/**
	 * 通知群组事件 (Notify group event)
	 * 
	 * @param msg 消息内容
	 * @param left 左侧值
	 */
	public void notifyGroupEvent(String msg, String left) {
		// msg reaches the listener as its id parameter and left as its value.
		for (Iterator i = groupEventListeners.iterator(); i.hasNext();) {
			((Notifications.GroupEventListener)i.next()).onGroupEvent(msg, left);
		}
	}
	
	/**
	 * 通知媒体事件 (Notify media event)
	 * 
	 * @param msg 消息内容
	 * @param from 发起者
	 * @param buffer 缓冲区
	 * @param error 错误代码
	 * @param params 参数
	 * @param path 路径
	 */
	public void dispatchPersonalInfo(String msg, String from, String buffer, String error,
			String params, String path) {
		// All six arguments keep their order in onMediaEvent; buffer arrives as buffer2.
		for (Iterator i = mediaEventListeners.iterator(); i.hasNext();) {
			((Notifications.MediaEventListener)i.next()).onMediaEvent(msg, from, buffer, error, params, path);
		}
	}
	
	/**
	 * 通知房间事件 (Notify room event)
	 * 
	 * @param from 发起者
	 * @param buffer 缓冲区
	 * @param event 事件类型
	 * @param path 路径
	 * @param id 会话ID
	 */
	public void notifyRoomEvent(String from, String buffer, String event,
			String path, String id) {
		// Arguments pass through by position: from becomes onRoomEvent's msg, buffer its id, event
		// its room, path its event and id its party.
		for (Iterator i = roomEventListeners.iterator(); i.hasNext();) {
			((Notifications.RoomEventListener)i.next()).onRoomEvent(from, buffer, event, path, id);
		}
	}
	
	/**
	 * 通知呼叫事件 (Notify call event)
	 * 
	 * @param from 发起者
	 * @param buffer 缓冲区
	 * @param event 事件类型
	 * @param path 路径
	 * @param id 会话ID
	 */
	public void notifyCallEvent(String from, String buffer, String event,
			String path, String id) {
		// Positional mapping to onCallEvent: from as msg, buffer as one, event as buffer, path as
		// event, id as value.
		for (Iterator i = callEventListeners.iterator(); i.hasNext();) {
			((Notifications.CallEventListener)i.next()).onCallEvent(from, buffer, event, path, id);
		}
	}
}
