/*
 * Keeps a lazily created shared instance that files registered objects into seven lists by
 * ClientEvents type and delivers message and packet events to them. The three message methods all
 * reach MessageListener, each through a different onMessage overload, and dispatch reaches
 * ClientListener. register does not check for duplicates, so registering twice means two
 * deliveries per event, and each unregister call removes one occurrence.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.entity.handler.HandlerType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.c.e;

public class SessionEvents {

    private static SessionEvents instance;

    private List<ClientEvents.ChatListener> chatListeners;

    private List<ClientEvents.MessageListener> messageListeners;

    private List<ClientEvents.ClientListener> packetListeners;

    private List<ClientEvents.PresenceListener> presenceListeners;

    private List<ClientEvents.ReceiptListener> receiptListeners;

    private List<ClientEvents.RosterListener> rosterListeners;

    private List<ClientEvents.StateListener> stateListeners;

    /**
     * Public, so a new SessionEvents has its own empty lists, separate from the instance
     * getInstance returns.
     */
    public SessionEvents() {
        chatListeners = new ArrayList();
        messageListeners = new ArrayList();
        packetListeners = new ArrayList();
        rosterListeners = new ArrayList();
        presenceListeners = new ArrayList();
        stateListeners = new ArrayList();
        receiptListeners = new ArrayList();
    }

    public static SessionEvents getInstance() {

        if (instance == null) {
            instance = new SessionEvents();
        }

        return instance;

    }

    /**
     * Calls the one-argument onMessage on each MessageListener in registration order.
     */
    public void notifyMessage(MessageItem msg) {

        Iterator<ClientEvents.MessageListener> iter = messageListeners.iterator();

        while (iter.hasNext()) {
            iter.next().onMessage(msg);
        }

    }

    /**
     * The String-first overload, onMessage(String, MessageItem), is chosen here by argument types.
     */
    public void notifyMessageUpdated(String key, MessageItem msg) {

        Iterator<ClientEvents.MessageListener> iter = messageListeners.iterator();

        while (iter.hasNext()) {
            iter.next().onMessage(key, msg);
        }

    }

    /**
     * The same List object goes to every listener, so a change one listener makes to it is seen by
     * the next.
     */
    public void dispatchMessages(String key, List msgs, boolean latest) {

        Iterator<ClientEvents.MessageListener> iter = messageListeners.iterator();

        while (iter.hasNext()) {
            iter.next().onMessage(key, msgs, latest);
        }

    }

    /**
     * Passes packet and type unchanged to each ClientListener's onNewMessage.
     */
    public void dispatch(e packet, HandlerType type) {

        Iterator<ClientEvents.ClientListener> iter = packetListeners.iterator();

        while (iter.hasNext()) {
            iter.next().onNewMessage(packet, type);
        }

    }

    /**
     * Unlike NetworkEvents.register there is no contains check, so each call appends again.
     */
    public void register(Object listener) {

        if (listener instanceof ClientEvents.MessageListener) {
            messageListeners.add((ClientEvents.MessageListener) listener);
        }

        if (listener instanceof ClientEvents.ClientListener) {
            packetListeners.add((ClientEvents.ClientListener) listener);
        }

        if (listener instanceof ClientEvents.RosterListener) {
            rosterListeners.add((ClientEvents.RosterListener) listener);
        }

        if (listener instanceof ClientEvents.PresenceListener) {
            presenceListeners.add((ClientEvents.PresenceListener) listener);
        }

        if (listener instanceof ClientEvents.StateListener) {
            stateListeners.add((ClientEvents.StateListener) listener);
        }

        if (listener instanceof ClientEvents.ReceiptListener) {
            receiptListeners.add((ClientEvents.ReceiptListener) listener);
        }

        if (listener instanceof ClientEvents.ChatListener) {
            chatListeners.add((ClientEvents.ChatListener) listener);
        }

    }

    /**
     * ArrayList.remove drops only the first matching entry, so an object registered twice stays
     * once until a second call.
     */
    public void unregister(Object listener) {

        if (listener instanceof ClientEvents.MessageListener) {
            messageListeners.remove(listener);
        }

        if (listener instanceof ClientEvents.ClientListener) {
            packetListeners.remove(listener);
        }

        if (listener instanceof ClientEvents.RosterListener) {
            rosterListeners.remove(listener);
        }

        if (listener instanceof ClientEvents.PresenceListener) {
            presenceListeners.remove(listener);
        }

        if (listener instanceof ClientEvents.StateListener) {
            stateListeners.remove(listener);
        }

        if (listener instanceof ClientEvents.ReceiptListener) {
            receiptListeners.remove(listener);
        }

        if (listener instanceof ClientEvents.ChatListener) {
            chatListeners.remove(listener);
        }

    }



}
