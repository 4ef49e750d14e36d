// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names):
// packet.DelayInformation (urn:xmpp:delay); f() is the stamp.
package org.jivesoftware.a.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.PacketExtension;

public class b_2 implements PacketExtension {
    private final Date stamp;
    private String from;

    public b_2(Date stamp) {
        this.stamp = stamp;
    }

    public Date f() { return stamp; }

    public Date getStamp() { return stamp; }

    public String getFrom() { return from; }

    public void setFrom(String from) { this.from = from; }

    public String getElementName() { return "delay"; }

    public String getNamespace() { return "urn:xmpp:delay"; }

    /**
     * Writes no reason text, unlike Smack's DelayInformation, which can hold one and writes it as
     * the element's content.
     */
    public String toXML() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder buf = new StringBuilder("<delay xmlns=\"urn:xmpp:delay\" stamp=\"")
                .append(format.format(stamp)).append("\"");
        if (from != null) buf.append(" from=\"").append(from).append("\"");
        return buf.append("/>").toString();
    }
}
