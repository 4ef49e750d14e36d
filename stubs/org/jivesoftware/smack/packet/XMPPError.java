// Stand-in for Smack 3.x org.jivesoftware.smack.packet.XMPPError: the real-named twin of c.m.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.c.m;

public class XMPPError extends m {
    public XMPPError(String condition) {
        super(condition);
    }

    public XMPPError(String condition, String type, int code, String message) {
        super(condition, type, code, message);
    }
}
