package com.sn.shome.app.activity.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.event.EventDetailActivity;
import com.sn.shome.app.activity.event.EventDeviceAddActivity;
import com.sn.shome.app.activity.event.EventLinkageSetActivity;
import com.sn.shome.app.activity.event.EventListActivity;
import com.sn.shome.app.activity.event.EventTimeSelectorActivity;
import com.sn.shome.app.activity.eventOld.EventSettingActivity;
import com.sn.shome.app.activity.zdyScene.VirtualSceneActivity;
import com.sn.shome.app.activity.zdyScene.VirtualSceneLinkageActivity;
import com.sn.shome.app.activity.zdyScene.VirtualSceneListActivity;
import com.sn.shome.app.activity.zdyScene.VirtualSceneSwitchActivity;
import com.sn.shome.R;
import com.sn.shome.app.fragment.SensorListFragmentTest;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.DoorSensor;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.lan.LanGatewayStandIn;
import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The sensor, linkage, event and custom scene screens against the gateway stand-in, logged in as
 * the app logs in (gateway gw1 current).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    /**
     * Passed as the nid extra when a screen must address the logged-in gateway; everyScreenOpens
     * passes a bare "gw1" instead, since it only checks that screens open.
     */
    private static final String GW = "gw1@vhome.xmpp.example";
    private XmppStandInServer server;
    /**
     * Set only by doorRow, so the tests that read gateway tables call doorRow first.
     */
    private XmppStandInServer.Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops after the screens and the session
        // are gone.
        server = StandInApp.startServer();
        StandInApp.freshSession();
    }

    @After
    public void tearDown() {
        // the service hubs outlive the test: no screen of it may stay registered
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Runs after every screen is destroyed, so no screen is still open when its session
        // closes.
        StandInApp.closeSession();
        server.stop();
    }

    /**
     * Holds every controller a test built, whether through open() or by hand, so tearDown can
     * pause, stop and destroy each one. JUnit makes a new instance per test, so the list starts
     * empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * setup() runs the whole start-up sequence through resume. Screens that must stop earlier are
     * built by hand and added to opened directly.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Extras come as key/value pairs, and every key must be an IntentKey or the cast throws
     * ClassCastException. The loop stops while i + 1 < length, so an unpaired trailing key is
     * ignored. For example, (IntentKey.nid, "gw1", IntentKey.linkageType, 254) runs twice: the
     * first pass puts the String, the second the Integer.
     */
    private static Intent intent(Class<? extends Activity> type, Object... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            String key = ((IntentKey) extras[i]).getKeyName();
            Object value = extras[i + 1];
            // Strings and Integers have their own branches. Any other value, such as a DoorSensor
            // or ManagedSensor record, is cast to Serializable and throws ClassCastException if it
            // is not one.
            if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else intent.putExtra(key, (java.io.Serializable) value);
        }
        return intent;
    }



    /** The door sensor as the sensor list hands it to its option screen. */
    private DoorSensor door() {
        DoorSensor door = new DoorSensor();
        // Device "gw1" and sub-device "1" match the did extra the tests pass and the Did "1" row
        // that doorRow seeds.
        door.setDevId("gw1");
        door.setSubDid("1");
        door.setName("Door");
        door.setExtra("1");
        door.setType(SensorConstants.SensorType.doorSensor);
        door.setState(SensorConstants.SwitchState.OFF);
        return door;
    }

    /**
     * Logs in, takes the account's first gateway into the gateway field and appends a door row
     * with Def "0". Tests poll the returned map, so gateway-side writes such as Def or Name show
     * up in it.
     */
    private Map<String, String> doorRow() {
        StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        Map<String, String> row = gateway.addRow("_shSensorT", "Did", "1", "Aid", "1", "Name", "Door",
                "Wire", "1", "DType", "1", "Value", "0", "Def", "0", "ActiveTime", "0");
        return row;
    }

    /**
     * Opens the option screen for door() with nid GW, did "gw1" and area "1", the same extras that
     * sensorAdd and the linkage tests use.
     */
    private DoorSensorOption openDoorOption() {
        return open(DoorSensorOption.class, intent(DoorSensorOption.class,
                IntentKey.nid, GW, IntentKey.did, "gw1", IntentKey.areaId, "1", IntentKey.record, door()));
    }

    @Test
    public void defenceOnReachesTheGatewayAndShows() {
        Map<String, String> row = doorRow();
        DoorSensorOption option = openDoorOption();
        // The row's Def is "0" and the record's state is OFF, so the screen starts on the "off"
        // choice.
        assertTrue(option.findViewById(R.id.sensor_defence_set_off).isSelected());
        option.findViewById(R.id.sensor_defence_layout_on).performClick();
        // the screen waits for the gateway while the command goes out
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Checks first that the command reached the gateway row, then polls separately for the
        // screen's reaction to the answer.
        assertTrue(StandInApp.idleUntil(() -> "1".equals(row.get("Def")), 5000));
        // the gateway's answer turns the screen to on and closes the wait
        assertTrue(StandInApp.idleUntil(() -> option.findViewById(R.id.sensor_defence_set_on).isSelected(), 5000));
        assertFalse(option.findViewById(R.id.sensor_defence_set_off).isSelected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void delayChosenBeforeTheServiceIsBoundSendsNothing() {
        // the screen is back from the delay list before the app's service is there (no login yet)
        ActivityController<DoorSensorOption> c = Robolectric.buildActivity(DoorSensorOption.class, intent(DoorSensorOption.class,
                IntentKey.nid, GW, IntentKey.did, "gw1", IntentKey.areaId, "1", IntentKey.record, door())).create().start();
        opened.add(c);
        DoorSensorOption option = c.get();
        option.findViewById(R.id.sensor_delay_layout).performClick();
        // Clicking the delay row starts the delay list, whose intent is handed back to
        // receiveResult as though that list had answered.
        Intent delays = shadowOf(option).getNextStartedActivity();
        // Feeds back delay 4 as a successful result.
        shadowOf(option).receiveResult(delays, Activity.RESULT_OK, new Intent().putExtra(IntentKey.value.getKeyName(), 4));
        // No dialog at all means no wait was shown, so no command was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void renameRefusesAnEmptyNameThenRenamesOnTheGateway() {
        Map<String, String> row = doorRow();
        DoorSensorOption option = openDoorOption();
        option.findViewById(R.id.sensor_name_set).performClick();
        // Rename is opened from the intent the option screen built, so it gets that screen's
        // extras, including the current name "Door".
        Intent renameIntent = shadowOf(option).getNextStartedActivity();
        SensorRename rename = open(SensorRename.class, renameIntent);
        EditText input = (EditText) rename.findViewById(R.id.rename_input);
        assertEquals("Door", input.getText().toString());

        input.setText("");
        shadowOf(rename).clickMenuItem(R.id.menu_save);
        // The empty name is refused with a toast, and the gateway row keeps "Door".
        assertEquals(rename.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Door", row.get("Name"));

        input.setText("Front");
        shadowOf(rename).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> "Front".equals(row.get("Name")), 5000));
        // After a successful rename the screen finishes itself, so the test polls isFinishing
        // rather than checking it once.
        assertTrue(StandInApp.idleUntil(rename::isFinishing, 5000));
    }


    @Test
    public void sensorAddOverTheRemoteGatewaySearchesThenTimesOut() {
        // Only the XMPP login is set up here and no LAN gateway is found, so the screen has no
        // local path to the gateway.
        doorRow();
        SensorAdd add = open(SensorAdd.class, intent(SensorAdd.class,
                IntentKey.nid, GW, IntentKey.did, "gw1", IntentKey.areaId, "1"));
        ((EditText) add.findViewById(R.id.sensor_name_input)).setText("Window");
        ((RadioButton) add.findViewById(R.id.radio_btn_wireless)).setChecked(true);
        add.findViewById(R.id.set_btn).performClick();
        // pairing goes over the LAN only: the screen says so, searches, and gets no new sensor
        assertFalse(add.findViewById(R.id.set_btn).isEnabled());
        String notLocal = add.getString(R.string.device_not_local);
        assertTrue(StandInApp.idleUntil(() -> notLocal.equals(ShadowToast.getTextOfLatestToast()), 3000));
        // Moves the main looper's clock 91 s ahead, one second past the search's end, so the
        // timeout fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        // the search ends after 90 s and the entry is open again
        assertTrue(add.findViewById(R.id.set_btn).isEnabled());
        // The only row is the door that doorRow seeded, so nothing was paired.
        assertEquals(1, gateway.table("_shSensorT").size());
    }


    @Test
    public void sensorAddOnTheLanPairsAndSaysSo() throws Exception {
        // logged in over XMPP with the gateway's house data: one area
        ConfigWebStandIn web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        // The house data has one floor and one area with id 1, matching the areaId extra the add
        // screen gets.
        server.getAccount(StandInApp.USER).gateways.get(0).conf = "<conf><home><floor id=\"1\" name=\"F1\">"
                + "<area id=\"1\" atype=\"1\" name=\"Hall\"/></floor></home></conf>";
        SmartService service = StandInApp.loggedIn();
        // the gateway is found on the phone's LAN
        LanGatewayStandIn lan = new LanGatewayStandIn(StandInApp.GATEWAY, "Home", 3);
        try {
            StandInApp.prefs().edit().putInt("NSDP_PORT", lan.discoveryPort()).commit();
            service.startLocalSearch();
            // Adding only works once the device manager knows the gateway as local.
            assertTrue(StandInApp.idleUntil(() -> DeviceManager.getInstance(service).hasDevice(StandInApp.GATEWAY), 5000));

            SensorAdd add = open(SensorAdd.class, intent(SensorAdd.class,
                    IntentKey.nid, GW, IntentKey.did, "gw1", IntentKey.areaId, "1"));
            ((EditText) add.findViewById(R.id.sensor_name_input)).setText("Window");
            ((RadioButton) add.findViewById(R.id.radio_btn_wireless)).setChecked(true);
            add.findViewById(R.id.set_btn).performClick();
            // the gateway takes the sensor in under an id of its own; once it pairs the screen says so and closes
            assertTrue(StandInApp.idleUntil(add::isFinishing, 10000));
            assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
            Map<String, String> sensor = lan.tables.get("_shSensorT").get(0);
            assertEquals("1", sensor.get("Did"));
            assertEquals("Window", sensor.get("Name"));
            assertEquals(SensorConstants.WireType.wireless.getValue(), sensor.get("Wire"));

            // back on the sensor tab: the home grid's sensor tile, its areas from the house data
            Main2Activity main = open(Main2Activity.class, intent(Main2Activity.class));
            // the gateway lists the new sensor; the user opens it and arms it
            ListView list = SensorListFragmentTest.openSensorTab(main);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent options = shadowOf(main).getNextStartedActivity();
            // The list picks the option screen class for the sensor's type. asSubclass makes the
            // test fail with a ClassCastException if it is not a SensorConfActivity.
            SensorConfActivity option = open(classOf(options).asSubclass(SensorConfActivity.class), options);
            option.findViewById(R.id.sensor_defence_layout_on).performClick();
            assertTrue(StandInApp.idleUntil(() -> "1".equals(sensor.get("Def")), 5000));
        } finally {
            // the gateway leaves the LAN (the list of gateways found there outlives the test)
            lan.answering = false;
            service.startLocalSearch();
            StandInApp.idleUntil(() -> !DeviceManager.getInstance(service).hasDevice(StandInApp.GATEWAY), 5000);
            lan.close();
            web.stop();
        }
    }

    /** Opens the screen the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    @Test
    public void linkageAddedThroughTheScreensReachesTheGatewayWithItsTrigger() {
        doorRow();
        DoorSensorOption option = openDoorOption();
        option.findViewById(R.id.sensor_linkage_set).performClick();
        SensorLinkageList list = next(option, SensorLinkageList.class);
        // Adding a linkage starts the wire-type screen, which chooses the condition screen.
        list.findViewById(R.id.add_btn_layout).performClick();
        // the condition screen for the sensor's type, then the linkage's settings
        // it only picks the screen and finishes in onCreate, as Android then goes no further
        Intent wireIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(SensorLinkageWire.class.getName(), wireIntent.getComponent().getClassName());
        ActivityController<SensorLinkageWire> wireController = Robolectric.buildActivity(SensorLinkageWire.class, wireIntent).create();
        opened.add(wireController);
        SensorLinkageWire wire = wireController.get();
        // For a door sensor the wire screen forwards to DoorBellSensorLinkage.
        DoorBellSensorLinkage condition = next(wire, DoorBellSensorLinkage.class);
        // Saving the condition starts the settings screen and passes the chosen oid and value as
        // extras.
        shadowOf(condition).clickMenuItem(R.id.menu_save);
        Intent settings = shadowOf(condition).getNextStartedActivity();
        SensorLinkageSet set = open(SensorLinkageSet.class, settings);
        ((EditText) set.findViewById(R.id.alarm_msg)).setText("Door open");
        shadowOf(set).clickMenuItem(R.id.menu_save);
        // The gateway's linkage table is fetched before saving, then polled until the save lands
        // in it.
        List<Map<String, String>> linkages = gateway.table("linkage");
        assertTrue(StandInApp.idleUntil(() -> linkages.size() == 1, 5000));
        assertEquals("1", linkages.get(0).get("epid"));
        // what triggers it, as the condition screen chose it
        assertEquals(settings.getStringExtra(IntentKey.oid.getKeyName()), linkages.get(0).get("oid"));
        assertEquals(settings.getStringExtra(IntentKey.value.getKeyName()), linkages.get(0).get("val"));
        assertTrue(StandInApp.idleUntil(set::isFinishing, 5000));
        // opened again, the screen reads the saved linkage back and offers to delete it
        SensorLinkageSet again = open(SensorLinkageSet.class, settings);
        assertTrue(StandInApp.idleUntil(() -> again.findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void lessAndGreaterStoreTheRangeOutsideBothThresholds() {
        StandInApp.loggedIn(server);
        // Both threshold screens share the same range checkboxes, so they run through one loop.
        for (Class<? extends Activity> screen : Arrays.asList(HumitureSensorLinkage.class, BeamSensorLinkage.class)) {
            Activity condition = open(screen, intent(screen, IntentKey.nid, GW, IntentKey.did, "gw1", IntentKey.subDid, "1"));
            // the picker spans 0 to 100 (labels "0<" and ">100"); the user checks both outer boxes
            ((CheckBox) condition.findViewById(R.id.range_checkbox1)).setChecked(true);
            ((CheckBox) condition.findViewById(R.id.range_checkbox3)).setChecked(true);
            // Saving hands the range to the next screen as the value extra, which is read without
            // opening that screen.
            shadowOf(condition).clickMenuItem(R.id.menu_save);
            Intent settings = shadowOf(condition).getNextStartedActivity();
            // outside the range: its ends swapped, not the range box's "[0,1000]"
            assertEquals(screen.getSimpleName(), "[1000,0]", settings.getStringExtra(IntentKey.value.getKeyName()));
        }
    }

    @Test
    public void everyScreenOpens() {
        StandInApp.loggedIn(server);
        // Unlike door(), this record has no device id. Only opening the screen is checked.
        DoorSensor door = new DoorSensor();
        door.setSubDid("1");
        door.setName("Door");
        door.setType(SensorConstants.SensorType.doorSensor);
        door.setState(SensorConstants.SwitchState.OFF);
        ManagedSensor linkage = new ManagedSensor(SensorInfo.ConnectionType.wireless.getCode());
        linkage.setName("Night");
        linkage.setLid("7");
        // Several screens get no extras at all. The test only checks that each one survives the
        // full start-up without throwing.
        Intent[] intents = {
                intent(DoorSensorOption.class, IntentKey.nid, "gw1", IntentKey.did, "gw1", IntentKey.record, door),
                intent(SensorAdd.class, IntentKey.nid, "gw1", IntentKey.did, "gw1"),
                intent(SensorRename.class, IntentKey.nid, "gw1", IntentKey.did, "gw1", IntentKey.subDid, "1",
                        IntentKey.name, "Door", IntentKey.type, "doorSensor"),
                intent(SensorLinkageList.class, IntentKey.nid, "gw1", IntentKey.did, "gw1", IntentKey.subDid, "1",
                        IntentKey.linkageType, 254, IntentKey.type, "1"),
                intent(SensorLinkageSet.class),
                intent(SensorLinkageTSSetActivity.class),
                intent(BeamSensorLinkage.class, IntentKey.nid, "gw1", IntentKey.did, "gw1", IntentKey.subDid, "1",
                        IntentKey.record, linkage),
                intent(EventListActivity.class),
                intent(EventSettingActivity.class),
                intent(EventTimeSelectorActivity.class),
                intent(EventDeviceAddActivity.class),
                intent(EventLinkageSetActivity.class, IntentKey.nid, "gw1", IntentKey.did, "gw1", IntentKey.record, linkage),
                intent(VirtualSceneListActivity.class),
        };
        for (Intent i : intents) {
            // Printed before each open, so the output shows which screen was opening when one
            // throws.
            System.out.println("opening " + i.getComponent().getShortClassName());
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) classOf(i), i);
            assertNotNull(a);
        }
    }

    /**
     * Resolves the screen class named in an intent's component. A missing class becomes an
     * AssertionError, so the test fails rather than throwing a checked exception.
     */
    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
