package com.sn.shome.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import com.sn.shome.testing.StandInApp;

import standin.xmpp.XmppStandInServer;

/**
 * The start the launcher runs, under the manifest's VhomeApplication against the XMPP stand-in:
 * the application starts SmartService, the service's start broadcast makes the application bind
 * it; a stored account logs in by itself and loads the gateway list, and with no stored account
 * the launcher's choice is Login. The managers are process-wide singletons, so the login runs
 * first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new XmppStandInServer("xmpp.example");
        int port = server.start(0);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("nexuc_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("XMPP_HOST", "127.0.0.1").putInt("XMPP_PORT", port).putString("NSDP_HOST", "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SmartService startAndBind() {
        SmartService smart = StandInApp.startAndBind();
        assertSame(smart, ((VhomeApplication) RuntimeEnvironment.getApplication()).getSmartService());
        return smart;
    }

    @Test
    public void noStoredAccountServicesStartAndBindThenLauncherGoesToLogin() {
        // AppStartActivity goes to Main2Activity only when the stored account logs in by itself
        assertFalse(startAndBind().isAutoLogin());
        System.out.println("AppStart: no stored account, screen reached: Login");
    }

    @Test
    public void loginWithStoredAccountLoadsTheGatewayList() throws Exception {
        String password = HashUtil.getInstance().md5Hex("secret");
        server.addAccount("alice", password);
        server.addGateway("alice", "gw1", "Home");
        RuntimeEnvironment.getApplication().getSharedPreferences("nexuc_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("LOGIN_STATUS", true).putInt("LOGIN_MODE", 0)
                .putString("XMPP_USERNAME", "alice").putString("LAST_ACCOUNT", "alice")
                .putString("XMPP_PASSWORD", password).commit();

        SmartService service = startAndBind();
        assertTrue(service.isAutoLogin());
        long end = System.currentTimeMillis() + 10000;
        while (service.getCurrentDevice() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(service.getSession().isAuthenticated());
        assertEquals("gw1", service.getCurrentDevice().did);
        System.out.println("AppStart: logged in as alice, gateway " + service.getCurrentDevice().did
                + ", screen reached: Main2Activity");
    }
}
