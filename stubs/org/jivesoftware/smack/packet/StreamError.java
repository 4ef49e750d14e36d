// Stand-in for Smack 3.x org.jivesoftware.smack.packet.StreamError: a <stream:error> condition.
package org.jivesoftware.smack.packet;

/**
 * Its toString gives the bare code and text, not Smack's "stream:error (code)" form.
 */
public class StreamError {
    private final String code;
    private final String text;

    public StreamError(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() { return code; }

    public String getText() { return text; }

    @Override
    public String toString() {
        return code + (text != null ? " " + text : "");
    }
}
