/*
 * Checks how NetworkEvents fans out: which listener method each notify call maps to, that a
 * duplicate registration still delivers once, and that unregistered listeners hear nothing. The
 * listeners are fields shared by the tests, and tearDown unregisters all three from the singleton
 * whatever the outcome. The last test does the same for NotificationDispatcher and its
 * SessionListener.
 */
package com.sn.shome.lib.service.callback;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Login and connection events as LoginTask / ConnectTask fire them and the Login screen hears them. */
public class NetworkEventsTest {

    /** Implements both interfaces the way the Login screen does. */
    static class LoginScreen implements ConnectionEvents.ConnectionListener, ConnectionEvents.LoginListener {
        /**
         * The recorded names follow the screen's methods, so notifyConnected shows up as
         * connectSuccess, not connected.
         */
        final List<String> events = new ArrayList<>();
        public void onConnected() { events.add("connected"); }
        public void onConnectSuccess() { events.add("connectSuccess"); }
        public void onConnectFailure(String msg) { events.add("connectFailure:" + msg); }
        public void onLogined() { events.add("logined"); }
        public void onLoginSuccess() { events.add("loginSuccess"); }
        public void onLoginFailure(String msg) { events.add("loginFailure:" + msg); }
    }

    /**
     * Implements only ConnectionNotifier's listener, so it receives the connection error through
     * onDisconnected.
     */
    static class Service implements ConnectionNotifier.ConnectionListener {
        final List<String> events = new ArrayList<>();
        public void onConnected() { events.add("connected"); }
        public void onConnecting() { events.add("connecting"); }
        public void onDisconnected(String msg) { events.add("disconnected:" + msg); }
    }

    private final LoginScreen screen = new LoginScreen();
    private final LoginScreen gone = new LoginScreen();
    private final Service service = new Service();

    @After
    public void tearDown() {
        NetworkEvents.getInstance().unregister(screen);
        // gone was already unregistered in the first test, so this second removal must not throw.
        NetworkEvents.getInstance().unregister(gone);
        NetworkEvents.getInstance().unregister(service);
    }

    @Test
    public void loginResultsReachRegisteredScreenOnly() {
        NetworkEvents events = NetworkEvents.getInstance();
        events.register(screen);
        // Registering screen twice still yields exactly one entry per event in the assertion
        // below.
        events.register(screen);
        events.register(gone);
        events.unregister(gone);

        events.notifyConnected();
        events.notifyLoginSuccess();
        events.notifyLoginError("wrong password");
        // The two-argument form passes on only its second argument: loginFailure:ticket expired.
        events.notifyLoginError("user", "ticket expired");
        // notifyAlreadyAuthenticated is heard as onLogined.
        events.notifyAlreadyAuthenticated();

        assertEquals(List.of("connectSuccess", "loginSuccess", "loginFailure:wrong password",
                "loginFailure:ticket expired", "logined"), screen.events);
        assertEquals(List.of(), gone.events);
    }

    @Test
    public void connectErrorReachesScreenAndService() {
        NetworkEvents events = NetworkEvents.getInstance();
        events.register(screen);
        events.register(service);

        events.notifyError("No response from the server.");
        // A null message is passed through unchanged and becomes the text null in the listener's
        // concatenation.
        events.notifyError(null);

        assertEquals(List.of("connectFailure:No response from the server.", "connectFailure:null"), screen.events);
        assertEquals(List.of("disconnected:No response from the server.", "disconnected:null"), service.events);
    }

    @Test
    public void independentPasswordGoesToSessionListeners() {
        final List<String> got = new ArrayList<>();
        // The independent password arrives through onDisconnected, recorded as expected:s3cret,
        // and its error arrives through onSessionError.
        Notifications.SessionListener personInfo = new Notifications.SessionListener() {
            public void onConnected(String id) { got.add("connected:" + id); }
            public void onDisconnected(String value) { got.add("expected:" + value); }
            public void onSessionError(String value) { got.add("error:" + value); }
            public void onClosed() { got.add("closed"); }
        };
        NotificationDispatcher dispatcher = NotificationDispatcher.getInstance();
        dispatcher.register(personInfo);
        try {
            dispatcher.dispatchIndependentPwd("s3cret");
            dispatcher.dispatchIndependentPwdError(null);
        } finally {
            dispatcher.unregister(personInfo);
        }
        // Dispatched after unregister, so got must stay at two entries.
        dispatcher.dispatchIndependentPwd("after");
        assertEquals(List.of("expected:s3cret", "error:null"), got);
    }
}
