/*
 * Opens IpcSettings directly with the extras the player's edit menu passes and checks that the
 * screen shows the camera's volume from the gateway. The camera's settings row is added only after
 * login returns, so its values reach the screen through the screen's own load.
 */
package com.sn.shome.app.activity.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.xmpp.XmppStandInServer;

/** The camera settings screen loads the camera's settings (work mode, volume...) from the gateway. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsLoadTest {
    /**
     * The camera's id as the sub-device extra, matching the Did of the settings row.
     */
    private static final String CAMERA = "cam1@vhome.xmpp.example";
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
    }

    @After
    public void tearDown() {
        StandInApp.closeSession();
        server.stop();
    }

    @Test
    public void settingsScreenShowsTheCamerasVolumeFromTheGateway() {
        // loggedIn returns the bound service with a current device, whose nid is passed to the
        // screen.
        SmartService service = StandInApp.loggedIn(server);
        server.getAccount(StandInApp.USER).gateways.get(0).addRow("_niDefT", "Did", CAMERA, "Mode", "1",
                "IVol", "2", "VQty", "1", "Sens", "1", "Zoom", "1");
        // as the player's edit menu opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpcSettings.class)
                .putExtra(IntentKey.nid.getKeyName(), service.getCurrentDevice().nid)
                .putExtra(IntentKey.did.getKeyName(), StandInApp.GATEWAY)
                .putExtra(IntentKey.subDid.getKeyName(), CAMERA)
                .putExtra(IntentKey.type.getKeyName(), 11)
                .putExtra(IntentKey.name.getKeyName(), "Porch");
        // setup runs the screen through create, start and resume, which starts its load.
        IpcSettings settings = Robolectric.buildActivity(IpcSettings.class, intent).setup().get();
        TextView volume = settings.findViewById(R.id.ipc_volume_set_value);

        // The gateway holds IVol "2" and the screen is expected to show "3", so the shown value is
        // one more than the stored one (2 + 1 = 3).
        assertTrue(StandInApp.idleUntil(() -> "3".equals(volume.getText().toString()), 10000));
    }
}
