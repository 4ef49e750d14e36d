/*
 * Asks a gateway for its WAN configuration and reports it to CallbackRegistry2 as a map keyed by
 * account. run calls fetchGWWanConfig, which sends a GwQuery holding an empty GwWanConf to the
 * account's "/GW" resource. It waits on a collector for the reply and keeps the attributes of the
 * returned GwWanConf in wanConfig. Success is sent via notifyMapValue. Failures and a cancel are
 * sent via notifyMapPair with a status text, null for a cancel, and pauseGateway runs after every
 * outcome.
 */
package com.sn.shome.lib.gateway.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.GwWanConf;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.c.m;
import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.i;
import org.jivesoftware.smack.z;

public class GetGWWanConfigTask extends BaseTask
{
	private static final String logTag = GetGWWanConfigTask.class.getCanonicalName();
	
	private XmppManager connection;
	private String account;
		
	/**
	 * Starts empty, so a GwQuery reply without a GwWanConf element is reported as an empty map;
	 * with several such elements only the last one's attributes are kept.
	 */
	private Map wanConfig = new HashMap();
	
	public GetGWWanConfigTask(XmppManager connection, String account)
	{
		this.tag = StringUtils.sha1ForClass(GetGWWanConfigTask.class, account);
		this.setPriority(TaskManager.TaskPriority.common);
		this.connection = connection;
		this.account = account;
	}
	
	private void fetchGWWanConfig() throws Exception
	{
		aa xmpp = this.connection.getXmppConnection();		
		
		GwQuery iq = new GwQuery();
		
		// set query type as 'get'
		iq.a(d.a_2.a);			
		// set query destination
		iq.m(this.account + "/GW");
		// set the reply address
		iq.n(o.f(xmpp.p()) + "/VHome");
		// add the wan config element
		iq.addElements(new GwWanConf());
		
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
			// Reached only when a reply came back, before its type is checked.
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
			List<?> elements = ((GwQuery)response).getElements();			
			for(Object element : elements)
			{
				if(element instanceof GwWanConf)
				{										
					wanConfig = ((GwWanConf)element).getAttributes();												
				}
			}
		}
		else 
		{
			// Any reply that is not a GwQuery ends here and run reports it as unknown_error.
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
		// notifyMapPair with a null status marks a cancel; failures pass a non-null text through
		// the same call.
		CallbackRegistry2.getInstance().notifyMapPair(account, null);
	}
	
	@Override
	public void run()
	{
		LogUtils.debug(logTag, "GetGWWanConfigTask.run");
		SmartService smartService = this.connection.getSmartService();

		try
		{
			fetchGWWanConfig();
			CallbackRegistry2.getInstance().notifyMapValue(account, wanConfig);
		}
		catch(ab e)
		{					
			m errorDetail = e.a();
			// Only the "recipient-unavailable" code gets the gateway's offline message; every
			// other ab, including one without detail, is described by describeConnectionError.
			if(errorDetail != null && errorDetail.a() != null && "recipient-unavailable".equals(errorDetail.a()))
			{
				// gateway is offline
				String status = this.connection.getOfflineMessage(account);
				CallbackRegistry2.getInstance().notifyMapPair(account, status);
			}
			else
			{
				String status = smartService.describeConnectionError(e);
				CallbackRegistry2.getInstance().notifyMapPair(account, status);
			}
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.illegal_state);
			CallbackRegistry2.getInstance().notifyMapPair(account, status);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String status = smartService.getString(Resources2.Strings.unknown_error);
			CallbackRegistry2.getInstance().notifyMapPair(account, status);
		}
		finally
		{
			// Executed whether the fetch succeeded, failed or was cancelled mid-run.
			this.connection.pauseGateway();
		}
	}
}
