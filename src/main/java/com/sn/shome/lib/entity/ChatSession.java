/*
 * Serializable pair of a session ID and its mute flag; the ID is fixed at construction, and
 * afterwards only the mute flag can change.
 */
package com.sn.shome.lib.entity;

import java.io.Serializable;

/**
 * 聊天会话的封装类：会话Id和静音。
 */
public class ChatSession implements Serializable{
	
    // 会话ID
	private String sessionId;

    // 静音
    private boolean muted;
	
	public ChatSession(String sessionId, boolean muted) {
		super();
		this.sessionId = sessionId;
		this.muted = muted;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
}
