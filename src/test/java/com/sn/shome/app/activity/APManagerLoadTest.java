/*
 * Each test starts a fresh session and an XMPP test server, logs in, and works on the account's
 * first gateway, whose "eps" table rows of epid, oid and val hold the AP values for epid 33. Tests
 * seed rows, open APManagerActivity, wait with StandInApp.idleUntil for the loaded values to show,
 * then edit, save through the menu and read the written rows back with valueAtGateway. tearDown
 * closes the session before stopping the server.
 */
package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.sn.shome.R;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.xmpp.XmppStandInServer;

/** The AP settings screen (opened as the AP panel opens it) shows and saves the gateway's AP configuration. */
@RunWith(RobolectricTestRunner.class)
public class APManagerLoadTest {
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
        StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
    }

    @After
    public void tearDown() {
        StandInApp.closeSession();
        server.stop();
    }

    private APManagerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), APManagerActivity.class);
        // The epid extra "33" is the same epid every seeded row and valueAtGateway use.
        intent.putExtra(IntentKey.epid.getKeyName(), "33");
        intent.putExtra(IntentKey.areaId.getKeyName(), "1");
        intent.putExtra(IntentKey.type.getKeyName(), "11");
        return Robolectric.buildActivity(APManagerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGatewaysApConfiguration() throws Exception {
        // SSID and password are stored hex-encoded through CommandUtils.toHexString, the two mode
        // values as plain digits.
        gateway.addRow("eps", "epid", "33", "oid", "11", "val", CommandUtils.toHexString("Office"));
        gateway.addRow("eps", "epid", "33", "oid", "12", "val", "1");
        gateway.addRow("eps", "epid", "33", "oid", "13", "val", "2");
        gateway.addRow("eps", "epid", "33", "oid", "14", "val", CommandUtils.toHexString("pass1234"));
        APManagerActivity ap = open();
        EditText ssid = (EditText) ap.findViewById(R.id.ap_manager_ssid);
        // The values arrive asynchronously, so the test waits up to 5000 ms for the SSID and reads
        // the other fields only afterwards.
        assertTrue(StandInApp.idleUntil(() -> "Office".equals(ssid.getText().toString()), 5000));
        assertEquals("pass1234", ((EditText) ap.findViewById(R.id.ap_manager_pwd)).getText().toString());
        // Value "1" of oid 12 shows as spinner position 1.
        assertEquals(1, ((Spinner) ap.findViewById(R.id.ap_entry_spinner)).getSelectedItemPosition());
        // encryption 2 is AES, as the screen's own choice saves it
        assertEquals(R.id.ap_manager_rb_aes, ((RadioGroup) ap.findViewById(R.id.ap_manager_rb)).getCheckedRadioButtonId());
        // the load's answer is a state report, not a write confirmation (which closes the screen)
        assertFalse(ap.isFinishing());
    }

    /** Opens the screen on an AP "Office" with password mode 1, once it shows the SSID. */
    private APManagerActivity openOffice() throws Exception {
        // No oid 13 row is seeded here, so savesTheChosenEncryption can wait for that row to
        // appear as the sign that the save reached the gateway.
        gateway.addRow("eps", "epid", "33", "oid", "11", "val", CommandUtils.toHexString("Office"));
        gateway.addRow("eps", "epid", "33", "oid", "12", "val", "1");
        gateway.addRow("eps", "epid", "33", "oid", "14", "val", CommandUtils.toHexString("pass1234"));
        APManagerActivity ap = open();
        EditText ssid = (EditText) ap.findViewById(R.id.ap_manager_ssid);
        assertTrue(StandInApp.idleUntil(() -> "Office".equals(ssid.getText().toString()), 5000));
        return ap;
    }

    @Test
    public void savesTheSsidAndClosesOnTheWriteConfirmation() throws Exception {
        APManagerActivity ap = openOffice();
        EditText ssid = (EditText) ap.findViewById(R.id.ap_manager_ssid);
        ssid.setText("Garden");
        shadowOf(ap).clickMenuItem(R.id.menu_save);
        // The row is read only after the screen has finished, and must hold the hex form of the
        // new SSID.
        assertTrue(StandInApp.idleUntil(ap::isFinishing, 5000));
        assertEquals(CommandUtils.toHexString("Garden"), valueAtGateway("11"));
    }

    @Test
    public void savesTheChosenEncryption() throws Exception {
        APManagerActivity ap = openOffice();
        ap.findViewById(R.id.ap_manager_rb_aes).performClick();
        shadowOf(ap).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> valueAtGateway("13") != null, 5000));
        // Clicking the AES button gives "2", the same value the first test shows as AES.
        assertEquals("2", valueAtGateway("13"));
    }

    private String valueAtGateway(String oid) {
        // The first row matching epid 33 and the oid wins; null means the gateway has no such
        // value yet.
        for (Map<String, String> row : gateway.table("eps")) {
            if ("33".equals(row.get("epid")) && oid.equals(row.get("oid"))) return row.get("val");
        }
        return null;
    }
}
