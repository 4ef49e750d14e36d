/*
 * Sends one gateway set request that changes a camera item's sensitivity, and reports the result
 * through ListenerRegistry. run calls sendRequest and then calls notifyCameraValue with the
 * sensitivity on success. On any failure it calls notifyCameraSnapshot with an error text, and
 * cancel makes that same call with a null text. The connection's pauseGateway follows every run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.NiDefTable;
import com.sn.shome.lib.msg.nas.NiDefTable.DefEntry;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.b.a_2;
import org.jivesoftware.smack.b.e;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;

public class SetIPCSensitivityTask extends BaseTask {

	private static final String TAG = SetIPCSensitivityTask.class
			.getCanonicalName();

	private String jid;
	private String ipcId;
	private String itemId;

	private int sensitivity;

	private XmppManager connection;

	public SetIPCSensitivityTask(String jid, String ipcId, String itemId, int sensitivity,
			XmppManager connection) {
		// jid, ipcId and itemId make up the tag, so the sensitivity value is not part of it.
		this.tag = StringUtils.sha1ForClass(SetIPCSensitivityTask.class,
				jid, ipcId, itemId);
		this
				.setPriority(TaskManager.TaskPriority.mutual);
		// The task is flagged finished in the constructor, ahead of any call to run.
		this.setFinished(true);
		this.jid = jid;
		this.ipcId = ipcId;
		this.itemId = itemId;
		this.sensitivity = sensitivity;
		this.connection = connection;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection
				.getXmppConnection();

		GwQuery setRequest = new GwQuery();
		setRequest.a(d.a_2.b);
		setRequest.n(xmppConnection.p());
		// The target address is jid plus "/GW", so a jid of node@host is sent to node@host/GW.
		setRequest.m(jid + "/GW");
        
        final NiDefTable defList = new NiDefTable();
        DefEntry def = new DefEntry();
        def.setDid(itemId);
        // The sensitivity int is written as its decimal text, so 3 becomes "3", and it is not
        // bounded here.
        def.setSensitivity(String.valueOf(sensitivity));
        
        defList.addDef(def);
        setRequest.addElements(defList);

		i collector = xmppConnection
				.a(new a_2(
						new org.jivesoftware.smack.b.d(setRequest
								.s()),
						new e(d.class)));

		xmppConnection.a(setRequest);
		d response = (d) collector
				.a(z.b());

		collector.a();

		// A null reply is raised as ab, the same type as an error reply, so run handles both in a
		// single branch.
		if (response == null) {
			throw new ab(
					"No response from the roster.");
		}

		// keepAlive is skipped when no reply came, and it runs even for error replies.
		connection.keepAlive();
		
		if (response.q() == d.a_2.d) {
			throw new ab(response.v());
		}

	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {		
		super.cancel();
		ListenerRegistry.getInstance().notifyCameraSnapshot(ipcId,
				itemId, null);
	}

	@Override
	public void run() {

		LogUtils.debug(TAG, "SetIPCSensitivityTask.run");

		String errStr = null;
		SmartService smartService = connection.getSmartService();

		try {

			sendRequest();
			// The listener receives the requested sensitivity, because the reply's content is not
			// read.
			ListenerRegistry.getInstance().notifyCameraValue(ipcId,
					itemId, sensitivity);
			return;

		} catch (ab xe) {

			xe.printStackTrace();
			m xmppError = xe.a();

			errStr = smartService
					.getString(Resources2.Strings.unknown_error);

			// A recipient-unavailable condition yields the offline message for jid; other ab
			// failures use describeConnectionError.
			if (xmppError != null && xmppError.a().equals("recipient-unavailable")) {
				errStr = connection
						.getOfflineMessage(jid);
			} else {
				errStr = smartService
						.describeConnectionError(xe);
			}
			
			ListenerRegistry.getInstance().notifyCameraSnapshot(ipcId,
					itemId, errStr);

			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.illegal_state);
			ListenerRegistry.getInstance().notifyCameraSnapshot(ipcId,
					itemId, errStr);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.unknown_error);
			ListenerRegistry.getInstance().notifyCameraSnapshot(ipcId,
					itemId, errStr);
			return;
		} finally {
			// The finally block makes pauseGateway run after both success and failure, despite the
			// early returns.
			connection.pauseGateway();
		}
	}

}
