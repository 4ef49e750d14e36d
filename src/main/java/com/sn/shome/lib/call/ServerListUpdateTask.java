/*
 * Runnable that loads stored chat messages timed between minValue and maxValue for serverName and
 * for one fixed second name. It merges them into one list and dispatches the list through
 * SessionEvents under serverName.
 */
package com.sn.shome.lib.call;

import java.util.ArrayList;

import com.sn.shome.lib.database.ChatStore;
import com.sn.shome.lib.service.callback.SessionEvents;

class ServerListUpdateTask implements Runnable {
	final ChatManager owner;
	final String serverName;
	final long minValue;
	final long maxValue;
	
	ServerListUpdateTask (ChatManager owner, final String serverName, long minValue, long maxValue) {
		this.owner = owner;
		this.serverName = serverName;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public void run() {
		ChatStore cs = new ChatStore(owner.context);
		ArrayList msgs 
			= cs.queryMessagesByTime(serverName, minValue, maxValue);
		// The fixed name's messages are appended after serverName's, and the merged list is not
		// re-sorted here.
		msgs.addAll(cs.queryMessagesByTime("intercom.example", minValue, maxValue));
		SessionEvents.getInstance().dispatchMessages(serverName, msgs, false);
	}
}
