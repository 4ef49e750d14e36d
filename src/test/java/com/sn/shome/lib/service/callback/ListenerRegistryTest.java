/*
 * Registers plain listener objects with the ListenerRegistry singleton, fires its notify methods,
 * and checks which calls reached which listener. Each listener records its calls in order, so the
 * assertions check both the routing and the order. Every test removes what it added in finally, so
 * the shared singleton carries nothing into other tests.
 */
package com.sn.shome.lib.service.callback;

import static org.junit.Assert.assertEquals;

import android.view.SurfaceView;

import com.sn.shome.lib.device.info.CameraSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** IPC screens and the door bell hear what the IPC tasks and VsipManager fire through ListenerRegistry. */
public class ListenerRegistryTest {

    /** The defence dialog's listener (DialogIpcSetDefence). */
    static class DefenceDialog implements CallbackRegistry.VideoEventListener {
        /**
         * Each entry encodes the callback and its arguments; for example, notifyLockEvent with
         * ipc1 and request failure arrives through onDeviceRemoved as failed:ipc1:request failure.
         */
        final List<String> got = new ArrayList<>();
        public void onDeviceChange(String did, String nid, CameraSettings s) { got.add("change:" + did); }
        public void onDeviceEvent(String did, CameraSettings s) { got.add("saved:" + did + ":" + (s != null)); }
        public void onDeviceEventWithTag(String did, CameraSettings s, String tag) { got.add("tagged:" + tag); }
        public void onDeviceRemoved(String did, String nid, String msg) { got.add("failed:" + did + ":" + msg); }
    }

    /** MediaManager opens the door bell screen on a ring. */
    static class Media implements PlayerEvents.PlayerStartListener {
        final List<Boolean> rings = new ArrayList<>();
        public void onDoorBellRing(boolean ring) { rings.add(ring); }
    }

    @Test
    public void defenceResultReachesRegisteredDialogOnly() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        DefenceDialog dialog = new DefenceDialog();
        DefenceDialog closed = new DefenceDialog();
        registry.addListener(dialog);
        registry.addListener(closed);
        // closed is added and then removed, so it must record nothing.
        registry.removeListener(closed);
        try {
            registry.notifyDeviceEvent("ipc1", new CameraSettings());
            registry.notifyLockEvent("ipc1", "lan", "request failure");
        } finally {
            registry.removeListener(dialog);
        }
        // Fired after removal: dialog must not record this third call, so its list stays at two
        // entries.
        registry.notifyDeviceEvent("ipc1", new CameraSettings());
        assertEquals(List.of("saved:ipc1:true", "failed:ipc1:request failure"), dialog.got);
        assertEquals(List.of(), closed.got);
    }

    @Test
    public void incomingCallRingsMediaManager() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        Media media = new Media();
        registry.addListener(media);
        try {
            // Each setIncomingCall value reaches onDoorBellRing in the order it was set.
            registry.setIncomingCall(true);
            registry.setIncomingCall(false);
        } finally {
            registry.removeListener(media);
        }
        assertEquals(List.of(true, false), media.rings);
    }
}
