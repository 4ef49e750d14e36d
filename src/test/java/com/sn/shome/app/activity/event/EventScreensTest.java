package com.sn.shome.app.activity.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sn.shome.R;
import com.sn.shome.lib.call.RosterManager;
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

import standin.xmpp.XmppStandInServer;

/**
 * The event screens, opened from the drawer as the app opens them, against the gateway stand-in
 * (gateway gw1 current).
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    private static final String GW = "gw1@vhome.xmpp.example";
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
        StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        RosterManager roster = RosterManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(StandInApp.idleUntil(() -> roster.isOnline(GW), 5000));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        StandInApp.closeSession();
        server.stop();
        StandInApp.dropSession();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The event list as the drawer opens it, once it shows the given number of events. */
    private EventListActivity eventList(int events) {
        EventListActivity list = open(EventListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class));
        ListView view = list.findViewById(R.id.list_event);
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == events, 5000));
        return list;
    }

    @Test
    public void eventListShowsTogglesAndDeletesTheGatewaysEvents() {
        Map<String, String> night = gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        gateway.addRow("timer", "epid", "36867", "name", "Away", "enable", "0");
        EventListActivity list = eventList(2);
        ListView view = list.findViewById(R.id.list_event);
        // each event with its switch as the gateway holds it
        TextView name = (TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.item_name);
        assertEquals("Away", name.getText().toString());
        assertTrue(StandInApp.idleUntil(() -> !((ToggleButton) view.getAdapter().getView(1, null, view)
                .findViewById(R.id.item_switch)).isChecked(), 5000));

        // switched off, the gateway's event is off
        ToggleButton nightSwitch = view.getAdapter().getView(0, null, view).findViewById(R.id.item_switch);
        assertTrue(nightSwitch.isChecked());
        nightSwitch.performClick();
        assertTrue(StandInApp.idleUntil(() -> "0".equals(night.get("enable")), 5000));

        // a long press asks, and the confirmed delete removes the event from the gateway and the list
        view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_right).performClick();
        assertTrue(StandInApp.idleUntil(() -> gateway.table("timer").size() == 1, 5000));
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == 1, 5000));
        assertEquals("Night", ((Map<?, ?>) gateway.table("timer").get(0)).get("name"));
        assertFalse(((ToggleButton) view.getAdapter().getView(0, null, view).findViewById(R.id.item_switch)).isChecked());
    }

    @Test
    public void eventEditRefusesAnEmptyNameThenRenamesAndAddsOnTheGateway() {
        Map<String, String> night = gateway.addRow("timer", "epid", "36866", "name", "Night", "enable", "1");
        EventListActivity list = eventList(1);
        ListView view = list.findViewById(R.id.list_event);
        shadowOf(view).performItemClick(0);
        EventDetailActivity detail = next(list, EventDetailActivity.class);
        EditText name = detail.findViewById(R.id.event_name_input);
        assertEquals("Night", name.getText().toString());

        name.setText(" ");
        shadowOf(detail).clickMenuItem(R.id.menu_save);
        assertEquals(detail.getString(R.string.event_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        name.setText("Late");
        shadowOf(detail).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> "Late".equals(night.get("name")), 5000));
        assertTrue(detail.isFinishing());
        // the list reads the change back
        assertTrue(StandInApp.idleUntil(() -> "Late".equals(((Action) view.getAdapter().getItem(0)).getName()), 5000));

        // the add menu opens an empty detail; saved, the gateway gets a new event and the list shows it
        shadowOf(list).clickMenuItem(R.id.menu_add);
        EventDetailActivity added = next(list, EventDetailActivity.class);
        ((EditText) added.findViewById(R.id.event_name_input)).setText("Morning");
        shadowOf(added).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> view.getAdapter().getCount() == 2, 5000));
        assertEquals("Morning", gateway.table("timer").get(1).get("name"));
        assertEquals("Morning", ((Action) view.getAdapter().getItem(1)).getName());
    }
}
