package com.sn.shome.lib.service.callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 监听器分发器 (Listener Dispatcher)
 * 
 * 管理事件监听器和消息监听器的注册和通知。
 */
public class ListenerDispatcher {
	private static ListenerDispatcher instance;
	/**
	 * Each list keeps a listener at most once, in registration order, and every notify method
	 * calls them in that order.
	 */
	private List eventListeners = new ArrayList();
	private List messageListeners = new ArrayList();

	/**
	 * 获取监听器分发器实例 (Get dispatcher instance)
	 * 
	 * @return 监听器分发器实例
	 */
	public static ListenerDispatcher getInstance() {
		// Built on first use; later calls return the same dispatcher and its registrations.
		if (instance == null) {
			instance = new ListenerDispatcher();
		}
		return instance;
	}

	/**
	 * 通知命名移除事件 (Notify named removed event)
	 * 
	 * @param eventName 事件名称
	 * @param value 事件值
	 */
	public void notifyRemoved(String eventName, String value) {
		// The loop walks the live list, so a callback must not register or unregister here. An
		// exception from one listener skips all later ones.
		for (Iterator i = eventListeners.iterator(); i.hasNext();) {
			((Listeners2.EventListener) i.next()).onNamedRemoved(eventName, value);
		}
	}

	/**
	 * 通知侧向事件 (Notify side event)
	 * 
	 * @param side 侧向（左/右）
	 */
	public void notifySideEvent(Listeners2.Side side) {
		for (Iterator i = eventListeners.iterator(); i.hasNext();) {
			((Listeners2.EventListener) i.next()).onSide(side);
		}
	}

	/**
	 * 通知整数事件 (Notify integer event)
	 * 
	 * @param event 事件值
	 */
	public void notifyIntEvent(int event) {
		for (Iterator i = eventListeners.iterator(); i.hasNext();) {
			((Listeners2.EventListener) i.next()).onIntEvent(event);
		}
	}

	/**
	 * 通知命名字符串事件 (Notify named string event)
	 * 
	 * @param eventName 事件名称
	 * @param value 事件值
	 */
	public void notifyNamedString(String eventName, String value) {
		for (Iterator i = eventListeners.iterator(); i.hasNext();) {
			((Listeners2.EventListener) i.next()).onNamedString(eventName, value);
		}
	}

	/**
	 * 通知命名整数事件 (Notify named int event)
	 * 
	 * @param eventName 事件名称
	 * @param value 事件值
	 */
	public void notifyNamedInt(String eventName, int value) {
		for (Iterator i = eventListeners.iterator(); i.hasNext();) {
			((Listeners2.EventListener) i.next()).onNamedInt(eventName, value);
		}
	}

	/**
	 * 注册监听器 (Register listener)
	 * 
	 * @param listener 监听器对象
	 */
	public void register(Object listener) {
		// An object implementing both interfaces lands in both lists. contains() uses equals(), so
		// an equal but distinct object is treated as already registered.
		if (listener instanceof Listeners2.EventListener && !eventListeners.contains(listener)) {
			eventListeners.add((Listeners2.EventListener)listener);
		}
		
		if (listener instanceof Listeners2.MessageListener && !messageListeners.contains(listener)) {
			messageListeners.add((Listeners2.MessageListener)listener);
		}
	}

	/**
	 * 注销监听器 (Unregister listener)
	 * 
	 * @param listener 监听器对象
	 */
	public void unregister(Object listener) {
		// remove() drops the first equal entry; unregistering an object that was never added
		// leaves the list unchanged.
		if (listener instanceof Listeners2.EventListener) {
			eventListeners.remove(listener);
		}
		
		if (listener instanceof Listeners2.MessageListener) {
			messageListeners.remove(listener);
		}
	}

	/**
	 * 分发消息 (Dispatch message)
	 * 
	 * @param message 消息内容的JSON对象
	 * @param eventName 事件名称
	 * @param source 消息来源
	 */
	public void dispatchMessage(JSONObject message, String eventName, Listeners2.MessageSource source) {
		for (Iterator i = messageListeners.iterator(); i.hasNext();) {
			((Listeners2.MessageListener)i.next()).onMessage(message, eventName, source);
		}
	}
}
