/*
 * Sends a StudyConfig holding the device id and a value to the gateway, then reports whether study
 * mode was started or ended. The constructor sets enabled only when value is exactly "1". That
 * flag picks which notices run and cancel use: notifyStudyStarted or notifyStudyEnded on success,
 * and notifyStudyEndFailure or notifyStudyEndedFailure on failure or cancel. pauseGateway runs in
 * finally after each request.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.xml.request.StudyConfig;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;

public class GetSmartInfoTask extends BaseTask {

	private static final String TAG = GetSmartInfoTask.class
			.getCanonicalName();

	private XmppManager connection;

	private String gatewayJid;

	private String accountId;

	private String value;

	private String deviceId;
	/**
	 * Fixed in the constructor. "1" gives true, while "0", null or any other text gives false, so
	 * for example a value of "true" counts as ending study.
	 */
	private boolean enabled = false;

	public GetSmartInfoTask(String gatewayJid, String accountId,
			String deviceId, String value, XmppManager connection) {
		// Only the device id is hashed, so a start and an end for the same device share a tag, as
		// do requests through different gateways or accounts. No priority or finished flag is set
		// here, unlike the other tasks.
		this.tag = StringUtils.sha1ForClass(GetSmartInfoTask.class, deviceId);

		
		this.gatewayJid = gatewayJid;
		this.accountId = accountId;
		this.deviceId = deviceId;
		this.value = value;
		this.connection = connection;
		if ("1".equals(value)) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
	}

	private void sendRequest() throws ab {
		aa xmppConnection = connection
				.getXmppConnection();
		GwQuery iq = new GwQuery();
		StudyConfig studyConfig = new StudyConfig();
		studyConfig.setDeviceId(this.deviceId);
		// The raw value string is sent, not the enabled flag, so the gateway sees whatever text
		// was given, such as "0" or "2".
		studyConfig.setValue(this.value);

		iq.addElements(studyConfig);
		iq.m(gatewayJid + "/GW");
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
		// Cancelling reports a failure with a null text, through the notice that matches the
		// requested direction.
		if (this.enabled) {
			EventDispatcher2.getInstance().notifyStudyEndFailure(deviceId,
					null);
		} else {
			EventDispatcher2.getInstance().notifyStudyEndedFailure(
					deviceId, null);
		}
	}

	@Override
	public void run() {
		String error = null;
	

		SmartService service = connection.getSmartService();
		try {
			LogUtils.debug(TAG, "GetSmartInfoTask.run");
			sendRequest();
			if (this.enabled) {
				EventDispatcher2.getInstance()
						.notifyStudyStarted(deviceId);
			} else {
				EventDispatcher2.getInstance().notifyStudyEnded(deviceId);
			}
		} catch (ab xe) {
			// Only "recipient-unavailable" maps to the gateway's offline text; every other ab is
			// described by the service.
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
			// Failures follow the same split as success: a failed start (value "1") goes to
			// notifyStudyEndFailure, and any other failed request goes to notifyStudyEndedFailure.
			if (this.enabled) {
				EventDispatcher2.getInstance().notifyStudyEndFailure(
						deviceId, error);
			} else {
				EventDispatcher2.getInstance().notifyStudyEndedFailure(
						deviceId, error);
			}
		}

	}

}
