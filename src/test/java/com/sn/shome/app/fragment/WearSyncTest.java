/*
 * Runs the phone app and the watch app in one Robolectric process, joined through the wearable
 * data layer, and checks area lists, switch commands and voice commands end to end.
 * phoneOnCommonTab stores the account and the local conf, starts and binds the service, waits for
 * area 1, and opens Main2Activity on its common tab. The tests then open the watch's MainActivity
 * and ElemActivity through open(), which records every controller so tearDown can destroy them
 * all. Commands are read from the gateway's "eps" table. clickResult writes a raw /click_result
 * data item as a watch would.
 */
package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.shome.ElemActivity;
import com.sn.shome.MainActivity;
import com.sn.shome.R;
import com.sn.shome.WearService;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.database.NodeDataStore;
import com.sn.shome.testing.StandInApp;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.common.data.FreezableUtils;
import com.torsazo.android.wearable.DataApi;
import com.torsazo.android.wearable.DataEvent;
import com.torsazo.android.wearable.DataMapItem;
import com.torsazo.android.wearable.PutDataMapRequest;
import com.torsazo.android.wearable.Wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.xmpp.XmppStandInServer;

/**
 * The watch app against the real phone side in one process: the logged-in app's Main2Activity with
 * its common tab (WearSyncFragment) open, the watch's screens, the stand-in data layer between
 * them and the XMPP stand-in as gateway gw1.
 */
@RunWith(RobolectricTestRunner.class)
public class WearSyncTest {
    /** The gateway's conf as a past download leaves it: a living room with a light. */
    private static final String CONF = "<conf><home><floor id=\"1\" name=\"F1\">"
            + "<area id=\"1\" atype=\"1\" name=\"客厅\"><elem id=\"4\"><view etype=\"02\" name=\"会客\"/>"
            + "<cmd epid=\"7\" ctype=\"14\"/></elem></area></floor></home></conf>";

    private XmppStandInServer server;
    /**
     * Every activity opened through open() is added here. tearDown destroys them in the order they
     * were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        StandInApp.closeSession();
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent is allowed, and the test passes one for the first screens. Idling
        // afterwards lets the screen's startup messages over the data layer run before the test
        // inspects it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private List<Map<String, String>> commands() {
        return server.getAccount(StandInApp.USER).gateways.get(0).table("eps");
    }

    /** A /click_result put as a watch would: the element and the command. */
    private void clickResult(String elemJson, String command) {
        // A separate client connected to the wearable API stands for the watch. It writes one data
        // item at the /click_result path and then disconnects.
        TorsazoApiClient watch = new TorsazoApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        watch.connect();
        PutDataMapRequest request = PutDataMapRequest.create("/click_result");
        request.getDataMap().putString("elemJsonStr", elemJson);
        request.getDataMap().putString("click_command", command);
        Wearable.DataApi.putDataItem(watch, request.asPutDataRequest());
        // Idling lets the phone side receive and handle the data item before the client
        // disconnects.
        shadowOf(Looper.getMainLooper()).idle();
        watch.disconnect();
    }

    /** The logged-in app on Main2Activity's common tab, its gateway's areas loaded. */
    private Main2Activity phoneOnCommonTab() {
        StandInApp.storeAccount(server);
        // The conf is saved locally before the service starts, so the area comes from this XML and
        // not from a download.
        new NodeDataStore(RuntimeEnvironment.getApplication()).saveUserXml("gw1@vhome.xmpp.example", CONF, null);
        StandInApp.startAndBind();
        // Main2Activity is built only after area 1 is loaded, so the common tab has an area to
        // offer the watch.
        assertTrue(StandInApp.idleUntil(() -> SmartHomeManager.getInstance(null).getGroup("1") != null, 10000));
        Main2Activity phone = open(Main2Activity.class, null);
        phone.findViewById(R.id.tab_common).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return phone;
    }

    @Test
    public void watchGetsGatewayAreasItsSwitchTapReachesGatewayAndSyncButtonPushesAgain() throws Exception {
        // A package entry under the companion package name is installed before the phone screen is
        // built. The sync button checked later is the one shown when that package is present.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.torsazo.companion";
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        Main2Activity phone = phoneOnCommonTab();

        // the watch's /area_request is answered with the gateway's areas
        MainActivity watch = open(MainActivity.class, null);
        GridView grid = watch.findViewById(R.id.gridview);
        // The watch's grid holds one cell per area, and CONF has one area.
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getCount() == 1, 10000));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("客厅", ((TextView) cell.findViewById(R.id.item_nickame)).getText().toString());

        cell.findViewById(R.id.item_image).performClick();
        // The watch's tap only records the activity it started. That recorded intent is used to
        // build the element screen.
        ElemActivity area = open(ElemActivity.class, shadowOf(watch).getNextStartedActivity());
        ListView list = area.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("会客", ((TextView) row.findViewById(R.id.item_nickName)).getText().toString());

        // a click on an element without its epid sends nothing
        clickResult("{\"elemId\":\"4\",\"elemAreaId\":\"1\",\"elemEtype\":\"02\"}", "1");

        row.findViewById(R.id.item_switch).performClick();
        assertTrue(StandInApp.idleUntil(() -> !commands().isEmpty(), 10000));
        assertEquals(1, commands().size());
        assertEquals("7", commands().get(0).get("epid"));
        // The switch tap sends the element's epid, 7, with val 1. It is the only command the
        // gateway received.
        assertEquals("1", commands().get(0).get("val"));

        // with the companion app installed the common tab shows the sync button; it pushes the areas again
        TextView sync = phone.findViewById(R.id.tv_actionbar_add);
        assertEquals(View.VISIBLE, sync.getVisibility());
        assertEquals("同步手表", sync.getText().toString());
        List<String> pushed = new ArrayList<>();
        TorsazoApiClient client = new TorsazoApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        client.connect();
        // Collects the "areas" string list from every /area_list data item. Each entry is a JSON
        // object per area.
        DataApi.DataListener listener = events -> {
            for (DataEvent event : FreezableUtils.freezeIterable(events)) {
                if ("/area_list".equals(event.getDataItem().getUri().getPath())) {
                    pushed.addAll(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArrayList("areas"));
                }
            }
        };
        // The listener is registered before the sync click, so the items written by the push are
        // seen.
        Wearable.DataApi.addListener(client, listener);
        sync.performClick();
        assertTrue(StandInApp.idleUntil(() -> !pushed.isEmpty(), 10000));
        // The first pushed area's "Nickname" is the same area name the watch grid showed.
        assertEquals("客厅", new JSONObject(pushed.get(0)).getString("Nickname"));
        Wearable.DataApi.removeListener(client, listener);
        client.disconnect();
        System.out.println("Watch: area grid " + grid.getAdapter().getCount() + " area(s) from the phone, screen reached: "
                + area.getClass().getSimpleName() + " (" + ((TextView) area.findViewById(R.id.momo)).getText() + ")");
    }

    @Test
    public void watchShowsTheGatewayStateAfterAVoiceCommand() {
        phoneOnCommonTab();
        MainActivity watch = open(MainActivity.class, null);
        // the watch's data service, which MainActivity starts
        Intent started = shadowOf(watch).getNextStartedService();
        assertEquals(WearService.class.getName(), started.getComponent().getClassName());
        ServiceController<WearService> service = Robolectric.buildService(WearService.class, started).create();
        GridView grid = watch.findViewById(R.id.gridview);
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getCount() == 1, 10000));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image).performClick();
        ElemActivity area = open(ElemActivity.class, shadowOf(watch).getNextStartedActivity());
        ListView list = area.findViewById(R.id.listView);

        // spoken, not tapped: a tap flips the switch on the watch itself, this waits for the phone
        area.findViewById(R.id.btnVoice).performClick();
        Intent request = shadowOf(area).getNextStartedActivityForResult().intent;
        // The speech request is answered with RESULT_OK and one recognized phrase. The phrase
        // begins with the element's name "会客".
        shadowOf(area).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("会客开"))));
        assertTrue(StandInApp.idleUntil(() -> !commands().isEmpty(), 10000));
        // The row's switch becomes selected only after the phone's side reports the gateway state.
        // The command row is checked first.
        assertTrue(StandInApp.idleUntil(() -> list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_switch).isSelected(), 10000));
        // The service is not in the screens list, so it is destroyed here.
        service.destroy();
    }
}
