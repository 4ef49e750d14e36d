/*
 * Holds per-run engine settings (payload map, conference mode, private encryption flags, current
 * camera) in one lazily created shared instance. Most setters only store a value. The conference
 * and encryption setters also push the change into the native media and SIP layers, so each getter
 * reports the last value set here rather than one read back from those layers. start and stop do
 * no work and always report success.
 */
package org.telnevio.vsip.service.impl;

import java.util.Collection;

import org.media.engine.av;
import org.telnevio.vsip.model.CameraType;
import org.telnevio.vsip.service.IVsipTempConfigService;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.util.Log;
import org.vsip.vsua.vapi;

/* 
 * Engine temp config service.
 * 
 * @see IVsipTempConfigService
 */
public class VsipTempConfigService extends VsipBaseService implements IVsipTempConfigService {

	private static final String TAG = VsipTempConfigService.class
			.getCanonicalName();

	private static VsipTempConfigService mInstance;

	private String mPayLoadMap;
	private boolean mConferenceMode = false;
	private boolean mSipPrivateEncrypt = false;
	private boolean mRtpPrivateEncrypt = false;

	private int mCurCameraIndex = 0;
	private CameraType mCurCameraType = CameraType.none;

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists, and
	 * the inner test keeps two threads that both saw null from each building one.
	 */
	public static VsipTempConfigService getInstance() {
		if (mInstance == null) {
			synchronized (VsipTempConfigService.class) {
				if (mInstance == null) {
					mInstance = new VsipTempConfigService();
				}
			}
		}
		return mInstance;
	}

	private VsipTempConfigService() {

	}

	@Override
	public boolean start() {
		
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	public int getCurCameraIndex() {
		return mCurCameraIndex;
	}

	public CameraType getCurCameraType() {
		return mCurCameraType;
	}

	public String getPayLoadMap() {
		return mPayLoadMap;
	}

	public boolean isConferenceMode() {
		return mConferenceMode;
	}

	public boolean isRtpPrivateEncrypt() {
		return mRtpPrivateEncrypt;
	}

	public boolean isSipPrivateEncrypt() {
		return mSipPrivateEncrypt;
	}

	public void setConferenceMode(boolean mode) {
		Log.d(TAG, "setConferenceMode() : mode = " + mode);
		mConferenceMode = mode;
		// Turning the mode on passes 9000 as the camera's channel and switches every session with
		// a voice channel index of 0 or above into multiparty calling.
		if(mode){
			VsipSipService.mVoiceVideoEngine.setCameraBelongChannel(9000);
			//开启各个语音通道的多方通话模式
			Collection<VsipAVSession> sessions = VsipAVSession.getSessions().values();
			for(VsipAVSession session : sessions){
				if(session.voicechannel >= 0){
					av.ave_VoE_SetMultipartyCall(session.voicechannel, true);
				}
			}
			// With exactly one session left, the outgoing video session gets its camera started
			// only if it has a video channel and the camera is not already running.
			if(sessions.size() == 1){
				// 最后剩下一个通话时,如果Camera没有启动,则启动Camera
				VsipAVSession session = VsipAVSession.getAnOutgoingVideoSession();
				if(session != null && session.videochannel != -1 && !VsipSipService.mVoiceVideoEngine.isStartCamera(session.videochannel)){
					VsipSipService.mVoiceVideoEngine.StartCamera(session.videochannel);
				}
			}
		}else{
			// Turning the mode off passes -1 as the camera's channel and to the camera connect
			// call.
			VsipSipService.mVoiceVideoEngine.setCameraBelongChannel(-1);
			av.ave_ViE_ConnectCamera(-1, null, 0);
		}
	}

	public void setCurCameraIndex(int curCameraIndex) {
		this.mCurCameraIndex = curCameraIndex;
	}

	public void setCurCameraType(CameraType curCameraType) {
		this.mCurCameraType = curCameraType;
	}

	public void setPayLoadMap(String payLoadMap) {
		this.mPayLoadMap = payLoadMap;
	}

	public void setRtpPrivateEncrypt(boolean rtpPrivateEncrypt) {
		this.mRtpPrivateEncrypt = rtpPrivateEncrypt;
		// The flag reaches the native layer as 1 for true and 0 for false, and the SIP setter
		// below does the same.
		vapi.vsip_set_private_crypto(rtpPrivateEncrypt ? 1 : 0);
	}

	public void setSipPrivateEncrypt(boolean sipPrivateEncrypt) {
		this.mSipPrivateEncrypt = sipPrivateEncrypt;
		vapi.vsip_tp_set_udp_enc_seed(sipPrivateEncrypt ? 1 : 0);
	}




}
