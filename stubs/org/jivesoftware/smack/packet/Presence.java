// Stand-in for Smack 3.x org.jivesoftware.smack.packet.Presence: the real-named twin of c.h.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.c.h;

/**
 * Smack's Presence.Type is an enum, but here it is a class of fixed instances; these fill the
 * h.b_2 constants once the class loads, which load() forces.
 */
public class Presence extends h {
    public Presence(h.b_2 type) {
        super(type);
    }

    public static class Type extends h.b_2 {
        public static final Type available = new Type("available");
        public static final Type unavailable = new Type("unavailable");
        public static final Type subscribe = new Type("subscribe");
        public static final Type subscribed = new Type("subscribed");
        public static final Type unsubscribe = new Type("unsubscribe");
        public static final Type unsubscribed = new Type("unsubscribed");
        public static final Type error = new Type("error");
        private static final Type[] ALL = {available, unavailable, subscribe, subscribed,
                unsubscribe, unsubscribed, error};

        static {
            h.b_2.available = available;
            h.b_2.unavailable = unavailable;
            h.b_2.subscribe = subscribe;
            h.b_2.subscribed = subscribed;
            h.b_2.unsubscribe = unsubscribe;
            h.b_2.unsubscribed = unsubscribed;
            h.b_2.error = error;
        }

        private Type(String name) {
            super(name);
        }

        public static void load() {
        }

        public static Type[] values() {
            return ALL.clone();
        }
    }
}
