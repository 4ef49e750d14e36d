/*
 * A SIP bell rings the phone's registered account, and the ring screen is driven through answer,
 * unlock and hang-up. setUp logs in and gives the media player shadow a ringtone so the ring
 * screen can play it. ringFrom waits for a registered account, rings it and returns the
 * DoorBellActivity intent the app started; DoorBellAfterPhoneCallTest shares it. Each button press
 * is checked on the bell's side: a connected session, a received message body and the call ending.
 */
package com.sn.shome.app.activity.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sn.shome.R;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.service.impl.VsipAccountService;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.sip.VsipInviteState;
import org.vsip.vsua.SipNetwork;

import java.util.concurrent.atomic.AtomicReference;

import standin.xmpp.XmppStandInServer;

/** A door bell rings the logged-in phone over the SIP stand-in: the ring screen opens, answers, unlocks and hangs up. */
@RunWith(RobolectricTestRunner.class)
public class DoorBellCallTest {
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.loggedIn(server);
        // the phone's ringtone, which the ring screen plays
        Application app = RuntimeEnvironment.getApplication();
        // The ringtone setting points at this URI, and the shadow is told the media behind it.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        // Without media info for this data source, the shadow player could not prepare the
        // ringtone. MediaInfo gives a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The bell rings the media server account the app registers once logged in; the ring screen the app starts. */
    static Intent ringFrom(SipNetwork.Device bell) {
        AtomicReference<Account> registered = new AtomicReference<>();
        assertTrue(StandInApp.idleUntil(() -> {
            // The map's values are read as plain objects and cast. An account with status 1 counts
            // as registered, and when several do, the last one seen is used.
            for (Object a : VsipAccountService.accountMap.values()) {
                if (((Account) a).status == 1) registered.set((Account) a);
            }
            return registered.get() != null;
        }, 10000));
        // Rings the id of the account found above, from the given bell device.
        SipNetwork.ring(bell, registered.get().id);

        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> started = new AtomicReference<>();
        assertTrue(StandInApp.idleUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so screens other than
            // DoorBellActivity started meanwhile are dropped while polling.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && DoorBellActivity.class.getName().equals(i.getComponent().getClassName())) started.set(i);
            return started.get() != null;
        }, 5000));
        return started.get();
    }

    @Test
    public void bellRingsIsAnsweredAndUnlocks() {
        SipNetwork.Device bell = SipNetwork.addDevice("bell1", true);
        DoorBellActivity ring = Robolectric.buildActivity(DoorBellActivity.class, ringFrom(bell)).setup().get();

        // answer; on a mobile network the data-traffic prompt asks first, and the user goes on
        ring.findViewById(R.id.doorbell_speak).performClick();
        // The prompt depends on the network type, so it is dismissed only when a dialog is
        // actually showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_right).performClick();
        }
        // Answering connects the call; any connected session is enough here.
        assertTrue(StandInApp.idleUntil(() -> !VsipAVSession.getAllSpecialSessions(
                s -> s.getState() == VsipInviteState.CONNECTED).isEmpty(), 5000));
        ring.findViewById(R.id.doorbell_open).performClick();
        // The unlock button sends this message body within the call, and the bell must receive it.
        assertTrue(StandInApp.idleUntil(() -> bell.received.contains("MESSAGE text/plain {cmd:unlock}"), 5000));

        // hang up: the bell sees the call end and the screen closes
        ring.findViewById(R.id.doorbell_close).performClick();
        // The bell is no longer in a call once the hang-up reaches it.
        assertTrue(StandInApp.idleUntil(() -> !SipNetwork.inCall(bell), 5000));
        // The screen finishes as part of hanging up, with no further idling needed.
        assertTrue(ring.isFinishing());
    }
}
