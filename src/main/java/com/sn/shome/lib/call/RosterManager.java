/*
 * Keeps the app's view of roster contacts and their presence in step with events from the
 * messaging session. The constructor registers the one instance with several listener hubs, so
 * roster lists, presence changes, avatar hashes and bytes, status messages and Wi-Fi changes all
 * arrive here. Each callback updates the database stores and the in-memory maps, then re-publishes
 * results through CallbackRegistry2 or StateListenerHub. presenceMap is shared by these callbacks
 * and guarded by locking on itself; isOnline reads it. Calls to the device service go through the
 * service field, which onService can replace.
 */
package com.sn.shome.lib.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.sn.debug.DebugTracer;
import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.entity.Attachment;
import com.sn.shome.lib.entity.ConversationCleaner;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.entity.handler.JidUtils;
import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.database.ImageStore;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.Notifications;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.Callbacks;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.NotificationDispatcher;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;
import com.sn.shome.lib.iq.RosterIq.RosterItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;

public class RosterManager implements ManagedComponent, ServiceEvents.ServiceListener, ConnectionEvents.WifiInfoListener,
        Listeners.SilentListener, Listeners.ListListener, Callbacks.MessageEventListener, Notifications.PingListener,
        Notifications.TypingListener, Notifications.MediaEventListener
{

    private static RosterManager instance;
    private static String TAG = RosterManager.class.getCanonicalName();
    Context context;
    SmartService service;
    /**
     * Gateway records kept sorted by name by addEntry. It stays null until pushRoster or
     * onMessageList creates it.
     */
    private List  gateways = null;
    private NotificationDispatcher wifiStore;
    private CallbackRegistry2 rosterStore;
    private ListenerRegistry groupStore;
    /**
     * did to the version text from onMessage, after formatDuration has turned it into a readable
     * duration.
     */
    private HashMap nameMap = new HashMap();
    /**
     * did to the name reported in onMessage, which is also stored as the message IP.
     */
    private HashMap addressMap = new HashMap();
    /**
     * did to the priority recorded by onMessage: 0, 1 or 2.
     */
    private HashMap typeMap = new HashMap();
    private Random random = new Random();
    /**
     * Upper-cased prefix to brand, filled once in the background by loadBrandMacs.
     */
    private Map brandMacs = new HashMap();
    private StateListenerHub pushStore;
    private SharedPreferences preferences = null;
    private NetworkEvents fileStore;
    /**
     * jid to the Presence.Type value stored as a string; isOnline only counts the "available"
     * string.
     */
    private Map presenceMap = new HashMap();
    /**
     * At most five recent SSIDs, oldest first; loaded lazily by onWifiChanged.
     */
    private List ssidList = null;

    /**
     * A SmartService context serves as the service itself. Any other context falls back to the
     * application's service. Registering with every hub here is what routes the interface
     * callbacks to this object. The brand table then loads on a separate thread, so the
     * constructor does not wait for its three-second delay.
     */
    private RosterManager(Context context)
    {
        this.context = context;
        if (context instanceof SmartService)
        {
            this.service = (SmartService) context;
        } else
        {
            service = VhomeApplication.getInstance().getSmartService();
        }
        ConnectionListenerHub.getInstance().addListener(this);
        rosterStore = CallbackRegistry2.getInstance();
        ServiceEventHub.getInstance().register(this);
        rosterStore.register(this);
        wifiStore = NotificationDispatcher.getInstance();
        wifiStore.register(this);
        groupStore = ListenerRegistry.getInstance();
        groupStore.addListener(this);
        pushStore = StateListenerHub.getInstance();
        pushStore.addListener(this);
        fileStore = NetworkEvents.getInstance();
        fileStore.register(this);
        new Thread(new RefreshTask()).start();
    }

    /**
     * Publishes the gateway list and all stored messages to CallbackRegistry2, then returns
     * whatever the session's getGatewayList gives for the ticket flag.
     */
    private int pushRoster(boolean withTicket)
    {
        if (this.gateways == null)
        {
            new ContactStore(context);
            this.gateways = new ArrayList();
        }

        List rosterItems = com.sn.shome.lib.database.DeviceManager.getInstance(context).getAllMessages();
        LogUtils.debug(TAG, "newGw size:" + this.gateways.size() + ";roster size:" + rosterItems.size());
        rosterStore.notifyItemsChanged(this.gateways);
        rosterStore.notifyListLoaded(rosterItems);
        return service.getSession().getGatewayList(withTicket);
    }

    /**
     * Returns null until getInstance(Context) has been called with a non-null context.
     */
    public static RosterManager getInstance()
    {
        return instance;
    }

    /**
     * The first non-null context builds the singleton. Contexts passed on later calls are ignored,
     * and a null context returns null without creating anything.
     */
    public static RosterManager getInstance(Context ctx)
    {
        if (ctx == null)
        {
            return null;
        }
        if (instance == null)
        {
            instance = new RosterManager(ctx);
        }
        return instance;
    }

    /**
     * Copies roster fields onto a record. Note that the avatar goes into ssid and the group into
     * did. A data type that does not parse as an integer sets type to 1. An extra of "1" or "2"
     * sets isOwned to that value; any other extra, or null, leaves isOwned as it was.
     */
    private void fillEntry(DeviceRecord en, RosterItem item)
    {
        en.nid = item.getJid();

        try
        {
            en.type = Integer.valueOf(item.getDataType());
        } catch (Exception e)
        {
            e.printStackTrace();
            en.type = 1;
        }

        en.name = item.getName();

        en.ssid = item.getAvatar();

        en.did = item.getGroup();

        if (null != item.getExtra() && item.getExtra().equals("1"))
            en.isOwned = 1;
        else if (null != item.getExtra() && item.getExtra().equals("2"))
            en.isOwned = 2;
    }

    /**
     * Builds a record, reports its location for pid, then inserts it into group and publishes the
     * whole group again.
     */
    private void addEntry(List group, String did, String pid, RosterItem item)
    {
        DeviceRecord en = new DeviceRecord();
        fillEntry(en, item);

        CallbackRegistry2.getInstance().notifyLocation(pid, en);

        // keeps the group sorted by name and skips entries that are already present
        synchronized (group)
        {
            // Insertion example: names ["a","c"] and new "b". At i=0 "b" does not sort before "a";
            // at i=1 it does, so it goes in at 1. A matching nid found first stops the loop with i
            // below size, so nothing is added; only entries that sort before the new name are
            // checked for a match.
            int i = 0;
            for (; i < group.size(); ++i)
            {
                DeviceRecord en1 = (DeviceRecord) group.get(i);
                String nid = en.nid;
                if (nid != null && nid.equalsIgnoreCase(en1.nid))
                {
                    break;
                }
                if (en.name.compareTo(en1.name) < 0)
                {
                    group.add(i, en);
                    break;
                }
            }
            // Reaching the end means the name sorts after every entry, or the group is empty, so
            // the record is appended.
            if (i == group.size())
            {
                group.add(i, en);
            }
        }
        CallbackRegistry2.getInstance().notifyItemsChanged(group);
    }

    /**
     * Checks the stored IP under pid. When it is null or blank, the service is asked to check the
     * device for mid and pid.
     */
    private void pushNameIfEmpty(String mid, String pid)
    {
        String ip = com.sn.shome.lib.database.DeviceManager.getInstance(context).getMessageIp(pid);

        if (service != null && (ip == null || "".equals(ip.trim())))
        {
            service.checkDeviceEnabled(mid, pid);
        }
    }

    /**
     * Unlike pushNameIfEmpty, this looks up the IP under mid; it publishes a non-empty IP before
     * asking the session for the gateway version.
     */
    private int updateName(String mid, String pid)
    {
        String ip = com.sn.shome.lib.database.DeviceManager.getInstance(context).getMessageIp(mid);
        if (null != ip && !"".equals(ip))
        {
            rosterStore.notifyStatusUpdated(mid,ip);
        }
        return service.getSession().getGwVersion(mid, pid);
    }

    public int updateNameCached(String mid, String pid)
    {
        return updateName(mid, pid);
    }

    public Context getAppContext()
    {
        return VhomeApplication.getInstance().getApplicationContext();
    }

    public int pushRosterNow()
    {
        return pushRoster(false);
    }

    public void refresh()
    {
        setAllOffline();
    }

    /**
     * Every tracked jid is announced as unavailable before the map is cleared. Afterwards isOnline
     * returns false for any non-null jid until new presence arrives.
     */
    public void setAllOffline()
    {
    	synchronized(presenceMap)
    	{
            for (Map.Entry e : (Set<Map.Entry>) presenceMap.entrySet())
            {
                CallbackRegistry2.getInstance().notifyErrorText((String)e.getKey(), Presence.Type.unavailable);
            }
    		if (presenceMap != null) presenceMap.clear();
    	}
    }

    public DeviceRecord getEntry(String nid)
    {
        ContactStore cs = new ContactStore(context);
        return cs.getByUid(nid);
    }

    /**
     * Keeps a record when its nid is online. With filter set, it also keeps an offline record
     * whose did the device manager has. With filter off, only online records are returned.
     */
    public List listEntries(Integer type, boolean filter)
    {
        List temp = com.sn.shome.lib.database.DeviceManager.getInstance(context).getMessagesByType(type);
        List es = new ArrayList();

        Iterator it = temp.iterator();
        while (it.hasNext())
        {
            DeviceRecord en = (DeviceRecord) it.next();
            if (!isOnline(en.nid)
                    && (!filter || !DeviceManager.getInstance(context).hasDevice(en.did)))
            {
                continue;
            }
            es.add(en);
        }

        return es;
    }

    public boolean isOnline(String mid)
    {
        // A null jid counts as online.
        if (mid == null) return true;
        synchronized(presenceMap)
        {
            if(presenceMap==null) return false;
            String  myPresence = (String)presenceMap.get(mid);
            if(Presence.Type.available.toString().equals(myPresence))
                return true;
            else
                return false;
        }
    }

    public void setPresence(String mid, Presence.Type presence)
    {
        // A null jid or type leaves the map unchanged.
        if(mid!=null&&presence!=null)
        {
        	synchronized(presenceMap)
        	{
                presenceMap.put(mid, presence.toString());
        	}
        }
    }

    @Override
    public void onWifiChanged(boolean connected, WifiInfo info)
    {
        // The first call seeds the list from the configured networks before the current SSID is
        // considered.
        if(ssidList==null) {
            loadWifiSsids();
        }
        if(info!=null) {
            String ssid = StringUtils.stripQuotes(info.getSSID());
            synchronized (ssidList) {
                if(null!=ssidList&&!ssidList.contains(ssid)) {
                    LogUtils.debug(TAG,"WIFI: Wifi Change : add :"+ssid+"; list size = " + ssidList.size());
                    ssidList.add(ssid);
                    // Caps the list at five: adding a sixth SSID drops the one at index 0, the
                    // oldest.
                    if(ssidList.size()>5) {
                        LogUtils.debug(TAG,"WIFI: Wifi Remove:"
                                + ssidList.get(0));
                        ssidList.remove(0);
                    }
                }
            }
        }
    }

    private void loadBrandMacs()
    {

        InputStream in = null;
        BufferedReader br = null;
        try
        {
            try
            {
                // Waits three seconds before reading, on the RefreshTask thread.
                Thread.sleep(3000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            LogUtils.debug(TAG,"==load==strat loading Brand Macs");
            in = getAppContext().getResources().openRawResource(Resources2.Raws.mac00);
            // The resource is decoded as GBK text.
            br = new BufferedReader(new InputStreamReader(in, "GBK"));
            String line = null;
            Map tempmap = new HashMap();
            // each line has the form PREFIX#BRAND
            while ((line = br.readLine()) != null)
            {
                if(null!=line&&line.contains("#")) {
                    String[] keys = line.split("#");
                    // Lines with nothing after the first "#" are skipped; further "#" parts are
                    // ignored.
                    if(keys.length>1)
                        tempmap.put(keys[0].toUpperCase(),keys[1]);
                }
            }
            // Entries are parsed into a local map first, so brandMacs is locked only for the
            // single merge.
            synchronized(brandMacs)
            {
                brandMacs.putAll(tempmap);
            }

            LogUtils.debug(TAG, "==load== Brand Macs length :  " + brandMacs.size());

        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            try
            {
                if (br != null)
                    br.close();
                if (in != null)
                    in.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onNameReceived(String name)
    {
    }

    /**
     * Splits a minute count into years of 365 days, days, hours and minutes. Once years or days is
     * printed, every smaller unit follows even when zero, and minutes are always printed. Example:
     * 1500 gives 0 years, 1 day, (1500-1440)/60 = 1 hour and 0 minutes, so
     * "1"+day+"1"+hour+"0"+minute. 90 gives 1 hour and 30 minutes.
     */
    public String formatDuration(long minutes)
    {
        boolean added = false;
        StringBuilder sb = new StringBuilder();
        long years = minutes / (365 * 24 * 60);
        if (years != 0)
        {
            added = true;
            sb.append(years).append(context.getString(Resources2.Strings.year));
        }
        long days = (minutes - years * (365 * 24 * 60)) / (24 * 60);
        if (added || days != 0)
        {
            added = true;
            sb.append(days).append(context.getString(Resources2.Strings.day));
        }
        long hours = (minutes - years * (365 * 24 * 60) - days * (24 * 60)) / (60);
        if (added || hours != 0)
        {
            sb.append(hours).append(context.getString(Resources2.Strings.hour));
        }
        long rest = minutes - years * (365 * 24 * 60) - days * (24 * 60) - hours * 60;
        sb.append(rest).append(context.getString(Resources2.Strings.minute));
        return sb.toString();
    }

    @Override
    public void onMessage(MessageDetails mdt)
    {

        // A non-empty name is saved as the did's message IP and device info. A priority of 0, 1 or
        // 2 is kept; null or any other value is recorded as 0.
        if(null!=mdt.getName()&&!"".equals(mdt.getName()))
        {
            com.sn.shome.lib.database.DeviceManager dm = com.sn.shome.lib.database.DeviceManager.getInstance(context);
            dm.setMessageIp(mdt.getDid(), mdt.getName());
            addressMap.put(mdt.getDid(), mdt.getName());
            if(null!=mdt.getPriority()&&mdt.getPriority()==1) {
            	dm.updateDeviceInfo(mdt.getDid(), mdt.getMode(),mdt.getName(), mdt.getPriority());
                typeMap.put(mdt.getDid(), mdt.getPriority());
            }
            else if(null!=mdt.getPriority()&&mdt.getPriority()==0) {
            	dm.updateDeviceInfo(mdt.getDid(), mdt.getMode(),mdt.getName(), mdt.getPriority());
                typeMap.put(mdt.getDid(), mdt.getPriority());
            }
            else if(null!=mdt.getPriority()&&mdt.getPriority()==2) {
            	dm.updateDeviceInfo(mdt.getDid(), mdt.getMode(),mdt.getName(), mdt.getPriority());
                typeMap.put(mdt.getDid(), mdt.getPriority());
            }
            else {
            	dm.updateDeviceInfo(mdt.getDid(), mdt.getMode(),mdt.getName(), 0);
                typeMap.put(mdt.getDid(), 0);
            }
        }

        if (mdt.getVersion() != null)
        {
            try
            {
                // The version is read as a minute count and replaced by its formatted text. A
                // non-numeric version stays as it was.
                mdt.setVersion(formatDuration((Long.valueOf(mdt.getVersion())).longValue()));
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        // Reset on every message, then set only when the extra parses as JSON with "t" equal to
        // "1". A missing or unparsable extra leaves it false.
        SmartHomeManager.getInstance(context).connected = false;

        if (mdt.getExtra() != null)
        {
            try
            {
                JSONObject jsonObj = new JSONObject(mdt.getExtra());
                if (jsonObj.has("t") && "1".equals(jsonObj.getString("t")))
                {
                    SmartHomeManager.getInstance(context).connected = true;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        nameMap.put(mdt.getDid(), mdt.getVersion());
        if(null!=mdt.getMode()&&!mdt.getMode().equals(""))
        {
        }

        // Listeners get the message after its version has been reformatted.
        rosterStore.notifyStatus(mdt);
    }

    private class RefreshTask implements Runnable
    {

        @Override
        public void run()
        {
            // Skips the load when brand entries already exist.
            if(RosterManager.this.brandMacs.size()<=0)
            {
                loadBrandMacs();
            }
        }

    }


    @Override
    public void onService(NsdpService service)
    {
    }

    @Override
    public void onService(SmartService service)
    {
        // A null service keeps the current one.
        if (service != null){
            this.service = service;
        }
    }

    @Override
    public void onMessageId(String id)
    {
        rosterStore.notifyListFailed(id);
    }

    @Override
    public void onMessagePair(String mid, String password)
    {
    }

    @Override
    public void onMessageWithArgs(String mid, String pid, RosterItem item)
    {
        // Items whose subscription is "1" are not added to the gateway list.
        if(!item.getSubscription().equals(String.valueOf(1))) {
            addEntry(this.gateways, mid, pid, item);
        }
    }

    /**
     * When the uid is the connection's own id (the account's profile), a minimal owned record of
     * type 0 is saved.
     * The device is removed from the connection group when the reported thumbnail hash differs
     * from the stored one or the stored thumbnail file is gone. The fixed service jid is then
     * marked available.
     */
    @Override
    public void onMediaEvent(String md5, String icon, String name, String free, String uid, String smd5)
    {
        boolean bUpdate = false;
        ContactStore cs = new ContactStore(context);
        if(org.jivesoftware.smack.g.o.f(service.getSession().getXmppConnection().p()).equals(uid)) {
            List list = new ArrayList();
            DeviceRecord en = new DeviceRecord();
            en.nid = uid;
            en.type = 0;
            en.timestamp = 0;
            en.pid = md5;
            en.name = name;
            en.isOwned = 1;
            list.add(en);
            cs.saveAll(list);
        }
        ImageStore imageStore = new ImageStore(context);
        Attachment attachment = imageStore.findRecord(uid, 2);
        String bmd5 = attachment == null ? null : attachment.md5;
        // A non-blank reported hash counts as changed when it differs from the stored attachment's
        // md5, with a missing md5 treated as "". Failing that, a stored thumbnail path that is not
        // an existing file also counts.
        if (smd5 != null && smd5.trim().length() > 0 && !smd5.equals((bmd5 == null ? "" : bmd5)))
        {
            bUpdate = true;

        } else if (attachment != null && attachment.thumb != null)
        {
            File file = new File(attachment.thumb);
            if (!file.exists() || !file.isFile())
            {
                bUpdate = true;
            }
        }

        if (bUpdate)
        {
            // The session's getPresence is called for uid only in those two cases.
            service.getSession().getPresence(uid);
        }

        synchronized(presenceMap)
        {
            presenceMap.put("service@hub.example", Presence.Type.available.toString());
        }
    }

    @Override
    public void onMessageWithExtra(String mid, String extra, org.jivesoftware.smack.c.h.b_2 type,
            String message)
    {
        // Read before the new type is stored, so the checks below run only when a jid goes from
        // offline to available.
        boolean oldOnline = isOnline(mid);

        synchronized(presenceMap)
        {
            presenceMap.put(mid, type.toString());
        }

        DebugTracer.getInstance().log("Presence", "Presence jid : "+ mid + " type : " + type.toString());

        DeviceRecord device = com.sn.shome.lib.database.DeviceManager.getInstance(context).findMessage(mid);
        if (Presence.Type.available.equals(type))
        {
            // Only records whose type DeviceTypeUtils accepts as a device type are acted on.
            if (device != null && DeviceTypeUtils.isDeviceTypeValue(device.type))
            {
                // The device list is reloaded on every available presence. Enable, access and IP
                // checks run only on the transition to available.
                service.loadDeviceList(mid, device.did);
                if (!oldOnline)
                {
                    service.checkDeviceEnabled(mid, device.did);
                    service.checkAppAccess(mid, device.did);
                    pushNameIfEmpty(device.nid, device.did);
                }
            }
        } else if (Presence.Type.unavailable.equals(type))
        {
            if (device != null && DeviceTypeUtils.isDeviceTypeValue(device.type))
            {
                // Offline handling runs on a new thread, because OfflineTask reads the database.
                new Thread(new OfflineTask(this, mid)).start();
            }
        }
    }

    @Override
    public void onMessageBytes(String mid, byte[] buffer, String message)
    {
        // The avatar bytes are written to a Cover cache file for mid.
        File file = FileUtils.getCacheFile(context, "Cover", org.jivesoftware.smack.g.o.c(mid) + ".jpg",
                true);
        try
        {
            // A failed write is only logged; the record below is still saved with that path.
            FileUtils.writeBytes(buffer, file);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // This SHA-1 hex is stored as the attachment's md5. onMediaEvent and onMessageList compare
        // the reported hashes with it to decide whether the avatar must be fetched again.
        String md5 = StringUtils.sha1Hex(buffer);
        ImageStore imageStore = new ImageStore(context);
        Attachment att = new Attachment(mid, null, null,
                2, file.getAbsolutePath(), md5, null);
        imageStore.saveRecord(att);
        // A null buffer, or bytes BitmapFactory cannot decode, gives a null bitmap to listeners.
        Bitmap bm = buffer != null ? BitmapFactory.decodeByteArray(buffer, 0,
                buffer.length) : null;
        rosterStore.notifyBitmap(mid, bm);
    }

    /**
     * The avatar onMessageBytes stored for mid (kind 2), or null when none is stored.
     */
    public Bitmap loadAvatar(String mid)
    {
        Attachment attachment = new ImageStore(context).findRecord(mid, 2);
        return attachment == null || attachment.thumb == null ? null
                : BitmapUtils.getCachedBitmap(attachment.thumb);
    }

    @Override
    public void onListReceived(List list)
    {
    	// Only resets the stored message status; the received list itself is not used.
    	com.sn.shome.lib.database.DeviceManager.getInstance(context).resetMessageStatus();
    }

    @Override
    public void onTyping(String password)
    {
        // Preferences are fetched from the service once and reused.
        if (preferences == null)
        {
            preferences = service.getPreferences();
        }
        // The password is saved only when LOGIN_MODE is 0, which is also the value used when the
        // key is missing. In other modes commit runs with no changes.
        int loginMode = preferences.getInt("LOGIN_MODE", 0);
        SharedPreferences.Editor editor = preferences.edit();
        switch (loginMode)
        {
            case 0:
                editor.putString("XMPP_PASSWORD", password);
                break;
        }
        editor.commit();
    }

    @Override
    public void onMessageList(List items)
    {
        // Only items with a data type that CommandUtils treats as a special code go on to be
        // synced.
        List ritems = new ArrayList();
        for (Object o : items)
        {
            RosterItem item = (RosterItem) o;
            if(null!=item.getDataType()&&  CommandUtils.isSpecialCode(item.getDataType()))
            ritems.add(item);
        }

        ContactStore cs = new ContactStore(this.context);
        List list = new ArrayList();
        HashMap mids = new HashMap();
        for (Object o : ritems)
        {
            RosterItem item = (RosterItem) o;
            // Remembers every received jid, so stored records missing from this list can be found
            // later.
            mids.put(item.getJid(), item.getJid());
            DeviceRecord newEnt = new DeviceRecord();
            fillEntry(newEnt, item);

            newEnt.format = Bitmap.CompressFormat.PNG;

            try
            {
                // On failure the type stays at whatever fillEntry set, which is 1 after its own
                // failed parse.
                newEnt.type = Integer.valueOf(item.getDataType());
            } catch (NumberFormatException e)
            {
                LogUtils.warning(TAG, "NumberFormatException dt turn type");
            }
            newEnt.flag = Integer.valueOf(item.getSubscription());
            ImageStore imageStore = new ImageStore(context);
            Attachment attachment = imageStore.findRecord(newEnt.nid, 2);
            String bmd5 = attachment == null ? null : attachment.md5;
            // ssid holds the avatar hash from fillEntry. The session's getPresence is called when
            // that hash differs from the stored md5, or when the stored thumbnail file is gone.
            if (newEnt != null && newEnt.ssid != null && newEnt.ssid.trim().length() > 0
                    && !newEnt.ssid.equals((bmd5 == null ? "" : bmd5)))
            {
                service.getSession().getPresence(newEnt.nid);

            } else if (attachment != null && attachment.thumb != null)
            {
                File file = new File(attachment.thumb);
                if (!file.exists() || !file.isFile())
                {
                    service.getSession().getPresence(newEnt.nid);
                }
            }
            list.add(newEnt);
        }


        // Each record that syncMessages returns has its device list loaded.
        List ems = com.sn.shome.lib.database.DeviceManager.getInstance(context).syncMessages(list);
        if(null!=ems&&ems.size()>0) {
            for(DeviceRecord cm:(List<DeviceRecord>)ems) {
                service.loadDeviceList(cm.nid, cm.did);
                LogUtils.debug(TAG, "new roster requestGetIPCNma : nid : " + cm.nid);
            }
        }

        List<DeviceRecord> entries = cs.listByTypeFilter();
        Set<String> ids = new HashSet<>();
        for(DeviceRecord en : entries)
        {
            // Stored records whose nid was not in this list are gathered for conversation
            // deletion, except those with flag 9.
            if(en.nid != null && !mids.containsKey(en.nid) && en.flag != 9)
            {
                ids.add(en.nid);
            }
        }
        ConversationCleaner.deleteAllByIds(context,ids);

        if (this.gateways == null)
        {
            cs = new ContactStore(this.context);
            this.gateways = new ArrayList();
        }

        List rosterItems = com.sn.shome.lib.database.DeviceManager.getInstance(context).getAllMessages();

        rosterStore.notifyItemsChanged(this.gateways);
        rosterStore.notifyListLoaded(rosterItems);

        DeviceManager manager = DeviceManager.getInstance(context);
        if (manager != null)
        {
            // Caps the device manager's retry at 2 before starting a new search.
            manager.setRetryLimit(2);
            manager.retrySearch();
        }

        SharedPreferences pref = service.getPreferences();
        // First-run work runs once: the flag defaults to true and is set to false after the loop.
        boolean isFirstRun = pref.getBoolean("com.sn.shome.lib.mmi.roster.first.run", true);
        if(isFirstRun)
        {
            LogUtils.debug(TAG, "isFirstRun=" + isFirstRun);
            service.getSession();
            List<DeviceRecord> nents = cs.listByTypeFilter();
            for(DeviceRecord record : nents)
            {
                if(null==record.nid) {
                    continue;
                }
                JidUtils.toFullJid(record.nid);
            }

            if (service != null)
            {
                // On first run every stored record gets a device-list load and an app-access
                // check.
                List<DeviceRecord> records = cs.listAll();
                for (DeviceRecord r : records)
                {
                    service.loadDeviceList(r.nid, r.did);
                    service.checkAppAccess(r.nid, r.did);
                }
            }

            SharedPreferences.Editor editor = service.getPreferences().edit();
            editor.putBoolean("com.sn.shome.lib.mmi.roster.first.run", false);
            editor.commit();
        }

        synchronized (presenceMap)
        {
            // The fixed service jid is marked available after each roster list, as in
            // onMediaEvent.
            presenceMap.put("service@hub.example", Presence.Type.available
                    .toString());
        }

        // SmartHomeManager receives the built records, not the database rows.
        SmartHomeManager.getInstance(context).onRosterLoaded(list);
    }

    @Override
    public void onMediaError(String did)
    {
    }

    private void loadWifiSsids()
    {
        // The list is replaced, and left empty when no configured networks are returned.
        ssidList = new ArrayList();
        List<WifiConfiguration> wifiConfiguration = WifiUtils.getInstance(context).getWifiManager()
                .getConfiguredNetworks();
        if(wifiConfiguration!=null) {
            // take up to five configured networks, highest priority first
            for (int i = 0; i < 5&&wifiConfiguration.size()!=0; i++) {
                WifiConfiguration minPriorityWifiConfiguration = null;
                // Each pass keeps the entry with the highest priority, the first one on ties, then
                // removes it from the list. Example: priorities [3,7,5] yield 7, then 5, then 3.
                for (int j = 0; j < wifiConfiguration.size(); j++) {
                    minPriorityWifiConfiguration = minPriorityWifiConfiguration == null  ||
                            wifiConfiguration.get(j).priority > minPriorityWifiConfiguration.priority ?
                            wifiConfiguration.get(j) : minPriorityWifiConfiguration;
                }
                wifiConfiguration.remove(minPriorityWifiConfiguration);
                ssidList.add(StringUtils.stripQuotes(minPriorityWifiConfiguration.SSID));
            }
        }
    }
}
