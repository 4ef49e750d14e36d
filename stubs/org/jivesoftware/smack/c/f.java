// Stand-in for the Smack 3.x client library (modified fork, short names): Packet, the base of
// every stanza, with its short and real member names.
package org.jivesoftware.smack.c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.packet.XMPPError;

public abstract class f {
    private static final String PREFIX = Long.toString(new Random().nextLong() & 0xfffffL, 36) + "-";
    private static long nextId = 0;

    private String packetID;
    private String to;
    private String from;
    private m error;
    private final List<g> extensions = new CopyOnWriteArrayList<g>();

    public static synchronized String nextID() {
        return PREFIX + (nextId++);
    }

    public String s() {
        if (packetID == null) {
            packetID = nextID();
        }
        return packetID;
    }

    public String getPacketID() { return s(); }

    public void l(String id) { packetID = id; }

    public void setPacketID(String id) { l(id); }

    public String t() { return to; }

    public String getTo() { return to; }

    public void m(String to) { this.to = to; }

    public void setTo(String to) { m(to); }

    public String u() { return from; }

    public String getFrom() { return from; }

    public void n(String from) { this.from = from; }

    public void setFrom(String from) { n(from); }

    public XMPPError v() { return (XMPPError) error; }

    public XMPPError getError() { return v(); }

    public void a(m error) { this.error = error; }

    public void setError(m error) { a(error); }

    public void a(g extension) { extensions.add(extension); }

    public void addExtension(g extension) { a(extension); }

    public Collection<g> w() { return Collections.unmodifiableList(new ArrayList<g>(extensions)); }

    public Collection<g> getExtensions() { return w(); }

    /** The first extension with this element name (any when null) and namespace. */
    public g b(String elementName, String namespace) {
        for (g ext : extensions) {
            // A null namespace throws NullPointerException here as soon as any extension is
            // present. Smack 3.x returns null for it at once.
            if ((elementName == null || elementName.equals(ext.a())) && namespace.equals(ext.b())) {
                return ext;
            }
        }
        return null;
    }

    public g getExtension(String elementName, String namespace) { return b(elementName, namespace); }

    public g o(String namespace) { return b(null, namespace); }

    public g getExtension(String namespace) { return o(namespace); }

    public abstract String toXML();

    /** The attributes every stanza carries: id, to, from. */
    protected String attributesXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(" id=\"").append(o.escapeForXML(s())).append("\"");
        if (to != null) buf.append(" to=\"").append(o.escapeForXML(to)).append("\"");
        if (from != null) buf.append(" from=\"").append(o.escapeForXML(from)).append("\"");
        return buf.toString();
    }

    /**
     * Only extensions and the error are written. Smack 3.x's Packet also writes any packet
     * properties set on it, which this stub lacks.
     */
    protected String extensionsXML() {
        StringBuilder buf = new StringBuilder();
        for (g ext : extensions) {
            buf.append(ext.c());
        }
        if (error != null) {
            buf.append(error.c());
        }
        return buf.toString();
    }
}
