/*
 * Builds one presence packet of the requested type, sets n() from the connection's p() value, and
 * sends it without waiting for a reply. An available presence also carries a VCardUpdate whose
 * photo holds extensionData. The task is marked finished at construction. Send errors are only
 * printed, and every run ends with pauseGateway.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.connect.extension.VCardUpdate;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.c.h;

public class PresenceReportTask extends BaseTask {

	public final static String TAG = PresenceReportTask.class.getCanonicalName();

	private XmppManager session;
	private String extensionData;
	private h.b_2 presenceType;
	private String extra;
	private String localJid;
	
	public PresenceReportTask( XmppManager session, final String extensionData, final h.b_2 presenceType, final String extra) {
		
		// A fixed class-only tag, so every presence report shares it whatever its type or data.
		tag = StringUtils.sha1ForClass( PresenceReportTask.class);
		setPriority( TaskManager.TaskPriority.vip);

		
		setFinished( true);
		
		this.session = session;
		this.extensionData = extensionData;
		this.presenceType = presenceType;
		this.extra = extra;
	}

	private void sendPresence() throws ab {
		aa connection = session.getXmppConnection();
		
		localJid = org.jivesoftware.smack.g.o.f( connection.p());
		
		// The packet is created as available and then set to presenceType, so the constructor
		// argument is only a starting value.
		h presence = new h( h.b_2.available);
		presence.a( presenceType);
		LogUtils.debug( TAG, presenceType.toString());
		presence.n( connection.p());
		// Only the available type gets the extension; for any other type, extensionData is
		// ignored.
		if ( presenceType.equals( h.b_2.available)) {
			VCardUpdate offlineMessageTrigger = new VCardUpdate();
			offlineMessageTrigger.setPhoto( extensionData);
			presence.a( offlineMessageTrigger);
		}
		connection.a((f) presence);
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void run() {
		LogUtils.debug( TAG, "presencereport.run");
		try {
			sendPresence();
			session.keepAlive();
		}
		catch (ab e) {
			// On ab, keepAlive still runs, as on success; the other two catches skip it.
			session.keepAlive();
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (Exception e) { 
			e.printStackTrace();
		}
		finally {
			session.pauseGateway();
		}
	}

}
