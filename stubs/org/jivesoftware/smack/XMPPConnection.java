// Stand-in for Smack 3.x org.jivesoftware.smack.XMPPConnection: the real-named connection type
// some callers hold; the working client is its short twin aa.
package org.jivesoftware.smack;

import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.filter.PacketFilter;

public abstract class XMPPConnection {
    public abstract boolean f();

    public boolean isConnected() { return f(); }

    public abstract boolean g();

    public boolean isAuthenticated() { return g(); }

    /** The full JID of the logged-in user. */
    public abstract String p();

    public String getUser() { return p(); }

    public abstract void a(f packet);

    public void sendPacket(f packet) { a(packet); }

    public abstract i a(PacketFilter filter);

    public i createPacketCollector(PacketFilter filter) { return a(filter); }
}
