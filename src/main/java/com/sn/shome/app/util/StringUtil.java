/*
 * Small string checks and a time conversion used across the app.
 */
package com.sn.shome.app.util;

import java.util.List;

public class StringUtil {
	/**
	 * Only space, tab, CR and LF count as blank: "  \t" is blank, and " x" is not. Other
	 * whitespace, such as a form feed, counts as content.
	 */
	public static boolean isBlank(String value) {
		boolean v = false;
		if (value == null || "".equals(value)) {
			v = true;
		} else {
			int length = value.length();
			char c;
			for (int i = 0; i < length; i++) {
				c = value.charAt(i);
				if ((c != ' ') && (c != '\t') && (c != '\r')
						&& (c != '\n')) {
					return v;
				}
			}
			v = true;
		}
		return v;
	}
	
	/**
	 * Two nulls are equal, and "a" compared with null is not.
	 */
	public static boolean isEqualNullable(String str1, String str2) {
		if (str1 == null && str2 ==  null) {
			return true;
		} else if (str1 != null && str1.equals(str2)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A null name gives false without reading the list; a non-null name requires a non-null list.
	 */
	public static boolean containsString(List<String> sceneList, String name) {
		if (name != null) {
			for (String str : sceneList) {
				if (name.equals(str)) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * "1:30" gives 1*60+30 = "90", and "2:5:9" gives "125" because extra parts are ignored. Input
     * with no colon or with non-numbers prints the stack trace and returns null.
     */
    public static String timeToMinutes(String value) {
        String minutes = null;
        try {
            String[] arr = value.split(":");
            minutes = String.valueOf(Integer.valueOf(arr[0]) * 60 + Integer.valueOf(arr[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return minutes;
    }
}
