package com.sn.shome.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.widgets.HomeItem;
import com.sn.shome.testing.StandInApp;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.xmpp.XmppStandInServer;

/**
 * The HOME tab: the device types the gateway reports fill the dashboard's device grid, and a tap
 * opens that type's pages inside the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    private XmppStandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInApp.startServer();
        StandInApp.startAndBind();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportedTypesFillTheDeviceGridAndATapOpensTheirPages() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        HomeItem devices = home.getView().findViewById(R.id.homeitem_device);
        assertEquals(main.getString(R.string.main_device),
                ((TextView) devices.findViewById(R.id.title)).getText().toString());

        home.onSettingListShort(home.mNid, home.mDid, new ArrayList<>(Arrays.asList(ElemType.ZDY.getCode())));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = devices.findViewById(R.id.viewpage);
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.getChildFragment() instanceof AreaFragment2);
    }
}
