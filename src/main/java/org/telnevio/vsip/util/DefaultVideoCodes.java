/*
 * Default video codec list: two four-field slash-separated strings, kept in insertion order.
 */
package org.telnevio.vsip.util;

import java.util.ArrayList;

final class DefaultVideoCodes extends ArrayList {

	private static final long serialVersionUID = 1L;
	
	DefaultVideoCodes() {
		add("H264/512/720x480/130");
		add("H263/320/352x288/129");
	}
}
