/*
 * parseSipContact2 peels a contact from the outside in: display name and angle brackets, then the
 * sip: or sips: scheme, then parameters after the first semicolon, and finally splits user from
 * domain at the first @.
 */
package org.telnevio.vsip.util;

/**
 * SIP URI parsing.
 */
public final class VsipUriUtils {
	private VsipUriUtils() {
	}

	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String userName = "";
		public String domain = "";
	}

	/**
	 * Parses a contact such as "\"Door\" <sip:1001@example.org:5060;transport=tcp>" or
	 * "sip:1001@example.org". Parts that are missing stay empty; null gives all parts empty.
	 */
	public static ParsedSipContactInfos parseSipContact2(String contact) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (contact == null) {
			return infos;
		}
		String uri = contact.trim();
		int lt = uri.indexOf('<');
		if (lt >= 0) {
			// Quotes are removed anywhere in the name; with no closing bracket everything after
			// '<' is kept as the URI.
			infos.displayName = uri.substring(0, lt).trim().replace("\"", "");
			int gt = uri.indexOf('>', lt);
			uri = gt > lt ? uri.substring(lt + 1, gt) : uri.substring(lt + 1);
		}
		if (uri.startsWith("sips:")) {
			uri = uri.substring(5);
		} else if (uri.startsWith("sip:")) {
			uri = uri.substring(4);
		}
		int semi = uri.indexOf(';');
		if (semi >= 0) {
			uri = uri.substring(0, semi);
		}
		int at = uri.indexOf('@');
		if (at >= 0) {
			infos.userName = uri.substring(0, at);
			infos.domain = uri.substring(at + 1);
		} else {
			// Without @ the whole remainder is the domain and userName stays "".
			infos.domain = uri;
		}
		return infos;
	}
}
