/*
 * Subscribes the listener from XmppManager.getEventListener to the connection, and in
 * MessageDispatcher drains the packets it receives on a background thread, routing each payload to
 * a registry or dispatcher by its type. processPacket appends packets to pendingMessages under
 * that list's lock and restarts the worker thread when loopActive is false. run takes the head,
 * stores it in currentMessage, and either unpacks a urn:nexuc:message batch or dispatches its
 * payloads directly. Most handlers read the sender, delay and sibling payloads from
 * currentMessage, so they depend on run or handleNexucMessage having set it to the packet being
 * handled.
 */
package com.sn.shome.lib.connection.task;

import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.connect.extension.BobData;
import com.sn.shome.lib.connect.extension.ConflictElement;
import com.sn.shome.lib.connect.extension.OutOfBand;
import com.sn.shome.lib.parse.iq.AlarmIq;
import com.sn.shome.lib.parse.iq.EpsIq;
import com.sn.shome.lib.parse.iq.PrivateDataIq;
import com.sn.shome.lib.parse.iq.VisitorIq;
import com.sn.shome.lib.connect.extension.device.PreviewRequest;
import com.sn.shome.lib.connect.extension.device.StreamSettings;
import com.sn.shome.lib.connect.extension.device.StreamStatus;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.entity.handler.HandlerType;
import com.sn.shome.lib.entity.handler.JidUtils;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.SessionEvents;
import com.sn.shome.lib.utils.DateUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.a.a.b_2;
import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.k;
import org.jivesoftware.smack.c.e;
import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.c.g;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 收到Event事件。
 * 
 * 
 */
public class AcceptEventTask extends BaseTask {
	private static final String TAG = AcceptEventTask.class.getCanonicalName();
	private XmppManager connection;

	/**
	 * The tag is derived from the class alone through StringUtils.sha1ForClass, so every instance
	 * of this task shares one tag.
	 */
	public AcceptEventTask(XmppManager connection) {
		super();
		this.tag = StringUtils.sha1ForClass(AcceptEventTask.class);
		setPriority(TaskManager.TaskPriority.vip);
		this.connection = connection;
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * 监听并处理Event事件。
	 */
	@Override
	public void run() {
		LogUtils.debug(TAG, "AcceptEventTask.run");
		try {
			// 监听并处理收到的event事件。
			try {
				aa connection = this.connection.getXmppConnection();
				// The filter is built from class e and the listener comes from XmppManager, so the
				// connection object must already exist; any exception is printed and run simply
				// returns.
				org.jivesoftware.smack.b.e filter = new org.jivesoftware.smack.b.e(e.class);
				connection.a(this.connection.getEventListener(), filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
	}

	/**
	 * The constructor starts the worker thread at once, so the polling loop is running before any
	 * packet arrives.
	 */
	public static class MessageDispatcher implements Runnable, k {
		private XmppManager connection;
		private Thread thread = null;
		/**
		 * True while a urn:nexuc:message batch is being unpacked, false for a plain packet.
		 */
		private boolean batchMode = false;
		private boolean running = true;
		/**
		 * Read by processPacket on the delivering thread to decide whether the worker has exited
		 * and must be restarted; it turns false only when run leaves its loop.
		 */
		private volatile boolean loopActive = false;
		private List pendingMessages = new ArrayList();
		/**
		 * The packet whose payloads are being dispatched; written only on the worker thread, in
		 * run and handleNexucMessage.
		 */
		private e currentMessage;

		public MessageDispatcher(XmppManager connection) {
			this.connection = connection;
			thread = new Thread(this);
			running = true;
			loopActive = true;
			thread.start();
		}

		/**
		 * Passes the batch text through org.jivesoftware.smack.g.a_2.a to get bytes, gunzips them
		 * to XML, and walks the whole document, handing each message start tag to g.k.a and
		 * collecting the results as e. Any exception returns null, so one bad element discards the
		 * entire batch; a document with no message elements yields an empty list.
		 */
		private List parseMessages(String messages) {
			List packets = null;
			try {
				byte[] xml = org.jivesoftware.smack.g.a_2.a(messages, 2);
				messages = StringUtils.gunzip(xml);
				LogUtils.info(TAG, messages);
				packets = new ArrayList();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(messages));
				int eventType = parser.getEventType();
				do {
					if (eventType == XmlPullParser.START_TAG && parser.getName().equals("message")) {
						e packet = (e) org.jivesoftware.smack.g.k.a(parser);
						packets.add(packet);
					}
					eventType = parser.next();
				} while (eventType != XmlPullParser.END_DOCUMENT);
				return packets;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Forwards the whole current packet, not the payload, to ListenerRegistry.notifyPacket.
		 */
		private void handleStatusEvent(StreamSettings event) {
			ListenerRegistry.getInstance().notifyPacket(currentMessage);
		}

		private void handleStreamStatus(StreamStatus event) {
			try {
				// The sender from u() is reduced by JidUtils.stripVhome and mapped to a device id;
				// the bitrate field is then read as the record status and the codec field as the
				// mode.
				String jid = JidUtils.stripVhome(currentMessage.u());
				String did = DeviceManager.getInstance(connection.getSmartService()).getDid(jid);
				String channelID = event.getChannel();
				String cmdID = event.getStream();
				// Integer.valueOf throws on a null or non-numeric value; the catch below prints it
				// and no camera event is sent.
				int recordStatus = Integer.valueOf(event.getBitrate());
				int streamStatus = Integer.valueOf(event.getCodec());
				DeviceConfig.AutoMode modeType = DeviceConfig.AutoMode.manual;
				// Codec values other than 0 and 1 keep the manual default, so 2 gives manual.
				switch (streamStatus) {
					case 0:
						modeType = DeviceConfig.AutoMode.manual;
						break;
					case 1:
						modeType = DeviceConfig.AutoMode.defencing;
						break;
				}
				DeviceConfig.RecordState recordState = DeviceConfig.RecordState.none;
				switch (recordStatus) {
					case 0:
						recordState = DeviceConfig.RecordState.none;
						break;
					case 1:
						recordState = DeviceConfig.RecordState.recording;
						break;
					// Unlike the mode, an unknown record status such as 2 aborts the notification
					// through the catch.
					default:
						throw new Exception("Unknow RecordStatus :" + recordStatus);
				}
				ListenerRegistry.getInstance().notifyCameraEvent(did, channelID, cmdID, modeType, recordState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The image name is the delay stamp, or the current time when the packet has no delay
		 * element, formatted down to milliseconds with .jpg appended. Thumbnail, URL, channel and
		 * event mark stay null when their elements are missing; the event argument is not read,
		 * because the preview element is fetched again from currentMessage.
		 */
		private void handlePhoto(PreviewRequest event) {
			String shottime;
			b_2 b = (b_2) currentMessage.b("delay", "urn:xmpp:delay");
			Date date = null;
			if(b == null){
				 date = Calendar.getInstance().getTime();
			}else{
				date = b.f();
			}
			// SimpleDateFormat uses the default time zone, so the name is in local time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			shottime = sdf.format(date);

			BobData data = (BobData) currentMessage.b("data", "urn:xmpp:bob");
			String thumbnail = null;
			if (data != null) {
				thumbnail = data.getContent();
			}

			OutOfBand oob = (OutOfBand) currentMessage.b("x", "jabber:x:oob");
			String url = null;
			if (oob != null) {
				url = oob.getUrl();
			}

			String channelId = null;
			String eventMark = null;
			PreviewRequest preview = (PreviewRequest) currentMessage.b("x", "nq:preview");
			if (preview != null) {
				channelId = preview.getChannel();
				eventMark = preview.getStreamType();
			}

			String jid = JidUtils.stripVhome(currentMessage.u());

			ListenerRegistry.getInstance().notifyStatusEvent(jid, thumbnail, eventMark, channelId, url, shottime + ".jpg");
		}
		
		/**
		 * The time reported is the delay stamp when present, else now, formatted by
		 * DateUtils.formatChatTime, and it is sent together with the conflict reason.
		 */
		private void handleRepeatLogin(ConflictElement event){
			LogUtils.error("===", "Accept RepeatLogin Msg");
			
			String shottime;
			b_2 b = (b_2) currentMessage.b("delay", "urn:xmpp:delay");
			Date date = null;
			if(b == null){
				 date = new Date(System.currentTimeMillis());
			}else{
				date = b.f();
			}
			shottime = DateUtils.formatChatTime(date.getTime());
			String loginInfo = event.getReason();
			EventDispatcher2.getInstance().notifyShareEvent(shottime,loginInfo);
			
		}

		/**
		 * AlarmIq and VisitorIq pass the whole current packet to SessionEvents tagged with a
		 * HandlerType, while PrivateDataIq passes only the payload.
		 */
		private void handleAlarmRecord(AlarmIq event) {
			SessionEvents.getInstance().dispatch(currentMessage, HandlerType.AlarmRecord);
		}

		private void handleNotice(PrivateDataIq event) {
			EventDispatcher2.getInstance().notifyCloudEvent(event);
		}

		private void handleDoorBell(VisitorIq event) {
			SessionEvents.getInstance().dispatch(currentMessage, HandlerType.DoorBell);
		}

		private void handleEventNotice(EpsIq event) {
			EventDispatcher2.getInstance().notifyStanza(currentMessage);
		}

		/**
		 * Dispatches the inner packets in document order, setting currentMessage before each one
		 * so handlers see the inner packet rather than the wrapper; a null parse result drops the
		 * batch without dispatching anything.
		 */
		private void handleNexucMessage(e.a_2 event) {
			batchMode = true;
			String messages = event.b();
			List list = parseMessages(messages);
			if (list == null) {
				return;
			}
			// The update clause runs after the body, so dispatchMessage receives the packet just
			// assigned; afterwards currentMessage holds the last inner packet, while run still
			// checks and removes the wrapper.
			for (Iterator iterator = list.iterator(); iterator.hasNext(); dispatchMessage(currentMessage)) {
				e msg = (e) iterator.next();
				currentMessage = msg;
			}

		}

		/**
		 * Walks the w() collection: b_2 items only have f() logged as milliseconds, items of type
		 * g go to dispatchPayload, and anything else is ignored.
		 */
		private void dispatchMessage(e packet) {
			e.c fromType = packet.a();
			if (fromType != e.c.groupchat && fromType == e.c.chat) {
			}
			Collection exs = packet.w();
			for (Iterator iterator = exs.iterator(); iterator.hasNext();) {
				Object obj = iterator.next();
				if (obj instanceof b_2) {
					b_2 delay = (b_2) obj; 
					Date date = delay.f();
					LogUtils.debug(TAG, ""+date.getTime());
				} else if (obj instanceof g) {
					dispatchPayload((g) obj);
				}
			}
		}

		/**
		 * The first matching instanceof wins, so an object matching two of these types takes the
		 * earlier branch; a payload matching none is dropped.
		 */
		private void dispatchPayload(g ext) {
			if (ext instanceof StreamSettings) {
				handleStatusEvent((StreamSettings) ext);
			} else if (ext instanceof StreamStatus) {
				handleStreamStatus((StreamStatus) ext);
			} else if (ext instanceof EpsIq) {
				handleEventNotice((EpsIq) ext);
			} else if (ext instanceof ConflictElement){
				handleRepeatLogin((ConflictElement)ext);
			}else if (ext instanceof PreviewRequest) {
				handlePhoto((PreviewRequest) ext);
			} else if (ext instanceof AlarmIq) {
				handleAlarmRecord((AlarmIq) ext);
			} else if (ext instanceof VisitorIq) {
				handleDoorBell((VisitorIq) ext);
			} else if (ext instanceof PrivateDataIq) {
				handleNotice((PrivateDataIq) ext);
			}
		}

		/**
		 * Runs on the delivering thread and only queues, so handlers run later on the worker
		 * thread. The check and restart happen under the list lock, so two concurrent calls cannot
		 * both start a thread. There is no notify, so an idle worker sees the packet only when its
		 * one-second wait times out.
		 */
		@Override
		public void processPacket(f packet) {
			e message = (e) packet;
			synchronized (pendingMessages) {
				pendingMessages.add(message);
				if (!loopActive) {
					LogUtils.error("====ERROR====", "Accept Message Thread IS STOP!!! RESTART");
					thread = new Thread(this);
					running = true;
					loopActive = true;
					thread.start();
				}
			}
		}

		@Override
		public void run() {
			try {
				// Handles only the head of the queue per pass, removing it afterwards, and waits
				// up to one second, releasing the lock, when the queue is empty. An exception escaping
				// a pass ends the loop and leaves the head queued until processPacket restarts the
				// thread.
				while (running) {
					// Set again on every pass; it becomes false only after the loop ends.
					loopActive = true;
					synchronized (pendingMessages) {
						int size = pendingMessages.size();
						if (size > 0) {
							e packet = (e) pendingMessages.get(0);
							currentMessage = packet;
							connection.keepAlive();
							// A b(null) result whose c() equals urn:nexuc:message marks a batch,
							// the same namespace SessionTask.enableMessages sends.
							e.a_2 event = packet.b(null);
							if (event != null && event.c() != null && event.c().equals("urn:nexuc:message")) {
								handleNexucMessage(event);
							} else {
								batchMode = false;
								dispatchMessage(packet);
							}
							// syncInfo runs once per queued packet, a batch wrapper included,
							// unless the packet has an o("ne:m-rs") value.
							if (packet.o("ne:m-rs") == null)
								connection.syncInfo();
							pendingMessages.remove(packet);
						} else {
							pendingMessages.wait(1000L);
						}
					}
				}
				loopActive = false;
			} catch (Exception t) {
				t.printStackTrace();
				loopActive = false;
			}
		}
	}
}
