/*
 * Drives the ctype 22 panel end to end against an in-process gateway. setUp starts the server and
 * configuration web, stores the account, writes the gateway's configuration, then binds the
 * service and waits for the gateway to be online before it builds the main activity. The test
 * seeds the sensor's current values and taps the first common item on the HOME tab. It checks the
 * values and CO2 band the panel shows, then follows the tap on temperature to L514Chart and checks
 * which history rows it lists and how it scales them.
 */
package com.sn.shome.app.fragment.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.L514Sensor.L514Chart;
import com.sn.shome.app.activity.L514Sensor.L514ValRangeSet;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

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
 * The L514 air-quality panel (ctype 22), opened from the HOME tab as UiFactory loads it, against
 * the gateway stand-in holding the sensor's values.
 */
@RunWith(RobolectricTestRunner.class)
public class AirQualityPanelTest {
    private XmppStandInServer server;
    private ActivityController<Main2Activity> screen;
    private ConfigWebStandIn web;
    private SmartService service;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
        web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        // the sensor as the gateway's configuration file lists it, marked as one of its common items
        server.getAccount(StandInApp.USER).gateways.get(0).conf = "<conf><home><floor id=\"1\" name=\"F1\">"
                + "<area id=\"1\" atype=\"1\" name=\"Hall\"><elem id=\"30\"><view etype=\"22\" name=\"Air\" isFav=\"1\"/>"
                + "<cmd epid=\"30\" ctype=\"22\" rw=\"0\"><mcmd><i id=\"1\" name=\"T\" oid=\"1\" val=\"-4000~8000\"/>"
                + "<i id=\"2\" name=\"C\" oid=\"5\" val=\"0~2000\"/></mcmd></cmd></elem></area></floor></home></conf>";
        // The configuration must already be on the server when the service starts, since it is
        // downloaded at login. Waiting for the gateway to show online keeps the panel from opening
        // against a gateway the app holds offline.
        service = StandInApp.startAndBind();
        assertTrue(StandInApp.idleUntil(() -> RosterManager.getInstance(service)
                .isOnline(StandInApp.GATEWAY + "@vhome.xmpp.example"), 10000));
        screen = Robolectric.buildActivity(Main2Activity.class).setup();
        // Idling the main looper runs what the activity posted during setup, so the HOME tab's
        // fragments exist before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The screen goes through its lifecycle before the service disconnects and the
        // configuration web and server stop.
        screen.pause().stop().destroy();
        service.disconnect();
        web.stop();
        server.stop();
    }

    @Test
    public void panelShowsTheValuesWithTheirBandAndOpensTheHistory() throws Exception {
        XmppStandInServer.Gateway gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // temperature (oid 1, count 100) and CO2 (oid 5) as the sensor reports them
        gateway.addRow("eps", "epid", "30", "oid", "1", "val", "2534");
        // These are the raw values the gateway holds: temperature 2534 with count 100 stands for
        // 25.34 °C, and CO2 600 stays as is.
        gateway.addRow("eps", "epid", "30", "oid", "5", "val", "600");

        Main2Activity main = screen.get();
        HomeFragment home = null;
        // The last HomeFragment found is kept; if there is none, home stays null and the next line
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        ViewPager pager = home.getView().findViewById(R.id.homeitem_common).findViewById(R.id.viewpage);
        assertTrue(StandInApp.idleUntil(() -> pager.getAdapter().getCount() > 0, 10000));
        // If the pager has not laid out a page yet, the first one is instantiated directly so its
        // item1 view can take the click.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel the tap opens lives as HomeFragment's child fragment, chosen by the element's
        // ctype 22.
        Fragment panel = home.getChildFragment();
        assertTrue(String.valueOf(panel), panel instanceof CtrlType22Fragment);

        View view = panel.getView();
        TextView co2 = (TextView) view.findViewById(R.id.l514_co2);
        // CO2 shows as a float, 600 → "600.0", while temperature shows the whole degrees of 2534 /
        // 100, that is "25".
        assertTrue(StandInApp.idleUntil(() -> "600.0".equals(co2.getText().toString()), 5000));
        assertEquals("25", ((TextView) view.findViewById(R.id.l514_temp)).getText().toString());
        // 600 PPM lies in CO2's middle band (450..1000)
        assertTrue(StandInApp.idleUntil(() -> L514ValRangeSet.DefaultRange.CO2.getNames()[1]
                .equals(((TextView) view.findViewById(R.id.l514_co2_type)).getText().toString()), 5000));

        // The tap only records the started intent on the activity's shadow, so the test reads it
        // back and later builds L514Chart from it. The intent carries epid "30" and the record of
        // type code "1", the temperature's oid.
        view.findViewById(R.id.layout_temp).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(L514Chart.class.getName(), history.getComponent().getClassName());
        assertEquals("30", history.getStringExtra(IntentKey.epid.getKeyName()));
        assertEquals("1", ((SensorData) history.getSerializableExtra(IntentKey.record.getKeyName())).getType().getCode());

        // the chart lists the temperatures the gateway kept in the last day, not older ones or other objects,
        // scaled as the panel scales them (count 100)
        long now = System.currentTimeMillis();
        // Of these four rows only two should be listed: the 50-hour-old one is older than a day
        // and the oid 5 row is another object. That leaves 2360 and 2534, which divide by 100 to
        // 23.6 and 25.34.
        gateway.addRow("history", "epid", "30", "oid", "1", "val", "900", "time", String.valueOf(now - 50 * HOUR));
        gateway.addRow("history", "epid", "30", "oid", "1", "val", "2360", "time", String.valueOf(now - 2 * HOUR));
        gateway.addRow("history", "epid", "30", "oid", "5", "val", "600", "time", String.valueOf(now - HOUR));
        gateway.addRow("history", "epid", "30", "oid", "1", "val", "2534", "time", String.valueOf(now - HOUR));
        L514Chart chart = Robolectric.buildActivity(L514Chart.class, history).setup().get();
        ListView rows = chart.findViewById(R.id.l514_chart_list);
        // The rows come older first: the one from 2 hours ago (23.6) before the one from an hour
        // ago (25.34).
        assertTrue(StandInApp.idleUntil(() -> rows.getAdapter().getCount() == 2, 5000));
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)), ((String) rows.getAdapter().getItem(0)).endsWith("  23.6 °C"));
        assertTrue(((String) rows.getAdapter().getItem(1)).endsWith("  25.34 °C"));
    }

    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000, used to date the history rows.
     */
    private static final long HOUR = 60 * 60 * 1000L;
}
