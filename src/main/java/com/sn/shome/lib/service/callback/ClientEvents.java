package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.entity.handler.HandlerType;

import java.util.List;

import org.jivesoftware.smack.c.e;

public interface ClientEvents {

    interface ChatListener {
    }

    /**
     * SessionEvents calls these overloads from notifyMessage, notifyMessageUpdated and
     * dispatchMessages respectively.
     */
    interface MessageListener {

        void onMessage(MessageItem messageItem);

        void onMessage(String userId, List items, boolean deliver);

        void onMessage(String addr, MessageItem messageItem);

    }

    /**
     * Called by SessionEvents.dispatch with the packet and type unchanged.
     */
    interface ClientListener {

        void onNewMessage(e packet, HandlerType type);

    }

    interface PresenceListener {
    }

    interface ReceiptListener {
    }

    interface RosterListener {
    }

    interface StateListener {
    }

}
