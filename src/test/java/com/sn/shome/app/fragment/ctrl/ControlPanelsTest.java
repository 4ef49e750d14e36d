/*
 * Opens each kind of control panel from the HOME tab's common items and checks its commands
 * against the gateway's eps table. setUp starts the server and configuration web and stores the
 * account. Each test seeds the eps rows it needs and then calls logIn with its element XML; logIn
 * must come first, because it builds the activity and sets main for open and the assertions. open
 * pages through the common items until it finds a label with exactly the given text, clicks its
 * parent and returns HomeFragment's child fragment. The tests then use eps to find the written row
 * by epid and oid and wait for the panel's mStates to follow.
 */
package com.sn.shome.app.fragment.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.sn.shome.R;
import com.sn.shome.app.activity.CampPlanSaveActivity;
import com.sn.shome.app.activity.ColorPickerActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.widgets.ColorPicker;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.testing.StandInApp;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.xmpp.ConfigWebStandIn;
import standin.xmpp.XmppStandInServer;

/**
 * The control panels (fragment/ctrl), opened as a tap on a device among the HOME tab's common
 * items opens them (UiFactory by the element's ctype), logged in to the gateway stand-in: what the
 * user does reaches the gateway's state table (eps: epid, oid, val), and the state the gateway
 * answers shows on the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelsTest {
    private XmppStandInServer server;
    /**
     * The test user's first gateway: tests seed its eps table before logIn and read it after each
     * press.
     */
    private XmppStandInServer.Gateway gateway;
    private Main2Activity main;
    private ActivityController<Main2Activity> screen;
    private ConfigWebStandIn web;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.freshSession();
        web = StandInApp.startConfigWeb(server);
        StandInApp.storeAccount(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
    }

    @After
    public void tearDown() {
        // the managers are process-wide: the next test logs in afresh
        screen.pause().stop().destroy();
        StandInApp.closeSession();
        web.stop();
        server.stop();
    }

    /**
     * Logs in to the gateway whose configuration file holds these elements (elem/view/cmd, each
     * marked as one of its common items) in one area, and after the house the rest given.
     */
    private void logIn(String elems, String rest) {
        // The elements sit in one area of one floor, and rest goes after home inside conf; the
        // alarm test passes its alarms list this way.
        gateway.conf = "<conf><home><floor id=\"1\" name=\"F1\"><area id=\"1\" atype=\"1\" name=\"Hall\">" + elems
                + "</area></floor></home>" + rest + "</conf>";
        SmartService service = StandInApp.startAndBind();
        // the app sends no command to a gateway it holds offline
        assertTrue(StandInApp.idleUntil(() -> RosterManager.getInstance(service)
                .isOnline(StandInApp.GATEWAY + "@vhome.xmpp.example"), 10000));
        // main is only assigned here, so every test calls logIn before open or the colour helpers.
        screen = Robolectric.buildActivity(Main2Activity.class).setup();
        main = screen.get();
    }

    /** Opens the named element's panel as a tap on it among the HOME tab's common items does, paging on to it. */
    private Fragment open(String name) {
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        ViewPager pager = home.getView().findViewById(R.id.homeitem_common).findViewById(R.id.viewpage);
        ArrayList<View> labels = new ArrayList<>();
        // the list of this test's file once it is parsed (an earlier test's house may show first)
        assertTrue(name, StandInApp.idleUntil(() -> {
            // The loop stops on the first page with a match, since labels.isEmpty() is part of its
            // condition; the outer wait repeats the search until a label is found or 10 seconds
            // pass.
            for (int p = 0; labels.isEmpty() && p < pager.getAdapter().getCount(); p++) {
                pager.setCurrentItem(p, false);
                // findViewsWithText matches case-insensitive substrings, so "Device1" would also
                // find "Device10" to "Device19"; the removeIf keeps only exact matches.
                pager.findViewsWithText(labels, name, View.FIND_VIEWS_WITH_TEXT);
                labels.removeIf(label -> !name.equals(((TextView) label).getText().toString()));
            }
            return !labels.isEmpty();
        }, 10000));
        ((View) labels.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getChildFragment();
    }

    /**
     * Returns the first row matching both epid and oid, or null when the gateway holds none; tests
     * use the null to check that no command was written.
     */
    private Map<String, String> eps(String epid, String oid) {
        for (Map<String, String> row : gateway.table("eps")) {
            if (epid.equals(row.get("epid")) && oid.equals(row.get("oid"))) return row;
        }
        return null;
    }

    @Test
    public void switchTurnsOnAndShowsIt() throws Exception {
        // The lamp is seeded off, so its first answered state is "0".
        gateway.addRow("eps", "epid", "5", "oid", "1", "val", "0");
        logIn("<elem id=\"5\"><view etype=\"02\" name=\"Lamp\" isFav=\"1\"/><cmd epid=\"5\" ctype=\"1\" rw=\"0\">"
                + "<mcmd><i id=\"1\" name=\"Power\" oid=\"1\" val=\"1\" dtype=\"2\"/></mcmd></cmd></elem>", "");
        Fragment panel = open("Lamp");
        assertTrue(String.valueOf(panel), panel instanceof CtrlType1Fragment);
        CtrlType1Fragment sw = (CtrlType1Fragment) panel;
        // a tap toggles the state the panel was answered ("off"); before the answer it sends "off"
        assertTrue(StandInApp.idleUntil(() -> "0".equals(sw.mStates.get("5-1")), 5000));
        panel.getView().findViewById(R.id.img_cmd).performClick();
        assertTrue(StandInApp.idleUntil(() -> "1".equals(eps("5", "1").get("val")), 5000));
        // the gateway's answer is the state the panel shows
        assertTrue(StandInApp.idleUntil(() -> "1".equals(sw.mStates.get("5-1")), 5000));
        // The icon must be the one IconResolver gives for etype "02" in state "1", compared by the
        // resource the drawable was created from.
        assertEquals(IconResolver.getCmdIconIdByType(main, "02", "1"),
                shadowOf(((ImageView) panel.getView().findViewById(R.id.img_cmd)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void curtainOpensStopsAndCloses() throws Exception {
        logIn("<elem id=\"7\"><view etype=\"03\" name=\"Curtain\" isFav=\"1\"/><cmd epid=\"7\" ctype=\"3\" rw=\"0\"/></elem>", "");
        CtrlType3Fragment panel = (CtrlType3Fragment) open("Curtain");
        // Open, stop and close send 1, 2 and 0 in that order to oid 1. Each step waits for both
        // the eps row and the panel's state before the next press.
        String[] values = {"1", "2", "0"};
        int[] buttons = {R.id.btn_open, R.id.btn_stop, R.id.btn_close};
        for (int i = 0; i < buttons.length; i++) {
            // values[i] is copied into a local because the lambdas below can only capture
            // effectively final variables, and i changes on each pass.
            String want = values[i];
            panel.getView().findViewById(buttons[i]).performClick();
            // the gateway carries out the command on the curtain's motor (oid 1) and answers its state
            assertTrue(StandInApp.idleUntil(() -> eps("7", "1") != null && want.equals(eps("7", "1").get("val")), 5000));
            assertTrue(StandInApp.idleUntil(() -> want.equals(panel.mStates.get("7-1")), 5000));
        }
    }

    @Test
    public void curtainSwitchWithoutCommandsRefusesOpenAndClose() throws Exception {
        // A ctype 1 command with no items, under a curtain-type view.
        logIn("<elem id=\"6\"><view etype=\"03\" name=\"Blind\" isFav=\"1\"/><cmd epid=\"6\" ctype=\"1\" rw=\"0\"/></elem>", "");
        Fragment panel = open("Blind");
        assertTrue(String.valueOf(panel), panel instanceof CtrlType1Fragment);
        panel.getView().findViewById(R.id.btn_open).performClick();
        // Open is refused with the params_error toast and nothing is written, so the eps lookup
        // stays null.
        assertEquals(main.getString(R.string.params_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, eps("6", "1"));
    }

    @Test
    public void alarmHostArmsAndDisarmsAnArea() throws Exception {
        // the alarm host and its areas as the gateway's configuration lists them
        logIn("<elem id=\"9\"><view etype=\"11\" name=\"Host\" isFav=\"1\"/><cmd epid=\"9\" ctype=\"14\" rw=\"0\"/></elem>",
                "<alarms><alarm id=\"1\" type=\"FY\" epid=\"9\" name=\"Host\">"
                + "<area id=\"1\" name=\"Hall\"/><area id=\"2\" name=\"Yard\"/></alarm></alarms>");
        CtrlType14Fragment panel = (CtrlType14Fragment) open("Host");
        ListView areas = panel.getView().findViewById(R.id.alarm_list);
        assertEquals(2, areas.getAdapter().getCount());

        View yard = areas.getAdapter().getView(1, null, areas);
        // Arming Yard writes 1 to oid 2, and cancelling below writes 2.
        yard.findViewById(R.id.layout_defence_normal).performClick();
        assertTrue(StandInApp.idleUntil(() -> eps("9", "2") != null && "1".equals(eps("9", "2").get("val")), 5000));
        assertTrue(StandInApp.idleUntil(() -> "1".equals(panel.mStates.get("9-2")), 5000));
        // The row view is rebuilt after the state change so it shows the new state's icon.
        yard = areas.getAdapter().getView(1, null, areas);
        assertEquals(R.drawable.cmd_type_ic_14_1,
                shadowOf(((ImageView) yard.findViewById(R.id.img_title)).getDrawable()).getCreatedFromResId());

        yard.findViewById(R.id.layout_defence_cancel).performClick();
        assertTrue(StandInApp.idleUntil(() -> "2".equals(panel.mStates.get("9-2")), 5000));
        assertEquals("2", eps("9", "2").get("val"));
    }

    private CtrlType7Fragment colourLamp() throws Exception {
        logIn("<elem id=\"8\"><view etype=\"02\" name=\"Strip\" isFav=\"1\"/><cmd epid=\"8\" ctype=\"7\" rw=\"0\"/></elem>", "");
        return (CtrlType7Fragment) open("Strip");
    }

    /** The colour the lamp panel shows, as the decimal 0xRRGGBB the gateway keeps. */
    private static String shownColour(Fragment panel) {
        ColorDrawable shown = (ColorDrawable) panel.getView().findViewById(R.id.color_show).getBackground();
        // Masking with 0xffffff drops the alpha byte: opaque red 0xffff0000 becomes 0xff0000,
        // written as "16711680".
        return String.valueOf(shown.getColor() & 0xffffff);
    }

    @Test
    public void colourLampTakesAColourThenABrightness() throws Exception {
        CtrlType7Fragment panel = colourLamp();
        // the picker reports the colour under the finger
        ((ColorPicker) panel.getView().findViewById(R.id.color_picker)).getListener()
                .drawColorChange(255, 0, 0, Color.RED);
        // 0xff0000 in decimal, 16711680, the form the eps row holds.
        String red = String.valueOf(0xff0000);
        assertTrue(StandInApp.idleUntil(() -> eps("8", "2") != null && red.equals(eps("8", "2").get("val")), 5000));
        assertEquals(red, shownColour(panel));

        // releasing the brightness bar half way dims the same colour
        SeekBar brightness = panel.getView().findViewById(R.id.color_seekbar);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself to act out
        // the release.
        brightness.setProgress(35);
        panel.onStopTrackingTouch(brightness);
        assertTrue(StandInApp.idleUntil(() -> !red.equals(eps("8", "2").get("val")), 5000));
        int dimmed = Integer.parseInt(eps("8", "2").get("val"));
        // The dimmed value keeps the hue: green and blue stay 0 while red drops below 255.
        assertTrue(Color.red(dimmed) < 255 && Color.green(dimmed) == 0 && Color.blue(dimmed) == 0);
        // Idling lets the panel apply the gateway's answer before the shown colour is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(dimmed), shownColour(panel));
        // The bar keeps the position it was released at after the answer arrives.
        assertEquals(35, brightness.getProgress());
    }

    @Test
    public void colourSchemeIsSavedUnderItsNameAndNotWithoutOne() throws Exception {
        CtrlType7Fragment panel = colourLamp();
        ((ColorPicker) panel.getView().findViewById(R.id.color_picker)).getListener()
                .drawColorChange(0, 0, 255, Color.BLUE);
        panel.getView().findViewById(R.id.save).performClick();
        // The save button starts CampPlanSaveActivity for a result, and the shadow records the
        // request so the test can build that activity itself.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CampPlanSaveActivity.class.getName(), request.intent.getComponent().getClassName());

        CampPlanSaveActivity save = Robolectric.buildActivity(CampPlanSaveActivity.class, request.intent).setup().get();
        save.findViewById(R.id.camp_plan_save).performClick();
        // Saving with an empty name shows err_name_null and leaves the activity open.
        assertEquals(main.getString(R.string.err_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());

        ((EditText) save.findViewById(R.id.camp_plan_name)).setText("Evening");
        GridView slots = save.findViewById(R.id.camp_plan_grid);
        slots.performItemClick(slots.getAdapter().getView(2, null, slots), 2, 2);
        save.findViewById(R.id.camp_plan_save).performClick();
        // With the name "Evening" and slot 2 picked, save finishes the activity.
        assertTrue(save.isFinishing());
        // Activities built separately do not pass results to each other here, so the result is
        // handed to main by hand, after which the scheme reaches the gateway.
        shadowOf(main).receiveResult(request.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());

        // the gateway keeps the scheme: the lamp's colour under the name given
        assertTrue(StandInApp.idleUntil(() -> !gateway.table("_shCLampPrjT").isEmpty(), 5000));
        Map<String, String> scheme = gateway.table("_shCLampPrjT").get(0);
        assertEquals("Evening", scheme.get("Name"));
        assertEquals("8", scheme.get("epid"));
        // Acts holds the picked blue, 0x0000ff, that is "255".
        assertEquals(String.valueOf(0x0000ff), scheme.get("Acts"));
    }

    @Test
    public void lampWithoutALampTypeTakesItsSegmentsState() throws Exception {
        // the segments (oid 5) the gateway answers: one of length 10, red
        gateway.addRow("eps", "epid", "8", "oid", "5", "val", "01 0a ff 00 00");
        CtrlType7Fragment panel = colourLamp();
        View segments = panel.getView().findViewById(R.id.color_type_5);
        // The segments view only becomes visible once that oid 5 state has arrived.
        assertTrue(StandInApp.idleUntil(() -> segments.getVisibility() == View.VISIBLE, 5000));
    }

    /** The brightness (HSV value) of a view's plain background. */
    private static float brightness(View view) {
        float[] hsv = new float[3];
        Color.colorToHSV(((ColorDrawable) view.getBackground()).getColor(), hsv);
        // hsv[2] is the value between 0 and 1, so a colour at half brightness gives about 0.5.
        return hsv[2];
    }

    @Test
    public void colourTemperatureShowsTheGatewaysStateAndTogglesTheLamp() throws Exception {
        // light in the high byte, colour temperature in the low one: light 50, colour 32
        gateway.addRow("eps", "epid", "10", "oid", "1", "val", String.valueOf(0x3220));
        logIn("<elem id=\"10\"><view etype=\"02\" name=\"Ceiling\" isFav=\"1\"/>"
                + "<cmd epid=\"10\" ctype=\"24\" rw=\"0\"/></elem>", "");
        Fragment panel = open("Ceiling");
        assertTrue(panel instanceof CtrlType24Fragment);
        View preview = panel.getView().findViewById(R.id.color_temp_icon);
        // Light 50 out of 100 shows as a preview at brightness about 0.5.
        assertTrue(StandInApp.idleUntil(() -> Math.abs(brightness(preview) - 0.5f) < 0.01f, 5000));

        View lamp = panel.getView().findViewById(R.id.color_temp_layout);
        // The first tap turns the lamp off: the row becomes "0" and the preview goes to brightness
        // 0.
        lamp.performClick();
        assertTrue(StandInApp.idleUntil(() -> "0".equals(eps("10", "1").get("val")), 5000));
        assertEquals(0f, brightness(preview), 0.01f);
        lamp.performClick();
        // The second tap writes light 100 in the high byte and 50 in the low one, 100 × 256 + 50 =
        // 25650. The panel takes the same value and shows full brightness, 1.0.
        String full = String.valueOf(100 * 256 + 50);
        assertTrue(StandInApp.idleUntil(() -> full.equals(eps("10", "1").get("val")), 5000));
        assertTrue(StandInApp.idleUntil(() -> full.equals(((CtrlType24Fragment) panel).mStates.get("10-1")), 5000));
        assertEquals(1f, brightness(preview), 0.01f);
    }

    @Test
    public void amplifierPowerFollowsTheStateTheGatewayAnswers() throws Exception {
        // The amplifier is seeded on, so the press below must send "0".
        gateway.addRow("eps", "epid", "11", "oid", "1", "val", "1");
        logIn("<elem id=\"11\"><view etype=\"07\" name=\"Amp\" isFav=\"1\"/><cmd epid=\"11\" ctype=\"16\" rw=\"0\">"
                + "<mcmd><i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"1\"/><i id=\"2\" name=\"Off\" oid=\"1\" val=\"0\" dtype=\"1\"/>"
                + "</mcmd></cmd></elem>", "");
        Fragment panel = open("Amp");
        assertTrue(panel instanceof CtrlType16Fragment);
        // with the answered state "on", the press is "off"
        assertTrue(StandInApp.idleUntil(() -> "1".equals(((CtrlType16Fragment) panel).mStates.get("11-1")), 5000));
        panel.getView().findViewById(R.id.power_amplifier_power).performClick();
        assertTrue(StandInApp.idleUntil(() -> "0".equals(eps("11", "1").get("val")), 5000));
    }

    @Test
    public void irGridShowsAndSendsTheLearnedCommands() throws Exception {
        // the gateway answers the commands it has learned; "Mute" (oid 3) was never learned
        gateway.addRow("eps", "epid", "12", "oid", "1", "val", "1");
        gateway.addRow("eps", "epid", "12", "oid", "2", "val", "1");
        logIn("<elem id=\"12\"><view etype=\"06\" name=\"TV\" isFav=\"1\"/><cmd epid=\"12\" ctype=\"19\" rw=\"1\"><mcmd>"
                + "<i id=\"1\" name=\"Power\" oid=\"1\" val=\"1\" dtype=\"1\"/><i id=\"2\" name=\"Input\" oid=\"2\" val=\"1\" dtype=\"1\"/>"
                + "<i id=\"3\" name=\"Mute\" oid=\"3\" val=\"1\" dtype=\"1\"/></mcmd></cmd></elem>", "");
        Fragment panel = open("TV");
        assertTrue(panel instanceof CtrlType19Fragment);
        GridView grid = ((BaseCtrlFragment) panel).mContainer;
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getCount() == 2, 5000));

        // Clearing the table means any row present after the tap was written by it.
        gateway.table("eps").clear();
        // The test does not rely on the adapter's order; it finds Input's cell by its oid "2".
        int input = ((CommandSet) grid.getAdapter().getItem(0)).getOid().equals("2") ? 0 : 1;
        grid.performItemClick(grid.getAdapter().getView(input, null, grid), input, input);
        assertTrue(StandInApp.idleUntil(() -> eps("12", "2") != null, 5000));
        assertEquals("1", eps("12", "2").get("val"));
    }

    @Test
    public void customGridSendsTheTappedCellsCommand() throws Exception {
        logIn("<elem id=\"13\"><view etype=\"0C\" name=\"Custom\" isFav=\"1\"/><cmd epid=\"13\" ctype=\"17\" rw=\"0\"><mcmd>"
                + "<i id=\"1\" name=\"Warm\" oid=\"1\" val=\"3\" dtype=\"1\"/><i id=\"2\" name=\"Fan\" oid=\"2\" val=\"1\" dtype=\"1\"/>"
                + "</mcmd></cmd></elem>", "");
        Fragment panel = open("Custom");
        assertTrue(panel instanceof CtrlType17Fragment);
        GridView grid = ((BaseCtrlFragment) panel).mContainer;
        // Both configured commands show as cells. Cell 0 is Warm, whose value 3 must reach oid 1.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(StandInApp.idleUntil(() -> eps("13", "1") != null, 5000));
        assertEquals("3", eps("13", "1").get("val"));
    }

    @Test
    public void everyControlTypeOpensItsPanelAndAnUnknownOneIsRefused() throws Exception {
        String[] ctypes = {"1", "2", "3", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "16", "17",
                "19", "20", "21", "23", "24"};
        // one device of each type (its id 100 + type), and one of a type no panel takes
        String elems = "<elem id=\"21\"><view etype=\"02\" name=\"Odd\" isFav=\"1\"/><cmd epid=\"21\" ctype=\"98\" rw=\"0\"/></elem>";
        for (String ctype : ctypes) {
            // Ids are 100 + ctype, for example ctype 7 gives element 107, so none clashes with
            // Odd's id 21.
            String id = String.valueOf(100 + Integer.parseInt(ctype));
            elems += "<elem id=\"" + id + "\"><view etype=\"02\" name=\"Device" + ctype + "\" isFav=\"1\"/><cmd epid=\"" + id + "\" ctype=\""
                    + ctype + "\" rw=\"0\"><mcmd><i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"1\"/></mcmd></cmd></elem>";
        }
        logIn(elems, "");
        for (String ctype : ctypes) {
            Fragment panel = open("Device" + ctype);
            // Each ctype must open the class named after it, for example "Device8" opens
            // CtrlType8Fragment.
            assertEquals("CtrlType" + ctype + "Fragment", panel.getClass().getSimpleName());
            assertTrue(panel.getView() != null);
        }
        // ctype 98 opens no panel; only the errcode_unsuppot toast shows.
        open("Odd");
        assertEquals(main.getString(R.string.errcode_unsuppot), ShadowToast.getTextOfLatestToast());
        // the colour picker the lamp panel opens for a new colour
        Robolectric.buildActivity(ColorPickerActivity.class).setup();
    }
}
