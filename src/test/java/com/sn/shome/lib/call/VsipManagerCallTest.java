/*
 * Runs one scenario against process-wide singletons. StandInApp starts an XMPP server and a
 * logged-in SmartService. A dynamic proxy registered in ListenerRegistry records every
 * PlayerFrameListener call into heard, and await polls that list through StandInApp.idleUntil. The
 * test saves the gateway's media record through DeviceManager, then uses SipNetwork to make the
 * gateway answer, report busy or be absent, and checks the callback each case produces. tearDown
 * removes the listener, clears the SIP network and closes the session and server, so the next
 * class starts with none of them.
 */
package com.sn.shome.lib.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sn.shome.R;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.testing.StandInApp;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.sip.VsipInviteState;
import org.vsip.vsua.SipNetwork;

import standin.xmpp.XmppStandInServer;

/**
 * A camera's live view as the app runs it: the logged-in SmartService starts VsipManager's engine and
 * registers the media server account, startLive calls the gateway's camera over the SIP stand-in, and
 * the player's listener hears the account, the started video or the failure VsipManager maps.
 */
@RunWith(RobolectricTestRunner.class)
public class VsipManagerCallTest {
    private static final String NID = StandInApp.GATEWAY + "@vhome.xmpp.example";
    private static final String CAMERA = "cam1@vhome.xmpp.example";
    /** what the player screen hears: method name, then its arguments */
    private final List<Object[]> heard = new CopyOnWriteArrayList<>();
    /**
     * The proxy answers Object's own methods itself so the registry can compare and hash it:
     * equals by identity, hashCode by identity hash, and a fixed string otherwise. Every listener
     * method is recorded and returns null.
     */
    private final Object player = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {CallbackRegistry.PlayerFrameListener.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "player";
                }
                // A call onAccountLogin(x, y, z) is stored as ["onAccountLogin", x, y, z], so
                // await predicates index the arguments from 1.
                Object[] call = new Object[args.length + 1];
                call[0] = method.getName();
                System.arraycopy(args, 0, call, 1, args.length);
                heard.add(call);
                return null;
            });
    private XmppStandInServer server;
    private SmartService service;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
        // The listener is added before loggedIn, so callbacks raised while logging in are already
        // recorded when await looks for them.
        ListenerRegistry.getInstance().addListener(player);
        service = StandInApp.loggedIn(server);
    }

    @After
    public void tearDown() {
        ListenerRegistry.getInstance().removeListener(player);
        SipNetwork.clear();
        StandInApp.closeSession();
        server.stop();
    }

    // one test: VsipManager and its engine are process-wide and register the account once
    @Test
    public void registersThenCallsCamerasThatAnswerOrRefuse() {
        // the media server account VsipManager registers once logged in
        Object[] login = await("onAccountLogin", a -> Boolean.TRUE.equals(a[2]));
        // In the recorded call, index 2 is the second argument (TRUE), index 3 the third (200),
        // and index 1 is the Account, whose reg_server is checked next.
        assertEquals(200, login[3]);
        assertEquals("media.example:5656", ((Account) login[1]).reg_server);
        // the camera's media addresses, as the gateway reports them
        DeviceRecord nma = new DeviceRecord();
        nma.did = StandInApp.GATEWAY;
        nma.mslUrl = "media.example:5656";
        nma.map = "map-" + StandInApp.GATEWAY;
        // The record is keyed by StandInApp.GATEWAY, the same id that startLive is called with
        // below.
        DeviceManager.getInstance(service).saveNmaInfo(nma);

        // the gateway answers for its camera: the call connects and the player gets the video
        SipNetwork.Device gateway = SipNetwork.addDevice(StandInApp.GATEWAY, true);
        // A return of 0 only means the call was started; the test then waits for an onVideoStarted
        // whose third argument is the camera and whose fourth is non-null.
        assertEquals(0, service.startLive(NID, StandInApp.GATEWAY, CAMERA));
        Object[] started = await("onVideoStarted", a -> CAMERA.equals(a[3]));
        assertNotNull(started[4]);
        VsipAVSession session = VsipAVSession.getCurrentSession();
        assertEquals(VsipInviteState.CONNECTED, session.getState());
        service.stopLive(NID, StandInApp.GATEWAY, CAMERA);
        // Waits up to 3000 ms for the stopped session to disappear from VsipAVSession, so the next
        // call does not meet it.
        assertTrue(StandInApp.idleUntil(() -> VsipAVSession.getSession(session.getId()) == null, 3000));

        // the gateway is in another call: 486
        // (the stopped call may end late enough to report its own failure first: wait for this one's)
        gateway.busy = true;
        service.startLive(NID, StandInApp.GATEWAY, CAMERA);
        // The expected text is the app's own string resource formatted with the reported code, so
        // the match follows whatever that resource says.
        String busy = service.getString(R.string.vsip_error_system_exception, 40486);
        await("onPlayFailure", a -> CAMERA.equals(a[3]) && busy.equals(a[4]));

        // no such gateway on the SIP side: 404
        heard.clear();
        SipNetwork.clear();
        service.startLive(NID, StandInApp.GATEWAY, CAMERA);
        String unknown = service.getString(R.string.vsip_error_no_gw, 20045);
        await("onPlayFailure", a -> CAMERA.equals(a[3]) && unknown.equals(a[4]));
    }

    /**
     * Polls heard for up to 5000 ms; when several entries match, the last one wins. On timeout it
     * throws with every recorded call listed, so the failure shows what did arrive.
     */
    private Object[] await(String method, Predicate<Object[]> match) {
        // A one-element array lets the lambda below hand its result back out.
        Object[][] found = new Object[1][];
        StandInApp.idleUntil(() -> {
            for (Object[] call : heard) {
                if (call[0].equals(method) && match.test(call)) found[0] = call;
            }
            return found[0] != null;
        }, 5000);
        if (found[0] == null) {
            List<String> names = new java.util.ArrayList<>();
            for (Object[] call : heard) names.add(Arrays.toString(call));
            throw new AssertionError("no " + method + " among " + names);
        }
        return found[0];
    }
}
