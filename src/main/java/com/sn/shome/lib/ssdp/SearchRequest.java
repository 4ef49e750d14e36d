/*
 * Holds the fields of one discovery request and renders them through toString as CRLF-terminated
 * header lines, ending with a blank line.
 */
package com.sn.shome.lib.ssdp;

import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.connect.XmppManager;

public class SearchRequest {

	private String extraHeader;
	private String host;
	private int serialNumber;
	private String udn;
 
	/**
	 * Process-wide counter whose next returns 1, 2, 3 and so on, suited to the sn argument.
	 */
	public static class SequenceCounter {
		private static int counter = 0;
		public static int next() {
			return ++counter;
		}
	}

	public SearchRequest(String extHeader, String inHost, int sn) {
		extraHeader = extHeader;
		host = inHost;
		serialNumber = sn;
		// The device id is read once here, so later changes do not reach this request.
		udn = "UDN: " + XmppManager.getInstance(VhomeApplication.getInstance().getApplicationContext()).getDeviceId();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("M-SEARCH * HTTP/1.1").append("\r\n");
		builder.append("HOST: " + host + ":1901").append("\r\n");
		builder.append("Man: nsdp:discover").append("\r\n");
		builder.append(extraHeader).append("\r\n");
		builder.append(udn).append("\r\n");
		builder.append("SN: " + String.valueOf(serialNumber)).append("\r\n");
		builder.append("\r\n");
		return builder.toString();
	}

}
