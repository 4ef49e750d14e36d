/*
 * Sends one gateway set request that sets a camera item's timer state and period, and reports the
 * outcome through ListenerRegistry. run calls sendRequest and then calls notifyStreamInfo with the
 * requested state and value on success. On failure it calls notifyStreamInfoWithTag with the same
 * state and value plus an error text, and cancel sends a null text instead. pauseGateway follows
 * every run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.NiDefTable;
import com.sn.shome.lib.msg.nas.NiDefTable.DefEntry;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.device.info.Device2.ToggleState;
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

public class SetIPCTimerTask extends BaseTask {

	private static final String TAG = SetIPCTimerTask.class
			.getCanonicalName();

	private String jid;
	private String ipcId;
	private String itemId;

	private String timerValue;
	private ToggleState timerSetting; 

	private XmppManager connection;

	public SetIPCTimerTask(String jid, String ipcId, String itemId, ToggleState timerSetting, String timerValue,
			XmppManager connection) {
		// The tag covers jid, ipcId and itemId only, so timerSetting and timerValue do not change
		// it.
		this.tag = StringUtils.sha1ForClass(SetIPCTimerTask.class,
				jid, ipcId, itemId);
		this
				.setPriority(TaskManager.TaskPriority.mutual);
		// The finished flag is set at construction time, before run executes.
		this.setFinished(true);
		this.jid = jid;
		this.ipcId = ipcId;
		this.itemId = itemId;
		this.timerSetting = timerSetting;
		this.timerValue = timerValue;
		this.connection = connection;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection
				.getXmppConnection();

		GwQuery setRequest = new GwQuery();
		setRequest.a(d.a_2.b);
		setRequest.n(xmppConnection.p());
		// The request goes to jid with "/GW" appended, for example node@host becomes node@host/GW.
		setRequest.m(jid + "/GW");
        
        final NiDefTable defList = new NiDefTable();
        DefEntry def = new DefEntry();
        def.setDid(itemId);
        // The toggle state and the period string are passed through unchanged, and this class does
        // not validate either one.
        def.setTimer(timerSetting);
        def.setPeriod(timerValue);
        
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

		// A null reply is raised as ab, so run reports it the same way as an error reply.
		if (response == null) {
			throw new ab(
					"No response from the roster.");
		}

		// keepAlive is reached only when a reply exists, whether or not that reply is an error.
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
		ListenerRegistry.getInstance().notifyStreamInfoWithTag(ipcId,
				itemId, timerSetting, timerValue, null);
	}

	@Override
	public void run() {

		LogUtils.debug(TAG, "setIPCTimerTask.run");

		String errStr = null;
		SmartService smartService = connection.getSmartService();

		try {
			sendRequest();
			// Success echoes the requested state and value, because nothing from the reply is
			// read.
			ListenerRegistry.getInstance().notifyStreamInfo(ipcId, itemId, timerSetting, timerValue);
			return;
		} catch (ab xe) {
			xe.printStackTrace();
			m xmppError = xe.a();

			errStr = smartService
					.getString(Resources2.Strings.unknown_error);

			// Only recipient-unavailable maps to the offline message for jid; every other ab text
			// comes from describeConnectionError.
			if (xmppError != null && xmppError.a().equals("recipient-unavailable")) {
				errStr = connection
						.getOfflineMessage(jid);
			} else {
				errStr = smartService
						.describeConnectionError(xe);
			}
			
			// Failure notifications carry the requested timerSetting and timerValue along with the
			// error text.
			ListenerRegistry.getInstance().notifyStreamInfoWithTag(ipcId,
					itemId, timerSetting, timerValue, errStr);

			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.illegal_state);
			ListenerRegistry.getInstance().notifyStreamInfoWithTag(ipcId,
					itemId, timerSetting, timerValue, errStr);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.unknown_error);
			ListenerRegistry.getInstance().notifyStreamInfoWithTag(ipcId,
					itemId, timerSetting, timerValue, errStr);
			return;
		} finally {
			// pauseGateway still runs after the returns in each branch, because they pass through
			// finally.
			connection.pauseGateway();
		}
	}

}
