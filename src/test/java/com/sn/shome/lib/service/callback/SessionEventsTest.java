/*
 * Checks that SessionEvents hands each dispatched packet and HandlerType to every registered
 * ClientListener, once per registration. Chat records two list entries per call, so list sizes
 * count calls twice.
 */
package com.sn.shome.lib.service.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sn.shome.lib.entity.handler.HandlerType;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.e;
import org.junit.Test;

/** Alarm and door bell packets as AcceptEventTask hands them to ChatManager through SessionEvents. */
public class SessionEventsTest {

    static class Chat implements ClientEvents.ClientListener {
        final List<Object> got = new ArrayList<>();
        /**
         * Two entries per call: the packet, then its type.
         */
        public void onNewMessage(e packet, HandlerType type) { got.add(packet); got.add(type); }
    }

    @Test
    public void packetReachesRegisteredListenersOnly() {
        SessionEvents events = SessionEvents.getInstance();
        Chat chat = new Chat();
        Chat gone = new Chat();
        events.register(chat);
        events.register(gone);
        events.unregister(gone);
        e packet = new e();
        try {
            events.dispatch(packet, HandlerType.DoorBell);
        } finally {
            events.unregister(chat);
        }
        assertEquals(2, chat.got.size());
        // assertSame checks that the very packet object dispatched is the one handed on.
        assertSame(packet, chat.got.get(0));
        assertEquals(HandlerType.DoorBell, chat.got.get(1));
        assertEquals(0, gone.got.size());
    }

    @Test
    public void listenerRegisteredTwiceHearsTwiceUntilBothRemoved() {
        SessionEvents events = SessionEvents.getInstance();
        Chat chat = new Chat();
        events.register(chat);
        events.register(chat);
        events.dispatch(new e(), HandlerType.AlarmRecord);
        events.unregister(chat);
        events.dispatch(new e(), HandlerType.AlarmRecord);
        events.unregister(chat);
        events.dispatch(new e(), HandlerType.AlarmRecord);
        // Two registrations give 2 calls, one registration after the first unregister gives 1, and
        // none after the second gives 0: 3 calls times 2 entries makes 6.
        assertEquals(6, chat.got.size());
    }
}
