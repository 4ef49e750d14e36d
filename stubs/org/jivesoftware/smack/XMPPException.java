// Stand-in for Smack 3.x org.jivesoftware.smack.XMPPException: a(), like getXMPPError(), gives
// the stanza error; the short twin is ab.
package org.jivesoftware.smack;

import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Holds a stanza error or a stream error, and that error's text becomes the exception's message
 * when it is built.
 */
public class XMPPException extends Exception {
    private m error;
    private StreamError streamError;

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(m error) {
        super(error == null ? null : error.toString());
        this.error = error;
    }

    public XMPPException(StreamError streamError) {
        super(streamError.toString());
        this.streamError = streamError;
    }

    public XMPPError a() { return (XMPPError) error; }

    public XMPPError getXMPPError() { return a(); }

    public StreamError getStreamError() { return streamError; }
}
