/*
 * Keeps one lazily created shared instance holding two lists. register files an object under each
 * ChannelEvents type it implements and skips one already present.
 */
package com.sn.shome.lib.service.callback;

import java.util.ArrayList;
import java.util.List;

public class ChannelHub {
	
	private static ChannelHub instance = null;
	
	private List closeListeners;
	
	private List openListeners;

	private ChannelHub() {
		closeListeners = new ArrayList();
		openListeners = new ArrayList();
	}
	
	public static ChannelHub getInstance() {
		
		if (instance == null) {
			instance = new ChannelHub();
		}
		
		return instance;
		
	}

	public void register(Object l) {
		// The two checks are independent: an object implementing both types goes into both lists,
		// and one implementing neither is ignored.
		if (l instanceof ChannelEvents.ChannelCloseListener && !closeListeners.contains(l))
			closeListeners.add((ChannelEvents.ChannelCloseListener)l);
		if (l instanceof ChannelEvents.ChannelOpenListener && !openListeners.contains(l))
			openListeners.add((ChannelEvents.ChannelOpenListener)l);
	}

}
