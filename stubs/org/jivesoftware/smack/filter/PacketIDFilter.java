// Stand-in for Smack 3.x org.jivesoftware.smack.filter.PacketIDFilter: the real-named twin of b.d.
package org.jivesoftware.smack.filter;

public class PacketIDFilter extends org.jivesoftware.smack.b.d {
    public PacketIDFilter(String packetID) {
        super(packetID);
    }
}
