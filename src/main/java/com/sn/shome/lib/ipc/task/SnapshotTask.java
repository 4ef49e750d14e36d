/*
 * Sends a snapshot request for one node to a device's gateway and reports the outcome through
 * ListenerRegistry. run() calls sendRequest(), which sends an NiSnapMessage inside a GwQuery,
 * reads the reply from a collector and throws ab when there is no reply or the reply has type
 * d.a_2.d. run() turns each kind of failure into a message string. The repeatCount and continuous
 * fields pick which listener call fires, and cancel() makes the same choice with a null message.
 * pauseGateway() ends every run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.msg.nas.NiSnapMessage;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class SnapshotTask extends BaseTask {

	private static final String TAG = SnapshotTask.class.getCanonicalName();

	private XmppManager connection;

	private String deviceId;

	private String nodeId;
	
	private int repeatCount = 0; //是否是连续抓拍 0否 其他表示抓拍的图片数
	
	private boolean continuous = true; //是否回调抓拍结果

	public SnapshotTask(XmppManager connection, String deviceId, String nodeId) {
		// The tag is derived from the class, deviceId and nodeId, so snapshot tasks with equal ids
		// share a tag, and getTag() returns it.
		this.tag = StringUtils.sha1ForClass(SnapshotTask.class, deviceId, nodeId);
		this.setPriority(TaskPriority.mutual);
		this.connection = connection;
		this.deviceId = deviceId;
		this.nodeId = nodeId;
	}
	
	/**
	 * With continuous false, neither run() nor cancel() sends any listener notification. A
	 * repeatCount above zero switches both to the code-result callbacks that carry that count.
	 */
	public SnapshotTask(XmppManager connection, String deviceId, String nodeId, 
			int repeatCount, boolean continuous){
		this(connection, deviceId, nodeId);
		this.repeatCount = repeatCount;
		this.continuous = continuous;
	}

	private void sendRequest() throws ab {

		aa xmppConnection = connection.getXmppConnection();

		GwQuery query = new GwQuery();
		query.a(d.a_2.b);
		query.n(xmppConnection.p());
		// For example, device "abc" is addressed as "abc/GW".
		query.m(deviceId + "/GW"); //目标id
		NiSnapMessage snapMsg = new NiSnapMessage();
		// The node to capture travels as the niDid attribute of the snapshot element.
		snapMsg.putAttribute(JsonKeys.DidKey.niDid.getValue(), nodeId);
		query.addElements(snapMsg);
		// The collector is built from the query's s() value and the d class before the query is
		// sent. After its reply is read, a() is called on it whether or not a reply came.
		i collector = xmppConnection.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(query.s()),
				new org.jivesoftware.smack.b.e(d.class)));
		xmppConnection.a(query);

		d response = (d) collector.a(z.b());
		collector.a();

		// A missing reply becomes an ab, which run() maps to a message. Any reply, even one of
		// type d.a_2.d, calls keepAlive() first.
		if (response == null) {
			throw new ab("No response from the roster.");
		} else {
			connection.keepAlive();
		}

		// A reply of type d.a_2.d becomes an ab built from its v() value, so run() handles it on
		// the same path as a missing reply.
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
		// Cancelling fires the same listener call a failed run would, but with a null message, and
		// only when continuous is set.
		if(continuous){
			if(repeatCount > 0){ //连续抓拍发送指定图片数
				LogUtils.error(TAG, "Continuous SnapShot num = " + repeatCount + " Failure");
				//连续图片抓拍结束
				ListenerRegistry.getInstance().notifyCodeResultWithMessage(deviceId, nodeId, repeatCount, null);
			}else{
				ListenerRegistry.getInstance().notifyMessageUpdate(deviceId, nodeId, null);
			}
		}
	}

	@Override
	public void run() {
		LogUtils.debug(TAG, "SnashotTask.run");

		SmartService smartService = connection.getSmartService();
		try {
			sendRequest();
			// On success, a repeatCount above zero reports the shot count through
			// notifyCodeResult. Zero or a negative count reports a property change for the node
			// instead.
			if(continuous){
				if(repeatCount > 0){ //连续抓拍发送指定图片数
					LogUtils.debug(TAG, "Continuous SnapShot num = " + repeatCount + " success");
					//连续图片抓拍结束  刷新通知
					ListenerRegistry.getInstance().notifyCodeResult(deviceId, nodeId, repeatCount);
				}else{
					ListenerRegistry.getInstance().notifyPropertyChanged(deviceId, nodeId);
				}
			}
		} catch (ab e) {
			e.printStackTrace();
			
			m xmppError = e.a();
			String errorMsg = smartService.getString(Resources2.Strings.ipc_snashot_failure);

			// The condition text picks the message: "recipient-unavailable" gives the device's
			// offline message, "not-acceptable" gives the USB-not-found string, and anything else,
			// including a null error, goes to describeConnectionError(e).
			if (xmppError != null && xmppError.a().equals("recipient-unavailable"))
				errorMsg = connection.getOfflineMessage(deviceId);
			else if(xmppError != null && xmppError.a().equals("not-acceptable"))
				errorMsg = smartService.getString(Resources2.Strings.ipc_record_error_usb_notfound);
			else
				errorMsg = smartService.describeConnectionError(e);

			if(continuous){
				if(repeatCount > 0){//连续抓拍发送指定图片数
					LogUtils.error(TAG, "Continuous SnapShot num = " + repeatCount + " Failure");
					//连续图片抓拍结束
					ListenerRegistry.getInstance().notifyCodeResultWithMessage(deviceId, nodeId, repeatCount, errorMsg);
				}else{
					ListenerRegistry.getInstance().notifyMessageUpdate(deviceId, nodeId, errorMsg);
				}
			}
		} catch (IllegalStateException e) {

			e.printStackTrace();

			// IllegalStateException is caught ahead of the generic Exception so that it gets the
			// illegal_state string rather than unknown_error.
			if(continuous){
				if(repeatCount > 0){//连续抓拍发送指定图片数
					String errorMsg = smartService.getString(Resources2.Strings.illegal_state);
					LogUtils.error(TAG, "Continuous SnapShot num = " + repeatCount + " Failure");
					//连续图片抓拍结束
					ListenerRegistry.getInstance().notifyCodeResultWithMessage(deviceId, nodeId, repeatCount, errorMsg);
				}else{
					ListenerRegistry.getInstance().notifyMessageUpdate(deviceId, nodeId, smartService.getString(Resources2.Strings.illegal_state));
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			if(continuous){
				if(repeatCount > 0){//连续抓拍发送指定图片数
					String errorMsg = smartService.getString(Resources2.Strings.unknown_error);
					LogUtils.error(TAG, "Continuous SnapShot num = " + repeatCount + " Failure");
					//连续图片抓拍结束
					ListenerRegistry.getInstance().notifyCodeResultWithMessage(deviceId, nodeId, repeatCount, errorMsg);
				}else{
					ListenerRegistry.getInstance().notifyMessageUpdate(deviceId, nodeId, smartService.getString(Resources2.Strings.unknown_error));
				}
			}
		} finally {
			// pauseGateway() runs after success and after each handled failure alike.
			connection.pauseGateway();
		}
	}
}
