/*
 * Attaches XmppManager's iq handler to the connection with a filter built from
 * org.jivesoftware.a.b.a.a_2, and PingListener answers those packets. Each matching packet
 * triggers keepAlive. A packet arriving less than minIntervalMillis after the previous one gets no
 * reply; otherwise, when its q() is not d.a_2.d, a b_2 built from it is sent back.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.k;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.f;

/**
 * 收到Ping。
 *
 */
public class AcceptPingTask extends BaseTask {
    private static final String TAG = AcceptPingTask.class.getCanonicalName();
    private XmppManager connection;

    public AcceptPingTask(XmppManager connection) {
        super();
        this.tag = StringUtils.sha1ForClass(AcceptPingTask.class);
        setPriority(TaskManager.TaskPriority.vip);
        this.connection = connection;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * 监听并处理Ping事件。
     */
    @Override
    public void run() {
        LogUtils.debug(TAG, "AcceptPingTask run...");
        try {
            try {
                aa connection = this.connection.getXmppConnection();
                PingListener pingListener = this.connection.getIqHandler();
                org.jivesoftware.smack.b.b_2 filter = new org.jivesoftware.smack.b.b_2();
                filter.a(new org.jivesoftware.smack.b.e(org.jivesoftware.a.b.a.a_2.class));
                connection.a(pingListener, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }//end try
        } finally {
        }//end try
    }

    /**
     * 处理Ping的回复。
     * 
     */
    public static class PingListener implements k {
        /**
         * Throttle window in milliseconds; zero or less turns the check off. Packets at 1000 and
         * 1050 ms give an elapse of 50, below 100, so the second is not answered.
         */
        private long minIntervalMillis = 100;
        /**
         * Starting at zero makes the first elapse the full current time, so the first packet
         * always passes.
         */
        private long lastTimeMillis = 0;
        private XmppManager connection;

        public PingListener(XmppManager connection) {
            this.connection = connection;
        }

        @Override
        public void processPacket(f packet) {
            if (packet instanceof org.jivesoftware.a.b.a.a_2) {
                connection.keepAlive();
                if (minIntervalMillis > 0) {
                    long curTimeMillis = System.currentTimeMillis();
                    long elapse = curTimeMillis - lastTimeMillis;
                    // Updated before the comparison, even for dropped packets, so a stream
                    // arriving every 50 ms is answered only for its first packet.
                    lastTimeMillis = curTimeMillis;
                    if (elapse < minIntervalMillis) {
                        return;
                    }
                }
                // The send is not wrapped in a try, so an exception from it reaches the caller of
                // processPacket.
                if (packet instanceof org.jivesoftware.a.b.a.a_2
                        && ((org.jivesoftware.a.b.a.a_2) packet).q() != d.a_2.d) {
                    org.jivesoftware.a.b.a.b_2 response = new org.jivesoftware.a.b.a.b_2(
                            (org.jivesoftware.a.b.a.a_2) packet);
                    aa connection = this.connection.getXmppConnection();
                    connection.a(response);
                }
            }
        }
    }
}
