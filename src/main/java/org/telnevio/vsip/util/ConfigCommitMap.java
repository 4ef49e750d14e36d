/*
 * Maps configuration keys to the actions that must run when those settings change; each action
 * pushes settings to the native SIP layer or to the account service. The static block fills CI_MAP
 * once at class load, and add merges a repeated key into that key's single LastLinkedHashSet
 * instead of replacing the set. Each action is a stateless IConfigCommit that reads current values
 * from the shared VsipConfigurationService when it runs.
 */
package org.telnevio.vsip.util;

import java.util.HashMap;

import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.service.impl.VsipConfigurationService;
import org.vsip.vsua.vapi;

/*
 * Setting界面与VSUA同步相关，一方手动修改时，另一方应该作出相应调整
 */
public final class ConfigCommitMap {
	static final String TAG = ConfigCommitMap.class.getCanonicalName();
	/**
	 * Static initializers run in textual order, so this service and every commit object exist
	 * before the static block below calls add.
	 */
	static VsipConfigurationService mConfigService = VsipConfigurationService
			.getInstance();

	public interface IConfigCommit {
		public void configCommit();
	}

	/**
	 * Public raw map; each value is the LastLinkedHashSet of commits for that key.
	 */
	public static final HashMap CI_MAP = new HashMap();

	private ConfigCommitMap() {

	}

	private static IConfigCommit mAccountUpdateCommit = new IConfigCommit() {

		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mAccountUpdateCommit");
			VsipEngine.getInstance().getAccountService().updateAll(true);
		}
	};
	
	private static IConfigCommit mSesstionTimerCommit = new IConfigCommit() {

		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mSesstionTimerCommit");
			// Sends 1 or 0 for the enable flag; the limits and refresher are sent only when the
			// timer is enabled, but the change is applied to all accounts either way.
			vapi.vsip_set_session_timer(mConfigService.isOpenSessionTimer() ? 1
					: 0);
			if (mConfigService.isOpenSessionTimer()) {
				vapi.vsip_set_timer_se(mConfigService.getMaxSessionTimer(),
						mConfigService.getMinSessionTimer());
				vapi.vsip_set_timer_refresher(mConfigService
						.getSessionTimerRefresher());
			}
			vapi.vsip_acc_mod_session_timer_all();
		}
	};

	private static IConfigCommit mRestartTransportCommit = new IConfigCommit() {

		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mRestartTransportCommit");
			vapi.vsip_restart_transport();
		}
	};

	private static IConfigCommit mResetSipServerCommit = new IConfigCommit() {

		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mResetSipServerCommit");
			mConfigService.resetSipNameServer();
		}
	};

	private static IConfigCommit mH264ProfileCommit = new IConfigCommit() {
		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mH264ProfileCommit");
			vapi.vsip_set_h264_profile(mConfigService.getProfile());
		}
	};

	private static IConfigCommit mAudioCodeCommit = new IConfigCommit() {
		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mAudioCodeCommit");

			VsipEngine.set_audio_codec();
		}
	};

	private static IConfigCommit mVideoCodeCommit = new IConfigCommit() {
		@Override
		public void configCommit() {
			Log.d(TAG, "configCommit():mVideoCodeCommit");
			VsipEngine.set_video_codec();
		}
	};

	static {
		// Keep-alive and session timer keys each get two commits: their own update plus a
		// transport restart.
		add("VSIP_IS_OPEN_KEEP_ALIVE", mAccountUpdateCommit, mRestartTransportCommit);
		add("VSIP_KEEP_ALIVE_PARA", mAccountUpdateCommit, mRestartTransportCommit);
		
		add("VSIP_IS_OPEN_SESSION_TIMER", mSesstionTimerCommit, mRestartTransportCommit);
		add("VSIP_MAX_SESSION_TIMER", mSesstionTimerCommit, mRestartTransportCommit);
		add("VSIP_MIN_SESSION_TIMER", mSesstionTimerCommit, mRestartTransportCommit);
		add("VSIP_SESSION_TIMER_REFRESHER", mSesstionTimerCommit, mRestartTransportCommit);

		
		add("VSIP_UDP_PORT", mRestartTransportCommit);
		add("VSIP_RTP_PORT",mRestartTransportCommit);
		add("VSIP_RTP_DSCP_VAL",mRestartTransportCommit);

		add("VSIP_STUN_SERVER", mRestartTransportCommit);
		add("VSIP_SIP_NAME_SERVER", mRestartTransportCommit);
		add("VSIP_SIP_BAK_NAME_SERVER",
				mRestartTransportCommit);

		// Advance Action
		add("VSIP_IS_OPEN_TCP", mRestartTransportCommit);
		add("VSIP_IS_OPEN_QOS", mRestartTransportCommit);
		add("VSIP_DSCP_VAL", mRestartTransportCommit);
		add("VSIP_IS_OPEN_ICE", mRestartTransportCommit);
		add("VSIP_IS_OPEN_TRANSFORM",
				mRestartTransportCommit);
		add("VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH",
				mRestartTransportCommit);
		add("VSIP_IS_OPEN_CALL_PACKETS_WITH",
				mRestartTransportCommit);
		add("VSIP_ENABLE_ACL", mRestartTransportCommit);
		add("VSIP_ACL_ADDRESS", mRestartTransportCommit);

		add("VSIP_ENABLE_IPCALL", mRestartTransportCommit);

		// These two keys were already added with the transport restart above, so their sets end up
		// holding both that commit and mResetSipServerCommit.
		add("VSIP_SIP_NAME_SERVER", mResetSipServerCommit);
		add("VSIP_SIP_BAK_NAME_SERVER",
				mResetSipServerCommit);

		add("VSIP_H264_PROFILE", mH264ProfileCommit);
		add("audio_codes", mAudioCodeCommit);
		add("video_codes", mVideoCodeCommit);

	}

	/**
	 * Synchronized on the class; a key seen for the first time gets a new set, and each commit in
	 * the varargs array is added to that set in argument order.
	 */
	private static synchronized void add(String key, IConfigCommit... commits) {
		LastLinkedHashSet set = (LastLinkedHashSet) CI_MAP.get(key);
		if (set == null) {
			set = new LastLinkedHashSet();
			CI_MAP.put(key, set);
		}
		for (IConfigCommit commit : commits) {
			set.add(commit);
		}
	}

}
