/*
 * Maps numeric device type codes, given as ints or their decimal strings, to avatar icon
 * drawables, border colors and offline message strings. It also checks whether a stored device's
 * version is recent enough. The int overloads convert with String.valueOf and delegate to the
 * string-based checks. Version checks look up a DeviceRecord through DeviceManager by address and
 * owner jid, read its version from ownerId, and compare it using Version.
 */
package com.sn.shome.lib.utils;

import android.content.Context;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.entity.DeviceRecord;

public class DeviceTypeUtils {
	public static String[] audioExtensions = { "acc", "ogg", "mp3", "wma", "ape", "flac", "wav", "m4a", "m4r", "mmf", "amr", "mp2" };
	public static String[] wordExtensions = { "docx", "doc" };
	public static String[] imageExtensions = { "bmp", "gif", "jpeg", "png", "jpg", "ico", "tif", "pcx", "tga" };
	public static String[] pptExtensions = { "ppt", "pps", "pptx", "ppsx", "pptm", "potx", "potm", "ppam" };
	public static String[] videoExtensions = { "3gp", "avi", "mp4", "mkv", "mpg", "vob", "flv", "swf", "mov" };
	public static String[] excelExtensions = { "xls", "xlsx" };
	public static String[] archiveExtensions = { "zip", "rar" };
	public static String[] textExtensions = { "xml", "txt", "rc", "prop" };

	public static enum IconSize {
		bigNoBorder,
		smallNoBorder
	}
	
	public static int iconResource(int deviceType, IconSize size) {
		int res = iconResourceForType(String.valueOf(deviceType), size);
		return res;		
	}

	public static int borderColor(Context context, int deviceType) {
		int color = borderColorByType(context, String.valueOf(deviceType));
		return color;
	}
	
	/**
	 * Type 3 gets its own color. Codes 20 to 22, camera codes 51 to 55, 32, 42, 11 and 255 get the
	 * device color. Every other type, including 31 and 41, gets the default border. deviceType
	 * must not be null, because isDeviceTypeCode calls isEmpty on it once the first check fails.
	 */
	public static int borderColorByType(Context context, String deviceType) {
		int color = 0;

		if (String.valueOf(3).equals(deviceType))
			color = context.getResources().getColor(Resources2.Colors.circle_image_border_gwsh);
		else if (isDeviceTypeCode(deviceType) || isThirdCameraCode(deviceType) 
					|| isLiveCamCode(deviceType) 
					|| String.valueOf(11).equals(deviceType)
					 || String.valueOf(255).equals(deviceType)) {
			color = context.getResources().getColor(Resources2.Colors.circle_image_border_device);
		}  else {
			color =  context.getResources().getColor(Resources2.Colors.circle_image_border);
		}	
		 
		return color;
	}

	
	/**
	 * Every branch picks the 160 variant for bigNoBorder and the 96 variant for any other size, so
	 * size must not be null. Codes 1, 61 and 62 map to the gw icons, 2 to gwu and 11 to ipc. Codes
	 * 51 to 55 map to the third camera icons, and 31, 32, 41 and 42 to the livecam icons. 0,
	 * anything else and null map to the user icons.
	 */
	public static int iconResourceForType(String deviceType, IconSize size) {
		int res = Resources2.Drawables.default_icon_user96;
		if (String.valueOf(1).equals(deviceType)
		    || String.valueOf(61).equals(deviceType) 
			 || String.valueOf(62).equals(deviceType)) {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_gw160;
			}
			else {
				res = Resources2.Drawables.default_icon_gw96;
			}

		} else if (String.valueOf(2).equals(deviceType)) {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_gwu160;
			} else {
				res = Resources2.Drawables.default_icon_gwu96;
			}
		} else if (String.valueOf(0).equals(deviceType)) {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_user160;
			} else {
				res = Resources2.Drawables.default_icon_user96;
			}
		} else if (String.valueOf(11).equals(deviceType)) {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_ipc160;
			} else {
				res = Resources2.Drawables.default_icon_ipc96;
			}
		} else if (isThirdCameraCode(deviceType)) {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_third_camera160;
			} else {
				res = Resources2.Drawables.default_icon_third_camera96;
			}
		} else if (isNvrCode(deviceType) || isLiveCamCode(deviceType)) {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_livecam160;
			} else {
				res = Resources2.Drawables.default_icon_livecam96;
			}
		} else {
			if (size.equals(IconSize.bigNoBorder)) {
				res = Resources2.Drawables.default_icon_user160;
			}
			else {
				res = Resources2.Drawables.default_icon_user96;
			}
		}
		
		return res;
	}

	/**
	 * True for exactly the values 2 through 10, unlike isDeviceTypeCode, which matches only 20, 21
	 * and 22.
	 */
	public static boolean isDeviceType(int type) {
		return (type == 3
				|| type == 2
				|| type == 4
				|| type == 6
				|| type == 5
				|| type == 7
				|| type == 9 
				|| type == 8
				|| type == 10);
	}
	
	public static boolean supportsNewProtocol(Context context, String ownerJid, String address) {
		boolean ret = false;
		if (context == null || (address == null && ownerJid == null))
			return ret;
		
		DeviceManager manager = DeviceManager.getInstance(context);
		DeviceRecord gw = manager.getMessage(address, ownerJid);
		if (gw != null && gw.type == 1) {
			// a gateway of type 1 needs a version newer than 2.4.1.7
			if (gw.ownerId != null) {
				Version currentVer = new Version(gw.ownerId);
				Version supportVer = new Version("2.4.1.7");
				ret = currentVer.isNewerThan(supportVer);
			}
		} else if (gw != null && isDeviceTypeValue(gw.type)) {
			ret = true;
		} 
		
		return ret;
	}
	
	public static boolean isGwVersionSupported(Context context, 
											   String type,
											   String ownerJid, 
	                                           String address) {
        boolean ret = false;

        if (context == null || type == null || (address == null && ownerJid == null))
        	return ret;
        
        // Only the type string "GW" is checked; any other type returns false.
        if (type.equals("GW")) {
        	ret = supportsNewProtocol(context, ownerJid, address);		
		} 
		
		return ret;
	}
	
	public static boolean isDeviceTypeValue(Integer type) {
		// Concatenation turns a null Integer into "null", which matches no code, so null gives
		// false rather than throwing.
		return isDeviceTypeCode("" + type);
	}
	
	public static boolean isDeviceTypeCode(String type) {
		boolean isDt = false;
			
		if (!type.isEmpty() && specialTypeCodes != null) {
			for (int i = 0; i < specialTypeCodes.length; i++) {
					if (specialTypeCodes[i].equals(type)) {
						isDt = true;
						break;
				}
			}
		} 
		return isDt;
	}
	
	public static final String [] specialTypeCodes = 
	{
		String.valueOf(20), 
		String.valueOf(21),
		String.valueOf(22)
	};

	
	/**
	 * Maps a status code to an offline message string resource. Codes other than 2, 4, 5, 7, 8, 9
	 * and 10 return -1, which callers must check before using it as a resource id.
	 */
	public static int offlineMessageRes(int type) {
		int res = -1;
		switch(type) {
			case 2: {
				res = Resources2.Strings.network_disabled;
				break;
			}
			
			case 4: {
				res = Resources2.Strings.gw_version_lower;
				break;
			}
			
			case 5: {
				res = Resources2.Strings.gw_offline;
				break;
			}
			
			case 7: {
				res = Resources2.Strings.ns_offline;
				break;
			}
			
			case 8: {
				res = Resources2.Strings.sw_offline;
				break;
			}
			
			case 9: {
				res = Resources2.Strings.ne200_offline;
				break;
			}
			
			case 10: {
				res = Resources2.Strings.sns_offline;
				break;
			}
		}
		return res;

	}	
	
	/**
	 * True when the stored version string equals versionMin exactly or parses as strictly newer.
	 * Because the comparison works on parsed parts, "2.4" against "2.4.0" gives false, while
	 * "2.4.0" against "2.4" gives true. A missing record or a null version gives false.
	 */
	public static boolean isVersionMatch(Context context, String ownerJid, String address, String versionMin) {
		boolean isMatch = false;
		if (context == null || (address == null && ownerJid == null)) 
			return isMatch;
		
		DeviceManager manager  = DeviceManager.getInstance(context);
		DeviceRecord device = manager.getMessage(address, ownerJid);
		if (device == null)
			return isMatch;
		String rcvVersion = device.ownerId;
		
		if (rcvVersion != null) {
			if (rcvVersion.equals(versionMin)) {
		        isMatch = true;
	        } else {
		        Version curVersion = new Version(rcvVersion);
		        Version minVersion = new Version(versionMin);
		        isMatch = curVersion.isNewerThan(minVersion);
	        }
        }
		return isMatch;
	}
	
	public static boolean isThirdCameraCode(String type) {
		return (String.valueOf(55).equals(type)  
				|| String.valueOf(54).equals(type)
				|| String.valueOf(53).equals(type)
				|| String.valueOf(51).equals(type)
				|| String.valueOf(52).equals(type));
	}
	
	public static boolean isThirdCamera(int type) {
		return isThirdCameraCode(String.valueOf(type));
	}
	
	public static boolean isLiveCamCode(String type) {
		return String.valueOf(32).equals(type) || String.valueOf(42).equals(type);
	}
	
	public static boolean isLiveCam(int type) {
		return isLiveCamCode(String.valueOf(type));
	}
	
	public static boolean isNvrCode(String type) {
		return String.valueOf(31).equals(type) || String.valueOf(41).equals(type);
	}
	
	public static boolean isIpc(int type) {
		return isIpcCode(String.valueOf(type));
	}
	
	public static boolean isIpcCode(String type) {
		return String.valueOf(11).equals(type);
	}

	public static boolean isVersionAtLeast(Context context, String ownerJid, String address, String versionMin) {
		return isVersionMatch(context, ownerJid, address, versionMin);
	}
}
