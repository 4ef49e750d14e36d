/*
 * Asks the gateway at gatewayJid + "/GW" for the smart info of one epid, using a single-item
 * EpsRequest whose item carries the epid, the scene name as oid and the scene type as value. run
 * pauses the gateway and calls sendRequest. On success it passes the items from the reply's
 * EpsRequest to EventDispatcher2.notifyMessageListed. Any failure becomes a message text sent
 * through notifyMessageSixArgs, and cancel sends that same notice with a null text. The epids list
 * holds exactly the one id given to the constructor, so each epids.get(0) reads that id.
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
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;

public class GetSmartInfoByEpidsTask extends BaseTask {

	private static final String TAG = GetSmartInfoByEpidsTask.class
			.getCanonicalName();

	private XmppManager connection;

	private String gatewayJid;

	private String accountId;

	/**
	 * Stays null until a reply arrives that contains an EpsRequest; if none does,
	 * notifyMessageListed receives null.
	 */
	private List smartInfo = null;

	private String gatewayId;

	private String token;

	/**
	 * Filled only by the constructor with one element, which may be null or "null"; in either case
	 * sendRequest throws "Epid is Null" instead of sending.
	 */
	private List epids = new ArrayList();
	private String sceneName;
	private String sceneType;

	public GetSmartInfoByEpidsTask(String gatewayJid, String accountId,
			String token, String deviceId, String epid, String sceneName,
			String type, XmppManager connection) {
		// The tag is hashed with LinkageTask.class rather than this class, so it matches any task
		// hashed with that class and the same arguments. It names the oid too, as the list task's
		// does: a queued command to another oid of the epid is not replaced by this one.
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, gatewayJid,
				accountId, deviceId, epid, sceneName);
		this.setPriority(TaskPriority.common);
		this.setFinished(true);

		this.connection = connection;
		this.gatewayId = deviceId;
		this.gatewayJid = gatewayJid;
		this.accountId = accountId;
		this.epids.add(epid);
		this.sceneType = type;
		this.sceneName = sceneName;
		this.token = token;

	}

	private void sendRequest() throws ab {
		aa xmppConnection = connection
				.getXmppConnection();
		GwQuery iq = new GwQuery();
		iq.a(d.a_2.a);
		EpsRequest eps = new EpsRequest();
		eps.setSingle(true);
		List ls = this.epids;
		
		// skip missing ids, including the literal "null"
		for (Iterator it = ls.iterator(); it.hasNext();) {
			 ActionItem item = new ActionItem();
			   String epid = (String)it.next();
				if(epid!=null && !epid.equals("null")){
					item.setEpid(epid);
					// The scene name travels as the item's oid and the scene type as its value,
					// the same pair for every epid in the list.
					item.setOid(this.sceneName);
					item.setValue(this.sceneType);
					eps.addItem(item);				
				}
			 
   
		}
		// With every id skipped the request would carry no items, so it is refused before anything
		// is built further or sent, and run reports it through its ab handler.
		if(eps.getItems().size()==0){
			throw new ab("Epid is Null");			
			
		}
		
		iq.addElements(eps);
		iq.m(gatewayJid + "/GW");
		org.jivesoftware.smack.b.a_2 pf = new org.jivesoftware.smack.b.a_2(
				new org.jivesoftware.smack.b.d(
						iq.s()), new org.jivesoftware.smack.b.e(d.class));

		i collector = xmppConnection
				.a(pf);
		xmppConnection.a(iq);

		d response = (d) collector
				.a(z.b());
		collector.a();

		// A null reply throws before keepAlive, so keepAlive is reached only after some reply has
		// come back.
		if (response == null) {
			
			throw new ab("No response from the roster.");
		}
		connection.keepAlive();

		// A reply whose q() equals d.a_2.d becomes an ab carrying response.v(); any other reply is
		// read only if it is a GwQuery.
		if (response.q() == d.a_2.d) {
			throw new ab(
					response.v());
		} else if (response instanceof GwQuery) {
			GwQuery iqRes = (GwQuery) response;
			List elems = iqRes
					.getElements();

			Iterator it = elems.iterator();
			// If the reply holds more than one EpsRequest, the last one's items are kept; a
			// GwQuery with none leaves smartInfo null.
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof EpsRequest) {
					EpsRequest ep = (EpsRequest) obj;
					List items = ep.getItems();
					this.smartInfo = items;

				}
			}

		}

	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Same six-argument notice as a failed run, with null in place of the message text.
		EventDispatcher2.getInstance().notifyMessageSixArgs(gatewayJid,
				accountId, token, gatewayId, (String) epids.get(0), null);
	}

	@Override
	public void run() {
		String error = null;
		// Called before the try, so it runs once per run whether or not the request succeeds.
		connection.pauseGateway();
		SmartService service = connection.getSmartService();
		try {
			LogUtils.debug(TAG, "GetSmartInfoTask.run");
			sendRequest();
			EventDispatcher2.getInstance().notifyMessageListed(gatewayJid,
					accountId, this.token, gatewayId, (String) epids.get(0),
					smartInfo);
		} catch (ab xe) {
			m xmppError = xe.a();
			xe.printStackTrace();
			// Only the "recipient-unavailable" condition gets the gateway's offline text; every
			// other ab goes to describeConnectionError.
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
			error = service.getString(Strings.illegal_state);
		} catch (Exception e) {
			e.printStackTrace();
			error = service.getString(Strings.unknown_error);
		}

		// error is set only inside a catch block, so a run where sendRequest and the listed notice
		// both complete sends no failure notice.
		if (error != null) {
			EventDispatcher2.getInstance().notifyMessageSixArgs(gatewayJid,
					accountId, token, gatewayId, (String) epids.get(0), error);
		}
	}

}
