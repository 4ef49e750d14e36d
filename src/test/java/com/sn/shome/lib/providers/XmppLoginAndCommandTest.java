/*
 * Each test starts an XmppStandInServer on a free loopback port with account alice/secret and
 * gateway gw1 named Home, opens an aa connection to it, and registers GatewayProvider and
 * PasswordProvider for element q in their namespaces; tearDown closes the connection and stops the
 * server. The tests exchange IQs through the request helper and check the login, the roster of
 * gateways, a rejected password, and that a set command changes what a later query reads. One test
 * instead parses a fixed location reply without the server.
 */
package com.sn.shome.lib.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sn.account.login.ConfigMap;
import com.sn.account.login.LoginCallback;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.iq.PasswordPacket;
import com.sn.shome.lib.iq.RosterIq;
import com.sn.shome.lib.iq.provider.LocationProvider;
import com.sn.shome.lib.xml.StudyParser;
import com.sn.shome.lib.xml.request.StudyConfig;

import java.io.StringReader;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.e_2;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import standin.xmpp.XmppStandInServer;

/**
 * The login, the gateway list, a wrong password and commands, through the packet layer's IQ
 * classes and providers over the client, against the stand-in server on loopback; and a location
 * reply read by the client's IQ reader alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppLoginAndCommandTest {
    private XmppStandInServer server;
    private aa connection;

    @Before
    public void setUp() throws Exception {
        // This domain must match the one passed to e_2 below and the one in the expected
        // addresses.
        server = new XmppStandInServer("xmpp.example");
        server.addAccount("alice", "secret");
        server.addGateway("alice", "gw1", "Home");
        int port = server.start(0);
        connection = new aa(new e_2("xmpp.example", "127.0.0.1:" + port));
        connection.y();
        org.jivesoftware.smack.d.c.a().a("q", "nq:roster", new GatewayProvider());
        org.jivesoftware.smack.d.c.a().a("q", "nq:pwd", new PasswordProvider());
    }

    @After
    public void tearDown() {
        connection.k();
        server.stop();
    }

    /**
     * Sends iq and returns the reply cast to d; the filter on iq.s() and class d is built before
     * the send, and a reply whose q() equals d.a_2.d is thrown as ab with its v(), which the tests
     * catch to read the error condition.
     */
    private d request(d iq) throws Exception {
        i collector = connection.a(new org.jivesoftware.smack.b.a_2(
                new org.jivesoftware.smack.b.d(iq.s()), new org.jivesoftware.smack.b.e(d.class)));
        connection.a(iq);
        d reply = (d) collector.a(z.b());
        collector.a();
        if (reply.q() == d.a_2.d) throw new ab(reply.v());
        return reply;
    }

    @Test
    public void loginThenGatewayList() throws Exception {
        ConfigMap options = new ConfigMap();
        options.setModel("Pixel");
        connection.a("alice", "secret", "Smart", options, LoginCallback.First);
        assertEquals("alice@xmpp.example/Smart", connection.p());
        assertEquals("Pixel", server.getAccount("alice").login.get("model"));

        // The server's one gateway comes back as a single roster item whose address puts gw1 under
        // the vhome subdomain of xmpp.example.
        RosterIq roster = (RosterIq) request(new RosterIq());
        assertEquals(1, roster.getItems().size());
        RosterIq.RosterItem gateway = (RosterIq.RosterItem) roster.getItems().get(0);
        assertEquals("gw1@vhome.xmpp.example", gateway.getJid());
        assertEquals("Home", gateway.getName());
    }

    @Test
    public void locationReplyKeepsLatitudeAndLongitude() throws Exception {
        org.jivesoftware.smack.d.c.a().a("q", "nq:location", new LocationProvider());
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<iq type='result' id='l1'>"
                + "<q xmlns='nq:location' latitude='39.9' longitude='116.4'/></iq>"));
        // One next() moves from the document start to the iq start tag, where parseIQ expects the
        // parser to stand.
        parser.next();

        String xml = org.jivesoftware.smack.g.k.parseIQ(parser).toXML();
        // The serialized form must put longitude before latitude, the reverse of the input, so
        // this check depends on the exact attribute order toXML writes.
        assertTrue(xml, xml.contains("longitude=\"116.4\" latitude=\"39.9\""));
    }

    @Test
    public void wrongPasswordIsNotAuthorized() throws Exception {
        try {
            connection.a("alice", "wrong", "Smart", new ConfigMap(), LoginCallback.First);
            fail();
        } catch (ab e) {
            // the condition LoginTask turns into notifyNotAuthorized
            assertEquals("not-authorized", e.a().a());
        }
        assertEquals(false, connection.g());
    }

    @Test
    public void passwordCommandChangesWhatTheNextQueryReads() throws Exception {
        connection.a("alice", "secret", "Smart", new ConfigMap(), LoginCallback.First);
        PasswordPacket get = new PasswordPacket();
        assertNull(((PasswordPacket) request(get)).getPassword());

        PasswordPacket set = new PasswordPacket();
        // The same packet class, given d.a_2.b and a password, acts as the command; request throws
        // on an error reply, so no assert is needed after it.
        set.a(d.a_2.b);
        set.setPassword("1234");
        request(set);

        // A fresh query with nothing set then reads back the 1234 stored by the command.
        assertEquals("1234", ((PasswordPacket) request(new PasswordPacket())).getPassword());
    }

    @Test
    public void gatewayCommandChangesWhatTheNextQueryReads() throws Exception {
        connection.a("alice", "secret", "Smart", new ConfigMap(), LoginCallback.First);
        // the gateway's nq:m-p reply, read with the project's irstudy parser
        org.jivesoftware.smack.d.c.a().a("q", "nq:m-p", new org.jivesoftware.smack.d.a_2() {
            public d a(XmlPullParser parser) throws Exception {
                GwQuery query = new GwQuery();
                // Reads until the end tag named q; each irstudy start tag met on the way goes to
                // StudyParser and its result is added in order, so several irstudy elements give
                // several elements.
                while (parser.next() != XmlPullParser.END_TAG || !"q".equals(parser.getName())) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && "irstudy".equals(parser.getName())) {
                        query.addElements(new StudyParser().parse(parser));
                    }
                }
                return query;
            }
        });
        // The command carries one StudyConfig with device id 12 and value 1, is addressed to the
        // gateway's GW resource, and is marked with d.a_2.b.
        GwQuery command = new GwQuery();
        StudyConfig start = new StudyConfig();
        start.setDeviceId("12");
        start.setValue("1");
        command.addElements(start);
        command.m("gw1@vhome.xmpp.example/GW");
        command.a(d.a_2.b);
        request(command);

        GwQuery query = new GwQuery();
        StudyConfig which = new StudyConfig();
        which.setDeviceId("12");
        query.addElements(which);
        query.m("gw1@vhome.xmpp.example/GW");
        // The query names only device id 12; the reply's first element must report that id as epid
        // and the value 1 set above as study.
        GwQuery reply = (GwQuery) request(query);
        StudyConfig state = (StudyConfig) reply.getElements().get(0);
        assertEquals("12", state.getEpid());
        assertEquals("1", state.getStudy());

        // an offline gateway: the error the ipc and sensor tasks show as "offline"
        server.getAccount("alice").gateways.get(0).online = false;
        GwQuery again = new GwQuery();
        again.addElements(which);
        again.m("gw1@vhome.xmpp.example/GW");
        try {
            request(again);
            fail();
        } catch (ab e) {
            assertEquals("recipient-unavailable", e.a().a());
        }
    }
}
