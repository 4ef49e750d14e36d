/*
 * Wraps android.util.Log so that each call logs only when its level flag is set, and otherwise
 * returns -1 instead of Log's result. The flags are computed once, from minLevel ERROR, so only
 * error and assertEnabled start true.
 */
package com.torsazo.logging;

import android.util.Log;

/**
 * Level-gated wrapper around {@link Log}. Messages below {@link Logger#minLevel}
 * are not logged and the call returns -1.
 */
public class Logger {
    private static enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT
    }

    /**
     * Must stay above the flags: static initializers run in order, and isLoggable would otherwise
     * read a null minLevel.
     */
    private static LogLevel minLevel = LogLevel.ERROR;

    /**
     * Public and mutable, so callers can flip a level at run time; nothing recomputes the flags.
     */
    public static boolean verbose = isLoggable(LogLevel.VERBOSE);

    public static boolean debug = isLoggable(LogLevel.DEBUG);

    public static boolean info = isLoggable(LogLevel.INFO);

    public static boolean warn = isLoggable(LogLevel.WARN);

    public static boolean error = isLoggable(LogLevel.ERROR);

    public static boolean assertEnabled = isLoggable(LogLevel.ASSERT);

    private static boolean isLoggable(LogLevel level) {
        // Compares ordinals: ERROR (4) against DEBUG (1) is positive, giving false; against ASSERT
        // (5) it is negative, giving true.
        return minLevel.compareTo(level) <= 0;
    }

    public static int debug(final String tag, final String msg) {
        return debug ?
                Log.d(tag, msg) : -1;
    }

    public static int info(final String tag, final String msg) {
        return info ?
                Log.i(tag, msg) : -1;
    }

    public static int warn(final String tag, final String msg) {
        return warn ?
                Log.w(tag, msg) : -1;
    }

    public static int warn(final String tag, final String msg, final Throwable throwable) {
        return warn ?
                Log.w(tag, msg, throwable) : -1;
    }

    public static int error(final String tag, final String msg) {
        return error ?
                Log.e(tag, msg) : -1;
    }

    public static int error(final String tag, final String msg, final Throwable throwable) {
        return error ?
                Log.e(tag, msg, throwable) : -1;
    }
}
