/*
 * Feeds SsdpParser UTF-8 datagrams built from strings and checks the parsed fields of a search
 * reply and of a NOTIFY event. The reply's MODEL line is an ampersand-separated key=value list
 * that the parser maps into reply.model.
 */
package com.sn.shome.lib.ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The NSDP datagram rules DeviceManager and NsdpService read the search replies and events by. */
public class SsdpParserTest {
    /**
     * Wraps the whole byte array with its full length, so parse sees exactly the message text.
     */
    private static SsdpResponse parse(String message) throws SsdpException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        return SsdpParser.parse(new DatagramPacket(data, data.length));
    }

    @Test
    public void searchReplyAndModelPairs() throws Exception {
        SsdpResponse reply = parse("HTTP/1.1 200 OK\r\nHOST: http://10.0.0.2:1901\r\nUSN: gw1\r\n"
                + "LOCATION: http://10.0.0.2/local.conf\r\nSN: 7\r\n"
                + "MODEL: dn=My+Home&dt=abc&owned=1&rsl=2&did=sub1&foo=bar\r\n\r\n");

        assertEquals("HTTP/1.1", reply.protocol);
        assertEquals(200, reply.statusCode);
        assertEquals("10.0.0.2:1901", reply.host);
        assertEquals("gw1", reply.usn);
        assertEquals("http://10.0.0.2/local.conf", reply.location);
        assertEquals("7", reply.serialNumber);
        // The plus sign in dn decodes to a space: My+Home becomes My Home.
        assertEquals("My Home", reply.model.name);
        // an unparsable dt is skipped and keeps the default type
        assertEquals(1, reply.model.deviceType);
        // owned=1 reads as true; with rsl=2 on the same line, resolved stays false, and did=sub1
        // becomes deviceId.
        assertTrue(reply.model.owned);
        assertFalse(reply.model.resolved);
        assertEquals("sub1", reply.model.deviceId);

        SsdpResponse event = parse("NOTIFY * HTTP/1.1\r\nNTS: device:online\r\n\r\n");
        assertEquals("NOTIFY", event.protocol);
        // A NOTIFY start line carries no status, so statusCode stays 0, and with no MODEL header
        // the model stays null.
        assertEquals(0, event.statusCode);
        assertEquals("device:online", event.nts);
        assertNull(event.model);
    }
}
