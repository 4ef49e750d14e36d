/*
 * Checks the per-area list pages reached from the HOME tab's sensor tile and from the DEVICE tab's
 * light type. Each test stores the account, gives the gateway rows and a conf, logs in and only
 * then builds Main2Activity. The pages are AreaFragment2 children holding SensorListFragment
 * lists, which are polled until they show the expected row. openSensorTab is public and static, so
 * other tests can reach the same list.
 */
package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.sensor.DoorSensorOption;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.HomeItem;
import com.sn.shome.lib.alarm.model.DoorSensor;
import com.sn.shome.lib.call.SmartHomeManager;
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
 * The sensor tab: the home grid's sensor type opens the area pages, each area's page lists the
 * gateway's sensors of that area, and a tap opens the sensor's options. The lights' pages opened
 * from the DEVICE tab show each lamp's state at the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorListFragmentTest {
    private XmppStandInServer server;
    private ConfigWebStandIn web;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
    }

    /**
     * Set only in the tests after login. tearDown skips it when a test failed earlier.
     */
    private ActivityController<Main2Activity> mainController;

    @After
    public void tearDown() {
        // the service hubs outlive the test: the screen may not stay registered
        if (mainController != null) mainController.pause().stop().destroy();
        StandInApp.closeSession();
        if (web != null) web.stop();
        server.stop();
    }

    @Test
    public void sensorTabListsTheGatewaysSensorsAndOpensTheirOptions() throws Exception {
        web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        XmppStandInServer.Gateway gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // The sensor row's Aid of "1" matches the Hall area's id in the conf below, so the sensor
        // shows up in the Hall's page. Its Name, "Door", is what the started activity must carry.
        gateway.addRow("_shSensorT", "Did", "1", "Aid", "1",
                "Name", "Door", "Wire", "1", "DType", "1", "Value", "0", "Def", "0", "ActiveTime", "0");
        gateway.conf = "<conf><home><floor id=\"1\" name=\"F1\"><area id=\"1\" atype=\"1\" name=\"Hall\"/></floor></home></conf>";
        StandInApp.loggedIn();

        mainController = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = mainController.get();
        ListView list = openSensorTab(main);
        // A real row view is passed here, unlike in the grid taps, in case the item listener reads
        // it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorSensorOption.class.getName(), opened.getComponent().getClassName());
        // The tapped row's sensor travels as a serializable DoorSensor under IntentKey.record, and
        // its name still reads "Door" from the gateway row.
        assertEquals("Door", ((DoorSensor) opened.getSerializableExtra(IntentKey.record.getKeyName())).getName());
    }

    /**
     * Clicks the home grid's sensor tile (its one tile once this gateway's house data is in; the
     * areas come from the house data) and returns the first area page's list, once it lists one sensor.
     */
    public static ListView openSensorTab(Main2Activity main) {
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        HomeItem devices = home.getView().findViewById(R.id.homeitem_device);
        // The wait ends once the device item's first cell, at row 0, column 0, holds the sensor
        // type code, which is the only tile this gateway's data produces.
        assertTrue(StandInApp.idleUntil(() -> ElemType.Sensor.getCode().equals(devices.getItem(0, 0)), 10000));
        ViewPager pager = devices.findViewById(R.id.viewpage);
        // If the pager has not laid out its first page yet, that page is built through the adapter
        // so its item1 tile can be clicked.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AreaFragment2 areas = (AreaFragment2) home.getChildFragment();
        assertTrue(StandInApp.idleUntil(() -> !areas.getChildFragmentManager().getFragments().isEmpty(), 5000));
        // Child 0 is taken as the first area's page. With the single Hall area that is the Hall's
        // sensor list.
        SensorListFragment sensors = (SensorListFragment) areas.getChildFragmentManager().getFragments().get(0);
        ListView list = (ListView) sensors.getView().findViewById(R.id.listview);
        // Waiting for exactly one row assumes the caller's gateway holds a single sensor in that
        // area.
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        return list;
    }

    @Test
    public void aLampOnAtTheGatewayShowsOnInTheLightsPagesOfTheDeviceTab() throws Exception {
        web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        XmppStandInServer.Gateway gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        // Gives the gateway a current value of 1 for oid 1 of epid 305, the same oid and val as
        // the lamp's "On" item below.
        gateway.addRow("eps", "epid", "305", "oid", "1", "val", "1");
        gateway.conf = "<conf><home><floor id=\"1\" name=\"F1\"><area id=\"1\" atype=\"1\" name=\"Hall\">"
                + "<elem id=\"5\"><view etype=\"02\" name=\"Lamp\"/><cmd epid=\"305\" ctype=\"1\" rw=\"0\"><mcmd>"
                + "<i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"1\"/></mcmd></cmd></elem></area></floor></home></conf>";
        StandInApp.loggedIn();
        // The element for epid 305 must be loaded before the screen is built, so the DEVICE tab's
        // grid can include the light type.
        assertTrue(StandInApp.idleUntil(() -> SmartHomeManager.getInstance(null).getElemById(null, "305") != null, 10000));

        mainController = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = mainController.get();
        main.findViewById(R.id.tab_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceFragment types = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) types = (DeviceFragment) f;
        }
        GridView grid = types.getView().findViewById(R.id.gridview);
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getCount() > 0, 5000));
        int lights = 0;
        while (!ElemType.Light.getCode().equals(grid.getAdapter().getItem(lights))) lights++;
        grid.performItemClick(null, lights, lights);
        shadowOf(Looper.getMainLooper()).idle();

        AreaFragment2 pages = (AreaFragment2) types.getChildFragment();
        assertTrue(StandInApp.idleUntil(() -> !pages.getChildFragmentManager().getFragments().isEmpty(), 5000));
        SensorListFragment hall = (SensorListFragment) pages.getChildFragmentManager().getFragments().get(0);
        ListView list = hall.getView().findViewById(R.id.listview);
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        // the lamp is on at the gateway: its row shows on at once, as the gateway answers the list's ask
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.checkboximg).isSelected(), 5000));
    }
}
