/*
 * Extends MessageItem with a millisecond-style timestamp and a pending flag, both plain fields
 * with getters and setters.
 */
package com.sn.shome.lib.data.model;

import com.sn.shome.lib.entity.MessageItem;

import java.io.Serializable;

public class TimedDeviceRef extends MessageItem implements Serializable {

	/**
	 * Defaults to 0 until setTimestamp is called.
	 */
	private long timestamp2;
	private boolean pending = false;

	public long getTimestamp() {
		return timestamp2;
	}

	public void setTimestamp(long timestamp2) {
		this.timestamp2 = timestamp2;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isPending() {
		return pending;
	}

}
