/*
 * Sends the phone-state broadcast through a call's ringing, off-hook and idle states, then has a
 * SIP bell ring the logged-in account. DoorBellCallTest.ringFrom does the ringing and asserts that
 * the ring screen still starts after the call.
 */
package com.sn.shome.app.activity.ipc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.vsip.vsua.SipNetwork;

import standin.xmpp.XmppStandInServer;

/**
 * A door bell rings the logged-in phone after a phone call. A class of its own, not a second test in
 * DoorBellCallTest: MediaManager, which opens the ring screen, keeps the first test's Application for
 * the whole JVM, so a later test there never sees the screen start.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorBellAfterPhoneCallTest {
    /**
     * Started fresh and logged into for each test, then stopped in tearDown.
     */
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.loggedIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bellRingsAfterAPhoneCallIsHungUp() {
        // a call rings, is answered and hung up; each change reaches the app's phone-state receiver
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The three states a call passes through when it is answered and then hung up.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
                TelephonyManager.CALL_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // The main looper runs after each broadcast so the receiver handles it before the
            // shadow's call state changes.
            shadowOf(Looper.getMainLooper()).idle();
            telephony.setCallState(state);
        }

        // ringFrom asserts both the SIP registration and the ring screen's start, so returning at
        // all is the test's pass condition.
        DoorBellCallTest.ringFrom(SipNetwork.addDevice("bell1", true));
    }
}
