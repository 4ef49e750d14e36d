/*
 * Reads and writes app settings in one private SharedPreferences file. Most accessors are static
 * and reopen that file through VsipApplication.getContext() on every call, so the application
 * context must exist before they run. The float pair instead uses the preferences and editor
 * opened by the constructor. The string, boolean, int and float setters also record each key in a
 * per-type in-memory map, which gPrefClass consults. INVOKE_PARSE is a fixed table from setting
 * keys to method names.
 */
package org.telnevio.vsip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.telnevio.vsip.VsipApplication;
import org.telnevio.vsip.VsipNativeService;

public class SharedpreferencesUtil {
	
	private static final String TAG = VsipNativeService.class.getCanonicalName();
	
	/**
	 * Each map is an anonymous HashMap subclass that starts empty. Only its matching setter fills
	 * it, so it holds keys written since start-up, not what is on disk.
	 */
	public static final HashMap STRING_PREFS = new HashMap() {

	};

	private static final HashMap BOOLEAN_PREFS = new HashMap() {
		// Needed because the anonymous subclass inherits Serializable from HashMap.
		private static final long serialVersionUID = 1L;

	};

	private static final HashMap FLOAT_PREFS = new HashMap() {
		private static final long serialVersionUID = 1L;

	};

	private static final HashMap INT_PREFS = new HashMap() {
		private static final long serialVersionUID = 1L;

	};

	/**
	 * Maps preference keys to the names of the methods that apply them.
	 */
	public static final HashMap INVOKE_PARSE = new HashMap() {
		{
			// Each put in this initializer replaces any earlier mapping for the same key.
			put("LDAP_HOST", "setLdapHost");
			put("LDAP_PORT", "setLdapPort");
			put("LDAP_PASSWD", "setLdapPasswd");
			put("LDAP_BIND_DN", "setLdapBindDn");
			put("LDAP_NAME_ENTRY", "setLdapNameEntry");
			put("LDAP_NUM_ENTRY", "setLdapNumEntry");
			put("LDAP_INCALL_FILTER", "setLdapIncallFilter");
			put("LDAP_OUTCALL_FILTER", "setLdapOutcallFilter");
			put("LDAP_CONTACT_FILTER", "setLdapContactFilter");

			put("VSIP_H246_IDR", "setIDR");
			put("VSIP_H264_LEVEL", "setLevel");
			put("VSIP_H264_PROFILE", "setProfile");
			put("VSIP_ENABLE_ACL", "setACL");
			put("VSIP_ENABLE_ACL", "setACL");
			put("VSIP_LOG_LEVEL", "setLogLevel");
			put("VSIP_DTMF_MODE", "setDTMFMode");
			put("VSIP_VIDEO_IMAGE_QUALITY", "setImageQuality");
			put("VSIP_H264_PACKAGE_MODE", "setH264PackageMode");
			put("VSIP_RESOLUTION_CONTROL", "setOpenResolutionControl");
			put("VSIP_ERROR_CONCEAL", "setOpenErrorConceal");

			put("VSIP_DBC_MIN_BR", "setDBCMinBr");
			put("VSIP_DBC_MAX_BR", "setDBCMaxBr");
			put("VSIP_IS_OPEN_VP8_DBC", "setOpenDBC");
			put("VSIP_IS_OPEN_VP8_RPSL", "setOpenVP8RPSI");
			put("VSIP_IS_OPEN_FIR", "setOpenFir");
			put("VSIP_IS_OPEN_TMMBR", "setOpenTmmbr");
			put("VSIP_IS_OPEN_NACK_PLI", "setOpenNackPli");
			put("VSIP_IS_OPEN_NACK", "setOpenNACK");
			put("VSIP_IS_OPEN_FEC", "setOpenFEC");
			put("VSIP_IS_OPEN_CNG", "setOpenCNG");

			put("RESTART_TRANSPORT", "restartTransport");
			put("DO_NOT_DISTURB", "setDisturb");
			put("RESET_SIP_NAMESERVER", "resetSipNameServer");
			put("RESET_AUDIO_CODECS", "resetAudioCodecs");
			put("RESET_VIDEO_CODECS", "resetVideoCodecs"); 
			put("VSIP_RFC2833_PAYLOAD", "setRFC2833");
			put("VSIP_H264_PAYLOAD", "setH264PAYLOAD");
			put("RESET_SESSION_TIMMER", "resetSessionTimmer");
		}
	};

	// Shared prefs
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Opens the same file as the static methods. The editor kept here is reused by every
	 * setFloatValue call.
	 */
	public SharedpreferencesUtil() {
		this.context = VsipApplication.getContext();
		preferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Checks the maps in the order string, boolean, float, int and returns the first hit. Int keys
	 * give the primitive int.class, while the others give wrapper classes. Long keys and unknown
	 * keys give null.
	 */
	public static Class gPrefClass(String key) {
		if (STRING_PREFS.containsKey(key)) {
			return String.class;
		} else if (BOOLEAN_PREFS.containsKey(key)) {
			return Boolean.class;
		} else if (FLOAT_PREFS.containsKey(key)) {
			return Float.class;
		} else if (INT_PREFS.containsKey(key)) {
			return int.class;
		}else {
			return null;
		}
	}

	public void resetAllDefaultValues() {

	}

	public JSONObject serializeSipSettings() {
		JSONObject json = new JSONObject();
		return json;
	}

	// Get boolean preferences by a given key.
	public static boolean getBooleanValue(String key, boolean dft) {
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		// Returns dft when the key is absent. A key stored with another type makes getBoolean
		// throw ClassCastException.
		return mPreferences.getBoolean(key, dft);
	}

	// Set boolean preferences by a given key.
	public static void setBooleanValue(String key,boolean value){
		BOOLEAN_PREFS.put(key, value);
		//Call android default apis.
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

	public static int getIntValue(String key, int dft) {
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		return mPreferences.getInt(key, dft);
	}

	public static void setIntValue(String key,int var){
		INT_PREFS.put(key, var);
		//Call android default apis.
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, var);
		editor.commit();
	}

	/**
	 * Deletes the key from the file only. The type maps keep it, so gPrefClass still reports its
	 * type.
	 */
	public static void remove(String key){
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public static long getLongValue(String key, long dft){
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		return mPreferences.getLong(key, dft);
	}
	
	/**
	 * Unlike the other setters, this one records the key in no type map.
	 */
	public static void setLongValue(String key,long linkTime){

		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, linkTime);
		editor.commit();
	}
	
	public static String getStringValue(String key,String dft){
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		return mPreferences.getString(key, dft);
	}

	public static void setStringValue(String key,String value){
		STRING_PREFS.put(key, value);
		Context context = VsipApplication.getContext();
		SharedPreferences mPreferences = context.getSharedPreferences(
				"SHARED_PREF_TELNEVIO_VSIP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * This needs an instance made by the constructor, because it reads through the preferences
	 * field.
	 */
	public Float getFloatValue(String key, float dft) {
		return preferences.getFloat(key, dft);
	}
	
	public void setFloatValue(String key,float var){
		FLOAT_PREFS.put(key, var);
		editor.putFloat(key, var);
		editor.commit();
	}
	
	private static File getSubFolder(Context context, String folder, boolean forceCache) {
        File parentFolder = getStorageFolder(context, forceCache);
        if (parentFolder != null) {
            File subFolder = new File(parentFolder.getAbsoluteFile() + File.separator + folder);
            subFolder.mkdirs();
            return subFolder;
        }
        return null;
    }
	
	/**
	 * Prefers external storage, but uses the app cache directory when external storage is not
	 * writable or forceCache is set. It creates a fixed subfolder if missing, and returns null
	 * when the chosen parent is not writable.
	 */
	private static File getStorageFolder(Context context, boolean forceCache) {
        File parentFolder = Environment.getExternalStorageDirectory();
        if (!parentFolder.canWrite() || forceCache) {
            parentFolder = context.getCacheDir();
        }
        if (parentFolder.canWrite()) {
            File subFolder = new File(parentFolder.getAbsolutePath() + File.separator + "CSipSimple");
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
            return subFolder;
        }
        return null;
	}

}
