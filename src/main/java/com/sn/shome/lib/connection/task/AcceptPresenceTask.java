/*
 * Attaches the listener from XmppManager.getPingListener to the connection with a filter on class
 * h, and PresenceListener turns each such packet into a callback. It casts the packet to h,
 * reduces u() with g.o.f, passes the result and a() to CallbackRegistry2.notifyMessageWithExtra
 * with null for the other arguments, and then calls keepAlive.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.k;
import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.c.h;

/**
 * 监听Presence事件。
 * 
 * 
 */
public class AcceptPresenceTask extends BaseTask {

    private static final String TAG = AcceptPresenceTask.class.getCanonicalName();
    private XmppManager connection;

    public AcceptPresenceTask(XmppManager connection) {
        super();
        this.tag = StringUtils.sha1ForClass(AcceptPresenceTask.class);
        setPriority(TaskManager.TaskPriority.vip);
        this.connection = connection;
    }

    /**
     * 监听Presence事件。
     */
    @Override
    public void run() {
        LogUtils.debug(TAG, "AcceptPresenceListener.run");
        try {
            try {
                final aa   connection   = this.connection.getXmppConnection();
                connection.a(this.connection.getPingListener(),  new org.jivesoftware.smack.b.e(h.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    /**
     * 处理Presence事件。
     * 
     */
    public static class PresenceListener implements k {
        private XmppManager connection;

        public PresenceListener(XmppManager connection) {
            this.connection = connection;
        }

        /**
         * Holds only the latest packet; it is overwritten on each call and not read elsewhere in
         * this class.
         */
        private h presence;
        @Override
        public void processPacket(f packet) {
            // A packet that is not an h throws ClassCastException here, so neither the callback
            // nor keepAlive runs.
            presence = (h) packet;
            // The bare jid: the roster looks presence up by the gateway's nid. The callback runs
            // before keepAlive.
            String jid = org.jivesoftware.smack.g.o.f(presence.u());
            CallbackRegistry2.getInstance().notifyMessageWithExtra(jid, null, presence.a(), null);
            this.connection.keepAlive();
        }

    }
}
