package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.Element;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sn.shome.testing.StandInApp;

import standin.xmpp.XmppStandInServer;

/**
 * The DEVICE tab's type grid and the AREA tab's area grid: what the service reports shows as
 * cells, and a tap opens the pages of that type or area.
 */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
    private XmppStandInServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        StandInApp.startAndBind();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private <T extends android.support.v4.app.Fragment> T show(T fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void typeGridOpensTheTypesPages() {
        DeviceFragment types = show(new DeviceFragment());
        types.onSettingListShort(types.mNid, types.mDid,
                new ArrayList<>(Arrays.asList(ElemType.Sensor.getCode(), ElemType.ZDY.getCode())));
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = types.getView().findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);

        assertTrue(types.getChildFragment() instanceof AreaFragment2);
        assertEquals(ElemType.ZDY.getCode(),
                types.getChildFragment().getArguments().getString(IntentKey.type.getKeyName()));
    }

    @Test
    public void areaGridLeavesOutAreasWithOnlyHiddenDevices() {
        AreaFragment areas = show(new AreaFragment());
        areas.onGroupListB(areas.mNid, areas.mDid, Arrays.asList(area("1", "Kitchen", false),
                area("2", "Attic", true)));
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = areas.getView().findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.text);
        assertEquals("Kitchen", name.getText().toString());

        grid.performItemClick(null, 0, 0);
        assertTrue(areas.getChildFragment() instanceof AreaViewPage);
        assertEquals("1", areas.getChildFragment().getArguments().getString(IntentKey.areaId.getKeyName()));
    }

    private static AreaDetail area(String id, String name, boolean hidden) {
        Element lamp = new Element();
        lamp.setHidden(hidden);
        AreaDetail area = new AreaDetail();
        area.setId(id);
        area.setName(name);
        area.setAtype("1");
        area.setItems(new ArrayList<>(Arrays.asList(lamp)));
        return area;
    }
}
