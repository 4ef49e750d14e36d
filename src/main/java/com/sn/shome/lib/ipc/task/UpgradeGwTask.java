/*
 * Asks a device's gateway to upgrade one node by sending an UpgradeMessage, then reports the
 * result through ListenerRegistry. run() calls sendRequest(), which sends the message to the
 * device's GW resource, reads the reply from a collector and throws ab when there is no reply or
 * the reply has type d.a_2.d. Success calls notifyTokenEvent. Every failure path calls
 * notifyTokenRefresh with a message, while cancel() reports through NotificationDispatcher with a
 * null message. pauseGateway() ends each run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.UpgradeMessage;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class UpgradeGwTask extends BaseTask {

    private static final String TAG = UpgradeGwTask.class.getCanonicalName();

    private XmppManager connection;

    private String deviceId;

    private String nodeId;

    public UpgradeGwTask(XmppManager connection, String deviceId, String nodeId) {
        this.tag = StringUtils.sha1ForClass(UpgradeGwTask.class, deviceId, nodeId);
        this.setPriority(TaskPriority.mutual);
        this.connection = connection;
        this.deviceId = deviceId;
        this.nodeId = nodeId;
    }

    private void sendRequest() throws ab {
        aa xmppConnection = connection.getXmppConnection();
        UpgradeMessage msg = new UpgradeMessage();
        msg.a(d.a_2.b);
        // The target is deviceId plus "/GW". The node is set on the message through setNodeId
        // rather than as an attribute.
        msg.m(deviceId + "/GW");
        msg.n(xmppConnection.p());
        msg.setNodeId(nodeId);
        i collector = xmppConnection.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(msg.s()),
                new org.jivesoftware.smack.b.e(d.class)));
        xmppConnection.a(msg);

        // keepAlive() runs for any reply, before its type is checked. No reply at all throws ab
        // instead.
        d response = (d) collector.a(z.b());
        collector.a();
        if (response == null) {
            throw new ab("No response from the roster.");
        } else {
            connection.keepAlive();
        }
        if (response.q() == d.a_2.d)
            throw new ab(response.v());
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void cancel() {
        super.cancel();
        // cancel() reports through NotificationDispatcher with deviceId only, unlike run(), which
        // uses ListenerRegistry and includes nodeId.
        NotificationDispatcher.getInstance().notifyGroupEvent(deviceId, null);
    }

    @Override
    public void run() {
        LogUtils.debug(TAG, "UpgradeGWTask.run");
        SmartService smartService = connection.getSmartService();
        try {
            sendRequest();
            ListenerRegistry.getInstance().notifyTokenEvent(deviceId, nodeId);
        } catch (ab e) {
            m xmppError = e.a();
            String errorMsg;
            // The null checks send a missing error or a missing condition to
            // describeConnectionError. "recipient-unavailable" maps to ipc_not_allow and
            // "not-acceptable" maps to ipc_updating_msg.
            if (xmppError != null && xmppError.a() != null
                    && "recipient-unavailable".equals(xmppError.a())) {
                errorMsg = smartService.getString(Resources2.Strings.ipc_not_allow);
            } else if (xmppError != null && xmppError.a() != null
                    && "not-acceptable".equals(xmppError.a()))
                errorMsg = smartService.getString(Resources2.Strings.ipc_updating_msg);
            else {
                errorMsg = smartService.describeConnectionError(e);
            }

            ListenerRegistry.getInstance().notifyTokenRefresh(deviceId, nodeId, errorMsg); //始终刷新状态
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Every failure type ends in notifyTokenRefresh, so listeners always get a message
            // string on this path.
            ListenerRegistry.getInstance().notifyTokenRefresh(deviceId, nodeId, smartService.getString(Resources2.Strings.illegal_state)); //始终刷新状态
        } catch (Exception e) {
            e.printStackTrace();
            ListenerRegistry.getInstance().notifyTokenRefresh(deviceId, nodeId, smartService.getString(Resources2.Strings.unknown_error)); //始终刷新状态
        } finally {
            connection.pauseGateway();
        }
    }

}
