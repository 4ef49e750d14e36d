/*
 * Sends one gateway set request that changes a camera item's video quality, and reports the result
 * through ListenerRegistry. sendRequest maps the enum to the numeric string the request carries.
 * run then calls notifyAccountEvent with the quality on success, or notifyCameraError with an
 * error text on failure. cancel calls notifyCameraError with a null text, and pauseGateway follows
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
import com.sn.shome.lib.device.info.CameraSettings;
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

public class SetIPCVideoQualityTask extends BaseTask {

	private static final String TAG = SetIPCVideoQualityTask.class
			.getCanonicalName();

	private String jid;
	private String ipcId;
	private String itemId;
	
	private CameraSettings.VideoQuality quality; 

	private XmppManager connection;

	public SetIPCVideoQualityTask(String jid, String ipcId, String itemId, CameraSettings.VideoQuality quality,
			XmppManager connection) {
		// jid, ipcId and itemId determine the tag, so quality plays no part in it.
		this.tag = StringUtils.sha1ForClass(SetIPCVideoQualityTask.class,
				jid, ipcId, itemId);
		this
				.setPriority(TaskManager.TaskPriority.mutual);
		// The task is marked finished in the constructor, before it runs.
		this.setFinished(true);
		this.jid = jid;
		this.ipcId = ipcId;
		this.itemId = itemId;
		this.quality = quality;
		this.connection = connection;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection
				.getXmppConnection();

		GwQuery setRequest = new GwQuery();
		setRequest.a(d.a_2.b);
		setRequest.n(xmppConnection.p());
		// The destination is jid suffixed with "/GW", so node@host becomes node@host/GW.
		setRequest.m(jid + "/GW");
        
        final NiDefTable defList = new NiDefTable();
        DefEntry def = new DefEntry();
        def.setDid(itemId);
        // The mapping is CIF to "0", D1 to "1" and HD to "2"; any other value, or null, leaves the
        // video quality unset, and the request is still sent.
        if (quality == CameraSettings.VideoQuality.D1) {
        	def.setVideoQuality("1");
        } else if (quality == CameraSettings.VideoQuality.CIF) {
        	def.setVideoQuality("0");
        } else if (quality == CameraSettings.VideoQuality.HD) {
        	def.setVideoQuality("2");
        }
        
        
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

		// A null reply becomes ab, so run handles it in the same branch as an error reply.
		if (response == null) {
			throw new ab(
					"No response from the roster.");
		}

		// keepAlive runs for any reply that arrives, error replies included.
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
		ListenerRegistry.getInstance().notifyCameraError(ipcId,
				itemId, null);
	}

	@Override
	public void run() {

		LogUtils.debug(TAG, "SetIPCVideoQualityTask.run");

		String errStr = null;
		SmartService smartService = connection.getSmartService();

		try {

			sendRequest();
			// Success reports the requested quality, because the reply's content is not examined.
			ListenerRegistry.getInstance().notifyAccountEvent(ipcId, itemId, quality);
			return;

		} catch (ab xe) {

			xe.printStackTrace();
			m xmppError = xe.a();

			errStr = smartService
					.getString(Resources2.Strings.unknown_error);

			// recipient-unavailable yields the offline message for jid; other ab failures are
			// described by describeConnectionError.
			if (xmppError != null && xmppError.a().equals("recipient-unavailable")) {
				errStr = connection
						.getOfflineMessage(jid);
			} else {
				errStr = smartService
						.describeConnectionError(xe);
			}
			
			ListenerRegistry.getInstance().notifyCameraError(ipcId,
					itemId, errStr);

			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.illegal_state);
			ListenerRegistry.getInstance().notifyCameraError(ipcId,
					itemId, errStr);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			errStr = smartService
					.getString(Resources2.Strings.unknown_error);
			ListenerRegistry.getInstance().notifyCameraError(ipcId,
					itemId, errStr);
			return;
		} finally {
			// pauseGateway runs after success and after each failure path, because the returns in
			// the catch blocks still pass through finally.
			connection.pauseGateway();
		}
	}

}
