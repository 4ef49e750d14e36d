/*
 * Drives the app's cold start twice, with and without a stored account, and checks which screen
 * the launcher opens next. setUp gives each test a new loopback server and clears the shared
 * managers. Every ActivityController built is recorded in opened, so tearDown can wind those
 * screens down before closing the session and stopping the server. launch() builds the launcher
 * and runs the services it asked for. It then idles until the launcher has started a screen and
 * builds that screen from the very Intent it sent.
 */
package com.sn.shome.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sn.shome.app.activity.AppStartActivity;
import com.sn.shome.app.activity.Login;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.xmpp.XmppStandInServer;

/**
 * The app started from its launcher, AppStartActivity, under the manifest's VhomeApplication
 * against the XMPP stand-in: the launcher starts the services, waits until SmartService is bound,
 * then goes on to Main2Activity when the stored account logs in by itself, else to Login. The
 * screen reached is opened and printed. The managers are process-wide singletons, so the login
 * runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
    /**
     * A new server per test on a free port; setUp writes its port into the prefs and tearDown
     * stops it.
     */
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        // Must run before launch() builds anything, so that the services this test starts remake
        // the managers instead of reusing an earlier test's.
        StandInApp.freshSession();
    }

    @After
    public void tearDown() {
        // the screens undo their registrations with the process-wide hubs
        for (ActivityController<?> screen : opened) {
            // setup() left each screen resumed, so it is walked back in lifecycle order; destroy
            // is where the screens unregister from the hubs.
            screen.pause().stop().destroy();
        }
        opened.clear();
        // The session is closed while the server is still up, so the logout runs over an open
        // connection rather than meeting a dropped one.
        StandInApp.closeSession();
        server.stop();
    }

    /**
     * Filled by launch() in build order: the launcher first, then the screen it went on to.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Launches the app as the system does and opens the screen the launcher goes on to. */
    private Activity launch() {
        ActivityController<AppStartActivity> start = Robolectric.buildActivity(AppStartActivity.class);
        opened.add(start);
        // setup() takes the launcher through create, start, resume and visible, which is where it
        // asks for its services.
        AppStartActivity launcher = start.setup().get();
        // Robolectric only records startService calls, so the recorded ones are run here until
        // SmartService is bound.
        StandInApp.runStartedServices();
        // Waits for the launcher's decision; peek leaves the Intent queued, so the get below still
        // returns it.
        StandInApp.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        Class<? extends Activity> screen;
        try {
            // The next screen is known only by its component name; a class that is not an Activity
            // makes asSubclass throw.
            screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Built from the launcher's own Intent, so any extras it set reach the screen.
        ActivityController<? extends Activity> opening = Robolectric.buildActivity(screen, next);
        opened.add(opening);
        return opening.setup().get();
    }

    @Test
    public void aStoredAccountLogsInByItselfAndReachesMain2Activity() {
        // Written before launch(), so the launcher finds the account when it starts.
        StandInApp.storeAccount(server);
        Activity screen = launch();
        SmartService service = ((VhomeApplication) RuntimeEnvironment.getApplication()).getSmartService();
        // A current gateway shows the automatic login went through; idleUntil triples the 10000
        // ms, allowing up to 30 s.
        assertTrue(StandInApp.idleUntil(() -> service.getCurrentDevice() != null, 10000));
        assertTrue(service.getSession().isAuthenticated());
        assertEquals(Main2Activity.class, screen.getClass());
        System.out.println("AppStart: logged in as " + StandInApp.USER + ", gateway "
                + service.getCurrentDevice().did + ", screen reached: " + screen.getClass().getSimpleName());
    }

    @Test
    public void noStoredAccountReachesLogin() {
        // No storeAccount call, and each test has a new Application, so the prefs hold no login
        // for the launcher.
        Activity screen = launch();
        assertEquals(Login.class, screen.getClass());
        System.out.println("AppStart: no stored account, screen reached: " + screen.getClass().getSimpleName());
    }
}
