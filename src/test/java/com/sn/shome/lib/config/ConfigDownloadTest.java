/*
 * Checks the configuration download end to end. setUp starts the XMPP server and the config web
 * server. The test gives the account's first gateway a small conf document, starts and binds the
 * service, and waits up to 10 s for that document's area to appear in SmartHomeManager. The wait
 * is a poll because the download only follows the login.
 */
package com.sn.shome.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The gateway's configuration file comes down the app's own path after the login: the conf URL
 * (UrlConfigTask), then the file with the session's ticket (FileConfigTask), merged into the house
 * data the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {
    private XmppStandInServer server;
    private ConfigWebStandIn web;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
        web = StandInApp.startConfigWeb(server);
    }

    @After
    public void tearDown() {
        StandInApp.closeSession();
        web.stop();
        server.stop();
    }

    @Test
    public void loginDownloadsTheGatewaysHouseData() {
        StandInApp.storeAccount(server);
        // One floor holding one area, id "1" and name "Hall"; getGroup("1") reads that area back
        // by its id.
        server.getAccount(StandInApp.USER).gateways.get(0).conf = "<conf><home><floor id=\"1\" name=\"F1\">"
                + "<area id=\"1\" atype=\"1\" name=\"Hall\"/></floor></home></conf>";
        StandInApp.startAndBind();

        assertTrue(StandInApp.idleUntil(() -> SmartHomeManager.getInstance(null).getGroup("1") != null, 10000));
        assertEquals("Hall", SmartHomeManager.getInstance(null).getGroup("1").getName());
    }
}
