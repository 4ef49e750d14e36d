/*
 * Logs a user in through the form of connection.a that takes an extra argument 1, as a
 * vip-priority task. Unlike LoginTask, run() has no already-authenticated check, saves through
 * saveTokenLogin, and passes the password to the success and error notifications. On success it
 * runs initAfterLogin, keepAlive and syncData; on a failure of type ab it still calls keepAlive
 * but never reconnect; pauseGateway runs on every exit.
 */
package com.sn.shome.lib.connect;

import com.sn.account.login.ConfigMap;
import com.sn.account.login.LoginCallback;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;
import com.sn.shome.lib.entity.handler.JidUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.h;

public class TencentLoginTask extends BaseTask {
    private static final String TAG = TencentLoginTask.class.getCanonicalName();
    private XmppManager controller;
    private String username;
    private String password;
    private ConfigMap options = new ConfigMap();
    private LoginCallback callback;
    private String token;
    private String ticket;

    public TencentLoginTask(XmppManager controller, String username, String password,
            ConfigMap options, LoginCallback callback) {
        // The tag depends on username and password as well as the class.
        super.tag = StringUtils.sha1ForClass(TencentLoginTask.class, username, password);
        super.setPriority(TaskPriority.vip);
        this.controller = controller;
        this.username = username;
        this.password = password;
        // Options are taken through copyFrom into a ConfigMap this task creates, not stored by
        // reference.
        this.options.copyFrom(options);
        this.callback = callback;
    }

    private void initAfterLogin() {
        if (!controller.getSmartService().hasAccount()) {
            LogUtils.debug(TAG, "login:db is not decrypted.");
        } else {
            String name2 = controller.getSmartService().getAccountName();
            if (name2 != null && !"".equals(name2)) {
                // token comes from run(); a mismatch with the stored name leads to connection.k(),
                // a refresh with token and a return before presence is sent.
                if (!name2.equals(token)) {
                    controller.getXmppConnection().k();
                    controller.getSmartService().refreshAccountState(token);
                    return;
                }
            } else {
                controller.getSmartService().refreshAccountState(token);
            }

            com.sn.shome.lib.utils.LogUtils.debug(TAG,
                    "login init:" + "is released?" + true + ";" + "has decrypted?"
                            + controller.getSmartService().hasAccount());
            controller.getSmartService().getEntityCount();
            controller.setPresence(h.b_2.available);
            controller.reportDeviceInfo();
            controller.getPersonalInfo();
        }

    }

    @Override
    public String getTag() {
        return super.tag;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling also reports a login error with a null message.
        NetworkEvents.getInstance().notifyLoginError(null);
    }

    @Override
    public void run() {
        LogUtils.debug(TAG, "TencentLoginTask.run");
        NetworkEvents events = NetworkEvents.getInstance();
        SmartService smartService = controller.getSmartService();

        try {
            aa connection = controller.getXmppConnection();
            // If this call throws, the save and notify steps below are skipped and control goes to
            // the catches.
            connection.a(username, password, 1, "Smart", options, callback);
            token = connection.b();
            // Argument order is stripped user, username, password, token, which differs from the
            // order saveAccount takes in LoginTask.
            controller.saveTokenLogin(JidUtils.stripDomain(connection.p()), username, password,
                    token);

            DesCrypto.refreshEncryptionState(smartService);
            String s = connection.C();
            StateListenerHub.getInstance().notifyNameChanged(s);

            events.notifyLoginSuccess(password, ticket);
            initAfterLogin();

            controller.keepAlive();
            controller.syncData();
        } catch (ab xee) {
            // keepAlive is called even when this login fails.
            controller.keepAlive();
            xee.printStackTrace();
            // The exact message No response from the server. maps to login_failure; other messages
            // go through describeConnectionError.
            String err = ("No response from the server.".equals(xee.getMessage())) ? smartService
                    .getString(com.sn.shome.lib.Resources2.Strings.login_failure) : smartService.describeConnectionError(xee);
            events.notifyLoginError(password, err);
            // Both nested values are checked for null first, so a failure without that detail
            // skips notifyNotAuthorized.
            if (xee.a() != null && xee.a().a() != null
                    && "not-authorized".equals(xee.a().a())) {
                events.notifyNotAuthorized();
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            String err = smartService.getString((com.sn.shome.lib.Resources2.Strings.illegal_state));
            events.notifyLoginError(password, err);
        } catch (Exception eex) {
            eex.printStackTrace();
            events.notifyLoginError(password, eex.getMessage());
        } finally {
            // Runs after success and after every caught failure alike.
            controller.pauseGateway();
        }
    }

}
