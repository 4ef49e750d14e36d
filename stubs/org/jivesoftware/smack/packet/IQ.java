// Stand-in for Smack 3.x org.jivesoftware.smack.packet.IQ: the real-named IQ, base of the short
// c.d. IQ.Type carries both the real constants and the fork's short ones (a=get, b=set,
// c=result, d=error) as the same objects.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.c.f;

public abstract class IQ extends f {
    private Type type = Type.GET;

    public Type q() { return type; }

    public Type getType() { return type; }

    public void a(Type type) { this.type = type == null ? Type.GET : type; }

    public void setType(Type type) { a(type); }

    public abstract String getChildElementXML();

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<iq");
        buf.append(attributesXML());
        buf.append(" type=\"").append(type).append("\">");
        String child = getChildElementXML();
        if (child != null) {
            buf.append(child);
        }
        // No error element is written here, so an error IQ goes out without its error; Smack's
        // IQ.toXML appends the error after the child.
        buf.append(extensionsXML());
        return buf.append("</iq>").toString();
    }

    public static class Type {
        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");
        public static final Type a = GET;
        public static final Type b = SET;
        public static final Type c = RESULT;
        public static final Type d = ERROR;

        private final String value;

        protected Type(String value) {
            this.value = value;
        }

        public static Type fromString(String type) {
            if (type == null) return null;
            type = type.toLowerCase();
            if ("get".equals(type)) return GET;
            if ("set".equals(type)) return SET;
            if ("result".equals(type)) return RESULT;
            if ("error".equals(type)) return ERROR;
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
