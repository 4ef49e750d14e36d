/*
 * Stand-in for the vsip host's voice/video engine facade over the native media engine and the
 * camera library (libmediaengine, libfcam). No media is coded or shown: it binds voice and video
 * channels to the call sessions when their streams are created, gives each video call a (blank)
 * SurfaceView and reports it as the engine does (callbackMediaControl addRemoteView, then
 * callbackVideoChangeSize), saves a blank still of it as a snapshot, and keeps the camera,
 * playout and speaker states it is given.
 */
package org.telnevio.vsip.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.telnevio.vsip.VsipNativeService;
import org.telnevio.vsip.events.VsipMediaControlEventArgs;
import org.telnevio.vsip.events.VsipMediaControlEventTypes;
import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.util.Log;
import org.vsip.vsua.stream_param;

public class VoiceVideoEngine {
	private static final String TAG = "VoiceVideoEngine";
	private final Context mContext;
	private int mNextChannel;
	private boolean mVoeReady;
	private int mCameraChannel = -1;
	private final Set<Integer> mCameras = new HashSet<Integer>();
	private final Set<Integer> mPlayouts = new HashSet<Integer>();
	private int mSpeakerOn;

	public VoiceVideoEngine(Context context) {
		mContext = context;
	}

	public synchronized void initVOE() {
		mVoeReady = true;
	}

	public synchronized void startVoiceEngine(stream_param param, int callId) {
		VsipAVSession session = VsipAVSession.getSession(callId);
		if (session == null || !mVoeReady) {
			return;
		}
		session.voicechannel = mNextChannel++;
		mPlayouts.add(session.voicechannel);
		Log.d(TAG, "voice channel " + session.voicechannel + " for call " + callId + " " + param.getCodec_name());
	}

	public synchronized void stopVoiceEngine(int callId) {
		VsipAVSession session = VsipAVSession.getSession(callId);
		if (session != null && session.voicechannel >= 0) {
			mPlayouts.remove(session.voicechannel);
			session.voicechannel = -1;
		}
	}

	/** on 1 starts the call's video (channel and remote view), 0 stops it. */
	public void startAndstopVideoEngine(stream_param param, final int callId, int on) {
		final VsipAVSession session = VsipAVSession.getSession(callId);
		if (session == null) {
			return;
		}
		if (on == 0) {
			synchronized (this) {
				mCameras.remove(session.videochannel);
				session.videochannel = -1;
			}
			return;
		}
		synchronized (this) {
			session.videochannel = mNextChannel++;
		}
		VsipNativeService.runOnUIThread(new Runnable() {
			public void run() {
				SurfaceView view = new SurfaceView(mContext);
				if (VsipSipService.MyCallback == null) {
					return;
				}
				VsipSipService.MyCallback.callbackMediaControl(new VsipMediaControlEventArgs(
						VsipMediaControlEventTypes.addRemoteView, callId, view));
				Bundle size = new Bundle();
				size.putInt("width", session.getRemoteViewWidth());
				size.putInt("height", session.getRemoteViewHeight());
				VsipSipService.MyCallback.callbackVideoChangeSize(size);
			}
		});
	}

	public synchronized boolean StartCamera(int channel) {
		mCameras.add(channel);
		return true;
	}

	public synchronized void StopCamera(int channel) {
		mCameras.remove(channel);
	}

	public synchronized boolean isStartCamera(int channel) {
		return mCameras.contains(channel);
	}

	public synchronized void setCameraBelongChannel(int channel) {
		mCameraChannel = channel;
	}

	public synchronized void startAudioPlayout(int channel) {
		mPlayouts.add(channel);
	}

	public synchronized void stopAudioPlayout(int channel) {
		mPlayouts.remove(channel);
	}

	/**
	 * No frame is ever decoded here: a video call's snapshot is a still of its blank remote view
	 * (black, of the view's size) saved as a JPEG; -1 without video.
	 */
	public int setSnapShot(String path, VsipAVSession session) {
		if (session == null || session.videochannel < 0) {
			return -1;
		}
		Bitmap still = Bitmap.createBitmap(Math.max(1, session.getRemoteViewWidth()),
				Math.max(1, session.getRemoteViewHeight()), Bitmap.Config.RGB_565);
		try (FileOutputStream out = new FileOutputStream(path)) {
			return still.compress(Bitmap.CompressFormat.JPEG, 80, out) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		} finally {
			still.recycle();
		}
	}

	public synchronized void reset() {
		mCameras.clear();
		mPlayouts.clear();
		mCameraChannel = -1;
	}

	public synchronized void setSpeakerOn(int on) {
		mSpeakerOn = on;
	}

	public static void setVideoType(int type, int mode, Integer[] channels) {
		Log.d(TAG, "setVideoType " + type + " " + mode + " for " + channels.length + " channels");
	}
}
