/*
 * Turns one received discovery datagram into an SsdpResponse. parse reads the protocol from the
 * start line, and the status code too when the protocol is HTTP/1.1. It then maps each following
 * "Key: value" line onto a response field and hands the MODEL value to parseModelInfo. Header
 * names match case-insensitively, and a header that repeats keeps its last value.
 */
package com.sn.shome.lib.ssdp;

import com.sn.shome.lib.ssdp.SsdpResponse.ModelInfo;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.URLDecoder;

public class SsdpParser {
	
	/**
	 * Parses a MODEL header value of "key=value" pairs joined by '&'. Returns null for null or
	 * blank input. Keys match case-insensitively, and unknown keys or pairs without '=' are
	 * ignored. Example: "dn=Lamp&dt=3&owned=1" gives name "Lamp", deviceType 3, owned true.
	 */
	private static ModelInfo parseModelInfo(String modelInfo) {
		ModelInfo modelInfo2 = null;
		if (modelInfo != null && modelInfo.trim().length() != 0) {
			String[] strArr = modelInfo.split("&");
			if (!(strArr == null || strArr.length == 0)) {
				modelInfo2 = new ModelInfo();
				for (String tmpStr : strArr) {
					// Each pair has its own try, so a bad number such as "dt=x" prints a
					// NumberFormatException and skips only that pair, keeping fields already set.
					try {
						int index = tmpStr.indexOf("=");
						if (index != -1) {
							// Only the value is trimmed, so a key with surrounding spaces, such as
							// " dn", matches nothing.
							String key = tmpStr.substring(0, index);
							String value = tmpStr.substring(index + 1, tmpStr.length()).trim();
							// Decoding turns "+" and "%20" into spaces, so "dn=Living+Room" gives
							// "Living Room".
							value = URLDecoder.decode(value,"utf-8");
							if ("dn".equalsIgnoreCase(key)) {
								modelInfo2.name = value;
							} else if ("dt".equalsIgnoreCase(key)) {
								modelInfo2.deviceType = Integer.valueOf(value);
							} else if ("hw".equalsIgnoreCase(key)) {
								modelInfo2.hardwareVersion = value;
							} else if ("sw".equalsIgnoreCase(key)) {
								modelInfo2.softwareVersion = value;
							} else if ("owned".equalsIgnoreCase(key)) {
								modelInfo2.owned = Integer.valueOf(value).intValue() == 1;
							} else if ("nid".equalsIgnoreCase(key)) {
								modelInfo2.networkId = value;
							} else if ("dnum".equalsIgnoreCase(key)) {
								modelInfo2.deviceNumber = Integer.valueOf(value);
							} else if ("rsl".equalsIgnoreCase(key)) {
								modelInfo2.resolved = Integer.valueOf(value).intValue() == 1;
							} else if ("did".equalsIgnoreCase(key)) {
								modelInfo2.deviceId = value;
							} else if ("wire".equalsIgnoreCase(key)) {
								modelInfo2.wire = value;
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return modelInfo2;
	}

	public static SsdpResponse parse(DatagramPacket datagramPacket) throws SsdpException {
		SsdpResponse response = null;
		// A null packet yields null rather than an exception.
		if (datagramPacket == null) {
			response = null;
		} else {
			response = new SsdpResponse();
			// Decoded with the platform default charset, using only the received length of the
			// buffer.
			String msgStr = new String(datagramPacket.getData(), 0, datagramPacket.getLength());

			// For "HTTP/1.1 200 OK", firstPos is 8 and the code is read from index 9 to 12, giving
			// 200. A start line such as "NOTIFY * HTTP/1.1" sets protocol to "NOTIFY" and leaves
			// statusCode at 0. These steps sit outside the try below, so a message with no space
			// or a non-numeric code throws an unchecked exception, not SsdpException.
			int firstPos = msgStr.indexOf(" ");
			response.protocol = msgStr.substring(0, firstPos);
			if ("HTTP/1.1".equalsIgnoreCase(response.protocol)) {
				// three-digit status code follows the protocol
				int secondPos = firstPos + 1 + 3;
				response.statusCode = Integer.valueOf(msgStr.substring(firstPos + 1, secondPos));
			}

			String[] reslines = msgStr.split("\r\n");
			
			int size = reslines.length;

			try {
			
				// Starts at 1 to skip the start line.
				for (int i = 1; i < size; i++) {
					int colon = reslines[i].indexOf(":");
					if (colon != -1) {
						String key = reslines[i].substring(0, colon);
						String value = reslines[i].substring(colon + 1, reslines[i].length()).trim();
						if ("HOST".equalsIgnoreCase(key)) { 
							if (value.toLowerCase().startsWith("http://")) {
								value = value.substring("http://".length());
							}
							response.host = value;
						} else if ("NTS".equalsIgnoreCase(key)) { 
							response.nts = value;
						} else if ("MAN".equalsIgnoreCase(key)) { 
							response.man = value;
						} else if ("LOCATION".equalsIgnoreCase(key)) { 
							response.location = value;
						} else if ("MODEL".equalsIgnoreCase(key)) { 
							response.model = parseModelInfo(value);
						} else if ("SN".equalsIgnoreCase(key)) { 
							response.serialNumber = value;
						} else if ("USN".equalsIgnoreCase(key)) { 
							response.usn = value;
						} else if ("ST".equalsIgnoreCase(key)) { 
							response.searchTarget = value;
						} else if ("MX".equalsIgnoreCase(key)) {
							response.mx = value;
						} else if ("{ \"eps\"".equalsIgnoreCase(key)) {
							response.eps = value;
							if (response.eps.length() > 1) {
								response.eps = response.eps.substring(0, response.eps.length() - 1);
							}
						} 
						// A separate check using contains, so any key holding "alarm" in quotes,
						// such as '{ "alarm"' or '"alarm"', fills alarm, again minus its last
						// character.
						if (key != null && key.contains("\"alarm\"")) {  
				             response.alarm = value;
				             if (response.alarm.length() > 1) {
				            	 response.alarm = response.alarm.substring(0, response.alarm.length() - 1);
				             }
						}
					}
				}
			} catch (IndexOutOfBoundsException e) {
				throw new SsdpException(e);
			} catch (Exception e2) {
				throw new SsdpException(e2);
			}

		}
		return response;
	}
}
