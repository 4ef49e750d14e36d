package com.sn.shome.lib.call;

import android.content.Context;

import com.sn.shome.lib.database.ConversationDao;
import com.sn.shome.lib.entity.UnreadInfo;
import com.sn.shome.lib.service.callback.DataEvents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unread message counts per conversation, and the pictures whose download is still pending.
 */
public class ChatCountManager {

    private static ChatCountManager instance;

    private final Context context;
    private final Map<String, Integer> sessionCounts = new HashMap<String, Integer>();
    private final Set<String> pending = new HashSet<String>();
    private int lastTotal = 0;

    private ChatCountManager(Context context) {
        this.context = context;
    }

    public static synchronized ChatCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCountManager(context);
        }
        return instance;
    }

    public synchronized void addPending(String path) {
        pending.add(path);
    }

    public synchronized void removePending(String path) {
        pending.remove(path);
    }

    public synchronized boolean containsPending(String path) {
        return pending.contains(path);
    }

    /** Reads the unread counts of every conversation from the database. */
    public synchronized void syncSessionCounts() {
        sessionCounts.clear();
        for (Object o : new ConversationDao(context).getUnreadCounts(null)) {
            UnreadInfo info = (UnreadInfo) o;
            sessionCounts.put(info.sessionId, info.unreadCount);
        }
    }

    /** Tells the listeners the new total and the one reported before it. */
    public void reportTotalCount() {
        UnreadInfo info = getUnreadInfo();
        synchronized (this) {
            lastTotal = info.unreadCount;
        }
        DataEvents.getInstance().dispatchUnread(info);
    }

    public synchronized UnreadInfo getUnreadInfo() {
        int total = 0;
        for (int count : sessionCounts.values()) {
            total += count;
        }
        UnreadInfo info = new UnreadInfo();
        info.unreadCount = total;
        info.lastCount = lastTotal;
        info.type = 1;
        return info;
    }

    public synchronized void clearUnread() {
        sessionCounts.clear();
        lastTotal = 0;
    }
}
