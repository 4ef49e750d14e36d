/*
 * Drives the logged-in main screen through scene, command-panel and area grids, and checks taps,
 * drag-and-drop swaps and the order stored afterwards. setUp stores the account, writes CONF as
 * the gateway's saved user XML, starts and binds SmartService, and waits until the current device
 * and group "1" exist before it builds Main2Activity. The helpers reach each grid the way a user
 * does: areaTab and openScenes through the AREA tab, openPanel through the HOME tab's common
 * items. touch, drag, switchToDrag and dragFirstOnto feed raw MotionEvents and menu results into
 * those grids. Results are read back from the gateway's "eps" table and from the user XML kept in
 * NodeDataStore.
 */
package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.fragment.ctrl.CtrlType17Fragment;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.database.NodeDataStore;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.testing.StandInApp;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import standin.xmpp.XmppStandInServer;

/**
 * Running a scene from an area's scene grid, and reordering a control panel's commands by drag
 * and drop, logged in to the gateway stand-in with the gateway's conf as a past download leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesAndReorderTest {
    /**
     * Living room (area 1): a scene element (etype 01) with two modes, and a custom control
     * (ctype 17) with three commands among the common items; kitchen and bath (areas 2, 3) a lamp each.
     */
    private static final String CONF = "<conf><home><floor id=\"1\" name=\"F1\">"
            + "<area id=\"1\" atype=\"1\" name=\"Living\">"
            + "<elem id=\"3\"><view etype=\"01\" name=\"Scenes\"/><cmd epid=\"30\" ctype=\"1\" rw=\"0\"><mcmd>"
            + "<i id=\"1\" name=\"Home\" nick=\"Home\" oid=\"1\" val=\"3\" dtype=\"2\"/>"
            + "<i id=\"2\" name=\"Away\" nick=\"Away\" oid=\"1\" val=\"2\" dtype=\"2\"/>"
            + "</mcmd></cmd></elem>"
            + "<elem id=\"40\"><view etype=\"0C\" name=\"Panel\"/><cmd epid=\"40\" ctype=\"17\" rw=\"0\"><mcmd>"
            + "<i id=\"1\" name=\"A\" nick=\"A\" oid=\"1\" val=\"1\" dtype=\"2\"/>"
            + "<i id=\"2\" name=\"B\" nick=\"B\" oid=\"2\" val=\"1\" dtype=\"2\"/>"
            + "<i id=\"3\" name=\"C\" nick=\"C\" oid=\"3\" val=\"1\" dtype=\"2\"/>"
            + "</mcmd></cmd></elem>"
            + "</area>"
            + "<area id=\"2\" atype=\"1\" name=\"Kitchen\"><elem id=\"5\"><view etype=\"02\" name=\"Lamp\"/>"
            + "<cmd epid=\"50\" ctype=\"1\" rw=\"0\"><mcmd><i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"2\"/></mcmd></cmd></elem></area>"
            + "<area id=\"3\" atype=\"1\" name=\"Bath\"><elem id=\"6\"><view etype=\"02\" name=\"Fan\"/>"
            + "<cmd epid=\"60\" ctype=\"1\" rw=\"0\"><mcmd><i id=\"1\" name=\"On\" oid=\"1\" val=\"1\" dtype=\"2\"/></mcmd></cmd></elem></area>"
            + "</floor></home><app><favorite><elem key=\"40\" id=\"0\"/></favorite></app></conf>";

    private XmppStandInServer server;
    /**
     * Replaced in the area-reorder test by a freshly built screen. tearDown destroys whichever
     * controller is current.
     */
    private ActivityController<Main2Activity> screen;

    @Before
    public void setUp() throws Exception {
        StandInApp.freshSession();
        server = StandInApp.startServer();
        StandInApp.storeAccount(server);
        // The conf is saved locally before the service starts, so the areas come from this XML and
        // not from a download.
        new NodeDataStore(RuntimeEnvironment.getApplication()).saveUserXml("gw1@vhome.xmpp.example", CONF, null);
        SmartService service = StandInApp.startAndBind();
        // Both waits must pass before the activity is built, otherwise the tabs would be built
        // while the device and area 1 are still missing.
        assertTrue(StandInApp.idleUntil(() -> service.getCurrentDevice() != null, 10000));
        assertTrue(StandInApp.idleUntil(() -> SmartHomeManager.getInstance(null).getGroup("1") != null, 10000));
        screen = Robolectric.buildActivity(Main2Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The real-view-animations switch is a static Robolectric setting. It is reset here so the
        // one test that turns it on cannot leak it into later tests.
        ShadowView.setUseRealViewAnimations(false);
        screen.pause().stop().destroy();
        StandInApp.closeSession();
        server.stop();
    }

    private List<Map<String, String>> commands() {
        // Each row is one command the gateway received, as a map holding at least epid, oid and
        // val. The tests read row 0.
        return server.getAccount(StandInApp.USER).gateways.get(0).table("eps");
    }

    private static <T> T child(Fragment parent, Class<T> type) {
        // Returns the first child fragment of the class, or null while none has been added yet.
        // openScenes relies on that null while it polls.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static AreaFragment areaTab(Main2Activity main) {
        // The AREA tab click only schedules the fragment transaction. The looper is idled before
        // the fragment manager is read.
        main.findViewById(R.id.tab_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AreaFragment areas = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The loop does not stop at the first match, so the last AreaFragment in the list is
            // used. A missing tab makes areas null and getView() throws.
            if (f instanceof AreaFragment) areas = (AreaFragment) f;
        }
        GridView areaGrid = areas.getView().findViewById(R.id.gridview);
        // CONF has three areas, so the grid counts as loaded once it shows Living, Kitchen and
        // Bath.
        assertTrue(StandInApp.idleUntil(() -> areaGrid.getAdapter().getCount() == 3, 5000));
        return areas;
    }

    /** Opens the living room from the AREA tab, as a tap on it does, and returns its scene grid. */
    private GridView openScenes(Main2Activity main) {
        AreaFragment areas = areaTab(main);
        ((GridView) areas.getView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        AreaViewPage page = (AreaViewPage) areas.getChildFragment();
        // The poll first checks that the scene grid fragment exists, then that its grid shows both
        // modes of the scene element, Home and Away.
        assertTrue(StandInApp.idleUntil(() -> child(page, SceneGridFragment.class) != null
                && ((GridView) child(page, SceneGridFragment.class).getView().findViewById(R.id.gridview))
                        .getAdapter().getCount() == 2, 5000));
        return child(page, SceneGridFragment.class).getView().findViewById(R.id.gridview);
    }

    @Test
    public void aTapOnASceneRunsItAtTheGatewayAndShowsItOn() {
        Main2Activity main = screen.get();
        GridView grid = openScenes(main);
        assertEquals("Away", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.text)).getText().toString());

        // Cell 1 is Away, whose item carries oid 1 and val 2 under the scene command's epid 30.
        // Those are exactly the three values the gateway row must hold.
        grid.performItemClick(null, 1, 1);
        assertTrue(StandInApp.idleUntil(() -> !commands().isEmpty(), 5000));
        assertEquals("30", commands().get(0).get("epid"));
        assertEquals("1", commands().get(0).get("oid"));
        assertEquals("2", commands().get(0).get("val"));
        // the gateway's answer marks the scene that runs
        assertTrue(StandInApp.idleUntil(() -> grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.image).isSelected(), 5000));
        // Only the tapped cell's image is selected, so Home at position 0 stays unselected.
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).isSelected());
    }

    /** Opens the custom control among the HOME tab's common items, as a tap on it does. */
    private CtrlType17Fragment openPanel(Main2Activity main) {
        main.findViewById(R.id.tab_home).performClick();
        // The HOME tab fragment appears only after the looper runs the click's transaction.
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        ViewPager pager = home.getView().findViewById(R.id.homeitem_common).findViewById(R.id.viewpage);
        assertTrue(StandInApp.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1, 5000));
        // The pager may not have laid out its page yet. In that case page 0 is created directly
        // through the adapter so item1 can be clicked.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap replaces home's child fragment with the panel. The cast holds because the
        // favorite is the ctype 17 element.
        return (CtrlType17Fragment) home.getChildFragment();
    }

    private static String names(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Concatenates the display names in adapter order. With CONF's three commands this
            // gives "ABC" before any drag.
            s.append(((CommandSet) grid.getAdapter().getItem(i)).getDisplayName());
        }
        return s.toString();
    }

    /** A touch at (x, y) in the grid; y < 0 means the middle of the cell's height. */
    private static void touch(GridView grid, int action, View cell, int y) {
        // MotionEvent.obtain takes a down time of 0, the current uptime, the action, x, y and meta
        // state 0. x is the cell's horizontal middle. Because the cell's left and top are relative
        // to the grid, the coordinates are in grid space, which is what dispatchTouchEvent on the
        // grid expects.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, y < 0 ? cell.getTop() + cell.getHeight() / 2f : y, 0);
        grid.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once the grid has handled it.
        event.recycle();
    }

    /** A long press on the first cell, then a drag to the cell and a release at (cell, y). */
    private static void drag(GridView grid, View to, int y) {
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0), -1);
        // Idling for 1100 ms between DOWN and MOVE lets the grid's long-press fire, which is what
        // starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(grid, MotionEvent.ACTION_MOVE, to, y);
        touch(grid, MotionEvent.ACTION_UP, to, y);
        // Idling after UP lets the grid's drop handling and any posted work finish before the
        // caller reads the order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCommandDraggedOntoAnotherSwapsPlacesAndKeepsItsPlace() {
        Main2Activity main = screen.get();
        // the dragged copy shakes in a window of its own, which Robolectric's stand-in animation runner can't
        // lay out: the view animation runs as Android runs it
        ShadowView.setUseRealViewAnimations(true);
        CtrlType17Fragment panel = openPanel(main);
        GridView grid = panel.mContainer;
        assertTrue(StandInApp.idleUntil(() -> grid.getChildCount() == 3, 5000));
        assertEquals("ABC", names(grid));

        // released below the cells, A stays in its place and shows again
        drag(grid, grid.getChildAt(0), grid.getHeight() - 2);
        assertEquals("ABC", names(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());

        // dragged onto C and released there, A and C swap places
        drag(grid, grid.getChildAt(2), -1);
        assertEquals("CBA", names(grid));

        // the new places are kept in the gateway's user configuration
        NodeDataStore store = new NodeDataStore(main);
        // After the swap, A's command is stored with ord 2 and C's with ord 0, matching their new
        // positions 2 and 0. The write is asynchronous, so the first check polls.
        assertTrue(StandInApp.idleUntil(() -> store.getUserXml("gw1@vhome.xmpp.example").contains("nick=\"A\" ord=\"2\""), 5000));
        assertTrue(store.getUserXml("gw1@vhome.xmpp.example").contains("nick=\"C\" ord=\"0\""));

        // and the panel opened again shows the commands in that order
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        GridView again = openPanel(main).mContainer;
        assertEquals("CBA", names(again));
    }

    private static String scenes(GridView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads each scene's command name, so CONF's two modes give "HomeAway".
            s.append(((ElementView) grid.getAdapter().getItem(i)).getCommand().getName());
        }
        return s.toString();
    }

    /** A long press on the grid's first cell opens its menu, whose switch entry turns dragging on. */
    private static void switchToDrag(Main2Activity main, GridView grid) {
        // DOWN, a wait past the long-press timeout, then UP on the same cell: a long press without
        // a move, which starts BottomMenuActivity for a result.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0), -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0), -1);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not launch activities started for a result, so the menu is built from
        // the recorded request intent.
        BottomMenuActivity menu = Robolectric.buildActivity(BottomMenuActivity.class, request.intent).setup().get();
        menu.findViewById(R.id.menu_switch).performClick();
        // The menu's result code and intent are only set by the menu_switch click, so
        // receiveResult has to come after it.
        shadowOf(main).receiveResult(request.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first cell dragged onto the cell at the given position and released there. */
    private static void dragFirstOnto(GridView grid, int to) {
        // No long-press wait here, unlike drag(): once switchToDrag has turned dragging on, a
        // plain DOWN on the first cell starts the drag.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0), -1);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(to), -1);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(to), -1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean userXmlHas(String text) {
        // A new NodeDataStore is built on every poll, so each check reads the currently stored
        // user XML.
        return StandInApp.idleUntil(() -> new NodeDataStore(RuntimeEnvironment.getApplication())
                .getUserXml("gw1@vhome.xmpp.example").contains(text), 5000);
    }

    @Test
    public void aSceneDraggedOntoAnotherAfterTheMenusSwitchKeepsItsPlace() {
        Main2Activity main = screen.get();
        GridView grid = openScenes(main);
        assertEquals("HomeAway", scenes(grid));
        switchToDrag(main, grid);
        // Dragging Home at position 0 onto position 1 swaps the two scenes, so the expected order
        // becomes AwayHome.
        dragFirstOnto(grid, 1);
        assertEquals("AwayHome", scenes(grid));

        // the places are kept in the user configuration, and the grid built again shows them
        assertTrue(userXmlHas("nick=\"Home\" ord=\"1\""));
        assertTrue(userXmlHas("nick=\"Away\" ord=\"0\""));
        main.findViewById(R.id.tv_actionbar_add).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // openScenes taps the Living area again, so the scene grid is rebuilt from the stored
        // order.
        assertEquals("AwayHome", scenes(openScenes(main)));
    }

    private static String areas(AreaFragment tab) {
        GridView grid = tab.getView().findViewById(R.id.gridview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(((AreaDetail) grid.getAdapter().getItem(i)).getName()).append(' ');
        }
        // Names are joined with spaces and the trailing space is trimmed, giving "Living Kitchen
        // Bath" for CONF.
        return s.toString().trim();
    }

    @Test
    public void anAreaDraggedOntoAnotherKeepsItsPlaceWhenTheScreenIsBuiltAgain() {
        Main2Activity main = screen.get();
        AreaFragment tab = areaTab(main);
        assertEquals("Living Kitchen Bath", areas(tab));
        GridView grid = tab.getView().findViewById(R.id.gridview);
        switchToDrag(main, grid);
        // The first cell, Living, is dropped on position 2, Bath, so the two trade places and
        // Kitchen stays in the middle.
        dragFirstOnto(grid, 2);
        assertEquals("Bath Kitchen Living", areas(tab));

        // only the two swapped areas keep a place: the one between keeps its own
        assertTrue(userXmlHas("name=\"Living\" ord= \"2\""));
        // The expected attribute text has a space after "ord=", and the checks match the stored
        // XML text exactly.
        assertTrue(userXmlHas("name=\"Bath\" ord= \"0\""));
        main.findViewById(R.id.tv_actionbar_add).performClick();
        screen.pause().stop().destroy();
        // The whole activity is destroyed and built again. Assigning it to screen lets tearDown
        // destroy the new one.
        screen = Robolectric.buildActivity(Main2Activity.class).setup();
        assertEquals("Bath Kitchen Living", areas(areaTab(screen.get())));
    }
}
