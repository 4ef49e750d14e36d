/*
 * Stand-in for what the vsip stack reaches over the network: the registrar (it accepts every
 * account) and the SIP devices (cameras, door bells) by user name. A device answers calls, or
 * refuses them with 486 while busy; a user no device has gets 404. Each device keeps the
 * requests (INFO, MESSAGE) it received, and can ring an account with an incoming call. A camera
 * keeps who holds its microphone and tells its callers (vapi).
 */
package org.vsip.vsua;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SipNetwork {
	public static final class Device {
		public final String user;
		public final boolean video;
		public final String host;
		public final int port;
		public volatile boolean busy;
		/** received requests, each "METHOD content-type body". */
		public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		/** the caller holding the device's microphone ("" when it is free). */
		public volatile String micHolder = "";

		Device(String user, boolean video, String host, int port) {
			this.user = user;
			this.video = video;
			this.host = host;
			this.port = port;
		}
	}

	private static final Map<String, Device> sDevices = new HashMap<String, Device>();

	private SipNetwork() {
	}

	public static synchronized Device addDevice(String user, boolean video) {
		Device d = new Device(user, video, "127.0.0.1", 5060 + sDevices.size() + 1);
		sDevices.put(user, d);
		return d;
	}

	public static synchronized void clear() {
		sDevices.clear();
	}

	/**
	 * @param uri a SIP URI such as "sip:cam1@host;transport=tcp", or a bare user name.
	 */
	static synchronized Device find(String uri) {
		return sDevices.get(userOf(uri));
	}

	static synchronized Device findByAddress(String ip, int port) {
		for (Device d : sDevices.values()) {
			if (d.host.equals(ip) && d.port == port) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The device calls the account engineAccId of the running engine.
	 * @return the engine's call id, or -1 when the engine has no such account.
	 */
	public static int ring(Device from, int engineAccId) {
		return vapi.incoming(from, engineAccId);
	}

	/** Whether the device still has a call with the engine that has not ended. */
	public static boolean inCall(Device d) {
		return vapi.hasCallWith(d);
	}

	static String userOf(String uri) {
		if (uri == null) {
			return "";
		}
		String u = uri;
		int lt = u.indexOf('<');
		if (lt >= 0) {
			u = u.substring(lt + 1);
		}
		if (u.startsWith("sips:")) {
			u = u.substring(5);
		} else if (u.startsWith("sip:")) {
			u = u.substring(4);
		}
		int end = u.length();
		for (char c : new char[] { '@', ';', '>', ':' }) {
			int i = u.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return u.substring(0, end);
	}
}
