// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names): ping.packet.Pong,
// the result answering a Ping.
package org.jivesoftware.a.b.a;

public class b_2 extends org.jivesoftware.smack.c.d {
    public b_2(org.jivesoftware.a.b.a.a_2 ping) {
        setType(Type.RESULT);
        m(ping.u());
        l(ping.s());
    }

    public String a() {
        return null;
    }
}
