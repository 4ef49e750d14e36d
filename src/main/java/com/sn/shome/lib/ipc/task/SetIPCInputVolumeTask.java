/*
 * Sends one gateway set request that changes a camera item's input volume, and reports the result
 * through ListenerRegistry. The constructor fixes the target and the value. run calls sendRequest,
 * then calls notifyCameraCode with the volume on success, or notifyCameraStopped with an error
 * text on failure. cancel makes the same notifyCameraStopped call with a null text, and
 * pauseGateway follows every run.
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

public class SetIPCInputVolumeTask extends BaseTask {

	private static final String TAG = SetIPCInputVolumeTask.class
			.getCanonicalName();

	private String jid;
	private String ipcId;
	private String itemId;

	private int volume;

	private XmppManager connection;

	public SetIPCInputVolumeTask(String jid, String ipcId, String itemId, int volume,
			XmppManager connection) {
		// The tag is derived from jid, ipcId and itemId, so the volume has no effect on it.
		this.tag = StringUtils.sha1ForClass(SetIPCInputVolumeTask.class,
				jid, ipcId, itemId);
		this
				.setPriority(TaskManager.TaskPriority.mutual);
		// The task is marked finished as soon as it is built, before run is ever called.
		this.setFinished(true);
		this.jid = jid;
		this.ipcId = ipcId;
		this.itemId = itemId;
		this.volume = volume;
		this.connection = connection;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection
				.getXmppConnection();

		GwQuery setRequest = new GwQuery();
		setRequest.a(d.a_2.b);
		setRequest.n(xmppConnection.p());
		// The target is jid with "/GW" appended, for example node@host becomes node@host/GW.
		setRequest.m(jid + "/GW");
        
        final NiDefTable defList = new NiDefTable();
        DefEntry def = new DefEntry();
        def.setDid(itemId);
        // The volume is sent as its decimal string, for example 75 becomes "75", and no range
        // check is made here.
        def.setInputVolume(String.valueOf(volume));
        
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

		// A missing reply and an error reply both surface as ab, and run turns either one into a
		// notifyCameraStopped call.
		if (response == null) {
			throw new ab(
					"No response from the roster.");
		}

		// keepAlive runs only once some reply has arrived, error replies included.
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
		ListenerRegistry.getInstance().notifyCameraStopped(ipcId,
				itemId, null);
	}

	@Override
	public void run() {

		LogUtils.debug(TAG, "SetIPCInputVolumeTask.run");

		String errStr = null;
		SmartService smartService = connection.getSmartService();

		try {

			sendRequest();
			// Success is reported with the volume that was requested, since the reply's content is
			// not read.
			ListenerRegistry.getInstance().notifyCameraCode(ipcId,
					itemId, volume);
			return;

		} catch (ab xe) {

			xe.printStackTrace();
			m xmppError = xe.a();

			errStr = smartService
					.getString(Resources2.Strings.unknown_error);

			// Only the recipient-unavailable condition gets the offline message for jid; other ab
			// failures are described by describeConnectionError.
			if (xmppError != null && xmppError.a().equals("recipient-unavailable")) {
				errStr = connection
						.getOfflineMessage(jid);
			} else {
				errStr = smartService
						.describeConnectionError(xe);
			}
			
			ListenerRegistry.getInstance().notifyCameraStopped(ipcId,
					itemId, errStr);

			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.illegal_state);
			ListenerRegistry.getInstance().notifyCameraStopped(ipcId,
					itemId, errStr);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.unknown_error);
			ListenerRegistry.getInstance().notifyCameraStopped(ipcId,
					itemId, errStr);
			return;
		} finally {
			// pauseGateway runs on success and on every failure path, because the returns inside
			// try and catch still pass through finally.
			connection.pauseGateway();
		}
	}

}
