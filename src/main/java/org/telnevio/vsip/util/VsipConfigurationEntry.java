/*
 * Gathers setting key names with their default values, and routes codec settings through per-media
 * strategy objects. CodeConfig fixes what a media type must supply: how its key names are built,
 * which default codec strings it starts from and how one string becomes a Code. CODE_CONFIG_MAP
 * lets code pick the audio or video strategy by an int instead of branching on media type. Every
 * field is static and the class cannot be instantiated, so all state here is shared by every
 * caller.
 */
package org.telnevio.vsip.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.telnevio.vsip.model.Code;
import org.telnevio.vsip.service.impl.ethernet.reflect.SystemProperties;

/**
 * VSIP 所有配置项
 * 
 */
public final class VsipConfigurationEntry {

	/**
	 * Private, so no code outside this class can create an instance and the class acts only as a
	 * static namespace.
	 */
	private VsipConfigurationEntry() {}

	/**
	 * Strategy each media type implements; the audio and video subclasses are created once in the
	 * static block below and keep no fields of their own, so one shared object per media type
	 * serves all callers.
	 */
	public static abstract class CodeConfig {

		public final static String KEY_COMMIT = "";
		/**
		 * Suffix for getPrefKey(String); with the audio strategy it yields "audio_codes_size".
		 * Indexed keys continue the prefix with a digit or a minus sign, so they never collide
		 * with this underscore suffix.
		 */
		public final static String KEY_SIZE = "_size";

		/**
		 * Appends the decimal form of index to the media prefix, e.g. 0 gives "video_codes0" for
		 * the video strategy.
		 */
		public abstract String getPrefKey(int index);

		/**
		 * Appends keyFrag to the media prefix unchanged, so the fragment must carry its own
		 * separator, as KEY_SIZE does with its leading underscore.
		 */
		public abstract String getPrefKey(String keyFrag);

		/**
		 * Declared as List, but the audio and video subclasses return their shared ArrayList
		 * itself, so a caller that modifies it changes the defaults seen by every later caller.
		 */
		public abstract List getDefCodeStrings();

		/**
		 * Turns one codec string into a model object by delegating to AudioCode or VideoCode; the
		 * result for a malformed string depends on those parsers.
		 */
		public abstract Code string2Code(String codeStr);

	}

	public final static String SHARED_PREF_NAME = "SHARED_PREF_TELNEVIO_VSIP";

	/**
	 * Int selectors into CODE_CONFIG_MAP: 0 picks the audio strategy, 1 the video one; the paired
	 * strings are the prefixes those strategies put in front of every key they build.
	 */
	public final static int AUDIO_CODE_KEY = 0;
	public final static String AUDIO_CODES = "audio_codes";
	public final static int VIDEO_CODE_KEY = 1;
	public final static String VIDEO_CODES = "video_codes";
	/**
	 * SparseArray maps int keys to objects without boxing them. It is raw-typed, so get returns
	 * Object and callers must cast to CodeConfig; get yields null for any key other than the two
	 * registered. Final fixes only the reference, not the contents.
	 */
	public final static SparseArray CODE_CONFIG_MAP = new SparseArray();
	static {
		// Runs during class initialization, before DEF_AUDIO_CODES and DEF_VIDEO_CODES further
		// down are assigned. Building the strategies here works because their constructors touch
		// no fields, but calling getDefCodeStrings from this block would return null.
		CODE_CONFIG_MAP.put(AUDIO_CODE_KEY, new AudioCodeConfig());
		CODE_CONFIG_MAP.put(VIDEO_CODE_KEY, new VideoCodeConfig());
	}

	/**
	 * Each key string equals its constant's own Java name, so the Java name can be refactored
	 * freely, but editing a string changes the key itself and values filed under the old key are
	 * no longer found.
	 */
	public final static String VSIP_LOG_LEVEL = "VSIP_LOG_LEVEL";
	/**
	 * Log level, stack version and version code keys have no DEFAULT_ constant in this class, so
	 * whatever reads them must supply its own fallback.
	 */
	public static final String VSIP_STACK_VERSION = "VSIP_STACK_VERSION";
	public static final String VSIP_STACK_VERSION_CODE = "VSIP_STACK_VERSION_CODE";
	public final static String VSIP_USER_AGENT = "VSIP_USER_AGENT";
	public final static String VSIP_ENABLE_IPCALL = "VSIP_ENABLE_IPCALL";

	public final static String VSIP_STUN_SERVER = "VSIP_STUN_SERVER";
	public final static String VSIP_SIP_NAME_SERVER = "VSIP_SIP_NAME_SERVER";
	public final static String VSIP_SIP_BAK_NAME_SERVER = "VSIP_SIP_BAK_NAME_SERVER";

	public final static String VSIP_UDP_PORT = "VSIP_UDP_PORT";
	public final static String VSIP_TCP_PORT = "VSIP_TCP_PORT";
	public final static String VSIP_RTP_PORT = "VSIP_RTP_PORT";
	public final static String VSIP_RTP_MTU = "VSIP_RTP_MTU";
	public final static String VSIP_KEEP_ALIVE_PARA = "VSIP_KEEP_ALIVE_PARA";
	public final static String VSIP_IS_OPEN_QOS = "VSIP_IS_OPEN_QOS";
	public final static String VSIP_IS_OPEN_FIR = "VSIP_IS_OPEN_FIR";
	public final static String VSIP_IS_OPEN_NACK = "VSIP_IS_OPEN_NACK";
	public final static String VSIP_IS_OPEN_KEEP_ALIVE = "VSIP_IS_OPEN_KEEP_ALIVE";
	public final static String VSIP_IS_OPEN_KEY_TONE = "VSIP_IS_OPEN_KEY_TONE";
	public final static String VSIP_IS_OPEN_CNG = "VSIP_IS_OPEN_CNG";
	public final static String VSIP_IS_OPEN_VOE_PLAYOUT = "VSIP_IS_OPEN_VOE_PLAYOUT";
	public final static String VSIP_IS_OPEN_VAD = "VSIP_IS_OPEN_VAD";
	public final static String VSIP_IS_OPEN_NS = "VSIP_IS_OPEN_NS";
	public static final String VSIP_IS_OPEN_AGC = "VSIP_IS_OPEN_AGC";
	public static final String VSIP_IS_OPEN_AGC_SEND = "VSIP_IS_OPEN_AGC_SEND";
	public static final String VSIP_IS_OPEN_AGC_RECV = "VSIP_IS_OPEN_AGC_RECV";
	public final static String VSIP_IS_OPEN_CALL_WAIT = "VSIP_IS_OPEN_CALL_WAIT";
	public final static String VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH = "VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH";
	public final static String VSIP_IS_OPEN_CALL_PACKETS_WITH = "VSIP_IS_OPEN_CALL_PACKETS_WITH";
	public final static String VSIP_IS_OPEN_SESSION_TIMER = "VSIP_IS_OPEN_SESSION_TIMER";
	public final static String VSIP_IS_OPEN_SECURE_SESSION = "VSIP_IS_OPEN_SECURE_SESSION";
	public final static String VSIP_IS_OPEN_SIP_INFO = "VSIP_IS_OPEN_SIP_INFO";
	public final static String VSIP_IS_OPEN_ICE = "VSIP_IS_OPEN_ICE";
	public final static String VSIP_IS_OPEN_TRANSFORM = "VSIP_IS_OPEN_TRANSFORM";
	public final static String VSIP_IS_OPEN_I_FRAME_RETRANSMISSION = "VSIP_IS_OPEN_I_FRAME_RETRANSMISSION";
	public final static String VSIP_IS_OPEN_FEC = "VSIP_IS_OPEN_FEC";
	public final static String VSIP_IS_OPEN_TELNET = "VSIP_IS_OPEN_TELNET";
	public final static String VSIP_IS_OPEN_VP8_RPSL = "VSIP_IS_OPEN_VP8_RPSL";
	public final static String VSIP_IS_OPEN_VP8_DBC = "VSIP_IS_OPEN_VP8_DBC";
	public final static String VSIP_IS_OPEN_TMMBR = "VSIP_IS_OPEN_TMMBR";
	public final static String VSIP_AEC_LEVEL = "VSIP_AEC_LEVEL";
	public final static String VSIP_AEC_MODE = "VSIP_AEC_MODE";
	public final static String VSIP_DTMF_MODE = "VSIP_DTMF_MODE";
	public final static String VSIP_TELNET_PORT = "VSIP_TELNET_PORT";
	public final static String VSIP_RFC2833_PAYLOAD = "VSIP_RFC2833_PAYLOAD";
	public final static String VSIP_H263_PAYLOAD = "VSIP_H263_PAYLOAD";
	public final static String VSIP_H264_PAYLOAD = "VSIP_H264_PAYLOAD";
	public final static String VSIP_VP8_PAYLOAD = "VSIP_VP8_PAYLOAD";
	public final static String VSIP_IS_OPEN_DEFAULT_VIDEO_CALL = "VSIP_IS_OPEN_DEFAULT_VIDEO_CALL";
	public final static String VSIP_MEDIA_VIDEO_PROTECTION = "VSIP_MEDIA_VIDEO_PROTECTION";
	public final static String VSIP_MEDIA_FEEDBACK = "VSIP_MEDIA_FEEDBACK";
	public final static String VSIP_DBC_MAX_BR = "VSIP_DBC_MAX_BR";
	public final static String VSIP_DBC_MIN_BR = "VSIP_DBC_MIN_BR";
	public final static String VSIP_H264_PROFILE = "VSIP_H264_PROFILE";
	public final static String VSIP_H264_LEVEL = "VSIP_H264_LEVEL";
	public final static String VSIP_H246_IDR = "VSIP_H246_IDR";
	public final static String VSIP_H264_PACKAGE_MODE = "VSIP_H264_PACKAGE_MODE";
	public final static String VSIP_CALL_SRTP = "VSIP_CALL_SRTP";
	public final static String VSIP_CUSTOM_CAMERA_ORIENTATION = "VSIP_CUSTOM_CAMERA_ORIENTATION";

	public final static String VSIP_DSCP_VAL = "VSIP_DSCP_VAL";
	public final static String VSIP_RTP_DSCP_VAL = "VSIP_RTP_DSCP_VAL";
	public final static String VSIP_TAIL_LENGTH = "VSIP_TAIL_LENGTH";
	public final static String VSIP_USER_VIDEO_DIR = "VSIP_USER_VIDEO_DIR";
	public final static String VSIP_IS_OPEN_NACK_PLI = "VSIP_IS_OPEN_NACK_PLI";
	public final static String VSIP_OUTGOING_LINE = "VSIP_OUTGOING_LINE";
	public final static String VSIP_IS_OPEN_CHOOSE_OUTGOING_LINE = "VSIP_IS_OPEN_CHOOSE_OUTGOING_LINE";
	public final static String VSIP_IS_OPEN_FORCED_VOICE = "VSIP_IS_OPEN_FORCED_VOICE";
	public final static String VSIP_100_REL = "VSIP_100_REL";
	public final static String VSIP_SESSION_TIMER_REFRESHER = "VSIP_SESSION_TIMER_REFRESHER";
	public final static String VSIP_MIN_SESSION_TIMER = "VSIP_MIN_SESSION_TIMER";
	public final static String VSIP_MAX_SESSION_TIMER = "VSIP_MAX_SESSION_TIMER";
	public final static String VSIP_VIDEO_IMAGE_QUALITY = "VSIP_VIDEO_IMAGE_QUALITY";
	public final static String VSIP_ERROR_CONCEAL = "VSIP_ERROR_CONCEAL";
	public final static String VSIP_AGC_TARGET = "VSIP_AGC_TARGET";
	public final static String VSIP_HOME_ZONE = "VSIP_HOME_ZONE";
	public final static String VSIP_PHONENUM_PREFIX = "VSIP_PHONENUM_PREFIX";
	public final static String VSIP_IS_SHOW_VIDEO = "VSIP_IS_SHOW_VIDEO";
	public final static String VSIP_DIALING_MATCH_TYPE = "VSIP_DIALING_MATCH_TYPE";
	public final static String VSIP_IS_LOCAL_PREVIEW = "VSIP_IS_LOCAL_PREVIEW";
	public final static String VSIP_IS_OPEN_MEDIA_SYNC = "VSIP_IS_OPEN_MEDIA_SYNC";
	public final static String VSIP_MISSEDCALL_TONE = "VSIP_MISSEDCALL_TONE";
	public final static String VSIP_CAMERA_TYPE = "VSIP_CAMERA_TYPE";
	public final static String VSIP_CAMERA_TYPE_FIRST = "VSIP_CAMERA_TYPE_FIRST";
	public final static String VSIP_COLOR_ENHANCEMENT = "VSIP_COLOR_ENHANCEMENT";
	public final static String VSIP_RESOLUTION_CONTROL = "VSIP_RESOLUTION_CONTROL";
	public final static String VSIP_REMOTE_PREVIEW_NUMBER = "VSIP_REMOTE_PREVIEW_NUMBER";
	public final static String VSIP_IS_OPEN_TCP = "VSIP_IS_OPEN_TCP";
	public final static String VSIP_AUTO_RECORDING = "VSIP_AUTO_RECORDING";
	public final static String VSIP_MEETING_CALL_TIMEOUT_TIME = "VSIP_MEETING_CALL_TIMEOUT_TIME";
	public final static String VSIP_MEETING_CALL_TYPE = "VSIP_MEETING_CALL_TYPE";
	public final static String VSIP_SHOW_HMT_MARK = "VSIP_SHOW_HMT_MARK";
	public final static String VSIP_H264_HARDWARE_ENDEC_ACCELERATION = "VSIP_H264_HARDWARE_ENDEC_ACCELERATION";
	public final static String VSIP_H264_HARDWARE_DECODEC_ACCELERATION = "VSIP_H264_HARDWARE_DECODEC_ACCELERATION";
	public final static String VSIP_REMOTE_VIEW_ORIENTATION = "VSIP_REMOTE_VIEW_ORIENTATION";
	public final static String HOT_NUMBER = "HOT_NUMBER";
	public final static String VSIP_CALLER_LOCATION = "VSIP_CALLER_LOCATION";

	public final static String VSIP_IPC_CAMERA_INFO = "VSIP_IPC_CAMERA_INFO";
	public final static String VSIP_AUTO_ANSWER = "VSIP_AUTO_ANSWER";
	public final static String VSIP_AUTO_ANSWER_NUMBER = "VSIP_AUTO_ANSWER_NUMBER";
	public final static String VSIP_MANUAL_INCOMING_VIRABATE = "VSIP_MANUAL_INCOMING_VIRABATE";
	public final static String VSIP_MANUAL_INCOMING_RING = "VSIP_MANUAL_INCOMING_RING";
	public final static String VSIP_MANUAL_RINGMODE = "VSIP_MANUAL_RINGMODE";
	public final static String TLS_CA_FILE = "TLS_CA_FILE";
	public final static String DO_NOT_DISTURB = "DO_NOT_DISTURB";
	public final static String LDAP_HOST = "LDAP_HOST";
	public final static String LDAP_PORT = "LDAP_PORT";
	public final static String LDAP_TIME_OUT = "LDAP_TIME_OUT";
	public final static String LDAP_BASE = "LDAP_BASE";
	public final static String LDAP_BIND_DN = "LDAP_BIND_DN";
	public final static String LDAP_PASSWD = "LDAP_PASSWD";
	public final static String LDAP_TYPE = "LDAP_TYPE";
	public final static String LDAP_NAME_FILTER = "LDAP_NAME_FILTER";
	public final static String LDAP_NUMBER_FILTER = "LDAP_NUMBER_FILTER";
	public final static String LDAP_CONTACT_FILTER = "LDAP_CONTACT_FILTER";
	public final static String LDAP_INCALL_FILTER = "LDAP_INCALL_FILTER";
	public final static String LDAP_OUTCALL_FILTER = "LDAP_OUTCALL_FILTER";
	public final static String LDAP_NUM_ENTRY = "LDAP_NUM_ENTRY";
	public final static String LDAP_NAME_ENTRY = "LDAP_NAME_ENTRY";
	public static final String VSIP_ACL_ADDRESS = "VSIP_ACL_ADDRESS";
	public final static String VSIP_ENABLE_ACL = "VSIP_ENABLE_ACL";
	public static final String NETWORK_USE_WIFI = "NETWORK_USE_WIFI";
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G";
	public static final String VSIP_PSTN_PHONENUM = "VSIP_PSTN_PHONENUM";
	public static final String LONG_DISTANCE_MOBILE_PREFIX = "LONG_DISTANCE_MOBILE_PREFIX";
	public static final String VLAN_LAN_PORT_ID = "VLAN_LAN_PORT_ID";
	public static final String VLAN_LAN_PORT_PRIORITY = "VLAN_LAN_PORT_PRIORITY";
	public static final String VLAN_PC_PORT_ID = "VLAN_PC_PORT_ID";
	public static final String VLAN_PC_PORT_PRIORITY = "VLAN_PC_PORT_PRIORITY";
	public static final String VLAN_LAN_PORT_ENABLE = "VLAN_LAN_PORT_ENABLE";
	public static final String VLAN_PC_PORT_ENABLE = "VLAN_PC_PORT_ENABLE";
	/**
	 * Unlike its neighbours this is an absolute file path under /sdcard, not a key name, and it
	 * has no paired default.
	 */
	public static final String LOG_FILE = "/sdcard/logfile";
	/**
	 * The RESET_ and RESTART_ keys likewise have no DEFAULT_ counterpart here.
	 */
	public static final String RESET_VIDEO_CODECS = "RESET_VIDEO_CODECS";
	public static final String RESET_AUDIO_CODECS = "RESET_AUDIO_CODECS";
	public static final String RESET_SESSION_TIMMER = "RESET_SESSION_TIMMER";
	public static final String RESTART_TRANSPORT = "RESTART_TRANSPORT";
	public static final String RESET_SIP_NAMESERVER = "RESET_SIP_NAMESERVER";
	public static final String EAB_SERVER = "EAB_SERVER";
	public static final String EAB_USERNAME = "EAB_USERNAME";
	public static final String EAB_PORT = "EAB_PORT";
	public static final String EAB_PASSWD = "EAB_PASSWD";
	public static final String PNP_ENABLE = "PNP_ENABLE";
	public static final String XT_BLF_EXPIRES = "XT_BLF_EXPIRES";
	public static final String XOA_ENABLE_CENTER_CALL = "XOA_ENABLE_CENTER_CALL";
	public static final String XOA_ENABLE_PATTERN_CALL = "XOA_ENABLE_PATTERN_CALL";
	public static final String XOA_ENABLE_HANDSET_CALL = "XOA_ENABLE_HANDSET_CALL";
	public static final String XOA_ENABLE_POUND_CALL = "XOA_ENABLE_POUND_CALL";
	public static final String XOA_ENABLE_TIMEOUT_CALL = "XOA_ENABLE_TIMEOUT_CALL";
	public static final String XOA_TIMEOUT_CALL_TIME = "XOA_TIMEOUT_CALL_TIME";
	public static final String XOA_ENABLE_TIMEOUT_BACK = "XOA_ENABLE_TIMEOUT_BACK";
	public static final String XOA_TIMEOUT_BACK_TIME = "XOA_TIMEOUT_BACK_TIME";
	public static final String SETTING_PASSWD = "SETTING_PASSWD";
	public static final String IS_PASSWD_VERIFIED = "IS_PASSWD_VERIFIED";
	/**
	 * The PSDK_ keys follow the same name-equals-value pattern, but none of them has a DEFAULT_
	 * constant in this class.
	 */
	public static final String PSDK_NEED_COMPLEX_ACE_LEVEL_CALC = "PSDK_NEED_COMPLEX_ACE_LEVEL_CALC";
	public static final String PSDK_INCOMMING_PLAY_RING_TONE = "PSDK_INCOMMING_PLAY_RING_TONE";
	public static final String PSDK_SUPPORT_INBAND_WHEN_SEND_DTMF = "PSDK_SUPPORT_INBAND_WHEN_SEND_DTMF";
	public static final String PSDK_NEED_START_VOICE_WHEN_DIR_IS_NOT3 = "PSDK_NEED_START_VOICE_WHEN_DIR_IS_NOT3";
	public static final String PSDK_NEED_START_MANUAL_RINGER = "PSDK_NEED_START_MANUAL_RINGER";
	public static final String PSDK_NEED_NOTIFY_CALL_STATE = "PSDK_NEED_NOTIFY_CALL_STATE";
	public static final String PSDK_NEED_NOTIFY_PHONE_STATE = "PSDK_NEED_NOTIFY_PHONE_STATE";
	public static final String PSDK_NEED_SET_USER_AGENT = "PSDK_NEED_SET_USER_AGENT";
	public static final String PSDK_NEED_GET_CALLER_INFO = "PSDK_NEED_GET_CALLER_INFO";
	public static final String PSDK_NEED_PLAY_DTMF_TONE = "PSDK_NEED_PLAY_DTMF_TONE";
	public static final String PSDK_NEED_START_CAMERA = "PSDK_NEED_START_CAMERA";
	public static final String PSDK_NEED_CALLBACK_CALL_WAITING = "PSDK_NEED_CALLBACK_CALL_WAITING";
	public static final String PSDK_NEED_SPEAKER_MUTE_WHEN_START_VOICE = "PSDK_NEED_SPEAKER_MUTE_WHEN_START_VOICE";

	/**
	 * Shared default codec lists, assigned after the static block above. Package-private, so other
	 * packages reach them only through getDefCodeStrings, which hands out these same mutable
	 * instances.
	 */
	final static ArrayList DEF_AUDIO_CODES = new DefaultAudioCodes();

	final static ArrayList DEF_VIDEO_CODES = new DefaultVideoCodes();

	/**
	 * Defaults below pair with the key of the same base name. Defaults set from literals are
	 * compile-time constants that the compiler copies into calling classes, so changing one takes
	 * effect only after those callers are recompiled.
	 */
	public final static boolean DEFAULT_VSIP_RESOLUTION_CONTROL = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_QOS = false;
	public static final String DEFAULI_PASSWD = "";
	public static final boolean DEFAULT_VSIP_IS_OPEN_FEC = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_FORCED_VOICE = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_CALL_WAIT = true;
	public static final boolean DEFAULT_VSIP_MANUAL_INCOMING_RING = false;
	public static final boolean DEFAULT_VSIP_MANUAL_INCOMING_VIRABATE = false;
	public static final boolean DEFAULT_VSIP_MANUAL_RINGMODE = false;
	public static final boolean DEFAULT_VSIP_MISSEDCALL_TONE = false;
	/**
	 * Not a compile-time constant: the system property sys.xoa.ipcall is read once, while this
	 * class initializes, with true passed as the fallback; later changes to the property are not
	 * seen by this field.
	 */
	public static final boolean DEFAULT_VSIP_ENABLE_IPCALL = SystemProperties.getBoolean("sys.xoa.ipcall", true);
	public static final boolean DEFAULT_VSIP_IS_OPEN_SECURE_SESSION = false;
	public static final boolean DEFAULT_VSIP_ERROR_CONCEAL = false;
	public static final int DEFAULT_VSIP_SESSION_TIMER_REFRESHER = 2;
	public static final boolean DEFAULT_VSIP_IS_OPEN_SESSION_TIMER = false;
	public static final boolean DEFAULT_VSIP_COLOR_ENHANCEMENT = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_CHOOSE_OUTGOING_LINE = false;
	/**
	 * Named like the boolean switches, yet this default and those for TMMBR, NACK_PLI and FIR are
	 * ints, so those settings must be read and written as integers; reading one as a boolean would
	 * not match.
	 */
	public static final int DEFAULT_VSIP_IS_OPEN_SIP_INFO = 0;
	public static final String DEF_EMPTY = "";
	public static final int DEFAULT_VSIP_H246_IDR = 60;
	/**
	 * The name-server defaults are literal IPv4 addresses rather than host names, so reaching them
	 * does not itself need name resolution, unlike the STUN default, which is a host name.
	 */
	public static final String DEFAULT_VSIP_STUN_SERVER = "stun.counterpath.com";
	public static final String DEFAULT_VSIP_SIP_NAME_SERVER = "223.6.6.6";
	public static final String DEFAULT_VSIP_SIP_BAK_NAME_SERVER = "8.8.8.8";
	public static final String DEFAULT_VSIP_USER_AGENT = "APP1.0";
	/**
	 * 5060 is the registered SIP port; TCP and UDP have separate port spaces, so both can listen
	 * on the same number at once.
	 */
	public static final int DEFAULT_VSIP_UDP_PORT = 5060;
	public static final int DEFAULT_VSIP_TCP_PORT = 5060;
	/**
	 * 101 lies in the RTP dynamic payload range 96 to 127, as do the H264 (104) and VP8 (102)
	 * defaults; dynamic values used in one session must stay distinct so each payload maps to a
	 * single codec.
	 */
	public static final int DEFAULT_VSIP_RFC2833_PAYLOAD = 101;
	/**
	 * 50000 is even, matching the RTP convention of an even RTP port with RTCP on the next odd
	 * one.
	 */
	public static final int DEFAULT_VSIP_RTP_PORT = 50000;
	/**
	 * 34 is the static RTP payload type assigned to H263, unlike the dynamic values chosen for
	 * H264 and VP8.
	 */
	public static final int DEFAULT_VSIP_H263_PAYLOAD = 34;
	public static final int DEFAULT_VSIP_H264_PAYLOAD = 104;
	public static final int DEFAULT_VSIP_VP8_PAYLOAD = 102;
	public static final int DEFAULT_VSIP_MEDIA_FEEDBACK = 0;
	public static final int DEFAULT_VSIP_MEDIA_VIDEO_PROTECTION = 0;
	/**
	 * 1300 leaves 200 bytes of headroom below the common 1500-byte Ethernet MTU.
	 */
	public static final int DEFAULT_VSIP_RTP_MTU = 1300;
	public static final String DEFAULT_VSIP_PHONENUM_PREFIX = "";
	public static final int DEFAULT_VSIP_KEEP_ALIVE_PARA = 15;
	public static final boolean DEFAULT_VSIP_IS_OPEN_NACK = true;
	public static final boolean DEFAULT_VSIP_IS_OPEN_TELNET = true;
	public static final boolean DEFAULT_VSIP_IS_OPEN_VP8_RPSL = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_VP8_DBC = true;
	public static final int DEFAULT_VSIP_IS_OPEN_TMMBR = 0;
	public static final boolean DEFAULT_VSIP_IS_OPEN_VOE_PLAYOUT = true;
	public static final boolean DEFAULT_VSIP_IS_OPEN_ICE = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_NS = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_AGC = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_CNG = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_VAD = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_TCP = true;
	public static final String DEFAULT_VSIP_ACL_ADDRESS = "";
	public static final boolean DEFAULT_VSIP_ENABLE_ACL = false;
	public static final boolean DEFAULT_NETWORK_USE_WIFI = true;
	public static final boolean DEFAULT_NETWORK_USE_3G = true;
	public static final String DEFAULT_VSIP_PSTN_PHONENUM = "";
	public static final boolean DEFAULT_VLAN_LAN_PORT_ENABLE = false;
	public static final boolean DEFAULT_VLAN_PC_PORT_ENABLE = false;
	/**
	 * VLAN IDs default to the String "1" while priorities are ints, so the two keys are stored
	 * with different types. The 802.1Q priority field is three bits wide, holding 0 to 7, and the
	 * ID field twelve bits.
	 */
	public static final int DEFAULT_VLAN_LAN_PORT_PRIORITY = 0;
	public static final String DEFAULT_VLAN_LAN_PORT_ID = "1";
	public static final int DEFAULT_VLAN_PC_PORT_PRIORITY = 0;
	public static final String DEFAULT_VLAN_PC_PORT_ID = "1";
	public static final boolean DEFAULT_PNP_ENABLE = false;
	public static final int DEFAULT_XT_BLF_EXPIRES = 600;
	public static final String DEFAULT_EAB_SERVER = "";
	public static final String DEFAULT_EAB_USERNAME = "";
	public static final int DEFAULT_EAB_PORT = 8081;
	public static final String DEFAULT_EAB_PASSWD = "";
	public static final String DEFAULT_TLS_CA_FILE = "";
	public final static boolean DEFAULT_DO_NOT_DISTURB = false;
	/**
	 * In LDAP prefix notation, (|a b) matches when either part matches. This filter nests three
	 * ORs over cn, mobile, givenName and sn.
	 */
	public final static String DEFAULT_LDAP_CONTACT_FILTER = "(|(|(|(cn=%)(mobile=%))(givenName=%))(sn=%))";
	/**
	 * The in-call and out-call filters are identical ORs of the cn and mobile tests, the innermost
	 * pair of the contact filter above.
	 */
	public final static String DEFAULT_LDAP_INCALL_FILTER = "(|(cn=%)(mobile=%))";
	public final static String DEFAULT_LDAP_OUTCALL_FILTER = "(|(cn=%)(mobile=%))";
	/**
	 * A space-separated list of two attributes, unlike the single attribute for numbers below.
	 */
	public final static String DEFAULT_LDAP_NAME_ENTRY = "sn cn";
	public final static String DEFAULT_LDAP_NUM_ENTRY = "mobile";
	/**
	 * 389 is the standard LDAP port.
	 */
	public final static int DEFAULT_LDAP_PORT = 389;
	public final static int DEFAULT_LDAP_TIME_OUT = 10;
	public final static int DEFAULT_LDAP_TYPE = 0;
	/**
	 * In LDAP syntax a leading * makes these substring matches, selecting values that end with the
	 * text after it, where the contact and call filters use exact equality.
	 */
	public final static String DEFAULT_LDAP_NUMBER_FILTER = "(mobile=*%)";
	public final static String DEFAULT_LDAP_NAME_FILTER = "(cn=*%)";
	public final static String DEFAULT_LDAP_BASE = "";
	public final static String DEFAULT_LDAP_BIND_DN = "";
	public final static String DEFAULT_LDAP_HOST = "";
	public final static String DEFAULT_LDAP_PASSWD = "";
	public final static boolean DEFAULT_IS_PASSWD_VERIFIED = false;
	public final static boolean DEFAULT_XOA_ENABLE_CENTER_CALL = true;
	public final static boolean DEFAULT_XOA_ENABLE_HANDSET_CALL = true;
	public final static boolean DEFAULT_XOA_ENABLE_PATTERN_CALL = true;
	public final static boolean DEFAULT_XOA_ENABLE_POUND_CALL = true;
	public final static boolean DEFAULT_XOA_ENABLE_TIMEOUT_CALL = true;
	public final static int DEFAULT_XOA_TIMEOUT_CALL_TIME = 5;
	public final static boolean DEFAULT_XOA_ENABLE_TIMEOUT_BACK = true;
	public final static int DEFAULT_XOA_TIMEOUT_BACK_TIME = 25;
	public final static String DEFAULT_HOT_NUMBER = "";
	public static final int DEFAULT_VSIP_CALL_SRTP = 1;
	public static final int DEFAULT_VSIP_TELNET_PORT = 5088;
	public static final boolean DEFAULT_VSIP_IS_OPEN_TRANSFORM = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_I_FRAME_RETRANSMISSION = false;
	public static final int DEFAULT_VSIP_OUTGOING_LINE = 1;
	public static final int DEFAULT_VSIP_H264_PACKAGE_MODE = 1;
	public static final int DEFAULT_VSIP_H264_PROFILE = 0;
	/**
	 * The level is a String such as "3.0", while the profile beside it is an int, so the two keys
	 * are read with different types.
	 */
	public static final String DEFAULT_VSIP_H264_LEVEL = "3.0";
	public static final boolean DEFAULT_VSIP_H264_HARDWARE_ENDEC_ACCELERATION = false;
	public static final boolean DEFAULT_VSIP_H264_HARDWARE_DECODEC_ACCELERATION = false;
	/**
	 * Minimum and maximum are both 30, so by default the range collapses to a single value; any
	 * change should keep the minimum at or below the maximum.
	 */
	public static final int DEFAULT_VSIP_DBC_MIN_BR = 30;
	public static final int DEFAULT_VSIP_DBC_MAX_BR = 30;
	public static final boolean DEFAULT_VSIP_IS_OPEN_DEFAULT_VIDEO_CALL = true;
	public final static int DEFAULT_VSIP_AEC_MODE = 1;
	public final static int DEFAULT_VSIP_AEC_LEVEL = 4;
	public final static int DEFAULT_VSIP_DTMF_MODE = 4;
	public static final int DEFAULT_VSIP_CUSTOM_CAMERA_ORIENTATION = -1;
	/**
	 * 26 is the AF31 DSCP class. DSCP fills the top six bits of the IP TOS byte, so 26 shifted
	 * left by two gives TOS 104 (0x68). Signalling and RTP share this value by default.
	 */
	public static final int DEFAULT_VSIP_DSCP_VAL = 26;
	public static final int DEFAULT_VSIP_TAIL_LENGTH = 0;
	public static final int DEFAULT_VSIP_RTP_DSCP_VAL = 26;
	public static final int DEFAULT_VSIP_USER_VIDEO_DIR = 0;
	public static final boolean DEFAULT_VSIP_IS_OPEN_AGC_SEND = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_AGC_RECV = false;
	public static final int DEFAULT_VSIP_VIDEO_IMAGE_QUALITY = 2;
	public final static int DEFAULT_VSIP_IS_OPEN_NACK_PLI = 1;
	public final static int DEFAULT_VSIP_IS_OPEN_FIR = 1;
	public static final int DEFAULT_VSIP_AGC_TARGET = 3;
	public static final int DEFAULT_VSIP_HOME_ZONE = 0;
	public static final int DEFAULT_VSIP_DIALING_MATCH_TYPE = 1;
	public static final boolean DEFAULT_VSIP_SHOW_HMT_MARK = true;
	public static final String DEFAULT_VSIP_CALLER_LOCATION = "";
	public static final boolean DEFAULT_VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_CALL_PACKETS_WITH = false;
	public static final int DEFAULT_VSIP_MEETING_CALL_TYPE = 0;
	public static final int DEFAULT_VSIP_MEETING_CALL_TIMEOUT_TIME = 30;
	public static final boolean DEFAULT_VSIP_AUTO_RECORDING = false;
	public static final boolean DEFAULT_VSIP_AUTO_ANSWER = false;
	public static final boolean DEFAULT_VSIP_IS_OPEN_KEEP_ALIVE = false;
	public static final String DEFAULT_LONG_DISTANCE_MOBILE_PREFIX = "";

	public static final boolean DEFAULT_VSIP_100_REL = false;
	/**
	 * Minimum 90 sits below maximum 100; any change to either should keep the minimum at or below
	 * the maximum.
	 */
	public static final int DEFAULT_VSIP_MAX_SESSION_TIMER = 100;
	public static final int DEFAULT_VSIP_MIN_SESSION_TIMER = 90;
	public static final boolean DEFAULT_VSIP_IS_OPEN_KEY_TONE = true;

}
