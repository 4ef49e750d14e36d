/*
 * Drives the camera screens past the camera list under Robolectric against the XmppStandInServer,
 * which setUp seeds with two cameras and a door sensor before starting and binding the app's
 * service. Settings screens are reached as the live view's edit menu opens them, and each pick
 * dialog is built from the settings screen's last started intent, so every choice ends as a field
 * of the camera's "_niDefT" row. Alarms come from the server's sendAlarm and are checked in the
 * chat store, the message screen and a popup window. The last test adds a LanGatewayStandIn found
 * by local search and follows the monitor tab's pages through search, add and the camera's join.
 */
package com.sn.shome.app.activity.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.ChattingActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.picshow.PictureViewActivity;
import com.sn.shome.app.adapter.DateAdapter;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.scrollview.HorizontalPageView;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.database.ChatStore;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.entity.ChatSession;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.lan.LanGatewayStandIn;
import standin.xmpp.XmppStandInServer;

/** The camera jobs past the list: settings, gallery, messages, alarm popup, adding a camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * The camera's id on the gateway, used as Did in rows and as the sub-device id in intents.
     */
    private static final String CAMERA = "cam1@vhome.xmpp.example";
    /** A third-party camera behind the same gateway. */
    private static final String THIRD = "cam2@vhome.xmpp.example";
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    private SmartService service;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
        StandInApp.storeAccount(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // The two cameras get Dtype 11 and 52, the same numbers the tests later pass as the live
        // view's type.
        gateway.addRow("_niOdlT", "Did", CAMERA, "Dtype", "11", "Name", "Porch", "State", "1");
        gateway.addRow("_niOdlT", "Did", THIRD, "Dtype", "52", "Name", "Yard", "State", "1");
        // the door sensor the alarms below come from
        gateway.addRow("virtualunit", "floorid", "1", "areaid", "1", "epid", "9", "name", "Front door");
        // The gateway rows are in place before the service starts, since the waits below expect it
        // to see both cameras.
        service = StandInApp.startAndBind();
        assertTrue(StandInApp.idleUntil(() -> service.getCurrentDevice() != null, 10000));
        DeviceManager records = DeviceManager.getInstance(service);
        // Waits up to 10 s until the third camera is online and the device records hold both
        // camera rows, so every test starts with both known.
        assertTrue(StandInApp.idleUntil(() -> service.isSubDeviceOnline(THIRD)
                && records.getRecords(StandInApp.GATEWAY).size() == 2, 10000));
    }

    @After
    public void tearDown() {
        StandInApp.closeSession();
        server.stop();
    }

    /** A camera's live view as the camera list's row opens it. */
    private MixedPlayerActivity player(String camera, int type) {
        // Built with the extras the list row sends; position is always 0 and the name always
        // Porch, whichever camera is given.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), MixedPlayerActivity.class)
                .putExtra("position", 0)
                .putExtra(IntentKey.nid.getKeyName(), service.getCurrentDevice().nid)
                .putExtra(IntentKey.did.getKeyName(), StandInApp.GATEWAY)
                .putExtra(IntentKey.subDid.getKeyName(), camera)
                .putExtra(IntentKey.name.getKeyName(), "Porch")
                .putExtra(IntentKey.type.getKeyName(), type);
        return Robolectric.buildActivity(MixedPlayerActivity.class, play).setup().get();
    }

    /** A camera's settings as its live view's edit menu opens them. */
    private Intent settingsIntent(String camera, int type) {
        MixedPlayerActivity player = player(camera, type);
        // The edit menu starts the settings screen; its intent is returned without opening it
        // here.
        shadowOf(player).clickMenuItem(R.id.menu_edit);
        return shadowOf(player).getNextStartedActivity();
    }

    /** Picks an item of a pick dialog the settings screen started, and waits until the dialog closes. */
    private static void pick(Activity settings, Class<? extends Activity> dialogType, int item) {
        // The dialog is built from the settings screen's last started intent, and the pick_btn
        // inside the given item's view is clicked.
        Activity dialog = Robolectric.buildActivity(dialogType, shadowOf(settings).getNextStartedActivity()).setup().get();
        dialog.findViewById(item).findViewById(R.id.pick_btn).performClick();
        // Finishing is how the dialog hands its choice back; the wait fails after 3 s if it never
        // finishes.
        assertTrue(StandInApp.idleUntil(dialog::isFinishing, 3000));
        // the settings screen takes one click each half second
        StandInApp.idleUntil(() -> false, 200);
    }

    private static String text(Activity screen, int id) {
        // Both helpers throw ClassCastException when the id names a view that is not a TextView,
        // and NullPointerException when it is not found.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The camera's row on the gateway once the settings screen's requests are in. */
    private Map<String, String> cameraSettings(String camera) {
        // Returns the first "_niDefT" row whose Did is the camera, or an empty map, so an
        // unwritten field reads as null and fails its assert.
        for (Map<String, String> row : gateway.table("_niDefT")) {
            if (camera.equals(row.get("Did"))) return row;
        }
        return java.util.Collections.emptyMap();
    }

    @Test
    public void cameraSettingsReachTheCamera() {
        IpcSettings settings = Robolectric.buildActivity(IpcSettings.class, settingsIntent(CAMERA, 11)).setup().get();

        settings.findViewById(R.id.ipc_defence_set_item).performClick();
        pick(settings, DialogIpcSetDefence.class, R.id.dialog_pick_alarm);
        // The alarm pick writes Mode "1" and sets the screen's label to ipc_mode_alarm.
        assertEquals("1", cameraSettings(CAMERA).get("Mode"));
        assertEquals(settings.getString(R.string.ipc_mode_alarm), text(settings, R.id.ipc_defence_set_value));

        settings.findViewById(R.id.ipc_sensitivity_set_item).performClick();
        pick(settings, DialogIpcSetSensitivity.class, R.id.dialog_pick_high);
        assertEquals("49", cameraSettings(CAMERA).get("Sens"));
        assertEquals(settings.getString(R.string.ipc_sensitivity_high), text(settings, R.id.ipc_sensitivity_set_value));

        // the resolution asks first
        settings.findViewById(R.id.ipc_video_set_item).performClick();
        // Confirming the prompt's right button is what starts the video pick dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_right).performClick();
        pick(settings, DialogIpcSetVideo.class, R.id.dialog_pick_sd);
        assertEquals("1", cameraSettings(CAMERA).get("VQty"));
        assertEquals(settings.getString(R.string.ipc_resolution_sd), text(settings, R.id.ipc_video_set_value));

        // volume: the bar rests on steps of 20; step 4 is level 3
        settings.findViewById(R.id.ipc_volume_set_item).performClick();
        Dialog volume = ShadowDialog.getLatestDialog();
        ((SeekBar) volume.findViewById(R.id.seek_progressbar)).setProgress(80);
        volume.findViewById(R.id.dialog_right_btn).performClick();
        // 80 on a bar of steps of 20 is step 4, which the screen shows as "4" while the camera row
        // gets IVol "3", one less.
        assertTrue(StandInApp.idleUntil(() -> "4".equals(text(settings, R.id.ipc_volume_set_value)), 3000));
        assertEquals("3", cameraSettings(CAMERA).get("IVol"));
    }

    @Test
    public void thirdPartyCameraSettingsReachTheCamera() {
        ThirdCamSettings settings = Robolectric.buildActivity(ThirdCamSettings.class, settingsIntent(THIRD, 52)).setup().get();

        // this screen labels D1 as its high resolution
        settings.findViewById(R.id.ipc_video_set_item).performClick();
        // Picking SD writes VQty "1" as for the first camera, though this screen labels it
        // ipc_resolution_hd.
        pick(settings, DialogIpcSetVideo.class, R.id.dialog_pick_sd);
        assertEquals("1", cameraSettings(THIRD).get("VQty"));
        assertEquals(settings.getString(R.string.ipc_resolution_hd), text(settings, R.id.ipc_video_set_value));

        settings.findViewById(R.id.ipc_volume_set_item).performClick();
        Dialog volume = ShadowDialog.getLatestDialog();
        ((SeekBar) volume.findViewById(R.id.seek_progressbar)).setProgress(20);
        volume.findViewById(R.id.dialog_right_btn).performClick();
        // Progress 20 is step 1: the label shows "1" and the camera row IVol "0".
        assertTrue(StandInApp.idleUntil(() -> "1".equals(text(settings, R.id.ipc_volume_set_value)), 3000));
        assertEquals("0", cameraSettings(THIRD).get("IVol"));
    }

    @Test
    public void albumShowsTheCameraSnapshots() throws Exception {
        // two snapshots the camera sent, in its thumbnail folder, the newer one also full size
        File thumbs = FileUtils.getDeviceFile(service, StandInApp.GATEWAY.toUpperCase(), CAMERA.toUpperCase(), "ThumbSnap", true);
        // Both folders come from FileUtils with the gateway and camera ids in upper case, created
        // when missing.
        File full = FileUtils.getDeviceFile(service, StandInApp.GATEWAY.toUpperCase(), CAMERA.toUpperCase(), "ImageSnap", true);
        // Two thumbnails, of which only the later-named one also has a full-size picture.
        assertTrue(new File(thumbs, "20261214100000.jpg").createNewFile());
        assertTrue(new File(thumbs, "20261215100000.jpg").createNewFile());
        assertTrue(new File(full, "20261215100000.jpg").createNewFile());

        MixedPlayerActivity player = player(CAMERA, 11);
        player.findViewById(R.id.ipc_album_img).performClick();
        AtomicReference<Intent> album = new AtomicReference<>();
        // Any other started screen is discarded until the picture viewer's intent appears, for up
        // to 3 s.
        assertTrue(StandInApp.idleUntil(() -> {
            Intent next = shadowOf(player).getNextStartedActivity();
            if (next != null && PictureViewActivity.class.getName().equals(next.getComponent().getClassName())) album.set(next);
            return album.get() != null;
        }, 3000));

        // newest first; the full picture stands for its thumbnail
        PictureViewActivity pictures = Robolectric.buildActivity(PictureViewActivity.class, album.get()).setup().get();
        StandInApp.idleUntil(() -> false, 300);
        // "1 / 2": two snapshots, the first shown being the later-named one.
        assertEquals("1 / 2", text(pictures, R.id.show_picture_count));
        assertEquals("20261215100000.jpg", text(pictures, R.id.show_picture_fileName));
        // For the snapshot with a full-size file, the passed ChatSession's session id is the full
        // picture's path, not the thumbnail's.
        assertEquals(new File(full, "20261215100000.jpg").getAbsolutePath(),
                ((ChatSession) ((List) album.get().getSerializableExtra("vhome.picture.info")).get(0)).getSessionId());
    }

    @Test
    public void messagesShowByDate() throws Exception {
        // an alarm the service kept from yesterday, then one now
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The first alarm carries yesterday's time; the second passes null for its time.
        server.sendAlarm(StandInApp.USER, StandInApp.GATEWAY, "9", "Back door opened", null, null, yesterday.getTime());
        server.sendAlarm(StandInApp.USER, StandInApp.GATEWAY, "9", "Front door opened", null, null, null);
        ChatStore store = new ChatStore(service);
        // The conversation is keyed by the gateway id, "@" and the XMPP service name kept in
        // preferences.
        String conversation = StandInApp.GATEWAY + "@" + StandInApp.prefs().getString("XMPP_SERVICE_NAME", "");
        // Both alarms must be in the chat store, over the whole range 0 to Long.MAX_VALUE, before
        // the screen opens.
        assertTrue(StandInApp.idleUntil(() -> store.queryMessagesByTime(conversation, 0, Long.MAX_VALUE).size() == 2, 5000));

        // the notification opens the message box by class name; today's messages first
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), "com.sn.shome.app.activity.ChattingActivity")).setup().get();
        ListView messages = chat.findViewById(R.id.chat_list);
        // Only today's message is listed at first.
        assertTrue(StandInApp.idleUntil(() -> messages.getAdapter().getCount() == 1, 3000));
        assertEquals("Front door opened", text(messages.getAdapter().getView(0, null, messages), R.id.chat_msg));

        // yesterday's date shows yesterday's message
        RecyclerView dates = chat.findViewById(R.id.chat_dates);
        DateAdapter days = (DateAdapter) dates.getAdapter();
        // One date per day with a message, two here.
        assertEquals(2, days.getItemCount());
        // The test inflates and binds position 0 itself and clicks that row; position 0 is
        // yesterday, as the list then shows only the back door message.
        DateAdapter.DateViewHolder first = days.inflateViewHolder(dates, 0);
        days.bindItem(first, 0);
        first.itemLayout.performClick();
        assertTrue(StandInApp.idleUntil(() -> messages.getAdapter().getCount() == 1
                && "Back door opened".equals(text(messages.getAdapter().getView(0, null, messages), R.id.chat_msg)), 3000));
    }

    @Test
    public void cameraAlarmPopsUpAndOpensTheLiveView() throws Exception {
        // the home screen hears the gateway's alarms
        Robolectric.buildActivity(Main2Activity.class).setup();
        // The alarm names the camera and sensor 9, the Front door virtual unit setUp added.
        server.sendAlarm(StandInApp.USER, StandInApp.GATEWAY, "9", "Someone at the door", CAMERA, "1", null);
        AtomicReference<View> popup = new AtomicReference<>();
        // The popup is a view added to the window manager, found by scanning its views for
        // pop_message_text for up to 10 s.
        assertTrue(StandInApp.idleUntil(() -> {
            for (View view : windows().getViews()) {
                if (view.findViewById(R.id.pop_message_text) != null) popup.set(view);
            }
            return popup.get() != null;
        }, 10000));
        assertEquals("Someone at the door", text(popup.get(), R.id.pop_message_text));
        // The sender line shows the virtual unit's name for sensor 9, not part of the alarm's
        // text.
        assertEquals("Front door", text(popup.get(), R.id.pop_message_user));

        // answering opens the camera's live view and closes the popup
        popup.get().findViewById(R.id.pop_btn_answer).performClick();
        // Answering starts the live view from the application context, so its intent is on the
        // application's shadow.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MixedPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(CAMERA, play.getStringExtra(IntentKey.subDid.getKeyName()));
        // The popup view is removed from the window manager after answering.
        assertFalse(windows().getViews().contains(popup.get()));
    }

    private static ShadowWindowManagerImpl windows() {
        // Shadow.extract reaches Robolectric's shadow of the window service, which lists the views
        // added to it.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
    }

    /** The page of the monitor tab's pager that names key ("search" for the search page), bound. */
    private static View page(HorizontalPageView pages, String name) {
        // Returns the first page whose page_name text equals name, or null when none does.
        for (Object view : pages.getViews()) {
            View page = (View) view;
            if (name.equals(text(page, R.id.page_name))) return page;
        }
        return null;
    }

    @Test
    public void cameraFoundOnTheLanIsAdded() throws Exception {
        // the gateway on the phone's LAN has found a new camera's access point
        LanGatewayStandIn lan = new LanGatewayStandIn(StandInApp.GATEWAY, "Home", 3);
        try {
            // The LAN gateway's "_niDdlT" holds the found access point and "_niOdlT" the camera it
            // already has.
            lan.tables.put("_niDdlT", new CopyOnWriteArrayList<>(Collections.singletonList(row("Ssid", "ni_ddeeff", "Dtype", "11"))));
            lan.tables.put("_niOdlT", new CopyOnWriteArrayList<>(Collections.singletonList(row("Did", CAMERA, "Dtype", "11", "Name", "Porch"))));
            // The discovery port is saved before startLocalSearch so the search reaches the LAN
            // gateway; commit writes it at once.
            StandInApp.prefs().edit().putInt("NSDP_PORT", lan.discoveryPort()).commit();
            service.startLocalSearch();
            // The wait uses the DeviceManager of the device manager package, a different class
            // from the one setUp uses.
            assertTrue(StandInApp.idleUntil(() -> com.sn.shome.lib.device.manager.DeviceManager.getInstance(service)
                    .hasDevice(StandInApp.GATEWAY), 5000));

            // adding cameras is for the home's admin (admin mode, entered with the admin password)
            SmartHomeManager.loaded = true;
            Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
            main.findViewById(R.id.tab_monitor).performClick();
            // The pager exists only once the monitor tab has been shown.
            assertTrue(StandInApp.idleUntil(() -> main.findViewById(R.id.home_viewpager) != null, 3000));
            HorizontalPageView pages = main.findViewById(R.id.home_viewpager);
            TextView state = main.findViewById(R.id.home_page_loadding_text);

            // search: the found camera gets a page of its own
            assertTrue(StandInApp.idleUntil(() -> page(pages, "") != null, 3000));
            // The search page's button starts the search, after which the found access point gets
            // a page named by its Ssid.
            page(pages, "").findViewById(R.id.page_btn).performClick();
            assertTrue(StandInApp.idleUntil(() -> page(pages, "ni_ddeeff") != null, 5000));

            // add: the gateway is asked to take the camera in, and the page waits for it
            StandInApp.idleUntil(() -> false, 600);
            // After a 600 ms pause, the found page's button asks the gateway to take the camera
            // in.
            page(pages, "ni_ddeeff").findViewById(R.id.page_btn).performClick();
            // By map equality this holds only once a row with the Ssid alone is in the table,
            // unlike the seeded row that also has Dtype.
            assertTrue(StandInApp.idleUntil(() -> lan.tables.get("_niDdlT").contains(row("Ssid", "ni_ddeeff")), 5000));
            // While the camera is awaited the state text reads in_setting.
            assertEquals(main.getString(R.string.in_setting), state.getText().toString());

            // the camera joins the gateway; the next look at the camera tab finds it added
            lan.tables.get("_niOdlT").add(row("Did", "CAMDDEEFF01", "Mac", "00:11:22:dd:ee:ff", "Dtype", "11", "Name", "Hall"));
            // The camera appears both in the LAN table and through the server, as a join does.
            server.joinCamera(StandInApp.USER, StandInApp.GATEWAY, "Did", "CAMDDEEFF01", "Dtype", "11", "Name", "Hall");
            // Leaving and coming back to the monitor tab makes it look at the cameras again.
            main.findViewById(R.id.tab_home).performClick();
            main.findViewById(R.id.tab_monitor).performClick();
            // The found page goes away once the camera has joined, and success_conf_setting is
            // shown.
            assertTrue(StandInApp.idleUntil(() -> page(pages, "ni_ddeeff") == null, 5000));
            assertEquals(main.getString(R.string.success_conf_setting), ShadowToast.getTextOfLatestToast());
            // and lists it beside the camera it had
            ListView cameras = main.findViewById(R.id.home_listview);
            assertTrue(StandInApp.idleUntil(() -> cameras.getAdapter().getCount() == 2, 5000));
            // The new camera Hall is listed after Porch.
            assertEquals("Hall", text(cameras.getAdapter().getView(1, null, cameras), R.id.item_name));
        } finally {
            // loaded is static, so it is reset whatever the outcome, and the LAN gateway closed.
            SmartHomeManager.loaded = false;
            lan.close();
        }
    }

    private static Map<String, String> row(String... fields) {
        Map<String, String> row = new LinkedHashMap<>();
        // Keys and values alternate; a trailing key with no value is dropped by the i + 1 bound,
        // and LinkedHashMap keeps the fields in order.
        for (int i = 0; i + 1 < fields.length; i += 2) row.put(fields[i], fields[i + 1]);
        return row;
    }
}
