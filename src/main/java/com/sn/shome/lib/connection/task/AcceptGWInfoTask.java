/*
 * Attaches XmppManager's roster handler to the connection with a filter on RosterIq, and
 * GWInfoListener handles those packets. For a RosterIq whose q() equals d.a_2.b it reports each
 * item's jid, subscription and the item itself to CallbackRegistry2, then sends back a new
 * RosterIq with the same s() and type d.a_2.c.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.RosterIq;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.Iterator;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.k;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.f;

/**
 * 收到网关信息。
 * 
 *
 */
public class AcceptGWInfoTask extends BaseTask {
	private static String TAG = AcceptGWInfoTask.class.getCanonicalName();
	private XmppManager connection;

	public AcceptGWInfoTask(XmppManager connection) {
		super();
		this.tag = StringUtils.sha1ForClass(AcceptGWInfoTask.class);
		setPriority(TaskManager.TaskPriority.vip);
		this.connection = connection;
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * 监听并处理网关信息。
	 */
	@Override
	public void run() {
		LogUtils.debug(TAG, "AcceptGWInfoTask.run");

		try {
			try {
				aa connection = this.connection.getXmppConnection();
				org.jivesoftware.smack.b.a_2 filter = new org.jivesoftware.smack.b.a_2(
						new org.jivesoftware.smack.b.e(RosterIq.class));
				connection.a(this.connection.getRosterHandler(), filter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
	}

	public static class GWInfoListener implements k {
		/**
		 * Captured once when the listener is constructed.
		 */
		private CallbackRegistry2 serviceAdapter = CallbackRegistry2.getInstance();
		private XmppManager connection;

		public GWInfoListener(XmppManager connection) {
			this.connection = connection;
		}

		private void handleGWInfo(RosterIq iq) {
			if (iq.q() == d.a_2.b) {
				Iterator iterator = iq.getItems().iterator();
				// An empty item list sends no callbacks but still sends the reply below.
				do {
					if (!iterator.hasNext())
						break;
					RosterIq.RosterItem item = (RosterIq.RosterItem) iterator.next();
					LogUtils.debug(TAG, (new StringBuilder()).append("jid: ").append(item.getJid())
							.append(" ,owner: ").append(" ,nick: ").append(item.getName()).toString());
					serviceAdapter.notifyMessageWithArgs(item.getJid(), item.getSubscription(), item);
				} while (true);
				RosterIq response = new RosterIq();
				response.l(iq.s());
				response.a(d.a_2.c);
				aa connection = this.connection.getXmppConnection();
				try {
					// Only IllegalStateException is caught; other exceptions from sending reach
					// the caller of processPacket.
					connection.a(response);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void processPacket(f packet) {
			// keepAlive runs for every packet reaching this listener, before the type check.
			connection.keepAlive();
			if (packet instanceof RosterIq) {
				handleGWInfo((RosterIq) packet);
			}
		}
	}
}
