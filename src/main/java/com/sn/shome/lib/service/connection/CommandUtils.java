/*
 * Static helpers that keep no state. Key builders join parts with "-", and the matching readers
 * split them back. URL helpers add and read the obj and hash parameters. Hex helpers turn text
 * into UTF-8 bytes written as two uppercase hex digits each, and back again. wakeScreen turns the
 * screen on briefly. Builders and readers agree only while no part holds a "-" of its own, because
 * the readers cut at dashes.
 */
package com.sn.shome.lib.service.connection;

import android.content.Context;
import android.os.PowerManager;

import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.utils.DeviceTypeUtils;

import java.io.UnsupportedEncodingException;

/**
 * Keys of element values and of uploaded resources.
 * <p>
 * A value key joins epid and oid with "-" ("5-1"), a rule key adds the value ("5-1-0"); the app's
 * maps of element values are keyed this way, and SmartHomeManager turns the dashes into "_" for
 * its order keys. A resource id names its kind, then its keys ("area-3", "elem-5", "scene-2-4",
 * "ccmd-5-01-1", "etype-01"), which SmartHomeManager.handleFileDownload splits on "-". Its URL
 * carries it as the first query parameter, obj.
 */
public class CommandUtils {

    private static final String SEP = "-";

    /** epids from 0x9000 up are the gateway's pseudo devices (0x9000 is the time condition). */
    private static final int PSEUDO_EPID_MIN = 0x9000;
    private static final int PSEUDO_EPID_MAX = 0xFFFF;

    /**
     * There is no null check, so a null part becomes the text "null"; joinKey("5", "1") gives
     * "5-1".
     */
    public static String joinKey(String first, String second) {
        return first + SEP + second;
    }

    public static String joinThreeKeys(String first, String second, String third) {
        return first + SEP + second + SEP + third;
    }

    public static String buildKey(String elemId, String epid) {
        return joinKey(elemId, epid);
    }

    public static String buildStateKey(String epid, String elemKey) {
        return joinKey(epid, elemKey);
    }

    /** Key of a command set: its epid, oid and value. */
    public static String buildKeyFromInfo(CommandSet set) {
        // The parts come from getNid, getDid and getValue in that order, so "5", "1" and "0" give
        // "5-1-0".
        return joinThreeKeys(set.getNid(), set.getDid(), set.getValue());
    }

    /** Part before the first "-"; the whole key when it has none. */
    public static String getFirstSegment(String key) {
        if (key == null) {
            return null;
        }
        int idx = key.indexOf(SEP);
        // "5-1-0" gives "5", and "5" gives "5".
        return idx < 0 ? key : key.substring(0, idx);
    }

    /** Part between the first and the next "-"; null when the key has no "-". */
    public static String getSecondSegment(String key) {
        if (key == null) {
            return null;
        }
        // The -1 limit keeps empty trailing parts, so "5-" gives "" rather than null, and "5-1-0"
        // gives "1".
        String[] parts = key.split(SEP, -1);
        return parts.length < 2 ? null : parts[1];
    }

    public static String stripAfterDash(String key) {
        return getFirstSegment(key);
    }

    public static String getElemId(String key) {
        return getFirstSegment(key);
    }

    public static String getEpid(String key) {
        return getSecondSegment(key);
    }

    public static String getAttrKey(String key) {
        return getSecondSegment(key);
    }

    public static String getElemKey(String key) {
        return getSecondSegment(key);
    }

    public static boolean startsWithKey(String key, String epid) {
        // The dash is required, so "51-1" does not match epid "5" while "5-1" does.
        return key != null && epid != null && key.startsWith(epid + SEP);
    }

    public static boolean isKeyOfEpid(String key, String epid) {
        return startsWithKey(key, epid);
    }

    public static boolean isInErrorRange(int epid) {
        // Both bounds are inclusive, so 0x9000 (36864) and 0xFFFF (65535) both count.
        return epid >= PSEUDO_EPID_MIN && epid <= PSEUDO_EPID_MAX;
    }

    /** Roster data types that are devices. */
    public static boolean isSpecialCode(String dataType) {
        return DeviceTypeUtils.isDeviceTypeCode(dataType);
    }

    public static String buildAreaKey(String areaId) {
        return "area" + SEP + areaId;
    }

    public static String buildElemKey(String epid) {
        return "elem" + SEP + epid;
    }

    public static String buildSceneKey(String sceneSetId, String sceneId) {
        return "scene" + SEP + sceneSetId + SEP + sceneId;
    }

    /** Icon of an instruction of a plain ("01") element: its epid and value. */
    public static String buildCommandId(DeviceItem item) {
        // Epid 5 with value 1 gives "ccmd-5-01-1"; the "01" part is always the same.
        return "ccmd" + SEP + item.getEpid() + SEP + "01" + SEP + item.getValue();
    }

    public static String buildEtypeKey(String etype) {
        return "etype" + SEP + etype;
    }

    public static String buildUrl(String url, String objectId, String hash) {
        // url must carry no query of its own, because "?obj=" is appended directly and neither
        // value is encoded.
        return url + "?obj=" + objectId + "&hash=" + hash;
    }

    /** The obj parameter of a resource URL, which names the cached file; null without one. */
    public static String extractUrlParam(String url) {
        if (url == null) {
            return null;
        }
        // Without a "?", the whole string is searched as the query.
        int q = url.indexOf('?');
        String query = q < 0 ? url : url.substring(q + 1);
        for (String param : query.split("&")) {
            // Only a parameter that starts with "obj=" counts, and the first one wins:
            // "a?obj=area-3&hash=x" gives "area-3".
            if (param.startsWith("obj=")) {
                return param.substring(4);
            }
        }
        return null;
    }

    public static String escapeAmpersand(String text) {
        // Only "&" is replaced, and every other character passes unchanged.
        return text == null ? null : text.replace("&", "&amp;");
    }

    public static String toHexString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : text.getBytes("UTF-8")) {
                // Each UTF-8 byte is masked to 0..255 and becomes two uppercase digits: "A" gives
                // "41", and "é" gives "C3A9".
                sb.append(String.format("%02X", b & 0xFF));
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return sb.toString();
    }

    /** Null for null, odd-length or non-hex input. */
    public static String fromHexString(String hex) throws UnsupportedEncodingException {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Each pair of digits makes one byte: "4142" gives the bytes 0x41 and 0x42, which
                // decode to "AB".
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(bytes, "UTF-8");
    }

    /** "A1B2C3" gives "A1 B2 C3". */
    public static String insertSpaces(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(' ');
            }
            // Math.min keeps an odd trailing digit, so "A1B" gives "A1 B".
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock lock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "vhome:wake");
            // The timeout lets the lock go by itself after 3000 ms, so no release call is needed.
            lock.acquire(3000);
        }
    }
}
