/*
 * Runs one XMPP connect attempt for the XmppManager controller as a vip-priority task. run() stops
 * early if the controller is already connected to an unchanged host. Otherwise it builds a new
 * connection when none exists or the host changed, checks the active network, registers listeners
 * through the controller, picks the login mode from preferences and calls connection.y(). On
 * success it saves the service name, notifies listeners and calls initAfterConnect, which
 * registers providers and, when authenticated, compares account names before announcing presence.
 * Failures go out through NetworkEvents, and the finally block decides whether to call
 * connection.k() and resumeGateway before pauseGateway runs.
 */
package com.sn.shome.lib.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.providers.ConfigProvider;
import com.sn.shome.lib.providers.ContactListProvider;
import com.sn.shome.lib.providers.FileProvider;
import com.sn.shome.lib.providers.GatewayProvider;
import com.sn.shome.lib.providers.HttpIqProvider;
import com.sn.shome.lib.providers.PasswordProvider;
import com.sn.shome.lib.providers.ProfileProvider;
import com.sn.shome.lib.providers.TicketProvider;
import com.sn.shome.lib.providers.VCardPhotoProvider;
import com.sn.shome.lib.providers.VersionProvider;
import com.sn.shome.lib.comment.parser.CommentListParser;
import com.sn.shome.lib.iq.provider.IqParser;
import com.sn.shome.lib.iq.provider.LocationProvider;
import com.sn.shome.lib.xml.ScheduleParser;
import com.sn.shome.lib.g.a.provider.DataProvider;
import com.sn.shome.lib.g.a.provider.LoaderProvider;
import com.sn.shome.lib.g.a.provider.PhoneProvider;
import com.sn.shome.lib.g.a.provider.PhotoProvider;
import com.sn.shome.lib.g.a.provider.UrlProvider;
import com.sn.shome.lib.xml.providers.AlarmDeviceIqProvider;
import com.sn.shome.lib.xml.providers.DataIqProvider;
import com.sn.shome.lib.xml.providers.DeviceExtensionProvider;
import com.sn.shome.lib.xml.providers.DeviceStatusProvider;
import com.sn.shome.lib.xml.providers.PrivateDataIqProvider;
import com.sn.shome.lib.xml.providers.SubdeviceUpProvider;
import com.sn.shome.lib.xmpp.provider.ObjectProvider;
import com.sn.shome.lib.xmpp.provider.SessionProvider;
import com.sn.shome.lib.xmpp.provider.SubDeviceProvider;
import com.sn.shome.lib.parse.provider.alarm.VisitorProvider;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.StringUtils;
import com.sn.debug.DebugTracer;

import org.jivesoftware.a.c.d;
import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.h;
import org.jivesoftware.smack.d.c;
import org.jivesoftware.smack.e_2;

public class ConnectTask extends BaseTask {
    private static final String TAG = ConnectTask.class.getCanonicalName();
    private XmppManager controller;
    private aa connection;

    private SharedPreferences preferences;

    public ConnectTask(XmppManager controller) {
        // The tag is computed from ConnectTask.class alone, with no per-instance input, replacing
        // the one set by the initializer.
        super.tag = StringUtils.sha1ForClass(ConnectTask.class);
        super.setPriority(TaskPriority.vip);
        this.controller = controller;
        // May be null at this point; run() builds one in that case and stores it back on the
        // controller.
        this.connection = controller.getXmppConnection();
        // Read in run() for the LOGIN_MODE value.
        this.preferences = PrefsUtils.getPreferences("nexuc_preferences");
    }

    private void initAfterConnect() {

        // Session preparation and passing the controller's smack connection to connection.a come
        // before provider registration and before any presence or info request below.
        controller.prepareSession();

        connection.a(controller.getSmackConnection());
        registerIqProviders();

        registerMessageExtensions();

        // Only an authenticated session compares account names and announces presence; keepAlive
        // at the end runs in either case, except on the mismatch path that returns early.
        if (controller.isAuthenticated()) {
            String name = connection.b();

            String name2 = controller.getSmartService().getAccountName();
            if (name2 != null && !"".equals(name2)) {
                // A stored account name that differs from connection.b() leads to connection.k(),
                // a state refresh with the new name, and a return that skips presence and
                // keepAlive.
                if (!name2.equals(name)) {
                    connection.k();
                    controller.getSmartService().refreshAccountState(name);
                    return;
                }
            } else {
                // No stored name yet: the name from connection.b() is adopted and the steps below
                // continue.
                controller.getSmartService().refreshAccountState(name);
            }

            // Presence, device info and personal info are sent only when the account store reports
            // an account; otherwise only a debug line is logged.
            if (!controller.getSmartService().hasAccount()) {
                LogUtils.debug(TAG, "connect init:db is not decrypted.");
            } else {
                com.sn.shome.lib.utils.LogUtils.debug(TAG, "connect init:" + "is released?" + true + ";" + "has decrypted?" + controller.getSmartService().hasAccount());
                controller.getSmartService().getEntityCount();
                controller.setPresence(h.b_2.available);
                controller.reportDeviceInfo();
                controller.getPersonalInfo();
            }
        }

        controller.keepAlive();
    }

    // IQ providers, keyed by element name and namespace
    private void registerIqProviders() {
        // Many custom namespaces share the element name q, so the namespace alone tells them
        // apart; for example q in nq:roster goes to GatewayProvider and q in nq:pwd to
        // PasswordProvider.
        c.a().a("ping", "urn:xmpp:ping", new org.jivesoftware.a.b.b.a_2());
        c.a().a("vCard", "vcard-temp", new VCardPhotoProvider());
        c.a().a("open", "http://nexuc.com/p/http", new HttpIqProvider());
        c.a().a("si", "http://jabber.org/protocol/si", new d());
        c.a().a("q", "nq:roster", new GatewayProvider());
        c.a().a("q", "nq:privfile", new FileProvider());
        c.a().a("q", "nq:privdata", new ConfigProvider());
        c.a().a("q", "nq:mucx", new ContactListProvider());
        c.a().a("q", "nq:profile", new ProfileProvider());
        c.a().a("q", "nq:pwd", new PasswordProvider());

        c.a().a("q", "nq:version", new VersionProvider());
        c.a().a("q", "nq:m-p", new IqParser());
        c.a().a("q", "nq:netIPC", new CommentListParser());

        c.a().a("q", "nq:location", new LocationProvider());
        c.a().a("q", "nq:ticket", new TicketProvider());
        c.a().a("q", "nq:sensor:data", new ScheduleParser());
    }

    // packet extension providers, keyed by element name and namespace
    private void registerMessageExtensions() {
        c.a().b("delay", "urn:xmpp:delay", new org.jivesoftware.a.c.b_2());
        c.a().b("x", "jabber:x:data", new org.jivesoftware.a.c.a_2());
        c.a().b("data", "urn:xmpp:bob", new DataProvider());
        c.a().b("x", "nq:preview", new ObjectProvider());

        c.a().b("x", "jabber:x:oob", new UrlProvider());
        c.a().b("e", "ne:card", new PhotoProvider());
        c.a().b("e", "ne:conflict", new LoaderProvider());
        c.a().b("e", "ne:bind", new PhoneProvider());

        c.a().b("e", "ne:m-p", new DeviceExtensionProvider());

        c.a().b("e", "ne:m-op", new DataIqProvider());

        c.a().b("e", "ne:m-up", new SubdeviceUpProvider());

        c.a().b("e", "ne:m-s", new AlarmDeviceIqProvider());
        c.a().b("e", "ne:m-rs", new PrivateDataIqProvider());
        c.a().b("e", "ne:mucx", new DeviceStatusProvider());

        c.a().b("e", "ne:devmove", new SubDeviceProvider());
        c.a().b("e", "ne:netIPC", new SessionProvider());

        c.a().b("e", "ne:ess_visitor", new VisitorProvider());
        // ne:m-s and ne:m-as both map to AlarmDeviceIqProvider, each registration with its own
        // instance.
        c.a().b("e", "ne:m-as", new AlarmDeviceIqProvider());
    }

    public static class NoopListener implements org.jivesoftware.a.b.a_2 {}

    @Override
    public String getTag() {
        return super.tag;
    }

    @Override
    public void run() {
        String loggedError = null; // 返回错误信息
        // Set true only after a successful connect; while it stays false, the finally block checks
        // connection.f(), may call connection.k(), and calls resumeGateway.
        boolean isKeepAliveStopped = false;

        LogUtils.debug(TAG, "ConnectTask.run...");

        NetworkEvents events = NetworkEvents.getInstance();
        SmartService smartService = controller.getSmartService();

        // Connected to the same host: nothing is rebuilt, the gateway is paused and listeners get
        // notifyAlreadyConnected.
        if (controller.isConnected() && !controller.isHostChanged()) {
            controller.pauseGateway();
            LogUtils.debug(TAG, "XMPP connected already");
            events.notifyAlreadyConnected(); // since connected
        } else {
            // The auto-login flag stays true during the attempt; it is cleared before the
            // no-network throw, after a successful connect, and again in the finally block.
            controller.setAutoLogin(true);
            // Both branches do the same work: a fresh connection is built from the controller's
            // config, stored on the controller, and the host is marked as not yet saved.
            if (connection == null) {
                e_2 config = controller.buildConnectionConfig();
                connection = new aa(config);
                controller.setXmppConnection(connection);
                controller.setHostSaved(false);
            } else if (controller.isHostChanged()) {
                e_2 config = controller.buildConnectionConfig();
                connection = new aa(config);
                controller.setXmppConnection(connection);
                controller.setHostSaved(false);
            }

            try {
                ConnectivityManager cm = (ConnectivityManager) smartService
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo i = cm.getActiveNetworkInfo();
                // No active network or one that is not connected: the exception thrown carries the
                // message network disabled, which the catch checks to skip startReconnection.
                if (i == null || !i.isConnected()) {
                    controller.setAutoLogin(false);
                    throw new ab("network disabled");
                }

                controller.acceptDevice();
                controller.acceptPing();
                controller.acceptPingAck();

                controller.registerNotificationListener();

                controller.acceptGwInfo();

                // LOGIN_MODE 0 or any unknown value selects Common, and 1 or 2 selects
                // ThirdPartyLogin; for example a stored 5 falls to the default branch and uses
                // Common.
                int loginMode = preferences.getInt("LOGIN_MODE", 0);
                switch (loginMode) {
                case 0:
                    connection.a(aa.a_2.Common);
                    break;
                case 1:
                case 2:
                    connection.a(aa.a_2.ThirdPartyLogin);
                    break;
                default:
                    connection.a(aa.a_2.Common);
                    break;
                }

                com.sn.shome.lib.utils.LogUtils.error(TAG, "start connect()");
                // If connection.y() throws, none of the success steps below run and control goes
                // to the matching catch.
                connection.y();

                // Success path: the service name from connection.b() is saved, auto-login is
                // cleared and controller.interruptReconnection is called before listeners hear
                // notifyConnected.
                controller.saveServiceName(connection.b());
                controller.setAutoLogin(false);
                controller.interruptReconnection();

                String s = connection.C();
                // connection.C() may return null, in which case no name-change notice is sent.
                if (s != null)
                    StateListenerHub.getInstance().notifyNameChanged(s);
                LogUtils.debug(TAG, "XMPP connected successfully");
                events.notifyConnected();
                // once connected, the cleanup below leaves the connection alone
                isKeepAliveStopped = true;
                initAfterConnect();
            } catch (ab xee) {
                xee.printStackTrace();
                DebugTracer.getInstance().log("SmackConnect", "#App ConnectTask error : " + xee.toString());
                // connection.k() is called on every failure of this type, including the no-network
                // case thrown above.
                connection.k();

                // startReconnection is called only when the failure did not come from the local
                // network check, so a missing network does not start reconnection from here.
                if (!xee.getMessage().equals("network disabled")) {
                    LogUtils.error("NHO", "net is ok,connectTask startReconnectionThread");
                    controller.startReconnection();
                }

                loggedError = smartService.describeConnectionError(xee);
                events.notifyError(loggedError);
            } catch (Exception eex) {
                eex.printStackTrace();
                loggedError = smartService.getString(com.sn.shome.lib.Resources2.Strings.remote_server_error);
                events.notifyError(loggedError);
            } finally {
                // The nested try keeps pauseGateway running even if the cleanup calls throw; such
                // an exception is only logged.
                try {
                    controller.setAutoLogin(false);

                    if (!isKeepAliveStopped) {
                        // check the state of connection

                        if (connection.f()) {
                            // After a failed attempt where connection.f() holds, the log reports
                            // connected but not authenticated, and connection.k() is called before
                            // the gateway resumes.
                            LogUtils.error(TAG, "connection[ " + connection.e()
                                    + " ] connected = true,authenticated=false");
                            connection.k();
                        }
                        controller.resumeGateway();
                    }
                } catch (Exception ex) {
                    LogUtils.debug(TAG, ex.getMessage() + "");
                } finally {
                    // Runs on every path through this branch, including right after resumeGateway
                    // above, so the gateway always ends paused.
                    controller.pauseGateway();
                }
            }
        }

    }

}
