package com.sn.debug;

import com.sn.shome.lib.utils.LogUtils;

/**
 * Trace log of the connection and start-up steps, over LogUtils. Nothing is written while debug is
 * off; level 1 keeps only trace lines, 2 adds log and info, 3 and above add debug.
 */
public class DebugTracer {

    private static DebugTracer instance;

    private int level = 1;
    private boolean debug = true;

    public static synchronized DebugTracer getInstance() {
        if (instance == null) {
            instance = new DebugTracer();
        }
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void trace(String tag, String msg) {
        if (debug && level >= 1) {
            LogUtils.error(tag, msg);
        }
    }

    public void log(String tag, String msg) {
        if (debug && level >= 2) {
            LogUtils.warning(tag, msg);
        }
    }

    public void info(String tag, String msg) {
        if (debug && level >= 2) {
            LogUtils.info(tag, msg);
        }
    }

    public void debug(String tag, String msg) {
        if (debug && level >= 3) {
            LogUtils.debug(tag, msg);
        }
    }
}
