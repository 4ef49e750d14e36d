/*
 * Builds device rows without an activity: each row widget gets an Element and updates a bare
 * FrameLayout cell from a map of reported states keyed by CommandUtils.joinKey(epid, ctype).
 * update returns the state it shows, 1 when the key holds "1" and 0 when the key is absent. It
 * also wires the cell's image so that a click reports through ListWidget.CommandListener. The last
 * test hands one cell to two different row widgets in turn, as a reused list cell would be.
 */
package com.sn.shome.app.widgets.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The inline switch of a device row: it shows the reported state, and a tap sends the opposite
 * command (open "1", close "0").
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchRowTest {

    /**
     * Holds what the listener last heard: [0] is the state argument and [1] is the command. It is
     * shared by every row a test builds, so each test reads it only after its own click.
     */
    private final String[] sent = new String[2];

    private CheckBoxWidget row(Element lamp) {
        CheckBoxWidget row = new CheckBoxWidget(RuntimeEnvironment.getApplication(), lamp);
        row.setListener(new ListWidget.CommandListener() {
            @Override
            public void onCommand(Element device, String state, String command) {
                sent[0] = state;
                sent[1] = command;
            }
        });
        return row;
    }

    @Test
    public void anOpenDeviceShowsOnAndATapClosesIt() {
        Element lamp = new Element();
        lamp.setEpid("5");
        lamp.setCtype("1");
        Map<String, String> states = new HashMap<>();
        // The key is built from the lamp's own epid "5" and ctype "1", which is the pair the row
        // looks up, so the row sees the reported value "1".
        states.put(CommandUtils.joinKey("5", "1"), "1");
        FrameLayout cell = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(1, row(lamp).update(cell, states));
        cell.findViewById(R.id.checkboximg).performClick();

        // The click only sends the command, so the image still shows the reported open state.
        assertTrue(cell.findViewById(R.id.checkboximg).isSelected());
        assertEquals("0", sent[1]);
    }

    @Test
    public void aDeviceWithNoReportShowsOffAndATapOpensIt() {
        Element lamp = new Element();
        lamp.setEpid("5");
        lamp.setCtype("1");
        FrameLayout cell = new FrameLayout(RuntimeEnvironment.getApplication());

        // With an empty map the lamp has no key: update returns 0, the image is left unselected,
        // and a tap sends "1" as both state and command.
        assertEquals(0, row(lamp).update(cell, new HashMap<String, String>()));
        cell.findViewById(R.id.checkboximg).performClick();

        assertFalse(cell.findViewById(R.id.checkboximg).isSelected());
        assertEquals("1", sent[0]);
        assertEquals("1", sent[1]);
    }

    @Test
    public void anAlarmRowsCloseImageSendsClose() {
        Element host = new Element();
        host.setEpid("9");
        ArmListItem row = new ArmListItem(RuntimeEnvironment.getApplication(), host);
        // Only the state argument is kept; the alarm row's close image is expected to send "2".
        row.setListener((device, state, command) -> sent[0] = state);
        FrameLayout cell = new FrameLayout(RuntimeEnvironment.getApplication());

        row.update(cell, new HashMap<String, String>());
        cell.findViewById(R.id.imageview_close).performClick();

        assertEquals("2", sent[0]);
    }

    @Test
    public void aCellLastHoldingAnAlarmRowShowsTheSwitch() {
        Element host = new Element();
        host.setEpid("9");
        Element lamp = new Element();
        lamp.setEpid("5");
        lamp.setCtype("1");
        Map<String, String> states = new HashMap<>();
        states.put(CommandUtils.joinKey("5", "1"), "1");
        FrameLayout cell = new FrameLayout(RuntimeEnvironment.getApplication());
        // The cell first receives an ArmListItem's views. The CheckBoxWidget update below must
        // still produce a working checkboximg in that same cell.
        new ArmListItem(RuntimeEnvironment.getApplication(), host).update(cell, states);

        assertEquals(1, row(lamp).update(cell, states));
        assertTrue(cell.findViewById(R.id.checkboximg).isSelected());
    }
}
