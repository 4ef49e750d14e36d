package com.sn.shome.utils;

import android.content.Context;

import java.util.Locale;

public class IdentifierUtils {

	/**
	 * get the id about the string, pattern what you want about string in xml
	 * 
	 * @param id the string of identifier for xml
	 */
	public static int getStringIdentifier(Context context, String id) {
		return context.getResources().getIdentifier(id, "string", context.getPackageName());
	}

	/**
	 * 
	 * get identifier for string about area name
	 * 
	 * @param nativeId the type for the area, using is the suffix for the area name string
	 */
	public static String getAreaName(Context context, String nativeId) {
		if (nativeId == null || context == null)
			return null;
		// Stays -1 only when the lookup throws; for nativeId "5" the looked-up string name is
		// AreaType_5.
		int id = -1;
		try {
			id = getStringIdentifier(context, makeupAreaNameId(nativeId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getIdentifier returns 0 when no such resource exists
		return id != -1 && id != 0 ? context.getString(id) : null;
	}

	/**
	 * Get drawable id by name.
	 */
	public static int getDrawableIdentifier(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
	}

	/**
	 * get identifier for drawable about area name
	 * 
	 * @param areaType the type for the area, used in the name of the selected area icon
	 */
	public static int getAreaDrawable(Context context, String areaType) {
		if (areaType == null || context == null)
			return -1;
		int id = -1;
		try {
			id = getDrawableIdentifier(context, makeupAreaDrawableId(areaType));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null input or a thrown lookup gives -1, but a drawable that does not exist gives 0.
		return id;
	}

	private static String makeupAreaNameId(String nativeId) {
		return "AreaType_" + nativeId;
	}

	private static String makeupAreaDrawableId(String type) {
		// Type "Kitchen" maps to area_ic_type_kitchen_selected; lowercasing follows the device's
		// default locale.
		return "area_ic_type_" + type.toLowerCase(Locale.getDefault()) + "_selected";
	}
}
