/*
 * Each test opens BottomNumActivity or BottomCtrlCmdActivity from an intent whose record extra is
 * a list of CommandSet built by set, and checks which views are enabled, visible or finishing. As
 * in the other screen tests, a server is started and the services bound first.
 */
package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.CommandSet;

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
 * The number pad and the two-level command menu the control panels open.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomPanelsTest {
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

    /**
     * Ids are the given values and each name is value, dash, nick and value, e.g. set("Mode", "1",
     * "2") gives ids [1, 2] and names [1-Mode1, 2-Mode2].
     */
    private static CommandSet set(String nick, String... values) {
        CommandSet set = new CommandSet();
        set.setNick(nick);
        set.setIds(new ArrayList<>(Arrays.asList(values)));
        ArrayList<String> names = new ArrayList<>();
        for (String v : values) names.add(v + "-" + nick + v);
        set.setNames(names);
        return set;
    }

    @Test
    public void numberPadEnablesOnlyTheDigitsThatHaveCommands() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomNumActivity.class);
        i.putExtra(IntentKey.record.getKeyName(), new ArrayList<>(Arrays.asList(set("Ch", "3"), set("Ch", "7"))));
        // The clz extra lists the digits that have commands, here 3 and 7, matching the two sets;
        // other digits such as 5 stay disabled.
        i.putExtra(IntentKey.clz.getKeyName(), new ArrayList<>(Arrays.asList(3, 7)));
        BottomNumActivity pad = Robolectric.buildActivity(BottomNumActivity.class, i).setup().get();

        assertTrue(pad.findViewById(R.id.num_3).isEnabled());
        assertTrue(pad.findViewById(R.id.num_7).isEnabled());
        assertFalse(pad.findViewById(R.id.num_5).isEnabled());
        assertFalse(pad.isFinishing());
    }

    @Test
    public void numberPadWithoutCommandsCloses() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomNumActivity.class);
        // An intent with neither record nor clz makes the pad finish during setup.
        BottomNumActivity pad = Robolectric.buildActivity(BottomNumActivity.class, i).setup().get();
        assertTrue(pad.isFinishing());
    }

    @Test
    public void commandWithSeveralValuesOpensItsValueList() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomCtrlCmdActivity.class);
        i.putExtra(IntentKey.type.getKeyName(), 1);
        i.putExtra(IntentKey.record.getKeyName(), new ArrayList<>(Arrays.asList(set("Mode", "1", "2"))));
        BottomCtrlCmdActivity menu = Robolectric.buildActivity(BottomCtrlCmdActivity.class, i).setup().get();

        GridView top = menu.findViewById(R.id.bottom_grid);
        // The item view is built by the adapter and never added to the grid, so the click reaches
        // only a listener set on that text view.
        TextView mode = top.getAdapter().getView(0, null, top).findViewById(R.id.menu_sub_text);
        assertEquals("Mode", mode.getText().toString());
        mode.performClick();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_sub_layout).getVisibility());
        GridView values = menu.findViewById(R.id.bottom_sub_grid);
        // Two values in the one set give two cells; the second shows "Mode2", the text after the
        // dash of "2-Mode2".
        assertEquals(2, values.getAdapter().getCount());
        TextView second = values.getAdapter().getView(1, null, values).findViewById(R.id.menu_top_text);
        assertEquals("Mode2", second.getText().toString());

        menu.findViewById(R.id.bottom_sub_back).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_top_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.bottom_sub_layout).getVisibility());
    }
}
