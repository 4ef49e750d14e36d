/*
 * Asks the server, through a PrivateFileIq for one device key and file name, for a remote name and
 * path, then passes them with the original arguments to notifyTrackTail. Every run ends with one
 * notifyAlarmEvent call, and its message is chosen by exception type. Cancel sends the
 * set_elem_pic_failure string instead. fetchDownloadInfo writes remoteKey and downloadUrl and run
 * reads them, so they hold values only after a successful fetch.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.PrivateFileIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class SetAppPrivateFileTask extends BaseTask {

	private static final String TAG = SetAppPrivateFileTask.class.getCanonicalName();

	private XmppManager session;
	private String deviceKey;
	private String fileName;
	private String token;
	private String remoteKey;
	private String downloadUrl;

	public SetAppPrivateFileTask( String deviceKey, String fileName, String token, XmppManager session) {

		// Tasks for the same device key and file name get the same tag.
		tag = StringUtils.sha1ForClass( SetAppPrivateFileTask.class, deviceKey, fileName);

		setFinished( false);
		setPriority( TaskManager.TaskPriority.common);

		this.deviceKey = deviceKey;
		this.fileName = fileName;
		this.token = token;
		this.session = session;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Cancel reports a fixed failure text through the same notifyAlarmEvent call that run
		// uses.
		EventDispatcher2.getInstance().notifyAlarmEvent( session.getSmartService().getString( Resources2.Strings.set_elem_pic_failure));		
	}

	public void fetchDownloadInfo() throws ab {

		aa connection = session.getXmppConnection();

		PrivateFileIq fileIq = new PrivateFileIq( deviceKey, fileName, token);
		fileIq.a( d.a_2.b);
		
		i replyCollector = connection.a( new org.jivesoftware.smack.b.a_2( new org.jivesoftware.smack.b.d( fileIq.s()), new org.jivesoftware.smack.b.e( d.class)));
		connection.a( fileIq);
		d replyIq = (d) replyCollector.a( z.b());
		replyCollector.a();
		
		// A null result means no reply came back. keepAlive runs for any reply, and a reply of
		// type d.a_2.d is thrown with its v() text.
		if ( replyIq == null) {
			throw new ab( "No response from the server.");
		}
		session.keepAlive();
		
		if ( replyIq.q() == d.a_2.d) {
			throw new ab( replyIq.v());
		}
		
		// If the reply is not a PrivateFileIq, remoteKey and downloadUrl stay null, and run still
		// passes those nulls to notifyTrackTail.
		if ( replyIq instanceof PrivateFileIq) {
			fileIq = (PrivateFileIq) replyIq;
			remoteKey = fileIq.getName();
			downloadUrl = fileIq.getPath();

			if ( !downloadUrl.startsWith( "http://")) {
				downloadUrl = "http://" + downloadUrl;
			}
		}
	}

	@Override
	public void run() {
		LogUtils.debug( TAG, "SetAppPriveFileTask.run");
		String errorMsg = null;
		SmartService service = session.getSmartService();
		try {
			fetchDownloadInfo();
			EventDispatcher2.getInstance().notifyTrackTail( deviceKey, fileName, remoteKey, downloadUrl, token);
		} 
		catch ( ab e) {
			e.printStackTrace();
			// describeConnectionError turns the ab into the message; the two later catches use
			// fixed strings.
			errorMsg = service.describeConnectionError( e);
		} 
		catch ( IllegalStateException e) {
			e.printStackTrace();
			errorMsg = service.getString( Resources2.Strings.illegal_state);
		} 
		catch ( Exception e) {
			e.printStackTrace();
			errorMsg = service.getString( Resources2.Strings.unknown_error);
		} 
		finally {
			session.pauseGateway();
			if ( errorMsg != null) {
				LogUtils.warning( TAG, errorMsg);
			}
			// a null message reports success
			EventDispatcher2.getInstance().notifyAlarmEvent( errorMsg);
		}
		
	}

}
