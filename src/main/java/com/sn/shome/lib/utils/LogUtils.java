/*
 * Writes Android log lines under the fixed tag VHOME. Each method passes only when logLevel is at
 * least its own level, from error at 1 up to verbose at 5. Messages are prefixed with the caller
 * name, cut after its last dot and put in brackets; null messages are dropped.
 */
package com.sn.shome.lib.utils;

public class LogUtils {

    // 1 = error only, up to 5 = verbose
    private static int logLevel = 1;

    private static String logTag = "VHOME";

    public static void verbose(String className, String message) {
        if (logLevel >= 5) {
            if (message != null) {
                android.util.Log.v(logTag, formatMessage(className, message));
            }
        }
    }

    public static void debug(String className, String message) {
        if (logLevel >= 4) {
            if (message != null) {
                android.util.Log.d(logTag, formatMessage(className, message));
            }
        }
    }

    public static void info(String className, String message) {
        if (logLevel >= 3) {
            if (message != null) {
                android.util.Log.i(logTag, formatMessage(className, message));
            }
        }
    }

    public static void warning(String className, String message) {
        if (logLevel >= 2) {
            if (message != null) {
                android.util.Log.w(logTag, formatMessage(className, message));
            }
        }
    }

    public static void error(String className, String message) {
        if (logLevel >= 1) {
            if (message != null) {
                android.util.Log.e(logTag, formatMessage(className, message));
            }
        }
    }

    private static String formatMessage(String className, String message) {

        // Example: "com.sn.Foo" gives "[Foo]" before the message. A name with no dot, or whose
        // only dot comes first, is kept whole.
        int idx = className.lastIndexOf('.');
        int tagIdx = (idx > 0) ? idx + 1 : 0;

        StringBuilder sb = new StringBuilder();
        sb.append("[").append(className.substring(tagIdx)).append("]");
        sb.append(message);

        return sb.toString();
    }

    /** Debug-level line, as log(tag, msg) is called. */
    public static void log(String className, String message) {
        // At the default logLevel of 1 this prints nothing.
        debug(className, message);
    }
}
