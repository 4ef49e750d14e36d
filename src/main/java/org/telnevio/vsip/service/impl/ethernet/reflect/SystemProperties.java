/*
 * Each getter looks up android.os.SystemProperties by reflection on every call and invokes its
 * static method of the same name with key and default; any exception on the way, such as the class
 * being absent in a plain JVM test, returns def instead.
 */
package org.telnevio.vsip.service.impl.ethernet.reflect;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties; where that
 * is not to be had, the default is returned.
 */
public final class SystemProperties {
	private SystemProperties() {
	}

	public static boolean getBoolean(String key, boolean def) {
		try {
			Method m = Class.forName("android.os.SystemProperties").getMethod("getBoolean", String.class, boolean.class);
			return (Boolean) m.invoke(null, key, def);
		} catch (Exception e) {
			return def;
		}
	}

	public static int getInt(String key, int def) {
		try {
			Method m = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
			return (Integer) m.invoke(null, key, def);
		} catch (Exception e) {
			return def;
		}
	}
}
