// Stand-in for the Smack 3.x client library (modified fork, short names): PacketListener.
package org.jivesoftware.smack;

import org.jivesoftware.smack.c.f;

public interface k {
    void processPacket(f packet);
}
