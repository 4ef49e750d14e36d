package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.sensor.DoorSensorOption;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.DoorSensor;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import standin.xmpp.XmppStandInServer;

/**
 * The sensor tab: the home grid's sensor type opens the area pages, each area's page lists the
 * gateway's sensors of that area, and a tap opens the sensor's options.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorListFragmentTest {
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
    }

    private ActivityController<Main2Activity> mainController;

    @After
    public void tearDown() {
        // the service hubs outlive the test: the screen may not stay registered
        if (mainController != null) mainController.pause().stop().destroy();
        StandInApp.closeSession();
        server.stop();
    }

    @Test
    public void sensorTabListsTheGatewaysSensorsAndOpensTheirOptions() {
        StandInApp.loggedIn(server);
        server.getAccount(StandInApp.USER).gateways.get(0).addRow("_shSensorT", "Did", "1", "Aid", "1",
                "Name", "Door", "Wire", "1", "DType", "1", "Value", "0", "Def", "0", "ActiveTime", "0");

        mainController = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = mainController.get();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        // what the home grid's sensor item does
        AreaFragment2 areas = new AreaFragment2();
        areas.setArguments(home.typeArgs(ElemType.Sensor.getCode()));
        home.replaceChildFragment(areas);
        shadowOf(Looper.getMainLooper()).idle();
        // the house data's areas of the sensor type
        AreaDetail area = new AreaDetail();
        area.setId("1");
        area.setName("Hall");
        EventDispatcher2.getInstance().notifyEtypeListByArea(areas.mNid, areas.mDid, ElemType.Sensor.getCode(),
                Collections.singletonList(area));
        assertTrue(StandInApp.idleUntil(() -> !areas.getChildFragmentManager().getFragments().isEmpty(), 3000));
        SensorListFragment sensors = (SensorListFragment) areas.getChildFragmentManager().getFragments().get(0);

        ListView list = (ListView) sensors.getView().findViewById(R.id.listview);
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorSensorOption.class.getName(), opened.getComponent().getClassName());
        assertEquals("Door", ((DoorSensor) opened.getSerializableExtra(IntentKey.record.getKeyName())).getSerial());
    }
}
