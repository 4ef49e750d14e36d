package com.sn.shome.app.fragment.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.fragment.AreaFragment2;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.entity.ExtraMap;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.testing.StandInApp;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.xmpp.XmppStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelsTest {
    private XmppStandInServer server;
    private XmppStandInServer.Gateway gateway;
    private Main2Activity main;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServer();
        SmartService service = StandInApp.loggedIn(server);
        gateway = server.getAccount(StandInApp.USER).gateways.get(0);
        main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An element as the gateway describes it (elem/view/cmd), read the way AreaDetail reads it. */
    private static Element element(String xml) throws Exception {
        Element e = new Element();
        e.loadFromXml(new org.c.b.g().a(new StringReader(xml)).c());
        return e;
    }

    /** Opens the element's panel as a tap on its row does: HOME's type pages, then UiFactory. */
    private Fragment open(Element e, String areaId) {
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        AreaFragment2 pages = new AreaFragment2();
        Bundle typeArgs = new Bundle();
        typeArgs.putString(IntentKey.type.getKeyName(), e.getEtype());
        pages.setArguments(typeArgs);
        home.replaceChildFragment(pages);
        shadowOf(Looper.getMainLooper()).idle();
        // the bundle SensorListFragment.buildElemBundle makes for a row
        Bundle row = new Bundle();
        row.putString(IntentKey.nid.getKeyName(), pages.mNid);
        row.putString(IntentKey.did.getKeyName(), pages.mDid);
        row.putString(IntentKey.type.getKeyName(), e.getEtype());
        row.putString(IntentKey.epid.getKeyName(), e.getEpid());
        row.putString(IntentKey.areaId.getKeyName(), areaId);
        row.putString(IntentKey.title.getKeyName(), e.getName());
        row.putSerializable(IntentKey.value.getKeyName(), new ExtraMap());
        pages.onBundleData(row, e);
        shadowOf(Looper.getMainLooper()).idle();
        return pages.getChildFragment();
    }

    private Map<String, String> eps(String epid, String oid) {
        for (Map<String, String> row : gateway.table("eps")) {
            if (epid.equals(row.get("epid")) && oid.equals(row.get("oid"))) return row;
        }
        return null;
    }

    @Test
    public void switchTurnsOnAndShowsIt() throws Exception {
        gateway.addRow("eps", "epid", "5", "oid", "1", "val", "0");
        Element lamp = element("<elem id=\"5\"><view etype=\"02\" name=\"Lamp\"/><cmd epid=\"5\" ctype=\"1\" rw=\"0\">"
                + "<mcmd><i id=\"1\" name=\"Power\" oid=\"1\" val=\"1\" dtype=\"2\"/></mcmd></cmd></elem>");
        Fragment panel = open(lamp, "1");
        assertTrue(String.valueOf(panel), panel instanceof CtrlType1Fragment);
        panel.getView().findViewById(R.id.img_cmd).performClick();
        assertTrue(StandInApp.idleUntil(() -> "1".equals(eps("5", "1").get("val")), 5000));
        // the gateway's answer is the state the panel shows
        CtrlType1Fragment sw = (CtrlType1Fragment) panel;
        assertTrue(StandInApp.idleUntil(() -> "1".equals(sw.mStates.get("5-1")), 5000));
        assertEquals(IconResolver.getCmdIconIdByType(main, "02", "1"),
                shadowOf(((ImageView) panel.getView().findViewById(R.id.img_cmd)).getDrawable()).getCreatedFromResId());
    }
}
