/*
 * Keeps a static registry of chat and file-transfer sessions keyed by a Long counter, and adds
 * file output and instant messaging to the invite session base. createOutgoingSession stores each
 * new INPROGRESS session under the counter value that its constructor has already copied into the
 * id, so getSession and releaseSession find the session by that id. Accepting an incoming file
 * transfer opens an output stream on mFilePath, and hangUp later closes it.
 */
package org.telnevio.vsip.sip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.telnevio.vsip.media.VsipMediaType;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.util.Log;
import org.vsip.vsua.vapi;

public class VsipMsrpSession extends VsipInviteSession {

	private static final String TAG = VsipMsrpSession.class
			.getCanonicalName();

	/**
	 * Raw map from Long ids to sessions; each access in this class synchronizes on the map.
	 */
	private static HashMap sSessions = new HashMap();
	private static long mCount = 1;

	private OutputStream mOutFileStream;
	private int mSessionId = -1;
	private String mFileName;
	private String mFileType;

	private String mFilePath;
	private String mime_type = "text/xml-pushinfo";

	private final long[] mStart = new long[1];
	private final long[] mEnd = new long[1];
	private final long[] mTotal = new long[1];
	
	
	private VsipMsrpSession mSession;
	
	
	protected VsipMsrpSession(VsipSipStack stack,VsipMediaType mMediaType, VsipInviteState state) {
		this.mMediaType = mMediaType;

		// Reads the counter before createOutgoingSession increments it: with mCount at 5, the id
		// is 5, the key is 5L, and mCount then becomes 6.
		this.mSessionId = (int) mCount;
		super.setState(state);
	}

	public static VsipMsrpSession createOutgoingSession(VsipMediaType mtype) {
		VsipMsrpSession session = null;
		// Other media types create nothing, and null is returned.
		if (mtype == VsipMediaType.filetransfer || mtype == VsipMediaType.chat) {
			session = new VsipMsrpSession(null, mtype,
					VsipInviteState.INPROGRESS);
			synchronized (sSessions) {
				sSessions.put(mCount++, session);
			}
		}

		return session;
	}

	public static VsipMsrpSession getSession(long sessionId) {
		synchronized (sSessions) {
			return sSessions.containsKey(sessionId) ? (VsipMsrpSession) sSessions
					.get(sessionId) : null;
		}

	}

	public static void releaseSession(VsipMsrpSession session) {
		synchronized (sSessions) {
			if (session != null) {
				int sid = session.getId();

				// sessions are keyed by Long
				sSessions.remove((long) sid);
			}
		}
	}
	
	public boolean accept() {
		boolean accepted = false;
		if ((super.getState() == VsipInviteState.INCOMING)
				&& (super.getMediaType() == VsipMediaType.filetransfer)) {
			try {
				File file = new File(mFilePath);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// Closes a stream left by an earlier accept before a new one replaces it.
				if (mOutFileStream != null) {
					synchronized (mOutFileStream) {
						mOutFileStream.close();
					}
				}

				// false means overwrite, so an existing file is truncated.
				mOutFileStream = new FileOutputStream(
						file.getAbsolutePath(), false);

			} catch (Exception e) {
				Log.e(TAG,e.toString());
				hangUp();
				return false;
			}
		}
		
		accepted = mSession.accept();
		
		return accepted;
	}
	
	
	

	public long getEnd() {
		return mEnd[0];
	}


	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return null;
	}

	@Override
	public int getId() {
		return mSessionId;
	}

	@Override
	public VsipMediaType getMediaType() {
		return mMediaType;
	}

	public long getStart() {
		return mStart[0];
	}

	public long getTotal() {
		return mTotal[0];
	}

	/**
	 * Always returns true; the stream is closed and cleared only while the connection state is
	 * CONNECTED.
	 */
	public boolean hangUp() {
		boolean handupOK = true;
		if (super.isConnected()) {
			if (mOutFileStream != null) {
				synchronized (mOutFileStream) {
					try {
						mOutFileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mOutFileStream = null;
				}
			}

		}

		return handupOK;
	}

	public void sendFile(String filePath, Account account, String toSipUri) {
	}

	public void sendMsg(String msg, Account account, String toSipUri) {
		// Records the target URI, then sends through the native API with the account id and the
		// fixed mime_type.
		super.setToUri(toSipUri);
		vapi.vsip_im_send(account.id, toSipUri, mime_type, msg);

	}

}
