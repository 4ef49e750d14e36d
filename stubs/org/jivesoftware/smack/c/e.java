// Stand-in for the Smack 3.x client library (modified fork, short names): Message. a() is the
// type (nested c), b(lang) the body (nested a_2).
package org.jivesoftware.smack.c;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.g.o;

public class e extends f {
    private c type = c.normal;
    private String subject;
    private String thread;
    private final List<a_2> bodies = new ArrayList<a_2>();

    public e() {
    }

    public e(String to, c type) {
        m(to);
        this.type = type;
    }

    public c a() { return type; }

    public c getType() { return type; }

    /**
     * A null type becomes normal here, while Smack 3.x's Message.setType throws
     * IllegalArgumentException for null.
     */
    public void a(c type) { this.type = type == null ? c.normal : type; }

    public void setType(c type) { a(type); }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    public String getThread() { return thread; }

    public void setThread(String thread) { this.thread = thread; }

    /** The body in this language; null asks for the first body. */
    public a_2 b(String language) {
        synchronized (bodies) {
            for (a_2 body : bodies) {
                if (language == null || language.equals(body.language)) {
                    return body;
                }
            }
        }
        return null;
    }

    public String getBody() {
        a_2 body = b(null);
        return body == null ? null : body.message;
    }

    public void setBody(String body) {
        a(null, body);
    }

    public a_2 a(String language, String message) {
        a_2 body = new a_2(language, message);
        synchronized (bodies) {
            bodies.add(body);
        }
        return body;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        buf.append(attributesXML());
        if (type != c.normal) buf.append(" type=\"").append(type).append("\"");
        buf.append(">");
        if (subject != null) buf.append("<subject>").append(o.escapeForXML(subject)).append("</subject>");
        synchronized (bodies) {
            for (a_2 body : bodies) {
                buf.append("<body");
                if (body.language != null) buf.append(" xml:lang=\"").append(o.escapeForXML(body.language)).append("\"");
                buf.append(">").append(o.escapeForXML(body.message)).append("</body>");
            }
        }
        if (thread != null) buf.append("<thread>").append(o.escapeForXML(thread)).append("</thread>");
        buf.append(extensionsXML());
        return buf.append("</message>").toString();
    }

    /** A message body: b() its text, c() its language. */
    public static class a_2 {
        private final String language;
        private final String message;

        a_2(String language, String message) {
            this.language = language;
            this.message = message;
        }

        public String b() { return message; }

        public String c() { return language; }
    }

    public enum c {
        normal, chat, groupchat, headline, error;

        public static c fromString(String name) {
            try {
                return c.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }
}
