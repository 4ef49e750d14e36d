/*
 * Gives the tests one order of calls. First startServer and freshSession, then storeAccount (and
 * startConfigWeb if needed), then loggedIn or runStartedServices to play out startup, then
 * closeSession. The helpers share two things: the app's SharedPreferences file, where startServer
 * writes the server's port, and the process-wide singletons, reset by reflection on their private
 * instance fields. Waiting means idling the main looper in 100 ms steps while the app's own
 * threads run in real time. Every failure surfaces as a JUnit assertion.
 */
package com.sn.shome.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.ui.VhomeApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The app as the tests run it: the XMPP stand-in server on loopback with the prefs pointing at it,
 * the services started and bound the way the launcher's runnables start them (Robolectric plays
 * the system's part), and a stored account that logs in by itself.
 */
public final class StandInApp {
    public static final String USER = "alice";
    /**
     * Never stored as is: storeAccount hands its MD5 hex to both the server and the prefs.
     */
    public static final String PASSWORD = "secret";
    public static final String GATEWAY = "gw1";

    private StandInApp() {
    }

    /** Starts the stand-in server and points the app's prefs at it (and the LAN search at loopback). */
    public static XmppStandInServer startServer() throws Exception {
        // The gateway JIDs live under the vhome. subdomain of this domain, as loggedIn builds
        // them.
        XmppStandInServer server = new XmppStandInServer("xmpp.example");
        // Port 0 lets the server pick a free port; the chosen one is returned and written to the
        // prefs.
        int port = server.start(0);
        // commit() writes at once, so the prefs hold the host and port before any service reads
        // them.
        prefs().edit().putString("XMPP_HOST", "127.0.0.1").putInt("XMPP_PORT", port)
                .putString("NSDP_HOST", "127.0.0.1").putInt("NSDP_LOCAL_PORT", 0).commit();
        return server;
    }

    /** Starts the config web stand-in beside the server and points the app's config download at it. */
    public static ConfigWebStandIn startConfigWeb(XmppStandInServer server) throws Exception {
        // Port 0 again; the real port is read back with getPort().
        ConfigWebStandIn web = new ConfigWebStandIn(server, 0);
        prefs().edit().putInt("CONF_PORT", web.getPort()).commit();
        return web;
    }

    /** An account with one gateway on the server, stored in the prefs as a past login leaves it. */
    public static void storeAccount(XmppStandInServer server) {
        // The same hash goes to the server and the prefs, so the stored login matches the server's
        // account.
        String password = HashUtil.getInstance().md5Hex(PASSWORD);
        server.addAccount(USER, password);
        server.addGateway(USER, GATEWAY, "Home");
        prefs().edit().putBoolean("LOGIN_STATUS", true).putInt("LOGIN_MODE", 0)
                .putString("XMPP_USERNAME", USER).putString("LAST_ACCOUNT", USER)
                .putString("XMPP_PASSWORD", password).commit();
    }

    public static android.content.SharedPreferences prefs() {
        // Every helper reads and writes this one preferences file, so its name must be the one the
        // app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("nexuc_preferences", Context.MODE_PRIVATE);
    }

    /** Plays the system's part for one started service: create it, make it bindable, start it. */
    private static <T extends Service> T run(VhomeApplication app, Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent);
        T service = controller.create().get();
        // The binder is registered before startCommand, so when the app binds to this component
        // Robolectric hands it this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
        controller.startCommand(0, 1);
        return service;
    }

    /** Runs the services the app asked for (SmartService, NsdpService) until SmartService is bound. */
    public static SmartService runStartedServices() {
        VhomeApplication app = (VhomeApplication) RuntimeEnvironment.getApplication();
        // A fixed 5 s of real time, not tripled as in idleUntil.
        long end = System.currentTimeMillis() + 5000;
        while (app.getSmartService() == null && System.currentTimeMillis() < end) {
            // Idling runs the app's posted work, which queues the startService calls and, after a
            // bind, sets getSmartService(); every queued Intent is drained on each pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Services are matched by an action equal to the class name; an Intent with any
                // other action is dropped.
                if (SmartService.class.getName().equals(started.getAction())) {
                    run(app, SmartService.class, started);
                } else if (NsdpService.class.getName().equals(started.getAction())) {
                    run(app, NsdpService.class, started);
                }
            }
        }
        // One more idle after SmartService is set runs whatever the binding posted after it.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test when SmartService was not bound within the 5 s.
        assertNotNull(app.getSmartService());
        return app.getSmartService();
    }

    /** Starts the services as the launcher does and returns the bound SmartService. */
    public static SmartService startAndBind() {
        ((VhomeApplication) RuntimeEnvironment.getApplication()).startServices();
        return runStartedServices();
    }

    /**
     * Idles the main looper until the condition holds or the time is up; the condition's last value.
     * The time is given three times over: on a loaded two-core machine the app's threads run late.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The wait is three times the given time: 5000 gives up to 15000 ms.
        long end = System.currentTimeMillis() + 3 * millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // 100 ms of looper clock, then 20 ms of real sleep, so the app's background threads
            // get time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the condition is still read once
                // more below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Read again after the loop, so the caller gets the state at return, not at the last
        // check.
        return condition.getAsBoolean();
    }

    /**
     * A stored account logged in through the services, with its gateway current and its presence in
     * (the app sends no command to a gateway it holds offline).
     */
    public static SmartService loggedIn(XmppStandInServer server) {
        storeAccount(server);
        return loggedIn();
    }

    /**
     * The account storeAccount left logged in, as loggedIn(server) does: a test first gives its
     * gateway what the login is to find there (its configuration file, its rows). The tests of the
     * HOME tab's common items open the main screen at the gateway's presence instead: the list the
     * file's parse pushes can be replaced by the login's later tasks (an earlier test's favorites).
     */
    public static SmartService loggedIn() {
        SmartService service = startAndBind();
        // The result is not used here; the assertNotNull below reports the failure.
        idleUntil(() -> service.getCurrentDevice() != null, 10000);
        assertNotNull(service.getCurrentDevice());
        RosterManager roster = RosterManager.getInstance(service);
        // A gateway that is not online fails here; its command tests would otherwise send nothing.
        assertTrue(idleUntil(() -> roster.isOnline(GATEWAY + "@vhome.xmpp.example"), 5000));
        // the login's own gateway tasks have run (a test that ends early would cut one off in its database work)
        idleUntil(StandInApp::tasksIdle, 5000);
        return service;
    }

    /**
     * Before a test logs in: forgets the session and device managers an earlier test of the class
     * left (the managers are process-wide; each test has a new Application and server), so that
     * this test's services make them anew, pointed at this test's prefs and server.
     */
    public static void freshSession() {
        forget(com.sn.shome.lib.connect.XmppManager.class);
        forget(com.sn.shome.lib.database.DeviceManager.class);
        // the LAN device manager stays, but its NsdpService was the earlier test's: it asks this one's again
        try {
            // Both fields are read by name; a missing one turns into an AssertionError.
            java.lang.reflect.Field instance = com.sn.shome.lib.device.manager.DeviceManager.class.getDeclaredField("instance");
            java.lang.reflect.Field nsdp = com.sn.shome.lib.device.manager.DeviceManager.class.getDeclaredField("nsdpService");
            instance.setAccessible(true);
            nsdp.setAccessible(true);
            // Only an existing manager is touched; with no instance yet, the next test's services
            // make one anyway.
            if (instance.get(null) != null) nsdp.set(instance.get(null), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(Class<?> singleton) {
        try {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // The null target works only because instance is a static field.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * After a test (@After): stops its NsdpService, which would otherwise go on hearing the LAN
     * events of later tests, and logs its connection out, waiting until the logout task has run to
     * its end (its listeners told, the task queue free again), so that neither a late "closed"
     * nor a reconnection reaches the next test's session.
     */
    public static void closeSession() {
        VhomeApplication app = (VhomeApplication) RuntimeEnvironment.getApplication();
        // onDestroy is called directly: the service's own teardown runs, but Robolectric's
        // lifecycle for it does not.
        if (app.getNsdpService() != null) app.getNsdpService().onDestroy();
        SmartService service = app.getSmartService();
        // Nothing to log out when the test never bound SmartService or never opened a connection.
        if (service == null || service.getSession().getXmppConnection() == null) return;
        service.getSession().logoutFully();
        // Waits up to 15 s until the connection is down and the task queue has drained.
        idleUntil(() -> !service.getSession().getXmppConnection().isConnected() && tasksIdle(), 5000);
        // Only after the wait, so a reconnection that the close set off is stopped too.
        service.getSession().interruptReconnection();
    }

    /** Whether the app's task queue has no task running or waiting, and no task of its pool still runs. */
    private static boolean tasksIdle() {
        try {
            // TaskManager's running flag, task list and pool are private, so they are read by
            // reflection.
            Object tasks = com.sn.shome.lib.connect.TaskManager.getInstance(RuntimeEnvironment.getApplication());
            java.lang.reflect.Field running = tasks.getClass().getDeclaredField("running");
            java.lang.reflect.Field list = tasks.getClass().getDeclaredField("tasks");
            java.lang.reflect.Field executor = tasks.getClass().getDeclaredField("executor");
            running.setAccessible(true);
            list.setAccessible(true);
            executor.setAccessible(true);
            // Holds the list's monitor while reading all three fields, so code that synchronizes
            // on that list cannot change it partway through the check.
            synchronized (list.get(tasks)) {
                // Idle means all three together: no task marked running, none waiting, and no pool
                // thread active; getActiveCount is only an approximate count.
                return !running.getBoolean(tasks) && ((java.util.List<?>) list.get(tasks)).isEmpty()
                        && ((java.util.concurrent.ThreadPoolExecutor) executor.get(tasks)).getActiveCount() == 0;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
