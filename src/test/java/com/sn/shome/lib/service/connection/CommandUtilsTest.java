/*
 * Round-trips the CommandUtils key, URL and hex helpers through the same parsing their callers
 * use. It also checks what those helpers return for malformed input.
 */
package com.sn.shome.lib.service.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandUtilsTest {

    /** The part after kind in a resource id, split on "-" as SmartHomeManager.handleFileDownload does. */
    private static String[] keysAfter(String id, String kind, int count) {
        String[] items = id.split("-");
        for (int i = 0; i < items.length; i++) {
            // items.length > i + count guarantees count elements exist after index i, so the
            // arraycopy stays in bounds.
            if (kind.equals(items[i]) && items.length > i + count) {
                String[] out = new String[count];
                System.arraycopy(items, i + 1, out, 0, count);
                return out;
            }
        }
        return null;
    }

    @Test
    public void keysParseBackAsTheManagerReadsThem() throws Exception {
        String value = CommandUtils.joinKey("5", "1");
        assertEquals("5", CommandUtils.getElemId(value));
        assertEquals("1", CommandUtils.getEpid(value));
        assertTrue(CommandUtils.startsWithKey(value, "5"));
        assertFalse(CommandUtils.startsWithKey(value, "51"));

        // isCommonOrderContained turns the dashes of a rule key into the "_" of its order keys
        assertEquals("5_1_0", CommandUtils.joinThreeKeys("5", "1", "0").replace("-", "_"));

        assertEquals("3", keysAfter(CommandUtils.buildAreaKey("3"), "area", 1)[0]);
        String[] scene = keysAfter(CommandUtils.buildSceneKey("2", "4"), "scene", 2);
        assertEquals("2", scene[0]);
        assertEquals("4", scene[1]);
        assertEquals("01", keysAfter(CommandUtils.buildEtypeKey("01"), "etype", 1)[0]);

        // loadEtypeIcon takes the first query parameter, without "obj="
        String url = CommandUtils.buildUrl("http://h/res", "elem-5", "ab12");
        // Splits after the question mark and then on ampersands, keeping the first parameter;
        // extractUrlParam must agree with this manual split.
        assertEquals("elem-5", url.split("\\?")[1].split("&")[0].replace("obj=", ""));
        assertEquals("elem-5", CommandUtils.extractUrlParam(url));

        // The é makes the round trip cover a character outside ASCII.
        assertEquals("SSID é", CommandUtils.fromHexString(CommandUtils.toHexString("SSID é")));
        assertTrue(CommandUtils.isInErrorRange(36864));
        assertFalse(CommandUtils.isInErrorRange(5));

        // malformed input
        assertNull(CommandUtils.getSecondSegment("5"));
        assertEquals("5", CommandUtils.stripAfterDash("5"));
        assertNull(CommandUtils.extractUrlParam("http://h/res"));
        // ABC has an odd number of digits and ZZ has no hex digits; both give null.
        assertNull(CommandUtils.fromHexString("ABC"));
        assertNull(CommandUtils.fromHexString("ZZ"));
    }
}
