/*
 * Fetches the device list a gateway reports, filters it by device type and publishes it through
 * StateListenerHub and ListenerRegistry. run first looks up the gateway's name. fetchIPCList then
 * sends a GwQuery holding an OdlMessage to the account's "/GW" resource and turns each returned
 * item into a Device2 appended to ipcList. run copies the devices matching filterType into a new
 * list and sends it out. Failures and a cancel go through notifyCountDetail with a status text,
 * null for a cancel, and pauseGateway follows every run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.msg.nas.OdlMessage;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;
import com.sn.shome.lib.utils.Version;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class GetIPCListTask extends BaseTask
{
	private static final String logTag = GetIPCListTask.class.getCanonicalName();
	
	private XmppManager connection;
	
	private String account;
	/**
	 * Set in run, not in the constructor, and used both as each device's did and in every
	 * notification; a cancel before run passes null here.
	 */
	private String gwName;	
	
	/**
	 * Holds every device parsed from the reply; run publishes a filtered copy, never this list
	 * itself.
	 */
	private List ipcList = new ArrayList();
	/**
	 * Null means no filtering; otherwise selects the camera group or type 7 as run describes.
	 */
	private Integer filterType;
		
	public GetIPCListTask(XmppManager connection, String account, Integer filterType) 
	{
		this.tag = StringUtils.sha1ForClass(GetIPCListTask.class, account);
		this.setPriority(TaskManager.TaskPriority.common);
		this.filterType = filterType;
		this.connection = connection;
		this.account = account;
	}
		
	private void fetchIPCList() throws Exception
	{    
		aa xmpp = this.connection.getXmppConnection();
		
		GwQuery iq = new GwQuery();   		

		// set query type as 'get' 		
		iq.a(d.a_2.a);
		// set the notification address		
		iq.n(xmpp.p());
		// set destination address		
		iq.m(this.account + "/GW");
		// add the camera list element
		iq.addElements(new OdlMessage());
		
		i collector = xmpp.a(
				new org.jivesoftware.smack.b.a_2(
						new org.jivesoftware.smack.b.d(iq.s()),
						new org.jivesoftware.smack.b.e(d.class)));

		// send the packet
		xmpp.a(iq);

		// wait for server response
		d response = (d) collector.a(z.b());
		collector.a(); // must call cancel()
		
		if (response == null)
		{
			throw new ab("No response from the roster.");
		}
		else
		{
			// Reached only when some reply came back, before its type is checked.
			this.connection.keepAlive();
		}

		// check result
		if (response.q() == d.a_2.d)
		{
			m error = ((d) response).v();
			throw new ab(error);
		}

		if (response instanceof GwQuery)
		{					
			List<?> elements = ((GwQuery)response).getElements();			
			for(Object element : elements)
			{
				if(element instanceof OdlMessage)
				{										
					OdlMessage ipcList = (OdlMessage)element;
					List<OdlMessage.Item> odlList = ipcList.getEntries();
					for(OdlMessage.Item odlEntry : odlList)
					{							
						Device2 ipcInfo = new Device2();
						// Depends on run having assigned gwName before calling fetchIPCList.
						ipcInfo.setDid(this.gwName);
						// Attributes are read by the key strings of JsonKeys.DeviceKey. Some land
						// in differently named slots: niName into model, niState into
						// upgradeState, niDefence into autoRecord, niConnUserNum into progress,
						// nexhomeID into subNid.
						ipcInfo.setDeviceType(odlEntry.getAttribute(JsonKeys.DeviceKey.niDeviceType.getValue()));							
						ipcInfo.setSubDid(odlEntry.getAttribute(JsonKeys.DeviceKey.niDid.getValue()));
						ipcInfo.setHardwareVersion(Version.extractVersion(odlEntry.getAttribute(JsonKeys.DeviceKey.niHardwareVersion.getValue())));
						ipcInfo.setIpAddr(odlEntry.getAttribute(JsonKeys.DeviceKey.niIPAddress.getValue()));
						ipcInfo.setMac(odlEntry.getAttribute(JsonKeys.DeviceKey.niMac.getValue()));
						ipcInfo.setModel(odlEntry.getAttribute(JsonKeys.DeviceKey.niName.getValue()));
						// Software and new versions pass through extractVersion twice, while the
						// hardware version above passes once.
						ipcInfo.setSoftwareVersion(Version.extractVersion(Version.extractVersion(odlEntry.getAttribute(JsonKeys.DeviceKey.niSoftwareVersion.getValue()))));
						ipcInfo.setUpgradeState(odlEntry.getAttribute(JsonKeys.DeviceKey.niState.getValue()));
						ipcInfo.setDeviceTypeName(odlEntry.getAttribute(JsonKeys.DeviceKey.niDeviceTypeName.getValue()));
						ipcInfo.setHasNewVersion(odlEntry.getAttribute(JsonKeys.DeviceKey.niHasNewVersion.getValue()));
						ipcInfo.setNewVersion(Version.extractVersion(Version.extractVersion(odlEntry.getAttribute(JsonKeys.DeviceKey.niNewVersion.getValue()))));
						ipcInfo.setNewDescription(odlEntry.getAttribute(JsonKeys.DeviceKey.niNewdescription.getValue()));
						ipcInfo.setNewUpgradeResult(odlEntry.getAttribute(JsonKeys.DeviceKey.niNewupgraderesult.getValue()));
						ipcInfo.setShare(odlEntry.getAttribute(JsonKeys.DeviceKey.niShared.getValue()));							
						ipcInfo.setAutoMode(odlEntry.getAttribute(JsonKeys.DeviceKey.niAuto.getValue()));
						ipcInfo.setAutoRecord(odlEntry.getAttribute(JsonKeys.DeviceKey.niDefence.getValue()));
						ipcInfo.setRecordState(odlEntry.getAttribute(JsonKeys.DeviceKey.niRecord.getValue()));
						ipcInfo.setProgress(odlEntry.getAttribute(JsonKeys.DeviceKey.niConnUserNum.getValue()));
						ipcInfo.setSubNid(odlEntry.getAttribute(JsonKeys.DeviceKey.nexhomeID.getValue()));
						
						this.ipcList.add(ipcInfo);
					}						
				}
			}
		}
		else
		{
			// Any reply that is not a GwQuery is reported by run as unknown_error.
			throw new Exception("Unknow response from the server.");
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
		StateListenerHub.getInstance().notifyCountDetail(account, gwName, filterType, null);
	}
	
	@Override
	public void run()
	{
		LogUtils.debug(logTag, "GetIPCListTask.run");
		SmartService smartService = this.connection.getSmartService();
		// Must run before fetchIPCList because the parser copies gwName into every Device2.
		this.gwName = smartService.getDeviceName(this.account);

		try
		{
			fetchIPCList();
			
			// This local list shadows the ipcList field and is the one handed to listeners.
			List ipcList = new ArrayList();
			if(filterType == null)
			{
				ipcList.addAll(this.ipcList);
			}
			else if(this.ipcList != null)
			{
				// The camera group is 11, any isThirdCamera type, 32 and 42. The same test is
				// applied to each device, so the whole group matches, not the exact type. For
				// example, filterType 32 with devices of types 11, 7 and 42 keeps the 11 and 42
				// devices.
				if(filterType == 11 || DeviceTypeUtils.isThirdCamera(filterType) 
						|| filterType == 32 
						|| filterType == 42)
				{
					for(Device2 device : (List<Device2>)this.ipcList)
					{
						if(device.getDeviceType() == 11 || DeviceTypeUtils.isThirdCamera(device.getDeviceType())
								|| device.getDeviceType() == 32 
								|| device.getDeviceType() == 42)
						{														
							ipcList.add(device);
						}
					}
				}
				else if(filterType == 7)
				{
					for(Device2 device : (List<Device2>)this.ipcList)
					{
						if(device.getDeviceType() == 7)
						{											
							ipcList.add(device);
						}
					}		
				}
				else
				{
					ipcList.addAll(this.ipcList);
				}				
			}	
			
			// Always sent first with the filtered list, before the ListenerRegistry call chosen
			// below.
			StateListenerHub.getInstance().notifyCountListUpdated(account, gwName, ipcList, filterType);
			// Null or the camera group goes to notifyDeviceListWithFlag, type 7 goes to
			// notifyDeviceListRemovedWithFlag, and every other type goes to
			// notifyDeviceListWithFlag. The flag is false in all three cases.
			if(filterType == null || filterType == 11 || DeviceTypeUtils.isThirdCamera(filterType) 
					|| filterType == 32 
					|| filterType == 42)
			{
				ListenerRegistry.getInstance().notifyDeviceListWithFlag(account, gwName, ipcList, false);
			}
			else if(filterType == 7)
			{
				ListenerRegistry.getInstance().notifyDeviceListRemovedWithFlag(account, gwName, ipcList, false);
			}
			else
			{
				ListenerRegistry.getInstance().notifyDeviceListWithFlag(account, gwName, ipcList, false);
			}
		}
		catch(ab e)
		{
			e.printStackTrace();
			m errorDetail = e.a();
			// Overwritten on both branches below, so this default is never what listeners receive.
			String status = smartService.getString(Resources2.Strings.unknown_error);			
			if(errorDetail != null && errorDetail.a().equals("recipient-unavailable"))
			{				
				status = this.connection.getOfflineMessage(account);
			}
			else
				status = smartService.describeConnectionError(e);
			
			StateListenerHub.getInstance().notifyCountDetail(account, this.gwName, filterType, status);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.illegal_state);
			StateListenerHub.getInstance().notifyCountDetail(account, this.gwName, filterType, status);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.unknown_error);
			StateListenerHub.getInstance().notifyCountDetail(account, this.gwName, filterType, status);
		}
		finally
		{
			// Runs after success, after every caught failure and after uncaught throwables too.
			this.connection.pauseGateway();
		}
	}
}
