/*
 * Each test builds one bottom-sheet activity from an intent keyed with IntentKey names and checks
 * what it returns or starts: the shadow's result code and result intent, or the next started
 * activity. A server is started and the services bound before every test and the server stopped
 * after it; items and intent are plain helpers.
 */
package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;


import com.sn.shome.R;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.AreaDetail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sn.shome.testing.StandInApp;

import standin.xmpp.XmppStandInServer;

/**
 * The bottom sheets other screens open: the list selector, the long-press menu and its icon choice.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomMenusTest {

    // The services start and bind as on a device, so the screens find SmartService and stay open.
    private XmppStandInServer server;

    @Before
    public void bindSmartService() throws Exception {
        server = StandInApp.startServer();
        StandInApp.startAndBind();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static ArrayList<String> items(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    @Test
    public void singleChoiceReturnsTheTappedItem() {
        Intent i = intent(BottomListSelector.class);
        i.putExtra(IntentKey.title.getKeyName(), "Delay");
        i.putStringArrayListExtra(IntentKey.value.getKeyName(), items("0 s", "5 s", "10 s"));
        BottomListSelector a = Robolectric.buildActivity(BottomListSelector.class, i).setup().get();

        ListView list = a.findViewById(R.id.bottom_selector_list);
        // Position 2 is tapped with no view; the result carries the index as value and the tapped
        // text under the title key, and the sheet closes.
        list.performItemClick(null, 2, 2);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(2, result.getIntExtra(IntentKey.value.getKeyName(), -1));
        assertEquals("10 s", result.getStringExtra(IntentKey.title.getKeyName()));
    }

    @Test
    public void multipleChoiceJoinsTheChosenItemsOnConfirm() {
        Intent i = intent(BottomListSelector.class);
        i.putStringArrayListExtra(IntentKey.value.getKeyName(), items("A", "B", "C"));
        // Type 254 gives the multiple-choice mode and record lists the indexes already chosen,
        // here 0; tapping index 2 adds C without closing, and confirming joins the chosen items
        // with a bar before each one: "|A|C".
        i.putExtra(IntentKey.type.getKeyName(), 254);
        i.putIntegerArrayListExtra(IntentKey.record.getKeyName(), new ArrayList<>(Arrays.asList(0)));
        BottomListSelector a = Robolectric.buildActivity(BottomListSelector.class, i).setup().get();

        ((ListView) a.findViewById(R.id.bottom_selector_list)).performItemClick(null, 2, 2);
        assertTrue(!a.isFinishing());
        a.findViewById(R.id.bottom_selector_sure).performClick();

        assertEquals("|A|C", shadowOf(a).getResultIntent().getStringExtra(IntentKey.title.getKeyName()));
    }

    @Test
    public void menuWithoutRecordCloses() {
        // An intent with no record extra at all makes the menu finish during setup.
        BottomMenuActivity a = Robolectric.buildActivity(BottomMenuActivity.class, intent(BottomMenuActivity.class))
                .setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void renameForwardsTheRecordToTheRenameScreen() {
        AreaDetail area = new AreaDetail();
        Intent i = intent(BottomMenuActivity.class);
        i.putExtra(IntentKey.record.getKeyName(), area);
        // Type 255 and the AreaDetail record are what must be forwarded to RenameActivity.
        i.putExtra(IntentKey.type.getKeyName(), 255);
        BottomMenuActivity a = Robolectric.buildActivity(BottomMenuActivity.class, i).setup().get();

        a.findViewById(R.id.menu_rename).performClick();

        // Robolectric records started activities instead of launching them, so the next one is
        // read from the shadow.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RenameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(255, next.getIntExtra(IntentKey.type.getKeyName(), 0));
        assertTrue(next.getSerializableExtra(IntentKey.record.getKeyName()) instanceof AreaDetail);
    }

    @Test
    public void changeIconOffersTheAreaIconsAndReturnsTheChosenOne() {
        Intent i = intent(ChangeIconBottomMenuActivity.class);
        i.putExtra(IntentKey.record.getKeyName(), new AreaDetail());
        ChangeIconBottomMenuActivity menu = Robolectric.buildActivity(ChangeIconBottomMenuActivity.class, i)
                .setup().get();
        menu.findViewById(R.id.menu_select_icon).performClick();
        // The select-icon button starts an activity with type 1; the test then builds
        // SelectIconResActivity from that very intent.
        Intent select = shadowOf(menu).getNextStartedActivity();
        assertEquals(1, select.getIntExtra(IntentKey.type.getKeyName(), 0));

        SelectIconResActivity icons = Robolectric.buildActivity(SelectIconResActivity.class, select).setup().get();
        GridView grid = icons.findViewById(R.id.save_img_grid);
        // Tapping position 1 of the 35 icons and confirming returns "2", one more than the
        // position.
        assertEquals(35, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        icons.findViewById(R.id.save_sure).performClick();

        assertEquals("2", shadowOf(icons).getResultIntent().getStringExtra(IntentKey.value.getKeyName()));
    }
}
