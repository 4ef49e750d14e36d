/*
 * Keeps one shared instance that turns incoming chat messages into stored items, conversation
 * summary rows and a delayed notice. onNewMessage gets a MessageHandler from HandlerFactory for
 * the given HandlerType and parses the message into MessageItems. It writes each item's summary
 * through ConversationDao and the item through ChatStore, then posts an INSERT_NOTICE message
 * carrying a PendingMessage to its Handler. deleteMessage reverses this by removing a stored item
 * and rebuilding or deleting its conversation row, and showNotification builds notice text from
 * contacts, the conversation row and the service's total unread count. setNotifier must be called
 * before showNotification or setBadge, since both use the notifier.
 */
package com.sn.shome.lib.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.database.ChatStore;
import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.database.ConversationDao;
import com.sn.shome.lib.entity.Conversation;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.ItemRef;
import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.entity.handler.HandlerFactory;
import com.sn.shome.lib.entity.handler.HandlerType;
import com.sn.shome.lib.entity.handler.JidUtils;
import com.sn.shome.lib.entity.handler.MessageHandler;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ClientEvents;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.service.callback.SessionEvents;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.NotificationAlerter;
import com.sn.shome.lib.utils.NotificationHelper;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.List;

import org.jivesoftware.smack.c.e;
import org.jivesoftware.smack.g.o;
import org.json.JSONException;

public class ChatManager implements ManagedComponent, ServiceEvents.ServiceListener, ClientEvents.ClientListener  {

    private final static String TAG = ChatManager.class.getCanonicalName();
    private NotificationAlerter notifier;
    private boolean started =false;
    /**
     * The what-code for the delayed notice; onNewMessage clears any queued message with this code
     * before posting a new one.
     */
    private final static int INSERT_NOTICE = 1;
    private Handler handler;
    /**
     * Created lazily by getInstance; the context given on the first call is kept for the
     * instance's whole life, and later calls ignore their argument.
     */
    private static ChatManager instance;
    private static int MAX_COUNT = 10;
    private SmartService smartService;
    Context context;

    /**
     * Uses the context itself as the SmartService when it is one, and otherwise asks the
     * application for it; onService(SmartService) can replace it later. Registering with the three
     * hubs is how this instance receives their callbacks.
     */
    private ChatManager(Context context) {
        handler = new ServiceMessageHandler(this);
        this.context = context;
        if(context instanceof SmartService){
            this.smartService = (SmartService)context;
        }else {
            smartService = VhomeApplication.getInstance().getSmartService();
        }
        ServiceEventHub.getInstance().register(this);
        ConnectionListenerHub.getInstance().addListener(this);
        SessionEvents.getInstance().register(this);

    }

    /**
     * Returns null for a null context without creating anything; otherwise it returns the one
     * instance, building it on the first call.
     */
    public static ChatManager getInstance(Context context) {
        if (context == null) return null;

        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    /**
     * Payload of an INSERT_NOTICE message: the conversation id and the raw message it came from.
     */
    static class PendingMessage {

        public String chatId;
        public e message;

        public PendingMessage(String chatId, e message) {
            this.chatId = chatId;
            this.message = message;
        }

    }

    /**
     * Does nothing unless the LOGIN_STATUS preference is true, and returns before any alert or
     * notice when the service reports zero unread messages in total.
     */
    void showNotification(String chatId, e message) {
        SharedPreferences preferences = PrefsUtils.getPreferences("nexuc_preferences");
        if(preferences.getBoolean("LOGIN_STATUS",false)){
            String fromJid = message.u();
            String fromKey = JidUtils.stripVhome(fromJid);
            String vhomeNexucId = preferences.getString("VHOME_NEXUCID", "support@service.example");
            String toKey;
            // A sender equal to the VHOME_NEXUCID preference is looked up as is; any other sender
            // is looked up as JidUtils.stripDomain of it, then "@", then the XMPP_SERVICE_NAME
            // preference.
            if (!fromJid.equals(vhomeNexucId)) {
                toKey = JidUtils.stripDomain(fromJid) + "@" + preferences.getString("XMPP_SERVICE_NAME", "");
            } else {
                toKey = vhomeNexucId;
            }
            ContactStore contactStore= new ContactStore(context);
            DeviceRecord from = contactStore.getByUid(fromKey);
            DeviceRecord to = contactStore.getByUid(toKey);
            ConversationDao dao= new ConversationDao(context);
            Conversation conv = dao.getConversation(chatId);
            String text =null;
            // With no conversation row for chatId, text stays null and unread is 0, so the mode
            // alert below does not fire.
            if(conv!=null){
                text = conv.content;
            }
            int unread=conv==null?0:conv.unreadCount;
            // rid is the total unread count across conversations, not the count for chatId.
            int rid = smartService.getUnreadInfo().unreadCount;
            if(rid==0){
                return;
            }
            // The alert fires only when this conversation has exactly one unread message, and only
            // once the application reports it is initialized.
            if(unread==1){
                VhomeApplication application = VhomeApplication.getInstance();
                if(application!=null && application.isInitialized()) {
                    notifier.notifyByMode();
                }
            }
            // The ticker is "to name: text" by default; with no to name it becomes "from
            // name:\ttext", or just the text when the from contact has no name either.
            String label = to.name + ": " + text;
            String tickerText = null;
            tickerText = label;
            if(to.name==null)
                tickerText = from.name==null?text:from.name+":\t" + text;

            // With more than one unread in total, the body is the msg_unread string formatted with
            // the count, e.g. rid 3 gives "3"; with exactly one it is prefixed by the to name,
            // else by the from name, else left as the text.
            if (rid > 1) { // more than one unread message
                text = String.format(context.getString( Resources2.Strings.msg_unread),  String.valueOf(rid) );
            }else if(to.name==null){
                if(from.name!=null)
                    text =from.name+ ":\t" + text;
            } else {
                text = to.name + ":\t" + text;
            }

            // A failure to show the notice is printed and swallowed.
            try{
                NotificationHelper.showNotification(chatId, tickerText, text,System.currentTimeMillis(),rid);
            }catch(Exception e1){
                e1.printStackTrace();
            }

        }
    }

    /**
     * Hands the count to the notifier set through setNotifier.
     */
    public void setBadge(int count) {
        notifier.vibrate2(count);
    }

    /**
     * Removes the stored message whose id is message.order. A result of -1 means nothing was
     * removed, and then no event fires and no summary changes.
     */
    public void deleteMessage(MessageItem message) {
        ChatStore store = new ChatStore(context);
        int id = store.deleteById(message.order);
        if (id != -1) {
            // Listeners hear of the deletion before the summary row is rebuilt.
            SessionEvents.getInstance().notifyMessage(message);
            try{
                // The newest remaining message of the conversation decides the summary: with none
                // left the conversation row is deleted, otherwise that message's handler builds a
                // summary whose mentions are formatted into its content.
                MessageItem lastMessage = store.findLatestMessage(message.conversationId);
                ConversationDao convDao= new ConversationDao(context);
                if (lastMessage == null) {
                    convDao.deleteConversation(message.conversationId);
                } else {
                    MessageHandler handler= HandlerFactory.create(HandlerType.valueOf(lastMessage.typeName));
                    handler.init(context);
                    Conversation summary= handler.toSummary(lastMessage);
                    List<ItemRef> items = StringUtils.parseMentions(summary.content);
                    String text = StringUtils.formatMentions(context, summary.content, items);
                    summary.content = text;
                    int rid = convDao.updateLastChat(lastMessage.conversationId, summary.content, lastMessage.timestamp);
                    // A result of zero or less is taken as no row to update, so a row is inserted
                    // with the conversation id as both its id and its jid, type 0.
                    if (rid <= 0) {
                        convDao.insertConversation(lastMessage.conversationId, lastMessage.conversationId, 0,
                                summary.content, lastMessage.timestamp, 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onService(NsdpService service) {

    }

    @Override
    public void onService(SmartService service) {
        // A null service keeps the one already held.
        if(service!=null)
            this.smartService = service;
    }

    public void setNotifier(NotificationAlerter notifier) {
        this.notifier = notifier;
    }

    public void loadHistory(String id, long startTime, long endTime) {
        // Each call starts its own thread, so the caller returns at once and calls made close
        // together run at the same time.
        Thread loaderThread = new Thread(new ServerListUpdateTask(this,id, startTime, endTime));
        loaderThread.start();
    }

    @Override
    public void onNewMessage(e message, HandlerType type) {
        LogUtils.debug(TAG, "on new message!chat_type:" + type.toString()+";"+message);
        MessageHandler handler = HandlerFactory.create(type);
        handler.init(context);
        List<MessageItem> items = null;
        // If parsing throws, items stays null and nothing from this message is stored or
        // scheduled.
        try {
            items = handler.parse(message);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items != null) {
            for (MessageItem item : items) {
                // the handlers name the item's conversation in jid
                item.conversationId = item.jid;
                // Taken after the assignment above, so the notice for this item carries its
                // conversation id.
                String messageId = item.conversationId;
                LogUtils.debug(TAG, "ConversationId: " + messageId);
                // This try covers only the summary work; the item is still stored below even if
                // the summary fails.
                try {
                    Conversation summary = handler.toSummary(item);
                    // A null summary hands the item to the handler and skips only this item, so
                    // later items in the same batch are still stored and scheduled for a notice.
                    if(summary==null) {
                        handler.handle(item);
                        continue;
                    }
                    ConversationDao convDao= new ConversationDao(context);
                    List<ItemRef> mentions = StringUtils.parseMentions(summary.content);
                    // The current user is worked out from the live connection, and a mention
                    // counts as addressed to them when its label equals that value.
                    String jid =XmppManager.getInstance(context).getXmppConnection().p();
                    String currentUser= o.f(jid);
                    boolean unread = false;
                    String text = null;
                    // With no mentions the summary content is kept as the handler built it; with
                    // mentions it is reformatted by StringUtils.formatMentions.
                    if (mentions.size() == 0) {
                        unread=false;
                    } else {
                        for (int i = 0; i < mentions.size(); i++) {
                            ItemRef ref = mentions.get(i);
                            if (ref.label.equals(currentUser)) {
                                unread=true;
                                // A mention of the current user stores the item with count 1.
                                item.count = 1;
                            }
                        }
                        text = StringUtils.formatMentions(context, summary.content, mentions);
                    }
                    if (text != null) {
                        summary.content = text;
                    }
                    LogUtils.debug(TAG, "new message: " + summary.content +";className"+item.typeName);
                    // Update first, and insert a new conversation row only when no existing row
                    // was updated.
                    int id = convDao.updateLastChat(summary.chatId, summary.content, summary.time);
                    if (id <= 0) {
                        convDao.insertConversation(summary.chatId, summary.jid, summary.type, summary.content,
                                summary.time, 1);
                    }
                    // A message that mentions the current user also refreshes a second summary row
                    // keyed by JidUtils.toFullJid(currentUser), inserted with type 1 when missing.
                    String cJid= JidUtils.toFullJid(currentUser);
                    if(unread){
                        id = convDao.updateLastChat(cJid, summary.content, summary.time);
                        if (id <= 0) {
                            convDao.insertConversation(cJid, currentUser, 1, summary.content, summary.time, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ChatStore store = new ChatStore(context);
                try {
                    int id = (int) store.insertMessage(item.conversationId, item.sender, item.receiver, item.timestamp,
                            item.flag, item.direction, item.content, item.typeName, item.count, item.category);
                    // Only a positive row id counts as stored; it becomes item.order, which
                    // deleteMessage later passes to deleteById, and then listeners are told and
                    // the handler handles the item.
                    if (id > 0) {
                        item.order = id;
                        SessionEvents.getInstance().notifyMessageUpdated(item.conversationId, item);
                        handler.handle(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.debug(TAG,"time: " + System.currentTimeMillis());
                // Dropping the queued notice before posting keeps at most one waiting, so for
                // three items parsed from one message only the third PendingMessage is delivered,
                // one second after it was posted.
                this.handler.removeMessages(INSERT_NOTICE);
                Message msg = new Message();
                msg.what = INSERT_NOTICE;
                msg.obj = new PendingMessage(messageId, message);
                this.handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the SessionEvents registration made in the constructor is removed here; the other
        // two hubs are not touched.
        SessionEvents.getInstance().unregister(this);
        super.finalize();
    }

}
