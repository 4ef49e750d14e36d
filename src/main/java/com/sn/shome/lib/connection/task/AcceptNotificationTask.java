/*
 * Hands the element name notification, the StarClouders:iq:notification namespace and a
 * NotificationProvider to c.a().a, then attaches XmppManager's message handler with a filter on
 * NotificationIq. NotificationListener accepts a packet whose a() contains that namespace, passes
 * its title, message, uri, auto and additional fields to NotificationDispatcher.notifyCallEvent,
 * and answers with a NotificationResult that carries the incoming s() and type d.a_2.c.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.NotificationIq;
import com.sn.shome.lib.providers.NotificationProvider;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.k;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.d.c;

/**
 * 设备通知。
 * 
 *
 */
public class AcceptNotificationTask extends BaseTask {
	private static String TAG = AcceptNotificationTask.class.getCanonicalName();
	private XmppManager connection;

	public AcceptNotificationTask(XmppManager connection) {
		super();
		this.tag = StringUtils.sha1ForClass(AcceptNotificationTask.class);
		setPriority(TaskManager.TaskPriority.vip);
		this.connection = connection;
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * 监听设备通知事件。
	 */
	@Override
	public void run() {
		LogUtils.debug(TAG, "AcceptNotificationTask.run");

		try {
			try {
				aa connection = this.connection.getXmppConnection();
				c.a().a("notification", "StarClouders:iq:notification", new NotificationProvider());

				connection.a(this.connection.getMessageHandler(), new org.jivesoftware.smack.b.e(NotificationIq.class));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}

	}

	public static class NotificationListener implements k {
		private XmppManager connection;

		public NotificationListener(XmppManager connection) {
			this.connection = connection;
		}

		@Override
		public void processPacket(f packet) {
			// keepAlive runs for every packet, even ones that fail the checks below.
			connection.keepAlive();
			if (packet instanceof NotificationIq) {
				NotificationIq notification = (NotificationIq) packet;
				// contains rather than equals, so any a() value with the namespace inside it
				// qualifies.
				if (notification.a().contains("StarClouders:iq:notification")) {
					String title = notification.getTitle();
					String content = notification.getMessage();
					String evt = notification.getUri();
					String type = notification.getAuto();
					// The additional field is what gets passed as the jid argument.
					String jid = notification.getAdditional();
					LogUtils.debug(TAG, (new StringBuilder()).append(title).append(", ").append(content).append(", ").append(evt).append(", ")
							.append(type).append(", ").append(jid).toString());
					NotificationDispatcher.getInstance().notifyCallEvent(title, content, evt, type, jid);
					// The reply copies the request's s(), and its a() returns null, as
					// NotificationResult defines.
					NotificationResult result = new NotificationResult(this);
					result.l(notification.s());
					result.a(d.a_2.c);
					aa connection = this.connection.getXmppConnection();
					try {
						connection.a(result);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
