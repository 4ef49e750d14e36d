/*
 * Acts as a process-wide singleton that listens on several callback hubs and turns camera,
 * picture, network and doorbell events into file writes, DeviceManager updates and
 * ListenerRegistry notices. Most camera request methods send a failure notice and return 3 when an
 * input is missing, and otherwise return the code from XmppManager. Picture and snapshot files
 * live in FileUtils folders, mostly named by uppercased device and child ids. The picture handlers
 * check names taken from incoming data with isPlainName before using them as path segments, and
 * toJpgName turns URLs into local .jpg names. Longer jobs run on new threads through task classes
 * that read the manager's context and extIp. reportStatus persists extIp together with the current
 * WAN address so that ExtIpTask can compare them later.
 */
package com.sn.shome.lib.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.device.info.Device2.UpgradeState;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.device.info.DeviceRecord.ProbeState;
import com.sn.shome.lib.device.info.DeviceSummary;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.entity.handler.JidUtils;
import com.sn.shome.lib.gateway.GatewayKeys.WanField;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.ConnectionNotifier.ConnectionListener;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.Listeners.BatchListener;
import com.sn.shome.lib.service.callback.Listeners.FlagListener;
import com.sn.shome.lib.service.callback.Listeners.NameListener;
import com.sn.shome.lib.service.callback.Listeners.EntryListener;
import com.sn.shome.lib.service.callback.ListenerDispatcher;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.Callbacks.MapListener;
import com.sn.shome.lib.service.callback.Listeners2.MessageListener;
import com.sn.shome.lib.service.callback.Listeners2.MessageSource;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.PlayerEvents.PlayerErrorListener;
import com.sn.shome.lib.service.callback.PlayerEvents.PlayerStartListener;
import com.sn.shome.lib.service.callback.PlayerEvents.PlayerStopListener;
import com.sn.shome.lib.service.callback.PlayerEvents.PlayerSurfaceListener;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents.ServiceListener;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.service.connection.LocalPlayCache;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.database.ConditionStore;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.database.MediaStore;
import com.sn.shome.lib.database.PicUrlStore;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.KeyguardHelper;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.connect.extension.device.StreamSettings;
import com.sn.shome.lib.msg.nas.MediaResultMessage.MediaType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体管理：IPC 抓拍、图片下载与门铃事件处理
 */
@SuppressLint("DefaultLocale")
public class MediaManager implements
        ManagedComponent,
        ServiceListener,
        ConnectionListener,
        PlayerStartListener,
        PlayerStopListener,
        PlayerSurfaceListener,
        PlayerErrorListener,
        NameListener,
        EntryListener,
        FlagListener,
        BatchListener,
        MessageListener,
        MapListener,
        CallbackRegistry.SessionListener {

    /**
     * Service handle used for releaseDoorBell. It is set from the constructor's context or the
     * application, and onService(SmartService) replaces it with any non-null service.
     */
    private SmartService smartService;
    private NetworkEvents eventHub;
    private ListenerRegistry alarmHub;
    private StateListenerHub pushHub;
    private CallbackRegistry2 userHub;

    /**
     * Created lazily by getInstance. The first non-null context wins, and later contexts are
     * ignored.
     */
    private static MediaManager instance;
    /**
     * log tag
     */
    final static String TAG = MediaManager.class.getCanonicalName();
    /**
     * context
     */
    Context context;

    /**
     * Pending picture records keyed by sessionId&deviceId&<Picture type value>, each value a List
     * of DeviceSummary. onPictureDownloaded reads it while holding its lock.
     */
    private HashMap pendingPictures = null;

    /**
     * Gate for takeSnapshot: 0 or any value above 3 lets a request through, and 1 to 3 reports a
     * snapshot already in progress. onSnapshotError sets it to 4.
     */
    private int snapshotCounter = 0;

    /**
     * Registers this object with seven callback hubs, so the singleton keeps receiving their
     * events for the rest of the process. pendingPictures is created last.
     */
    private MediaManager(Context context) {
        this.context = context;
        // Uses the context directly when it is the SmartService; otherwise asks the application
        // for the service.
        if (context instanceof SmartService)
            this.smartService = (SmartService) context;
        else
            this.smartService = VhomeApplication.getInstance().getSmartService();
        ServiceEventHub.getInstance().register(this);
        ConnectionListenerHub.getInstance().addListener(MediaManager.this);
        eventHub = NetworkEvents.getInstance();
        eventHub.register(this);
        alarmHub = ListenerRegistry.getInstance();
        alarmHub.addListener(MediaManager.this);
        pushHub = StateListenerHub.getInstance();
        pushHub.addListener(this);
        userHub = CallbackRegistry2.getInstance();
        userHub.register(this);
        ListenerDispatcher.getInstance().register(this);
        pendingPictures = new HashMap();
    }

    /**
     * 获取实例
     */
    public static MediaManager getInstance(Context context) {
        // A null context yields null instead of creating the singleton, so callers must check the
        // result.
        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = new MediaManager(context);
        }
        return instance;
    }

    /**
     * Returns false when both are null and true when only str1 is null, so (null, null) counts as
     * different and (null, "x") as equal. Otherwise it compares ignoring case, and a null str2
     * gives false. ExtIpTask depends on this exact table.
     */
    final boolean equalsIgnoreCaseNullSafe(String str1, String str2) {
        if (str1 == null && str2 == null)
            return false;
        else if (str1 == null)
            return true;
        return str1.equalsIgnoreCase(str2);
    }

    /**
     * External IP last handed to ExtIpTask. getExtIp reads it and reportStatus persists it.
     */
    String extIp = null;

    /**
     * Stores extIp in slot 6 and the current WAN address in slot 7 of ConditionStore; ExtIpTask
     * reads both back to choose how DeviceManager reinitialises. RefreshTask calls this after
     * flushing the device info.
     */
    final void reportStatus() {
        String wan = WifiUtils.getInstance(context).getIpAddress2();
        ConditionStore store = new ConditionStore(context);
        store.saveData6(extIp);
        store.saveData7(wan);
    }

    /**
     * Returns 3 and notifies a request failure, without contacting XMPP, when there are no
     * settings. Otherwise returns setCameraSettings' code.
     */
    public int startLiveStream(String deviceLabel, String sessionId, CameraSettings settings) {
        int code = 3;
        if (settings == null) {
            ListenerRegistry.getInstance().notifyDeviceEventWithTag(deviceLabel, settings,
                    context.getString(Resources2.Strings.request_failure));
            return code;
        }

        code = XmppManager.getInstance(context).setCameraSettings(deviceLabel, sessionId, settings);
        return code;
    }

    /**
     * 拍照(ipc)
     */
    public int takeSnapshot(String did, String password, String connectType) {
        int code = 0;
        // The gateway login goes out while the counter is 0 or above 3, for example right after
        // onSnapshotError has set it to 4.
        if (snapshotCounter == 0 || snapshotCounter > 3) {
            code = XmppManager.getInstance(context).loginGateway(did, connectType);
        } else {
            ListenerRegistry.getInstance().notifyPropertyValueWithTag(did, connectType, -1,
                    context.getString(Resources2.Strings.continuous_snapshot_ing));
            // Returns 1 without contacting the gateway.
            code = 1;
        }
        return code;
    }

    /**
     * 发送命令(ipc)
     */
    public int sendCommand(String did, String password, String connectType, int cmdCode) {
        // Returns 3 with a request-failure notice when connectType is null; otherwise returns the
        // code from setDeviceIntValue with cmdCode.
        int code = 3;
        if (connectType == null) {
            ListenerRegistry.getInstance().notifyCameraStopped(password, connectType,
                    context.getString(Resources2.Strings.request_failure));
            return code;
        }
        code = XmppManager.getInstance(context).setDeviceIntValue(did, password, connectType, cmdCode);
        return code;
    }

    /**
     * 开始视频录制(ipc)
     */
    public int startPlayback(String did, String password, String connectType,
                             CameraSettings.VideoQuality quality) {
        // A null connectType returns 3 after a failure notice. Otherwise this returns
        // sendPropertyCommand's code.
        int code = 3;
        if (connectType == null) {
            ListenerRegistry.getInstance().notifyCameraError(password, connectType,
                    context.getString(Resources2.Strings.request_failure));
            return code;
        }
        code = XmppManager.getInstance(context).sendPropertyCommand(did, password, connectType, quality);
        return code;
    }

    /**
     * 开始视频录制(ipc)
     */
    public int sendStreamRequest(String did, String password, String connectType,
                                 ToggleState toggleState, String sdpBody) {
        int code = 3;
        // Unlike the sibling methods, a null connectType returns 3 silently, with no listener
        // notice.
        if (connectType == null) {
            return code;
        }
        code = XmppManager.getInstance(context).sendInvite(did, password, connectType,
                toggleState, sdpBody);
        return code;
    }

    /**
     * Looks in three places in order, with the ids uppercased: Cover/<CHILD>.jpg, then
     * <DEVICE>/<CHILD>/ImageSnap/<CHILD>.jpg, then the last file in that ImageSnap folder, in
     * listFiles order, whose name is 17 digits plus .jpg. Returns the absolute path, or null when
     * either id is null, nothing matches, or any lookup throws.
     */
    public String getCoverPath(String deviceId, String childId) {
        String imagePath = null;
        if (deviceId == null || childId == null) {
            return imagePath;
        }
        File coverFile;
        try {
            coverFile = FileUtils.getFile(context, "Cover", childId.toUpperCase() + ".jpg", false);
            // A usable cover file skips both fallbacks and is turned into a path by the check
            // after the try.
            if (coverFile == null || !coverFile.exists() || coverFile.isDirectory()) {
                coverFile = FileUtils.getFile(context, deviceId.toUpperCase(), childId.toUpperCase(), "ImageSnap", childId.toUpperCase() + ".jpg", false);
                if (coverFile != null && coverFile.exists() && !coverFile.isDirectory()) {
                    imagePath = coverFile.getAbsolutePath();
                } else {
                    coverFile = FileUtils.getFile(context, deviceId.toUpperCase(), childId.toUpperCase(), "ImageSnap", null, false);
                    if (coverFile == null || !coverFile.exists()) {
                        return null;
                    }
                    final ArrayList<File> files = FileUtils.listFiles(coverFile);
                    if (files == null || files.size() <= 0)
                        return null;
                    coverFile = null;
                    // Scans from the end so the last matching entry wins. For example, from
                    // [a.jpg, 12345678901234567.jpg, notes.jpg] it picks the 17-digit one; if none
                    // match, coverFile stays null and null is returned.
                    for (int i = files.size() - 1; i >= 0; --i) {
                        if (files.get(i).getName().matches("\\d{17}\\.jpg")) {
                            coverFile = files.get(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            coverFile = null;
        }
        if (coverFile != null)
            imagePath = coverFile.getAbsolutePath();
        return imagePath;
    }

    /**
     * @param accountId 设备别名
     * @param deviceId  设备编号
     * @param childId   子设备编号(B必填)
     * @param path      图片网络路径
     */
    public String getSnapshotPath(String accountId, String deviceId, String childId, String path, boolean downloadIfAbsent) {
        String coverPath = null;
        if (deviceId != null && childId != null && path != null
                && isPlainName(deviceId) && isPlainName(childId)) {
            // For example, a path ending in dir/pic.png gives pic.jpg, which also names the
            // download target so a later call finds the file.
            String fileName = toJpgName(path);
            try {
                File snapFile = FileUtils.getFile(context, deviceId.toUpperCase(),
                        childId.toUpperCase(), "ImageSnap", fileName, false);
                if (snapFile.exists()) {
                    coverPath = snapFile.getAbsolutePath();
                } else if (downloadIfAbsent) {
                    PicUrlStore store = new PicUrlStore(context);
                    String fileUrl = store.getUrl(deviceId, path);
                    // A missing or empty URL skips the download and leaves nothing pending.
                    if (fileUrl != null && !"".equals(fileUrl)) {
                        ChatCountManager.getInstance(context).addPending(path);
                        String saveDir = snapFile.getParent();
                        SecureDownloader.getInstance(context).startDownload(
                                accountId, deviceId, childId, path, saveDir, fileUrl, fileName);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged at debug level, and the method returns null.
                LogUtils.debug(TAG, e.getMessage());
            }
        }
        return coverPath;
    }


    /**
     * Starts a new OwnIpcListTask thread on every call; nothing prevents two from running at once.
     */
    public void startWorker() {
        Thread thread = new Thread(new OwnIpcListTask(this));
        thread.start();
    }

    @Override
    public void onSurfaceChanged(SurfaceView surface, int width, int height) {

    }

    @Override
    public void onService(NsdpService service) {

    }

    @Override
    public void onService(SmartService service) {
        if (service != null)
            this.smartService = service;
    }

    @Override
    public void onStatusReceived(String deviceId) {

    }

    @Override
    public void onDeviceStatus(String accountId, String subDid, int status) {
        // Status 1 clears the property, status 3 forwards the value 3, and any other status is
        // ignored.
        if (status == 1) {
            ListenerRegistry.getInstance().notifyPropertyCleared(accountId, subDid);
        } else if (status == 3) {
            ListenerRegistry.getInstance().notifyPropertyValue(accountId, subDid, status);
        }
    }

    @Override
    public void onSnapshotError(String accountId, String subDid, int status, String errMsg) {
        // For example, status 2 publishes 1, while a status of 0 or below skips this value notice.
        if (status > 0) {
            ListenerRegistry.getInstance().notifyPropertyValue(accountId, subDid, status - 1);
        }
        // Setting 4 makes the next takeSnapshot log in to the gateway again instead of reporting a
        // snapshot in progress.
        snapshotCounter = 4;
        ListenerRegistry.getInstance().notifyPropertyValueWithTag(accountId, subDid, status, errMsg);
    }

    @Override
    public void onEntryChanged(String did, String subDid, UpgradeState record) {
        StateListenerHub.getInstance().notifyEntryRemoved(did, subDid, record);
    }

    @Override
    public void onDeviceInfoChanged(String did, String status, DeviceRecord nmaInfo) {
        if (status == null || nmaInfo == null)
            return;
        DeviceManager.getInstance(context).saveNmaInfo(nmaInfo);
        // An unset or unknown NAT probe marks the MSL URL state under status before any server
        // account request.
        if (nmaInfo.natState == null || nmaInfo.natState == ProbeState.unknown) {
            DeviceManager.getInstance(context).setUrlState(status, DeviceRecord.UrlKind.MSL_URL);
        }
        VsipManager vsipManager = VsipManager.getInstance(context);
        if (nmaInfo.mslUrl != null)
            vsipManager.requestServerAccount(nmaInfo.mslUrl);
        // Queues the record re-read from DeviceManager under status, not the nmaInfo object passed
        // in.
        vsipManager.queueDetectIml(DeviceManager.getInstance(context).getNmaInfo(status));
    }

    /**
     * mediaType "0" stores a thumbnail under did/<photoTime>/Thumb, and "1" stores a snapshot
     * under DID/SUBDID/ThumbSnap. Any other value does nothing, and a null mediaType throws
     * NullPointerException. Each failure path sends the picture or snapshot failure text to
     * listeners.
     */
    @Override
    public void onPictureReceived(String senderId, String msgId, String subDid,
                                  String mediaType, String fileUrl, String fileName) {
        // photoTime stays null until the "0" branch parses it, so early failure notices carry
        // null.
        String photoTime = null;
        String did = DeviceManager.getInstance(context).getDid(senderId);
        // A missing subDid or msgId fails before mediaType is read.
        if (subDid == null || "".equals(subDid) || msgId == null) {
            ListenerRegistry.getInstance().notifyAlarmChanged(senderId, did, photoTime, subDid,
                    context.getString(Resources2.Strings.get_pic_failure));
            return;
        }
        if (mediaType.equals("0")) {
            if (fileUrl != null && !"".equals(fileUrl)) {
                PicUrlStore store = new PicUrlStore(context);
                // The URL is saved under did and the full subDid before any parsing, so it is kept
                // even when the path later proves invalid.
                store.saveUrl(did, subDid, fileUrl);
            }
            try {
                // photoTime is the segment after the first "nma": dev/nma/T1/pic.jpg gives T1 and
                // the filename pic.jpg. When there is no "nma", or "nma" is the last segment, the
                // index runs past the end and the general catch sends the failure notice.
                String[] arr = subDid.split("/");
                if (arr.length > 0) {
                    // 取路径中 "nma" 之后的一段
                    int index;
                    for (index = 0; index < arr.length && !arr[index].equals("nma"); index++) {
                    }
                    index++;
                    photoTime = arr[index];
                }
                String filename = arr[arr.length - 1];
                // Both values become folder or file names. Anything containing a slash, backslash
                // or NUL, or equal to . or .., is rejected as an IOException.
                if (!isPlainName(photoTime) || !isPlainName(filename)) {
                    throw new IOException("invalid picture path: " + subDid);
                }
                // This thumbnail path uses did as given, unlike the uppercased snapshot paths in
                // the "1" branch.
                File saveFile = FileUtils.getFile(context, did, photoTime, "Thumb", filename);
                boolean success = FileUtils.saveStream(org.jivesoftware.smack.g.a_2.a(msgId), saveFile);
                // A zero-length file counts as a failure and is deleted, so listeners never
                // receive an empty thumbnail.
                if (success && saveFile.length() > 0) {
                    ListenerRegistry.getInstance().notifyTimerEvent(senderId, did, photoTime, subDid,
                            saveFile.getAbsolutePath());
                } else {
                    saveFile.delete();
                    ListenerRegistry.getInstance().notifyAlarmChanged(senderId, did, photoTime, subDid,
                            context.getString(Resources2.Strings.get_pic_failure));
                }
            } catch (IOException e) {
                LogUtils.error(TAG, e.getMessage());
                ListenerRegistry.getInstance().notifyAlarmChanged(senderId, did, photoTime, subDid,
                        context.getString(Resources2.Strings.get_pic_failure));
            } catch (NumberFormatException e) {
                LogUtils.error(TAG, e.getMessage());
                ListenerRegistry.getInstance().notifyAlarmChanged(senderId, did, photoTime, subDid,
                        context.getString(Resources2.Strings.get_pic_failure));
            } catch (Exception e) {
                LogUtils.error(TAG, e.getMessage());
                ListenerRegistry.getInstance().notifyAlarmChanged(senderId, did, photoTime, subDid,
                        context.getString(Resources2.Strings.get_pic_failure));
            }
        } else if (mediaType.equals("1")) {
            LogUtils.debug(TAG, "did : " + did + "  subDid : " + subDid + "  url : " + fileUrl);
            String imageName;
            // Without a name, the current time is used: a 14-digit yyyyMMddHHmmss stamp plus .jpg.
            // Two pictures arriving in the same second get the same name.
            if (fileName == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date nowTime = new Date(System.currentTimeMillis());
                imageName = sdf.format(nowTime) + ".jpg";
            } else {
                imageName = fileName;
            }

            try {
                // subDid and imageName become folder and file names here, so both must pass
                // isPlainName.
                if (!isPlainName(subDid) || !isPlainName(imageName)) {
                    throw new IOException("invalid picture name: " + imageName);
                }
                // A null did makes toUpperCase throw, and the general catch turns that into the
                // snapshot failure notice.
                File snapshotFile = FileUtils.getFile(context, did.toUpperCase(), subDid.toUpperCase(), "ThumbSnap", imageName);
                File realFile = FileUtils.getFile(context, did.toUpperCase(), subDid.toUpperCase(),
                        "ImageSnap", imageName, false);
                // The URL is saved, keyed by the ThumbSnap file's absolute path, only while no
                // full-size ImageSnap copy exists.
                if (fileUrl != null && !"".equals(fileUrl) && !realFile.exists()) {
                    PicUrlStore store = new PicUrlStore(context);
                    store.saveUrl(did, snapshotFile.getAbsolutePath(), fileUrl);
                }
                boolean success = FileUtils.saveStream(org.jivesoftware.smack.g.a_2.a(msgId), snapshotFile);
                if (success && snapshotFile.length() > 0) {
                    ListenerRegistry.getInstance().notifyMessageEvent(senderId, did, subDid,
                            snapshotFile.getAbsolutePath());

                    // The ThumbSnap folder is checked after the write, and notifyPacketReceived is
                    // sent only when that folder is null, missing or cannot be listed.
                    File sdcard = FileUtils.getFile(context, did.toUpperCase(), subDid.toUpperCase(), "ThumbSnap", false);
                    if (sdcard == null ||
                            !sdcard.exists() ||
                            sdcard.listFiles() == null) {
                        ListenerRegistry.getInstance().notifyPacketReceived(did, subDid,
                                snapshotFile.getAbsolutePath());
                    }
                } else {
                    // Deletes the failed or empty write before reporting.
                    snapshotFile.delete();
                    ListenerRegistry.getInstance().notifyMessageStatus(senderId, did, subDid,
                            context.getString(Resources2.Strings.ipc_get_snapshot_failure));
                }
            } catch (IOException e) {
                LogUtils.error(TAG, e.getMessage());
                ListenerRegistry.getInstance().notifyMessageStatus(senderId, did, subDid,
                        context.getString(Resources2.Strings.ipc_get_snapshot_failure));
            } catch (Exception e) {
                LogUtils.error(TAG, e.getMessage());
                ListenerRegistry.getInstance().notifyMessageStatus(senderId, did, subDid,
                        context.getString(Resources2.Strings.ipc_get_snapshot_failure));
            }
        }
    }

    @Override
    public void onFlagChanged(String subDid, String msg, boolean dirty) {
    }

    @Override
    public void onMapValue(String accountId, Map propertyMap) {
        DeviceManager mgr = DeviceManager.getInstance(context);
        String did = mgr.getDid(accountId);
        // A map without gwExtIp stores null, which clears the IP for the did resolved from
        // accountId.
        String wan = propertyMap.containsKey(WanField.gwExtIp
                .getValue()) ? (String) propertyMap.get(WanField.gwExtIp
                .getValue()) : null;
        mgr.setExtIp(did, wan);
    }

    @Override
    public void onFlagMapChanged(String loginName, Map propertyMap, boolean lastInGroup) {
        // Entries with lastInGroup set are ignored.
        if (!lastInGroup) {
            {
                // This local extIp shadows the field, so the manager's own extIp is untouched.
                // loginName is used directly as the DeviceManager key, with no did lookup.
                String extIp = propertyMap.containsKey(WanField.gwExtIp
                        .getValue()) ? (String) propertyMap.get(WanField.gwExtIp
                        .getValue()) : null;
                DeviceManager.getInstance(context).setExtIp(loginName, extIp);
            }
        }
    }

    @Override
    public void setDeviceOnline(String deviceId, boolean isOnline) {
        DeviceManager mgr = DeviceManager.getInstance(context);
        mgr.updateUrlStatus(deviceId, isOnline);
    }

    @Override
    public void onBatchReceived(List batchCodes, boolean dirty) {
    }

    @Override
    public void onMessageReceived(org.jivesoftware.smack.c.e packet) {
        final String roomId = JidUtils.stripVhome(packet.u());

        DeviceManager mgr = DeviceManager.getInstance(context);
        String did = mgr.getDid(roomId);

        StreamSettings aisle = (StreamSettings) packet.b("e", "ne:m-rs");
        // Nothing is published when the message has no stream settings or comes from a room
        // DeviceManager cannot map to a did.
        if (aisle == null || did == null)
            return;

        // The record's fields carry stream settings: map holds the codec, idlUrl the
        // frame rate, imlUrl the bitrate, mslUrl the stream and natState the channel.
        // Readers must use this mapping.
        DeviceRecord entry = new DeviceRecord();
        entry.did = did;
        entry.map = aisle.getCodec();
        entry.idlUrl = aisle.getFrameRate();
        entry.imlUrl = aisle.getBitrate();
        entry.mslUrl = aisle.getStream();
        entry.setState(aisle.getChannel());

        ListenerRegistry.getInstance().notifyGroupEvent(roomId, did, entry);
    }

    @Override
    public void onMessage(JSONObject ext, String url, MessageSource msgSrc) {
        // Only media-sourced messages are handled; any other source returns silently.
        if (msgSrc == MessageSource.media) {
            String did = null;
            String subDid = null;
            try {
                did = ext
                        .has("did") ? ext.getString("did") : null;
                subDid = ext
                        .has("subDid") ? ext.getString("subDid") : null;
            } catch (JSONException e) {
                // A JSON error leaves did or subDid null, so the message falls through to the
                // params_error notice.
                e.printStackTrace();
            }
            if (did == null || subDid == null) {
                ListenerDispatcher.getInstance().notifyRemoved(url, context.getString(Resources2.Strings.params_error));
                return;
            }
            // For example, a url ending in cam/shot.png gives shot.jpg.
            String fileName = toJpgName(url);

            // If a copy already exists in the Nexhome folder, nothing is sent.
            File snapFile = FileUtils.getFile(context, "Nexhome", fileName, false);
            if (!snapFile.exists()) {
                // getSnapshotPath returns a path only when the ImageSnap file already exists.
                // Otherwise it may start a download, and its null result sends no notice here.
                // deviceId holds that path.
                String deviceId = getSnapshotPath(null, did, subDid, url, true);
                if (deviceId != null) {
                    ListenerDispatcher.getInstance().notifyNamedString(url, deviceId);
                }
            }
        }
    }

    @Override
    public void onDoorBellRing(boolean ring) {
        if (ring) {
            LogUtils.debug(TAG, "DoorBell is Ring");
            // While the phone connection state is non-zero, no ring screen is shown;
            // releaseDoorBell is called instead.
            if (SmartHomeManager.getInstance(context).getConnectionState() != 0) {
                LogUtils.debug(TAG, "=== Phone is CALLING");
                smartService.releaseDoorBell();
                return;
            }
            try {
                // The activity is looked up by name at run time, so a missing class is caught and
                // no ring screen appears.
                Intent intent = new Intent(context, Class.forName("com.sn.shome.app.activity.ipc.DoorBellActivity"));
                intent.putExtra("intent_type", 1);
                // NEW_TASK is needed because context is not assumed to be an Activity, and Android
                // rejects startActivity from a non-Activity context without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                /** 唤醒屏幕 */
                CommandUtils.wakeScreen(context);
                /** 解锁屏幕 */
                KeyguardHelper helper = KeyguardHelper.getInstance(context);
                // Runs after the activity start and the screen wake. An unlocked keyguard is left
                // alone.
                if (helper.isKeyguardLocked()) {
                    LogUtils.debug(TAG, "=== Screen Lock; unlocking");
                    helper.suppressKeyguard();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.debug(TAG, "DoorBell stop Ring");
        }
    }

    @Override
    public void onRemoved(String msgId) {
    }

    /**
     * 停止回放(ipc)
     */
    public int requestPlaybackStop(String did, String password, String connectType) {
        // Returns 3 with a failure notice on a null connectType; otherwise returns
        // XmppManager.setPassword's code.
        int code = 3;
        if (connectType == null) {
            ListenerRegistry.getInstance().notifyLockEvent(did, connectType,
                    context.getString(Resources2.Strings.request_failure));
            return code;
        }
        code = XmppManager.getInstance(context).setPassword(did, password, connectType);
        return code;
    }

    /**
     * seek操作(ipc)
     */
    public int requestSeek(String did, String password, String connectType, int offset) {
        // Returns 3 with a failure notice on a null connectType; otherwise returns setIntOption's
        // code for offset.
        int code = 3;
        if (connectType == null) {
            ListenerRegistry.getInstance().notifyCameraSnapshot(password, connectType,
                    context.getString(Resources2.Strings.request_failure));
            return code;
        }
        code = XmppManager.getInstance(context).setIntOption(did, password, connectType, offset);
        return code;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onSurfaceCleared(SurfaceView surface, int width, int height) {

    }

    @Override
    public void onRoomEvent(String deviceId, String groupId, DeviceConfig config) {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDisconnected(String reason) {

    }

    /**
     * 刷新某设备缩略图列表
     *
     * @param deviceId  设备编号
     * @param accountId 设备别名
     */
    public void refreshPictures(String deviceId, String accountId) {
        // Null ids start nothing. Otherwise every call spawns its own ThumbLoadTask thread.
        if (deviceId == null || accountId == null)
            return;
        Thread thumbthread = new Thread(new ThumbLoadTask(this, deviceId, accountId));
        thumbthread.start();
    }

    @Override
    public void onPictureDownloaded(String sessionId, String deviceId, String accountId,
                                    String savePath, String saveDir, String picId) {
        // The lock on pendingPictures covers only the lookup and the save. The listener notice
        // below runs outside it.
        synchronized (pendingPictures) {
            // For example, session S1 and device D2 give S1&D2& followed by MediaType.Picture's
            // value.
            String pendingKey = sessionId + "&" + deviceId + "&"
                    + MediaType.Picture.getValue();
            List<DeviceSummary> pendings = (List<DeviceSummary>) pendingPictures
                    .get(pendingKey);
            if (pendings != null && pendings.size() != 0) {
                MediaStore store = new MediaStore(context);
                for (DeviceSummary pic : pendings) {
                    // Saves the first pending record whose label ends with picId and leaves the
                    // rest. A picId that matches no record saves nothing.
                    if (pic.getLabel().endsWith(picId)) {
                        store.saveRecord(sessionId, deviceId, MediaType.Picture, pic);
                        break;
                    }
                }
            }
        }
        String alias = DeviceManager.getInstance(context).getAlias(sessionId);
        // Listeners are told the path saveDir/picId whether or not a pending record was saved.
        ListenerRegistry.getInstance().notifyAlarmEvent(alias, sessionId, deviceId,
                accountId, new File(saveDir, picId).getAbsolutePath());
    }

    /**
     * 刷新某设备录像列表
     */
    public int requestHistoryList(String did, String type, String content) {
        // Returns 3 after a failure notice.
        int code = 3;
        if (content == null) {
            ListenerRegistry.getInstance().notifyCameraFrame(did, content,
                    context.getString(Resources2.Strings.request_failure));
            return code;
        }
        // No task in this build asks a camera for its record list, so the request fails.
        ListenerRegistry.getInstance().notifyCameraFrame(did, content,
                context.getString(Resources2.Strings.request_failure));
        return code;
    }

    /**
     * Accepts only a single path segment: non-null, non-empty, not . or .., and free of /, \ and
     * NUL. For example, 12AB passes while ../x and a/b fail.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * 取路径中的文件名，并将扩展名换为 .jpg
     */
    public String toJpgName(String fileName) {
        // Keeps the text after the last / and replaces whatever follows the last . with .jpg:
        // dir/clip.mp4 gives clip.jpg, photo gives photo.jpg, dir/ gives .jpg, and null stays
        // null. Any name that contains a / is also printed to standard output.
        if (fileName != null) {
            int index = fileName.lastIndexOf("/");
            if (fileName != null && index != -1) {
                fileName = fileName.substring(index + 1, fileName.length());
                System.out.println(fileName);
            }
            int point = fileName != null ? fileName.lastIndexOf(".") : -1;
            fileName = point != -1 ? fileName.substring(0, point) : fileName;
            fileName += ".jpg";
        }
        return fileName;
    }

    public void refreshAllDevices() {
        // Each call starts a separate NoMediaTask thread.
        Thread noMediaThread = new Thread(new NoMediaTask(this));
        noMediaThread.start();
    }

    /**
     * 刷新某设备缩略图列表
     *
     * @param deviceId  设备编号
     * @param accountId 设备别名
     */
    public void refreshDeviceCover(String deviceId, String accountId) {
        // Uses the same guard as refreshPictures but starts a SnapLoadTask.
        if (deviceId == null || accountId == null)
            return;
        Thread thumbthread = new Thread(new SnapLoadTask(this, deviceId, accountId));
        thumbthread.start();

    }

    @Override
    public void onNameChanged(String did) {
        // did is handed to ExtIpTask as its url, which the task stores as extIp and compares with
        // the cached external IP.
        Thread thread = new Thread(new ExtIpTask(this, did), "nma ext ip Thread.");
        thread.start();
    }

    public void saveDeviceSetting(String accountId, String macAddress) {
        LocalPlayCache.getInstance(context).recordPlay(accountId, macAddress);
    }

    private boolean active = false;

    public boolean isActive() {
        return active;
    }

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    public void startRefreshTask() {
        // RefreshTask flushes device info and then calls reportStatus, on a new thread for each
        // call.
        Thread job = new Thread(new RefreshTask(this));
        job.start();
    }

    @Override
    public void onMapPair(String did, String pname) {

    }

    public String getExtIp() {
        return extIp;
    }

    /**
     * Returns the last entry, in FileUtils.listFiles order, of <ACCOUNT>/<CHILD>/ThumbSnap.
     * Returns null for null ids, a missing folder, an empty listing or any exception.
     */
    public String getLatestThumbPath(String accountId, String childId) {
        String imagePath = null;
        if (accountId == null || childId == null) {
            return imagePath;
        }
        try {
            File coverFile = FileUtils.getFile(context, accountId.toUpperCase(), childId.toUpperCase(), "ThumbSnap", null, false);
            if (coverFile != null && coverFile.exists()) {
                final ArrayList<File> files = FileUtils.listFiles(coverFile);
                if (files != null && files.size() > 0) {
                    File latest = files.get(files.size() - 1);
                    return latest.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    @Override
    public void onUpdate() {
    }

}
