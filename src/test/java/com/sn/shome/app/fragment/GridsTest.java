/*
 * Runs the main screen's DEVICE and AREA tabs against a gateway configuration the test writes
 * itself, and checks which grid cells appear and which page a tap opens. Each test calls tab()
 * once: it starts the configuration web service, stores the account, puts the given areas into the
 * gateway's conf, logs in, builds Main2Activity and clicks a tab. The grids fill in
 * asynchronously, so every check polls through StandInApp.idleUntil. tearDown destroys the screen
 * before it closes the session and stops the servers.
 */
package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.util.IntentKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sn.shome.testing.StandInApp;

import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The DEVICE tab's type grid and the AREA tab's area grid, from the gateway's configuration file:
 * types and areas with no device but hidden ones are left out, and a tap opens the pages of that
 * type or area.
 */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
    private XmppStandInServer server;
    private ConfigWebStandIn web;
    /**
     * Set only inside tab(). It stays null, and tearDown skips it, when a test fails before the
     * screen is built.
     */
    private ActivityController<Main2Activity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
    }

    @After
    public void tearDown() {
        // the service hubs outlive the test: the screen may not stay registered
        if (main != null) main.pause().stop().destroy();
        StandInApp.closeSession();
        // web is null when tab() never ran or failed before startConfigWeb returned.
        if (web != null) web.stop();
        server.stop();
    }

    /** Logs in with a configuration file of these areas, opens the main screen and clicks its tab. */
    private <T extends Fragment> T tab(int tabId, Class<T> type, String areas) throws Exception {
        // The config web is started and the account stored before the gateway's conf is replaced.
        // The conf is in place before loggedIn() and before the activity is built, so the screen
        // only ever sees these areas.
        web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        // Every area string is wrapped in a single floor with id 1, so the callers pass only area
        // elements.
        server.getAccount(StandInApp.USER).gateways.get(0).conf =
                "<conf><home><floor id=\"1\" name=\"F1\">" + areas + "</floor></home></conf>";
        StandInApp.loggedIn();
        main = Robolectric.buildActivity(Main2Activity.class).setup();
        // The tab's fragment is only added on this click, so the looper is idled before the
        // fragment manager is searched.
        main.get().findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first fragment of the requested class. It returns null when the tab added
        // none, and the caller then fails on getView().
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Builds one element whose id doubles as its command's epid and whose name is "E" plus the id.
     * For example, elem("21", "02", true) yields an elem with id 21, a view of etype 02 named E21
     * carrying hidden="1", and a cmd with epid 21, ctype 1 and rw 0.
     */
    private static String elem(String id, String etype, boolean hidden) {
        return "<elem id=\"" + id + "\"><view etype=\"" + etype + "\" name=\"E" + id + "\"" + (hidden ? " hidden=\"1\"" : "")
                + "/><cmd epid=\"" + id + "\" ctype=\"1\" rw=\"0\"/></elem>";
    }

    @Test
    public void typeGridOpensTheTypesPages() throws Exception {
        // The Hall holds one visible etype 03 element and one hidden etype 02 element, so the grid
        // is expected to hold two types with 03 in position 0.
        DeviceFragment types = tab(R.id.tab_device, DeviceFragment.class,
                "<area id=\"1\" atype=\"1\" name=\"Hall\">" + elem("31", "03", false) + elem("21", "02", true) + "</area>");
        GridView grid = types.getView().findViewById(R.id.gridview);
        // the curtains and the sensors (always listed); the lamps, all hidden, are left out
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getCount() == 2 && "03".equals(grid.getAdapter().getItem(0)), 10000));
        // Position 0 is the etype 03 cell. The view argument is null because only the position and
        // the id reach the item listener.
        grid.performItemClick(null, 0, 0);
        assertTrue(types.getChildFragment() instanceof AreaFragment2);
        // The child page receives the tapped type under the IntentKey.type key.
        assertEquals("03", types.getChildFragment().getArguments().getString(IntentKey.type.getKeyName()));
    }

    @Test
    public void areaGridLeavesOutAreasWithOnlyHiddenDevices() throws Exception {
        // Kitchen has a visible etype 02 element. Attic's only element is hidden, so Attic is the
        // area that must drop out, leaving a one-cell grid.
        AreaFragment areas = tab(R.id.tab_area, AreaFragment.class, "<area id=\"1\" atype=\"1\" name=\"Kitchen\">"
                + elem("21", "02", false) + "</area><area id=\"2\" atype=\"1\" name=\"Attic\">" + elem("31", "03", true) + "</area>");
        GridView grid = areas.getView().findViewById(R.id.gridview);
        // The area name is read from the adapter's rendered cell, because the test checks the
        // cell's text view and not the adapter item.
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getCount() == 1 && "Kitchen".equals(((TextView) grid.getAdapter()
                .getView(0, null, grid).findViewById(R.id.text)).getText().toString()), 10000));

        grid.performItemClick(null, 0, 0);
        assertTrue(areas.getChildFragment() instanceof AreaViewPage);
        // The area page gets the Kitchen's id, "1", under IntentKey.areaId.
        assertEquals("1", areas.getChildFragment().getArguments().getString(IntentKey.areaId.getKeyName()));
    }
}
