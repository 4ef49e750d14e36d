/*
 * Runs one request against a gateway's project list for a single clamp id and reports the outcome
 * through EventDispatcher2. Each constructor fixes the operation (Get, Del or Add) and the fields
 * that operation needs. run() then dispatches to the matching private method, which builds a
 * ProjectRequest, wraps it in a GwOperation or GwQuery, sends it on the host's connection and
 * waits for one reply. Success notifications are sent from inside run's try block, and failure
 * notifications after it with a message derived from the caught exception. cancel() sends the same
 * failure callbacks with a null message.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager.TaskPriority;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.ProjectRequest;
import com.sn.shome.lib.xml.request.ProjectRequest.ProjectEntry;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.z;

public class ClampProjectTask extends BaseTask {

	public enum ClampOperation {
		Get, Set, Add, Del
	}
	
	private static final String TAG = ClampProjectTask.class.getCanonicalName();
	
	private String deviceName;
	private String roomName;
	private String deviceType;
	private String deviceAddress;
	private String clampId;
	private String gatewayId;
	private String account;
	private String value;
	private ClampOperation operation;
	
	/**
	 * Only queryRoster adds to this list, and the list is handed as-is to notifyClampPrjList.
	 * Entries are appended and never cleared, so running the same task again appends a second copy
	 * of each returned project.
	 */
	private List results = new ArrayList();
	private XmppManager host;

	/**
	 * Get constructor: only the clamp id and the addressing fields are set, while value and the
	 * four device fields stay null.
	 */
	public ClampProjectTask(String shnum, String account, String clampId,
			XmppManager host) {
		// The Get and Del tags hash only clampId under LinkageTask's class, so two such tasks for
		// one clamp get the same tag whatever their gateway or account. The Add constructor also
		// mixes in shnum and account.
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, clampId);
		this.setPriority(TaskPriority.common);
		this.setFinished(true);
		this.host = host;
		this.gatewayId = shnum;
		this.account = account;
		this.clampId = clampId;
		this.operation = ClampOperation.Get;
	}
	
	/**
	 * Del constructor: projectId is kept in value, sent as the entry's project id, and echoed in
	 * the delete success and failure callbacks.
	 */
	public ClampProjectTask(String shnum, String account, String clampId, String projectId,
			XmppManager host) {
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, clampId);
		this.setPriority(TaskPriority.common);
		this.setFinished(true);
		this.host = host;
		this.gatewayId = shnum;
		this.account = account;
		this.clampId = clampId;
		this.value = projectId;
		this.operation = ClampOperation.Del;
	}
	
	/**
	 * Add constructor: the four upper* strings are stored unchanged. addRosterItem later maps
	 * device type to icon, address to actions, room name to project name and device name to oid.
	 */
	public ClampProjectTask(String shnum, String account, String clampId, 
			String upperDeviceName,
			String upperRoomName,
			String upperDeviceType, 
			String upperDeviceAddress, 
			XmppManager host) {
		this.tag = StringUtils.sha1ForClass(LinkageTask.class, shnum, account, clampId);
		this.setPriority(TaskPriority.common);
		this.setFinished(true);
		this.gatewayId = shnum;
		this.account = account;
		this.host = host;
		this.clampId = clampId;
		this.deviceName = upperDeviceName;
		this.roomName = upperRoomName;
		this.deviceType = upperDeviceType;
		this.deviceAddress = upperDeviceAddress;
		this.operation = ClampOperation.Add;
	}
	
	/**
	 * ADD OPERATION
	 */
	private void addRosterItem() throws ab {
		// Add operation
		aa xmppConnection = host.getXmppConnection();
		
		GwOperation iq = new GwOperation();
		// Add, delete and update all pass a_2.b here, whereas queryRoster passes a_2.a.
		iq.a(org.jivesoftware.smack.c.d.a_2.b);
		
		ProjectRequest projectPayloadPacket = new ProjectRequest();
		projectPayloadPacket.setOp(GwOperation.Action.add);
		
		ProjectEntry projectEntry = new ProjectEntry();
		// These field mappings must match the ones queryRoster reads back into ProjectInfo (icon,
		// actions, name, oid).
		projectEntry.setEpid(clampId);
		projectEntry.setProjectIcon(deviceType);
		projectEntry.setActions(deviceAddress);
		projectEntry.setProjectName(roomName);
		projectEntry.setOid(deviceName);
		projectPayloadPacket.addProject(projectEntry);
		
		// The target is the gateway id with "/GW" appended, so gatewayId "1234" gives "1234/GW".
		// Every request in this class is addressed this way.
		iq.m(gatewayId + "/GW");
		iq.addElements(projectPayloadPacket);
		
		// The collector's filter combines iq.s() with the c.d class, and it is set up on the
		// connection before iq itself goes out through xmppConnection.a.
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();
		// A null reply becomes an ab. run() turns that ab into an add failure, with text from
		// describeConnectionError unless e.a() reports recipient-unavailable.
		if (response == null) {
			throw new ab("No response from the roster.");
		}
		// keepAlive is reached for every non-null reply, including one that the next check turns
		// into an ab.
		host.keepAlive();
		// A reply whose q() equals a_2.d is rethrown as an ab built from its v(), so run() reports
		// the operation as failed.
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
	}
	
	/**
	 * DELETE OPERATION
	 */
	private void deleteRosterItem() throws ab {
		// Delete operation
		aa xmppConnection = host.getXmppConnection();

		GwOperation iq = new GwOperation();
		iq.a(org.jivesoftware.smack.c.d.a_2.b);
		
		ProjectRequest projectPayloadPacket = new ProjectRequest();
		// Delete sends only the clamp id and the project id held in value, with op del. The device
		// fields are not set.
		projectPayloadPacket.setOp(GwOperation.Action.del);
		
		ProjectEntry projectEntry = new ProjectEntry();
		projectEntry.setEpid(clampId);
		projectEntry.setProjectId(value);
		projectPayloadPacket.addProject(projectEntry);
		
		iq.m(gatewayId + "/GW");
		iq.addElements(projectPayloadPacket);
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();
		if (response == null) {
			throw new ab("No response from the roster.");
		}
		host.keepAlive();
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
	}
	
	/**
	 * QUERY OPERATION
	 */
	private void queryRoster() throws ab {
		aa xmppConnection = host.getXmppConnection();

		GwQuery iq = new GwQuery();
		// The query passes a_2.a where the other three methods pass a_2.b.
		iq.a(org.jivesoftware.smack.c.d.a_2.a);
		ProjectRequest pro_request = new ProjectRequest();

		ProjectEntry pro_entry = new ProjectEntry();
		// The request carries a single entry holding only clampId.
		pro_entry.setEpid(clampId);
		pro_request.addProject(pro_entry);
		
		iq.m(gatewayId + "/GW");
		iq.addElements(pro_request);
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		// Wait for a response packet back from the server...
		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();
		if (response == null) {
			throw new ab("No response from the roster.");
		}
		host.keepAlive();

		// Check if the response is an error.
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
		// Only a GwQuery reply is read. Any other reply type leaves results unchanged, and Get
		// still reports success with whatever results holds.
		if(response instanceof GwQuery) {
			GwQuery g_query = (GwQuery) response;
			List<XmlElement> es = (List<XmlElement>) g_query.getElements();
			for (XmlElement xml : es) {
				if (xml instanceof ProjectRequest) {
					ProjectRequest pREquest = (ProjectRequest) xml;
					List<ProjectEntry> pes = (List<ProjectEntry>) pREquest.getProjects();
					for (ProjectEntry pe : pes) {
						// Each returned entry becomes one ProjectInfo, copying id, name, oid,
						// icon, epid and actions field for field. Results keep the order of the
						// reply.
						ProjectInfo prj = new ProjectInfo();
						prj.setId(pe.getProjectId());
						prj.setName(pe.getProjectName());
						prj.setOid(pe.getOid());
						prj.setIcon(pe.getProjectIcon());
						prj.setEpid(pe.getEpid());
						prj.setActions(pe.getActions());
						results.add(prj);
					}
				}
			}
		}
	}
	
	/**
	 * UPDATE OPERATION
	 */
	private void updateRosterItem() throws ab {
		aa xmppConnection = host.getXmppConnection();

		// Update builds a GwQuery with a_2.b and sets no op on the ProjectRequest. Its single
		// entry carries every device field, plus value as the project id.
		GwQuery iq = new GwQuery();
		iq.a(org.jivesoftware.smack.c.d.a_2.b);

		ProjectRequest projectPayloadPacket = new ProjectRequest();
		
		ProjectEntry projectEntry = new ProjectEntry();
		projectEntry.setEpid(clampId);
		projectEntry.setProjectIcon(deviceType);
		projectEntry.setActions(deviceAddress);
		projectEntry.setProjectName(roomName);
		projectEntry.setOid(deviceName);
		projectEntry.setProjectId(value);
		projectPayloadPacket.addProject(projectEntry);

		iq.m(gatewayId + "/GW");
		iq.addElements(projectPayloadPacket);
		
		org.jivesoftware.smack.i collector = xmppConnection
				.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(iq);

		org.jivesoftware.smack.c.d response = (org.jivesoftware.smack.c.d) collector
				.a(z.b());
		collector.a();

		if (response == null) {
			throw new ab("No response from the roster.");
		}
		host.keepAlive();
		// Check if the response is an error.
		if (response.q() == org.jivesoftware.smack.c.d.a_2.d) {
			throw new ab(response.v());
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Each failure callback here passes a null message, while run() sends the same callbacks
		// only with a non-null message.
		switch (this.operation) {
		case Set:
			EventDispatcher2.getInstance().notifyClampPrjFailure(this.clampId, this.value, null);
			break;
		case Get:
			EventDispatcher2.getInstance().notifyClampPrjListFailure(this.clampId, null);
			break;
		case Add:
			EventDispatcher2.getInstance().notifyClampPrjAddFailure(this.clampId, null);
			break;
		case Del:
			EventDispatcher2.getInstance().notifyDelClampPrjFailure(clampId, value, null);
			break;
		default:
			break;
		} 
	}

	@Override
	public void run() {
		String message = null;
		
		SmartService service = this.host.getSmartService();
		// The success notifications sit inside this try, so an exception thrown while notifying is
		// also caught and reported as a failure with the matching message.
		try {
			LogUtils.debug(TAG, "SmartCLampPrjTask.run");
			switch (this.operation) {
			case Set:
				this.updateRosterItem();
				EventDispatcher2.getInstance().notifyClampPrjSet(this.clampId, this.value);
				break;
			case Get:
				this.queryRoster();
				EventDispatcher2.getInstance().notifyClampPrjList(this.clampId, this.results);
				break;
			case Add:
				this.addRosterItem();
				EventDispatcher2.getInstance().notifyClampPrjAdded(this.clampId);
				break;
			case Del:
				this.deleteRosterItem();
				EventDispatcher2.getInstance().notifyClampPrjDeleted(this.clampId, this.value);
				break;
			default:
				break;
			} 
			
		} catch(ab e) {
			// Unpack the connection error.
			org.jivesoftware.smack.c.m error = e.a();
			e.printStackTrace();
			// Only a nested error whose a() is exactly "recipient-unavailable" gets the gateway's
			// offline message. Every other ab goes to describeConnectionError.
			if(error != null && error.a() != null 
					&& "recipient-unavailable".equals(error.a())) {
					message = this.host.getOfflineMessage(gatewayId);
			} else {
				message = service.describeConnectionError(e);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			message = service.getString(Resources2.Strings.illegal_state);
		} catch (Exception e){ 
			e.printStackTrace();
			message = service.getString(Resources2.Strings.unknown_error);
		} finally {
			// pauseGateway runs after every outcome, success or failure, and before any failure
			// callback.
			this.host.pauseGateway();
		}
		
		// message is non-null exactly when one of the catches ran. In that case one failure
		// callback is sent for the current operation, with the same arguments cancel() uses except
		// for the message.
		if (message != null) {
			switch (this.operation) {
			case Set:
				EventDispatcher2.getInstance().notifyClampPrjFailure(this.clampId, this.value, message);
				break;
			case Get:
				EventDispatcher2.getInstance().notifyClampPrjListFailure(this.clampId, message);
				break;
			case Add:
				EventDispatcher2.getInstance().notifyClampPrjAddFailure(this.clampId, message);
				break;
			case Del:
				EventDispatcher2.getInstance().notifyDelClampPrjFailure(clampId, value, message);
				break;
			default:
				break;
			} 
		}
	}
}
