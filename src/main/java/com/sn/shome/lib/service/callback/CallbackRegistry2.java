/*
 * Keeps one listener list per callback interface behind a single shared instance, so code that
 * raises events and code that handles them need only this object in common. register sorts a
 * listener into every list whose interface it implements, and unregister takes it out of those
 * same lists. Each notify method then walks one list, or two in a fixed order, and calls one
 * callback method on each member. Every add, remove and walk locks the list it touches, so
 * callbacks run while that lock is held; only notifyMessageReceived walks a copy, and the others
 * walk the live list.
 */
package com.sn.shome.lib.service.callback;

import android.graphics.Bitmap;

import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.iq.RosterIq.RosterItem;

import org.jivesoftware.smack.c.h.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 回调注册表2 (Callback Registry2)
 * 
 * 管理各种类型的事件和消息的监听器注册和通知。
 */
public class CallbackRegistry2 {
	/**
	 * Created on the first getInstance call and returned to every later caller; the constructor is
	 * private, so no other code can make a second registry.
	 */
	private static CallbackRegistry2 instance = null;
	/**
	 * Read by seven notify methods (notifyMessageReceived, notifyMessageText,
	 * notifyMessageWithArgs, notifyMessageWithExtra, notifyMessageBytes, notifyMessageId and
	 * notifyMessageList), so a MessageEventListener receives all seven kinds of message callback.
	 */
	private List messageListeners = new ArrayList();
	/**
	 * Read by notifyListFailed, notifyListLoaded and the second loop of notifyItemsChanged.
	 */
	private List listListeners = new ArrayList();
	private List itemsListeners = new ArrayList();
	private List settingsListeners = new ArrayList();
	private List photoListeners = new ArrayList();
	private List locationListeners = new ArrayList();
	private List loginListeners = new ArrayList();
	private List profileListeners = new ArrayList();
	private List registerListeners = new ArrayList();
	private List historyListeners = new ArrayList();
	private List logoutListeners = new ArrayList();
	private List connectionListeners = new ArrayList();
	private List bitmapListeners = new ArrayList();
	private List videoListeners = new ArrayList();
	private List voiceListeners = new ArrayList();
	private List syncListeners = new ArrayList();
	private List presenceListeners = new ArrayList();
	/**
	 * Read by notifyMessageWithExtra and notifyErrorText, both of which pass the b_2 value as text
	 * rather than as the object.
	 */
	private List errorListeners = new ArrayList();
	private List groupListeners = new ArrayList();
	private List fileListeners = new ArrayList();
	private List contactListeners = new ArrayList();
	private List avatarListeners = new ArrayList();
	private List mapListeners = new ArrayList();
	private List rosterListeners = new ArrayList();
	private List deviceListeners = new ArrayList();
	private List statusListeners = new ArrayList();
	private List textResultListeners = new ArrayList();
	private List tokenListeners = new ArrayList();

	private CallbackRegistry2() {
	}

	/**
	 * 获取回调注册表2实例 (Get callback registry2 instance)
	 * 
	 * @return 回调注册表2实例
	 */
	public static CallbackRegistry2 getInstance() {
		// The first call creates the instance with every list empty, so events raised before any
		// register call reach no listener and are not kept for later.
		if (instance == null) {
			instance = new CallbackRegistry2();
		}
		return instance;
	}

	/**
	 * 通知消息事件 (Notify message event)
	 * 
	 * @param value 消息详情
	 */
	public void notifyMessageReceived(MessageDetails value) {
		// The lock keeps register and unregister from changing the list while the copy is taken.
		// It is held for the whole loop, so a slow onMessage delays other threads that try to
		// register or unregister message listeners.
		synchronized (messageListeners) {
			// Walking a fresh ArrayList copy means a listener that registers or unregisters
			// message listeners from inside onMessage changes only the real list. The current
			// round still reaches exactly the listeners that were present when it began.
			for (Iterator i = new ArrayList(messageListeners).iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessage(value);
			}
		}
	}

	/**
	 * 注册监听器 (Register listener)
	 * 
	 * @param listener 监听器对象
	 */
	public void register(Object listener) {
		// Each instanceof check stands alone, with no else. One object can therefore land in
		// several lists: an object implementing ListListener and StatusListener is added to both
		// listListeners and statusListeners, and is later reached by notifyListLoaded and by
		// notifyStatus. A null argument matches no check and changes nothing, and an object
		// implementing none of the interfaces is ignored without error.
		if (listener instanceof Callbacks.ListListener) {
			synchronized (listListeners) {
				// contains compares with equals, so registering the same object twice keeps a
				// single entry and the object is called once per event. Two distinct objects that
				// are equal under equals also count as one.
				if (!listListeners.contains(listener)) {
					listListeners.add((Callbacks.ListListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.ItemsListener) {
			synchronized (itemsListeners) {
				if (!itemsListeners.contains(listener)) {
					itemsListeners.add((Callbacks.ItemsListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.MessageEventListener) {
			synchronized (messageListeners) {
				if (!messageListeners.contains(listener)) {
					messageListeners.add((Callbacks.MessageEventListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.SettingsListener) {
			synchronized (settingsListeners) {
				if (!settingsListeners.contains(listener)) {
					settingsListeners.add((Callbacks.SettingsListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.PhotoListener) {
			synchronized (photoListeners) {
				if (!photoListeners.contains(listener)) {
					photoListeners.add((Callbacks.PhotoListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.LocationListener) {
			synchronized (locationListeners) {
				if (!locationListeners.contains(listener)) {
					locationListeners.add((Callbacks.LocationListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.LoginListener) {
			synchronized (loginListeners) {
				if (!loginListeners.contains(listener)) {
					loginListeners.add((Callbacks.LoginListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.ProfileListener) {
			synchronized (profileListeners) {
				if (!profileListeners.contains(listener)) {
					profileListeners.add((Callbacks.ProfileListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.RegisterListener) {
			synchronized (registerListeners) {
				if (!registerListeners.contains(listener)) {
					registerListeners.add((Callbacks.RegisterListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.HistoryListener) {
			synchronized (historyListeners) {
				if (!historyListeners.contains(listener)) {
					historyListeners.add((Callbacks.HistoryListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.LogoutListener) {
			synchronized (logoutListeners) {
				if (!logoutListeners.contains(listener)) {
					logoutListeners.add((Callbacks.LogoutListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.ConnectionListener) {
			synchronized (connectionListeners) {
				if (!connectionListeners.contains(listener)) {
					connectionListeners.add((Callbacks.ConnectionListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.BitmapListener) {
			synchronized (bitmapListeners) {
				if (!bitmapListeners.contains(listener)) {
					bitmapListeners.add((Callbacks.BitmapListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.VideoListener) {
			synchronized (videoListeners) {
				if (!videoListeners.contains(listener)) {
					videoListeners.add((Callbacks.VideoListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.VoiceListener) {
			synchronized (voiceListeners) {
				if (!voiceListeners.contains(listener)) {
					voiceListeners.add((Callbacks.VoiceListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.SyncListener) {
			synchronized (syncListeners) {
				if (!syncListeners.contains(listener)) {
					syncListeners.add((Callbacks.SyncListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.PresenceListener) {
			synchronized (presenceListeners) {
				if (!presenceListeners.contains(listener)) {
					presenceListeners.add((Callbacks.PresenceListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.ErrorListener) {
			synchronized (errorListeners) {
				if (!errorListeners.contains(listener)) {
					errorListeners.add((Callbacks.ErrorListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.GroupListener) {
			synchronized (groupListeners) {
				if (!groupListeners.contains(listener)) {
					groupListeners.add((Callbacks.GroupListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.FileListener) {
			synchronized (fileListeners) {
				if (!fileListeners.contains(listener)) {
					fileListeners.add((Callbacks.FileListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.ContactListener) {
			synchronized (contactListeners) {
				if (!contactListeners.contains(listener)) {
					contactListeners.add((Callbacks.ContactListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.AvatarListener) {
			synchronized (avatarListeners) {
				if (!avatarListeners.contains(listener)) {
					avatarListeners.add((Callbacks.AvatarListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.MapListener) {
			synchronized (mapListeners) {
				if (!mapListeners.contains(listener)) {
					mapListeners.add((Callbacks.MapListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.RosterListener) {
			synchronized (rosterListeners) {
				if (!rosterListeners.contains(listener)) {
					rosterListeners.add((Callbacks.RosterListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.DeviceListener) {
			synchronized (deviceListeners) {
				if (!deviceListeners.contains(listener)) {
					deviceListeners.add((Callbacks.DeviceListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.StatusListener) {
			synchronized (statusListeners) {
				if (!statusListeners.contains(listener)) {
					statusListeners.add((Callbacks.StatusListener)listener);
				}
			}
		}
		
		if (listener instanceof Callbacks.TextResultListener) {
			synchronized (textResultListeners) {
				if (!textResultListeners.contains(listener)) {
					textResultListeners.add((Callbacks.TextResultListener)listener);
				}
			}
		}
		
		// This is the last check. A listener whose interfaces are all matched above has now been
		// added to every matching list, each under its own lock, and the locks are never held
		// together.
		if (listener instanceof Callbacks.TokenListener) {
			synchronized (tokenListeners) {
				if (!tokenListeners.contains(listener)) {
					tokenListeners.add((Callbacks.TokenListener)listener);
				}
			}
		}
	}

	/**
	 * 通知列表失败事件 (Notify list failed event)
	 * 
	 * @param errorInfo 错误信息
	 */
	public void notifyListFailed(String errorInfo) {
		// The walk uses the live list. A ListListener that registers or unregisters another
		// ListListener from inside onListFailed on the same thread changes the list mid-walk, and
		// ArrayList's iterator then throws ConcurrentModificationException, so callbacks must not
		// change this list type while being called.
		synchronized (listListeners) {
			for (Iterator i = listListeners.iterator(); i.hasNext();) {
				((Callbacks.ListListener)i.next()).onListFailed(errorInfo);
			}
		}
	}

	/**
	 * 通知位图事件 (Notify bitmap event)
	 * 
	 * @param error 标识
	 * @param bitmap 位图对象
	 */
	public void notifyBitmap(String error, Bitmap bitmap) {
		// Both arguments are handed on unchanged, so a null bitmap or a null string reaches each
		// listener as null.
		synchronized (bitmapListeners) {
			for (Iterator i = bitmapListeners.iterator(); i.hasNext();) {
				((Callbacks.BitmapListener)i.next()).onBitmap(error, bitmap);
			}
		}
	}

	/**
	 * 通知位置事件 (Notify location event)
	 * 
	 * @param error 标识
	 * @param date 设备记录对象
	 */
	public void notifyLocation(String error, DeviceRecord date) {
		// The DeviceRecord object itself goes to every LocationListener in turn, so a change one
		// listener makes to it is seen by the listeners after it.
		synchronized (locationListeners) {
			for (Iterator i = locationListeners.iterator(); i.hasNext();) {
				((Callbacks.LocationListener)i.next()).onLocation(error, date);
			}
		}
	}

	/**
	 * 通知映射值事件 (Notify map value event)
	 * 
	 * @param left 键
	 * @param right 映射对象
	 */
	public void notifyMapValue(String left, java.util.Map right) {
		synchronized (mapListeners) {
			for (Iterator i = mapListeners.iterator(); i.hasNext();) {
				((Callbacks.MapListener)i.next()).onMapValue(left, right);
			}
		}
	}

	/**
	 * 通知消息文本事件 (Notify message text event)
	 * 
	 * @param left 左侧值
	 * @param right 右侧值
	 */
	public void notifyMessageText(String left, String right) {
		synchronized (messageListeners) {
			for (Iterator i = messageListeners.iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessagePair(left, right);
			}
		}
	}

	/**
	 * 通知带参数的消息事件 (Notify message with arguments event)
	 * 
	 * @param msg 消息内容
	 * @param buffer 缓冲区
	 * @param item 花名册项对象
	 */
	public void notifyMessageWithArgs(String msg, String buffer, RosterItem item) {
		synchronized (messageListeners) {
			for (Iterator i = messageListeners.iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessageWithArgs(msg, buffer, item);
			}
		}
	}

	/**
	 * 通知带额外信息的消息事件，同时通知错误监听器 (Notify message with extra information event)
	 * 
	 * @param msg 消息内容
	 * @param buffer 缓冲区
	 * @param extra 额外信息
	 * @param dsp 展示信息
	 */
	public void notifyMessageWithExtra(String msg, String buffer, b_2 extra, String dsp) {
		// Error listeners are told first, then message listeners, with the same msg. Each error
		// listener receives extra converted by String.valueOf, so a null extra arrives as the text
		// "null", while onMessageWithExtra still receives the original object.
		synchronized (errorListeners) {
			for (Iterator i = errorListeners.iterator(); i.hasNext();) {
				((Callbacks.ErrorListener)i.next()).onError(msg, String.valueOf(extra));
			}
		}
		
		// This loop starts only after every error listener has returned. An exception thrown by an
		// error listener leaves the method early, and no message listener is called.
		synchronized (messageListeners) {
			for (Iterator i = messageListeners.iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessageWithExtra(msg, buffer, extra, dsp);
			}
		}
	}

	/**
	 * 通知错误文本事件 (Notify error text event)
	 * 
	 * @param msg 消息内容
	 * @param buffer 错误信息
	 */
	public void notifyErrorText(String msg, b_2 buffer) {
		// Uses the same conversion as notifyMessageWithExtra, so the b_2 value becomes its
		// toString text, or "null" when absent. Unlike that method, this one calls no message
		// listener.
		synchronized (errorListeners) {
			for (Iterator i = errorListeners.iterator(); i.hasNext();) {
				((Callbacks.ErrorListener)i.next()).onError(msg, String.valueOf(buffer));
			}
		}
	}

	/**
	 * 通知消息字节事件 (Notify message bytes event)
	 * 
	 * @param left 左侧值
	 * @param right 字节数据
	 * @param two 第二个值
	 */
	public void notifyMessageBytes(String left, byte[] right, String two) {
		// The byte array is passed by reference to each listener in list order, so a listener that
		// writes into it changes the data the later listeners receive.
		synchronized (messageListeners) {
			for (Iterator i = messageListeners.iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessageBytes(left, right, two);
			}
		}
	}

	/**
	 * 通知列表加载事件 (Notify list loaded event)
	 * 
	 * @param list 列表对象
	 */
	public void notifyListLoaded(List list) {
		// The list object itself is passed to every listener, not a copy, so a listener that adds
		// or removes elements changes what the later listeners see.
		synchronized (listListeners) {
			for (Iterator i = listListeners.iterator(); i.hasNext();) {
				((Callbacks.ListListener)i.next()).onList(list);
			}
		}
	}

	/**
	 * 通知状态事件 (Notify status event)
	 * 
	 * @param msg 状态详情
	 */
	public void notifyStatus(MessageDetails msg) {
		synchronized (statusListeners) {
			for (Iterator i = statusListeners.iterator(); i.hasNext();) {
				((Callbacks.StatusListener)i.next()).onStatus(msg);
			}
		}
	}

	/**
	 * 注销监听器 (Unregister listener)
	 * 
	 * @param listener 监听器对象
	 */
	public void unregister(Object listener) {
		// As in register, each check stands alone, so one call removes the object from every list
		// it matches. The lists are checked in a different order than in register; this has no
		// effect, because each list is locked and changed on its own.
		if (listener instanceof Callbacks.ListListener) {
			synchronized (listListeners) {
				// remove(Object) drops the first equal entry and simply returns false when none is
				// found. Unregistering twice, or unregistering an object that was never
				// registered, therefore leaves the lists as they were.
				listListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.ItemsListener) {
			synchronized (itemsListeners) {
				itemsListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.MessageEventListener) {
			synchronized (messageListeners) {
				messageListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.SettingsListener) {
			synchronized (settingsListeners) {
				settingsListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.PhotoListener) {
			synchronized (photoListeners) {
				photoListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.LocationListener) {
			synchronized (locationListeners) {
				locationListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.LoginListener) {
			synchronized (loginListeners) {
				loginListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.ProfileListener) {
			synchronized (profileListeners) {
				profileListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.RegisterListener) {
			synchronized (registerListeners) {
				registerListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.HistoryListener) {
			synchronized (historyListeners) {
				historyListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.LogoutListener) {
			synchronized (logoutListeners) {
				logoutListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.ConnectionListener) {
			synchronized (connectionListeners) {
				connectionListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.VideoListener) {
			synchronized (videoListeners) {
				videoListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.VoiceListener) {
			synchronized (voiceListeners) {
				voiceListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.BitmapListener) {
			synchronized (bitmapListeners) {
				bitmapListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.PresenceListener) {
			synchronized (presenceListeners) {
				presenceListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.ErrorListener) {
			synchronized (errorListeners) {
				errorListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.GroupListener) {
			synchronized (groupListeners) {
				groupListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.FileListener) {
			synchronized (fileListeners) {
				fileListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.ContactListener) {
			synchronized (contactListeners) {
				contactListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.AvatarListener) {
			synchronized (avatarListeners) {
				avatarListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.MapListener) {
			synchronized (mapListeners) {
				mapListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.RosterListener) {
			synchronized (rosterListeners) {
				rosterListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.SyncListener) {
			synchronized (syncListeners) {
				syncListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.DeviceListener) {
			synchronized (deviceListeners) {
				deviceListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.StatusListener) {
			synchronized (statusListeners) {
				statusListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.TextResultListener) {
			synchronized (textResultListeners) {
				textResultListeners.remove(listener);
			}
		}
		
		if (listener instanceof Callbacks.TokenListener) {
			synchronized (tokenListeners) {
				tokenListeners.remove(listener);
			}
		}
	}

	/**
	 * 通知消息ID事件 (Notify message ID event)
	 * 
	 * @param last 消息ID
	 */
	public void notifyMessageId(String last) {
		// Calls onMessageId on the same list that carries every other message callback, so a
		// listener that needs only ids must still implement all seven MessageEventListener
		// methods.
		synchronized (messageListeners) {
			for (Iterator i = messageListeners.iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessageId(last);
			}
		}
	}

	/**
	 * 通知状态移除事件 (Notify status removed event)
	 * 
	 * @param last 第一个值
	 * @param n 第二个值
	 */
	public void notifyStatusRemoved(String last, String n) {
		// statusListeners is shared by notifyStatus, notifyStatusRemoved and notifyStatusUpdated,
		// and each StatusListener receives all three kinds of event.
		synchronized (statusListeners) {
			for (Iterator i = statusListeners.iterator(); i.hasNext();) {
				((Callbacks.StatusListener)i.next()).onStatusRemoved(last, n);
			}
		}
	}

	/**
	 * 通知项目变更事件 (Notify items changed event)
	 * 
	 * @param unread_details 变更后的列表
	 */
	public void notifyItemsChanged(List unread_details) {
		// Every items listener receives the list before any list listener receives it through
		// onListChanged. The two locks are taken one after the other and never nested, so another
		// thread can add a ListListener between the loops, and that listener is reached in this
		// same call.
		synchronized (itemsListeners) {
			for (Iterator i = itemsListeners.iterator(); i.hasNext();) {
				((Callbacks.ItemsListener)i.next()).onItems(unread_details);
			}
		}
		
		synchronized (listListeners) {
			for (Iterator i = listListeners.iterator(); i.hasNext();) {
				((Callbacks.ListListener)i.next()).onListChanged(unread_details);
			}
		}
	}

	/**
	 * 通知消息列表事件 (Notify message list event)
	 * 
	 * @param list 消息列表
	 */
	public void notifyMessageList(List list) {
		// Message listeners registered while this loop runs on another thread wait for the lock
		// and are not called for this list.
		synchronized (messageListeners) {
			for (Iterator i = messageListeners.iterator(); i.hasNext();) {
				((Callbacks.MessageEventListener)i.next()).onMessageList(list);
			}
		}
	}

	/**
	 * 通知结果文本事件 (Notify result text event)
	 * 
	 * @param left 结果值
	 */
	public void notifyResultText(String left) {
		// textResultListeners is shared with notifyResultPair, so each TextResultListener receives
		// both single results and result pairs.
		synchronized (textResultListeners) {
			for (Iterator i = textResultListeners.iterator(); i.hasNext();) {
				((Callbacks.TextResultListener)i.next()).onTextResult(left);
			}
		}
	}

	/**
	 * 通知状态键值对事件 (Notify status pair event)
	 * 
	 * @param left 左侧值
	 * @param right 右侧值
	 */
	public void notifyStatusUpdated(String left, String right) {
		// Calls onStatusPair, the third callback that shares statusListeners with notifyStatus and
		// notifyStatusRemoved.
		synchronized (statusListeners) {
			for (Iterator i = statusListeners.iterator(); i.hasNext();) {
				((Callbacks.StatusListener)i.next()).onStatusPair(left, right);
			}
		}
	}

	/**
	 * 通知映射键值对事件 (Notify map key-value pair event)
	 * 
	 * @param left 左侧值
	 * @param right 右侧值
	 */
	public void notifyMapPair(String left, String right) {
		// mapListeners is shared with notifyMapValue. Here both values are strings, while
		// notifyMapValue passes a whole Map as its second argument.
		synchronized (mapListeners) {
			for (Iterator i = mapListeners.iterator(); i.hasNext();) {
				((Callbacks.MapListener)i.next()).onMapPair(left, right);
			}
		}
	}

	/**
	 * 通知结果文本键值对事件 (Notify result text key-value pair event)
	 * 
	 * @param left 左侧值
	 * @param right 右侧值
	 */
	public void notifyResultPair(String left, String right) {
		// An exception thrown by one listener ends the loop, so the listeners after it in the list
		// miss this event. The lock is released as the exception leaves the synchronized block.
		synchronized (textResultListeners) {
			for (Iterator i = textResultListeners.iterator(); i.hasNext();) {
				((Callbacks.TextResultListener)i.next()).onTextResultPair(left, right);
			}
		}
	}
}
