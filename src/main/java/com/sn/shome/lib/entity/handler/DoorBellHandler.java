/*
 * Turns door-bell visitor packets into message items and summaries. parse builds a content JSON
 * with the visitor image URL and a localized text. It also starts a background PictureDownloader
 * for the image. toSummary reads the "msg" key back, and handle does nothing for this type.
 */
package com.sn.shome.lib.entity.handler;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.entity.Conversation;
import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.parse.iq.VisitorIq;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.a.a.b_2;
import org.jivesoftware.smack.c.e;
import org.jivesoftware.smack.g.o;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 可视门铃的消息处理者。
 */
public class DoorBellHandler extends BaseHandler {
	@Override
	public void handle(MessageItem item) {	
		
	}
	@Override
	public List<MessageItem> parse(e packet)
			throws JSONException {
		List<MessageItem> list = new ArrayList<MessageItem>();
		
		MessageItem item = new MessageItem();
		
		com.sn.shome.lib.entity.DeviceRecord config = SmartHomeManager.getInstance(context).getCurrentRecord();
		// When a current device record exists, its nid replaces the packet's sender, placed under
		// the "vhome." subdomain of the service name.
		String configJid = config == null ? null : config.nid;
		String from = configJid == null ? packet.u() : 
			o.c(configJid) + "@vhome." + preferences.getString("XMPP_SERVICE_NAME", "");
		
		b_2 di = (b_2)packet.b("delay", "urn:xmpp:delay");
		// The delay extension's time is preferred; the same time also names the downloaded picture
		// file.
		Date date = di==null ? Calendar.getInstance().getTime() : di.f();
		
		item.timestamp =  date.getTime();
		item.direction = 1;
		item.typeName = HandlerType.DoorBell.toString();
		item.category = 0;
		JSONStringer jsonStringer = new JSONStringer();
		VisitorIq visitorIq = (VisitorIq)packet.b("e", "ne:ess_visitor");
		if(visitorIq != null) {
			final long timeMillis = date.getTime();
			// 在新线程中下载访客图片
			new Thread(new PictureDownloader( this, visitorIq, timeMillis)).start();
			//format message
			String address = visitorIq.getLocation();
			String room = visitorIq.getRoomId();
			String template = context.getString(Resources2.Strings.chat_doorbell_visitor);
			// The template receives the location first, then the room ID.
			String message = String.format(template, address, room);
			
			item.content = jsonStringer.object().key("url").value(visitorIq.getImgPath()).key("msg").value(message).endObject().toString();
		}
		
		item.readState = 0;
		item.flag = -1;
		item.sender = o.f(from);
		item.jid = JidUtils.stripDomain(from);
		// Only the part of from before '@' is kept, so the "vhome." subdomain gives way to the
		// plain service name.
		item.jid += "@" + preferences.getString("XMPP_SERVICE_NAME", "");
		
		list.add(item);
		return list;
	}

	@Override
	public Conversation toSummary(MessageItem item) {
		Conversation itemSummary = new Conversation();
		
		itemSummary.sender = item.sender;
		try {
			JSONObject jsonObject = new JSONObject(item.content);
			
			// Null when there is no text; if the content fails to parse, the summary comes back
			// with only sender set.
			if(!jsonObject.has("msg"))
				return null;
			
			String msg = jsonObject.getString("msg");
			
			itemSummary.jid = JidUtils.stripDomain(item.sender);
			itemSummary.jid += "@" + preferences.getString("XMPP_SERVICE_NAME", "");
			itemSummary.direction = item.direction;
			itemSummary.timestamp = item.timestamp;
			itemSummary.time = item.timestamp;
			itemSummary.chatId = itemSummary.jid;
			itemSummary.content = msg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return itemSummary;
	}
}
