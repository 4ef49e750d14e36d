/*
 * Stand-in for the native audio/video media engine (libmediaengine, SWIG module class
 * org.media.engine.av). No media flows; it keeps the per-channel settings it is given (mute,
 * multiparty mode, camera links) and answers from them. As the engine does, the mute calls give 1
 * for "muted" / "done".
 */
package org.media.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds mute and multiparty state in static sets shared by every caller. The video calls only
 * record their arguments and report success, and SendUdpPacket sends nothing but still returns the
 * length.
 */
public class av {
	private static final int ALL = -1;
	private static final Set<Integer> sMuted = new HashSet<Integer>();
	private static final Set<Integer> sMultipartyMuted = new HashSet<Integer>();
	private static final Set<Integer> sMultiparty = new HashSet<Integer>();
	private static final Map<String, Object> sSettings = new HashMap<String, Object>();
	private static final Map<Integer, String> sIpcs = new HashMap<Integer, String>();

	private static synchronized int set(String name, Object value) {
		sSettings.put(name, value);
		return 0;
	}

	/* ---- voice ---- */

	public static synchronized int ave_VoE_IsMute(int channel) {
		return sMuted.contains(channel) || sMuted.contains(ALL) ? 1 : 0;
	}

	public static synchronized int ave_VoE_SetMute(int channel, int mute) {
		if (mute != 0) {
			sMuted.add(channel);
		} else {
			sMuted.remove(channel);
			// Unmuting -1 empties the set, so every channel becomes unmuted; unmuting a single
			// channel leaves it muted while -1 is still in the set.
			if (channel == ALL) {
				sMuted.clear();
			}
		}
		return 1;
	}

	public static synchronized int ave_VoE_GetMultipartyCallMute(int channel) {
		return sMultipartyMuted.contains(channel) ? 1 : 0;
	}

	public static synchronized int ave_VoE_SetMultipartyCallMute(int channel, int mute) {
		if (mute != 0) {
			sMultipartyMuted.add(channel);
		} else {
			sMultipartyMuted.remove(channel);
		}
		return 1;
	}

	public static synchronized int ave_VoE_SetMultipartyCall(int channel, boolean on) {
		if (on) {
			sMultiparty.add(channel);
		} else {
			sMultiparty.remove(channel);
		}
		return 0;
	}

	/* ---- video ---- */

	public static int ave_ViE_ConnectCamera(int channel, String device, int on) {
		return set("ConnectCamera", channel + " " + device + " " + on);
	}

	public static int ave_ViE_DynamicRateControl(int on, int maxBitrate, int minBitrate) {
		return set("DynamicRateControl", on + " " + maxBitrate + " " + minBitrate);
	}

	public static int ave_ViE_H264PackageMode(int mode) {
		return set("H264PackageMode", mode);
	}

	public static int ave_ViE_Resolution(int on) {
		return set("Resolution", on);
	}

	public static int ave_ViE_SendIFrame(int channel) {
		return channel >= 0 ? 0 : -1;
	}

	public static int ave_ViE_SetErrorCancel(int on) {
		return set("ErrorCancel", on);
	}

	public static int ave_ViE_SetRPSI(int on) {
		return set("RPSI", on);
	}

	public static int ave_ViE_SetVideoQuality(int quality) {
		return set("VideoQuality", quality);
	}

	public static int ave_ViE_SetH264Param(int idr, float level, int profile, int rateControl) {
		return set("H264Param", idr + " " + level + " " + profile + " " + rateControl);
	}

	public static int ave_ViE_SendUdpPacket(int channel, String data, int length, int flags) {
		return channel >= 0 && data != null ? length : -1;
	}

	public static synchronized int ave_ViE_setIpc(int index, String address, String user, String password) {
		sIpcs.put(index, address);
		return 0;
	}
}
