/*
 * Drives the IR air-conditioner screens under Robolectric against an in-process XMPP server whose
 * gateway keeps an "eps" table of endpoint values. Each test starts a fresh logged-in session in
 * setUp and tears it down in tearDown, so no connection is shared between tests. Screens are
 * chained by taking the next started intent from the previous activity's shadow and building the
 * next activity from it, which carries the epid extra from the brand list through search and
 * confirmation to the remote. Frames reaching the gateway are checked by polling frameAtGateway
 * through StandInApp.idleUntil with a timeout, because key presses arrive there only after the
 * looper runs.
 */
package com.sn.shome.app.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.aircontrol.AirConditionerController;
import app.aircontrol.HexUtil;

import com.ds.remote.Device;
import com.sn.shome.R;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.xmpp.XmppStandInServer;

/**
 * The IR air-conditioner screens against the gateway stand-in (gw1 current) and the IR engine's
 * shadow: brand pick, code search by brand, confirm, then the remote whose key presses go to the
 * gateway as the A/C's ("04") frame on key "255".
 */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteScreensTest {
    /**
     * Endpoint id put into every opening intent and matched against the table's "epid" column; the
     * A/C's row is the one that also has oid "255".
     */
    private static final String EPID = "12";
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // The session is reset before the server starts and the login runs against it, so no state
        // from an earlier test reaches this one.
        StandInApp.freshSession();
        server = StandInApp.startServer();
        StandInApp.loggedIn(server);
        // The first gateway of the logged-in user's account; frameAtGateway reads its table.
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
    }

    @After
    public void tearDown() {
        // The session is closed before the server it is connected to is stopped.
        StandInApp.closeSession();
        server.stop();
    }

    /** The last frame the gateway holds for the A/C's key "255", or null. */
    private String frameAtGateway() {
        // Returns as soon as a row has both the epid and oid "255"; null means the gateway has
        // received no frame for this endpoint, which the linkage test asserts.
        for (Map<String, String> row : gateway.table("eps")) {
            if (EPID.equals(row.get("epid")) && "255".equals(row.get("oid"))) return row.get("val");
        }
        return null;
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so two calls on the
     * same activity read two successive starts; the caller builds the next screen from the
     * returned intent.
     */
    private static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void brandPickSearchConfirmThenRemoteKeysReachTheGateway() {
        // the brand list as the A/C panel opens it (request 50, the endpoint's epid)
        Intent open = new Intent().putExtra(IntentKey.epid.getKeyName(), EPID);
        // setClass gives the component to the same intent that already holds the epid extra.
        BrandListActivity brands = Robolectric.buildActivity(BrandListActivity.class,
                open.setClass(RuntimeEnvironment.getApplication(), BrandListActivity.class)).setup().get();
        ListView list = (ListView) brands.findViewById(R.id.brand_list);
        // The all-brands entry is found by its resource text, not by a fixed position, so
        // reordering the list does not break the test.
        int all = brands.brandNames.indexOf(brands.getString(R.string.allbrand));
        // The row view comes from the adapter, and the index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(all, null, list), all, all);
        Intent toSearch = started(brands, ArcSearchByBrand.class);
        assertEquals(EPID, toSearch.getStringExtra(IntentKey.epid.getKeyName()));

        // a tap starts the search: the first group's frame goes to the gateway
        ActivityController<ArcSearchByBrand> searchController = Robolectric.buildActivity(ArcSearchByBrand.class, toSearch).setup();
        ArcSearchByBrand search = searchController.get();
        TextView progress = (TextView) search.findViewById(R.id.air_process);
        // Before any tap the counter reads "(1/N)", where N is Device.C_ARC_GROUP_MAX for all
        // brands; the single-brand test below gets "(1/3)" instead.
        assertEquals("(1/" + Device.C_ARC_GROUP_MAX + ")", progress.getText().toString());
        search.findViewById(R.id.air_search).performClick();
        assertTrue(StandInApp.idleUntil(() -> frameAtGateway() != null, 5000));
        // Only the leading fields of the first group's frame are compared, not the whole frame.
        assertTrue(frameAtGateway().startsWith("16 02 10 00 00"));

        // a second tap stops and asks for confirmation; yes opens the remote for the endpoint
        search.findViewById(R.id.air_search).performClick();
        // The second tap on the same button starts the confirmation screen instead of sending
        // another frame.
        Intent confirm = started(search, ArcSearchAction.class);
        ArcSearchAction action = Robolectric.buildActivity(ArcSearchAction.class, confirm).setup().get();
        action.findViewById(R.id.yesAction).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        // Robolectric does not pass a result back on its own, so the confirmation's RESULT_OK is
        // handed to the search activity by hand, and only after that does it start the remote.
        shadowOf(search).receiveResult(confirm, Activity.RESULT_OK, null);
        Intent toRemote = started(search, SimpleAirConditioner.class);

        // the remote: a temperature press shows the new state once the gateway answers
        SimpleAirConditioner remote = Robolectric.buildActivity(SimpleAirConditioner.class, toRemote).setup().get();
        TextView temp = (TextView) remote.findViewById(R.id.arc_temp);
        String before = temp.getText().toString();
        // The search already put a frame on the gateway, so this is non-null and the press below
        // has to replace it.
        String sentBefore = frameAtGateway();
        remote.findViewById(R.id.btnAddView).performClick();
        // The expected reading is one above the current one; for example, "24" becomes "25".
        String after = String.valueOf(Integer.parseInt(before) + 1);
        assertTrue(StandInApp.idleUntil(() -> after.equals(temp.getText().toString()), 5000));
        // The temperature change alone does not prove a send, so the gateway's frame also has to
        // change.
        assertTrue(!sentBefore.equals(frameAtGateway()));

        // saving keeps the endpoint's frame for the home screen's A/C tile
        shadowOf(remote).clickMenuItem(R.id.menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(remote).getResultCode());
        // The saved command has no spaces, so insertSpaces puts it into the gateway's spaced form
        // before the two are compared.
        DeviceRef saved = remote.smartService.findDeviceRef(EPID);
        assertEquals(frameAtGateway(), CommandUtils.insertSpaces(saved.getCmd()));
    }

    @Test
    public void brandPickListsItUnderItsLetterAndSearchesOnlyItsGroups() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class)
                .putExtra(IntentKey.epid.getKeyName(), EPID);
        BrandListActivity brands = Robolectric.buildActivity(BrandListActivity.class, open).setup().get();
        ListView list = (ListView) brands.findViewById(R.id.brand_list);
        // The brand is looked up by its display name, and its row header shows the index letter it
        // is filed under.
        int haier = brands.brandNames.indexOf("海尔");
        View row = list.getAdapter().getView(haier, null, list);
        assertEquals("H", ((TextView) row.findViewById(R.id.friends_item_header_text)).getText().toString());
        list.performItemClick(row, haier, haier);

        // the table's groups of the brand (10, 11, 12): the first search frame is group 10's
        ActivityController<ArcSearchByBrand> searchController = Robolectric.buildActivity(ArcSearchByBrand.class,
                started(brands, ArcSearchByBrand.class)).setup();
        ArcSearchByBrand search = searchController.get();
        // The brand has three groups, so the counter total is 3 rather than the all-brands
        // maximum.
        assertEquals("(1/3)", ((TextView) search.findViewById(R.id.air_process)).getText().toString());
        search.findViewById(R.id.air_search).performClick();
        assertTrue(StandInApp.idleUntil(() -> frameAtGateway() != null, 5000));
        // The prefix differs from the all-brands case only in its fourth field, so the search
        // started from this brand's first group and not from the table's first.
        assertTrue(frameAtGateway().startsWith("16 02 10 0A 00"));
        // The search activity is taken down after the check so the search it started does not
        // outlive the test.
        searchController.pause().stop().destroy();
    }

    @Test
    public void customBrandHandsBackToGatewayLearning() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class)
                .putExtra(IntentKey.epid.getKeyName(), EPID);
        BrandListActivity brands = Robolectric.buildActivity(BrandListActivity.class, open).setup().get();
        ListView list = (ListView) brands.findViewById(R.id.brand_list);
        int custom = brands.brandNames.indexOf(brands.getString(R.string.custom));
        list.performItemClick(list.getAdapter().getView(custom, null, list), custom, custom);
        // 239: the panel starts the gateway's own learning instead of a search
        assertEquals(239, shadowOf(brands).getResultCode());
        // The brand list closes itself with that code and starts no search screen.
        assertTrue(brands.isFinishing());
    }

    @Test
    public void timerCountdownEndsOnTheTimerItsRowShows() {
        // a powered-off A/C without timers: the time key sets the timer-on and blinks its row
        AirConditionerController controller = AirConditionerController.getInstance();
        // The frame is cloned, so zeroing these five byte positions changes only the record handed
        // to the screen and not the controller's own array.
        byte[] frame = controller.getFrame().clone();
        frame[12] = frame[13] = frame[15] = frame[16] = frame[17] = 0;
        DeviceRef record = new DeviceRef(EPID, controller.getGroupId(), HexUtil.bytesToHex(frame));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SimpleAirConditioner.class)
                .putExtra(IntentKey.epid.getKeyName(), EPID).putExtra(IntentKey.record.getKeyName(), record)
                .putExtra(IntentKey.airType.getKeyName(), SimpleAirConditioner.linkageType.getCode());
        SimpleAirConditioner remote = Robolectric.buildActivity(SimpleAirConditioner.class, open).setup().get();
        remote.findViewById(R.id.air_time).performClick();
        // getTimeRunning turns null once the countdown ends; the wait can take up to 10000 ms.
        assertTrue(StandInApp.idleUntil(() -> remote.getTimeRunning() == null, 10000));
        // the countdown's end steps the same timer-on again; the timer-off stays unset
        assertEquals(2, controller.getTimerOnHour().getCode());
        assertEquals(0, controller.getTimerOffHour().getCode());
    }

    @Test
    public void linkageRemoteReturnsTheEditedFrameWithoutSendingIt() {
        AirConditionerController controller = AirConditionerController.getInstance();
        // The group id is set before the record is built, so the record carries "1A".
        controller.setGroupId("1A");
        DeviceRef record = new DeviceRef(EPID, controller.getGroupId(), HexUtil.bytesToHex(controller.getFrame()));
        // as the event editor opens it for a learned A/C's action
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SimpleAirConditioner.class)
                .putExtra(IntentKey.epid.getKeyName(), EPID).putExtra(IntentKey.record.getKeyName(), record)
                .putExtra(IntentKey.airType.getKeyName(), SimpleAirConditioner.linkageType.getCode())
                .putExtra(IntentKey.areaId.getKeyName(), "1").putExtra(IntentKey.type.getKeyName(), "04")
                .putExtra(IntentKey.title.getKeyName(), "A/C");
        SimpleAirConditioner remote = Robolectric.buildActivity(SimpleAirConditioner.class, open).setup().get();
        TextView temp = (TextView) remote.findViewById(R.id.arc_temp);
        String after = String.valueOf(Integer.parseInt(temp.getText().toString()) - 1);
        remote.findViewById(R.id.btnSubView).performClick();
        assertTrue(StandInApp.idleUntil(() -> after.equals(temp.getText().toString()), 3000));
        // The temperature is waited for first, so the press has already been handled locally when
        // the check finds that the gateway got nothing.
        assertNull(frameAtGateway());

        shadowOf(remote).clickMenuItem(R.id.menu_save);
        Intent result = shadowOf(remote).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(remote).getResultCode());
        // The result holds the controller's current frame in spaced hex, and its title is the
        // resource string rather than the "A/C" title passed in.
        assertEquals(CommandUtils.insertSpaces(HexUtil.bytesToHex(controller.getFrame())),
                result.getStringExtra(IntentKey.value.getKeyName()));
        assertEquals(remote.getString(R.string.cmd_maku_show), result.getStringExtra(IntentKey.title.getKeyName()));
    }
}
