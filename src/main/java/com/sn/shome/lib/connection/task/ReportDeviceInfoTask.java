/*
 * Sends an InformIq describing the device and app, waits for one reply, and treats a missing reply
 * or one of type d.a_2.d as a failure. Constructor arguments are stored in fields and copied onto
 * the IQ in sendDeviceInfo. Failures are only printed, and every run ends with pauseGateway. The
 * task runs at common priority under a single class-wide tag.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.InformIq;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class ReportDeviceInfoTask extends BaseTask{
	
	private static final String TAG = ReportDeviceInfoTask.class.getCanonicalName();

	private XmppManager session;
	private String deviceId;
	private String deviceModel;
	private String manufacturer;
	private String osVersion;
	private String locale;
	private String appVersion;
	
	/**
	 * The sn and mac parameters are stored in the fields named locale and appVersion, and those
	 * fields are what setSn and setMac later receive.
	 */
	public ReportDeviceInfoTask( XmppManager session, String deviceid, String deviceModel, String manufacturer, String osVersion, String sn, String mac) {
		tag = StringUtils.sha1ForClass( ReportDeviceInfoTask.class);
		setPriority( TaskManager.TaskPriority.common);
		
		this.session = session;
		this.deviceId = deviceid;
		this.deviceModel = deviceModel;
		this.manufacturer = manufacturer;
		this.osVersion = osVersion;
		this.locale = sn;
		this.appVersion = mac;
	}
	
	private void sendDeviceInfo() throws ab{
		aa connHandle = session.getXmppConnection();
		
		InformIq informIq = new InformIq();
		informIq.a( d.a_2.b);
		// Fields are copied across by position: deviceId goes to setAppName, deviceModel to
		// setAppVersion, and manufacturer to setModel.
		informIq.setAppName( deviceId);
		informIq.setAppVersion( deviceModel);
		informIq.setModel( manufacturer);
		// The OS string gets an "Android " prefix, so an osVersion of "9" is sent as "Android 9".
		informIq.setOs( "Android " + osVersion);
		informIq.setSn( locale);
		informIq.setMac( appVersion);
		
		i replyCollector = connHandle.a( new org.jivesoftware.smack.b.a_2( new org.jivesoftware.smack.b.d( informIq.s()), new org.jivesoftware.smack.b.e( d.class)));
		connHandle.a( informIq);
		
		d replyPacket = (d) replyCollector.a( z.b());
		replyCollector.a();
		
		// A null result means nothing came back from the wait. keepAlive runs for any reply before
		// its type is checked against d.a_2.d.
		if ( replyPacket == null) {
			throw new ab( "not response from server");
		}
		session.keepAlive();
		
		if ( replyPacket.q() == d.a_2.d) {
			throw new ab( replyPacket.v());
		}
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "ReportDeviceInfoTask.run");
		// No listener hears about success or failure; the only traces are the debug log and
		// printed stack traces.
		try {
			sendDeviceInfo();
		} 
		catch ( ab e) {
			e.printStackTrace();
		} 
		catch ( IllegalStateException e) {
			e.printStackTrace();
		} 
		catch ( Exception e) {
			e.printStackTrace();
		} 
		finally {
			session.pauseGateway();
		}

	}
}
