// Stand-in for the Smack 3.x client library (modified fork, short names): PacketIDFilter.
package org.jivesoftware.smack.b;

import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.filter.PacketFilter;

public class d implements PacketFilter {
    private final String packetID;

    public d(String packetID) {
        if (packetID == null) throw new IllegalArgumentException("Packet ID cannot be null.");
        this.packetID = packetID;
    }

    public boolean accept(f packet) {
        return packetID.equals(packet.s());
    }
}
