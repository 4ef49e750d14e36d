/*
 * Sends the caller's list of ActionItems to the gateway in one non-single EpsRequest and reports
 * the outcome. run calls sendRequest; when it returns, EventDispatcher2.notifyMessageListAlt
 * receives the same list. On any failure notifyMessageListTagged receives the list with a message
 * text, as cancel does with null. pauseGateway is called in finally after every run.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.xml.request.EpsRequest;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;

public class GetSmartInfoListTask extends BaseTask {

	private static final String TAG = GetSmartInfoListTask.class
			.getCanonicalName();

	private XmppManager connection;

	private String gatewayJid;

	private String accountId;

	private String deviceId;
	private String token;

	/**
	 * The constructor replaces this empty list with the caller's own list object, so changes the
	 * caller later makes to that list are seen here.
	 */
	private List epidInfos = new ArrayList();
	

	
	public GetSmartInfoListTask(String gatewayJid, String accountId,
			String token, String deviceId,  List epidInfos, XmppManager connection) {
		// Element 0 is read as an ActionItem, so the list must be non-empty with an ActionItem
		// first; an empty list throws IndexOutOfBoundsException here. Only the first item's epid
		// and oid enter the tag, so two lists starting with the same item share a tag.
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, gatewayJid,
				accountId, deviceId, ((ActionItem)epidInfos.get(0)).getEpid(),((ActionItem)epidInfos.get(0)).getOid());
		this.setPriority(TaskPriority.common);
		this.setFinished(true);

		this.connection = connection;
		this.deviceId = deviceId;		
		this.epidInfos = epidInfos;
		this.gatewayJid = gatewayJid;
		this.accountId = accountId;		
		this.token = token;
	
	
	}

	private void sendRequest() throws ab {
		aa xmppConnection = connection
				.getXmppConnection();
		GwQuery iq = new GwQuery();
	
		EpsRequest eps = new EpsRequest();
		// Items are passed through as given: there is no check for null or "null" epids and none
		// for an empty list at send time.
		eps.setSingle(false);
		eps.setItems(this.epidInfos);
		

		iq.addElements(eps);
		iq.m(gatewayJid + "/GW");
		// The type comes from d.a_2.b, where the by-epids task uses d.a_2.a. The reply's content
		// is never read, only checked for null and for d.a_2.d.
		iq.a(d.a_2.b);

		org.jivesoftware.smack.b.a_2 pf = new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(
						iq.s()), new org.jivesoftware.smack.b.e(d.class));
		
		i collector = xmppConnection
				.a(pf);
		xmppConnection.a(iq);

		
		
		d response = (d) collector
				.a(z.b());
		collector.a();

		if (response == null) {
			throw new ab("No response from the roster.");
		}
		connection.keepAlive();

		if (response.q() == d.a_2.d) {
			throw new ab(
					response.v());
		} 

	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		EventDispatcher2.getInstance().notifyMessageListTagged(gatewayJid, accountId, token, deviceId, this.epidInfos,  null);
	}

	@Override
	public void run() {
		String error = null;
	

		SmartService service = connection.getSmartService();
		try {
			LogUtils.debug(TAG, "GetSmartInfoTask.run");
			sendRequest();
			// Success is reported with the sent list itself, since nothing from the reply is kept.
			EventDispatcher2.getInstance().notifyMessageListAlt(gatewayJid, accountId, token, deviceId, this.epidInfos);		
		} catch (ab xe) {
			m xmppError = xe.a();
			xe.printStackTrace();
			if (xmppError != null
					&& xmppError.a() != null
					&& "recipient-unavailable".equals(xmppError
							.a())) {
				error = connection.getOfflineMessage(gatewayJid);
			} else {
				error = service.describeConnectionError(xe);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			error = service
					.getString(Strings.illegal_state);
		} catch (Exception e) {
			e.printStackTrace();
			error = service
					.getString(Strings.unknown_error);
		} finally {
			connection.pauseGateway();
		}

		if (error != null) {
			EventDispatcher2.getInstance().notifyMessageListTagged(gatewayJid, accountId, token, deviceId, this.epidInfos, error);
		}

	}

}
