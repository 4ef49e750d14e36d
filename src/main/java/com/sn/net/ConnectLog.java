package com.sn.net;

import com.sn.shome.lib.utils.LogUtils;

/**
 * Log of the connection steps (service start, domain info), written through LogUtils.
 */
public class ConnectLog {

    private static ConnectLog instance;

    public static synchronized ConnectLog getInstance() {
        if (instance == null) {
            instance = new ConnectLog();
        }
        return instance;
    }

    public void write(String tag, String msg) {
        LogUtils.info(tag, msg);
    }
}
