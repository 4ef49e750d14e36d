// Stand-in for the Smack 3.x client library (modified fork, short names): util.PacketParserUtils.
// a() parses a message, h() an error; IQ children and extensions go to the providers registered
// in d.c.
package org.jivesoftware.smack.g;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.e;
import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.c.h;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.d.a_2;
import org.jivesoftware.smack.d.b_2;
import org.jivesoftware.smack.d.c;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class k {
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    /** Parses a message, the parser standing on its start tag. */
    public static e a(XmlPullParser parser) throws Exception {
        e message = new e();
        readStanzaAttributes(parser, message);
        message.a(e.c.fromString(parser.getAttributeValue("", "type")));
        String stanzaNs = parser.getNamespace();
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            String ns = parser.getNamespace();
            if ("body".equals(name)) {
                String lang = parser.getAttributeValue(XML_NS, "lang");
                if (lang == null && ns != null && !ns.equals(stanzaNs)) lang = ns;
                message.a(lang, parser.nextText());
            } else if ("subject".equals(name)) {
                message.setSubject(parser.nextText());
            } else if ("thread".equals(name)) {
                message.setThread(parser.nextText());
            } else if ("error".equals(name)) {
                message.a(h(parser));
            } else {
                message.a(parseExtension(name, ns, parser));
            }
        }
        return message;
    }

    public static f parsePresence(XmlPullParser parser) throws Exception {
        String type = parser.getAttributeValue("", "type");
        h presence = new h(type == null ? h.b_2.available : h.b_2.fromString(type));
        readStanzaAttributes(parser, presence);
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if ("status".equals(name)) {
                presence.setStatus(parser.nextText());
            } else if ("show".equals(name) || "priority".equals(name)) {
                // Show and priority are read and dropped here, so the presence keeps no mode or
                // priority; Smack's parser sets both from these elements.
                parser.nextText();
            } else if ("error".equals(name)) {
                presence.a(h(parser));
            } else {
                presence.a(parseExtension(name, parser.getNamespace(), parser));
            }
        }
        return presence;
    }

    /** Parses an IQ; its child goes to the IQ provider for that element and namespace. */
    public static f parseIQ(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        IQ iq = null;
        m error = null;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            String ns = parser.getNamespace();
            if ("error".equals(name)) {
                error = h(parser);
            } else if (iq == null && "bind".equals(name) && "urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
                iq = parseBind(parser);
            } else if (iq == null && c.a().getIQProvider(name, ns) != null) {
                iq = ((a_2) c.a().getIQProvider(name, ns)).a(parser);
                while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth + 1)) {
                    if (parser.getDepth() <= depth) break;
                    parser.next();
                }
            } else {
                skip(parser);
            }
        }
        // A get or set with no known child comes back as an empty IQ and nothing is sent; Smack
        // instead answers the sender with a feature-not-implemented error and returns null.
        if (iq == null) {
            iq = new d() {
                public String a() {
                    return null;
                }
            };
        }
        iq.l(id);
        iq.m(to);
        iq.n(from);
        iq.a(type);
        if (error != null) iq.a(error);
        return iq;
    }

    /** Parses an error element, the parser standing on its start tag. */
    public static XMPPError h(XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        String type = parser.getAttributeValue("", "type");
        String codeValue = parser.getAttributeValue("", "code");
        int code = 0;
        try {
            if (codeValue != null) code = Integer.parseInt(codeValue);
        } catch (NumberFormatException ignored) {
        }
        String condition = null;
        String text = null;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if ("text".equals(parser.getName())) {
                text = parser.nextText();
            } else if (condition == null) {
                // The first child other than text becomes the condition whatever its namespace,
                // and any others are dropped; Smack takes the condition only from the stanzas
                // namespace and keeps other children as error extensions.
                condition = parser.getName();
            }
        }
        return new XMPPError(condition, type, code, text);
    }

    public static StreamError parseStreamError(XmlPullParser parser) throws Exception {
        String code = null;
        String text = null;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if ("text".equals(parser.getName())) {
                text = parser.nextText();
            } else {
                // Any child but text sets the code, the last one winning, whatever its namespace;
                // Smack reads only children in the streams namespace.
                code = parser.getName();
            }
        }
        return new StreamError(code, text);
    }

    /** An extension element through its registered provider, or kept as plain name/value text. */
    public static g parseExtension(String name, String ns, XmlPullParser parser) throws Exception {
        Object provider = c.a().getExtensionProvider(name, ns);
        int depth = parser.getDepth();
        g ext;
        if (provider instanceof b_2) {
            ext = ((b_2) provider).a(parser);
        } else if (provider instanceof PacketExtensionProvider) {
            ext = ((PacketExtensionProvider) provider).parseExtension(parser);
        } else {
            DefaultExtension unknown = new DefaultExtension(name, ns);
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String key = parser.getName();
                    unknown.values.put(key, parser.nextText());
                }
            }
            return unknown;
        }
        // a provider that stops early leaves the rest of its element to skip here
        while (parser.getDepth() > depth || parser.getEventType() != XmlPullParser.END_TAG) {
            if (parser.getDepth() < depth) break;
            parser.next();
        }
        return ext;
    }

    /** Moves past the end tag of the element whose start tag the parser stands on. */
    public static void skip(XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) return;
        }
    }

    private static void readStanzaAttributes(XmlPullParser parser, f packet) {
        String id = parser.getAttributeValue("", "id");
        if (id != null) packet.l(id);
        packet.m(parser.getAttributeValue("", "to"));
        packet.n(parser.getAttributeValue("", "from"));
    }

    private static Bind parseBind(XmlPullParser parser) throws Exception {
        Bind bind = new Bind();
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "jid".equals(parser.getName())) {
                bind.jid = parser.nextText();
            }
        }
        return bind;
    }

    /** The result of a resource bind: the full JID the server gave. */
    public static class Bind extends d {
        private String jid;

        public String getJid() {
            return jid;
        }

        public String a() {
            return "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + o.escapeForXML(jid) + "</jid></bind>";
        }
    }

    /** An extension no provider is registered for: its child elements' text by name. */
    public static class DefaultExtension implements PacketExtension {
        private final String name;
        private final String namespace;
        private final Map<String, String> values = new LinkedHashMap<String, String>();

        public DefaultExtension(String name, String namespace) {
            this.name = name;
            this.namespace = namespace;
        }

        public String getElementName() { return name; }

        public String getNamespace() { return namespace; }

        public String getValue(String key) { return values.get(key); }

        public void setValue(String key, String value) { values.put(key, value); }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<").append(name).append(" xmlns=\"").append(namespace).append("\">");
            for (Map.Entry<String, String> entry : values.entrySet()) {
                buf.append("<").append(entry.getKey()).append(">").append(o.escapeForXML(entry.getValue()))
                        .append("</").append(entry.getKey()).append(">");
            }
            return buf.append("</").append(name).append(">").toString();
        }
    }
}
