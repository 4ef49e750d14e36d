// Stand-in for the Smack 3.x client library (modified fork, short names): Presence. a() is the
// type (nested b_2, whose constants are the same objects as packet.Presence.Type's).
package org.jivesoftware.smack.c;

import org.jivesoftware.smack.g.o;

/**
 * Presence stanza model; type required, status optional, with nested type constants.
 */
public class h extends f {
    private b_2 type;
    private String status;

    public h(b_2 type) {
        a(type);
    }

    public b_2 a() { return type; }

    public b_2 getType() { return type; }

    public void a(b_2 type) {
        if (type == null) throw new NullPointerException("Type cannot be null");
        this.type = type;
    }

    public void setType(b_2 type) { a(type); }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<presence");
        buf.append(attributesXML());
        if (type != b_2.available) buf.append(" type=\"").append(type).append("\"");
        buf.append(">");
        // No show or priority element is ever written; Smack's Presence adds them when a mode or
        // priority is set.
        if (status != null) buf.append("<status>").append(o.escapeForXML(status)).append("</status>");
        buf.append(extensionsXML());
        return buf.append("</presence>").toString();
    }

    /**
     * Presence type. The constants are made by packet.Presence.Type (a subclass), so each value
     * is one object under both names; loading either class sets them.
     */
    public static class b_2 {
        public static b_2 available;
        public static b_2 unavailable;
        public static b_2 subscribe;
        public static b_2 subscribed;
        public static b_2 unsubscribe;
        public static b_2 unsubscribed;
        public static b_2 error;

        static {
            org.jivesoftware.smack.packet.Presence.Type.load();
        }

        private final String name;

        protected b_2(String name) {
            this.name = name;
        }

        public static b_2 fromString(String name) {
            for (b_2 t : org.jivesoftware.smack.packet.Presence.Type.values()) {
                if (t.name.equals(name)) return t;
            }
            // An unknown name gives available here, while the Smack enum's valueOf throws instead.
            return available;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
