/*
 * Stand-in for the vsip native stack's incoming call description (SWIG struct incoming_param of libvsip).
 */
package org.vsip.vsua;

/**
 * Values sit in plain Java fields, unlike a SWIG proxy, whose accessors reach the native struct
 * through JNI.
 */
public class incoming_param {
	private int acc_id;
	private int call_id;
	private String remote;
	private String raddr;
	private int rport;
	private String dest;
	private String resid;
	private int answer_after;

	public void setAcc_id(int value) {
		acc_id = value;
	}

	public int getAcc_id() {
		return acc_id;
	}

	public void setCall_id(int value) {
		call_id = value;
	}

	public int getCall_id() {
		return call_id;
	}

	public void setRemote(String value) {
		remote = value;
	}

	public String getRemote() {
		return remote;
	}

	public void setRaddr(String value) {
		raddr = value;
	}

	public String getRaddr() {
		return raddr;
	}

	public void setRport(int value) {
		rport = value;
	}

	public int getRport() {
		return rport;
	}

	public void setDest(String value) {
		dest = value;
	}

	public String getDest() {
		return dest;
	}

	public void setResid(String value) {
		resid = value;
	}

	public String getResid() {
		return resid;
	}

	public void setAnswer_after(int value) {
		answer_after = value;
	}

	public int getAnswer_after() {
		return answer_after;
	}
}
