/*
 * Logs a user in over the controller's existing XMPP connection as a vip-priority task. run()
 * returns early when the controller is already authenticated; otherwise it calls connection.a with
 * username, password and options, saves the account details, notifies listeners, then calls
 * initAfterLogin, keepAlive and syncData in that order. Errors are turned into messages for
 * NetworkEvents, and pauseGateway runs on every exit.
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

public class LoginTask extends BaseTask {
    private static final String TAG = LoginTask.class.getCanonicalName();
    private XmppManager controller;
    private String username;
    private String password;
    private ConfigMap options = new ConfigMap();
    private LoginCallback callback;
    private String token;

    public LoginTask(XmppManager controller, String username, String password,
            ConfigMap options, LoginCallback callback) {
        // The tag depends on username and password as well as the class.
        super.tag = StringUtils.sha1ForClass(LoginTask.class, username, password);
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
        // token is set in run() before this call; a differing stored account name leads to
        // connection.k(), a refresh with token and an early return that skips presence.
        if (!controller.getSmartService().hasAccount()) {
            LogUtils.debug(TAG, "login:db is not decrypted.");
        } else {
            String name2 = controller.getSmartService().getAccountName();
            if (name2 != null && !"".equals(name2)) {
                if (!name2.equals(token)) {
                    controller.getXmppConnection().k();
                    controller.getSmartService().refreshAccountState(token);
                    return;
                }
            } else {
                controller.getSmartService().refreshAccountState(token);
            }

            LogUtils.debug(TAG, "login init:is released?" + true + ";has decrypted?"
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
        aa connection = controller.getXmppConnection();
        NetworkEvents events = NetworkEvents.getInstance();
        SmartService smartService = controller.getSmartService();
        LogUtils.debug(TAG, "LoginTask.run...");

        // This early return bypasses the try and its finally, hence the explicit pauseGateway
        // here.
        if (controller.isAuthenticated()) {
            LogUtils.debug(TAG, "XMPP user authenticated already");
            events.notifyAlreadyAuthenticated(); // since authenticated
            controller.pauseGateway();
            return;
        }

        try {
            connection.a(username, password, "Smart", options, callback);
            LogUtils.debug(TAG, "login successfully");
            // token is captured before saveAccount and initAfterLogin, both of which read it.
            token = connection.b();
            // Saves the user part of connection.p() after JidUtils.stripDomain, plus password,
            // token and the username as entered.
            controller.saveAccount(JidUtils.stripDomain(connection.p()), password, token, username);
            String s = connection.C();
            StateListenerHub.getInstance().notifyNameChanged(s);
            DesCrypto.refreshEncryptionState(smartService);
            events.notifyLoginSuccess();

            initAfterLogin();

            controller.keepAlive();

            controller.syncData();
        } catch (ab xee) {
            xee.printStackTrace();
            // The exact message No response from the server. maps to login_failure; any other
            // message goes through describeConnectionError.
            String err = "No response from the server.".equals(xee.getMessage()) ?
                    smartService.getString(com.sn.shome.lib.Resources2.Strings.login_failure) : smartService
                    .describeConnectionError(xee);

            events.notifyLoginError(err);
            // Unlike TencentLoginTask, a failed login here calls controller.reconnect().
            controller.reconnect();
            // Both nested values are checked for null first, so a failure without that detail
            // skips notifyNotAuthorized.
            if (xee.a() != null && xee.a().a() != null
                    && "not-authorized".equals(xee.a().a())) {
                events.notifyNotAuthorized();
            }

        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            String err = smartService.getString((com.sn.shome.lib.Resources2.Strings.illegal_state));
            events.notifyLoginError(err);
        } catch (Exception eex) {
            eex.printStackTrace();
            events.notifyLoginError(eex.getMessage());
        } finally {
            controller.pauseGateway();
        }

    }

}
