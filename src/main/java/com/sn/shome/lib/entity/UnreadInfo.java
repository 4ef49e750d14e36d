package com.sn.shome.lib.entity;

/**
 * 未读计数信息的封装类。
 */
public class UnreadInfo {

    //最后一次的读取计数
    public int lastCount;

    //未读的次数
    public int unreadCount;

    //会话标识
    public String sessionId;

    // message type counted (1: chat)
    public int type;
}
