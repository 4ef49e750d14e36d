/*
 * Drives the camera's live view end to end in one test. setUp seeds the gateway's device table
 * with one online camera, logs in and waits until the service reports the camera online and its
 * record stored. The test then adds the media connection row, a SIP device and a PTZ capability
 * row before any screen opens, so the player finds them when it loads. Each tap on the list row,
 * play, direction pad, talk and capture is checked on the far side: as a body the SIP device
 * received, as the player's state, or as a saved file and its toast.
 */
package com.sn.shome.app.activity.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.widgets.function.DirectionView;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.PlaybackConstants;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.sip.VsipInviteState;
import org.vsip.vsua.SipNetwork;

import java.io.File;

import standin.xmpp.XmppStandInServer;

/**
 * Live view of a gateway's camera over the SIP stand-in: the player calls the gateway's SIP user
 * through the media server the gateway names, and PTZ, talk and snapshot act on that call. The
 * managers are process-wide singletons bound to one login, so the jobs run in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveViewTest {
    /**
     * Used both as the Did of the gateway row and as the sub-device id the service must report
     * online; the two must match or setUp's wait runs out.
     */
    private static final String CAMERA = "cam1@vhome.xmpp.example";
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    private SmartService service;

    @Before
    public void setUp() throws Exception {
        // A fresh session is opened before the server starts, and closeSession in tearDown ends
        // it.
        StandInApp.freshSession();
        server = StandInApp.startServer();
        StandInApp.storeAccount(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // Added before startAndBind, so the first load after login already contains the camera.
        gateway.addRow("_niOdlT", "Did", CAMERA, "Dtype", "11", "Name", "Porch", "State", "1");
        service = StandInApp.startAndBind();
        DeviceManager records = DeviceManager.getInstance(service);
        // Polls for up to 10 s for a current device, the camera online and at least one stored
        // record for the gateway; opening the monitor tab before all three hold could show an
        // empty list.
        assertTrue(StandInApp.idleUntil(() -> service.getCurrentDevice() != null && service.isSubDeviceOnline(CAMERA)
                && !records.getRecords(StandInApp.GATEWAY).isEmpty(), 10000));
    }

    @After
    public void tearDown() {
        StandInApp.closeSession();
        server.stop();
        // Clears what SipNetwork holds from this test, such as the gw1 device added below, along
        // with closing the session and stopping the server.
        SipNetwork.clear();
    }

    @Test
    public void liveViewPlaysAndPtzTalkAndSnapshotReachTheCamera() {
        // the gateway's media connection (its media server and key), which the camera list asks
        // the gateway for, and its SIP user, which answers the calls for its cameras
        gateway.addRow("_niNma", "Map", "0123456789abcdef", "Msl", "127.0.0.1:5656");
        // The gateway's SIP user answers the player's call, and its received list collects the
        // message bodies the later steps check.
        SipNetwork.Device sip = SipNetwork.addDevice("gw1", true);
        // the camera turns (PTZ)
        gateway.addRow("_niDefT", "Did", CAMERA, "Cap", "d");

        // the camera list opens the player
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Each idleUntil runs the main looper until its condition holds or the time in
        // milliseconds runs out, and returns whether the condition held.
        main.findViewById(R.id.tab_monitor).performClick();
        assertTrue(StandInApp.idleUntil(() -> main.findViewById(R.id.home_listview) != null, 3000));
        ListView list = main.findViewById(R.id.home_listview);
        // A count of exactly 1 means the list shows the single camera from setUp.
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_content).performClick();
        // Robolectric records the started intent instead of launching the screen, so the test
        // builds the player from it.
        Intent play = shadowOf(main).getNextStartedActivity();
        MixedPlayerActivity activity = Robolectric.buildActivity(MixedPlayerActivity.class, play).setup().get();
        IpcPlayerFragment player = (IpcPlayerFragment) activity.getFragment(0);
        View screen = player.getView();
        // Play is pressed only once the device manager holds the gateway's media info from the row
        // added above.
        assertTrue(StandInApp.idleUntil(() -> DeviceManager.getInstance(service).getNmaInfo(StandInApp.GATEWAY) != null, 5000));

        // opening the player loads the camera's capabilities: it turns
        assertTrue(StandInApp.idleUntil(() -> player.hasFeature(JsonKeys.ControlType.PTZ), 5000));

        // play; on a mobile network the data-traffic prompt asks first, and the user goes on
        screen.findViewById(R.id.frame_big_play_btn).performClick();
        // The prompt depends on the network type, so it is dismissed only when a dialog is
        // actually showing; otherwise play goes on directly.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_right).performClick();
        }
        // playState changes asynchronously once the call connects, so it is polled rather than
        // read at once.
        assertTrue(StandInApp.idleUntil(() -> player.playState == PlaybackConstants.PlaybackState.playing, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.frame_big_play_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_controller_stop_btn).getVisibility());
        // the engine's remote view is shown in the player
        assertSame(screen.findViewById(R.id.frame_player_container), player.surfaceView.getParent());
        // Exactly one connected session: the call the player placed, not a leftover or a
        // duplicate.
        assertEquals(1, VsipAVSession.getAllSpecialSessions(s -> s.getState() == VsipInviteState.CONNECTED).size());

        // the direction pad shows, and turning it up sends the PTZ body in the call
        DirectionView pad = screen.findViewById(R.id.directionview);
        // The pad must be laid out first, because the touch coordinates come from its width and
        // height; with width 0 the move would not leave the centre.
        assertTrue(StandInApp.idleUntil(() -> pad.getVisibility() == View.VISIBLE && pad.getWidth() > 0, 5000));
        // Down at the centre, move to the top edge, up. For example, a 200 by 200 pad presses at
        // (100, 100) and moves to (100, 0), a straight upward drag, for which the body "d=u" is
        // expected.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f);
        touch(pad, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, 0);
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, 0);
        assertTrue(StandInApp.idleUntil(() -> sip.received.contains("INFO text/simple d=u"), 3000));

        // the camera says its microphone is free; holding the talk button takes it, letting go
        // gives it back
        View talk = screen.findViewById(R.id.ipc_speak_layout);
        // The talk button is enabled only after the camera reports its microphone free, so
        // pressing earlier would do nothing.
        assertTrue(StandInApp.idleUntil(talk::isEnabled, 3000));
        // Holding down sends the take request, whose body the SIP device must receive.
        touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(StandInApp.idleUntil(() -> sip.received.contains("INFO text/simple a=alice"), 3000));
        // letting go and pressing again at once is too often: the screen says so and asks nothing
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
        // The refusal toast is read right after the press, with no idling in between.
        assertEquals(activity.getString(R.string.ipc_speak_too_ofen), ShadowToast.getTextOfLatestToast());
        // The release's give-back request, a body with nothing after "a=", still reaches the
        // camera.
        assertTrue(StandInApp.idleUntil(() -> sip.received.contains("INFO text/simple a="), 3000));
        // Exactly one take request: the refused press sent none.
        assertEquals(1, sip.received.stream().filter("INFO text/simple a=alice"::equals).count());

        // a snapshot of the call's picture is saved among the snapshots, and the screen says where
        screen.findViewById(R.id.ipc_capture_img).performClick();
        // The capture writes into the app's external Snapshots directory. One file means a single
        // click saved a single picture.
        File[] saved = activity.getExternalFilesDir("Snapshots").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // The expected toast is the img_save_path format filled with the saved file's absolute
        // path.
        String where = String.format(activity.getString(R.string.img_save_path), saved[0].getAbsolutePath());
        assertTrue(StandInApp.idleUntil(() -> where.equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    /** One touch; the screen takes one press per half second. */
    private static void touch(View view, int action, float x, float y) {
        // Both the down time and the event time are the current uptime, so the screen's
        // half-second check compares times on the same clock the looper advances.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // The condition is never true, so this always runs the looper for the full 200 ms. Queued
        // work runs and the clock moves on before the next touch, and the false result is ignored.
        StandInApp.idleUntil(() -> false, 200);
    }
}
