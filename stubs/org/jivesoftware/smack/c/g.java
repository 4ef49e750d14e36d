// Stand-in for the Smack 3.x client library (modified fork, short names): PacketExtension,
// a() element name, b() namespace, c() XML.
package org.jivesoftware.smack.c;

public interface g {
    String a();

    String b();

    String c();
}
