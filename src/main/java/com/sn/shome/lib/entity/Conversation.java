/*
 * Plain mutable record with public fields in two groups. Fields that are never set keep Java's
 * defaults, null for strings and 0 for numbers, so readers of one group cannot rely on the other.
 */
package com.sn.shome.lib.entity;

/**
 * One conversation: a row of conversation_view (ConversationDao) or the summary a message
 * handler makes of a new message (ChatManager stores it under chatId).
 */
public class Conversation {

    // stored row
    public String id;
    public String uid;
    public int conversateType;
    public String lastChatBody;
    public long lastDate;
    public int type;
    public String nick;
    public String sign;
    public int stick;
    public long stickDate;
    public int notify;
    public String draft;
    public int unreadCount;

    // summary of a new message
    public String chatId;
    public String jid;
    public String content;
    public String sender;
    public int direction;
    public long timestamp;
    public long time;
}
