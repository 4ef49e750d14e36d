/*
 * Queries a gateway for its device information and WAN address, then passes the result to
 * CallbackRegistry2 under the caller's request id. run calls fetchGWBaseInfo, which sends a
 * GwQuery to the account's "/GW" resource. The query carries a DeviceInfoStanza and a GwWanConf,
 * and fields from the reply are copied into the shared gwInfo. On success gwInfo goes out through
 * notifyMessageReceived. Each failure and a cancel go through notifyStatusRemoved with a status
 * text, which is null for a cancel, and pauseGateway runs after every outcome.
 */
package com.sn.shome.lib.gateway.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.DeviceInfoStanza;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.GwWanConf;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.gateway.GatewayKeys.DeviceField;
import com.sn.shome.lib.gateway.GatewayKeys.PortalState;
import com.sn.shome.lib.gateway.GatewayKeys.WanField;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;
import com.sn.shome.lib.utils.Version;

import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class GetGWBaseInfoTask extends BaseTask
{
	private static final String logTag = GetGWBaseInfoTask.class.getCanonicalName();
	
	private XmppManager connection;	
	private String account;
	private String requestId;
		
	private String wanIp = null;
	private String softwareVersion = null;
	private String deviceId = null;
	private String newVersion = null;
	private String newDescription = null;
	private PortalState deviceType = null;
	private Long uptime = null;
	private Long flow = null;
	private String portal = null;
	private Integer capability = null;
	private MessageDetails gwInfo = null;
		
	public GetGWBaseInfoTask(XmppManager connection, String account, String requestId) 
	{
		this.tag = StringUtils.sha1ForClass(GetGWBaseInfoTask.class, account);

		this.setPriority(TaskManager.TaskPriority.common);
		this.connection = connection;
		this.account = account;
		this.requestId = requestId;
		// Seeding nid with the account and did with the request id means gwInfo carries both ids
		// even when no reply fields get copied into it.
		this.gwInfo = new MessageDetails();
		this.gwInfo.setNid(account);
		this.gwInfo.setDid(requestId);
	}

	/**
	 * Throws ab in two cases: collector.a(z.b()) returns null, or the reply's q() equals d.a_2.d,
	 * in which case the reply's v() detail is wrapped so run can test its code.
	 */
	private void fetchGWBaseInfo() throws ab
	{
		aa xmpp = this.connection.getXmppConnection();		
		
		GwQuery iq = new GwQuery();   
		DeviceInfoStanza devInfo = new DeviceInfoStanza(); 		
		GwWanConf wan = new GwWanConf();
		
		// set query type as 'get'
		iq.a(d.a_2.a);
		// set query destination
		iq.m(this.account + "/GW");
		// set the reply address
		iq.n(xmpp.p());
		// set the tag name
		wan.addItem(WanField.gwWanIPAddr);
		
		// add tag names
		devInfo.addDevInfoItems(DeviceField.gwSoftwareVersion);
		devInfo.addDevInfoItems(DeviceField.gwDid);
		devInfo.addDevInfoItems(DeviceField.gwNewVersion);
		devInfo.addDevInfoItems(DeviceField.gwNewdescription);
		// These requested fields match the getters read back from the reply's DeviceInfoStanza in
		// the parsing loop below.
		devInfo.addDevInfoItems(DeviceField.gwDeviceType, DeviceField.gwUptime, DeviceField.gwPortal, DeviceField.gwFlow, DeviceField.gwFlowDown, DeviceField.gwCapability);
		
		// add all sub elements
		iq.addElements(devInfo, wan);
		
		// Must exist before xmpp.a(iq) below, because the reply is read from this collector after
		// the send; its filter is built from the query's s() value and the class d.
		i collector = xmpp.a(
				new org.jivesoftware.smack.b.a_2(
						new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(d.class)));

		// send the packet
		xmpp.a(iq);

		// wait for server response
		d response = (d) collector.a(z.b());
		// Runs right after the wait, whether or not a reply arrived, so the collector is released
		// before either exception below can be thrown.
		collector.a();
		if (response == null)
		{
			throw new ab("No response from the roster.");
		}
		else
		{
			// keepAlive is called only once a reply of any type has arrived, error replies
			// included.
			this.connection.keepAlive();
		}

		// check result
		if (response.q() == d.a_2.d)
		{
			m error = ((d) response).v();
			throw new ab(error);
		}

		// parse response
		if (response instanceof GwQuery)
		{					
			// A reply that is not a GwQuery throws nothing here, so run then reports a gwInfo
			// holding only the nid and did from the constructor.
			List<?> elements = ((GwQuery)response).getElements();			
			for(Object element : elements)
			{
				if(element instanceof DeviceInfoStanza)
				{
					DeviceInfoStanza deviceInfo = (DeviceInfoStanza)element;	
					
					// Values go into MessageDetails slots by position, not by name: software
					// version into name, new version into ownerId, device type into mode, uptime
					// into version, portal into deviceMode, flow-down into endTime, flow into
					// startTime, WAN IP into owner, new-version flag into priority, capability
					// into extra; receivers must read the same slots.
					this.gwInfo.setName(Version.extractVersion(deviceInfo.getSoftwareVersion()));
					this.gwInfo.setOwnerId(Version.extractVersion(deviceInfo.getNewVersion()));
					this.gwInfo.setRemark(deviceInfo.getNewDescription());
					this.gwInfo.setMode( deviceInfo.getDeviceType());
					this.gwInfo.setVersion(deviceInfo.getUptime());
					this.gwInfo.setDeviceMode(deviceInfo.getPortal());
					this.gwInfo.setEndTime(deviceInfo.getFlowDown());
					this.gwInfo.setStartTime(deviceInfo.getFlow());
					this.gwInfo.setOwner(deviceInfo.getWanIpAddr());
					this.gwInfo.setPriority(deviceInfo.getHasNewVersion());
					this.gwInfo.setExtra(deviceInfo.getCapability());
				}					
				else if(element instanceof GwWanConf)
				{
					GwWanConf wanItem = (GwWanConf)element;					
										
					// Owner is set by both element kinds, so the later element in the reply list
					// wins; for DeviceInfoStanza followed by GwWanConf the GwWanConf address is
					// kept. The external IP is stored in sceneName.
					this.gwInfo.setOwner(wanItem.getWanIpAddress());
					this.gwInfo.setSceneName(wanItem.getExtIp());
				}
			}			
		}
	}
	
	@Override
	public String getTag()
	{
		return this.tag;
	}
	
	@Override
	public void cancel()
	{
		super.cancel();		
		// A null status tells listeners of this request id that the task was cancelled rather than
		// failed with a message.
		CallbackRegistry2.getInstance().notifyStatusRemoved(requestId, null);
	}

	@Override
	public void run()
	{
		LogUtils.debug(logTag, "GetGWBaseInfoTask.run");
		SmartService smartService = this.connection.getSmartService();

		try
		{
			fetchGWBaseInfo();		
			CallbackRegistry2.getInstance().notifyMessageReceived(gwInfo);
		}
		catch(ab e)
		{			
			m errorDetail = e.a();
			// Each step is null-checked before the string compare, so an ab without detail falls
			// through to describeConnectionError.
			if(errorDetail != null && errorDetail.a() != null && "recipient-unavailable".equals(errorDetail.a()))
			{
				// gateway is offline
				String status = this.connection.getOfflineMessage(account);
				CallbackRegistry2.getInstance().notifyStatusRemoved(requestId, status);
			}
			else
			{
				String status = smartService.describeConnectionError(e);
				CallbackRegistry2.getInstance().notifyStatusRemoved(requestId, status);
			}
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			// Must precede the Exception catch; IllegalStateException gets its own fixed string
			// while every other non-ab exception maps to unknown_error.
			String status = smartService.getString(Resources2.Strings.illegal_state);
			CallbackRegistry2.getInstance().notifyStatusRemoved(requestId, status);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.unknown_error);
			CallbackRegistry2.getInstance().notifyStatusRemoved(requestId, status);
		}
		finally
		{
			// Runs after success, every caught failure and any uncaught throwable alike.
			this.connection.pauseGateway();
		}
	}
}
