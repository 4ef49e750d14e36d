/*
 * Robolectric tests of the local network path: LanGatewayStandIn listens on loopback, the
 * preferences written in setUp point the NSDP search at its UDP port, and a fresh NsdpService is
 * built and created for each test. search() triggers a search and returns the last device list the
 * listener hub delivered; the tests then drive DeviceManager and LocalDeviceManager and check both
 * the gateway's stored tables and the callbacks that carry replies back. Process-wide singletons
 * (XmppManager, the SSDP client, the listener hubs) are reset or unregistered around each test so
 * one test's state does not reach the next.
 */
package com.sn.shome.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.call.LocalDeviceManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.ssdp.SsdpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.lan.LanGatewayStandIn;

/**
 * The LAN path against the gateway stand-in on loopback: NSDP search, an element command and its
 * read-back over the gateway's HTTP tables, a camera's defence set and read back, the gateway's
 * online/offline events, and a gateway that does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LanPathTest {
    private LanGatewayStandIn gateway;
    private ServiceController<NsdpService> controller;
    private DeviceManager devices;
    /**
     * Each list passed to onListReceived lands here; search() clears it first and keeps only the
     * last.
     */
    private final LinkedBlockingQueue<List> searchResults = new LinkedBlockingQueue<List>();
    private final Listeners.ListListener listListener = new Listeners.ListListener() {
        @Override
        public void onListReceived(List found) {
            searchResults.add(found);
        }

        @Override
        public void onNameReceived(String reason) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // Gateway gw-lan-1 named Home with type 3; its search reply carries the name URL-encoded
        // with the type in the MODEL line, and the first test expects the name back through
        // DeviceManager.
        gateway = new LanGatewayStandIn("gw-lan-1", "Home", 3);
        Application context = RuntimeEnvironment.getApplication();
        // the search request carries the phone's device id
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // commit rather than apply, so the values are written before the code below runs.
        context.getSharedPreferences("nexuc_preferences", Context.MODE_PRIVATE).edit()
                .putString("NSDP_HOST", "127.0.0.1")
                .putInt("NSDP_PORT", gateway.discoveryPort())
                // a port of its own: other tests' apps may still hold 1901
                .putInt("NSDP_LOCAL_PORT", 0)
                .putString("XMPP_USERNAME", "alice")
                .putString("XMPP_SERVICE_NAME", "home.test")
                .commit();
        // made on the main thread, as SmartService does at start, over this application's prefs
        // (an earlier test's one outlives its application); the tasks read its user name
        Field xmpp = XmppManager.class.getDeclaredField("instance");
        xmpp.setAccessible(true);
        xmpp.set(null, null);
        XmppManager.getInstance(context);
        // the NSDP socket is shared: one left open by an earlier app start would keep its port
        SsdpClient.getInstance().reset();
        controller = Robolectric.buildService(NsdpService.class).create();
        devices = DeviceManager.getInstance(controller.get());
        devices.setRetryLimit(0);
        StateListenerHub.getInstance().addListener(listListener);
    }

    @After
    public void tearDown() {
        // The listener goes before the service is destroyed and the gateway's sockets close, so
        // the shared hub keeps no reference to this test's queue.
        StateListenerHub.getInstance().removeListener(listListener);
        controller.destroy();
        gateway.close();
    }

    /** Runs one search and returns the last list handed to the listeners once it completed. */
    private List search() throws InterruptedException {
        searchResults.clear();
        controller.get().startSendingSearch();
        // the search completes 1.5 s after its first send
        Thread.sleep(2500);
        List found = null;
        // Drains the queue keeping the last list; if none arrived, null is returned.
        for (List list; (list = searchResults.poll()) != null;)
            found = list;
        return found;
    }

    @Test
    public void searchFindsTheGatewayAndTheDeviceListHoldsIt() throws Exception {
        List found = search();

        assertEquals(1, found.size());
        assertTrue(devices.hasDevice("gw-lan-1"));
        assertEquals("Home", devices.getDeviceName("gw-lan-1"));
        assertEquals(gateway.location(), devices.getLocalAddress("gw-lan-1"));
    }

    @Test
    public void searchCarriesThePhonesDeviceId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setDeviceId("356938035643809");
        // at the app's start the search can run before SmartService has made the session manager
        Field xmpp = XmppManager.class.getDeclaredField("instance");
        xmpp.setAccessible(true);
        xmpp.set(null, null);
        search();

        // lastSearch holds the raw M-SEARCH text, so the UDN header must appear as a whole
        // CRLF-delimited line carrying the id set on the shadowed TelephonyManager.
        assertTrue(gateway.lastSearch.contains("\r\nUDN: 356938035643809\r\n"));
    }

    @Test
    public void elementCommandReachesTheGatewayAndReadsBack() throws Exception {
        search();
        final LinkedBlockingQueue<List> replies = new LinkedBlockingQueue<List>();
        // A dynamic proxy implements SmartCallbacks.MessageListener; equals and hashCode answer by
        // identity so the dispatcher can match and unregister the same object, and every List
        // argument of any other callback is queued as a reply.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SmartCallbacks.MessageListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals"))
                        return proxy == args[0];
                    if (method.getName().equals("hashCode"))
                        return System.identityHashCode(proxy);
                    if (args != null)
                        for (Object arg : args)
                            if (arg instanceof List)
                                replies.add((List) arg);
                    return null;
                });
        EventDispatcher2.getInstance().registerListener(listener);
        try {
            ActionItem on = new ActionItem();
            on.setEpid("5_1_0");
            on.setOid("1");
            on.setValue("1");
            LocalDeviceManager local = LocalDeviceManager.getInstance(RuntimeEnvironment.getApplication());
            // Sets object 1 of element 5_1_0 to 1 on gw-lan-1; the first reply is only waited for,
            // then the gateway's eps table must hold val 1 for that element and object.
            assertTrue(local.sendActions("alice", "gw-lan-1", "a1", "5", new ArrayList(Collections.singletonList(on))));
            replies.poll(10, TimeUnit.SECONDS);
            assertEquals("1", gateway.value("5_1_0", "1"));

            // With null for the last two arguments, the reply's first item must be an ActionItem
            // with epid 5_1_0 and the value 1 stored above.
            assertTrue(local.sendElemCommand("alice", "gw-lan-1", "a1", "5", "5_1_0", null, null));
            List state = replies.poll(10, TimeUnit.SECONDS);
            ActionItem read = (ActionItem) state.get(0);
            assertEquals("5_1_0", read.getEpid());
            assertEquals("1", read.getValue());

            // A gateway the search never found is expected to be refused with false.
            assertFalse(local.sendElemCommand("alice", "gw-elsewhere", "a1", "5", "5_1_0", "1", "0"));
        } finally {
            EventDispatcher2.getInstance().unregisterListener(listener);
        }
    }

    @Test
    public void cameraDefenceSetThenReadBack() throws Exception {
        search();
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {CallbackRegistry.VideoEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals"))
                        return proxy == args[0];
                    if (method.getName().equals("hashCode"))
                        return System.identityHashCode(proxy);
                    events.add(args);
                    return null;
                });
        ListenerRegistry.getInstance().addListener(listener);
        try {
            CameraSettings armed = new CameraSettings();
            armed.setSubDid("cam1");
            armed.setAlarm("1");
            // Alarm 1 for cam1 must reach the gateway's one-row _niDefT table as field Ala; the
            // first event is drained before the table is checked.
            assertTrue(devices.applyCameraSettings("gw-lan-1", armed));
            events.poll(10, TimeUnit.SECONDS);
            assertEquals("1", gateway.tables.get("_niDefT").get(0).get("Ala"));

            assertTrue(devices.fetchDeviceName("gw-lan-1", "cam1"));
            // The event carries CameraSettings at index 2, with the alarm read back as true from
            // the Ala value 1.
            CameraSettings read = (CameraSettings) events.poll(10, TimeUnit.SECONDS)[2];
            assertEquals("cam1", read.getSubDid());
            assertTrue(read.getAlarm());
        } finally {
            ListenerRegistry.getInstance().removeListener(listener);
        }
    }

    /** The gateway repeats its event until the state reaches the listeners, as UDP event senders do. */
    private Object[] announce(String nts, Device2.UpgradeState state, LinkedBlockingQueue<Object[]> entries)
            throws Exception {
        // Up to 10 rounds: each sends one NOTIFY, then reads entries until a 1 s poll comes back
        // empty, skipping entries with another state; a state that never arrives returns null
        // after at least 10 s.
        for (int i = 0; i < 10; i++) {
            gateway.announce(nts, "cam1");
            for (Object[] entry; (entry = entries.poll(1, TimeUnit.SECONDS)) != null;)
                if (entry[2] == state)
                    return entry;
        }
        return null;
    }

    @Test
    public void gatewayEventsSetTheSubDeviceState() throws Exception {
        search();
        final LinkedBlockingQueue<Object[]> entries = new LinkedBlockingQueue<Object[]>();
        // Each state change reaches the hub as gateway id, sub-device id and UpgradeState, queued
        // in that order.
        Listeners.EntryListener listener = (did, subDid, state) -> entries.add(new Object[] {did, subDid, state});
        StateListenerHub.getInstance().addListener(listener);
        try {
            Object[] online = announce("device:online", Device2.UpgradeState.up, entries);
            assertEquals("gw-lan-1", online[0]);
            assertEquals("cam1", online[1]);
            // the cache keys ignore case
            assertEquals(Device2.UpgradeState.up, devices.getUpgradeState("GW-LAN-1", "CAM1"));

            assertEquals("cam1", announce("device:offline", Device2.UpgradeState.down, entries)[1]);
            // a sub-device with no event reads as down
            assertEquals(Device2.UpgradeState.down, devices.getUpgradeState("gw-lan-1", "cam2"));
        } finally {
            StateListenerHub.getInstance().removeListener(listener);
        }
    }

    @Test
    public void gatewayThatDoesNotAnswerLeavesTheListEmpty() throws Exception {
        search();
        // From here the gateway drops searches unanswered and holds any HTTP request for 60 s.
        gateway.answering = false;

        List found = search();

        // The second search still delivers a list, now empty, and the gateway found by the first
        // search must be gone from DeviceManager.
        assertTrue(found.isEmpty());
        assertFalse(devices.hasDevice("gw-lan-1"));
    }
}
