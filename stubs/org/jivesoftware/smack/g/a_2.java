// Stand-in for the Smack 3.x client library (modified fork, short names): util.Base64.
package org.jivesoftware.smack.g;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class a_2 {
    public static byte[] a(String s) {
        return a(s, 0);
    }

    /** Decodes; the options (gzip, line breaks) change nothing here: callers unzip themselves. */
    public static byte[] a(String s, int options) {
        return Base64.getMimeDecoder().decode(s.getBytes(StandardCharsets.US_ASCII));
    }

    public static String a(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
