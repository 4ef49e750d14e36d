/*
 * Stand-in for the vsip native stack's outgoing call parameters (SWIG struct call_param of libvsip).
 */
package org.vsip.vsua;

/**
 * Plain Java fields here, unlike a SWIG proxy, whose accessors reach native struct via JNI.
 */
public class call_param {
	private int acc_id;
	private String dest;
	private long options;
	private String to_param;
	private int in_order;
	private long hangup_timeval;

	public void setAcc_id(int value) {
		acc_id = value;
	}

	public int getAcc_id() {
		return acc_id;
	}

	public void setDest(String value) {
		dest = value;
	}

	public String getDest() {
		return dest;
	}

	public void setOptions(long value) {
		options = value;
	}

	public long getOptions() {
		return options;
	}

	public void setTo_param(String value) {
		to_param = value;
	}

	public String getTo_param() {
		return to_param;
	}

	public void setIn_order(int value) {
		in_order = value;
	}

	public int getIn_order() {
		return in_order;
	}

	public void setHangup_timeval(long value) {
		hangup_timeval = value;
	}

	public long getHangup_timeval() {
		return hangup_timeval;
	}
}
