/*
 * Stand-in for the vsip native stack's media stream description (SWIG struct stream_param of libvsip).
 */
package org.vsip.vsua;

/**
 * Values sit in plain Java fields, unlike a SWIG proxy, whose accessors reach the native struct
 * through JNI.
 */
public class stream_param {
	private String laddr;
	private int lport;
	private String raddr;
	private int rport;
	private int dir;
	private String codec_name;
	private int clock_rate;
	private int rx_pt;
	private int secure;

	public void setLaddr(String value) {
		laddr = value;
	}

	public String getLaddr() {
		return laddr;
	}

	public void setLport(int value) {
		lport = value;
	}

	public int getLport() {
		return lport;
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

	public void setDir(int value) {
		dir = value;
	}

	public int getDir() {
		return dir;
	}

	public void setCodec_name(String value) {
		codec_name = value;
	}

	public String getCodec_name() {
		return codec_name;
	}

	public void setClock_rate(int value) {
		clock_rate = value;
	}

	public int getClock_rate() {
		return clock_rate;
	}

	public void setRx_pt(int value) {
		rx_pt = value;
	}

	public int getRx_pt() {
		return rx_pt;
	}

	public void setSecure(int value) {
		secure = value;
	}

	public int getSecure() {
		return secure;
	}
}
