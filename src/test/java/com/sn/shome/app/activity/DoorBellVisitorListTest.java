package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.sn.shome.R;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.app.widgets.HomeItem;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The door bell tile of the HOME tab (its device types from the gateway's configuration file, which
 * the login downloads) opens the visitor list: the vendor's visitor page, asked for with the
 * ticket the logged-in session holds (Robolectric's WebView renders no page).
 */
@RunWith(RobolectricTestRunner.class)
public class DoorBellVisitorListTest {
    private XmppStandInServer server;
    private ConfigWebStandIn web;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
        web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        // The configuration has one floor, one area and one element, and it must be set before
        // startAndBind, because the login is what downloads it.
        server.getAccount(StandInApp.USER).gateways.get(0).conf = "<conf><home><floor id=\"1\" name=\"F1\">"
                + "<area id=\"1\" atype=\"1\" name=\"Hall\"><elem id=\"9\"><view etype=\"0A\" name=\"Bell\"/>"
                + "<cmd epid=\"90\" ctype=\"1\" rw=\"0\"/></elem></area></floor></home></conf>";
        StandInApp.startAndBind();
    }

    @After
    public void tearDown() {
        // Teardown runs in reverse order of setup: the client session closes before the servers it
        // talks to are stopped.
        StandInApp.closeSession();
        web.stop();
        server.stop();
    }

    @Test
    public void doorbellTileLoadsTheVisitorPageWithTheSessionTicket() {
        XmppManager session = XmppManager.getInstance(RuntimeEnvironment.getApplication());
        // The expected URL embeds session.getTicket(), so the test waits up to 5 s for the login
        // to deliver it rather than comparing against null.
        assertTrue(StandInApp.idleUntil(() -> session.getTicket() != null, 5000));

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        // The pager sits inside the HomeItem widget and is found through it, since its id is
        // looked up within that widget's subtree.
        ViewPager pager = ((HomeItem) home.getView().findViewById(R.id.homeitem_device)).findViewById(R.id.viewpage);
        // The adapter is attached once the downloaded configuration yields tiles, so the wait
        // needs both a non-null adapter and at least one page.
        assertTrue(StandInApp.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 10000));
        // Robolectric may not have laid out the pager's children yet, so when it has no child the
        // first page is built directly through the adapter.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.item1).performClick();

        // getNextStartedActivity consumes the intent Main2Activity started; that same intent,
        // extras included, then builds the list screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorBellVisitorListActivity.class.getName(), opened.getComponent().getClassName());
        DoorBellVisitorListActivity list = Robolectric.buildActivity(DoorBellVisitorListActivity.class, opened).setup().get();
        assertFalse(list.isFinishing());
        String url = shadowOf((WebView) list.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows what was actually loaded.
        assertTrue(url, url.endsWith("msgList.html?ticket=" + session.getTicket()));
    }
}
