/*
 * Walks the camera screens in one test, each built from the intent the previous one recorded.
 * setUp puts one camera row on the gateway, logs in and waits until the camera is online and
 * stored. The test goes from the monitor tab's row to the player, from the player's edit menu to
 * IpcSettings, reuses the same extras for ThirdCamSettings, and from there opens IpcRename. The
 * run ends when the gateway's own camera row holds the new name and the rename screen has closed.
 */
package com.sn.shome.app.activity.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.xmpp.XmppStandInServer;

/**
 * The camera screens against the gateway stand-in. The managers are process-wide singletons
 * bound to one login, so the jobs run in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    private static final String CAMERA = "cam1@vhome.xmpp.example";
    private XmppStandInServer server;
    private SmartService service;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.storeAccount(server);
        // the gateway's camera, online on the XMPP service under its id
        server.getAccount(StandInApp.USER).gateways.get(0).addRow("_niOdlT", "Did", CAMERA, "Dtype", "11",
                "Name", "Porch", "State", "1");
        service = StandInApp.startAndBind();
        // The current device is awaited on its own first; the camera's online state and stored
        // records are checked next.
        assertTrue(StandInApp.idleUntil(() -> service.getCurrentDevice() != null, 10000));
        // the login's own camera load has stored the camera (the tab shows the stored list first)
        DeviceManager records = DeviceManager.getInstance(service);
        assertTrue(StandInApp.idleUntil(() -> service.isSubDeviceOnline(CAMERA)
                && !records.getRecords(StandInApp.GATEWAY).isEmpty(), 10000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void monitorTabListsTheCamerasAndOneIsRenamed() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.tab_monitor).performClick();
        assertTrue(StandInApp.idleUntil(() -> main.findViewById(R.id.home_listview) != null, 3000));
        ListView list = main.findViewById(R.id.home_listview);
        // Exactly one row: the camera added in setUp.
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        // The adapter builds a fresh row view, which is enough to read the name and click its
        // content area.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Porch", ((TextView) row.findViewById(R.id.item_name)).getText().toString());

        // a camera's row opens its live view
        row.findViewById(R.id.item_content).performClick();
        // Robolectric records the start instead of launching, so the intent's class and extras can
        // be checked before the player is built from it.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MixedPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The sub-device extra carries the camera's full id, the same one setUp waited to see
        // online.
        assertEquals(CAMERA, play.getStringExtra(IntentKey.subDid.getKeyName()));
        MixedPlayerActivity player = Robolectric.buildActivity(MixedPlayerActivity.class, play).setup().get();
        assertNotNull(player.findViewById(R.id.container));
        // The action bar title comes from the camera's name, so it must match the list row.
        assertEquals("Porch", player.getSupportActionBar().getTitle());
        // its edit menu opens the camera's settings
        shadowOf(player).clickMenuItem(R.id.menu_edit);
        Intent settings = shadowOf(player).getNextStartedActivity();
        // The settings intent keeps the extras the player passed, and ThirdCamSettings is opened
        // from a copy of them.
        assertEquals(IpcSettings.class.getName(), settings.getComponent().getClassName());
        // Built only to show that it opens with these extras; the result is not used.
        Robolectric.buildActivity(IpcSettings.class, settings).setup();
        // a third-party camera's settings open from the same extras
        ThirdCamSettings third = Robolectric.buildActivity(ThirdCamSettings.class, new Intent(settings)
                .setClass(RuntimeEnvironment.getApplication(), ThirdCamSettings.class)).setup().get();

        // rename opens with the camera's name; an empty name is refused, a new one reaches the gateway
        third.findViewById(R.id.ipc_top_item).performClick();
        // The rename screen is started by the third-party settings screen, and its intent is taken
        // from that screen's record.
        IpcRename rename = Robolectric.buildActivity(IpcRename.class, shadowOf(third).getNextStartedActivity()).setup().get();
        EditText input = rename.findViewById(R.id.rename_input);
        // The field opens filled with the camera's current name.
        assertEquals("Porch", input.getText().toString());

        input.setText("");
        shadowOf(rename).clickMenuItem(R.id.menu_save);
        // The empty name is refused with a toast, and the screen stays open.
        assertEquals(rename.getString(R.string.input_the_new_name), ShadowToast.getTextOfLatestToast());

        input.setText("Garden");
        shadowOf(rename).clickMenuItem(R.id.menu_save);
        // The first row of the gateway's camera table, the one added in setUp. The wait below
        // holds only because the server changes this same map when the rename arrives.
        Map<String, String> camera = server.getAccount(StandInApp.USER).gateways.get(0).table("_niOdlT").get(0);
        assertTrue(StandInApp.idleUntil(() -> "Garden".equals(camera.get("Name")), 5000));
        // The rename screen closes only after the save, so the wait covers the round trip.
        assertTrue(StandInApp.idleUntil(rename::isFinishing, 2000));
    }
}
