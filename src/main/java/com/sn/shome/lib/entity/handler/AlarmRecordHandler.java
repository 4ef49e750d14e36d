/*
 * Turns alarm packets into message items, acts on them and builds conversation summaries from
 * them. parse stores the alarm fields as a JSON string in item.content. handle and toSummary read
 * that string back, so the keys written in parse are what the three share.
 */
package com.sn.shome.lib.entity.handler;

import com.sn.shome.lib.entity.Conversation;
import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.parse.iq.AlarmIq;
import com.sn.shome.lib.service.callback.EventDispatcher2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.a.a.b_2;
import org.jivesoftware.smack.c.e;
import org.jivesoftware.smack.g.o;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 报警记录消息的处理者。
 */
public class AlarmRecordHandler extends BaseHandler {

	@Override
	public List<MessageItem> parse(e packet)
			throws JSONException {
		List<MessageItem> list = new ArrayList<MessageItem>();
		
		MessageItem item = new MessageItem();
		String from = packet.u();
		b_2 di = (b_2)packet.b("delay", "urn:xmpp:delay");
		
		// When the delay extension is present its time is used, so a delayed alarm keeps its sent
		// time; otherwise the current time is used.
		item.timestamp = (di==null ? Calendar.getInstance().getTime() : di.f()).getTime();
		item.direction = 1;
		item.typeName = HandlerType.AlarmRecord.toString();
		item.category = 0;
		JSONStringer jsonStringer = new JSONStringer();
		AlarmIq alarmIq = (AlarmIq)packet.b("e", "ne:m-s");
		// Without an alarm extension no JSON is built and content stays null.
		if(alarmIq != null) {
			jsonStringer.object().key("epid").value(alarmIq.getEpid()).key("lid").value(alarmIq.getLid());
			if(alarmIq.getMsg() != null) {
				jsonStringer.key("msg").value(alarmIq.getMsg());
			}
			// Device details are written only when serial, action and device ID are all present;
			// the serial goes under "mac".
			if(alarmIq.getSn() != null && alarmIq.getAction() != null && alarmIq.getDid() != null) {				
				jsonStringer.key("mac").value(alarmIq.getSn())
					.key("subDid").value(alarmIq.getDid())
					.key("action").value(alarmIq.getAction());
			}
			// "alarm_pop" is also written on its own, so handle sees it even when the serial or
			// device ID is missing.
			if(alarmIq.getAction() != null && alarmIq.getAction().equals("alarm_pop"))
				jsonStringer.key("action").value(alarmIq.getAction());
                
			
			item.content = jsonStringer.endObject().toString();
		}
		item.readState = 0;
		item.flag = -1;
		item.sender = o.f(from);
		item.jid = JidUtils.stripDomain(from);
		// The part of from before '@' is joined to the configured service name, e.g. "gw1@a" with
		// service "b" gives "gw1@b".
		item.jid += "@" + preferences.getString("XMPP_SERVICE_NAME", "");
		
		list.add(item);
		return list;
	}

	@Override
	public void handle(MessageItem item) {
		try {
			JSONObject jsonObject = new JSONObject(item.content);
			if(jsonObject.has("action")) {
				// "alarm_pop" notifies with epid and msg only. Any other action also needs subDid,
				// and a missing key throws and is only logged.
				if(jsonObject.get("action").equals("alarm_pop")) {
					String epid = jsonObject.getString("epid");
					String epidType = jsonObject.has("msg") ? jsonObject.getString("msg"):"";
					EventDispatcher2.getInstance().notifyTaskEventPair(epid,epidType);
				} else{
					String action = jsonObject.getString("action");
					String subDid = jsonObject.getString("subDid");
					String epid = jsonObject.getString("epid");
					String type = jsonObject.has("msg") ? jsonObject.getString("msg"):"";
					
					EventDispatcher2.getInstance().notifyTaskEvent(epid, subDid, action, type);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public Conversation toSummary(MessageItem item) {		
		Conversation conversation = new Conversation();
		
		conversation.sender = item.sender;
		try {
			JSONObject jsonObject = new JSONObject(item.content);
			// No "msg" means no text to show, so null is returned; if the content fails to parse,
			// the summary comes back with only sender set.
			if(!jsonObject.has("msg"))
				return null;
						
			String content = jsonObject.getString("msg");
			
			conversation.jid = JidUtils.stripDomain(item.sender);
			conversation.jid += "@" + preferences.getString("XMPP_SERVICE_NAME", "");
			conversation.direction = item.direction;
			conversation.timestamp = item.timestamp;
			conversation.time = item.timestamp;
			conversation.chatId = conversation.jid;
			conversation.content = content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conversation;
	}

}
