// Stand-in for the Smack 3.x client library (modified fork, short names): PacketTypeFilter.
package org.jivesoftware.smack.b;

import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.filter.PacketFilter;

public class e implements PacketFilter {
    private final Class<?> packetType;

    public e(Class<?> packetType) {
        if (!f.class.isAssignableFrom(packetType)) {
            throw new IllegalArgumentException("Packet type must be a sub-class of Packet.");
        }
        this.packetType = packetType;
    }

    public boolean accept(f packet) {
        return packetType.isInstance(packet);
    }
}
