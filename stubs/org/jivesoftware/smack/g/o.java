// Stand-in for the Smack 3.x client library (modified fork, short names): util.StringUtils
// (JID parts, XEP-0082 dates, hex, XML escaping).
package org.jivesoftware.smack.g;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class o {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyyMMdd'T'HH:mm:ss", "yyyy-MM-dd"};

    /** The node (name) part of a JID: "user" of "user@host/res". */
    public static String c(String jid) {
        if (jid == null) return null;
        // This takes the first '@', while Smack's parseName takes the last, so "a@b@c" gives "a"
        // here but "a@b" there.
        int at = jid.indexOf('@');
        if (at <= 0) return "";
        return jid.substring(0, at);
    }

    /** The bare address of a JID: "user@host" of "user@host/res". */
    public static String f(String jid) {
        if (jid == null) return null;
        int slash = jid.indexOf('/');
        if (slash < 0) return jid;
        if (slash == 0) return "";
        return jid.substring(0, slash);
    }

    /** Parses an XEP-0082 date or date-time. */
    public static Date b(String date) throws ParseException {
        ParseException last = null;
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            parser.setLenient(false);
            try {
                return parser.parse(date);
            } catch (ParseException e) {
                last = e;
            }
        }
        throw last;
    }

    /** Lower-case hex of the bytes. */
    public static String a(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static String escapeForXML(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
