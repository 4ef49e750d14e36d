/*
 * Reads one camera's defence settings from a gateway and delivers them through ListenerRegistry,
 * keyed by gateway id and camera id. fetchDefenceInfo sends a GwQuery to the account's "/GW"
 * resource. The query holds an NiDefTable with a single entry for ipcId, and each entry returned
 * in the reply is copied into defenceInfo. run reports defenceInfo with notifyDeviceChange on
 * success. On failure or cancel it calls notifyLockEvent with a status text, null for a cancel,
 * and pauseGateway follows every run.
 */
package com.sn.shome.lib.ipc.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.msg.nas.NiDefTable;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class GetDefenceTask extends BaseTask
{
	private static final String logTag = GetDefenceTask.class.getCanonicalName();
	
	private XmppManager connection;
	
	private String account;
	/**
	 * gwId appears only in listener notifications; the query itself is addressed using account.
	 */
	private String gwId;
	private String ipcId;
	
	private CameraSettings defenceInfo = new CameraSettings();
		
	public GetDefenceTask(XmppManager connection, String account, String gwId, String ipcId) 
	{
		// Including ipcId in the tag inputs gives tasks for different cameras under one account
		// different tags.
		this.tag = StringUtils.sha1ForClass(GetDefenceTask.class, account, ipcId);
		this.setPriority(TaskManager.TaskPriority.common);
		this.connection = connection;
		this.account = account;
		this.gwId = gwId;
		this.ipcId = ipcId;
	}
		
	private void fetchDefenceInfo() throws Exception
	{    
		aa xmpp = this.connection.getXmppConnection();
		
		GwQuery iq = new GwQuery();   		

		// set query type as 'get' 		
		iq.a(d.a_2.a);
		// set the notification address		
		iq.n(xmpp.p());
		// set destination address		
		iq.m(this.account + "/GW");
		// add the defence table element for the camera
		NiDefTable defTable = new NiDefTable();
		// The entry carries only the camera id; no other settings are sent with the query.
		NiDefTable.DefEntry defEntry = new NiDefTable.DefEntry();
		defEntry.setDid(this.ipcId);
		defTable.addDef(defEntry);
		iq.addElements(defTable);
		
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
			// Reached only when a reply came back, whatever its type.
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
				if(element instanceof NiDefTable)
				{										
					NiDefTable ipcList = (NiDefTable)element;
					List<NiDefTable.DefEntry> defList = ipcList.getDefs();
					// Every entry writes into the same defenceInfo, so if the reply lists several
					// entries the last one's values are the ones reported.
					for(NiDefTable.DefEntry d : defList)
					{
						defenceInfo.setSubDid(d.getDid());
						defenceInfo.setAlarm(d.getAlarm());
						defenceInfo.setReport(d.getReport());
						defenceInfo.setNiMode(d.getMode());
						defenceInfo.setNiInputVolume(d.getInputVolume());
						defenceInfo.setNiOutputVolume(d.getOutputVolume());
						defenceInfo.setVideoQuality(d.getVideoQuality());
						// Several values use differently named slots: sensitivity into niCode,
						// optical zoom into niGain, flash LED into niMuted, vertical angle into
						// niDelay, horizontal angle into niSpeed.
						defenceInfo.setNiCode(d.getSensitivity());
						defenceInfo.setTimer(d.getTimer());
						defenceInfo.setPeriod(d.getPeriod());	
						defenceInfo.setNiGain(Integer.valueOf(d.getOpticalZoom()));
						defenceInfo.setNiMuted(d.getFlashLed());
						defenceInfo.setNiDelay(d.getVerticalAngle());
						defenceInfo.setNiSpeed(d.getHorizontalAngle());
						defenceInfo.setCapabilities(d.getCapability());							
					}						
				}
			}
		}
		else
		{
			// A non-GwQuery reply is turned into a plain Exception, which run reports as
			// unknown_error.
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
		// The null status distinguishes a cancel from a failure on the same notifyLockEvent path.
		ListenerRegistry.getInstance().notifyLockEvent(this.gwId, ipcId, null);
	}
	
	@Override
	public void run()
	{
		LogUtils.debug(logTag, "GetDefenceTask.run");
		SmartService smartService = this.connection.getSmartService();

		try
		{
			fetchDefenceInfo();
			ListenerRegistry.getInstance().notifyDeviceChange(this.gwId, ipcId, defenceInfo);
		}
		catch(ab e)
		{
			e.printStackTrace();
			m errorDetail = e.a();
			// This default never reaches the listener: each of the three branches below overwrites
			// status.
			String status = smartService.getString(Resources2.Strings.unknown_error);			
			// "recipient-unavailable" yields the offline message and "not-acceptable" yields
			// ipc_record_error_usb_notfound. A null detail or any other code uses
			// describeConnectionError.
			if(errorDetail != null && errorDetail.a().equals("recipient-unavailable"))
			{				
				status = this.connection.getOfflineMessage(account);
			}
			else if(errorDetail != null && errorDetail.a().equals("not-acceptable"))
			{
				status = smartService.getString(Resources2.Strings.ipc_record_error_usb_notfound);
			}
			else
				status = smartService.describeConnectionError(e);
			
			ListenerRegistry.getInstance().notifyLockEvent(gwId, this.ipcId, status);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.illegal_state);
			ListenerRegistry.getInstance().notifyLockEvent(gwId, this.ipcId, status);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.unknown_error);
			ListenerRegistry.getInstance().notifyLockEvent(gwId, this.ipcId, status);
		}
		finally
		{
			// Runs for success, each caught failure and uncaught throwables alike.
			this.connection.pauseGateway();
		}
	}
}
