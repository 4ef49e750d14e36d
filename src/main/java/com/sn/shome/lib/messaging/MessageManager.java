/*
 * Handles text/simple messages and info packets arriving for a VSIP play session and turns them
 * into EventDispatcher notifications. Incoming content is parsed into key=value lines. Info keys m
 * and p drive mic assignment and playback, and message key c carries a colon-separated nid:payload
 * pair. Received messages are rate limited: one arriving within 450 ms of the previous one is
 * queued in pendingMessages, and a Timer-driven PollTask then delivers one queued entry every 450
 * ms. Send-status events are matched back to message, mic and media-speed results. The class is a
 * lazily created singleton registered with EventDispatcher.
 */
package com.sn.shome.lib.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.call.VsipManager;
import com.sn.shome.lib.call.VsipManager.PlayParams;
import com.sn.shome.lib.service.callback.EventDispatcher;
import com.sn.shome.lib.service.callback.SensorCallbacks.MessageStatusListener;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.jivesoftware.smack.g.o;
import org.telnevio.vsip.events.VsipMessageStatusEventArgs;

public class MessageManager implements ManagedComponent, MessageStatusListener {

    static final String TAG = MessageManager.class.getCanonicalName();

    private static MessageManager instance = null;

    private Context context = null;

    /**
     * Raw c values waiting for PollTask. Both this class and PollTask synchronize on the list
     * itself before touching it.
     */
    ArrayList pendingMessages = new ArrayList();

    /**
     * The timer and pollTask are both non-null only while polling runs, and onMessageReceived
     * treats that as the queueing mode.
     */
    private Timer timer;

    private TimerTask pollTask;

    /**
     * Session of the latest text/simple message. PollTask uses it when it delivers queued entries.
     */
    PlayParams currentSession = null;

    private boolean voiceEnabled = false;

    /**
     * Created along with the manager, so it is bound to the looper of the thread that first calls
     * getInstance.
     */
    final Handler handler = new MessageHandler(this);

    /**
     * Time in ms of the previous received message. It is updated for every message that reaches
     * the rate check, queued or not, so a steady stream faster than 450 ms keeps queueing.
     */
    private Long lastSendTime = 0L;

    /**
     * Serializes the check and update of lastSendTime and the polling state across callback
     * threads.
     */
    private final Object sendLock = new Object();

    private MessageManager(Context context) {
        this.context = context;
        EventDispatcher.getInstance().register(this);
    }

    /**
     * Returns null for a null context. The first non-null context is kept for all later calls.
     */
    public static MessageManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /**
     * Splits on runs of CR/LF and keeps the text after the first '=' as the value, so a later
     * duplicate key overwrites an earlier one. Example: "c=12:abc\nm=" gives c mapped to "12:abc"
     * and m mapped to an empty string. Lines with no '=' or starting with '=' are dropped, and
     * blank input returns an empty map.
     */
    private HashMap parseParams(String context) {
        HashMap params = new HashMap();

        if (context == null || context.trim().length() == 0) {
            return params;
        }

        Pattern p = Pattern.compile("[\\r\\n]+");
        String[] lines = p.split(context);

        for (String line : lines) {
            try {
                int pos = line.indexOf("=");

                if (pos == -1 || pos == 0 || pos == line.length()) {
                    if (pos == line.length()) {
                        params.put(line.substring(0, pos), "");
                    }
                    continue;
                }

                String key = line.substring(0, pos);

                String value = line.substring(pos + 1, line.length());

                params.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * jid names the new mic holder and is compared, ignoring case, with the local JID passed
     * through o.c.
     */
    private void handleMicCommand(PlayParams session, String jid) {
        if (jid == null || session == null) {
            return;
        }

        String local =
            o.c(getLocalJid());

        if (local == null || "".equals(local.trim())) {
            return;
        }

        if (local.equalsIgnoreCase(jid)) {
            // Nothing happens for the local user while the megaphone is on. Otherwise voice
            // decides between a delayed local mic open and a megaphone request.
            if (!VsipManager.getInstance(context).isMegaphoneOn()) {
                if (isVoiceEnabled()) {
                    // 8193: open the mic after a short delay
                    Message message = handler.obtainMessage(8193);
                    message.obj = session;
                    // The 300 ms delay gives a following non-local m command time to cancel the
                    // open through removeMessages before it fires.
                    handler.sendMessageDelayed(message, 300);
                    EventDispatcher.getInstance().notifyMicAssigned(session.nid,
                        session.did, session.subDid);
                } else {
                    VsipManager.getInstance(context).onMegaphoneRequest(
                        session.nid, session.did, session.subDid, true);
                }
            }
        } else {
            // Another holder cancels any pending local open. An empty jid reports that no one
            // holds the mic.
            handler.removeMessages(8193);
            if ("".equals(jid.trim())) {
                EventDispatcher.getInstance().notifyMicHolder(session.nid,
                    session.did, session.subDid, null, null);
            } else {
                ContactStore store = new ContactStore(context);
                // The lookup uses jid@service name, while the fallback shows the user label
                // followed by the bare jid.
                String nick = store.getNick(jid + "@" + PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_SERVICE_NAME", ""));
                if (nick == null || nick.equals("")) {
                    nick = context.getString(Strings.user) + jid;
                }
                EventDispatcher.getInstance().notifyMicHolder(session.nid,
                    session.did, session.subDid, jid, nick);
            }
        }
    }

    private void handleMicResult(
        PlayParams session,
        String jid,
        int status) {
        String local =
            o.c(getLocalJid());
        if (local == null || session == null) {
            return;
        }
        // On status 200 for another holder, the mic is reported released and opened with false; a
        // local success sends nothing. On failure, a local jid clears the holder, and any other
        // jid reports a cancel failure.
        if (status == 200) {
            if (!local.equalsIgnoreCase(jid)) {
                EventDispatcher.getInstance().notifyMicReleased(
                    session.nid, session.did, session.subDid);
                EventDispatcher.getInstance().notifyMicOpened(session.nid,
                    session.did, session.subDid, false);
            }
        } else {
            if (local.equalsIgnoreCase(jid)) {
                EventDispatcher.getInstance().notifyMicHolder(session.nid,
                    session.did, session.subDid, null, null);
            } else {
                EventDispatcher.getInstance().notifyCancelMicFailed(session.nid,
                    session.did, session.subDid,
                    context.getString(Strings.vsip_cancel_mic_failure));
            }
        }

    }

    private void handlePlayCommand(
        PlayParams session,
        String url) {
        if (url == null || session == null) {
            return;
        }

        EventDispatcher.getInstance().notifyPlay(session.nid, session.did, session.subDid,
                url);
    }

    /**
     * Expects five '/'-separated parts, such as "x/d1/u/3/+12*": did d1, url u, count 3, with the
     * first part ignored. The last part always loses its first character, and a leading '-'
     * negates the value. A trailing '*' makes it progress, so "+12*" gives progress 12, while
     * "-12" gives ticks -12.
     */
    private void handleMediaSpeedResult(
        PlayParams session,
        String context, int status) {
        if (context == null || session == null) {
            return;
        }
        long newTicks = 0L;
        long newProgress = 0L;
        String did = null;
        String url = null;
        String count = null;

        try {

            // five "/"-separated parts; the last is a signed value, ending in "*" for progress
            String[] kv = context.split("/");
            // Other shapes leave did, url and count null and both values 0, yet status 200 still
            // sends notifyMediaSpeed. Success passes the parsed did, and failures pass
            // session.did.
            if (context != null && kv.length == 5) {
                did = kv[1];
                url = kv[2];
                count = kv[3];

                String prog = kv[4].trim();

                if (prog.endsWith("*")) {
                    String v =
                        prog.substring(1, prog.length() - 1);
                    newProgress = Long.valueOf(v);
                    if (prog.startsWith("-")) {
                        newProgress *= -1;
                    }
                } else {
                    String v = prog.substring(1, prog.length());
                    newTicks = Long.valueOf(v);
                    if (prog.startsWith("-")) {
                        newTicks *= -1;
                    }
                }
            }
            if (status == 200) {
                EventDispatcher.getInstance().notifyMediaSpeed(session.nid, did,
                        session.subDid, url, count, newProgress, newTicks);
            } else {
                EventDispatcher.getInstance().notifyMediaSpeedFailed(session.nid, session.did,
                    session.subDid,
                    this.context.getString(Strings.vsip_media_speed_failure));
            }
        } catch (Exception e) {
            // A number Long.valueOf cannot parse is reported the same way as a non-200 status.
            e.printStackTrace();
            EventDispatcher.getInstance().notifyMediaSpeedFailed(session.nid, session.did,
                session.subDid,
                this.context.getString(Strings.vsip_media_speed_failure));
        }

    }

    /**
     * Builds username@service name from the XMPP username and the saved service name. Returns null
     * when there is no username.
     */
    private String getLocalJid() {
        String local =
            XmppManager.getInstance(context).getUsername();

        if (local != null && !"".equals(local)) {
                local = local + "@" + PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_SERVICE_NAME", "");
        } else {
            return null;
        }

        return local;
    }

    private void startPolling() {
        // Any running timer is discarded first, because a cancelled Timer or TimerTask cannot be
        // scheduled again. The new task runs at once and then every 450 ms.
        stopPolling();
        if (timer == null) {
            timer = new Timer();
        }
        if (pollTask == null) {
            pollTask = new PollTask(this);
        }
        if (timer != null && pollTask != null) {
            timer.schedule(pollTask, 0, 450);
        }
    }

    /**
     * Both fields go null so onMessageReceived sees polling as off and can deliver directly again.
     */
    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Drops queued messages without delivering them.
     */
    public void clearPending() {
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
        stopPolling();
    }

    public void onSessionStart(PlayParams session) {

    }

    @Override
    public void onMessageReceived(PlayParams session, String type, String content) {

        // The local JID is not used further here; a null value only causes the message to be
        // dropped.
        String local = o.c(getLocalJid());

        if (session == null || type == null || content == null
                || local == null) {
            return;
        }

        if (!type.equalsIgnoreCase("text/simple")) {
            return;
        }

        // Stored before c is checked, so any text/simple message, even one without c, becomes the
        // session PollTask reports with.
        currentSession = session;

        HashMap params = parseParams(content);

        if (!params.containsKey("c")) {
            return;
        }

        String message = (String)params.get("c");

        if (message == null) {
            return;
        }

        synchronized (sendLock) {

            // With no polling running, a message more than 450 ms after the previous one is
            // delivered at once, and a sooner one starts polling and is queued. While polling
            // runs, every message is queued, which keeps delivery in arrival order. Example:
            // messages at 0, 200 and 1000 ms: the first is delivered, the second starts polling
            // and is queued, and the third is queued as well.
            long nextSendTime = System.currentTimeMillis();

            if (timer == null || pollTask == null) {
                if (lastSendTime + 450 < nextSendTime) {
                    String nid = null;
                    String ctx = null;

                    int pos = message.indexOf(":");
                    // c must be nid:payload with a non-empty nid. The payload goes through a_2.a,
                    // and the returned bytes become ctx using the platform default charset.
                    if (pos != -1 && pos != 0 && pos != message.length()) {
                        nid = message.substring(0, pos);
                        byte[] bytes_data = org.jivesoftware.smack.g.a_2.a(
                                message.substring(pos + 1, message.length()));
                        ctx = new String(bytes_data);
                    }
                    LogUtils.debug(TAG, "IPC RCV Message Nid="+nid + "  context="+ctx);
                    if (nid != null && ctx != null) {
                        EventDispatcher.getInstance().notifyMessageReceived(session.nid,
                                session.did, session.subDid, nid, ctx);
                    }
                } else {
                    this.startPolling();
                    synchronized (pendingMessages) {
                        pendingMessages.add(message);
                    }
                }
            } else {
                synchronized (pendingMessages) {
                    pendingMessages.add(message);
                }
            }

            lastSendTime = nextSendTime;
        }
    }

    @Override
    public void onMessageStatusEvent(PlayParams session,
            VsipMessageStatusEventArgs args) {
        if (session == null) {
            return;
        }

        String nid = null;
        String ctx = null;
        HashMap params = null;
        // MESSAGE_SEND events repeat the c parsing used for received messages and report a sent or
        // failed message by status 200. INFO_SEND events route the result to the mic handler for
        // key a or the media-speed handler for key r, with a checked first.
        switch (args.getEventType()) {
        case MESSAGE_SEND:

            params = parseParams(args.getContent());

            ctx = (String) params.get("c");

            if (ctx != null) {

                int pos = ctx.indexOf(":");

                if (pos == -1 || pos == 0 || pos == ctx.length()) {
                    ctx = null;
                } else {
                    nid = ctx.substring(0, pos);
                    byte[] bytes_data = org.jivesoftware.smack.g.a_2.a(ctx.substring(pos + 1,
                            ctx.length()));
                    ctx = new String(bytes_data);
                }
                LogUtils.debug(TAG, "IPC RCV Message Nid="+nid + "  context="+ctx);
                if (nid != null && ctx != null) {
                    if (args.getStatus() == 200) {
                        EventDispatcher.getInstance().notifyMessageSent(session.nid,
                                session.did, session.subDid, ctx);
                    } else {
                        EventDispatcher.getInstance().notifyMessageSendFailed(session.nid,
                                session.did, session.subDid,
                                context.getString(Strings.vsip_danmu_send_failure));
                    }
                }
            }
            break;
        case INFO_SEND:

            params = parseParams(args.getContent());

            if (params.containsKey("a")) {
                handleMicResult(session, (String) params.get("a"),
                        args.getStatus());
            } else if (params.containsKey("r")) {
                handleMediaSpeedResult(session,
                        (String) params.get("r"),
                        args.getStatus());
            }

            break;
        default:
            break;
        }
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    @Override
    public void onInfoReceived(PlayParams session, String type, String content) {
        // Unlike onMessageReceived, a null session passes this check, and the mic and play
        // handlers then return early. m is checked before p when both are present.
        if (type == null || content == null) {
            return;
        }

        if (!type.equalsIgnoreCase("text/simple")) {
            return;
        }

        HashMap params = parseParams(content);

        if (params.containsKey("m")) {
            handleMicCommand(session, (String) params.get("m"));
        } else if (params.containsKey("p")) {
            handlePlayCommand(session, (String) params.get("p"));
        }
    }

    /**
     * Turns voice off and cancels any pending delayed mic open. Queued messages and polling are
     * left as they are.
     */
    public void stop() {
        setVoiceEnabled(false);
        handler.removeMessages(8193);
    }
}
