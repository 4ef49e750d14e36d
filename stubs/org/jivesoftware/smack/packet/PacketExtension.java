// Stand-in for Smack 3.x org.jivesoftware.smack.packet.PacketExtension: the real-named twin of
// the short c.g, so an extension written either way is one type.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.c.g;

public interface PacketExtension extends g {
    String getElementName();

    String getNamespace();

    String toXML();

    default String a() { return getElementName(); }

    default String b() { return getNamespace(); }

    default String c() { return toXML(); }
}
