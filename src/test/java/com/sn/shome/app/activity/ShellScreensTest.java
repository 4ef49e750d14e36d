package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.xmpp.XmppStandInServer;

/**
 * The shell screens against the XMPP stand-in: Login (password mode) into Main2Activity with its
 * action bar, drawer and tabs, and the drawer's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    private XmppStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInApp.startServerAnew();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started, opened with the intent it was given. */
    private static Activity next(Activity from) {
        StandInApp.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Login loginScreen(String user, String password) {
        Login login = open(Login.class, null);
        ((EditText) login.findViewById(R.id.login_account_auto)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** A stored account logged in, on Main2Activity. */
    private Main2Activity main() {
        StandInApp.loggedIn(server);
        return open(Main2Activity.class, null);
    }

    private static void clickDrawerItem(Main2Activity main, int id) {
        main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()
                .findViewById(id).performClick();
    }

    @Test
    public void loginWithPasswordReachesMainScreenWithActionBarDrawerAndTabs() {
        server.addAccount(StandInApp.USER, HashUtil.getInstance().md5Hex(StandInApp.PASSWORD));
        server.addGateway(StandInApp.USER, StandInApp.GATEWAY, "Home");
        SmartService service = StandInApp.startAndBind();

        Activity screen = next(loginScreen(StandInApp.USER, StandInApp.PASSWORD));
        assertEquals(Main2Activity.class, screen.getClass());
        assertTrue(service.getSession().isAuthenticated());

        Main2Activity main = (Main2Activity) screen;
        assertTrue(main.getSupportActionBar().isShowing());
        assertNotNull(main.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title));
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
        for (int tab : new int[] {R.id.tab_area, R.id.tab_device, R.id.tab_home, R.id.tab_common, R.id.tab_monitor}) {
            assertNotNull(main.findViewById(tab));
        }
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        server.addAccount(StandInApp.USER, HashUtil.getInstance().md5Hex(StandInApp.PASSWORD));
        StandInApp.startAndBind();

        Login empty = loginScreen(StandInApp.USER, "");
        assertEquals(empty.getString(R.string.username_or_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        Login wrong = loginScreen(StandInApp.USER, "wrong");
        int toasts = ShadowToast.shownToastCount();
        assertTrue(StandInApp.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void logOutFromTheDrawerEndsAtLogin() {
        Main2Activity main = main();
        SmartService service = main.smartService;
        clickDrawerItem(main, R.id.menu_item_login_out);
        assertEquals(Login.class, next(main).getClass());
        assertTrue(main.isFinishing());
        assertFalse(StandInApp.prefs().getBoolean("LOGIN_STATUS", true));
        assertFalse(service.getSession().isAuthenticated());
    }

    @Test
    public void helpFromTheDrawerShowsTheHelpPage() {
        Main2Activity main = main();
        clickDrawerItem(main, R.id.menu_item_rss);
        HelpActivity help = (HelpActivity) next(main);
        assertEquals("file:///android_asset/help.html",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void versionFromTheDrawerShowsTheAppVersion() {
        Main2Activity main = main();
        clickDrawerItem(main, R.id.menu_item_softversion);
        SoftVersionActivity version = (SoftVersionActivity) next(main);
        assertEquals(com.sn.shome.lib.ui.VhomeApplication.getVersionName(),
                ((TextView) version.findViewById(R.id.menu_version)).getText().toString());
    }
}
