/*
 * Sends a PrivateDataIq for one owner and file name over the session connection, waits for one
 * reply, and reports the outcome through EventDispatcher2. The PrivateDataItem that
 * downloadAppFile builds is kept in fileCallback. That item goes to notifyCloudAck on success, and
 * to notifyCloudRequest on failure or cancel. Every run ends with session.pauseGateway, whatever
 * the outcome.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.iq.PrivateDataIq;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class GetAppPrivateFileTask extends BaseTask {

	private static final String TAG = GetAppPrivateFileTask.class.getCanonicalName();

	private XmppManager session;
	private String ownerId;
	private String fileName;
	private String filePath;
	private String token;
	
	/**
	 * Stays null until downloadAppFile builds the item, so a cancel before run, or a failure in
	 * getXmppConnection, passes null to notifyCloudRequest.
	 */
	PrivateDataIq.PrivateDataItem fileCallback = null;

	public GetAppPrivateFileTask( String ownerId, String fileName, String filePath, String uuid, XmppManager session) {
		// The tag hashes the class with ownerId and fileName, so two tasks for the same owner and
		// file share one tag.
		tag = StringUtils.sha1ForClass( GetAppPrivateFileTask.class, ownerId, fileName);

		setFinished( false);
		setPriority( TaskManager.TaskPriority.mutual);
		
		this.ownerId = ownerId;		
		this.fileName = fileName;
		this.filePath = filePath;
		this.token = uuid;
		this.session = session;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// After the base cancel, listeners get the same notifyCloudRequest call that a failed run
		// sends.
		EventDispatcher2.getInstance().notifyCloudRequest( ownerId, fileName, fileCallback);
	}

	public void downloadAppFile() throws ab {
		aa connection = session.getXmppConnection();
		PrivateDataIq privateDataIq = new PrivateDataIq( ownerId, fileName, token);
		// The item carries token and filePath, and the same token is also set as the IQ's object
		// id below.
		fileCallback = privateDataIq.new PrivateDataItem( token, filePath);
		privateDataIq.a( d.a_2.b);
		privateDataIq.setItem( fileCallback);
		privateDataIq.setObjectId( token);

		// The collector is built from privateDataIq.s() and the class d, and it is set up before
		// the packet goes out on the next line.
		i replyCollector = connection.a( new org.jivesoftware.smack.b.a_2( new org.jivesoftware.smack.b.d( privateDataIq.s()), new org.jivesoftware.smack.b.e( d.class)));
		connection.a( privateDataIq);
		
		d replyPacket = (d) replyCollector.a( z.b());
		replyCollector.a();
		
		// A null result from the wait is treated as no response. keepAlive runs for any reply,
		// even one of type d.a_2.d, which is then thrown with the reply's v() text.
		if ( replyPacket == null) {
			throw new ab( "No response from the server.");
		}
		session.keepAlive();
		
		if ( replyPacket.q() == d.a_2.d) {
			throw new ab( replyPacket.v());
		}
	}

	@Override
	public void run() {
		LogUtils.debug( TAG, "GetAppPriveFileTask.run");
		String errorMsg = null;
		SmartService service = session.getSmartService();
		try {
			downloadAppFile();
			// Reached only when downloadAppFile returned without throwing.
			EventDispatcher2.getInstance().notifyCloudAck( ownerId, fileName, fileCallback);

		} 
		catch ( ab e) {
			e.printStackTrace();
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
			// Each catch sets errorMsg, and only a non-null message triggers the failure
			// notification here.
			if ( errorMsg != null) {
				LogUtils.warning( TAG, errorMsg);
				EventDispatcher2.getInstance().notifyCloudRequest( ownerId, fileName, fileCallback);
			}
		}
	}

}
