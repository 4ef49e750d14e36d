/*
 * Runs a single engine that loads the native libraries when the class loads and lazily caches the
 * service singletons it controls. start() starts the configuration, network, SIP, sound, buddy and
 * account services. If they all succeed, it initializes and starts the native stack, launches
 * VsipNativeService, then pushes codec and media settings read from the configuration service.
 * stop() stops the services, destroys the native stack and stops VsipNativeService. Both broadcast
 * an idle phone state. The static set_* methods read the static mConfigService, so
 * getConfigurationService() or start() must run before them.
 */
package org.telnevio.vsip;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.ArrayList;

import org.media.engine.av;
import org.telnevio.vsip.events.VsipAccountEventArgs;
import org.telnevio.vsip.events.VsipAccountEventTypes;
import org.telnevio.vsip.model.AudioCode;
import org.telnevio.vsip.model.VideoCode;
import org.telnevio.vsip.service.impl.VsipAccountService;
import org.telnevio.vsip.service.impl.VsipBuddyService;
import org.telnevio.vsip.service.impl.VsipConfigurationService;
import org.telnevio.vsip.service.impl.VsipNetworkService;
import org.telnevio.vsip.service.impl.VsipPhoneDeviceService;
import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.service.impl.VsipSoundService;
import org.telnevio.vsip.service.impl.VsipTempConfigService;
import org.telnevio.vsip.util.CpnpCallBack;
import org.telnevio.vsip.util.Log;
import org.vsip.vsua.vapi;

/**
 *The engine to manage vsip service operations.
 */
public final class VsipEngine {
	/** debug tag. */
	private static final String TAG = VsipEngine.class.getCanonicalName();
	
	/** maximum sip accounts supported. */
	public static int MAX_ACC_COUNT = 6;

	/** vsip engine instance. */
	protected static VsipEngine sInstance;
	/** is the engine started? */
	protected static boolean mStarted;
	/** notification manager. */
	protected final NotificationManager mNotifManager;
	/** vibrator. */
	protected final Vibrator mVibrator;
	/** engine services. */
	protected VsipAccountService mAccountService;
	protected VsipBuddyService mBuddyService;
	/**
	 * Static so the static set_* methods can read it; it stays null until
	 * getConfigurationService() is called.
	 */
	protected static VsipConfigurationService  mConfigService;
	protected VsipNetworkService mNetworkService;
	protected VsipPhoneDeviceService mDeviceService;
	protected VsipSipService mSipService;
	protected VsipSoundService mSoundService;
	protected VsipTempConfigService mTempConfigService;	
	/**
	 * This getter and the others below fetch the service's own getInstance() result on first use
	 * and reuse the cached reference afterwards.
	 */
	public VsipConfigurationService getConfigurationService(){
		if (mConfigService == null){
			mConfigService = VsipConfigurationService.getInstance();
		}
		return mConfigService;
	}
	public VsipAccountService getAccountService(){
		if (mAccountService == null){
			mAccountService = VsipAccountService.getInstance();
		}
		return mAccountService;
	}
	public VsipBuddyService getBuddyService(){
		if (mBuddyService == null){
			mBuddyService = VsipBuddyService.getInstance();
		}
		return mBuddyService;
	}
	public VsipNetworkService getNetworkService(){
		if (mNetworkService == null){
			mNetworkService = VsipNetworkService.getInstance();
		}
		return mNetworkService;
	}
	public VsipSipService getSipService(){
		if (mSipService == null){
			mSipService = VsipSipService.getInstance();
		}
		return mSipService;
	}
	public VsipSoundService getSoundService(){
		if (mSoundService == null){
			mSoundService = VsipSoundService.getInstance();
		}
		return mSoundService;
	}
	public VsipTempConfigService getTempConfigService(){
		if (mTempConfigService == null){
			mTempConfigService = VsipTempConfigService.getInstance();
		}
		return mTempConfigService;
	}	
	public VsipPhoneDeviceService getPhoneDeviceService(){
		if (mDeviceService == null){
			mDeviceService = VsipPhoneDeviceService.getInstance();
		}
		return mDeviceService;
	}	
	/**
	 * Guards initialize2; it is set after the load attempt whether or not every library loaded.
	 */
	private static boolean sInitialized = false;
	private static final String LIBS = "vsip";
	private static final String FCAM_LISBS = "fcam";
	private static final String MEDIA_LISBS = "mediaengine";
	private static final String GNUSTL_LISBS = "gnustl_shared";
	static {
		// Runs once when the class is loaded, so the native libraries are loaded before any
		// instance is made.
		initialize2();
	}
	
	/**
	 * @return VsipNativeService  class.
	 */
	public  Class getNativeServiceClass() {
		return VsipNativeService.class;
	}
	
	private static void initialize2() {
		if (!sInitialized) {
			// A missing library is logged, so that the class still loads.
			try {
				// Libraries load in this fixed order; the first one that fails stops the rest from
				// loading.
				System.loadLibrary(LIBS);
				System.loadLibrary(GNUSTL_LISBS);
				System.loadLibrary(FCAM_LISBS);	
				System.loadLibrary(MEDIA_LISBS);
				System.loadLibrary("oldap");
			} catch (UnsatisfiedLinkError e) {
				Log.e(TAG, "initialize2: " + e.getMessage());
			}
		}

		sInitialized = true;
	}

	/**
	 * private constructor of VsipEngine.
	 */
	private VsipEngine() {
		// Without an application context there is no notification manager, and stop() then skips
		// cancelling notifications.
		Context context = VsipApplication.getContext();
		if ( null != context ) {
			mNotifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}else{
			mNotifManager = null;
		}
		// Always null, since the constructor never looks up a vibrator.
		mVibrator = null;
	}

	/**
	 * vsip config callback.
	 */
	public static VsipConfigCallback sConfigCallback = new VsipConfigCallbackDefImp();
	/**
	 * 
	 * Set vsip config callback.
	 * @param pLis vsip config callback.
	 * @see org.telnevio.vsip.VsipConfigCallback  
	 */
	public void setConfigCallback(VsipConfigCallback pLis ){
		Log.e(TAG, "setConfigCallback() :ConfigCallback ="+pLis);
		sConfigCallback = pLis;
	} 
	
	/**
	 * get vsip engine instance.
	 * @return Vsip engine.
	 */
	public static VsipEngine getInstance() {
		// The check is repeated inside the class lock so that a thread that waited on the lock
		// does not build a second instance.
		if( null == sInstance) {
			synchronized (VsipEngine.class) {
				if( null == sInstance) {
					sInstance = new VsipEngine();
				}
			}
		}
		return sInstance;
	}
	/**
	 * is engine started?
	 * @return true if started else false.
	 */
	public synchronized boolean isStarted() {
		return mStarted;
	}
	
	
	/**
	 * set audio codec info.
	 */
	private static void setAudioCode(String name,int bitRate,int pt,int channel,int ptime,int avbps,int maxbps,int  priority) {
		// The codec is added first and then given its priority, since the priority call names a
		// codec by name and bitrate.
		vapi.vsip_add_aud_codec(name, bitRate, pt, channel, ptime, avbps, maxbps);
		vapi.vsip_set_aud_codec_priority(name, bitRate, 1, priority);
	}
	
    private static void setAudioCodeAac(String name, int bitRate, int pt, int channel, int ptime, int avbps, int maxbps, String config, int priority)
    {
        Log.d(TAG, (new StringBuilder("setAudioCodeAac config=")).append(config).toString());
        // AAC variants are all registered under the RTP name "mpeg4-generic". The entry's own name
        // and the config string go only to the AAC parameter call.
        vapi.vsip_add_aud_codec("mpeg4-generic", bitRate, pt, channel, ptime, avbps, maxbps);
        vapi.vsip_aud_set_aac_param(bitRate, name, "1", 13, 3, 3, config);
        vapi.vsip_set_aud_codec_priority("mpeg4-generic", bitRate, 1, priority);
    }
	/**
	 * set audio codec. 
	 */
	public static void set_audio_codec() {

		// Codec entries are handled in list order, and null entries are skipped. Names starting
		// with "AMR-NB" are registered as "AMR", and names starting with "aac" take the AAC path.
		// For those, the config string depends on whether the name starts with "aac-lc"; all other
		// codecs keep their own name.
		ArrayList<AudioCode> tempList= mConfigService.getAudioCodes();
		for (AudioCode codeTemp : tempList) {
			Log.d(TAG, "set_audio_codec:"+codeTemp);
			if (codeTemp == null) {
				continue;
			}
			if ((codeTemp.name).startsWith("AMR-NB")) {
				setAudioCode("AMR", codeTemp.bitRate, codeTemp.pt, codeTemp.channel, codeTemp.ptime,
						codeTemp.avbps, codeTemp.maxbps, codeTemp.priority);
			} else if ((codeTemp.name).startsWith("aac")) {
				setAudioCodeAac(codeTemp.name, codeTemp.bitRate, codeTemp.pt, codeTemp.channel, codeTemp.ptime,
						codeTemp.avbps, codeTemp.maxbps,
						codeTemp.name.startsWith("aac-lc")?"1408":"F8E63130C000", codeTemp.priority);
			}else {
				setAudioCode(codeTemp.name, codeTemp.bitRate, codeTemp.pt, codeTemp.channel, codeTemp.ptime,
						codeTemp.avbps, codeTemp.maxbps, codeTemp.priority);
			}
		}
	}

	/**
	 * set vieo codec.
	 */
	public static void set_video_codec() {
		ArrayList<VideoCode> tempList= mConfigService.getVideoCodes();
		for (VideoCode codeTemp : tempList) {
			Log.d(TAG, "set_video_codec:"+codeTemp);
			if (codeTemp == null) {
				continue;
			}
			// Payload type 97 is the default. Only "H264" and "H263" take their configured
			// payloads, so an entry named "VP8" is set with 97.
			int pt = 97;
			if (codeTemp.name.equals("H264")) {
				pt = mConfigService.getH264PAYLOAD();
			}
			if (codeTemp.name.equals("H263")) {
				pt = mConfigService.getH263PAYLOAD();
			}

			int[] wh = codeTemp.getWidthHeight();
			// The size is only set when the codec reports one; index 0 is the width and index 1 is
			// the height.
			if (wh != null) {
				int width, height;
				width = wh[0];
				height = wh[1];
				vapi.vsip_set_vid_codec_size(codeTemp.name, width, height);
			}

			vapi.vsip_set_vid_codec_priority(codeTemp.name, pt, codeTemp.priority);
			// The same bitRate value is passed for both bitrate arguments.
			vapi.vsip_set_vid_codec_bitrate(codeTemp.name, codeTemp.bitRate, codeTemp.bitRate);
		}
	}
	private void set_codec() {
		set_audio_codec();
		set_video_codec();
	}
	/**
	 * set dtmf mode.
	 */
	public static void set_dtmfmode() {
		int dtmf_mode = mConfigService.getDTMFMode();
		// DTMF modes 1 and 4 turn RFC 2833 on, and modes 2 and 3 turn it off. Any other value
		// leaves the native setting as it was.
		if (dtmf_mode == 1) {
			vapi.vsip_set_rfc2833(1);
		} else if (dtmf_mode == 2) {
			vapi.vsip_set_rfc2833(0);
		} else if (dtmf_mode == 3) {
			vapi.vsip_set_rfc2833(0);
		} else if (dtmf_mode == 4) {
			vapi.vsip_set_rfc2833(1);
		}
	}

	/**
	 * set dynamic rate control.
	 */
	public static void set_dynamicrate_control() {
		// Boolean switches are passed to the native calls as 1 or 0, here along with the
		// configured maximum and minimum bitrates.
		av.ave_ViE_DynamicRateControl(mConfigService
				.isOpenDBC() ? 1 : 0, mConfigService.getDBCMaxBr(), mConfigService.getDBCMinBr());
	}

	/**
	 * set error conceal.
	 */
	public static void set_errorconceal() {
		boolean b = mConfigService.isOpenErrorConceal();
		Log.d(TAG, "set_errorconceal: enable is "+b);
		av.ave_ViE_SetErrorCancel(mConfigService
				.isOpenErrorConceal() ? 1 : 0);
	}

	/**
	 * set h264 package mode.
	 */
	public static void set_h264_packagemod() {
		av.ave_ViE_H264PackageMode(mConfigService.getH264PackageMode());
	}

	/**
	 * set h264 parameter.
	 */
	public static void set_h264param() {
		// The level is stored as text and parsed to a float, so a non-numeric level throws
		// NumberFormatException from here and from start().
		av.ave_ViE_SetH264Param(mConfigService.getIDR(),
				Float.parseFloat(mConfigService.getLevel()),
				mConfigService.getProfile(), 1);
		Log.d("", "--------********** IDR = " + mConfigService.getIDR() + "   Profile = "
				+ mConfigService.getProfile() + "  Level = " + mConfigService.getLevel()+"  ratecontrol = 1");
	}

	/**
	 * set media feedback.
	 */
	public static void set_media_feedback() {
		vapi.vsip_media_feedback_set_nack(mConfigService.isOpenNackPli());
		vapi.vsip_media_feedback_set_fir(mConfigService.isOpenFir());
		vapi.vsip_media_feedback_set_tmmbr(mConfigService.isOpenTmmbr());
	}

	/**
	 * set resolution control.
	 */
	public static void set_resolution_control() {
		av.ave_ViE_Resolution(mConfigService
				.isOpenResolutionControl() ? 1 : 0);
	}

	/**
	 * set rfc2833 payload.
	 */
	public static void set_rfc2833payload() {
		vapi.vsip_set_telphone_event(mConfigService.getRFC2833());
	}

	/**
	 * set video dir.
	 */
	public static void set_vid_dir() {
		// Only 0 and 1 are forwarded; any other direction value leaves the native setting
		// unchanged.
		if (mConfigService.getVideoDir() == 1) {
			vapi.vsip_set_vid_dir(1);
		} else if (mConfigService.getVideoDir() == 0) {
			vapi.vsip_set_vid_dir(0);
		}
	}

	/**
	 * set video protection.
	 */
	public static void set_video_protection() {
		vapi.vsip_fec_enable(mConfigService.isOpenFEC() ? 1 : 0);
	}

	/**
	 * set video pt.
	 */
	public static void set_video_pt() {
		// Only the H264 payload type is set here; set_video_codec assigns payloads per codec.
		vapi.vsip_set_video_codec_pt("H264", mConfigService.getH264PAYLOAD());
	}

	/**
	 * @return whether the internal (IEngine) audio engine is in use; this build has none.
	 */
	public static boolean isUseIEngine() {
		return false;
	}

	/**
	 * set video quality.
	 */
	public static void set_video_quality() {
		av.ave_ViE_SetVideoQuality(mConfigService
				.getImageQuality());
	}

	/**
	 * set vp8 rpsi.
	 */
	public static void set_vp8_rpsi() {
		av.ave_ViE_SetRPSI(mConfigService.isOpenVP8RPSI() ? 1
				: 0);
	}

	/**
	 * broadcast action : com.android.phonestate_set.
	 */
	public static void broadCastAndroidCallState_IDLE() {
		Log.d(TAG, "start/stop engine:broadCastAndroidCallState_IDLE");
		// Sent with the READ_PHONE_STATE permission, so only receivers holding that permission get
		// it; the "state" extra is always "IDLE".
		Intent dialIntent_2 = new Intent("com.android.phonestate_set");
		dialIntent_2.putExtra("state", "IDLE");
		VsipApplication.getContext().sendBroadcast(dialIntent_2,
				"android.permission.READ_PHONE_STATE");
	}

	/**
	 * Set session timer to vsip core.
	 * @param service whether all accounts are updated.
	 * @param enableSessionTimer is session timer enable?
	 * @param sessionExpires session expires.
	 * @param visualMinSe visul min se.
	 * @param refresherType refreshtype.
	 * @see org.telnevio.vsip.service.impl.VsipAccountService
	 */
	public void restartTransport(boolean service,boolean enableSessionTimer, int sessionExpires, int visualMinSe, int refresherType) {
		// Expiry and refresher values are sent only when the session timer is on. The setting is
		// then applied to all accounts, optionally pushed through the account service, and the
		// transport is restarted last.
		vapi.vsip_set_session_timer(enableSessionTimer ? 1 : 0);
		if (enableSessionTimer) {
			vapi.vsip_set_timer_se(sessionExpires, visualMinSe);
			vapi.vsip_set_timer_refresher(refresherType);
		}
		vapi.vsip_acc_mod_session_timer_all();
		if(service){
			getInstance().getAccountService().updateAll(true);
		}
		vapi.vsip_restart_transport();
	}
	/**
	 * Created on the first setInPnpEnable call that finds the engine started, and reused after
	 * that.
	 */
	public CpnpCallBack cpneC;
	/**
	 * Set PnpEnable.
	 * @param enable whether enabled.
	 */
	public void setInPnpEnable(boolean enable) {
		// Does nothing until the engine is started; start() calls this only after it sets
		// mStarted.
		if(getInstance().isStarted()){
			Log.e(TAG, "setPnpEnable"+enable+" "+Thread.currentThread().getId());
			vapi.vsip_external_thread_register();
			int inenable = 0;
			if(enable){
				inenable = 1;
			}else{
				inenable = 0;
			}
			// A later call sends the flag straight to the existing callback. The first call
			// creates the callback, hands it to the native stack and sets its device parameters,
			// but sends the flag only if PnP is enabled in the configuration. For example, a first
			// call with enable=true while the configuration has PnP disabled creates the callback
			// without sending 1.
			if (cpneC!=null) {
				Log.e(TAG, "setPnpEnable"+inenable);
				cpneC.set_pnp_enbale(inenable);
			}else {
				cpneC = new CpnpCallBack(VsipApplication.getContext());
				vapi.setPnpObject(cpneC);
				cpneC.set_pnp_param(cpneC.getMac(), "device", cpneC.getOemName(), cpneC.getOemModel(), cpneC.getOemSoftver());
				if(mConfigService.isPnpEnable()){
					cpneC.set_pnp_enbale(inenable);
					}
				}
		}
	}
	/**
	 * 
	 * start vsip engine.
	 * @return true if succeed else false.
	 */
	public synchronized boolean start() {
		// The non-short-circuit &= runs every service start even after one fails, and the result
		// is true only if all succeed.
		boolean success = true;
		if (!mStarted) {
			Log.e(TAG, "begin start services...............");
			success &= getConfigurationService().start();	
			success &= getNetworkService().start();
			success &= getSipService().start();
			success &= getSoundService().start();
			success &= getBuddyService().start();
			success &= getAccountService().start();
			if (success){
				Log.e(TAG, "start services...............");
				// The callback object is handed over before init. A negative init result returns
				// false at once, which leaves mStarted false and skips the idle broadcast and the
				// PnP setup.
				vapi.setCallbackObject(getSipService().MyJniCallback);
				int res =vapi.vsip_init();
				if(res < 0){
					Log.e(TAG, "start services init vsip error ,return .............");
					return false;
				}
				vapi.vsip_start();
				VsipApplication.getContext().startService(
						new Intent(VsipApplication.getContext(), getNativeServiceClass()));
				VsipSipService.MyCallback.callbackAccount(new VsipAccountEventArgs( VsipAccountEventTypes.LOAD_SIPACCOUNTS));
				// The IP call id is set only when secure sessions are off.
				if (!mConfigService.isOpenSecureSession()) {
					VsipSipService.set_ipcall_id();
				}
				// These settings are pushed after the native stack has started, each read from the
				// configuration service.
				set_video_pt();
                set_codec();
				set_dtmfmode();
				set_rfc2833payload();
				set_video_protection();
				set_media_feedback();
				set_h264param();
				set_errorconceal();
				set_dynamicrate_control();
				set_vp8_rpsi();
				set_h264_packagemod();
				set_video_quality();
				set_resolution_control();
				VsipSipService.set_acl_foripcall();
				set_vid_dir();
				try{
					// The native maximum minus one replaces the default of 6; if the call throws,
					// the exception is ignored and the previous value stays.
					MAX_ACC_COUNT =  (int)vapi.vsip_acc_get_max_count()-1;
				}catch(Exception e){
				}
			}
			else {
				Log.e(TAG, "Failed to start services");
			}
			// If a service fails to start, the idle broadcast still runs and mStarted still
			// becomes true, so a later stop() still runs its shutdown.
			broadCastAndroidCallState_IDLE();
			mStarted = true;
		    // Comes after mStarted is set, since setInPnpEnable does nothing while the engine is
		    // not started.
		    setInPnpEnable(mConfigService.isPnpEnable());
		}
		return success;
	}

	/**
	 * 
	 * stop vsip engine.
	 * @return true if succeed else false.
	 */
	public synchronized boolean stop() {
		// Services stop in a different order from start. All of them are stopped, and the native
		// stack is destroyed even when one reports failure.
		boolean success = true;
		if (mStarted) {
			success &= getConfigurationService().stop();
			success &= getSipService().stop();			
			success &= getSoundService().stop();			
			success &= getNetworkService().stop();			
			success &= getBuddyService().stop();
			success &= getAccountService().stop();
			if (!success) {
				Log.e(TAG, "Failed to stop services");
			}
			vapi.vsip_destory();
			VsipApplication.getContext().stopService(
					new Intent(VsipApplication.getContext(),
							getNativeServiceClass()));
			// Clears every notification of the app when a notification manager was found at
			// construction.
			if (mNotifManager != null) {
				mNotifManager.cancelAll();
			}
			broadCastAndroidCallState_IDLE();
			// Cleared only after the shutdown steps, so a later start() repeats the full startup.
			mStarted = false;
		}

		return success;
	}
}
