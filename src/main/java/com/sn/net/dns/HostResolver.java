/*
 * Resolves a host name through the platform resolver into a list with one entry per returned
 * address. Each entry is tagged with the caller's port and the numeric code of AddressType.ip.
 */
package com.sn.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.g.b.c;
import org.jivesoftware.smack.g.b_2;

public class HostResolver {
	
	private static Map cache = new b_2(100, 600*1000L);
	private static org.jivesoftware.smack.g.b.a_2  pool = null;
	
	public static List resolve(String host, int port) throws UnknownHostException {
		List list = new ArrayList();

		InetAddress[] addresses = InetAddress.getAllByName(host);
		if (addresses != null && addresses.length > 0) {
			for (InetAddress address : addresses) {
				// Each entry gets the textual address, the given port, code 1 from AddressType.ip
				// and a fixed 1. An empty address array yields an empty list.
				list.add(new c(address.getHostAddress(), port, AddressType.ip.getCode(), 1));
			}
			return list;
		} 
		return list;
	}
	
	public enum AddressType {
		/**
		 * domain maps to code 0 and ip to code 1. resolve only ever produces the ip code.
		 */
		domain(0), ip(1);

		final int code;

		AddressType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	
}
