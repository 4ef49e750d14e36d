// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names): ping.packet.Ping
// (urn:xmpp:ping), an IQ get.
package org.jivesoftware.a.b.a;

public class a_2 extends org.jivesoftware.smack.c.d {
    public a_2() {
        setType(Type.GET);
    }

    public String a() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }
}
