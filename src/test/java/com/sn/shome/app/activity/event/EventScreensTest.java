/*
 * Drives the event screens through Robolectric against an XmppStandInServer account, and checks
 * both what each screen shows and what lands in the gateway's tables. Each test seeds rows with
 * gateway.addRow, opens screens with buildActivity().setup(), follows the intents each screen
 * starts, and hands results back by hand with receiveResult. Background work is awaited with
 * StandInApp.idleUntil and a time limit in milliseconds. The linkage tests walk the whole chain of
 * event list, event detail, linkage editor and the time, device and state pickers, so a change to
 * any screen's extras or result codes shows up here.
 */
package com.sn.shome.app.activity.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import com.sn.shome.app.activity.BottomListSelector;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.app.activity.eventOld.EventSettingActivity;
import com.sn.shome.app.activity.sensor.SensorLinkageTSSetActivity;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.database.NodeDataStore;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.Action;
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

import standin.lan.LanGatewayStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The event screens, opened from the drawer as the app opens them, against the gateway stand-in
 * (gateway gw1 current).
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    /**
     * Started in setUp and stopped in tearDown.
     */
    private XmppStandInServer server;
    /**
     * First gateway of the logged-in account; rows added to its tables are what the screens read,
     * and the tests assert on the same tables after a save.
     */
    private XmppStandInServer.Gateway gateway;
    /**
     * Every controller opened through open(), so tearDown can take each through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Server first, then a fresh session, then the login against that server.
        server = StandInApp.startServer();
        StandInApp.freshSession();
        StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // the login's own query of the custom scenes has the task tag of the event queries, and the
        // task queue keeps only the later of two: the screens ask once the gateway has had it
        assertTrue(StandInApp.idleUntil(() -> gateway.tables.containsKey("virtualunit"), 5000));
    }

    @After
    public void tearDown() {
        // Screens are torn down before the session closes and the server stops.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        StandInApp.closeSession();
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the screen visible, so its views and
        // adapters exist when this returns.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so two calls see two different
        // starts; the class check fails at once when the click opened a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The event list as the drawer opens it, once it shows the given number of events. */
    private EventListActivity eventList(int events) {
        // A plain intent with no extras, as the drawer sends.
        EventListActivity list = open(EventListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class));
        ListView view = list.findViewById(R.id.list_event);
        // The list fills in from the gateway in the background, so the count is awaited rather
        // than read at once.
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == events, 5000));
        return list;
    }

    @Test
    public void eventListShowsTogglesAndDeletesTheGatewaysEvents() {
        // addRow returns the live row map; later asserts read it to see what the app wrote back.
        Map<String, String> night = gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        gateway.addRow("timer", "epid", "36867", "name", "Away", "enable", "0");
        EventListActivity list = eventList(2);
        ListView view = list.findViewById(R.id.list_event);
        // each event with its switch as the gateway holds it
        TextView name = (TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.item_name);
        assertEquals("Away", name.getText().toString());
        // Away was added with enable "0", so its switch must end up off; it is awaited because the
        // switch state can arrive after the name.
        assertTrue(StandInApp.idleUntil(() -> !((ToggleButton) view.getAdapter().getView(1, null, view)
                .findViewById(R.id.item_switch)).isChecked(), 5000));

        // switched off, the gateway's event is off
        ToggleButton nightSwitch = view.getAdapter().getView(0, null, view).findViewById(R.id.item_switch);
        assertTrue(nightSwitch.isChecked());
        // Clicking Night's switch sends the off state; the test then waits for the row's enable to
        // become "0".
        nightSwitch.performClick();
        assertTrue(StandInApp.idleUntil(() -> "0".equals(night.get("enable")), 5000));

        // a long press asks, and the confirmed delete removes the event from the gateway and the list
        view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 1);
        // prompt_btn_right is the confirm button of the delete prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_right).performClick();
        assertTrue(StandInApp.idleUntil(() -> gateway.table("timer").size() == 1, 5000));
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == 1, 5000));
        // The row that survives is Night, so the long press at position 1 removed Away.
        assertEquals("Night", ((Map<?, ?>) gateway.table("timer").get(0)).get("name"));
        // Night's switch was turned off above, so the remaining row reads unchecked.
        assertFalse(((ToggleButton) view.getAdapter().getView(0, null, view).findViewById(R.id.item_switch)).isChecked());
    }

    @Test
    public void eventEditRefusesAnEmptyNameThenRenamesAndAddsOnTheGateway() {
        Map<String, String> night = gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        EventListActivity list = eventList(1);
        ListView view = list.findViewById(R.id.list_event);
        // A plain item click opens the detail for that event.
        shadowOf(view).performItemClick(0);
        EventDetailActivity detail = next(list, EventDetailActivity.class);
        EditText name = detail.findViewById(R.id.event_name_input);
        assertEquals("Night", name.getText().toString());

        // A single space counts as empty: the save is refused with the event_name_null toast and
        // the screen stays open.
        name.setText(" ");
        shadowOf(detail).clickMenuItem(R.id.menu_save);
        assertEquals(detail.getString(R.string.event_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        name.setText("Late");
        shadowOf(detail).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> "Late".equals(night.get("name")), 5000));
        // After a valid save the detail finishes itself.
        assertTrue(detail.isFinishing());
        // the list reads the change back
        assertTrue(StandInApp.idleUntil(() -> "Late".equals(((Action) view.getAdapter().getItem(0)).getName()), 5000));

        // the add menu opens an empty detail; saved, the gateway gets a new event and the list shows it
        shadowOf(list).clickMenuItem(R.id.menu_add);
        // The add menu starts the same detail screen with no event, so a save there creates a new
        // row.
        EventDetailActivity added = next(list, EventDetailActivity.class);
        ((EditText) added.findViewById(R.id.event_name_input)).setText("Morning");
        shadowOf(added).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == 2, 5000));
        // The new row is appended after Night, at index 1 in both the table and the list.
        assertEquals("Morning", gateway.table("timer").get(1).get("name"));
        assertEquals("Morning", ((Action) view.getAdapter().getItem(1)).getName());
    }

    @Test
    public void eventEditOnTheLanIsSetNotAddedAgain() throws Exception {
        gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        SmartService service = ((VhomeApplication) RuntimeEnvironment.getApplication()).getSmartService();
        // the gateway is found on the phone's LAN, which then takes the event's change
        LanGatewayStandIn lan = new LanGatewayStandIn(StandInApp.GATEWAY, "Home", 3);
        try {
            // NSDP_PORT points local discovery at the LanGatewayStandIn's port, so
            // startLocalSearch finds it.
            StandInApp.prefs().edit().putInt("NSDP_PORT", lan.discoveryPort()).commit();
            service.startLocalSearch();
            // The gateway must be known on the LAN before the list opens, so the edit goes out
            // over the LAN.
            assertTrue(StandInApp.idleUntil(() -> DeviceManager.getInstance(service).hasDevice(StandInApp.GATEWAY), 5000));
            EventListActivity list = eventList(1);
            shadowOf((ListView) list.findViewById(R.id.list_event)).performItemClick(0);
            EventDetailActivity detail = next(list, EventDetailActivity.class);
            ((EditText) detail.findViewById(R.id.event_name_input)).setText("Late");
            shadowOf(detail).clickMenuItem(R.id.menu_save);
            // The LAN gateway gets a timer table only once the app writes the event to it.
            assertTrue(StandInApp.idleUntil(() -> lan.tables.containsKey("timer"), 5000));
            // a set needs no new id back; an add of the known event would want one and fail
            String addFailure = detail.getString(R.string.event_time_add_failure);
            // Waits the full two seconds and expects the add-failure toast never to appear.
            assertFalse(StandInApp.idleUntil(() -> addFailure.equals(ShadowToast.getTextOfLatestToast()), 2000));
        } finally {
            // The LAN gateway stops answering and a new search runs, so DeviceManager drops the
            // gateway before the socket is closed; the wait is not asserted because this is
            // cleanup.
            lan.answering = false;
            service.startLocalSearch();
            StandInApp.idleUntil(() -> !DeviceManager.getInstance(service).hasDevice(StandInApp.GATEWAY), 5000);
            lan.close();
        }
    }

    /** The house data as the gateway's user configuration gives it: area Hall with a lamp (epid 5). */
    private void houseWithLamp() {
        SmartService service = ((VhomeApplication) RuntimeEnvironment.getApplication()).getSmartService();
        // Stored under the current device's nid; parseUsrXml then loads it into SmartHomeManager
        // so the pickers can offer Hall, the lamp and Power.
        new NodeDataStore(RuntimeEnvironment.getApplication()).saveUserXml(service.getCurrentDevice().nid,
                "<usr><home><floor id=\"1\" name=\"F1\"><area id=\"1\" name=\"Hall\"><elem id=\"5\">"
                        + "<view etype=\"02\" name=\"Lamp\"/><cmd epid=\"5\" ctype=\"1\" rw=\"0\"><mcmd>"
                        + "<i id=\"1\" name=\"Power\" oid=\"1\" val=\"1\" dtype=\"2\"/></mcmd></cmd></elem>"
                        + "</area></floor></home></usr>", null);
        SmartHomeManager.getInstance(RuntimeEnvironment.getApplication()).parseUsrXml();
    }

    /** Picks the given row in the bottom list the screen opened, and hands the choice back. */
    private void pick(Activity from, String row) {
        // The intent the screen started for a result, taken here so the next pick sees the next
        // one.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertTrue(StandInApp.idleUntil(() -> true, 0));
        BottomListSelector selector = open(BottomListSelector.class, request);
        ListView list = selector.findViewById(R.id.bottom_selector_list);
        // The last matching row wins; -1 means the row was not offered, and the assert below fails
        // with the row's text.
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(list.getAdapter().getItem(i))) index = i;
        }
        assertTrue(row + " offered", index >= 0);
        shadowOf(list).performItemClick(index);
        // The selector's code and data are passed back as if the system returned them, which moves
        // the screen on to its next list.
        shadowOf(from).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Hands the screen's result back to the screen that started it. */
    private void returnTo(Activity to, Intent request, Activity from) {
        // The finished screen's result code and intent reach the screen that started it.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void eventLinkageWithATimeAndALampReachesTheGatewayAndReadsBack() {
        gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        houseWithLamp();
        EventListActivity list = eventList(1);
        shadowOf((ListView) list.findViewById(R.id.list_event)).performItemClick(0);
        EventDetailActivity detail = next(list, EventDetailActivity.class);
        // Adding a linkage starts the linkage editor for a result; the test opens it from that
        // intent.
        detail.findViewById(R.id.event_linkage_add).performClick();
        Intent linkageRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        EventLinkageSetActivity linkage = open(EventLinkageSetActivity.class, linkageRequest);

        // the time: none refused, then 07:30 on Tuesdays
        linkage.findViewById(R.id.linkage_time_layout).performClick();
        Intent timeRequest = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EventTimeSelectorActivity time = open(EventTimeSelectorActivity.class, timeRequest);
        // Saving with no time yet is refused with the event_time_null toast.
        shadowOf(time).clickMenuItem(R.id.menu_save);
        assertEquals(time.getString(R.string.event_time_null), ShadowToast.getTextOfLatestToast());
        time.findViewById(R.id.item_add_img).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 07:30 is set and then confirmed through the dialog's positive button, as a user would do
        // it.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        time.findViewById(R.id.event_time_2).performClick();
        shadowOf(time).clickMenuItem(R.id.menu_save);
        returnTo(linkage, timeRequest, time);

        // the device: area, type, device and action picked in turn
        linkage.findViewById(R.id.linkage_action_add).performClick();
        Intent actionRequest = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EventDeviceAddActivity device = open(EventDeviceAddActivity.class, actionRequest);
        shadowOf(device).clickMenuItem(R.id.menu_save);
        // Saving with nothing picked gives the linkage_error_cancle toast, and the screen stays
        // open.
        assertEquals(device.getString(R.string.linkage_error_cancle), ShadowToast.getTextOfLatestToast());
        assertFalse(device.isFinishing());
        device.findViewById(R.id.event_device_zone_layout).performClick();
        // The condition is never true, so this waits the full 300 ms and lets the next list load
        // before pick reads it.
        StandInApp.idleUntil(() -> false, 300);
        pick(device, "Hall");
        StandInApp.idleUntil(() -> false, 300);
        // IconResolver gives the label shown for element type 02, so the row text matches what the
        // list shows.
        pick(device, IconResolver.getElemTypeName(device, "02"));
        StandInApp.idleUntil(() -> false, 300);
        pick(device, "Lamp");
        StandInApp.idleUntil(() -> false, 300);
        pick(device, "Power");
        shadowOf(device).clickMenuItem(R.id.menu_save);
        returnTo(linkage, actionRequest, device);

        shadowOf(linkage).clickMenuItem(R.id.menu_save);
        List<Map<String, String>> linkages = gateway.table("linkage");
        assertTrue(StandInApp.idleUntil(() -> linkages.size() == 1, 5000));
        // The linkage row carries the event's epid 36866, which ties it to the event.
        assertEquals("36866", linkages.get(0).get("epid"));
        assertEquals("1", linkages.get(0).get("oid"));
        // val is the time in minutes from midnight: 7 × 60 + 30 = 450.
        assertEquals("450", linkages.get(0).get("val"));
        returnTo(detail, linkageRequest, linkage);
        // the detail reads the event's linkage back, with the lamp's action
        ListView linked = detail.findViewById(R.id.event_linkage_list);
        assertTrue(StandInApp.idleUntil(() -> linked.getAdapter().getCount() == 1, 5000));
        // The detail's row holds the action read back from the gateway: epid 5, oid 1 and value 1,
        // from the Power item in houseWithLamp.
        ActionItem action = (ActionItem) ((ManagedSensor) linked.getAdapter().getItem(0)).getEps().getItems().get(0);
        assertEquals("5", action.getEpid());
        assertEquals("1", action.getOid());
        assertEquals("1", action.getValue());

        // opened from the detail, the linkage can be deleted on the gateway
        shadowOf(linked).performItemClick(0);
        EventLinkageSetActivity saved = open(EventLinkageSetActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent);
        // Delete on a linkage opened from the detail removes its gateway row.
        saved.findViewById(R.id.delete_btn).performClick();
        assertTrue(StandInApp.idleUntil(linkages::isEmpty, 5000));
    }

    @Test
    public void oldEventListShowsTheGatewaysTimedEvents() {
        // The older screen reads the epstime table, not timer.
        gateway.addRow("epstime", "tid", "36866", "name", "Night", "time", "0");
        EventSettingActivity old = open(EventSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventSettingActivity.class));
        ListView view = old.findViewById(R.id.list_event);
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == 1, 5000));
        assertEquals("Night", ((ScheduledTask) view.getAdapter().getItem(0)).getName());
    }

    /** Sets the time picker the screen showed last, and confirms it. */
    private void pickTime(int hour, int minute) {
        // The screen's latest dialog is taken to be the time picker; the cast fails if another
        // dialog opened last.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the row and picks in the list the screen then opens. */
    private void choose(Activity screen, int rowId, String row) {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) ;
        // The loop above clears every pending started intent, so the peek below can only see the
        // one this click starts.
        screen.findViewById(rowId).performClick();
        // peek, unlike get, leaves the intent in place for pick to take.
        assertTrue(StandInApp.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 5000));
        pick(screen, row);
    }

    @Test
    public void eventLinkageNeedsATimeTakesARangeAndALampStateAndSavesAnEditAsAChange() {
        gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        houseWithLamp();
        EventListActivity list = eventList(1);
        shadowOf((ListView) list.findViewById(R.id.list_event)).performItemClick(0);
        EventDetailActivity detail = next(list, EventDetailActivity.class);
        detail.findViewById(R.id.event_linkage_add).performClick();
        Intent linkageRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        EventLinkageSetActivity linkage = open(EventLinkageSetActivity.class, linkageRequest);

        // a time range from 08:00
        linkage.findViewById(R.id.linkage_range_add).performClick();
        Intent rangeRequest = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EventTimeSelectorActivity range = open(EventTimeSelectorActivity.class, rangeRequest);
        range.findViewById(R.id.time_start_layout).performClick();
        // Only the start is set; the end keeps its default.
        pickTime(8, 0);
        shadowOf(range).clickMenuItem(R.id.menu_save);
        returnTo(linkage, rangeRequest, range);

        // the lamp's power as a device state
        linkage.findViewById(R.id.linkage_state_add).performClick();
        Intent stateRequest = shadowOf(linkage).getNextStartedActivityForResult().intent;
        SensorLinkageTSSetActivity state = open(SensorLinkageTSSetActivity.class, stateRequest);
        choose(state, R.id.event_device_zone_layout, "Hall");
        choose(state, R.id.event_device_type_layout, IconResolver.getElemTypeName(state, "02"));
        choose(state, R.id.event_device_layout, "Lamp");
        choose(state, R.id.event_device_action_layout, "Power");
        shadowOf(state).clickMenuItem(R.id.menu_save);
        returnTo(linkage, stateRequest, state);
        // The list holds two conditions: the range and the lamp state.
        assertEquals(2, ((ListView) linkage.findViewById(R.id.linkage_condition_list)).getAdapter().getCount());

        linkage.findViewById(R.id.linkage_action_add).performClick();
        Intent actionRequest = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EventDeviceAddActivity device = open(EventDeviceAddActivity.class, actionRequest);
        choose(device, R.id.event_device_zone_layout, "Hall");
        // After the area, each list opens only once the previous pick returns, so each one is
        // awaited before it is picked.
        for (String row : new String[] {IconResolver.getElemTypeName(device, "02"), "Lamp", "Power"}) {
            assertTrue(StandInApp.idleUntil(() -> shadowOf(device).peekNextStartedActivityForResult() != null, 5000));
            pick(device, row);
        }
        shadowOf(device).clickMenuItem(R.id.menu_save);
        returnTo(linkage, actionRequest, device);

        // without a time (the trigger) it is refused; with 09:00 it reaches the gateway
        shadowOf(linkage).clickMenuItem(R.id.menu_save);
        // The range and the state are not enough: without a time the save is refused with
        // event_condition_null.
        assertEquals(linkage.getString(R.string.event_condition_null), ShadowToast.getTextOfLatestToast());
        linkage.findViewById(R.id.linkage_time_layout).performClick();
        Intent timeRequest = shadowOf(linkage).getNextStartedActivityForResult().intent;
        EventTimeSelectorActivity time = open(EventTimeSelectorActivity.class, timeRequest);
        time.findViewById(R.id.item_add_img).performClick();
        pickTime(9, 0);
        shadowOf(time).clickMenuItem(R.id.menu_save);
        returnTo(linkage, timeRequest, time);
        shadowOf(linkage).clickMenuItem(R.id.menu_save);
        List<Map<String, String>> linkages = gateway.table("linkage");
        assertTrue(StandInApp.idleUntil(() -> linkages.size() == 1, 5000));
        // 9 × 60 = 540 minutes from midnight.
        assertEquals("540", linkages.get(0).get("val"));

        // the detail reads back both conditions
        returnTo(detail, linkageRequest, linkage);
        ListView linked = detail.findViewById(R.id.event_linkage_list);
        assertTrue(StandInApp.idleUntil(() -> linked.getAdapter().getCount() == 1, 5000));
        List<?> conditions = ((ManagedSensor) linked.getAdapter().getItem(0)).getCondition().getConditions().getItems();
        assertEquals(2, conditions.size());
        // The range reads as minutes: 8 × 60 = 480 for the start and 23 × 60 + 59 = 1439 for the
        // end that was left untouched.
        assertEquals("[480,1439]", ((ActionItem) conditions.get(0)).getValue());
        assertEquals("5", ((ActionItem) conditions.get(1)).getEpid());

        // opened again, the range dropped and saved: the same linkage changes on the gateway
        shadowOf(linked).performItemClick(0);
        Intent editRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        EventLinkageSetActivity saved = open(EventLinkageSetActivity.class, editRequest);
        ListView savedConditions = saved.findViewById(R.id.linkage_condition_list);
        // item_image on row 0 drops the range condition.
        savedConditions.getAdapter().getView(0, null, savedConditions).findViewById(R.id.item_image).performClick();
        shadowOf(saved).clickMenuItem(R.id.menu_save);
        assertTrue(saved.isFinishing());
        returnTo(detail, editRequest, saved);
        // Waits for the reread list until its condition count falls from 2 to 1.
        assertTrue(StandInApp.idleUntil(() -> {
            IfCondition c = ((ManagedSensor) linked.getAdapter().getItem(0)).getCondition();
            return c.getConditions().getItems().size() == 1;
        }, 5000));
        IfCondition changed = ((ManagedSensor) linked.getAdapter().getItem(0)).getCondition();
        assertEquals("5", ((ActionItem) changed.getConditions().getItems().get(0)).getEpid());
        // The time trigger is unchanged at 540.
        assertEquals("540", changed.getVal());
        // There is still one gateway row, so the edit changed the saved linkage instead of adding
        // a second.
        assertEquals(1, linkages.size());
        assertEquals(1, linked.getAdapter().getCount());
    }
}
