/*
 * Checks that the panels of elements defined only in the gateway's configuration file show the
 * state the gateway pushes after a press. setUp starts only the server and configuration web, so
 * each test stores the account itself, seeds the gateway's eps rows and then calls openFavorite.
 * openFavorite writes a configuration whose app favorite list points at the element, logs in, and
 * waits until the element is parsed and the gateway is online. It then builds the main activity
 * and taps the first common item. Each test presses a control, waits for the gateway's eps row to
 * take the new value, and then waits for the panel's state or label to follow.
 */
package com.sn.shome.app.fragment.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.MulValueActivity;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * A control panel of an element the gateway's configuration file holds (downloaded at the login,
 * so the app knows the element): after a press, the panel shows the state the gateway pushes
 * (ne:m-rs), since the write confirmation carries none.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigPanelPushTest {
    private XmppStandInServer server;
    private ConfigWebStandIn web;
    private ActivityController<Main2Activity> screen;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
        web = StandInApp.startConfigWeb(server);
    }

    @After
    public void tearDown() {
        // screen is only set inside openFavorite, so it is still null when a test fails before
        // that point; the guard keeps tearDown from hiding that failure behind a
        // NullPointerException.
        if (screen != null) screen.pause().stop().destroy();
        StandInApp.closeSession();
        web.stop();
        server.stop();
    }

    /**
     * Logs in with the element in the gateway's configuration file (as the HOME tab's favorite) and
     * opens its panel by a tap on the favorite.
     */
    private Fragment openFavorite(XmppStandInServer.Gateway gateway, String epid, String elem) {
        // The element goes under floor 1, area 1, and the favorite's key is its epid. The view
        // carries no isFav here, so it reaches the common items through this favorite list.
        gateway.conf = "<conf><home><floor id=\"1\" name=\"F1\"><area id=\"1\" atype=\"1\" name=\"Hall\">"
                + elem + "</area></floor></home>"
                + "<app><favorite><elem id=\"1\" key=\"" + epid + "\"/></favorite></app></conf>";
        SmartService service = StandInApp.startAndBind();
        // A non-null getElemById shows the downloaded configuration has been parsed and the
        // element is known before the panel is opened.
        assertTrue(StandInApp.idleUntil(() -> SmartHomeManager.getInstance(null).getElemById(null, epid) != null, 10000));
        // the app sends no command to a gateway it holds offline
        assertTrue(StandInApp.idleUntil(() -> RosterManager.getInstance(service)
                .isOnline(StandInApp.GATEWAY + "@vhome.xmpp.example"), 5000));

        // the favorite shows among the HOME tab's common items; a tap opens its panel
        screen = Robolectric.buildActivity(Main2Activity.class).setup();
        HomeFragment home = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        ViewPager pager = home.getView().findViewById(R.id.homeitem_common).findViewById(R.id.viewpage);
        // The pager needs an adapter with items and a laid-out child, because the tap below goes
        // straight to getChildAt(0).
        assertTrue(StandInApp.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && pager.getChildCount() > 0, 10000));
        pager.getChildAt(0).findViewById(R.id.item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever child fragment the tap opened; the callers check its type themselves.
        return home.getChildFragment();
    }

    @Test
    public void amplifierShowsThePushedStateAfterAPress() {
        StandInApp.storeAccount(server);
        XmppStandInServer.Gateway gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // Oid 1 is seeded "on", so the panel's first state answer is "1".
        gateway.addRow("eps", "epid", "11", "oid", "1", "val", "1");
        Fragment panel = openFavorite(gateway, "11", "<elem id=\"11\"><view etype=\"07\" name=\"Amp\"/>"
                + "<cmd epid=\"11\" ctype=\"16\" rw=\"0\"><mcmd>"
                + "<i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"1\"/><i id=\"2\" name=\"Off\" oid=\"1\" val=\"0\" dtype=\"1\"/>"
                + "</mcmd></cmd></elem>");
        assertTrue(String.valueOf(panel), panel instanceof CtrlType16Fragment);
        // mStates is keyed "epid-oid", so "11-1" is oid 1 of element 11.
        Map states = ((CtrlType16Fragment) panel).mStates;

        // answered "on", the press sends "off"; the gateway's push of the change is what the panel shows
        assertTrue(StandInApp.idleUntil(() -> "1".equals(states.get("11-1")), 5000));
        panel.getView().findViewById(R.id.power_amplifier_power).performClick();
        // Row 0 is the only eps row, the one seeded above. "0" there means the Off command reached
        // the gateway, and the next wait sees the panel take the pushed value.
        assertTrue(StandInApp.idleUntil(() -> "0".equals(gateway.table("eps").get(0).get("val")), 5000));
        assertTrue(StandInApp.idleUntil(() -> "0".equals(states.get("11-1")), 5000));
    }

    @Test
    public void freshAirModePickerSendsThePickedModeAndTheLabelFollows() {
        StandInApp.storeAccount(server);
        XmppStandInServer.Gateway gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        gateway.addRow("eps", "epid", "12", "oid", "1", "val", "1");
        // Oid 3 holds the mode, seeded at 11, the value of the first mode built below.
        gateway.addRow("eps", "epid", "12", "oid", "3", "val", "11");
        StringBuilder modes = new StringBuilder();
        String[] names = {"Auto", "Sleep", "Strong", "Quiet"};
        // Builds items 3 to 6 on oid 3 with values 11 to 14: Auto 11, Sleep 12, Strong 13, Quiet
        // 14.
        for (int i = 0; i < names.length; i++) {
            modes.append("<i id=\"" + (i + 3) + "\" name=\"" + names[i] + "\" oid=\"3\" val=\"" + (i + 11) + "\" dtype=\"1\"/>");
        }
        CtrlType20Fragment panel = (CtrlType20Fragment) openFavorite(gateway, "12", "<elem id=\"12\"><view etype=\"02\" name=\"Air\"/>"
                + "<cmd epid=\"12\" ctype=\"20\" rw=\"0\"><mcmd>"
                + "<i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"1\"/><i id=\"2\" name=\"Off\" oid=\"1\" val=\"0\" dtype=\"1\"/>"
                + modes + "</mcmd></cmd></elem>");
        TextView label = panel.getView().findViewById(R.id.fresh_mode);
        // The label names the mode whose value matches the seeded 11.
        assertTrue(StandInApp.idleUntil(() -> "Auto".equals(label.getText().toString()), 5000));

        // the merged mode button opens the picker; "Sleep" reaches the gateway and the label follows its push
        GridView grid = panel.getView().findViewById(R.id.fresh_ll_btn);
        // Searches the grid for the button showing "Auto", the one the mode items merge into,
        // since its position follows the adapter's order.
        int button = 0;
        while (!"Auto".equals(((CommandSet) grid.getAdapter().getItem(button)).getNickname())) button++;
        grid.performItemClick(null, button, button);
        // The click only records the intent for MulValueActivity, so the test builds that activity
        // from it to make the pick.
        Intent picker = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MulValueActivity.class.getName(), picker.getComponent().getClassName());
        MulValueActivity values = Robolectric.buildActivity(MulValueActivity.class, picker).setup().get();
        GridView valueGrid = values.findViewById(R.id.val_gridview);
        // Position 1 in the picker is Sleep, value 12. It must reach eps row 1, the oid 3 row
        // seeded second.
        valueGrid.performItemClick(null, 1, 1);
        assertTrue(StandInApp.idleUntil(() -> "12".equals(gateway.table("eps").get(1).get("val")), 5000));
        assertTrue(StandInApp.idleUntil(() -> "Sleep".equals(label.getText().toString()), 5000));
    }

    @Test
    public void airConditionerModeMenuSendsThePickedModeAndTheTemperatureSliderTakesItsRange() {
        StandInApp.storeAccount(server);
        XmppStandInServer.Gateway gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        gateway.addRow("eps", "epid", "13", "oid", "1", "val", "1");
        gateway.addRow("eps", "epid", "13", "oid", "2", "val", "1");
        // Power on, mode 1 (Cool) and temperature 24 are seeded for oids 1, 2 and 4.
        gateway.addRow("eps", "epid", "13", "oid", "4", "val", "24");
        CtrlType8Fragment panel = (CtrlType8Fragment) openFavorite(gateway, "13", "<elem id=\"13\"><view etype=\"03\" name=\"AC\"/>"
                + "<cmd epid=\"13\" ctype=\"8\" rw=\"0\"><mcmd><i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"1\"/>"
                + "<i id=\"3\" name=\"Cool\" oid=\"2\" val=\"1\" dtype=\"1\"/><i id=\"4\" name=\"Heat\" oid=\"2\" val=\"2\" dtype=\"1\"/>"
                + "<i id=\"6\" name=\"Temp\" oid=\"4\" val=\"16~30\" dtype=\"3\"/></mcmd></cmd></elem>");
        SeekBar slider = panel.getView().findViewById(R.id.air_seekbar);
        assertTrue(slider.isEnabled());
        // The Temp item's range 16~30 gives the slider 30 − 16 = 14 steps.
        assertEquals(14, slider.getMax());
        TextView label = panel.getView().findViewById(R.id.air_text_mode);
        assertTrue(StandInApp.idleUntil(() -> "Cool".equals(label.getText().toString()), 5000));

        // the mode button opens the bottom menu of its merged modes; "Heat" reaches the gateway and the label follows
        panel.getView().findViewById(R.id.air_mode).performClick();
        Intent menu = shadowOf(screen.get()).getNextStartedActivity();
        // As with the picker above, the menu activity is built by hand from the intent the mode
        // button recorded.
        BottomCtrlCmdActivity modes = Robolectric.buildActivity(BottomCtrlCmdActivity.class, menu).setup().get();
        GridView grid = modes.findViewById(R.id.bottom_sub_grid);
        // The menu lists the merged modes; item 1 is Heat, value 2, and its text view takes the
        // click.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.menu_top_text).performClick();
        // Row 1 is the oid 2 row seeded second, so "2" there means Heat reached the gateway.
        assertTrue(StandInApp.idleUntil(() -> "2".equals(gateway.table("eps").get(1).get("val")), 5000));
        assertTrue(StandInApp.idleUntil(() -> "Heat".equals(label.getText().toString()), 5000));
    }
}
