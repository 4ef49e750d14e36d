/*
 * Runs the sensor, linkage, notification and ping tasks synchronously over the project's
 * XmppManager against an in-process XMPP server on a loopback port. setUp starts the server with
 * one account, gateway gw1 and one sensor row, and writes that host and port to preferences before
 * the manager is built so that ConnectTask connects there. A dynamic proxy that implements six
 * listener interfaces records the arguments of every callback into events, which the tests clear
 * and then search. tearDown removes the proxy from the shared hub and stops the server.
 */
package com.sn.shome.lib.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sn.account.login.ConfigMap;
import com.sn.account.login.LoginCallback;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.connection.task.AcceptNotificationTask;
import com.sn.shome.lib.connection.task.PingTask;
import com.sn.shome.lib.gateway.task2.ClampProjectTask;
import com.sn.shome.lib.gateway.task2.LinkageTask;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.sensor.task.AddLinkageTask;
import com.sn.shome.lib.sensor.task.DelLinkageTask;
import com.sn.shome.lib.sensor.task.GetSensorListTask;
import com.sn.shome.lib.sensor.task.SetSensorDefenceTask;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.service.callback.Notifications;
import com.sn.shome.lib.utils.PrefsUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.xmpp.XmppStandInServer;

/**
 * The remote sensor tasks over the project's own connection (ConnectTask, then a login), against
 * the stand-in server playing gateway gw1 on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteGatewayTasksTest {
    private static final String GW = "gw1@vhome.xmpp.example";
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    private XmppManager manager;
    /** Every ListenerHub callback: its arguments. */
    private final List<List<Object>> events = new CopyOnWriteArrayList<List<Object>>();
    private Object listener;

    @Before
    public void setUp() throws Exception {
        server = new XmppStandInServer("xmpp.example");
        server.addAccount("alice", "secret");
        gateway = server.addGateway("alice", "gw1", "Home");
        // A single sensor row with Did "1" named "Door"; the read test expects it OFF, and the
        // defence test turns it ON.
        gateway.addRow("_shSensorT", "Did", "1", "Aid", "1", "Name", "Door", "Wire", "1",
                "DType", "1", "Value", "0", "Def", "0", "ActiveTime", "0");
        // Port 0 lets the server choose a free port, and the port it returns is what goes into
        // preferences.
        int port = server.start(0);

        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.setContext(app);
        // Host and port have to be in preferences before the manager and ConnectTask read them.
        PrefsUtils.getPreferences("nexuc_preferences").edit()
                .putString("XMPP_HOST", "127.0.0.1").putInt("XMPP_PORT", port).putString("NSDP_HOST", "127.0.0.1").commit();
        SmartService service = Robolectric.buildService(SmartService.class).get();
        // The singleton is cleared so this test's manager is built on this test's service.
        XmppManager.instance = null;
        manager = XmppManager.getInstance(service);

        // connects to XMPP_HOST:XMPP_PORT and registers the providers
        new ConnectTask(manager).run();
        manager.getXmppConnection().a("alice", "secret", "Smart", new ConfigMap(), LoginCallback.First);

        listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {
                Listeners.AttributeListener.class, Listeners.ItemListener.class,
                Listeners.SceneListener.class, Listeners.DeviceStateListener.class,
                Listeners.EventListener.class, Listeners.DeviceEventListener.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The hub may compare or hash the listener when adding or removing it, so
                        // equals is by identity and hashCode is the identity hash.
                        if (method.getDeclaringClass() == Object.class) {
                            if ("equals".equals(method.getName())) return proxy == args[0];
                            if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                            return "listener";
                        }
                        List<Object> call = new ArrayList<Object>(Arrays.asList(args));
                        // a copy: the LAN device manager empties the list it is handed
                        for (int i = 0; i < call.size(); i++) {
                            // List arguments are copied, so a callee that empties its list does
                            // not change what was recorded.
                            if (call.get(i) instanceof List) call.set(i, new ArrayList<Object>((List<?>) call.get(i)));
                        }
                        events.add(call);
                        return null;
                    }
                });
        ListenerHub.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The hub is a singleton that outlives the test, so the proxy has to be removed from it.
        ListenerHub.getInstance().removeListener(listener);
        manager.getXmppConnection().k();
        server.stop();
    }

    private List<?> readSensors() {
        events.clear();
        // The task runs on the test thread, so its callbacks have been recorded by the time events
        // is scanned.
        new GetSensorListTask(manager, GW, "gw1", null).run();
        // the list the task reports, or the sensors the LAN device manager makes of it
        for (List<Object> e : events) {
            for (Object arg : e) {
                // The first non-empty list argument in the recorded calls is taken as the sensor
                // list.
                if (arg instanceof List && !((List<?>) arg).isEmpty()) return (List<?>) arg;
            }
        }
        return null;
    }

    @Test
    public void sensorListReadBack() {
        List<?> sensors = readSensors();
        assertNotNull(sensors);
        assertEquals(1, sensors.size());
        DeviceInfo door = (DeviceInfo) sensors.get(0);
        assertEquals("Door", door.getName());
        // The row's starting values must read back as OFF.
        assertEquals(SensorConstants.SwitchState.OFF, door.getState());
    }

    @Test
    public void defenceSetIsReadBackChanged() {
        events.clear();
        new SetSensorDefenceTask(manager, GW, "gw1", "1", SensorConstants.SwitchState.ON).run();
        // success reports the new defence, with no error text
        assertTrue(events.contains(Arrays.<Object>asList(GW, "gw1", "1", SensorConstants.SwitchState.ON)));

        // readSensors clears events first, so this read sees only the state after the set.
        DeviceInfo door = (DeviceInfo) readSensors().get(0);
        assertEquals(SensorConstants.SwitchState.ON, door.getState());
    }

    @Test
    public void linkageAddedThenDeleted() {
        ManagedSensor linkage = new ManagedSensor(SensorInfo.ConnectionType.wireless.getCode());
        linkage.setName("Night");
        linkage.setLid("7");
        new AddLinkageTask(manager, GW, "1", "1", linkage).run();
        List<Map<String, String>> rows = gateway.table("linkage");
        boolean added = false;
        // The |= makes any row with epid "1" count, whatever its position.
        for (Map<String, String> row : rows) added |= "1".equals(row.get("epid"));
        assertTrue(added);

        new DelLinkageTask(manager, GW, "gw1", "1", "7", SensorInfo.ConnectionType.wireless).run();
        // The same list read before the delete is checked, and the loop also passes if that list
        // is empty.
        for (Map<String, String> row : rows) assertNull(row.get("epid"));
    }

    @Test
    public void offlineGatewayReachesTheErrorPath() {
        events.clear();
        // gw2 is not a gateway of this account: the server answers recipient-unavailable
        new GetSensorListTask(manager, "gw2@vhome.xmpp.example", "gw2", null).run();
        // Exactly one callback, whose first argument is the unreachable gateway's jid and whose
        // third is non-null.
        assertEquals(1, events.size());
        List<Object> error = events.get(0);
        assertEquals("gw2@vhome.xmpp.example", error.get(0));
        assertNotNull(error.get(2));
    }

    @Test
    public void serviceNotificationIsHeardAndAnsweredUnderItsId() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<String>();
        Notifications.CallEventListener upgrades = new Notifications.CallEventListener() {
            public void onCallEvent(String title, String message, String uri, String auto, String additional) {
                heard.add(title + ": " + message);
            }
        };
        NotificationDispatcher.getInstance().register(upgrades);
        try {
            new AcceptNotificationTask(manager).run();
            server.sendNotification("alice", "n1", "Update", "Version 2.0");
            // Polls for up to 100 × 50 ms = 5 s until the server has recorded an answer under id
            // "n1".
            for (int i = 0; i < 100 && !server.results.contains("n1"); i++) Thread.sleep(50);
        } finally {
            // Removed in finally, so the shared dispatcher does not keep the listener if the wait
            // throws.
            NotificationDispatcher.getInstance().unregister(upgrades);
        }
        // Exactly one notification was heard, formatted as title, ": ", then message.
        assertEquals(Arrays.asList("Update: Version 2.0"), heard);
        assertTrue(server.results.contains("n1"));
    }

    /** The reply collectors registered on the connection. */
    private int collectors() throws Exception {
        // The connection's private "collectors" list is read through reflection, and only its size
        // is used.
        Field f = org.jivesoftware.smack.aa.class.getDeclaredField("collectors");
        f.setAccessible(true);
        return ((List<?>) f.get(manager.getXmppConnection())).size();
    }

    @Test
    public void answeredTasksLeaveNoCollectorBehind() throws Exception {
        int before = collectors();
        new PingTask(manager).run();
        new ClampProjectTask(GW, "gw1", "8", "5", "Evening", "1", "255", manager).run();
        // The full-argument call adds exactly one row to the gateway's clamp table.
        assertEquals(1, gateway.table("_shCLampPrjT").size());
        new ClampProjectTask(GW, "gw1", "8", manager).run();
        new LinkageTask(GW, "gw1", LinkageTask.LinkageOperation.Get, null, manager).run();
        // Every task above got an answer, so the collector count must return to its value before
        // them.
        assertEquals(before, collectors());
    }
}
