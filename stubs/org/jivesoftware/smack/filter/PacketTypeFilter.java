// Stand-in for Smack 3.x org.jivesoftware.smack.filter.PacketTypeFilter: the real-named twin of b.e.
package org.jivesoftware.smack.filter;

public class PacketTypeFilter extends org.jivesoftware.smack.b.e {
    public PacketTypeFilter(Class<?> packetType) {
        super(packetType);
    }
}
