package org.telnevio.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telnevio.vsip.events.VsipErrorMsgEventArgs;
import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.events.VsipInviteEventTypes;
import org.telnevio.vsip.events.VsipMediaControlEventArgs;
import org.telnevio.vsip.events.VsipMediaControlEventTypes;
import org.telnevio.vsip.events.VsipRegistrationEventArgs;
import org.telnevio.vsip.events.VsipRegistrationEventTypes;
import org.telnevio.vsip.media.VsipMediaType;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.sip.VsipInviteState;
import org.vsip.vsua.SipNetwork;

// the engine's own Application; the stand-in stack (stubs/org/vsip/vsua) answers for the network
@RunWith(RobolectricTestRunner.class)
@Config(application = VsipApplication.class)
public class VsipEngineCallTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void startEngine() {
        VsipCallback recorder = (VsipCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VsipCallback.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1) events.add(args[0]);
                    return method.getReturnType() == boolean.class ? false : null;
                });
        VsipEngine engine = VsipEngine.getInstance();
        engine.getSipService().addCallback(recorder);
        if (!engine.isStarted()) assertTrue(engine.start());
    }

    private Account register(int clientId) {
        Account acc = new Account();
        acc.client_accid = clientId;
        acc.accid = acc.username = "phone" + clientId;
        acc.password = "secret";
        acc.reg_server = "127.0.0.1:5656";
        acc.reg_expires = 3600;
        acc.active = true;
        assertEquals(0, VsipEngine.getInstance().getAccountService().addAccount(acc));
        VsipRegistrationEventArgs reg = await(VsipRegistrationEventArgs.class,
                r -> r.getAccountID() == clientId && r.getEventType() != VsipRegistrationEventTypes.REGISTRATION_INPROGRESS);
        assertEquals(VsipRegistrationEventTypes.REGISTRATION_OK, reg.getEventType());
        assertEquals(200, reg.getSipCode());
        return acc;
    }

    @Test
    public void registeredAccountCallsCameraToConnectedAndHangsUp() {
        Account acc = register(1);
        assertEquals(1, acc.status);
        SipNetwork.Device cam = SipNetwork.addDevice("cam1", true);

        VsipAVSession call = new VsipAVSession();
        assertEquals(0, call.makeCall(acc, "cam1", VsipMediaType.video, "phone1", "res1", null, null));
        VsipInviteEventArgs connected = await(VsipInviteEventArgs.class,
                e -> e.getEventType() == VsipInviteEventTypes.CONNECTED);
        VsipAVSession session = VsipAVSession.getSession(connected.getSessionId());
        assertEquals(VsipInviteState.CONNECTED, session.getState());
        assertTrue(session.voicechannel >= 0 && session.videochannel >= 0);
        VsipMediaControlEventArgs view = await(VsipMediaControlEventArgs.class,
                e -> e.getEventType() == VsipMediaControlEventTypes.addRemoteView);
        assertNotNull(view.getSurfaceView());
        assertEquals(connected.getSessionId(), view.getSessionId());

        // a PTZ command goes to the camera as SIP INFO in the call
        assertEquals(0, session.sendInfo("text/simple", "d=u"));
        assertTrue(cam.received.contains("INFO text/simple d=u"));

        session.hangUpCall();
        VsipInviteEventArgs ended = await(VsipInviteEventArgs.class,
                e -> e.getEventType() == VsipInviteEventTypes.TERMINATED);
        assertEquals(200, ended.getSipCode());
        assertEquals(null, VsipAVSession.getSession(connected.getSessionId()));
    }

    @Test
    public void busyCameraEndsTheCallWithAnOutcallError() {
        Account acc = register(2);
        SipNetwork.addDevice("cam2", true).busy = true;

        assertEquals(0, new VsipAVSession().makeCall(acc, "cam2", VsipMediaType.video, "phone2", "res2", null, null));
        VsipErrorMsgEventArgs error = await(VsipErrorMsgEventArgs.class, e -> true);
        assertEquals(486, error.getErrorMsg());
        assertEquals("Busy Here", error.getErrorText());
        VsipInviteEventArgs ended = await(VsipInviteEventArgs.class,
                e -> e.getEventType() == VsipInviteEventTypes.TERMINATED);
        assertEquals(486, ended.getSipCode());
    }

    @Test
    public void doorBellRingsIsAnsweredAndUnlocked() {
        Account acc = register(3);
        SipNetwork.Device bell = SipNetwork.addDevice("bell1", true);

        int callId = SipNetwork.ring(bell, acc.id);
        VsipInviteEventArgs incoming = await(VsipInviteEventArgs.class,
                e -> e.getEventType() == VsipInviteEventTypes.INCOMING);
        assertEquals(callId, incoming.getSessionId());
        VsipAVSession session = VsipAVSession.getSession(callId);
        assertTrue(session.isIncoming() && session.ringtone);

        session.acceptCall(VsipMediaType.video, 200);
        await(VsipInviteEventArgs.class, e -> e.getEventType() == VsipInviteEventTypes.CONNECTED);
        assertEquals(0, session.sendMessage("text/plain", "{cmd:unlock}"));
        assertTrue(bell.received.contains("MESSAGE text/plain {cmd:unlock}"));
        session.hangUpCall();
        await(VsipInviteEventArgs.class, e -> e.getEventType() == VsipInviteEventTypes.TERMINATED);
    }

    private interface Match<T> {
        boolean test(T t);
    }

    // the stack reports on its own thread and the video view comes through the main looper
    private <T> T await(Class<T> type, Match<T> match) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object e : events) {
                if (type.isInstance(e) && match.test(type.cast(e))) return type.cast(e);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " among " + events);
    }
}
