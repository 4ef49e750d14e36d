/*
 * Each test starts a fresh session and an XMPP test server, logs in and keeps both the
 * SmartService the login returns and the account's first gateway. Helpers build what the panels
 * would pass: element makes an Element from XML, co2 turns one into the CO2 SensorData, intent
 * packs IntentKey extras and open builds the activity the intent names. Tests then drive a screen
 * and check the outcome either in the service's stored settings, after storeReady, or in the
 * gateway's "eps" rows through valueAtGateway; results between screens are handed over with
 * receiveResult.
 */
package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.sn.shome.R;
import com.sn.shome.app.activity.L514Sensor.L4512SensorSet;
import com.sn.shome.app.activity.L514Sensor.L514Chart;
import com.sn.shome.app.activity.L514Sensor.L514SensorSet;
import com.sn.shome.app.activity.L514Sensor.L514SensorValSet;
import com.sn.shome.app.activity.L514Sensor.L514ShowSet;
import com.sn.shome.app.activity.L514Sensor.L514ValRangeSet;
import com.sn.shome.app.activity.doorlock.LockAlarmSet;
import com.sn.shome.app.activity.doorlock.LockRemind;
import com.sn.shome.app.activity.doorlock.LockSetting;
import com.sn.shome.app.activity.doorlock.LockValidate;
import com.sn.shome.app.activity.doorlock.PwdSetting;
import com.sn.shome.app.activity.study.ArcSearchAction;
import com.sn.shome.app.activity.study.BrandListActivity;
import com.sn.shome.app.fragment.ctrl.CtrlType22Fragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.testing.StandInApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import standin.xmpp.XmppStandInServer;

/**
 * The air-quality sensor settings, smart lock, AP and value setting screens against the gateway
 * stand-in (gw1 current), opened with the extras their panels pass.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingScreensTest {
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    /**
     * The SmartService returned by the login; the lock password, sensor ranges, shown tags and
     * lock remind setting are read back from it.
     */
    private SmartService service;

    @Before
    public void setUp() throws Exception {
        // Session reset, server start and login run in this order, and tearDown closes the session
        // before stopping the server.
        StandInApp.freshSession();
        server = StandInApp.startServer();
        service = StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
    }

    @After
    public void tearDown() {
        StandInApp.closeSession();
        server.stop();
    }

    /** An element as the gateway's list describes it: one command item per oid, val its range. */
    private static Element element(String epid, String ctype, String... oidRanges) throws Exception {
        // The view part is always etype 22 named Air whatever ctype is given; epid and ctype go on
        // the cmd element, and rw is 0.
        StringBuilder xml = new StringBuilder("<elem id=\"1\"><view etype=\"22\" name=\"Air\"/><cmd epid=\"")
                .append(epid).append("\" ctype=\"").append(ctype).append("\" rw=\"0\"><mcmd>");
        // Arguments come in oid and range pairs; each item's id is the loop index, so items get
        // ids 0, 2, 4, and an odd last argument is ignored. element("32", "19", "1", "16~30")
        // gives one range item with oid 1 and val 16~30.
        for (int i = 0; i + 1 < oidRanges.length; i += 2) {
            xml.append("<i id=\"").append(i).append("\" name=\"n\" nick=\"Level\" dtype=\"range\" oid=\"")
                    .append(oidRanges[i]).append("\" val=\"").append(oidRanges[i + 1]).append("\"/>");
        }
        xml.append("</mcmd></cmd></elem>");
        Element element = new Element();
        element.loadFromXml(new org.c.b.g().a(new StringReader(xml.toString())).c());
        return element;
    }

    private static Intent intent(Class<?> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come in pairs of IntentKey and value; String, Integer and Boolean values are put
        // by their type, anything else must be Serializable or the cast throws ClassCastException.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            String key = ((IntentKey) extras[i]).getKeyName();
            Object value = extras[i + 1];
            if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else intent.putExtra(key, (Serializable) value);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so one intent decides
        // both the screen and its extras; the cast to T is unchecked, so a mismatched target type
        // fails only where the result is used.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The air-quality sensors the panel makes of an L514's items (CO2 over 0..2000 PPM). */
    private static SensorData co2() throws Exception {
        // One item, oid 5 with range 0~2000, on epid 30 and ctype 22; next() takes the first
        // sensor in the map and throws NoSuchElementException if filterL514Sensors returns none.
        Map<?, ?> sensors = CtrlType22Fragment.filterL514Sensors(RuntimeEnvironment.getApplication(),
                Element.toUiItemList(element("30", "22", "5", "0~2000").getItems()));
        return (SensorData) sensors.values().iterator().next();
    }

    /** The gateway's settings store is there once its configuration has been read after the login. */
    private void storeReady() {
        // Writes lock remind off and reads it back until the value sticks or 10000 ms pass; every
        // test calling this therefore starts with lock remind off, which
        // lockRemindSwitchIsKeptAndShownAgain relies on when it expects an unchecked toggle.
        assertTrue(StandInApp.idleUntil(() -> {
            service.setLockRemindOn(false);
            return !service.isLockRemindOn();
        }, 10000));
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are both now; y is fixed at 1 and meta state at 0, so only x
        // and the action vary between calls.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 1, 0);
        view.dispatchTouchEvent(e);
    }

    @Test
    public void everyScreenOpens() throws Exception {
        Element lock = element("31", "12", "4", "0~1");
        Element range = element("32", "19", "1", "16~30");
        ArrayList<SensorData> sensors = new ArrayList<SensorData>();
        sensors.add(co2());
        // sensors holds one CO2 SensorData; lock is a ctype 12 element with oid 4 over 0~1, and
        // range a ctype 19 element with oid 1 over 16~30 whose first UI item feeds the two value
        // screens.
        Intent[] intents = {
                intent(L514SensorSet.class, IntentKey.epid, "30", IntentKey.areaId, "1", IntentKey.type, "22", IntentKey.record, sensors),
                intent(L4512SensorSet.class, IntentKey.epid, "30", IntentKey.areaId, "1", IntentKey.type, "22", IntentKey.record, sensors),
                intent(L514SensorValSet.class, IntentKey.record, co2(), IntentKey.type, 1),
                intent(L514ShowSet.class, IntentKey.epid, "30", IntentKey.record, sensors),
                intent(L514ValRangeSet.class, IntentKey.epid, "30", IntentKey.record, co2()),
                intent(L514Chart.class, IntentKey.epid, "30", IntentKey.record, co2()),
                intent(LockSetting.class, IntentKey.record, lock, IntentKey.areaId, "1", IntentKey.type, true),
                intent(LockAlarmSet.class, IntentKey.record, lock),
                intent(LockValidate.class, IntentKey.record, lock, IntentKey.areaId, "1"),
                intent(LockRemind.class),
                intent(PwdSetting.class),
                intent(BrandListActivity.class, IntentKey.epid, "12"),
                intent(ArcSearchAction.class),
                intent(RangValueSettingActivity.class, IntentKey.record, Element.toUiItemList(range.getItems()).get(0),
                        IntentKey.value, "20", IntentKey.areaId, "1", IntentKey.type, "19"),
                intent(MulValueActivity.class, IntentKey.record, Element.toUiItemList(range.getItems()).get(0),
                        IntentKey.areaId, "1", IntentKey.type, "19"),
                intent(APManagerActivity.class, IntentKey.epid, "33", IntentKey.areaId, "1", IntentKey.type, "11"),
        };
        for (Intent i : intents) {
            System.out.println("opening " + i.getComponent().getShortClassName());
            assertNotNull(open(i));
        }
    }

    @Test
    public void comfortRangeIsSavedInsideTheSensorsRange() throws Exception {
        // storeReady comes first, since the saved range is read from the service's store, not from
        // the gateway.
        storeReady();
        SensorData co2 = co2();
        L514ValRangeSet screen = open(intent(L514ValRangeSet.class, IntentKey.epid, "30", IntentKey.record, co2));
        View bar = screen.findViewById(R.id.l514_range_seekBar);
        // dragging both thumbs past the bar's ends: the values beyond the sensor's range are refused
        touch(bar, MotionEvent.ACTION_DOWN, -500);
        touch(bar, MotionEvent.ACTION_UP, -500);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() + 500);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() + 500);
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // Saving closes the screen at once; the range is then kept under epid 30 and the sensor's
        // type code as JSON whose val holds min~max, here 0.0~2000.0, the whole sensor range.
        assertTrue(screen.isFinishing());

        String saved = service.getSensorRange("30", co2.getType().getCode());
        assertNotNull(saved);
        assertEquals("0.0~2000.0", new JSONObject(saved).getString("val"));
        // the panel reads it back as the shown type's bands
        L514ValRangeSet again = open(intent(L514ValRangeSet.class, IntentKey.epid, "30", IntentKey.record, co2));
        // The reopened screen reads the stored range back, so its upper value is 2000.
        assertEquals(2000.0f, again.getValues()[1], 0f);
    }

    @Test
    public void sensorThresholdsOutsideTheRangeAreRefusedAndValidOnesSent() throws Exception {
        ArrayList<SensorData> sensors = new ArrayList<SensorData>();
        sensors.add(co2());
        L514SensorSet set = open(intent(L514SensorSet.class, IntentKey.epid, "30", IntentKey.areaId, "1",
                IntentKey.type, "22", IntentKey.record, sensors));
        ((android.view.ViewGroup) set.findViewById(R.id.l514_range_container)).getChildAt(0).performClick();
        Intent toValues = shadowOf(set).getNextStartedActivity();
        assertEquals(L514SensorValSet.class.getName(), toValues.getComponent().getClassName());

        L514SensorValSet values = open(toValues);
        EditText min = (EditText) values.findViewById(R.id.min_val);
        EditText max = (EditText) values.findViewById(R.id.max_val);
        min.setText("400");
        max.setText("5000");
        values.findViewById(R.id.confirm).performClick();
        assertEquals(values.getString(R.string.l514_set_val_error_range), ShadowToast.getTextOfLatestToast());
        assertFalse(values.isFinishing());

        max.setText("1200");
        values.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(values).getResultCode());
        // Robolectric does not pass results between activities, so the value screen's result
        // intent is handed to the settings screen by hand, and that screen then sends the
        // thresholds.
        shadowOf(set).receiveResult(toValues, Activity.RESULT_OK, shadowOf(values).getResultIntent());
        // sensor id 5, then min and max as two bytes each
        assertTrue(StandInApp.idleUntil(() -> "05 01 90 04 b0".equals(valueAtGateway("30", "14")), 5000));
    }

    @Test
    public void shownTypesAreKeptAndShownAgain() throws Exception {
        // No gateway row is involved: the tag string is read straight from the service, and the
        // reopened screen shows it as the checked CO2 box.
        storeReady();
        ArrayList<SensorData> sensors = new ArrayList<SensorData>();
        sensors.add(co2());
        L514ShowSet show = open(intent(L514ShowSet.class, IntentKey.epid, "30", IntentKey.record, sensors));
        show.findViewById(R.id.l514_co2_layout).performClick();
        shadowOf(show).clickMenuItem(R.id.menu_save);
        assertEquals("5", service.getSelectedTags("30"));
        L514ShowSet again = open(intent(L514ShowSet.class, IntentKey.epid, "30", IntentKey.record, sensors));
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.l514_check_co2)).isChecked());
    }

    @Test
    public void lockPasswordIsSetOnlyWhenBothEntriesMatch() throws Exception {
        storeReady();
        Element lock = element("31", "12", "4", "0~1");
        String old = HashUtil.getInstance().md5Hex("1111");
        // The value extra carries the MD5 hex of the current password 1111, which the test also
        // types into et_pwd.
        LockSetting setting = open(intent(LockSetting.class, IntentKey.record, lock, IntentKey.areaId, "1",
                IntentKey.value, old, IntentKey.type, false));
        setting.findViewById(R.id.lock_set_pwd).performClick();
        Intent toPwd = shadowOf(setting).getNextStartedActivity();
        assertEquals(PwdSetting.class.getName(), toPwd.getComponent().getClassName());

        PwdSetting pwd = open(toPwd);
        ((EditText) pwd.findViewById(R.id.et_pwd)).setText("1111");
        ((EditText) pwd.findViewById(R.id.et_modify_pwd)).setText("abc123");
        ((EditText) pwd.findViewById(R.id.et_ensure_pwd)).setText("abc124");
        pwd.findViewById(R.id.info_confirm_btn).performClick();
        assertEquals(pwd.getString(R.string.input_two_passwd_unlikeness), ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());

        ((EditText) pwd.findViewById(R.id.et_ensure_pwd)).setText("abc123");
        pwd.findViewById(R.id.info_confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // The PwdSetting result is handed back by hand as in the sensor test; the service then
        // holds the MD5 hex of abc123, not the plain text.
        shadowOf(setting).receiveResult(toPwd, Activity.RESULT_OK, shadowOf(pwd).getResultIntent());
        assertEquals(HashUtil.getInstance().md5Hex("abc123"), service.getLockPassword());
    }

    @Test
    public void lockRemindSwitchIsKeptAndShownAgain() throws Exception {
        // storeReady leaves lock remind off, which is why the toggle starts unchecked; the click
        // writes the new value to the service at once, with no save step.
        storeReady();
        LockRemind remind = open(intent(LockRemind.class));
        ToggleButton toggle = (ToggleButton) remind.findViewById(R.id.lock_remind_switch);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(service.isLockRemindOn());
        assertTrue(((ToggleButton) open(intent(LockRemind.class)).findViewById(R.id.lock_remind_switch)).isChecked());
    }

    @Test
    public void apSettingsRefuseAnEmptySsidAndSendTheNamedOne() throws Exception {
        // No rows are seeded here, so the gateway has no oid 11 value until a save goes through.
        APManagerActivity ap = open(intent(APManagerActivity.class, IntentKey.epid, "33", IntentKey.areaId, "1",
                IntentKey.type, "11"));
        ((EditText) ap.findViewById(R.id.ap_manager_pwd)).setText("abcd1234");
        shadowOf(ap).clickMenuItem(R.id.menu_save);
        // With only a password filled in, save shows ssid_pwd_not_null and writes nothing.
        assertEquals(ap.getString(R.string.ssid_pwd_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(valueAtGateway("33", "11"));

        ((EditText) ap.findViewById(R.id.ap_manager_ssid)).setText("Home");
        shadowOf(ap).clickMenuItem(R.id.menu_save);
        assertTrue(StandInApp.idleUntil(() -> valueAtGateway("33", "11") != null, 5000));
        // The SSID arrives hex-encoded and is decoded with CommandUtils.fromHexString before
        // comparing.
        assertEquals("Home", com.sn.shome.lib.service.connection.CommandUtils.fromHexString(valueAtGateway("33", "11")));
    }

    @Test
    public void rangeValueIsSentToTheGateway() throws Exception {
        Element range = element("32", "19", "1", "16~30");
        // Starting value 20 in the value extra and range 16~30; one press of pop_btn_add and
        // confirm gives 21, both in the result intent and in row epid 32, oid 1 at the gateway.
        RangValueSettingActivity screen = open(intent(RangValueSettingActivity.class,
                IntentKey.record, Element.toUiItemList(range.getItems()).get(0),
                IntentKey.value, "20", IntentKey.areaId, "1", IntentKey.type, "19"));
        screen.findViewById(R.id.pop_btn_add).performClick();
        screen.findViewById(R.id.pop_confirm).performClick();
        assertEquals(21, shadowOf(screen).getResultIntent().getIntExtra(IntentKey.value.getKeyName(), 0));
        assertTrue(StandInApp.idleUntil(() -> "21".equals(valueAtGateway("32", "1")), 5000));
    }

    @Test
    public void multiValuePickIsSentToTheGateway() throws Exception {
        // a command of four values, as a panel's rw command lists them
        CommandSet mode = (CommandSet) Element.toUiItemList(element("34", "20", "2", "0~3").getItems()).get(0);
        // The parsed item's ids and names are replaced with four entries so the grid has four
        // cells; position 2 carries id "2" and name Heat.
        mode.setIds(new ArrayList<String>(Arrays.asList("0", "1", "2", "3")));
        mode.setNames(new ArrayList<String>(Arrays.asList("Auto", "Cool", "Heat", "Fan")));
        MulValueActivity screen = open(intent(MulValueActivity.class, IntentKey.record, mode,
                IntentKey.areaId, "1", IntentKey.type, "20"));
        GridView grid = (GridView) screen.findViewById(R.id.val_gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // A view built by the adapter for position 2 is passed with the click, unlike the null
        // views in other tests; the pick closes the screen and writes "2" to row epid 34, oid 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(screen.isFinishing());
        assertTrue(StandInApp.idleUntil(() -> "2".equals(valueAtGateway("34", "2")), 5000));
    }

    private String valueAtGateway(String epid, String oid) {
        // The first row matching both epid and oid wins; null means no value has been written.
        for (Map<String, String> row : gateway.table("eps")) {
            if (epid.equals(row.get("epid")) && oid.equals(row.get("oid"))) return row.get("val");
        }
        return null;
    }
}
