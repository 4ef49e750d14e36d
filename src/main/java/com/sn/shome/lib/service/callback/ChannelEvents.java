/*
 * Holds the two method-less listener types that ChannelHub.register sorts objects by.
 */
package com.sn.shome.lib.service.callback;

public class ChannelEvents {

	public interface ChannelCloseListener {
	}

	public interface ChannelOpenListener {
	}

}
