// Stand-in for the Smack 3.x client library (modified fork, short names): XMPPError, the
// error element of a stanza. a() is the condition.
package org.jivesoftware.smack.c;

public class m {
    private final String condition;
    private final String type;
    private final int code;
    private final String message;

    public m(String condition) {
        // The type is always cancel and the code always 0 here; Smack's XMPPError(Condition) takes
        // both from the condition, such as cancel and 404 for item-not-found.
        this(condition, "cancel", 0, null);
    }

    public m(String condition, String type, int code, String message) {
        this.condition = condition;
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public String a() { return condition; }

    public String getCondition() { return condition; }

    public int getCode() { return code; }

    public String getType() { return type; }

    public String getMessage() { return message; }

    public String c() {
        StringBuilder buf = new StringBuilder("<error");
        if (code != 0) buf.append(" code=\"").append(code).append("\"");
        if (type != null) buf.append(" type=\"").append(type).append("\"");
        buf.append(">");
        if (condition != null) {
            buf.append("<").append(condition).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>");
        }
        if (message != null) {
            buf.append("<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">")
                    .append(org.jivesoftware.smack.g.o.escapeForXML(message)).append("</text>");
        }
        return buf.append("</error>").toString();
    }

    public String toXML() { return c(); }

    @Override
    public String toString() {
        return condition + (code != 0 ? "(" + code + ")" : "") + (message != null ? " " + message : "");
    }
}
