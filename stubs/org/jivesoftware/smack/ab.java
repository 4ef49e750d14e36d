// Stand-in for the Smack 3.x client library (modified fork, short names): XMPPException.
package org.jivesoftware.smack;

import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.packet.StreamError;

public class ab extends XMPPException {
    public ab(String message) {
        super(message);
    }

    public ab(String message, Throwable cause) {
        super(message, cause);
    }

    public ab(m error) {
        super(error);
    }

    public ab(StreamError streamError) {
        super(streamError);
    }
}
