package com.sn.shome.lib.entity.handler;

import android.content.Context;

import com.sn.shome.lib.entity.Conversation;
import com.sn.shome.lib.entity.MessageItem;

import java.util.List;

import org.jivesoftware.smack.c.e;
import org.json.JSONException;

/**
 * 消息处理者的接口。
 */
public interface MessageHandler {
	/**
	 * 初始化。
	 * @param context 上下文环境
	 */
	public abstract void init(Context context);
	
	/**
	 * 解析消息。
	 * @param message 消息的内容
	 * @return 消息列表
	 */
	public abstract List<MessageItem> parse(e message) throws JSONException;
	
	/**
	 * 转换为会话列表进行显示。
	 * @param item 消息列表项
	 * @return 会话摘要，没有消息文本时为null
	 */
	public abstract Conversation toSummary(MessageItem item);
	
	/**
	 * 消息的处理工作。
	 * @param item 消息列表项
	 */
	public abstract void handle(MessageItem item);
}
