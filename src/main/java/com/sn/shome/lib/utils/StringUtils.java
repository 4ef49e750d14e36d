package com.sn.shome.lib.utils;

import android.content.Context;

import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.entity.ItemRef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * Replaces each mention reference in the text with "@" and the stored nick of the
     * referenced contact, falling back to the nick carried by the reference.
     *
     * @param text to format.
     * @param references with label, start and end positions as well as the UI text.
     * @return formatted text.
     */
    public static String formatMentions(final Context context, final String text, final List references) {
        // References must be sorted by startIndex, must not overlap and must lie within text, or
        // substring throws. Each mention is rewritten with one trailing space, matching the space
        // parseMentions consumes after "}".
        ContactStore store = new ContactStore(context);

        String formatted = "";
        int lastEndIndex = 0;

        for (int i = 0; i < references.size(); i++) {
            ItemRef reference = (ItemRef) references.get(i);

			/* Append non-reference portion of the string */
            formatted += text.substring(lastEndIndex, reference.startIndex);

            // The locally stored nick wins; a null or blank one falls back to the nick carried in
            // the reference.
            String su = store.getNick(reference.label);
            if (su != null && !su.trim().equals("")) {
                formatted += "@" + su + " ";
            }else{
                formatted += "@" + reference.text + " ";
            }

            lastEndIndex = reference.endIndex;
        }

		/* Append non-reference portion after the last index */
        formatted +=  text.substring(lastEndIndex, text.length());

        return formatted;
    }

    /**
     * Generates a SHA1 hash for a concatenation of the given class name and {@code withStrings}.
     *
     * @param withClass the class to use the name of.
     * @param withStrings custom objects to append to the string.
     */
    public static String sha1ForClass(final Class withClass, final String ... withStrings) {
        // Parts are joined with no separator, so ("ab", "c") and ("a", "bc") give the same hash.
        // getBytes uses the platform default charset.
        StringBuffer string = new StringBuffer();
        string.append(withClass.getName());
        for (String str : withStrings)
            string.append(str);

        return sha1Hex(string.toString().getBytes());
    }

    /**
     * Returns the SHA1 digest of the bytes as a string, or null.
     */
    public static String sha1Hex(final byte[] bytes) {
        if (bytes != null) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return  null;
            }
            digest.update(bytes);

            byte[] messageDigest = digest.digest();
            return org.jivesoftware.smack.g.o.a(messageDigest);
        }
        return null;
    }

    /**
     * Returns true if every char of the text is a valid XML char and none is a quote.
     */
    public static boolean isSafeText(String text) {
        // Null text throws; single and double quotes are rejected even though they are valid XML
        // chars.
        char[] ch = text.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (isXmlChar(ch[i]) == false)
                return false;
            else if (ch[i] == '"' || ch[i] == '\'')
                return false;
        }
        return true;
    }

    private static boolean isXmlChar(char ch) {
        if (ch == 0x00 ||
                ch == 0x9 ||
                ch == 0xA ||
                ch == 0xD ||
                (ch >= 0x20 && ch <= 0xD7FF) ||
                (ch >= 0xE000 && ch <= 0xFFFD) ||
                (ch >= 0x10000 && ch <= 0x10FFFF))
            return true;
        else
            return false;
    }

    /**
     * Check is the given text is valid ipv4 address.
     *
     * @param ip - given text.
     *
     * @return true if valid ipv4 address.
     */
    public static boolean isIpv4(String ip){
        Pattern pattern = Pattern.compile("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
                                        + "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
                                        + "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
                                        + "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
        // matches() needs the whole string to be the address, so surrounding spaces fail; one- and
        // two-digit octets like "01" pass.
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    public static String gunzip(byte[] gzipdata) throws IOException {
        // Null or empty input gives null; data that is not gzip throws IOException.
        if (gzipdata == null || gzipdata.length == 0) return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream is = new ByteArrayInputStream(gzipdata);

        GZIPInputStream gs = new GZIPInputStream(is);

        int len;
        byte[] buff = new byte[256];
        while ((len = gs.read(buff)) >=0) {
            os.write(buff, 0, len);
        }

        // Decoded with the platform default charset.
        return os.toString();
    }

    public static List parseMentions(final String text) {
        List references = new ArrayList();
        // A mention is "@{json} ": JSON without whitespace, then exactly one space. The match
        // range, including that space, becomes startIndex/endIndex.
        String pattern = "@\\{(\\S+?)\\} ";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);

        while(m.find()) {
            String matchText = m.group();
            if (matchText.length() > 1) {
                // Drops the leading "@" and the trailing space, leaving "{...}" for the JSON
                // parser.
                ItemRef reference = parseMentionJson(matchText.substring(1, matchText.length() - 1));
                // Mentions whose JSON had no usable "jid" are skipped.
                if (reference.label != null) {
                    reference.startIndex = m.start();
                    reference.endIndex = m.end();
                    references.add(reference);
                }
            }
        }
        return references;
    }

    private static ItemRef parseMentionJson(String jsonText) {
        ItemRef reference = new ItemRef();
        // On malformed JSON or a missing key the fields read so far are kept and the rest stay as
        // created.
        try {
            JSONObject obj = new JSONObject(jsonText);
            reference.label = obj.getString("jid");
            reference.text = obj.getString("nick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reference;
    }

    public static String stripQuotes(String text) {
        if (text == null)
            return null;
        else
            return text.matches("\"\\S+?\"") ? text.substring(1, text.length() - 1) : text;
    }

    public static boolean isValidName(String name) {
        // 6 to 12 letters, digits, underscores or hyphens; null is invalid.
        boolean ret = (name == null ? false : name.matches("^[a-zA-Z0-9_-]{6,12}+$"));
        return ret;
    }

    public static boolean isValidPassword(String passwd) {
        boolean ret;
        if (passwd == null) {
            ret = false;
        } else if (passwd.matches("^[[\\x21-\\x7A]&&[^\\x22-\\x2A]&&[^\\x2C]&&[^\\x3B-\\x3F]&&[^\\x5C]&&[^\\x5E]&&[^\\x60]]{8,63}$")) {
            ret = true;
        } else if (passwd.matches("^[a-fA-F0-9]{64}+$")) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Expects "HHmmss" in the first six chars after trimming: "013005" gives 3600 + 1800 + 5 =
     * 5405. Values are not range checked, so "990000" gives 356400. Null, short or non-numeric
     * input gives 0.
     */
    public static long parseTimeToSeconds(String time) {
        long ret = 0;
        String tmp_str;
        int hour = 0;
        int minute = 0;
        int second = 0;

        try {
            tmp_str = time.trim().substring(0, 2);
            hour = Integer.valueOf(tmp_str);
            tmp_str = time.trim().substring(2, 4);
            minute = Integer.valueOf(tmp_str);
            tmp_str = time.trim().substring(4, 6);
            second = Integer.valueOf(tmp_str);
            ret = hour * 3600 + minute * 60 + second;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String decodeJid(String str) {
        String ret;
        // Null stays null; strings without "@" are returned unchanged.
        if (str == null) {
            ret = null;
        } else if (str.contains("@")) {
            ret = org.jivesoftware.smack.g.o.c(str);
        } else {
            ret = str;
        }
        return ret;
    }

    /** The user part of a jid, as decodeJid gives it. */
    public static String parseName(String jid) {
        return decodeJid(jid);
    }
}
