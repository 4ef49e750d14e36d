package com.sn.shome.lib.service.callback;

import android.graphics.Bitmap;

import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.iq.RosterIq.RosterItem;

import org.jivesoftware.smack.c.h.b_2;

import java.util.List;

/**
 * 回调接口集合 (Callbacks Interface Collection)
 * 
 * 定义各种事件回调接口。
 */
public class Callbacks {
	
	/**
	 * 消息事件监听器接口 (Message Event Listener Interface)
	 * 
	 * 用于处理消息相关事件的回调
	 */
	public interface MessageEventListener {
		/**
		 * 当收到消息时调用 (Called when a message is received)
		 * 
		 * @param value 消息内容
		 */
		public void onMessageId(String value);
		
		/**
		 * 当收到消息键值对时调用 (Called when a message key-value pair is received)
		 * 
		 * @param key 消息键
		 * @param value 消息值
		 */
		public void onMessagePair(String key, String value);
		
		/**
		 * 当收到带参数的消息时调用 (Called when a message with arguments is received)
		 * 
		 * @param msg 消息内容
		 * @param id 消息ID
		 * @param item 花名册项对象
		 */
		public void onMessageWithArgs(String msg, String id, RosterItem item);
		
		/**
		 * 当收到带额外信息的消息时调用 (Called when a message with extra information is received)
		 * 
		 * @param msg 消息内容
		 * @param id 消息ID
		 * @param extra 额外信息
		 * @param dsp 显示信息
		 */
		public void onMessageWithExtra(String msg, String id, b_2 extra, String dsp);
		
		/**
		 * 当收到字节消息时调用 (Called when a byte message is received)
		 * 
		 * @param msg 消息内容
		 * @param data 字节数据
		 * @param jid 附加字符串
		 */
		public void onMessageBytes(String msg, byte[] data, String jid);
		
		/**
		 * 当收到消息列表时调用 (Called when a message list is received)
		 * 
		 * @param list 消息列表
		 */
		public void onMessageList(List list);
		
		/**
		 * 当收到完整的消息详情时调用 (Called when full message details are received)
		 * 
		 * @param list 消息详情
		 */
		public void onMessage(MessageDetails list);
	}
	
	/**
	 * 会话列表监听器接口 (Conversation List Listener Interface)
	 */
	public interface ListListener {
		/**
		 * 当列表加载完成时调用 (Called when list loading is complete)
		 * 
		 * @param value 列表对象
		 */
		public void onList(List value);
		
		/**
		 * 当列表加载失败时调用 (Called when list loading fails)
		 * 
		 * @param error 错误信息
		 */
		public void onListFailed(String error);
		
		/**
		 * 当列表数据变化时调用 (Called when list data changes)
		 * 
		 * @param list 列表对象
		 */
		public void onListChanged(List list);
	}
	
	/**
	 * 群组列表监听器接口 (Group List Listener Interface)
	 */
	public interface ItemsListener {
		/**
		 * 当项目列表加载完成时调用 (Called when items list is loaded)
		 * 
		 * @param list 项目列表
		 */
		public void onItems(List list);
	}
	
	/**
	 * 通用列表监听器接口 (Common List Listener Interface)
	 */
	public interface SyncListener {
	}
	
	/**
	 * 头像监听器接口 (Avatar Listener Interface)
	 */
	public interface AvatarListener {
	}
	
	/**
	 * 视频监听器接口 (Video Listener Interface)
	 */
	public interface VideoListener {
	}
	
	/**
	 * 语音监听器接口 (Voice Listener Interface)
	 */
	public interface VoiceListener {
	}
	
	/**
	 * 地图监听器接口 (Map Listener Interface)
	 */
	public interface MapListener {
		/**
		 * 当收到映射值时调用 (Called when a map value is received)
		 * 
		 * @param msg 键
		 * @param two 映射对象
		 */
		public void onMapValue(String msg, java.util.Map two);
		
		/**
		 * 当收到键值对时调用 (Called when a key-value pair is received)
		 * 
		 * @param msg 键
		 * @param two 值
		 */
		public void onMapPair(String msg, String two);
	}
	
	/**
	 * 文件监听器接口 (File Listener Interface)
	 */
	public interface FileListener {
	}
	
	/**
	 * 联系人监听器接口 (Contact Listener Interface)
	 */
	public interface ContactListener {
	}
	
	/**
	 * 花名册监听器接口 (Roster Listener Interface)
	 */
	public interface RosterListener {
	}
	
	/**
	 * 错误监听器接口 (Error Listener Interface)
	 */
	public interface ErrorListener {
		/**
		 * 当发生错误时调用 (Called when an error occurs)
		 * 
		 * @param left 来源标识
		 * @param right 错误信息
		 */
		public void onError(String left, String right);
	}
	
	/**
	 * 配置监听器接口 (Settings Listener Interface)
	 */
	public interface SettingsListener {
	}
	
	/**
	 * 令牌监听器接口 (Token Listener Interface)
	 */
	public interface TokenListener {
	}
	
	/**
	 * 设备监听器接口 (Device Listener Interface)
	 */
	public interface DeviceListener {
	}
	
	/**
	 * 位置监听器接口 (Location Listener Interface)
	 */
	public interface LocationListener {
		/**
		 * 当收到位置信息时调用 (Called when location information is received)
		 * 
		 * @param msg 标识
		 * @param date 设备记录对象
		 */
		public void onLocation(String msg, DeviceRecord date);
	}
	
	/**
	 * 位图监听器接口 (Bitmap Listener Interface)
	 */
	public interface BitmapListener {
		/**
		 * 当收到位图时调用 (Called when a bitmap is received)
		 * 
		 * @param error 标识
		 * @param bitmap 位图对象
		 */
		public void onBitmap(String error, Bitmap bitmap);
	}
	
	/**
	 * 文本结果监听器接口 (Text Result Listener Interface)
	 */
	public interface TextResultListener {
		/**
		 * 当收到文本结果时调用 (Called when a text result is received)
		 * 
		 * @param value 结果值
		 */
		public void onTextResult(String value);
		
		/**
		 * 当收到文本结果键值对时调用 (Called when a text result key-value pair is received)
		 * 
		 * @param msg 键
		 * @param value 结果值
		 */
		public void onTextResultPair(String msg, String value);
	}
	
	/**
	 * 照片监听器接口 (Photo Listener Interface)
	 */
	public interface PhotoListener {
	}
	
	/**
	 * 状态监听器接口 (Status Listener Interface)
	 */
	public interface StatusListener {
		/**
		 * 当收到状态时调用 (Called when a status is received)
		 * 
		 * @param msg 状态详情
		 */
		public void onStatus(MessageDetails msg);
		
		/**
		 * 当状态移除时调用 (Called when a status is removed)
		 * 
		 * @param last 第一个值
		 * @param n 第二个值
		 */
		public void onStatusRemoved(String last, String n);
		
		/**
		 * 当收到状态键值对时调用 (Called when a status key-value pair is received)
		 * 
		 * @param msg 键
		 * @param value 值
		 */
		public void onStatusPair(String msg, String value);
	}
	
	/**
	 * 在线状态监听器接口 (Presence Listener Interface)
	 */
	public interface PresenceListener {
	}
	
	/**
	 * 群组监听器接口 (Group Listener Interface)
	 */
	public interface GroupListener {
	}
	
	/**
	 * 历史监听器接口 (History Listener Interface)
	 */
	public interface HistoryListener {
	}
	
	/**
	 * 个人资料监听器接口 (Profile Listener Interface)
	 */
	public interface ProfileListener {
	}
	
	/**
	 * 登录监听器接口 (Login Listener Interface)
	 */
	public interface LoginListener {
	}
	
	/**
	 * 登出监听器接口 (Logout Listener Interface)
	 */
	public interface LogoutListener {
	}
	
	/**
	 * 注册监听器接口 (Register Listener Interface)
	 */
	public interface RegisterListener {
	}
	
	/**
	 * 连接监听器接口 (Connection Listener Interface)
	 */
	public interface ConnectionListener {
	}
}
