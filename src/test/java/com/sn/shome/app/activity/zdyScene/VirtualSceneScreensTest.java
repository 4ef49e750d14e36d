package com.sn.shome.app.activity.zdyScene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomListSelector;
import com.sn.shome.app.activity.event.EventDeviceAddActivity;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.database.NodeDataStore;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.xmpp.XmppStandInServer;

/**
 * The custom scene screens, opened from the drawer as the app opens them, against the gateway
 * stand-in (gateway gw1 current). The gateway holds scene 70 of area Hall with one button.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualSceneScreensTest {
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    /**
     * Controllers of every activity built through open, kept in build order for tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
        StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // the login's own scene query first (a later one of the same task tag would replace it)
        assertTrue(StandInApp.idleUntil(() -> gateway.tables.containsKey("virtualunit"), 5000));
        gateway.addRow("virtualunit", "floorid", "1", "areaid", "1", "epid", "70", "name", "Evening");
        // The button row refers to scene 70 through unit and carries id 1, which is why a newly
        // added button is later saved with id "2".
        gateway.addRow("virtualunit.cmd", "unit", "70", "id", "1", "name", "Lights", "dtype", "6", "oid", "0",
                "val", "1", "icon", "3");
    }

    @After
    public void tearDown() {
        // Every opened screen is destroyed before the session closes and the server stops.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        StandInApp.closeSession();
        server.stop();
    }

    /**
     * Builds and resumes the activity, recording its controller so tearDown can end it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The scene list as the drawer opens it, once it shows the gateway's scenes. */
    private VirtualSceneListActivity sceneList(int scenes) {
        VirtualSceneListActivity list = open(VirtualSceneListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VirtualSceneListActivity.class));
        ListView view = list.findViewById(R.id.scene_list);
        // The list fills asynchronously from the gateway, so the helper waits up to 5000 ms for
        // the adapter to hold the expected number of scenes.
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == scenes, 5000));
        return list;
    }

    private VirtualSceneActivity openScene(VirtualSceneListActivity list) {
        // Tapping the first row launches the editor; its Intent is taken from the list's shadow
        // and built through open so it is torn down later.
        shadowOf((ListView) list.findViewById(R.id.scene_list)).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return open(VirtualSceneActivity.class, intent);
    }

    private void returnTo(Activity to, Intent request, Activity from) {
        // Relays the finished screen's result code and data to the caller, as Android would on
        // return; without this the caller never sees the child's choice.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void sceneListShowsAndDeletesTheGatewaysScenes() {
        VirtualSceneListActivity list = sceneList(1);
        ListView view = list.findViewById(R.id.scene_list);
        assertEquals("Evening", ((FloorArea) view.getAdapter().getItem(0)).getName());
        assertEquals(1, ((FloorArea) view.getAdapter().getItem(0)).getCommands().size());

        // The long-click listener is called directly with a null view; confirming the dialog's
        // right button then requests the delete.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_right).performClick();
        // The test waits first for the gateway's table to empty, then for the list to refresh to
        // zero rows.
        assertTrue(StandInApp.idleUntil(() -> gateway.table("virtualunit").isEmpty(), 5000));
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == 0, 5000));
    }

    @Test
    public void sceneEditAddsAButtonThroughTheSwitchScreenAndRenamesOnTheGateway() {
        VirtualSceneListActivity list = sceneList(1);
        VirtualSceneActivity scene = openScene(list);
        EditText name = scene.findViewById(R.id.scene_name_input);
        assertEquals("Evening", name.getText().toString());
        // The name field stays disabled until the edit menu item is chosen.
        assertFalse(name.isEnabled());
        shadowOf(scene).clickMenuItem(R.id.menu_edit);
        assertTrue(name.isEnabled());

        // a new button: the switch screen refuses an empty name, then takes icon and name
        scene.findViewById(R.id.scene_cmd_add).performClick();
        Intent request = shadowOf(scene).getNextStartedActivityForResult().intent;
        VirtualSceneSwitchActivity button = open(VirtualSceneSwitchActivity.class, request);
        GridView icons = button.findViewById(R.id.gridview);
        shadowOf(icons).performItemClick(4);
        // Confirming without a name must only show the empty-name toast, leaving the screen open
        // for a second confirm.
        button.findViewById(R.id.confirm).performClick();
        assertEquals(button.getString(R.string.err_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) button.findViewById(R.id.edit_name)).setText("Curtains");
        button.findViewById(R.id.confirm).performClick();
        returnTo(scene, request, button);
        // Two rows: the seeded "Lights" button plus the one just returned.
        assertEquals(2, ((ListView) scene.findViewById(R.id.scene_cmd_list)).getAdapter().getCount());

        name.setText("Night");
        shadowOf(scene).clickMenuItem(R.id.menu_save);
        // Saving sends the rename and the new button to the gateway asynchronously, so the test
        // polls until the scene row carries the new name.
        assertTrue(StandInApp.idleUntil(() -> "Night".equals(gateway.table("virtualunit").get(0).get("name")), 5000));
        List<Map<String, String>> buttons = gateway.table("virtualunit.cmd");
        assertEquals(2, buttons.size());
        assertEquals("Curtains", buttons.get(1).get("name"));
        // The new button's id continues after the seeded button's id 1.
        assertEquals("2", buttons.get(1).get("id"));
        assertEquals("5", buttons.get(1).get("icon"));
        // The editor finishes itself once the save is done.
        assertTrue(StandInApp.idleUntil(scene::isFinishing, 5000));
    }

    /** Picks the given row in the bottom list the screen opened, and hands the choice back. */
    private void pick(Activity from, String row) {
        // With an always-false condition, idleUntil simply runs the looper for 300 ms so the
        // previous step's launch is recorded before it is read.
        StandInApp.idleUntil(() -> false, 300);
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        BottomListSelector selector = open(BottomListSelector.class, request);
        ListView list = selector.findViewById(R.id.bottom_selector_list);
        int index = -1;
        // The loop keeps the last matching index. A result of -1 means the row was not offered,
        // and the assertion reports that with the row's text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(list.getAdapter().getItem(i))) index = i;
        }
        assertTrue(row + " offered", index >= 0);
        shadowOf(list).performItemClick(index);
        // Hands the selector's result back to the screen that opened it, which then opens the next
        // list or fills its field.
        shadowOf(from).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void buttonLinkageRefusesNoActionThenLinksALampOnTheGateway() {
        // the house data holds the scene's element (70) and a lamp in area Hall
        SmartService service = ((VhomeApplication) RuntimeEnvironment.getApplication()).getSmartService();
        // Saves a house XML for the current device's nid; parseUsrXml then loads it, so the device
        // picker can offer area Hall, type "02", the lamp and its Power command.
        new NodeDataStore(RuntimeEnvironment.getApplication()).saveUserXml(service.getCurrentDevice().nid,
                "<usr><home><floor id=\"1\" name=\"F1\"><area id=\"1\" name=\"Hall\">"
                        + "<elem id=\"70\"><view etype=\"01\" name=\"Evening\"/><cmd epid=\"70\" ctype=\"1\" rw=\"0\"/></elem>"
                        + "<elem id=\"5\"><view etype=\"02\" name=\"Lamp\"/><cmd epid=\"5\" ctype=\"1\" rw=\"0\"><mcmd>"
                        + "<i id=\"1\" name=\"Power\" oid=\"1\" val=\"1\" dtype=\"2\"/></mcmd></cmd></elem>"
                        + "</area></floor></home></usr>", null);
        SmartHomeManager.getInstance(RuntimeEnvironment.getApplication()).parseUsrXml();
        VirtualSceneActivity scene = openScene(sceneList(1));
        // Tapping the seeded button opens its linkage screen.
        shadowOf((ListView) scene.findViewById(R.id.scene_cmd_list)).performItemClick(0);
        VirtualSceneLinkageActivity linkage = open(VirtualSceneLinkageActivity.class, shadowOf(scene).getNextStartedActivity());

        shadowOf(linkage).clickMenuItem(R.id.menu_save);
        // Saving with no action chosen only shows the linkage-missing toast.
        assertEquals(linkage.getString(R.string.scene_linkage_null), ShadowToast.getTextOfLatestToast());

        linkage.findViewById(R.id.scene_linkage_layout).performClick();
        Intent request = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EventDeviceAddActivity device = open(EventDeviceAddActivity.class, request);
        device.findViewById(R.id.event_device_zone_layout).performClick();
        pick(device, "Hall");
        // The type label comes from IconResolver, so the test matches whatever text the picker
        // shows for type "02".
        pick(device, IconResolver.getElemTypeName(device, "02"));
        pick(device, "Lamp");
        pick(device, "Power");
        shadowOf(device).clickMenuItem(R.id.menu_save);
        returnTo(linkage, request, device);

        shadowOf(linkage).clickMenuItem(R.id.menu_save);
        List<Map<String, String>> linkages = gateway.table("linkage");
        // The save reaches the gateway asynchronously; the test waits until exactly one linkage
        // row is stored.
        assertTrue(StandInApp.idleUntil(() -> linkages.size() == 1, 5000));
        // the button's value is the trigger
        assertEquals("70", linkages.get(0).get("epid"));
        // The value "1" matches the seeded button's val, the trigger for this linkage.
        assertEquals("1", linkages.get(0).get("val"));
        assertTrue(StandInApp.idleUntil(linkage::isFinishing, 5000));
    }
}
