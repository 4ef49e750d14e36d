/*
 * Wraps one UDP socket for discovery traffic. The socket and the enabled flag are static, so every
 * caller shares them. open binds the socket, send transmits a request to the configured host and
 * port, receive waits for one reply, and close or reset release the socket. getInstance reopens
 * the socket after close, while reset also drops the instance, so the next getInstance builds a
 * new one.
 */
package com.sn.shome.lib.ssdp;

import android.content.SharedPreferences;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SsdpClient {
	private static final String tag = SsdpClient.class.getCanonicalName();
	private static SsdpClient instance = null;
	private static DatagramSocket socket = null;
	/**
	 * True only between a successful open and the next close or reset; send and receive check it.
	 */
	private static boolean enabled = false;
	private static InetAddress broadcastAddress;

	/**
	 * open's result is not checked here, so callers use isEnabled to learn whether the socket is
	 * usable.
	 */
	public static SsdpClient getInstance() {
		if (instance == null) {
			instance = new SsdpClient();
		}else {
			if(socket == null)
				open();
		}
		return instance;
	}

	private SsdpClient() {
		open();
	}

	public static boolean open() {
		try {
			// Created unbound so SO_REUSEADDR can be set before bind, since it has no effect once
			// the socket is bound.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			// Binds port 1901 (prefs NSDP_LOCAL_PORT when set) on all interfaces. Any failure leaves
			// socket null and enabled false.
			socket.bind(
					new InetSocketAddress(PrefsUtils.getPreferences("nexuc_preferences").getInt("NSDP_LOCAL_PORT", 1901)));
			LogUtils.debug(tag,"REUSEADDR is enabled: " + socket.getReuseAddress());
			broadcastAddress = InetAddress.getByName("255.255.255.255");
		
			enabled = true;
		} catch (IOException e) {
			if( socket != null)
			{
				socket.close();
				socket = null;
			}
				
			enabled = false;
			LogUtils.error(tag,e.getMessage());

		}catch (Exception e) {
			if( socket != null)
			{
				socket.close();
				socket = null;
			}
				
			enabled = false;
			LogUtils.error(tag,e.getMessage());

		}
		
		return enabled;
	}

	/**
	 * The host name is resolved before the enabled check, so an unresolvable NSDP_HOST throws
	 * UnknownHostException whether or not the socket is open. A closed client throws an
	 * IOException with no message.
	 */
	public void send(String message) throws IOException {
		byte[] data = message.getBytes();
		// The search target is a setting (prefs NSDP_HOST / NSDP_PORT), the limited broadcast address
		// on port 1901 unless set.
		SharedPreferences prefs = PrefsUtils.getPreferences("nexuc_preferences");
		DatagramPacket dp = new DatagramPacket(data,
				message.length(),
				InetAddress.getByName(prefs.getString("NSDP_HOST", "255.255.255.255")),
				prefs.getInt("NSDP_PORT", 1901));

		if ((!enabled) || socket == null)
			throw new IOException();

		socket.send(dp);
		
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Blocks until a datagram arrives, as no socket timeout is set here. Returns null when the
	 * socket is not open, and a reply longer than 1024 bytes is cut to its first 1024.
	 */
	public DatagramPacket receive() throws IOException {
		DatagramPacket dp = null;
		if (enabled && socket != null) {
			byte[] buffer = new byte[1024];
			dp = new DatagramPacket(buffer, buffer.length);
			socket.receive(dp);
		} 

		return dp;
	}

	/**
	 * Leaves the instance in place, so the next getInstance reopens the socket.
	 */
	public void close() {
		if (socket != null) {
			socket.close();
			socket = null;
			enabled = false;
		
		}
	}

	public void reset() {
		if (socket != null) {
			socket.close(); 
			socket = null;
			enabled = false;
			
		}
		instance = null;
	}
}
