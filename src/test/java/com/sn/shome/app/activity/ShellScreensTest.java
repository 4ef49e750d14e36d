package com.sn.shome.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sn.account.login.ConfigMap;
import com.sn.account.login.LoginCallback;
import com.sn.shome.R;
import com.sn.shome.app.activity.zdyScene.VirtualSceneListActivity;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.testing.StandInApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.e_2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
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
        server = StandInApp.startServer();
        StandInApp.freshSession();
    }

    @After
    public void tearDown() {
        // the screens undo their registrations with the process-wide hubs
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        opened.clear();
        // These SmartHomeManager flags are static and outlive a test; the drawer test waits for
        // connected to become TRUE, so a leftover TRUE would let it pass early.
        SmartHomeManager.loaded = false;
        SmartHomeManager.connected = null;
        StandInApp.closeSession();
        server.stop();
        // Only the server-address test creates otherServer; it stays null elsewhere.
        if (otherServer != null) otherServer.stop();
    }

    /** A second server, at the address a test sets. */
    private XmppStandInServer otherServer;

    /**
     * Static, so it holds controllers across the helpers without an instance; tearDown clears it
     * so each test starts empty.
     */
    private static final List<ActivityController<?>> opened =
            new ArrayList<>();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so a screen whose create or resume throws is
        // still torn down; tearDown swallows the RuntimeException if it is already gone.
        opened.add(screen);
        return screen.setup().get();
    }

    /** The screen the activity (or the application) started, opened with the intent it was given. */
    private static Activity next(Context from) {
        // Shadow.extract serves both an Activity and the Application, which is how next follows
        // screens the application context starts.
        ShadowContextWrapper shadow = Shadow.extract(from);
        // The wait's result is ignored: if nothing is started within 10 s, the assertNotNull below
        // fails with the starting class's name.
        StandInApp.idleUntil(() -> shadow.peekNextStartedActivity() != null, 10000);
        Intent intent = shadow.getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        try {
            // The screen class comes from the intent's component name; asSubclass rejects a
            // started class that is not an Activity.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Login loginScreen(String user, String password) {
        Login login = open(Login.class, null);
        ((EditText) login.findViewById(R.id.login_account_auto)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        // The fields are filled before the click, and the screen is returned so callers can
        // inspect its toasts and started intents.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** A stored account logged in, on Main2Activity. */
    private Main2Activity main() {
        // The account must be logged in before Main2Activity opens: a screen opened before the
        // service is bound finishes at once (see the last test).
        StandInApp.loggedIn(server);
        return open(Main2Activity.class, null);
    }

    /** Opens the drawer with the action bar's home button, as a user does, then clicks the item. */
    private static void clickDrawerItem(Main2Activity main, int id) {
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        ArrayList<View> home = new ArrayList<>();
        // The navigation button has no id here, so it is found by its content description; get(0)
        // throws if the toolbar shows none.
        bar.findViewsWithText(home, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        home.get(0).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: the drawer slides as each frame's computeScroll moves it
        assertTrue(StandInApp.idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        }, 3000));
        main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()
                .findViewById(id).performClick();
    }

    @Test
    public void loginWithPasswordReachesMainScreenWithActionBarDrawerAndTabs() {
        server.addAccount(StandInApp.USER, HashUtil.getInstance().md5Hex(StandInApp.PASSWORD));
        server.addGateway(StandInApp.USER, StandInApp.GATEWAY, "Home");
        SmartService service = StandInApp.startAndBind();

        // Login is asynchronous, so next waits for the screen the login starts.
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
        // After login the HOME tab is the one selected, and its HomeFragment fills the tab
        // content.
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        server.addAccount(StandInApp.USER, HashUtil.getInstance().md5Hex(StandInApp.PASSWORD));
        StandInApp.startAndBind();

        Login empty = loginScreen(StandInApp.USER, "");
        // An empty field is refused before anything is sent: the toast is immediate and no screen
        // starts.
        assertEquals(empty.getString(R.string.username_or_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        Login wrong = loginScreen(StandInApp.USER, "wrong");
        // The toast count is taken first so the wait detects the server's refusal, not the earlier
        // empty-field toast.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(StandInApp.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertEquals(wrong.getString(R.string.not_authorized), ShadowToast.getTextOfLatestToast());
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
        // The default is true, so this only passes if logout wrote LOGIN_STATUS as false.
        assertFalse(StandInApp.prefs().getBoolean("LOGIN_STATUS", true));
        assertFalse(service.getSession().isAuthenticated());
    }

    @Test
    public void helpFromTheDrawerShowsTheHelpPage() {
        Main2Activity main = main();
        clickDrawerItem(main, R.id.menu_item_rss);
        HelpActivity help = (HelpActivity) next(main);
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void versionFromTheDrawerShowsTheAppVersionAndTheGatewaysAnswer() {
        Main2Activity main = main();
        // The row is added after the main screen opens but before the click, so the version
        // screen's device-info request finds it.
        server.getAccount(StandInApp.USER).gateways.get(0).addRow("_gwDevinf", "Sver", "V2.1.0", "Upt", "45");
        clickDrawerItem(main, R.id.menu_item_softversion);
        SoftVersionActivity version = (SoftVersionActivity) next(main);
        assertEquals(VhomeApplication.getVersionName(),
                ((TextView) version.findViewById(R.id.menu_version)).getText().toString());
        // the gateway's uptime from its device-info answer
        TextView gateway = version.findViewById(R.id.menu_gw_version);
        // The uptime row "45" is shown as that number followed by the minute string.
        assertTrue(StandInApp.idleUntil(
                () -> ("45" + version.getString(R.string.minute)).equals(gateway.getText().toString()), 10000));
    }

    @Test
    public void theDrawerShowsScenesAndEventsFromTheGatewaysInfoAndOpensTheSceneList() {
        // The account is logged in by hand, not through main(), so the device-info row can be
        // added before Main2Activity opens and asks for it.
        StandInApp.loggedIn(server);
        // the capability comes Base64-encoded, as the gateway sends it
        server.getAccount(StandInApp.USER).gateways.get(0).addRow("_gwDevinf", "Sver", "1.2.3.0",
                "Cap", Base64.getEncoder().encodeToString("{\"t\":\"1\"}".getBytes()));
        Main2Activity main = open(Main2Activity.class, null);
        // the drawer asks for the gateway's info as the main screen opens
        assertTrue(StandInApp.idleUntil(() -> Boolean.TRUE.equals(SmartHomeManager.connected), 10000));
        clickDrawerItem(main, R.id.menu_item_scene);
        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Both scene and blog items become visible once the decoded capability arrives.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.menu_item_scene).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.menu_item_blog).getVisibility());
        assertTrue(next(main) instanceof VirtualSceneListActivity);
    }

    @Test
    public void engineerModeFromTheDrawerOpensTheMonitorTabsSearchPage() {
        Main2Activity main = main();
        main.findViewById(R.id.tab_monitor).performClick();
        assertTrue(StandInApp.idleUntil(() -> main.findViewById(R.id.home_page_loadding_text) != null, 3000));
        TextView state = main.findViewById(R.id.home_page_loadding_text);
        // Before the engineer mode is entered, the monitor tab shows a notice instead of its
        // pages.
        assertEquals(main.getString(R.string.no_auth_add_ipc), state.getText().toString());

        clickDrawerItem(main, R.id.menu_item_engineer_mode);
        RenameActivity engineer = (RenameActivity) next(main);
        ((EditText) engineer.findViewById(R.id.pop_edit)).setText("PASSWORD_PLACEHOLDER");
        // Confirming the entry finishes RenameActivity, and the main screen reloads its open tab.
        engineer.findViewById(R.id.pop_sure).performClick();
        assertTrue(engineer.isFinishing());
        // the open tab reloads as the engineer's: its pages (the search page) instead of the notice
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_viewpager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_viewpager_progress_frame).getVisibility());
    }

    @Test
    public void personInfoChecksTheOldPasswordThenChangesIt() throws Exception {
        Main2Activity main = main();
        XmppStandInServer.Account account = server.getAccount(StandInApp.USER);
        // The server holds the MD5 hex of the password, which PersonInfoActivity fetches into its
        // private expectedPassword field.
        account.independentPassword = HashUtil.getInstance().md5Hex(StandInApp.PASSWORD);
        clickDrawerItem(main, R.id.menu_item_quests);
        PersonInfoActivity info = (PersonInfoActivity) next(main);
        Field expected = PersonInfoActivity.class.getDeclaredField("expectedPassword");
        expected.setAccessible(true);
        // The field is read by reflection, and the test waits until it is non-null so the
        // old-password check compares against the server's value.
        assertTrue(StandInApp.idleUntil(() -> {
            try {
                return expected.get(info) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000));

        ((EditText) info.findViewById(R.id.et_pwd)).setText("wrong");
        ((EditText) info.findViewById(R.id.et_modify_pwd)).setText("newpass1");
        info.findViewById(R.id.info_confirm_btn).performClick();
        // A wrong old password is refused on the screen, with a toast, and the activity stays
        // open.
        assertEquals(info.getString(R.string.toast_password_error), ShadowToast.getTextOfLatestToast());

        ((EditText) info.findViewById(R.id.et_pwd)).setText(StandInApp.PASSWORD);
        info.findViewById(R.id.info_confirm_btn).performClick();
        assertTrue(StandInApp.idleUntil(info::isFinishing, 10000));
        // After the change the server holds the MD5 hex of the new password.
        assertEquals(HashUtil.getInstance().md5Hex("newpass1"), account.independentPassword);
        assertEquals(info.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personInfoShowsTheAccountsProfileFromTheServer() {
        Main2Activity main = main();
        // the profile the login asked for is kept as the account's own record
        assertTrue(StandInApp.idleUntil(
                () -> main.smartService.findDevice(StandInApp.USER + "@xmpp.example").name != null, 10000));
        clickDrawerItem(main, R.id.menu_item_quests);
        PersonInfoActivity info = (PersonInfoActivity) next(main);
        assertEquals(StandInApp.USER, ((EditText) info.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void serverAddressFromLoginRefusesAnEmptyEntryThenConnectsToTheNewAddress() throws Exception {
        otherServer = new XmppStandInServer("xmpp.example");
        // Port 0 lets the server pick a free port, which start returns and the test later types
        // in.
        int port = otherServer.start(0);
        StandInApp.startAndBind();
        Login login = open(Login.class, null);
        // The ServerAddress screen opens only after repeated taps on ip_change; six are enough
        // here.
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.ip_change).performClick();
        }
        ServerAddress address = (ServerAddress) next(login);
        // the page opens behind its password
        ((EditText) address.findViewById(R.id.pop_edit)).setText("PASSWORD_PLACEHOLDER");
        address.findViewById(R.id.pop_sure).performClick();
        // Once the password is accepted, the password layout is hidden and the address fields are
        // shown.
        assertEquals(View.GONE, address.findViewById(R.id.server_pwd_layout).getVisibility());

        EditText portInput = address.findViewById(R.id.server_address_input_port);
        portInput.setText("");
        // The condition is never true, so this only idles 600 ms, letting the next click pass the
        // screen's double-click guard.
        StandInApp.idleUntil(() -> false, 600); // past the screen's double-click guard
        address.findViewById(R.id.server_address_done).performClick();
        // An empty port is refused with a toast, and the screen stays open.
        assertEquals(address.getString(R.string.ip_or_port_null), ShadowToast.getTextOfLatestToast());

        portInput.setText(String.valueOf(port));
        StandInApp.idleUntil(() -> false, 600);
        address.findViewById(R.id.server_address_done).performClick();
        assertTrue(StandInApp.idleUntil(address::isFinishing, 10000));
        // The default is 0, so this passes only if the new port was written to preferences.
        assertEquals(port, StandInApp.prefs().getInt("XMPP_PORT", 0));
        // The screen reconnects the service's session to the new server before it finishes.
        assertTrue(address.smartService.getSession().getXmppConnection().isConnected());
    }

    @Test
    public void aLoginFromAnotherPhoneShowsTheConflictThenEndsAtLogin() throws Exception {
        Main2Activity main = main();
        aa otherPhone = new aa(new e_2("xmpp.example", "127.0.0.1:" + server.getPort()));
        otherPhone.y();
        ConfigMap details = new ConfigMap();
        details.setModel("Tablet");
        otherPhone.a(StandInApp.USER, HashUtil.getInstance().md5Hex(StandInApp.PASSWORD), "Smart", details,
                LoginCallback.First);

        // Main2Activity starts the prompt from the application's context
        AccountConflict conflict = (AccountConflict) next(main.getApplication());
        // The prompt names the other login's model, which the test set to "Tablet" in its
        // ConfigMap.
        assertTrue(((TextView) conflict.findViewById(R.id.prompt_msg)).getText().toString().contains("Tablet"));
        // The conflict also ends this phone's authenticated session.
        assertTrue(StandInApp.idleUntil(() -> !main.smartService.getSession().isAuthenticated(), 10000));

        conflict.findViewById(R.id.prompt_btn_right).performClick();
        // The prompt's right button leads to Login and finishes the main screen behind it.
        assertEquals(Login.class, next(conflict).getClass());
        assertTrue(main.isFinishing());
        otherPhone.k();
    }

    @Test
    public void theOtherShellScreensOpen() {
        StandInApp.startAndBind();
        Intent engineer = new Intent().putExtra(IntentKey.type.getKeyName(), 254)
                .putExtra(IntentKey.value.getKeyName(), "002396");
        // (MainActivity, the older tab screen nothing starts, is left out: Robolectric's TabHost
        // keeps its tabs without indicator views)
        Class<?>[] screens = {RenameActivity.class, DBEncryption.class, ClipImageActivity.class};
        Intent[] intents = {engineer, new Intent().putExtra("en_enable", true),
                new Intent().putExtra(IntentKey.value.getKeyName(), "")};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class),
                    intents[i].setClass(RuntimeEnvironment.getApplication(), screens[i]));
            // A non-null decor view shows that creation got past setting the content.
            assertNotNull(screens[i].getSimpleName(), screen.getWindow().getDecorView());
        }
    }

    @Test
    public void aScreenOpenedBeforeTheServiceIsBoundRestartsTheAppFromItsLauncher() {
        // No service is bound in this test, so Main2Activity finishes as it opens and starts
        // AppStartActivity instead.
        Main2Activity main = open(Main2Activity.class, null);
        assertTrue(main.isFinishing());
        assertEquals(AppStartActivity.class, next(main).getClass());
    }
}
