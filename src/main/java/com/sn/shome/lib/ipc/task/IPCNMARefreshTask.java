/*
 * Asks a node for one camera's refresh data and reports the outcome through ListenerRegistry,
 * choosing the shared or non-shared variant of each notification by the shared flag. run calls
 * sendRequest, which sends a RefreshQuery and copies fields from the reply's items into name,
 * nmaType, nmaValue, nmaExtra and hasExtra. run then hands those fields to the refreshed callback.
 * Failures are sorted by exception type and error condition into forbidden, item-not-found or
 * failed notifications. The connection's pauseGateway runs after every run, whatever the outcome.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.msg.nas.NetIpcQuery.RefreshQuery;
import com.sn.shome.lib.device.info.FeedItem;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;
import org.jivesoftware.smack.b.a_2;
import org.jivesoftware.smack.b.e;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;

public class IPCNMARefreshTask extends BaseTask {

    private static final String TAG = IPCNMARefreshTask.class.getCanonicalName();

    private XmppManager connection;

    private boolean shared;
    private String jid;
    private String ipcId;
    private String nmaId;
    private SmartService service;

    //NMA
	private String name;
	private String nmaType;
	private String nmaValue;
	private String nmaExtra;
	private boolean hasExtra;

    public IPCNMARefreshTask(XmppManager connection, String ipcId, String jid, String nmaId, final boolean shared) {
        // Only the class and jid feed the tag; ipcId, nmaId and shared take no part in it.
        this.tag = StringUtils.sha1ForClass(IPCNMARefreshTask.class, jid);
        this.setPriority(TaskManager.TaskPriority.mutual);
        
        this.connection = connection;
        
        this.jid = jid;
        this.ipcId = ipcId;
        this.nmaId = nmaId;
        this.shared = shared;
        
        // The service is read once here so that run can look up error strings from it later.
        service = connection.getSmartService();
    }

    private void sendRequest() throws Exception {

        aa xmppConnection = connection.getXmppConnection();

        // The query carries jid as the node id, ipcId as the sub-device id and nmaId as the
        // secret.
        RefreshQuery getRequest = new RefreshQuery();
        getRequest.a(d.a_2.a);
        getRequest.setNodeId(jid);
        getRequest.setSubDeviceId(ipcId);
        getRequest.setSecret(nmaId);

        // The collector is built from the request's s() value and the d class before the request
        // itself is sent.
        i collector = xmppConnection
		.a(new a_2(
				new org.jivesoftware.smack.b.d(getRequest
						.s()),
				new e(d.class)));

        xmppConnection.a(getRequest);
        d response = (d) collector
		.a(z.b());

        collector.a();

        // A missing reply is raised as ab, so run reports it through the same branch as other ab
        // failures.
        if (response == null) {
            throw new ab(
            "No response from the server.");
        }

        // keepAlive is reached only when some reply came back, and that includes error replies.
        connection.keepAlive();

        // A reply whose q() equals d.a_2.d is rethrown as an ab built from its v() value, which
        // run then inspects.
        if (response.q() == d.a_2.d) {
            throw new ab(response.v());
        }

        // Any other reply type becomes a plain Exception, which run reports with the unknown-error
        // string.
        if (false == (response instanceof RefreshQuery)) {
            throw new Exception("Unknow response from the server.");
        }

        // the last item of the response wins
        for (final FeedItem item : (List<FeedItem>) ((RefreshQuery) response).getItems()) {
        	// hasExtra is true when either the map or the msl url is non-null, and false when both are
        	// null. With an empty item list, every field keeps its earlier value, which is null on
        	// a first run.
        	if (item.getCategory() != null || item.getThumbnail() != null) {
        		hasExtra = true;
        	} else {
        		hasExtra = false;
        	}
            // For the item that is copied last, hasExtra is true exactly when nmaValue or nmaExtra
            // ends up non-null.
            name = item.getName();
            nmaType = item.getImageUrl();
            nmaValue = item.getCategory();
            nmaExtra = item.getThumbnail();
        }
    }

    @Override
    public String getTag() {
    	return tag;
    }

    @Override
    public void cancel() {		
		super.cancel();
        // On cancel a failure is reported with a null message, so listeners see a cancelled
        // refresh as a failed one with no text.
        if (shared) {
            ListenerRegistry.getInstance().notifySharedNmaRefreshFailed(jid, null);
        } else {
            ListenerRegistry.getInstance().notifyNmaRefreshFailed(jid, null);
        }
    }

    @Override
    public void run() {

        LogUtils.debug(TAG, "IPCNMARefreshTask.run");
        String err = null;

        try {

            // The refreshed notification below runs only if sendRequest returned normally, and it
            // uses the fields that sendRequest just set.
            sendRequest();

            if (shared) {
                ListenerRegistry.getInstance().notifySharedNmaRefreshed(ipcId, name, jid, nmaType, nmaValue, nmaExtra, hasExtra);
            } else {
            	ListenerRegistry.getInstance().notifyNmaRefreshed(ipcId, name, jid, nmaType, nmaValue, nmaExtra, hasExtra);
            }

        } catch (ab xe) {
            xe.printStackTrace();

            // err starts as the unknown-error string and is replaced in the forbidden branch and
            // in both describeConnectionError branches; the item-not-found branch sends no err at
            // all.
            err = service.getString(Resources2.Strings.unknown_error);
            final m xmppError = xe.a();

            if (null != xmppError) { // server error

                // The condition is checked for null before each string comparison, so a null
                // condition falls through to the generic failure branch.
                if (xmppError.a() != null && xmppError.a().equals("forbidden")) {

                    err = service.getString(Resources2.Strings.error_share_ipc_refresh_forbidden);

                    if (shared) {
						ListenerRegistry.getInstance().notifySharedNmaRefreshForbidden(jid, err);
					} else {
						ListenerRegistry.getInstance().notifyNmaRefreshForbidden(jid, err);
					}

                } else if (xmppError.a() != null && xmppError.a().equals("item-not-found")) {

                    // item-not-found is reported as a successful refresh with a null name, type,
                    // value and extra and with hasExtra false, not as a failure.
                    if (shared) {
						ListenerRegistry.getInstance().notifySharedNmaRefreshed(ipcId, null, jid, null, null,
								null, false);
					} else {
						ListenerRegistry.getInstance().notifyNmaRefreshed(ipcId, null, jid, null, null, null, false);
					}

                } else {

                    err = service.describeConnectionError(xe);

                    if (shared) {
						ListenerRegistry.getInstance().notifySharedNmaRefreshFailed(jid, err);
					} else {
						ListenerRegistry.getInstance().notifyNmaRefreshFailed(jid, err);
					}

                }

            } else {// network error
                // When xe carries no error object, the message comes from describeConnectionError.
                err = service.describeConnectionError(xe);

                if (shared) {
					ListenerRegistry.getInstance().notifySharedNmaRefreshFailed(jid, err);
				} else {
					ListenerRegistry.getInstance().notifyNmaRefreshFailed(jid, err);
				}
            }

            return;

        } catch (IllegalStateException e) {
            e.printStackTrace();
            // IllegalStateException is caught ahead of the general Exception handler, so it gets
            // its own illegal_state text.
            err = service.getString(Resources2.Strings.illegal_state);

            if (shared) {
                ListenerRegistry.getInstance().notifySharedNmaRefreshFailed(jid, err);
            } else {
                ListenerRegistry.getInstance().notifyNmaRefreshFailed(jid, err);
            }

            return;

        } catch (Exception e) {
            e.printStackTrace();
            err = service.getString(Resources2.Strings.unknown_error);

            if (shared) {
                ListenerRegistry.getInstance().notifySharedNmaRefreshFailed(jid, err);
            } else {
                ListenerRegistry.getInstance().notifyNmaRefreshFailed(jid, err);
            }

            return;

        } finally {
            // pauseGateway runs after success and after each failure branch, because the returns
            // inside the catch blocks still pass through finally.
            connection.pauseGateway();
        }
    }

}
