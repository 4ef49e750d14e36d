/*
 * Keeps one gateway's smart-home model in memory and serves it to the app's screens. Roster and
 * config callbacks set gatewayId and deviceDid. The device conf is then downloaded and merged with
 * the user's stored edits, and both private-data files are fetched and compared by timestamp.
 * parseUsrXml rebuilds floors, areas, elements, scene sets, alarms and favorites under the
 * floorMap lock and then sets ready. Screen requests become Handler messages on a private thread,
 * and until ready is true most of them wait in pendingMessages. Edits change model objects in
 * place and call scheduleSave, and device commands try LocalDeviceManager first, falling back to
 * XmppManager only when the local call returns false.
 */
package com.sn.shome.lib.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.config.ConfigManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.parse.iq.AlarmIq;
import com.sn.shome.lib.parse.iq.EpsIq;
import com.sn.shome.lib.iq.PrivateDataIq;
import com.sn.shome.lib.iq.PrivateFileIq;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.data.model.Alarm;
import com.sn.shome.lib.data.model.Area;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.ControlTypes;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.data.model.DeviceType;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Floor;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.data.model.Instruction;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.data.model.SceneSet;
import com.sn.shome.lib.data.model.Zone;
import com.sn.shome.lib.entity.handler.HandlerType;
import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.database.NodeDataStore;
import com.sn.shome.lib.utils.download.FileDownloader;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.gateway2.ScheduleConstants.ActionKey;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ConnectionCallbacks;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.SessionEvents;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.service.config.Schema;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.upload.FileUploader;
import com.sn.shome.lib.utils.upload.UploadFile;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide manager of one gateway's smart-home model. It parses the stored device and user XML
 * into floors, areas, elements, scene sets, alarms and favorites, and answers UI queries through
 * EventDispatcher2. Commands go to the local path first and over XMPP otherwise. Most model
 * collections are guarded by the floorMap lock; deviceElems has its own lock, taken after floorMap
 * when both are held.
 */
public class SmartHomeManager implements ManagedComponent, ServiceEvents.ServiceListener,
        ConnectionCallbacks.ConnectionListener, SmartCallbacks.DeviceControlListener,
        SmartCallbacks.DeviceEventListener, SmartCallbacks.SceneListListener, SmartCallbacks.MessageListener,
        SmartCallbacks.CLampProjectListener, SmartCallbacks.StudyListener, SmartCallbacks.SensorValueListener {
    /**
     * Created by the first getInstance call that passes a non-null context; every later call
     * returns this same object whatever context it passes.
     */
    private static SmartHomeManager instance;
    static final String TAG = SmartHomeManager.class.getCanonicalName();
    /**
     * Process-wide flag that clearSession resets to false.
     */
    public static boolean loaded = false;
    /**
     * Three-state flag where null means not yet known; clearSession puts it back to null.
     */
    public static Boolean connected = null;
    /**
     * Day names indexed from Monday: describeAction turns day number n into WEEK_DAYS[n - 1], so 1
     * is Monday and 7 is Sunday. A number outside 1..7 throws there and the action falls back to
     * the default description.
     */
    public static final int[] WEEK_DAYS = {Resources2.Strings.monday, Resources2.Strings.tuesday,
            Resources2.Strings.wednesday, Resources2.Strings.thursday, Resources2.Strings.friday,
            Resources2.Strings.saturday, Resources2.Strings.sunday};
    /**
     * gatewayId and deviceDid are copied from the first roster record by onRosterLoaded and
     * getCurrentRecord. Notifications, store calls and private-data requests use them, and
     * clearSession nulls them.
     */
    String gatewayId;
    String deviceDid;
    /**
     * Read from the XMPP_USERNAME preference in onRosterLoaded; it selects this user's privilege
     * entry, user private-data file and camera account checks.
     */
    String username;
    /**
     * Assigned in onService; every XMPP fallback, presence call and history query goes through it,
     * so those paths need onService to have run first.
     */
    XmppManager xmppManager;
    private EventDispatcher2 serviceProxy = EventDispatcher2.getInstance();
    /**
     * Created on demand by several methods and nulled by clearSession. saveRangeValues,
     * saveShowValue, getLockPwdValue and similar accessors use it without a null check, so they
     * rely on an earlier call having created it.
     */
    NodeDataStore xmlStore = null;
    /**
     * Study progress: onStudyStart sets 1, onStudyProgress 2 and onStudyDone 0, and
     * getConnectionState reports the value.
     */
    private int connectionState = 0;
    /**
     * Set to "0A" by parseEVideo when the XMPP user is listed among the evideo users. initMemory
     * adds it to etypeSet, and only clearSession resets it.
     */
    private String extraEtype = null;
    private String familyId = null;
    private String eVideoName = null;
    /**
     * Set when the user private data came back empty; only then may uploadUsrPrivData make a key
     * for a new user file.
     */
    private boolean privDataMissing = false;
    /**
     * Floor id to Floor from the user XML home section. This map object is also the main lock for
     * the model collections named in the class comment.
     */
    HashMap floorMap = new HashMap<>();
    /**
     * Element by epid for every element of every permitted area, rebuilt by initMemory. Roster and
     * sensor elements are not in it; findElem looks them up separately.
     */
    HashMap elemMap = new HashMap<>();
    /**
     * Scene sets from the user XML. Sets in blacklisted areas are left out when usrPwrType is
     * "BL".
     */
    ArrayList sceneSets = new ArrayList<>();
    /**
     * Alarms from the alarms section, searched by epid in handleAlarmEvent, findAlarm and
     * describeAction.
     */
    ArrayList alarmList = new ArrayList<>();
    /**
     * Every etype found in elemMap, plus "10" always, "ZDY" when any scene set exists and
     * extraEtype when it is set; pushEtypeOrder sorts and orders this set.
     */
    private HashSet etypeSet = new HashSet<>();
    /**
     * Every AreaDetail of every floor after the blacklist filter; all lookups of an area by id
     * scan this set.
     */
    private HashSet groupSet = new HashSet<>();
    /**
     * Favorites. Element favorites are keyed by epid, rules of "01" elements by "epid_oid_value",
     * and scenes by "sceneSetId_sceneId". A LinkedHashMap is used so that pushCommonOrder reports
     * entries in insertion order.
     */
    Map commonOrder = new LinkedHashMap<>();
    /**
     * Area id to the elements delivered by onRosterElemsLoaded. They are served as eType "10" and
     * searched by findElem after elemMap.
     */
    private HashMap rosterElems = new HashMap<>();
    /**
     * Sensor elements by elem id from the sensor callbacks, served as eType "01". The map is its
     * own lock; code that holds both locks takes floorMap first.
     */
    private HashMap deviceElems = new HashMap<>();
    /**
     * Templates from the app "virtual" section by epid, handed to FloorArea.toElement whenever a
     * sensor entry is turned into an Element.
     */
    private HashMap virtualElems = new HashMap<>();
    /**
     * Area id to the set of etypes of that area's elements, rebuilt by initMemory and read by
     * pushEtypeListByArea.
     */
    private HashMap areaEtypes = new HashMap<>();
    /**
     * CommandUtils.joinKey(t_epid, val) of each trigger node to the e_epid values it lists; read
     * by getSceneTriggerElems.
     */
    private HashMap sceneTriggers = new HashMap<>();
    /**
     * Per-etype display settings (order, nickname, icon) parsed from the app elemtype section and
     * created on demand by the edit methods.
     */
    HashSet deviceRecords = new HashSet<>();
    /**
     * Condition references by id from the device private data; uploadConditions writes all of them
     * back as one file.
     */
    private HashMap conditions = new HashMap<>();
    /**
     * Camera serial number to the accounts listed for it under ipc-privilege; isAllowedUser
     * refuses those accounts.
     */
    private HashMap ipcAccounts = new HashMap<>();
    /**
     * Set true at the end of a parseUsrXml that throws nothing, and false by clearSession. While
     * false, most request methods park their messages in pendingMessages instead of sending them.
     */
    boolean ready = false;
    /**
     * MD5 hex of the last downloaded device conf, or the stored hash loaded in onConfUrlSuccess.
     * onConfDownloadFailure compares it with the stored hash to decide whether to merge again.
     */
    private String confHash = null;
    /**
     * The last private-data items received or uploaded. Their keys are reused by later uploads so
     * the same server file is replaced instead of a new one being made.
     */
    private PrivateDataIq.PrivateDataItem usrPrivData = null;
    private PrivateDataIq.PrivateDataItem devPrivData = null;
    /**
     * Set once the matching private-data answer has arrived; until then both upload methods return
     * without sending.
     */
    private boolean usrPrivLoaded = false;
    private boolean devPrivLoaded = false;
    /**
     * Messages built before ready became true; every access locks the set itself.
     */
    HashSet pendingMessages = new HashSet<>();
    /**
     * Gateway records from DeviceManager or onRosterLoaded; only element 0 is ever used.
     */
    private List rosterList = new ArrayList<>();
    /**
     * Server file entries keyed by file url. syncElemPicture compares an entry's getFileSize value
     * with the local SHA-1 as if it were the server hash.
     */
    private Map deviceInfos = new HashMap<>();
    /**
     * Resource address from onDeviceListReceivedAlt; syncElemPicture builds its download URL on
     * top of it.
     */
    private String baseUrl = null;
    /**
     * scheduleSave reads saving and, while it is true, only sets saveQueued instead of starting
     * another save thread.
     */
    boolean saving = false;
    boolean saveQueued = false;
    /**
     * usrUploading, devUploading and their queued flags: an upload in flight, or a schema version
     * other than 1, turns a new request into a queued flag. The upload result callbacks clear the
     * busy flag and run the queued request.
     */
    private boolean usrUploading = false;
    private boolean usrUploadQueued = false;
    private boolean devUploading = false;
    private boolean devUploadQueued = false;
    /**
     * Set by parseCondition once device private data has been parsed, and cleared by clearSession.
     */
    private boolean conditionLoaded = false;
    private String pendingName = null;
    private String pendingId = null;
    /**
     * Both schema versions start at 3 and clearSession puts them back to 3. The parse methods set
     * 1 or 2, and the upload methods only send when the value is 1.
     */
    private int usrSchemaVersion = 3;
    private int devSchemaVersion = 3;
    /**
     * Lamp project lists by nid, stored by onGetCLampPrjListSuccess and read by getElemOrderList
     * and getProjectInfo.
     */
    private Map clampProjects = new HashMap<>();
    /**
     * Area ids listed for this user under privilege. Areas, scene sets and sensor elements in
     * these areas are dropped from the model; getBlacklistAreas hands out this same list object.
     */
    private List blacklistAreas = new ArrayList<>();
    /**
     * The type attribute of the last "user" node parseUsrPwr saw. "BL" turns on the scene-set and
     * sensor filters, and any non-null value turns on area removal in initMemory.
     */
    private String usrPwrType = null;
    /**
     * Both ids are filled from the ipad and iphone children of the app section and cleared by
     * clearSession.
     */
    String ipadId = null;
    String iphoneId = null;
    /**
     * Processes every message posted to handler, on the handler's own thread.
     */
    Handler.Callback handlerCallback = new EventHandler(this);
    /**
     * Counts one-second waits in onConfUrlSuccess across calls; each time it passes 20 it resets
     * and asks XMPP to sync.
     */
    private int ticketWaitCount = 0;
    /**
     * Set by onRosterLoaded; while it is false and no record exists, onConfUrlSuccess waits a
     * second and asks for the URL again.
     */
    private boolean rosterLoaded = false;
    /**
     * Copy of the user XML app node made by collectNodeChanges; mergeUserXml appends it to the
     * merged device XML because the device side carries no such node.
     */
    private org.c.j appXml = null;
    Context context;
    SmartService smartService;
    /**
     * Bound to the looper of the thread started in the constructor, so all posted work runs there,
     * one message at a time, never on the caller's thread.
     */
    Handler handler;

    /**
     * Takes the SmartService from the context when the context is one, otherwise from the
     * application. It then registers for service, network and dispatcher callbacks and starts the
     * worker thread behind handler.
     */
    private SmartHomeManager(Context context) {
        this.context = context;
        if (context instanceof SmartService) {
            smartService = (SmartService) context;
        } else {
            smartService = VhomeApplication.getInstance().getSmartService();
        }
        ServiceEventHub.getInstance().register(this);
        NetworkEvents.getInstance().register(this);
        serviceProxy.registerListener(this);
        // The thread must be started before getLooper is called; getLooper waits until the thread
        // has prepared its looper, so the Handler always gets a valid one.
        HandlerThread thread = new HandlerThread("HnadlerThread SmartHomeManager task");
        thread.start();
        handler = new Handler(thread.getLooper(), handlerCallback);
        rosterList = new ArrayList<>();
    }

    /**
     * Reads the device XML string and hands its privilege section to parseUsrPwr. A null string
     * does nothing, and read or parse errors are printed and swallowed, so parseUsrXml carries on
     * with whatever blacklist it already had.
     */
    private void parsePrivilege(String devXml) {
        LogUtils.debug(TAG, "Parser: Parser UsrPwr Info");
        if (devXml != null) {
            try {
                org.c.b.g parser = new org.c.b.g();
                org.c.f devDoc = parser.a(new StringReader(devXml));
                org.c.j devRoot = devDoc.c();
                parseUsrPwr(devRoot.f("privilege"));
            } catch (org.c.g e3) {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the evideo section, handed to parseEVideo. It runs before initMemory in
     * parseUsrXml so that extraEtype is set by the time etypeSet is built.
     */
    private void parseDoorBell(String devXml) {
        LogUtils.debug(TAG, "Parser: Parser DoorBell Info");
        if (devXml != null) {
            try {
                org.c.b.g parser = new org.c.b.g();
                org.c.f devDoc = parser.a(new StringReader(devXml));
                org.c.j devRoot = devDoc.c();
                parseEVideo(devRoot.f("evideo"));
            } catch (org.c.g e4) {
                e4.printStackTrace();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    }

    /**
     * Sends the device private file that uploadConditions built. A request is only queued while
     * another upload runs or devSchemaVersion is not 1. It returns quietly before the device
     * private data has been loaded, and otherwise reuses the key of the known file or makes a new
     * one. The result callbacks clear devUploading and rebuild the file if a request was queued
     * meanwhile.
     */
    private void uploadDevPrivData(String content) {
        if (devUploading || devSchemaVersion != 1) {
            devUploadQueued = true;
            return;
        }
        devUploadQueued = false;
        devUploading = true;
        LogUtils.debug(TAG, "Upload Device Data :" + gatewayId);
        // devUploading is reset before returning so that later requests are not queued behind an
        // upload that never started.
        if (!devPrivLoaded) {
            devUploading = false;
            return;
        }
        String sid;
        if (devPrivData != null) {
            sid = devPrivData.getKey();
        } else {
            // A new key is "00-0002-", then the current time in milliseconds, then a trailing
            // dash; at time 1000 it is "00-0002-1000-".
            sid = "00-0002-" + (new Date()).getTime() + "-";
            LogUtils.debug(TAG, "======NEW DEVICE PRIVFILE");
        }
        // The null user argument picks the device file, where uploadUsrPrivData passes username
        // for the user file.
        smartService.uploadPrivateData(gatewayId, (String) null, content, sid);
    }

    /**
     * Downloads an element picture when the server has one the cache lacks or differs from. The
     * local hash is the SHA-1 of the cache file named after elemId, and the server value is the
     * size field of the deviceInfos entry with that key. Local null and server "ab" downloads;
     * local "ab" and server "ab" does nothing; a null server value never downloads.
     */
    final void syncElemPicture(String elemId) {
        String serverHash = null;
        // The query names the user, the gateway, resource kind 2 and the element; baseUrl must
        // already have been set by onDeviceListReceivedAlt.
        String path = baseUrl + "?unid=" + username + "&dnid=" + gatewayId + "&resid=2&obj=" + elemId;
        File cacheFile = FileUtils.getCacheFile(context, elemId);
        String localHash;
        if (cacheFile.exists()) {
            localHash = HashUtil.getInstance().fileSha1(cacheFile);
        } else {
            localHash = null;
        }
        PrivateFileIq.FileEntry entry = (PrivateFileIq.FileEntry) deviceInfos.get(elemId);
        if (entry != null) {
            serverHash = entry.getFileSize();
        }
        // Download the picture when the server copy is missing locally or differs from it
        if ((localHash == null && serverHash != null)
                || (localHash != null && serverHash != null && !localHash.equals(serverHash))) {
            FileDownloader collector = new FileDownloader(context,
                    path,
                    FileUtils.getCacheDir(context),
                    elemId,
                    1);
            // The download is written under elemId in the cache directory and reported to
            // ElemDownloadListener.
            collector.start(new ElemDownloadListener(this, elemId));
        }
    }

    /**
     * Turns a bundle into a single action and sends it. It returns 0 when LocalDeviceManager
     * accepts the action, otherwise whatever xmppManager.sendSceneList returns. Keys missing from
     * the bundle come through as null fields.
     */
    int dispatchCommand(Bundle data) {
        String nid = data.getString("nid");
        String did = data.getString("did");
        String areaId = data.getString("areaId");
        String eType = data.getString("eType");
        String epid = data.getString("epid");
        String oid = data.getString("oid");
        String value = data.getString("value");
        List actions = new ArrayList<>();
        ActionItem item = new ActionItem();
        item.setOid(oid);
        item.setEpid(epid);
        item.setValue(value);
        actions.add(item);
        // XMPP is only used when the local call returns false, so a device reachable locally never
        // gets the command twice.
        return !LocalDeviceManager.getInstance(context).sendActions(nid, did, areaId, eType, actions)
                ? xmppManager.sendSceneList(nid, did, areaId, eType, actions) : 0;
    }

    /**
     * Lazy singleton without locking. A null context returns null only while no instance exists;
     * after that the argument is ignored.
     */
    public static SmartHomeManager getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new SmartHomeManager(context);
        }
        return instance;
    }

    /**
     * Builds the readable text of one condition against one instruction. For non-range controls it
     * writes something only when the item's value equals the instruction's value. Range controls
     * always write the area and element, then a comparison read from the value syntax. Delays are
     * milliseconds: "30000" reads as 30 with after_second, while "90000" is 90 seconds, over 60,
     * so 90 / 60 = 1 with after_minute. An empty result tells describeAction to keep searching.
     */
    private StringBuffer describeCondition(ActionItem item, String areaName, Element elem, DeviceItem instr) {
        StringBuffer alarmValue = new StringBuffer();
        if (!ControlTypes.ControlType.range.getCode().equals(instr.getControlType())) {
            if (item.getValue().equals(instr.getValue())) {
                alarmValue.append(areaName);
                // For etype "01" a fixed phrase takes the place of the element name.
                if ("01".equals(elem.getEtype())) {
                    alarmValue.append("场景 设置为");
                } else {
                    alarmValue.append(elem.getNickname() == null ? elem.getName() : elem.getNickname()).append(" ");
                }
                if (item.getDelay() != null) {
                    try {
                        // A delay that is not a number is printed and skipped; the rest of the
                        // text is still built.
                        int delay = Integer.valueOf(item.getDelay()).intValue() / 1000;
                        if (delay <= 60) {
                            alarmValue.append(delay + context.getResources().getString(Resources2.Strings.after_second));
                        } else {
                            alarmValue.append(delay / 60 + context.getResources().getString(Resources2.Strings.after_minute));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                alarmValue.append(instr.getNickname() == null ? instr.isVisible() : instr.getNickname());
            }
        } else {
            alarmValue.append(areaName);
            alarmValue.append(elem.getNickname() == null ? elem.getName() : elem.getNickname()).append(" ");
            if (item.getDelay() != null) {
                try {
                    int delay = Integer.valueOf(item.getDelay()).intValue() / 1000;
                    if (delay <= 60) {
                        alarmValue.append(delay + context.getResources().getString(Resources2.Strings.after_second));
                    } else {
                        alarmValue.append(delay / 60 + context.getResources().getString(Resources2.Strings.after_minute));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            alarmValue.append(instr.getNickname() == null ? instr.isVisible() : instr.getNickname());
            try {
                if (item.getValue() != null) {
                    // "!5" reads as not_equal followed by 5.
                    if (item.getValue().startsWith("!")) {
                        alarmValue.append(context.getString(Resources2.Strings.not_equal) + " ");
                        alarmValue.append(item.getValue().substring(1));
                    } else if (item.getValue().startsWith("|")) {
                        // "|a|b|" splits into "", "a" and "b"; empty parts are skipped, giving
                        // equal a、b, and the trailing separator is removed only when at least one
                        // part was written.
                        String[] values = item.getValue().split("\\|");
                        boolean included = false;
                        alarmValue.append(context.getString(Resources2.Strings.equal) + " ");
                        for (String child : values) {
                            if (child.trim().length() > 0) {
                                alarmValue.append(child + "、");
                                included = true;
                            }
                        }
                        if (included) {
                            alarmValue = alarmValue.deleteCharAt(alarmValue.length() - 1);
                        }
                    } else if (item.getValue().startsWith("[")) {
                        // "[10,30]" splits into "[10" and "30]", giving min 10 and max 30, written
                        // as range 10 ~ 30. "[10,]" writes more 10 and "[,30]" writes less 30. A
                        // value with no comma makes range[1] throw, and the catch below leaves the
                        // text ending at the instruction part.
                        if (item.getValue().indexOf("]") > 1) {
                            String[] range = item.getValue().split(",");
                            String max = range[1].substring(0, range[1].length() - 1);
                            String min = range[0].substring(1);
                            if (max.trim().length() != 0 && min.trim().length() != 0) {
                                alarmValue.append(context.getString(Resources2.Strings.range) + " ");
                                alarmValue.append(min + " ~ " + max);
                            } else if (min.trim().length() != 0) {
                                alarmValue.append(context.getString(Resources2.Strings.more) + " ");
                                alarmValue.append(min);
                            } else if (max.trim().length() != 0) {
                                alarmValue.append(context.getString(Resources2.Strings.less) + " ");
                                alarmValue.append(max);
                            }
                        }
                    } else {
                        // Any other value is written as it stands.
                        alarmValue.append(item.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alarmValue;
    }

    /**
     * Gathers the elements of one area, or of all areas when areaId is null, filtered by eType
     * unless it is null. With justPushed it adds roster elements for eType "10" and sensor
     * elements for eType "01", the latter built through FloorArea.toElement with their virtual
     * templates. The floor scan holds floorMap; the sensor part holds only the deviceElems lock
     * taken inside findDeviceElemsByArea.
     */
    private ArrayList getElemList(String areaId, String eType, boolean justPushed) {
        LogUtils.debug(TAG, "getElemList areaId : " + areaId + "   eType : " + eType);
        ArrayList resorted = new ArrayList<>();
        synchronized (floorMap) {
            for (String floorId : (Set<String>) floorMap.keySet()) {
                for (AreaDetail curArea : (ArrayList<AreaDetail>) ((Floor) floorMap.get(floorId)).getAreas()) {
                    if (areaId != null && areaId.equals(curArea.getId())) {
                        resorted.addAll(getElemListForArea(eType, curArea));
                    } else if (areaId == null) {
                        resorted.addAll(getElemListForArea(eType, curArea));
                    }
                }
            }
            // With a null areaId, containsKey(null) finds no roster list, so no roster elements
            // are added.
            if (eType != null && eType.equals("10") && justPushed && rosterElems.containsKey(areaId)) {
                resorted.addAll((List) rosterElems.get(areaId));
            }
        }
        if (eType != null && eType.equals("01") && justPushed) {
            // findDeviceElemsByArea calls equals on its argument, so this branch needs a non-null
            // areaId.
            for (FloorArea floorArea : (List<FloorArea>) findDeviceElemsByArea(areaId)) {
                String elemId = floorArea.getElemId();
                resorted.add(floorArea.toElement((Element) virtualElems.get(elemId)));
            }
        }
        LogUtils.debug(TAG, "getElemList size : " + resorted.size());
        return resorted;
    }

    /**
     * Filters one area's elements by etype, or returns all of them when eType is null. A null area
     * or a null element list gives an empty list rather than null.
     */
    private List getElemListForArea(String eType, AreaDetail curArea) {
        LogUtils.debug(TAG, "getElemListForArea");
        ArrayList elemArrayList = new ArrayList<>();
        if (curArea != null) {
            ArrayList elems = curArea.getElems();
            if (elems != null) {
                for (Element element : (ArrayList<Element>) elems) {
                    if (eType != null && eType.equals(element.getEtype())) {
                        elemArrayList.add(element);
                    } else if (eType == null) {
                        elemArrayList.add(element);
                    }
                }
            }
            LogUtils.debug(TAG, "getElemListForArea size : " + elemArrayList.size());
        }
        return elemArrayList;
    }

    /**
     * Adds or removes an element favorite keyed by its epid. A new entry gets index size + 1, so
     * with three favorites it gets "4"; removal leaves the other indexes as they are. The map is
     * changed under floorMap, and the save and notification run after the lock is released.
     */
    void toggleFavoriteElem(String nid, String did, String areaId, Element curElem) {
        if (curElem != null) {
            String elemId = curElem.getEpid();
            if (elemId != null) {
                synchronized (floorMap) {
                    if (commonOrder.containsKey(elemId)) {
                        commonOrder.remove(elemId);
                    } else {
                        int size = commonOrder.size();
                        commonOrder.put(elemId, Property.create(String.valueOf(size + 1), curElem, elemId, curElem.getEtype()));
                    }
                }
                scheduleSave();
                EventDispatcher2.getInstance().notifyFavoriteChanged(gatewayId, deviceDid);
            }
        }
    }

    /**
     * Rule favorites use the key epid_oid_value: epid 12, oid 1 and value 3 give "12_1_3", the
     * same form parseApp splits and rebuildCommonOrder and pushCommonOrder build. They are always
     * stored with type "01", and the view's instruction must be non-null.
     */
    void toggleFavoriteRule(String nid, String did, String areaId, ElementView curElem) {
        if (curElem != null) {
            synchronized (floorMap) {
                String ruleId = curElem.getEpid() + "_" + curElem.getOid() + "_" + curElem.getInstruction().getValue();
                if (commonOrder.containsKey(ruleId)) {
                    commonOrder.remove(ruleId);
                } else {
                    int size = commonOrder.size();
                    commonOrder.put(ruleId, Property.create(String.valueOf(size + 1), curElem, ruleId, "01"));
                }
            }
            scheduleSave();
            EventDispatcher2.getInstance().notifyFavoriteChanged(gatewayId, deviceDid);
        }
    }

    /**
     * Scene favorites use "sceneSetId_sceneId": set 2 and scene 5 give "2_5", the two-part form
     * parseApp splits on "_". Nothing happens when either argument is null.
     */
    void toggleFavoriteScene(String nid, String did, String sceneSetId, Scene curElem) {
        if (sceneSetId != null && curElem != null) {
            synchronized (floorMap) {
                String sceneId = sceneSetId + "_" + curElem.getId();
                if (commonOrder.containsKey(sceneId)) {
                    commonOrder.remove(sceneId);
                } else {
                    int size = commonOrder.size();
                    commonOrder.put(sceneId, Property.create(String.valueOf(size + 1), curElem, sceneId, null));
                }
            }
            scheduleSave();
            EventDispatcher2.getInstance().notifyFavoriteChanged(gatewayId, deviceDid);
        }
    }

    /**
     * Same toggle with a key the caller built. Unlike the other toggles it checks nothing for null
     * and notifies with the nid and did passed in rather than the current gateway ids.
     */
    void toggleFavoriteSceneKey(String nid, String did, String sceneSetId, Scene curElem, String sceneId) {
        synchronized (floorMap) {
            if (commonOrder.containsKey(sceneId)) {
                commonOrder.remove(sceneId);
            } else {
                int size = commonOrder.size();
                commonOrder.put(sceneId, Property.create(String.valueOf(size + 1), curElem, sceneId, null));
            }
        }
        scheduleSave();
        EventDispatcher2.getInstance().notifyFavoriteChanged(nid, did);
    }

    // The id names the resource kind ("area", "elem", "scene", "ccmd", "etype") followed by its keys, split by "-"
    void handleFileDownload(String idStr, String filePath, boolean notify, boolean syncOnly) {
        String[] items;
        // The checks test substrings in this order, so an id that contains "area" anywhere takes
        // this branch even if it also contains another kind word.
        if (idStr.contains("area")) {
            String areaId = null;
            // The key is the item after the kind word: "elem-12" splits into "elem" and "12",
            // giving "12". A kind word in last place leaves the key null. With notify the screens
            // get the cached file's path; otherwise syncOnly stores filePath on the model through
            // the matching setter, which also schedules a save.
            items = idStr.split("-");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].length() > 0 && "area".equals(items[i])) {
                    if (items.length > i + 1) {
                        areaId = items[i + 1];
                    }
                    break;
                }
            }
            if (notify) {
                EventDispatcher2.getInstance().notifyAreaIconChanged(gatewayId, deviceDid, areaId,
                        FileUtils.getCacheFile(context, idStr).getPath(), (String) null);
                return;
            }
            if (syncOnly) {
                setGroupIcon(areaId, filePath, null);
            }
            return;
        }
        if (idStr.contains("elem")) {
            String elemId = null;
            items = idStr.split("-");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].length() > 0 && "elem".equals(items[i])) {
                    if (items.length > i + 1) {
                        elemId = items[i + 1];
                    }
                    break;
                }
            }
            if (notify) {
                EventDispatcher2.getInstance().notifyElemIconChanged(gatewayId, deviceDid, elemId,
                        FileUtils.getCacheFile(context, idStr).getPath(), null);
                return;
            }
            if (syncOnly) {
                setElemIconValue(elemId, filePath, null);
            }
            return;
        }
        if (idStr.contains("scene")) {
            String sceId = null;
            String sceneId = null;
            items = idStr.split("-");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].length() > 0 && "scene".equals(items[i])) {
                    // Scene ids need two items after the kind word: "scene-3-7" gives set 3 and
                    // scene 7, and with fewer items both stay null.
                    if (items.length > i + 2) {
                        sceId = items[i + 1];
                        sceneId = items[i + 2];
                    }
                    break;
                }
            }
            if (notify) {
                EventDispatcher2.getInstance().notifySceneIconChanged(sceId, sceneId,
                        FileUtils.getCacheFile(context, idStr).getPath(), null);
                return;
            }
            if (syncOnly) {
                setElemIcon(sceId, sceneId, filePath, null);
            }
            return;
        }
        if (idStr.contains("ccmd")) {
            String sceId = null;
            String sceneId = null;
            items = idStr.split("-");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].length() > 0 && "ccmd".equals(items[i])) {
                    // Command ids need three items after the kind word: "ccmd-5-01-2" gives 5,
                    // then the etype item, then 2; with fewer, both ids stay null.
                    if (items.length > i + 3) {
                        sceId = items[i + 1];
                        String eType = items[i + 2];
                        sceneId = items[i + 3];
                    }
                    break;
                }
            }
            if (notify) {
                EventDispatcher2.getInstance().notifyInstructionIconChanged(gatewayId, deviceDid, null, sceId, sceneId,
                        FileUtils.getCacheFile(context, idStr).getPath(), null);
                return;
            }
            if (syncOnly) {
                // setEtypeIcon receives the two ids as its epid and value arguments, with a null
                // area.
                setEtypeIcon((String) null, sceId, sceneId, filePath, (String) null);
            }
            return;
        }
        if (idStr.contains("etype")) {
            String eType = null;
            items = idStr.split("-");
            for (int i = 0; i < items.length; ++i) {
                if (items[i].length() > 0 && "etype".equals(items[i])) {
                    if (items.length > i + 1) {
                        eType = items[i + 1];
                    }
                    break;
                }
            }
            if (notify) {
                EventDispatcher2.getInstance().notifyEtypeIconChanged(eType,
                        FileUtils.getCacheFile(context, idStr).getPath(), (String) null);
                return;
            }
            if (syncOnly) {
                // For an etype, the path becomes the DeviceType icon path, creating the record
                // when none exists.
                updateDeviceRecordPair(eType, filePath, null);
            }
        }
    }

    // Collects the user-edited attributes of every node, keyed by the node's path of identifying attributes
    private void collectNodeChanges(Map childrenMap, org.c.j curNode, String referId)
            throws CloneNotSupportedException, JSONException {
        List childNodes = curNode.h();
        String nodeName = curNode.n();
        String id = curNode.e("id");
        String atype = curNode.e("atype");
        String dtype = curNode.e("dtype");
        String etype = curNode.e("etype");
        String epid = curNode.e("epid");
        String oid = curNode.e("oid");
        String val = curNode.e("val");
        // The key chains the parent's key with this node's name and identifying attributes, so the
        // same node gets the same key in both documents. For a root "conf" (key "conf"), a child
        // "floor" with id "1" gets "conffloor1". applyNodeChanges builds keys the same way, and
        // any difference would keep edits from being found.
        String nodeId = referId + nodeName + (id == null ? "" : id) + (atype == null ? "" : atype)
                + (dtype == null ? "" : dtype) + (etype == null ? "" : etype) + (epid == null ? "" : epid)
                + (oid == null ? "" : oid) + (val == null ? "" : val);
        String unchanged = curNode.e("changed");
        String changed = curNode.e("ischange");
        // Only nodes carrying either change attribute are recorded. The value stored under
        // "changed" is the "ischange" attribute, and org.json drops a key whose put value is null
        // instead of storing it.
        if (changed != null || unchanged != null) {
            String nick = curNode.e("nick");
            String resid = curNode.e("resid");
            String respath = curNode.e("resurl");
            // respath is read only when resurl is absent; either value is stored under resurl.
            if (respath == null) {
                respath = curNode.e("respath");
            }
            String ord = curNode.e("ord");
            JSONObject childNodeJson = new JSONObject();
            if (nick != null) {
                childNodeJson.put("nick", nick);
            }
            if (resid != null) {
                childNodeJson.put("resid", resid);
            }
            if (respath != null) {
                childNodeJson.put("resurl", respath);
            }
            if (ord != null) {
                childNodeJson.put("ord", ord);
            }
            childNodeJson.put("changed", changed);
            childrenMap.put(nodeId, childNodeJson);
        }
        // The app node is copied whole, children and all, because mergeUserXml appends this copy
        // to a document that has no app node of its own.
        if (nodeName.equals("app")) {
            appXml = (org.c.j) curNode.clone();
        }
        // Children are visited depth-first with this node's key as their prefix.
        if (!childNodes.isEmpty()) {
            for (org.c.j subNode : (List<org.c.j>) childNodes) {
                collectNodeChanges(childrenMap, subNode, nodeId);
            }
        }
    }

    /**
     * Reads the device schema node. A missing node, or a ver of 1 or lower, sets devSchemaVersion
     * to 1, the only value that lets uploadDevPrivData send. A ver that is not a number throws to
     * the caller.
     */
    private void parseDevSchema(org.c.j devXml) {
        if (devXml == null) {
            LogUtils.debug(TAG, "Dev Schema Unfind");
            devSchemaVersion = 1;
        } else {
            LogUtils.debug(TAG, "Process Dev Schema");
            if (1 < Integer.valueOf(devXml.e("ver")).intValue()) {
                for (Iterator iterator2 = devXml.i(); iterator2.hasNext(); ) {
                    org.c.j element = (org.c.j) iterator2.next();
                    if ("i".equals(element.n())) {
                        if (1 == Integer.valueOf(devXml.e("ver")).intValue()) {
                            devSchemaVersion = 2;
                            return;
                        }
                    }
                }
            } else {
                devSchemaVersion = 1;
            }
        }
    }

    /**
     * Turns some element reports into alarm chat records. It returns true when the report is fully
     * handled that way, so onMessageC skips the plain value notification. A parse failure throws
     * to onMessageC, which then still sends the value.
     */
    private boolean handleAlarmEvent(Element elem, String oid, String val) {
        if (elem == null) {
            return false;
        }
        if ("11".equals(elem.getEtype()) && "3".equals(oid)) {
            // The value is read as a 16-bit code whose high byte is the area and low byte the
            // zone: "258" is hex 102, padded to "0102", giving area 1 and zone 2. Area 0 matches
            // every area of the alarm.
            String hexValue = Integer.toHexString(Integer.valueOf(val));
            while (hexValue.length() < 4) {
                hexValue = "0" + hexValue;
            }
            int areaId = Integer.valueOf(hexValue.substring(0, 2), 16);
            int zoneId = Integer.valueOf(hexValue.substring(2), 16);
            for (Alarm alarm : (ArrayList<Alarm>) alarmList) {
                if (alarm.getEpid() != null && alarm.getEpid().equals(elem.getEpid())) {
                    for (Area area : (ArrayList<Area>) alarm.getAreas()) {
                        String areaName = area.getNickname() != null ? area.getNickname() : area.getName();
                        if (areaId != 0 && areaId != Integer.valueOf(area.getId()).intValue()) {
                            continue;
                        }
                        for (Iterator iterator = area.getZones().iterator(); iterator.hasNext(); ) {
                            Zone zone = (Zone) iterator.next();
                            String zoneName = zone.getNickname() != null ? zone.getNickname() : zone.getName();
                            if (zoneId == Integer.valueOf(zone.getId()).intValue()) {
                                // The first matching zone makes one record and ends the method;
                                // with no match the method goes on to the other checks and returns
                                // false.
                                String text = String.format(context.getString(Resources2.Strings.alarm_chat), areaName, zoneName);
                                org.jivesoftware.smack.c.e message = createAlarmRecord(alarm.getEpid(), text, false);
                                ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                                return true;
                            }
                        }
                    }
                }
            }
            val = hexValue;
        }
        if ("14".equals(elem.getEtype())) {
            String eleName = elem.getNickname() != null ? elem.getNickname() : elem.getName();
            // oid 5 with value 1 or 2 creates a pop-up record (callOut true) and returns true;
            // other oid 5 values fall through to false.
            if ("5".equals(oid)) {
                int ret = Integer.valueOf(val);
                if (ret == 1) {
                    String text = String.format(context.getString(Resources2.Strings.alarm_lock_enter), eleName);
                    org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, true);
                    ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                    return true;
                }
                if (ret == 2) {
                    String text = String.format(context.getString(Resources2.Strings.alarm_lock_illegal), eleName);
                    org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, true);
                    ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                    return true;
                }
            } else if ("6".equals(oid)) {
                // oid 6 maps values 1 to 4 onto the open-type strings and records them only while
                // the XMPP session is authenticated. It returns false either way, so the value
                // also reaches the screens; oid 7 behaves the same with the reported value in the
                // text.
                boolean isLogin = xmppManager.isAuthenticated();
                int ret = Integer.valueOf(val);
                String openType = null;
                if (ret == 1) {
                    openType = context.getString(Resources2.Strings.pwd_open);
                } else if (ret == 2) {
                    openType = context.getString(Resources2.Strings.remote_open);
                } else if (ret == 3) {
                    openType = context.getString(Resources2.Strings.fingerprint_open);
                } else if (ret == 4) {
                    openType = context.getString(Resources2.Strings.card_open);
                }
                if (openType != null && isLogin) {
                    String text = String.format(context.getString(Resources2.Strings.alarm_lock_open), eleName, openType);
                    org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, false);
                    ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                }
            } else if ("7".equals(oid)) {
                if (xmppManager.isAuthenticated()) {
                    String text = String.format(context.getString(Resources2.Strings.alarm_lock_usr_open), eleName, val);
                    org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, false);
                    ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                }
            } else if ("9".equals(oid)) {
                String text = String.format(context.getString(Resources2.Strings.alarm_lock_bell_ring), eleName);
                org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, false);
                ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                return true;
            }
        }
        if ("10".equals(elem.getEtype()) && "22".equals(elem.getDtype())) {
            String eleName = elem.getNickname() != null ? elem.getNickname() : elem.getName();
            // For etype "10" with dtype "22", oid 15 names the failing sensor; a value outside
            // 1..6 returns false with no record.
            if ("15".equals(oid)) {
                String typeName;
                switch (Integer.valueOf(val)) {
                    case 1:
                        typeName = context.getString(Resources2.Strings.l514_temp);
                        break;
                    case 2:
                        typeName = context.getString(Resources2.Strings.l514_humi);
                        break;
                    case 3:
                        typeName = context.getString(Resources2.Strings.l514_light);
                        break;
                    case 4:
                        typeName = "PM2.5";
                        break;
                    case 5:
                        typeName = "CO2";
                        break;
                    case 6:
                        typeName = context.getString(Resources2.Strings.l514_ch2o);
                        break;
                    default:
                        return false;
                }
                String text = String.format(context.getString(Resources2.Strings.l514_sensor_error), eleName, typeName);
                org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, true);
                ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                return true;
            }
            // oid 10 is always treated as handled, but only a value of "1" makes a record.
            if ("10".equals(oid)) {
                if ("1".equals(val)) {
                    String text = String.format(context.getString(Resources2.Strings.l514_pir_error), eleName);
                    org.jivesoftware.smack.c.e message = createAlarmRecord(elem.getEpid(), text, true);
                    ChatManager.getInstance(context).onNewMessage(message, HandlerType.AlarmRecord);
                }
                return true;
            }
        }
        return false;
    }

    private org.jivesoftware.smack.c.e createAlarmRecord(String epid, String text, boolean callOut) {
        org.jivesoftware.smack.c.e message = new org.jivesoftware.smack.c.e();
        SharedPreferences preferences = PrefsUtils.getPreferences("nexuc_preferences");
        message.n(org.jivesoftware.smack.g.o.c(getCurrentRecord().nid) + "@vhome."
                + preferences.getString("XMPP_SERVICE_NAME", ""));
        AlarmIq alarmIq = new AlarmIq();
        alarmIq.setMsg(text);
        alarmIq.setEpid(epid);
        if (callOut) {
            alarmIq.setAction("alarm_pop");
        }
        message.a(alarmIq);
        return message;
    }

    /**
     * Stores newPosition as the element's order string, used later by sortAndPushElems. A null
     * epid or a negative position does nothing, and an unknown epid changes and saves nothing.
     */
    void swapElemPosition(String epid, String areaId, int newPosition) {
        if (epid == null || newPosition < 0) {
            return;
        }
        Element elem = findElem(epid);
        if (elem != null) {
            elem.setOrder("" + newPosition);
            LogUtils.debug(TAG, "Swap Position: " + elem.getName() + " --> " + newPosition);
            scheduleSave();
        }
    }

    /**
     * Same for the instruction of element epid with the given value; the first instruction with
     * that value is the one changed.
     */
    void swapEtypePosition(String areaId, String epid, String value, int newPosition) {
        if (epid == null || value == null || newPosition < 0) {
            return;
        }
        DeviceItem item = findInstruction(epid, value);
        if (item != null) {
            LogUtils.debug(TAG, "Swap Position: " + item.isVisible() + " --> " + newPosition);
            item.setOrder("" + newPosition);
            scheduleSave();
        }
    }

    /**
     * Same, but the instruction must match epid, oid and value. eType must be non-null though it
     * takes no part in the lookup, and a negative position is not refused here.
     */
    void swapElemPositionByKeys(String epid, String oid, String value, String eType, int newPosition) {
        if (epid == null || oid == null || value == null || eType == null) {
            return;
        }
        DeviceItem item = findInstructionByKeys(epid, oid, value);
        if (item != null) {
            LogUtils.debug(TAG, "Swap Position: " + item.isVisible() + " --> " + newPosition);
            item.setOrder("" + newPosition);
            scheduleSave();
        }
    }

    /**
     * Sends the elements of one area and etype in display order. Elements with an order are sorted
     * and inserted into the unordered list at their order index; the others keep their places
     * around them. Unordered [A, B] and C with order "0" give [C, A, B]. Both areaId and eType
     * must be non-null, or nothing is sent.
     */
    void sortAndPushElems(String nid, String did, String areaId, String eType, boolean justPush) {
        if (eType != null && areaId != null) {
            ArrayList list = getElemList(areaId, eType, justPush);
            ArrayList orderList = new ArrayList<>();
            ArrayList unorderedList = new ArrayList<>();
            for (Element elem : (ArrayList<Element>) list) {
                if (elem.getOrder() != null) {
                    orderList.add(elem);
                    continue;
                }
                unorderedList.add(elem);
            }
            Collections.sort(orderList, new ElemSortComparator(this));
            for (Element elem : (ArrayList<Element>) orderList) {
                try {
                    int nposition = Integer.valueOf(elem.getOrder());
                    // The index is capped at the count of ordered elements and the cap is written
                    // back. An index past the current unordered list still throws, and the catch
                    // appends the element instead. Unordered [A] and C with order "5": capped to
                    // 1, giving [A, C] and order "1".
                    if (nposition > orderList.size()) {
                        nposition = orderList.size();
                        elem.setOrder("" + nposition);
                    }
                    unorderedList.add(nposition, elem);
                } catch (Exception e) {
                    e.printStackTrace();
                    unorderedList.add(elem);
                }
            }
            serviceProxy.notifyElemList(nid, did, areaId, eType, unorderedList);
        }
    }

    /**
     * Copies each instruction, delay included, into an action and sends them all as one batch,
     * local first and XMPP otherwise. The XMPP result is not reported back.
     */
    void pushElemsByList(String nid, String did, String areaId, List list) {
        List actions = new ArrayList<>();
        for (Instruction instruction : (List<Instruction>) list) {
            ActionItem item = new ActionItem();
            item.setOid(instruction.getOid());
            item.setEpid(instruction.getEpid());
            item.setValue(instruction.getValue());
            item.setDelay(instruction.getDelay());
            actions.add(item);
        }
        if (!LocalDeviceManager.getInstance(context).sendActions(nid, did, areaId, null, actions)) {
            xmppManager.sendSceneList(nid, did, areaId, null, actions);
        }
    }

    /**
     * Here areaId holds an etype, and the method lists the areas that contain it. "ZDY" sends an
     * empty list, and "10" with justPushed sends every area. "10" also adds areas that have roster
     * elements, and "01" adds the areas of sensor elements, taking deviceElems inside floorMap as
     * the lock order requires. The areas are sorted by FloorIdComparator and then placed by order.
     */
    void refreshGroupList(String nid, String did, String areaId, boolean justPushed) {
        if (areaId == null) {
            return;
        }
        List areaList = new ArrayList<>();
        Set areaIdsList = new HashSet<>();
        if (!areaId.equals("ZDY")) {
            synchronized (floorMap) {
                if (areaId.equals("10") && justPushed) {
                    areaList.addAll(groupSet);
                    for (AreaDetail detail : (List<AreaDetail>) areaList) {
                        areaIdsList.add(detail.getId());
                    }
                } else {
                    for (AreaDetail group : (HashSet<AreaDetail>) groupSet) {
                        if (group.getEtypes().contains(areaId)) {
                            areaList.add(group);
                            areaIdsList.add(group.getId());
                            continue;
                        }
                        if (areaId != null && areaId.equals("10") && rosterElems.containsKey(group.getId())
                                && ((List) rosterElems.get(group.getId())).size() > 0) {
                            areaList.add(group);
                            areaIdsList.add(group.getId());
                        }
                    }
                    if (areaId.equals("01")) {
                        synchronized (deviceElems) {
                            for (String elemId : (Set<String>) deviceElems.keySet()) {
                                FloorArea deviceArea = (FloorArea) deviceElems.get(elemId);
                                if (!areaIdsList.contains(deviceArea.getAreaId())) {
                                    AreaDetail group = findGroup(deviceArea.getAreaId());
                                    if (group != null) {
                                        areaIdsList.add(group.getId());
                                        areaList.add(group);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(areaList, new FloorIdComparator(this));
        ArrayList orderList = new ArrayList<>();
        ArrayList unorderedList = new ArrayList<>();
        for (AreaDetail detail : (List<AreaDetail>) areaList) {
            if (detail.getOrder() != null) {
                orderList.add(detail);
                continue;
            }
            unorderedList.add(detail);
        }
        Collections.sort(orderList, new GroupIndexComparator(this));
        for (AreaDetail detail : (ArrayList<AreaDetail>) orderList) {
            try {
                int nposition = Integer.valueOf(detail.getOrder());
                // Here the cap is the current unordered size, so the insert index is always in
                // range.
                if (nposition > unorderedList.size()) {
                    nposition = unorderedList.size();
                    detail.setOrder("" + nposition);
                }
                unorderedList.add(nposition, detail);
            } catch (Exception e) {
                e.printStackTrace();
                unorderedList.add(detail);
            }
        }
        serviceProxy.notifyEtypeListByArea(nid, did, areaId, unorderedList);
    }

    // Writes the collected user-edited attributes back onto the matching nodes of the device XML
    private void applyNodeChanges(Map childrenMap, org.c.j curNode, String referId) throws JSONException {
        List childNodes = curNode.h();
        String nodeName = curNode.n();
        String id = curNode.e("id");
        String atype = curNode.e("atype");
        String dtype = curNode.e("dtype");
        String etype = curNode.e("etype");
        String epid = curNode.e("epid");
        String oid = curNode.e("oid");
        String val = curNode.e("val");
        // Must build keys exactly as collectNodeChanges does, or the stored edits would not be
        // found.
        String nodeId = referId + nodeName + (id == null ? "" : id) + (atype == null ? "" : atype)
                + (dtype == null ? "" : dtype) + (etype == null ? "" : etype) + (epid == null ? "" : epid)
                + (oid == null ? "" : oid) + (val == null ? "" : val);
        // Every stored field, nick, resid, resurl, ord and changed, becomes an attribute on this
        // node, replacing the device XML value.
        if (childrenMap.containsKey(nodeId)) {
            JSONObject childJson = (JSONObject) childrenMap.get(nodeId);
            Iterator<String> iterator1 = childJson.keys();
            while (iterator1.hasNext()) {
                String key = iterator1.next();
                curNode.a(key, childJson.getString(key));
            }
        }
        if (!childNodes.isEmpty()) {
            for (org.c.j subNode : (List<org.c.j>) childNodes) {
                applyNodeChanges(childrenMap, subNode, nodeId);
            }
        }
    }

    /**
     * Sets usrSchemaVersion from the user schema node. A missing node, or a ver of 1 or lower,
     * gives 1; a child "i" with ver 1 gives 2; anything else gives 3. A ver that is not a number
     * is printed, and the child check still runs.
     */
    private void parseUsrSchema(org.c.j usrXml) {
        if (usrXml != null) {
            LogUtils.debug(TAG, "Process Usr Schema");
            String ver = usrXml.e("ver");
            try {
                if (1 >= Integer.valueOf(ver).intValue()) {
                    usrSchemaVersion = 1;
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            for (Iterator iterator2 = usrXml.i(); iterator2.hasNext(); ) {
                org.c.j element = (org.c.j) iterator2.next();
                if ("i".equals(element.n())) {
                    try {
                        if (1 == Integer.valueOf(element.e("ver")).intValue()) {
                            usrSchemaVersion = 2;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            usrSchemaVersion = 3;
            return;
        }
        LogUtils.debug(TAG, "Usr Schema Unfind");
        usrSchemaVersion = 1;
    }

    /**
     * Stores an etype's order in its DeviceType, creating and adding the record under floorMap
     * when none exists. Only -1 is refused, so other negative values are stored as given.
     */
    void swapElemPositionByCode(String epid, int newPosition) {
        if (epid == null || newPosition == -1) {
            return;
        }
        DeviceType record = findDeviceRecord(epid);
        if (record != null) {
            LogUtils.debug(TAG, "Update Device Record :" + record.getType());
            record.setOrder("" + newPosition);
        } else {
            LogUtils.debug(TAG, "Add Device Record :" + epid);
            DeviceType deviceType = new DeviceType(epid);
            deviceType.setOrder("" + newPosition);
            synchronized (floorMap) {
                deviceRecords.add(deviceType);
            }
        }
        scheduleSave();
    }

    /**
     * Fills ipcAccounts from each "ipc" child that has an sn, collecting every child's account
     * attribute. An ipc with no accounts leaves any earlier entry for that sn in place, and one
     * with accounts replaces it.
     */
    private void parseIpcPrivilege(org.c.j ipcPrivilege) {
        for (Iterator iterator9 = ipcPrivilege.i(); iterator9.hasNext(); ) {
            org.c.j ipc = (org.c.j) iterator9.next();
            if ("ipc".equals(ipc.n())) {
                String sn = ipc.e("sn");
                if (sn != null) {
                    List usrList = new ArrayList<>();
                    for (Iterator iterator10 = ipc.i(); iterator10.hasNext(); ) {
                        String account = ((org.c.j) iterator10.next()).e("account");
                        if (account != null) {
                            usrList.add(account);
                        }
                    }
                    if (usrList.size() != 0) {
                        ipcAccounts.put(sn, usrList);
                    }
                }
            }
        }
    }

    /**
     * Sets an area's order index through getGroup. A null id or a negative position is ignored,
     * and an unknown area saves nothing.
     */
    void swapGroupPosition(String areaId, int newPosition) {
        if (areaId == null || newPosition < 0) {
            return;
        }
        AreaDetail group = getGroup(areaId);
        if (group != null) {
            LogUtils.debug(TAG, "Swap Position: " + group.getName() + " --> " + newPosition);
            group.setOrder("" + newPosition);
            scheduleSave();
        }
    }

    /**
     * Records the evideo name and family id, then checks whether the logged-in XMPP user appears
     * as a unid under a "user" child; if so extraEtype becomes "0A". The break only leaves the
     * inner loop, which is enough because mark cannot be unset.
     */
    private void parseEVideo(org.c.j evideo) {
        if (evideo != null) {
            LogUtils.debug(TAG, "===EVideo Parser===");
            eVideoName = evideo.e("name");
            familyId = evideo.e("familyid");
            String uid = xmppManager.getUsername();
            LogUtils.debug(TAG, "EVideo Info: uid = " + uid + " name = " + eVideoName + "familyId = " + familyId);
            boolean mark = false;
            for (Iterator iterator = evideo.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("user".equals(ele.n())) {
                    for (org.c.j item : (List<org.c.j>) ele.g("i")) {
                        if ("i".equals(item.n())) {
                            String unid = item.e("unid");
                            LogUtils.debug(TAG, "unid = " + unid);
                            if (unid != null && unid.equals(uid)) {
                                mark = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (mark) {
                extraEtype = "0A";
            }
        }
    }

    /**
     * Renames a scene: sid is the scene set id (null searches every set) and epid the scene id.
     * Null arguments report through notifySceneNicknameError and an unknown scene through
     * notifySceneNicknameFailure.
     */
    final void editElemNickname(String nid, String did, String sid, String epid, String nickname) {
        if (epid == null || nickname == null) {
            serviceProxy.notifySceneNicknameError(nid, did, sid, epid, context.getString(Resources2.Strings.set_nickname_failure));
            return;
        }
        Scene elem = findScene(sid, epid);
        if (elem != null) {
            elem.setNickname(nickname);
            serviceProxy.notifySceneNicknameChanged(nid, did, sid, epid, nickname);
            scheduleSave();
        } else {
            serviceProxy.notifySceneNicknameFailure(nid, did, sid, epid, context.getString(Resources2.Strings.set_nickname_failure));
        }
    }

    /**
     * Renames the first instruction of element epid whose value equals value, then notifies and
     * saves; a missing argument or match reports set_nickname_failure.
     */
    final void setEtypeNickname(String nid, String did, String areaId, String epid, String value, String nickname) {
        if (nickname == null || epid == null || value == null) {
            serviceProxy.notifyInstructionNicknameFailure(nid, did, areaId, epid, value,
                    context.getString(Resources2.Strings.set_nickname_failure));
            return;
        }
        DeviceItem item = findInstruction(epid, value);
        if (item != null) {
            item.setNickname(nickname);
            serviceProxy.notifyInstructionNicknameChanged(nid, did, areaId, epid, value, nickname);
            scheduleSave();
        } else {
            serviceProxy.notifyInstructionNicknameFailure(nid, did, areaId, epid, value,
                    context.getString(Resources2.Strings.set_nickname_failure));
        }
    }

    /**
     * Rebuilds sceneTriggers from each "trigger" child, whose "i" children supply the e_epid
     * values. A second trigger with the same t_epid and val replaces the first.
     */
    private void parseSceneElem(org.c.j sceneElem) {
        if (sceneElem != null) {
            LogUtils.debug(TAG, "===SceneEle Parser===");
            sceneTriggers.clear();
            for (Iterator iterator = sceneElem.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("trigger".equals(ele.n())) {
                    String key = CommandUtils.joinKey(ele.e("t_epid"), ele.e("val"));
                    List list = new ArrayList<>();
                    for (org.c.j item : (List<org.c.j>) ele.g("i")) {
                        if ("i".equals(item.n())) {
                            list.add(item.e("e_epid"));
                        }
                    }
                    sceneTriggers.put(key, list);
                }
            }
        }
    }

    /**
     * Renames an area found in groupSet and saves; a null argument or unknown area reports the
     * nickname with the set_nickname_failure text.
     */
    final void setAreaNickname(String nid, String did, String areaId, String nickname) {
        if (areaId == null || nickname == null) {
            serviceProxy.notifyAreaNicknameFailure(nid, did, areaId, nickname,
                    context.getString(Resources2.Strings.set_nickname_failure));
            return;
        }
        AreaDetail area = findGroup(areaId);
        if (area != null) {
            area.setNickname(nickname);
            serviceProxy.notifyAreaNicknameChanged(nid, did, areaId, nickname);
            scheduleSave();
        } else {
            serviceProxy.notifyAreaNicknameFailure(nid, did, areaId, nickname,
                    context.getString(Resources2.Strings.set_nickname_failure));
        }
    }

    /**
     * Rebuilds blacklistAreas from the privilege node. For the "user" entry whose account equals
     * username, every area id under its floors is blacklisted, while usrPwrType takes the type of
     * whichever user entry comes last. Sensor elements already stored in blacklisted areas are
     * then dropped. A null node keeps the old blacklist.
     */
    private void parseUsrPwr(org.c.j usrPwrXml) {
        if (usrPwrXml != null) {
            blacklistAreas.clear();
            LogUtils.debug(TAG, "===usrPwr Parser===");
            for (Iterator iterator1 = usrPwrXml.i(); iterator1.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator1.next();
                if ("user".equals(ele.n())) {
                    String account = ele.e("account");
                    usrPwrType = ele.e("type");
                    if (account != null && account.equals(username)) {
                        LogUtils.debug(TAG, "=== I'm In usrPwr BlackList===");
                        for (org.c.j item : (List<org.c.j>) ele.h()) {
                            if ("floor".equals(item.n())) {
                                for (org.c.j subItem : (List<org.c.j>) item.h()) {
                                    if ("area".equals(subItem.n())) {
                                        String areaId = subItem.e("id");
                                        blacklistAreas.add(areaId);
                                    }
                                }
                            }
                        }
                        LogUtils.debug(TAG, "=== UsrPwr ListSize= " + blacklistAreas.size());
                    }
                }
            }
            if (deviceElems.size() != 0 && blacklistAreas.size() != 0) {
                List needRemoveList = new ArrayList<>();
                for (String key : (Set<String>) deviceElems.keySet()) {
                    FloorArea deviceArea = (FloorArea) deviceElems.get(key);
                    if (blacklistAreas.contains(deviceArea.getAreaId())) {
                        needRemoveList.add(key);
                    }
                }
                if (needRemoveList.size() > 0) {
                    for (String key : (List<String>) needRemoveList) {
                        deviceElems.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Renames any element findElem can reach, which includes roster and sensor elements as well as
     * elemMap entries.
     */
    final void setElemNickname(String nid, String did, String epid, String nickname) {
        if (epid == null || nickname == null) {
            serviceProxy.notifyElemNicknameFailure(nid, did, epid, nickname,
                    context.getString(Resources2.Strings.set_nickname_failure));
            return;
        }
        Element elem = findElem(epid);
        if (elem == null) {
            serviceProxy.notifyElemNicknameFailure(nid, did, epid, nickname,
                    context.getString(Resources2.Strings.set_nickname_failure));
        } else {
            elem.setNickname(nickname);
            serviceProxy.notifyElemNicknameChanged(nid, did, epid, nickname);
            scheduleSave();
        }
    }

    /**
     * Reads the user XML app section: elemtype rebuilds deviceRecords, favorite rebuilds
     * commonOrder, virtual adds templates and ipad and iphone set ids. Favorites resolve their
     * keys through getElemById and findScene, so parseUsrXml runs this after parseScenes and
     * initMemory; keys that resolve to nothing are dropped.
     */
    private void parseApp(org.c.j app) {
        if (app != null) {
            ipadId = app.f();
            deviceRecords.clear();
            for (Iterator iterator = app.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("elemtype".equals(ele.n())) {
                    for (org.c.j item : (List<org.c.j>) ele.g("ctype")) {
                        DeviceType record = new DeviceType();
                        record.parse(item);
                        deviceRecords.add(record);
                        LogUtils.debug(TAG, "---- appXML add :" + record.getType()
                                + " ;;; Now DeviceRecord size = " + deviceRecords.size());
                    }
                    continue;
                }
                if ("favorite".equals(ele.n())) {
                    List orderList = new ArrayList<>();
                    List elemNodes = ele.g("elem");
                    List rules = ele.g("ccmd");
                    List scenes = ele.g("scene");
                    if (elemNodes != null) {
                        for (org.c.j item : (List<org.c.j>) elemNodes) {
                            String key = item.e("key");
                            String index = item.e("id");
                            Element target = getElemById(null, key);
                            if (target != null) {
                                orderList.add(Property.create(index, target, key, target.getEtype()));
                            }
                        }
                    }
                    if (rules != null) {
                        for (org.c.j item : (List<org.c.j>) rules) {
                            String key = item.e("key");
                            String index = item.e("id");
                            // Rule keys must have exactly three parts. The rule is picked among
                            // the rules of an "01" element by value alone, so "12_1_3" takes every
                            // rule of element 12 whose instruction value is 3.
                            String[] keys = key.split("_");
                            String elemId;
                            String value;
                            if (keys.length == 3) {
                                elemId = keys[0];
                                value = keys[2];
                            } else {
                                value = null;
                                elemId = null;
                            }
                            Element target = getElemById(null, elemId);
                            if (value != null && target != null && "01".equals(target.getEtype())) {
                                for (ElementView view : (List<ElementView>) target.getRules()) {
                                    if (value.equals(view.getInstruction().getValue())) {
                                        orderList.add(Property.create(index, view,
                                                view.getEpid() + "_" + view.getOid() + "_" + view.getInstruction().getValue(), "01"));
                                    }
                                }
                            }
                        }
                    }
                    if (scenes != null) {
                        for (org.c.j item : (List<org.c.j>) scenes) {
                            String key = item.e("key");
                            String index = item.e("id");
                            // Scene keys must have exactly two parts, the set id and the scene id;
                            // anything else resolves to no scene.
                            String[] keys = key.split("_");
                            String sceneSetId;
                            String sceneId;
                            if (keys.length == 2) {
                                sceneSetId = keys[0];
                                sceneId = keys[1];
                            } else {
                                sceneId = null;
                                sceneSetId = null;
                            }
                            Scene scene = findScene(sceneSetId, sceneId);
                            if (scene != null) {
                                orderList.add(Property.create(index, scene, key, null));
                            }
                        }
                    }
                    // Entries are ordered by their stored index before commonOrder is replaced, so
                    // the map's insertion order follows those indexes.
                    Collections.sort(orderList, new ItemIndexComparator(this));
                    commonOrder.clear();
                    for (Property property : (List<Property>) orderList) {
                        commonOrder.put(property.getKey(), property);
                    }
                    continue;
                }
                if ("virtual".equals(ele.n())) {
                    for (org.c.j item : (List<org.c.j>) ele.h()) {
                        if ("elem".equals(item.n())) {
                            Element elem = new Element();
                            elem.parse(item);
                            // virtualElems is never cleared here, so templates from earlier parses
                            // stay unless the same epid is parsed again.
                            virtualElems.put(elem.getEpid(), elem);
                        }
                    }
                    continue;
                }
                if ("ipad".equals(ele.n())) {
                    ipadId = ele.e();
                    LogUtils.error("===", ipadId);
                    continue;
                }
                if ("iphone".equals(ele.n())) {
                    iphoneId = ele.e();
                }
            }
        }
    }

    /**
     * Renames a scene set and saves; a null argument or unknown set reports through
     * notifySceneNicknameFailure.
     */
    @Deprecated
    final void setSceneNicknameLegacy(String nid, String did, String sceneSetId, String nickname) {
        if (sceneSetId == null || nickname == null) {
            serviceProxy.notifySceneNicknameFailure(nid, did, sceneSetId, nickname,
                    context.getString(Resources2.Strings.set_nickname_failure));
            return;
        }
        SceneSet sceneSet = findSceneSet(sceneSetId);
        if (sceneSet != null) {
            sceneSet.setNickname(nickname);
            serviceProxy.notifySceneSetNicknameChanged(nid, did, sceneSetId, nickname);
            scheduleSave();
        } else {
            serviceProxy.notifySceneNicknameFailure(nid, did, sceneSetId, nickname,
                    context.getString(Resources2.Strings.set_nickname_failure));
        }
    }

    /**
     * Replaces alarmList with the parsed "alarm" children; a null node leaves the list as it was.
     */
    private void parseAlarms(org.c.j alarmxml) {
        if (alarmxml != null) {
            alarmList.clear();
            ArrayList alarms = new ArrayList<>();
            for (Iterator iterator = alarmxml.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("alarm".equals(ele.n())) {
                    Alarm item = new Alarm();
                    item.parse(ele);
                    alarms.add(item);
                }
            }
            synchronized (alarmList) {
                alarmList.clear();
                alarmList.addAll(alarms);
            }
        }
    }

    /**
     * Sets a scene's icon. At least one of iconPath and iconName is needed, and both are stored as
     * given, so whichever is null is cleared.
     */
    public void setElemIcon(String sceneSetId, String sceneId, String iconPath, String iconName) {
        if (sceneId == null || (iconPath == null && iconName == null)) {
            serviceProxy.notifySceneIconFailure(sceneSetId, sceneId, iconPath, iconName,
                    context.getString(Resources2.Strings.set_icon_failure));
            return;
        }
        Scene elem = findScene(sceneSetId, sceneId);
        if (elem != null) {
            elem.setIconPath(iconPath);
            elem.setIconName(iconName);
            serviceProxy.notifySceneIconChanged(sceneSetId, sceneId, iconPath, iconName);
            scheduleSave();
        } else {
            serviceProxy.notifySceneIconFailure(sceneSetId, sceneId, iconPath, iconName,
                    context.getString(Resources2.Strings.set_icon_failure));
        }
    }

    /**
     * Replaces sceneSets with the parsed "sceset" children. Sets in blacklisted areas are skipped
     * only when usrPwrType is "BL", which parsePrivilege must have set beforehand.
     */
    private void parseScenes(org.c.j scenexml) {
        if (scenexml != null) {
            List scenes = new ArrayList<>();
            for (Iterator iterator = scenexml.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("sceset".equals(ele.n())) {
                    SceneSet item = new SceneSet();
                    item.parse(ele);
                    if (blacklistAreas.contains(item.getAreaId()) && "BL".equals(usrPwrType)) {
                        continue;
                    }
                    scenes.add(item);
                }
            }
            synchronized (sceneSets) {
                sceneSets.clear();
                sceneSets.addAll(scenes);
            }
        }
    }

    /**
     * Sends the scenes of one scene set, or of every set in the area when no set id is given. The
     * set id wins when both are present, and an unknown set sends an empty list.
     */
    final void pushSceneSetElems(String nid, String did, String areaId, String sceneSetId) {
        ArrayList scenes = new ArrayList<>();
        if (areaId == null && sceneSetId == null) {
            return;
        }
        if (sceneSetId != null) {
            SceneSet curSceneSet = findSceneSet(sceneSetId);
            if (curSceneSet != null && curSceneSet.getScenes() != null) {
                scenes.addAll(curSceneSet.getScenes());
            }
        } else if (areaId != null) {
            for (SceneSet curSceneSet : (ArrayList<SceneSet>) sceneSets) {
                if (areaId.equals(curSceneSet.getAreaId())) {
                    scenes.addAll(curSceneSet.getScenes());
                }
            }
        }
        serviceProxy.notifySceneList(nid, did, areaId, sceneSetId, scenes);
    }

    /**
     * Adds floors by id without clearing the map first, so parseUsrXml calls resetMemory
     * beforehand; a repeated id keeps the last floor.
     */
    private void parseFloors(org.c.j floors) {
        if (floors != null) {
            for (Iterator iterator = floors.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("floor".equals(ele.n())) {
                    Floor floor = new Floor();
                    floor.parse(ele);
                    floorMap.put(floor.getId(), floor);
                }
            }
        }
    }

    /**
     * Local first; when the local path declines, the scene's instructions go out as one action
     * batch.
     */
    final void forwardElemCommand(String nid, String did, String areaId, String sceneId) {
        if (!LocalDeviceManager.getInstance(context).executeScene(nid, did, areaId, sceneId)) {
            // The area id doubles as the scene set id for the lookup, so a null area searches
            // every set.
            Scene scene = findScene(areaId, sceneId);
            if (scene != null) {
                pushElemsByList(nid, did, areaId, scene.getInstructions());
            }
        }
    }

    /**
     * Parses the device private data root: the schema first, then a fresh conditions map from the
     * "i" children. Entries without an id are dropped, and a repeated id keeps the last one.
     */
    private void parseCondition(org.c.j devXml) {
        org.c.j condition = devXml.f("condition");
        parseDevSchema(devXml.f("schema"));
        conditionLoaded = true;
        conditions.clear();
        if (condition != null) {
            for (Iterator iterator = condition.i(); iterator.hasNext(); ) {
                org.c.j ele = (org.c.j) iterator.next();
                if ("i".equals(ele.n())) {
                    DeviceRef conditionRef = new DeviceRef();
                    conditionRef.parse(ele);
                    if (conditionRef.getId() != null) {
                        conditions.put(conditionRef.getId(), conditionRef);
                    }
                }
            }
        }
    }

    /**
     * Linear search of one element's instructions; the first with a matching value wins. Only
     * elemMap is consulted, so roster and sensor elements are never found here.
     */
    private DeviceItem findInstruction(String epid, String value) {
        if (epid == null || value == null) {
            return null;
        }
        synchronized (floorMap) {
            Element element = (Element) elemMap.get(epid);
            if (element != null) {
                for (Iterator iterator1 = element.getInstructions().iterator(); iterator1.hasNext(); ) {
                    DeviceItem item = (DeviceItem) iterator1.next();
                    if (value.equals(item.getValue())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same search, but epid, oid and value must all match.
     */
    private DeviceItem findInstructionByKeys(String epid, String oid, String value) {
        if (epid == null || oid == null || value == null) {
            return null;
        }
        synchronized (floorMap) {
            Element element = (Element) elemMap.get(epid);
            if (element != null) {
                for (Iterator iterator1 = element.getInstructions().iterator(); iterator1.hasNext(); ) {
                    DeviceItem item = (DeviceItem) iterator1.next();
                    if (epid.equals(item.getEpid()) && oid.equals(item.getOid()) && value.equals(item.getValue())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /**
     * With a null set id every set is searched and the first scene with a matching id wins.
     * sceneId must not be null.
     */
    private Scene findScene(String sceneSetId, String sceneId) {
        synchronized (floorMap) {
            if (sceneSets != null) {
                for (SceneSet curSet : (ArrayList<SceneSet>) sceneSets) {
                    if (sceneSetId == null) {
                        for (Iterator iterator3 = curSet.getScenes().iterator(); iterator3.hasNext(); ) {
                            Scene item = (Scene) iterator3.next();
                            if (sceneId.equals(item.getId())) {
                                return item;
                            }
                        }
                    } else if (sceneSetId.equals(curSet.getId())) {
                        for (Iterator iterator3 = curSet.getScenes().iterator(); iterator3.hasNext(); ) {
                            Scene item = (Scene) iterator3.next();
                            if (sceneId.equals(item.getId())) {
                                return item;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Rebuilds favorites from the model's own favorite flags. Rules of "01" elements use their
     * epid_oid_value key, other elements their epid, and scenes their set_scene key. Indexes count
     * up from 1 across all three kinds, and the element part follows elemMap's HashMap iteration
     * order.
     */
    final void rebuildCommonOrder() {
        synchronized (floorMap) {
            commonOrder.clear();
            int commandIndex = 1;
            LogUtils.warning(TAG, "" + elemMap.size());
            for (String elemId : (Set<String>) elemMap.keySet()) {
                Element curElem = (Element) elemMap.get(elemId);
                if (curElem.getEtype() != null && curElem.getEtype().equals("01")) {
                    for (Iterator iterator1 = curElem.getRules().iterator(); iterator1.hasNext(); ) {
                        ElementView view = (ElementView) iterator1.next();
                        if (view.isFavorite()) {
                            String key = view.getEpid() + "_" + view.getOid() + "_" + view.getInstruction().getValue();
                            commonOrder.put(key, Property.create(String.valueOf(commandIndex), view, key, "01"));
                            commandIndex++;
                        }
                    }
                } else if (curElem != null && curElem.isFavorite()) {
                    commonOrder.put(elemId, Property.create(String.valueOf(commandIndex), curElem, elemId, curElem.getEtype()));
                    commandIndex++;
                }
            }
            for (SceneSet curSet : (ArrayList<SceneSet>) sceneSets) {
                if (curSet.getScenes() != null) {
                    for (Scene curScene : (ArrayList<Scene>) curSet.getScenes()) {
                        if (curScene.isFavorite()) {
                            String sceneId = curSet.getId() + "_" + curScene.getId();
                            commonOrder.put(sceneId, Property.create(String.valueOf(commandIndex), curScene, sceneId, null));
                            commandIndex++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends every area sorted by IdComparator and then placed by order; the insert index is capped
     * at the unordered size, so it stays in range.
     */
    final void pushGroupOrder() {
        ArrayList tmpList = new ArrayList<>();
        tmpList.addAll(groupSet);
        Collections.sort(tmpList, new IdComparator(this));
        ArrayList orderList = new ArrayList<>();
        ArrayList unorderedList = new ArrayList<>();
        for (AreaDetail detail : (ArrayList<AreaDetail>) tmpList) {
            if (detail.getOrder() != null) {
                orderList.add(detail);
                continue;
            }
            unorderedList.add(detail);
        }
        Collections.sort(orderList, new GroupIndexComparator(this));
        for (AreaDetail detail : (ArrayList<AreaDetail>) orderList) {
            try {
                int nposition = Integer.valueOf(detail.getOrder());
                if (nposition > unorderedList.size()) {
                    nposition = unorderedList.size();
                    detail.setOrder("" + nposition);
                }
                unorderedList.add(nposition, detail);
            } catch (Exception e) {
                e.printStackTrace();
                unorderedList.add(detail);
            }
        }
        serviceProxy.notifyGroupOrder(unorderedList);
    }

    /**
     * Sends the etype list in display order: the sorted etypes first, then any etype with a stored
     * order is taken out and reinserted at that index. ["01", "02", "10"] with "10" at order 0
     * becomes ["01", "02"] and then ["10", "01", "02"]. "01" is added once the model is ready and
     * sensor elements exist.
     */
    final void pushEtypeOrder(String nid, String did) {
        List orderList = new ArrayList<>();
        synchronized (floorMap) {
            orderList.addAll(etypeSet);
            if (ready && deviceElems.size() != 0 && !etypeSet.contains("01")) {
                orderList.add("01");
            }
            Collections.sort(orderList, new StringComparator());
            List elemPositions = new ArrayList<>();
            for (DeviceType item : (HashSet<DeviceType>) deviceRecords) {
                if (item.getOrder() != null && orderList.contains(item.getType())) {
                    elemPositions.add(item);
                    orderList.remove(item.getType());
                }
            }
            Collections.sort(elemPositions, new ElemTypeComparator(this));
            for (DeviceType record : (List<DeviceType>) elemPositions) {
                try {
                    // An index out of range throws; the catch rewrites the order to the current
                    // end and appends the etype there.
                    orderList.add(Integer.parseInt(record.getOrder()), record.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    record.setOrder("" + orderList.size());
                    orderList.add(record.getType());
                }
            }
        }
        serviceProxy.notifyEtypeList(nid, did, orderList);
    }

    /**
     * Sends the rules of non-hidden "01" elements of the area plus the rules of its sensor
     * elements, placed by order the same way sortAndPushElems places elements.
     */
    final void pushRuleOrder(String nid, String did, String areaId) {
        if (areaId != null) {
            ArrayList elems = getElemList(areaId, "01", false);
            List rules = new ArrayList<>();
            for (Element elem : (ArrayList<Element>) elems) {
                if (!elem.isHidden()) {
                    rules.addAll(elem.getRules());
                }
            }
            for (FloorArea floorArea : (List<FloorArea>) findDeviceElemsByArea(areaId)) {
                String elemId = floorArea.getElemId();
                rules.addAll(floorArea.getRules((Element) virtualElems.get(elemId)));
            }
            List orderList = new ArrayList<>();
            List unorderedList = new ArrayList<>();
            for (ElementView item : (List<ElementView>) rules) {
                if (item.getOrder() != null) {
                    orderList.add(item);
                    continue;
                }
                unorderedList.add(item);
            }
            Collections.sort(orderList, new CommandIndexComparator(this));
            for (ElementView detail : (List<ElementView>) orderList) {
                try {
                    int nposition = Integer.valueOf(detail.getOrder());
                    if (nposition > orderList.size()) {
                        nposition = orderList.size();
                        detail.setOrder("" + nposition);
                    }
                    unorderedList.add(nposition, detail);
                } catch (Exception e) {
                    e.printStackTrace();
                    unorderedList.add(detail);
                }
            }
            serviceProxy.notifyRuleList(nid, did, areaId, unorderedList);
        }
    }

    /**
     * Posts what=8741 with the instructions and the epid as an int, then requests state for the
     * first element whose dtype is "22" or "25"; the break stops after that one. That epid must
     * parse as an int.
     */
    private void sendInitialStatus() {
        for (Element elem : (Collection<Element>) elemMap.values()) {
            if (!"22".equals(elem.getDtype()) && !"25".equals(elem.getDtype())) {
                continue;
            }
            Message message = handler.obtainMessage(8741);
            message.obj = elem.getInstructions();
            message.arg1 = Integer.valueOf(elem.getEpid());
            message.sendToTarget();
            smartService.requestElemsState(gatewayId, deviceDid, elem.getAreaId(), elem.getEtype(), elem.getEpid());
            break;
        }
    }

    /**
     * Sends the zones of every alarm as one list.
     */
    @Deprecated
    final void pushAlarmRules(String nid, String did) {
        List rules = new ArrayList<>();
        synchronized (floorMap) {
            if (alarmList != null) {
                for (Alarm alarm : (ArrayList<Alarm>) alarmList) {
                    rules.addAll(alarm.getZones());
                }
            }
        }
        serviceProxy.notifyAlarmRules(nid, did, rules);
    }

    /**
     * Builds an area's etype list: its elements' etypes, plus "ZDY" if a scene set belongs to the
     * area, "10" if it has roster elements and "01" if a sensor element sits in it. The list is
     * then ordered like pushEtypeOrder. areaId must be non-null.
     */
    final void pushEtypeListByArea(String nid, String did, String areaId) {
        LogUtils.debug(TAG, "notifyGetEtypeListByAreaId areaId : " + areaId);
        List etypeList = new ArrayList<>();
        synchronized (floorMap) {
            HashSet tmpSet = (HashSet) areaEtypes.get(areaId);
            if (tmpSet != null) {
                etypeList.addAll(tmpSet);
            }
            if (hasSceneInArea(areaId)) {
                etypeList.add("ZDY");
            }
            if (rosterElems.containsKey(areaId) && !etypeList.contains("10")) {
                etypeList.add("10");
            }
            for (String elemId : (Set<String>) deviceElems.keySet()) {
                if (areaId.equals(((FloorArea) deviceElems.get(elemId)).getAreaId()) && !etypeList.contains("01")) {
                    etypeList.add("01");
                    break;
                }
            }
            Collections.sort(etypeList, new StringComparator());
            List elemPositions = new ArrayList<>();
            for (DeviceType item : (HashSet<DeviceType>) deviceRecords) {
                if (item.getOrder() != null && etypeList.contains(item.getType())) {
                    elemPositions.add(item);
                    etypeList.remove(item.getType());
                }
            }
            Collections.sort(elemPositions, new ElemTypeComparator(this));
            for (DeviceType record : (List<DeviceType>) elemPositions) {
                try {
                    etypeList.add(Integer.parseInt(record.getOrder()), record.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    record.setOrder("" + etypeList.size());
                    etypeList.add(record.getType());
                }
            }
            LogUtils.debug(TAG, "notifyGetEtypeListByAreaId size : " + etypeList.size());
        }
        serviceProxy.notifyAreaEtypeList(nid, did, areaId, etypeList);
    }

    /**
     * Linear search of deviceRecords by etype; a null type gives null.
     */
    private DeviceType findDeviceRecord(String type) {
        if (type != null) {
            synchronized (floorMap) {
                for (Iterator iterator1 = deviceRecords.iterator(); iterator1.hasNext(); ) {
                    DeviceType record = (DeviceType) iterator1.next();
                    if (type.equals(record.getType())) {
                        return record;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces each floor's area list with a copy that lacks blacklisted areas, so the following
     * initMemory never indexes them. parseUsrXml already holds floorMap when this runs.
     */
    private void removeUnpermittedAreas() {
        LogUtils.debug(TAG, "Parser: Del UnPwr Area");
        for (Iterator iterator2 = floorMap.keySet().iterator(); iterator2.hasNext(); ) {
            Floor floor = (Floor) floorMap.get(iterator2.next());
            if (floor != null && floor.getAreas() != null) {
                List areaList = floor.getAreas();
                ArrayList permittedArea = new ArrayList<>();
                for (AreaDetail area : (List<AreaDetail>) areaList) {
                    if (!blacklistAreas.contains(area.getId())) {
                        permittedArea.add(area);
                    }
                }
                floor.setAreas(permittedArea);
            }
        }
    }

    /**
     * Sends scene sets in their stored order.
     */
    final void pushSceneSetsOrder(String nid, String did) {
        List orderList = new ArrayList<>();
        orderList.addAll(sceneSets);
        serviceProxy.notifySceneSetList(nid, did, orderList);
    }

    /**
     * Linear search of groupSet by id; a null id gives null.
     */
    private AreaDetail findGroup(String gid) {
        if (gid != null) {
            synchronized (floorMap) {
                for (Iterator iterator1 = groupSet.iterator(); iterator1.hasNext(); ) {
                    AreaDetail group = (AreaDetail) iterator1.next();
                    if (gid.equals(group.getId())) {
                        return group;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Clears the parsed collections before a new parse. areaEtypes, rosterElems, deviceElems and
     * deviceRecords are left alone here; initMemory and parseApp rebuild the first and last of
     * them.
     */
    private void resetMemory() {
        floorMap.clear();
        sceneSets.clear();
        commonOrder.clear();
        alarmList.clear();
        elemMap.clear();
        etypeSet.clear();
        groupSet.clear();
    }

    /**
     * Points each favorite at the current model object with the same key, then sends those that
     * have a target, in commonOrder's order. An entry whose object is gone stays in the map and is
     * only left out when no earlier target is still set.
     */
    final void pushCommonOrder(String nid, String did) {
        List list = new ArrayList<>();
        synchronized (floorMap) {
            for (String elemId : (Set<String>) elemMap.keySet()) {
                Element elem = (Element) elemMap.get(elemId);
                if (elem != null && elem.getEtype() != null && elem.getEtype().equals("01")) {
                    for (ElementView view : (List<ElementView>) elem.getRules()) {
                        String ruleId = view.getEpid() + "_" + view.getOid() + "_" + view.getInstruction().getValue();
                        if (commonOrder.containsKey(ruleId)) {
                            ((Property) commonOrder.get(ruleId)).setTarget(view);
                        }
                    }
                    continue;
                }
                if (elem != null) {
                    String key = elem.getEpid();
                    if (commonOrder.containsKey(key)) {
                        ((Property) commonOrder.get(key)).setTarget(elem);
                    }
                }
            }
            for (SceneSet curSet : (ArrayList<SceneSet>) sceneSets) {
                if (curSet.getScenes() != null) {
                    for (Scene curScene : (ArrayList<Scene>) curSet.getScenes()) {
                        String sceneId = curSet.getId() + "_" + curScene.getId();
                        if (commonOrder.containsKey(sceneId)) {
                            ((Property) commonOrder.get(sceneId)).setTarget(curScene);
                        }
                    }
                }
            }
            for (String key : (Set<String>) commonOrder.keySet()) {
                Property property = (Property) commonOrder.get(key);
                if (property.getTarget() != null) {
                    list.add(property);
                }
            }
        }
        EventDispatcher2.getInstance().notifyCommonOrder(nid, did, list);
    }

    /**
     * Looks in elemMap, then the roster lists, then the sensor map. A sensor entry is turned into
     * a new Element with its virtual template on each call. floorMap is held throughout and
     * deviceElems is taken inside it.
     */
    private Element findElem(String elemId) {
        if (elemId == null) {
            return null;
        }
        synchronized (floorMap) {
            if (elemMap.get(elemId) == null) {
                for (Iterator iterator1 = rosterElems.keySet().iterator(); iterator1.hasNext(); ) {
                    for (Iterator iterator2 = ((List) rosterElems.get(iterator1.next())).iterator(); iterator2.hasNext(); ) {
                        Element elem = (Element) iterator2.next();
                        if (elemId.equals(elem.getEpid())) {
                            return elem;
                        }
                    }
                }
                synchronized (deviceElems) {
                    FloorArea deviceArea = (FloorArea) deviceElems.get(elemId);
                    if (deviceArea != null) {
                        return deviceArea.toElement((Element) virtualElems.get(deviceArea.getElemId()));
                    }
                    return null;
                }
            }
            return (Element) elemMap.get(elemId);
        }
    }

    /**
     * Rebuilds groupSet, elemMap, areaEtypes and etypeSet from the floors, after removing
     * blacklisted areas. It locks this object, not floorMap, so callers must hold floorMap as
     * parseUsrXml does. extraEtype and sceneSets must already be set for "0A" and "ZDY" to be
     * added.
     */
    private synchronized void initMemory() {
        LogUtils.debug(TAG, "Parser: Init Mem");
        groupSet.clear();
        elemMap.clear();
        areaEtypes.clear();
        etypeSet.clear();
        // Areas are only removed when usrPwrType is non-null and the blacklist has entries.
        if (usrPwrType != null && blacklistAreas.size() > 0) {
            LogUtils.debug(TAG, "Parser: 删除没有权限的区域");
            removeUnpermittedAreas();
        }
        Iterator iterator1 = floorMap.keySet().iterator();
        while (iterator1.hasNext()) {
            new ArrayList<>();
            for (AreaDetail group : (ArrayList<AreaDetail>) ((Floor) floorMap.get(iterator1.next())).getAreas()) {
                groupSet.add(group);
                for (Element elem : (ArrayList<Element>) group.getElems()) {
                    elemMap.put(elem.getEpid(), elem);
                    String eType = elem.getEtype();
                    if (eType != null) {
                        HashSet eline = (HashSet) areaEtypes.get(group.getId());
                        if (eline == null) {
                            eline = new HashSet<>();
                        }
                        eline.add(eType);
                        areaEtypes.put(group.getId(), eline);
                        etypeSet.add(eType);
                    }
                }
            }
        }
        // "10" is listed even when no element has that etype.
        etypeSet.add("10");
        if (sceneSets != null && sceneSets.size() > 0) {
            etypeSet.add("ZDY");
        }
        if (extraEtype != null) {
            etypeSet.add(extraEtype);
        }
        LogUtils.debug(TAG, "Parser: Init mem End -----  EtypeList" + Arrays.toString(etypeSet.toArray()));
    }

    /**
     * Like pushGroupOrder, but sorted with FloorIdSortComparator and GroupIndexSortComparator and
     * sent through notifyGroupList.
     */
    final void pushGroupOrderByArea(String nid, String did) {
        ArrayList tmpList = new ArrayList<>();
        tmpList.addAll(groupSet);
        Collections.sort(tmpList, new FloorIdSortComparator(this));
        ArrayList orderList = new ArrayList<>();
        ArrayList unorderedList = new ArrayList<>();
        for (AreaDetail detail : (ArrayList<AreaDetail>) tmpList) {
            if (detail.getOrder() != null) {
                orderList.add(detail);
                continue;
            }
            unorderedList.add(detail);
        }
        Collections.sort(orderList, new GroupIndexSortComparator(this));
        for (AreaDetail detail : (ArrayList<AreaDetail>) orderList) {
            try {
                int nposition = Integer.valueOf(detail.getOrder());
                if (nposition > unorderedList.size()) {
                    nposition = unorderedList.size();
                    detail.setOrder("" + nposition);
                }
                unorderedList.add(nposition, detail);
            } catch (Exception e) {
                e.printStackTrace();
                unorderedList.add(detail);
            }
        }
        serviceProxy.notifyGroupList(nid, did, unorderedList);
    }

    /**
     * Linear search of sceneSets by id; a null id gives null.
     */
    private SceneSet findSceneSet(String sceneSetId) {
        if (sceneSetId == null) {
            return null;
        }
        synchronized (floorMap) {
            if (sceneSets != null) {
                for (Iterator iterator = sceneSets.iterator(); iterator.hasNext(); ) {
                    SceneSet curSet = (SceneSet) iterator.next();
                    if (sceneSetId.equals(curSet.getId())) {
                        return curSet;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Rebuilds the whole device private file: a schema with ver 1 and one "i" entry per
     * Schema.VERSIONS, then every condition. It goes through uploadDevPrivData, so it may
     * only be queued.
     */
    private void uploadConditions() {
        StringBuffer dataBuffer = new StringBuffer();
        dataBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append("<conf>\n");
        dataBuffer.append("<schema ver=\"1\">\n");
        // One "i" element per schema version, each with its number in the ver attribute.
        if (Schema.VERSIONS.length > 0) {
            for (int version : Schema.VERSIONS) {
                dataBuffer.append("<i ver=\"" + version + "\"/>\n");
            }
        }
        dataBuffer.append("</schema>\n");
        dataBuffer.append("<condition>");
        // Conditions are written in HashMap order, each through DeviceRef.toXml.
        for (String key : (Set<String>) conditions.keySet()) {
            dataBuffer.append(((DeviceRef) conditions.get(key)).toXml());
        }
        uploadDevPrivData(dataBuffer.append("</condition>").append("</conf>").toString());
    }

    /**
     * Collects sensor elements whose area id equals curAreaId; the argument must be non-null.
     */
    private List findDeviceElemsByArea(String curAreaId) {
        List list = new ArrayList<>();
        synchronized (deviceElems) {
            for (String elemId : (Set<String>) deviceElems.keySet()) {
                FloorArea deviceArea = (FloorArea) deviceElems.get(elemId);
                if (deviceArea != null && curAreaId.equals(deviceArea.getAreaId())) {
                    list.add(deviceArea);
                }
            }
            return list;
        }
    }

    /**
     * Starts one background save of the model through XmlSaveTask on a new thread, or only sets
     * saveQueued while saving is true. The store is created first so the task always has one.
     */
    final void scheduleSave() {
        if (saving) {
            saveQueued = true;
            return;
        }
        if (xmlStore == null) {
            xmlStore = new NodeDataStore(context);
        }
        saveQueued = false;
        new Thread(new XmlSaveTask(this)).start();
    }

    /**
     * Uploads the stored user XML as this user's private data. A request is queued while an upload
     * runs or the schema is not 1, and nothing is sent before the user private data has answered.
     * Without a known file, a new key "00-0001-" plus the time in milliseconds and a dash is made
     * only when the server reported no file.
     */
    final void uploadUsrPrivData() {
        if (usrUploading || usrSchemaVersion != 1) {
            usrUploadQueued = true;
            return;
        }
        if (xmlStore == null) {
            xmlStore = new NodeDataStore(context);
        }
        usrUploadQueued = false;
        usrUploading = true;
        LogUtils.debug(TAG, "--- Upload USR Data :" + gatewayId + "-" + username);
        String content = xmlStore.getUserXml(gatewayId);
        if (!usrPrivLoaded) {
            usrUploading = false;
            return;
        }
        String sid;
        if (usrPrivData != null) {
            sid = usrPrivData.getKey();
        } else {
            if (!privDataMissing) {
                usrUploading = false;
                return;
            }
            sid = "00-0001-" + (new Date()).getTime() + "-";
            LogUtils.debug(TAG, "======NEW User PRIVFILE");
        }
        smartService.uploadPrivateData(gatewayId, username, content, sid);
    }

    /**
     * True when any scene set belongs to the area; a null area gives false.
     */
    private boolean hasSceneInArea(String areaId) {
        if (areaId == null) {
            return false;
        }
        synchronized (floorMap) {
            if (sceneSets != null) {
                for (Iterator iterator = sceneSets.iterator(); iterator.hasNext(); ) {
                    if (areaId.equals(((SceneSet) iterator.next()).getAreaId())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Collects keys for every area, element, command, scene and etype that has a custom icon, then
     * hands them to ItemLoadTask on a new thread. A key that fails to build is printed and
     * skipped. Only "01" elements give command keys, and scenes count when they have an icon name.
     */
    private void uploadAllPrivData() {
        List objects = new ArrayList<>();
        synchronized (floorMap) {
            for (String floorId : (Set<String>) floorMap.keySet()) {
                for (AreaDetail group : (ArrayList<AreaDetail>) ((Floor) floorMap.get(floorId)).getAreas()) {
                    if (group.getIconPath() != null) {
                        try {
                            objects.add(CommandUtils.buildAreaKey(group.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (Element elem : (ArrayList<Element>) group.getElems()) {
                        if (elem.getIconPath() != null) {
                            try {
                                objects.add(CommandUtils.buildElemKey(elem.getEpid()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if ("01".equals(elem.getEtype())) {
                            for (DeviceItem item : (ArrayList<DeviceItem>) elem.getInstructions()) {
                                if (item.getIconPath() != null) {
                                    try {
                                        objects.add(CommandUtils.buildCommandId(item));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                if (sceneSets != null) {
                    for (SceneSet curSet : (ArrayList<SceneSet>) sceneSets) {
                        for (Scene item : (ArrayList<Scene>) curSet.getScenes()) {
                            if (item.getIconName() != null) {
                                try {
                                    objects.add(CommandUtils.buildSceneKey(curSet.getId(), item.getId()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                for (DeviceType deviceType : (HashSet<DeviceType>) deviceRecords) {
                    if (deviceType.getIconPath() != null) {
                        try {
                            objects.add(CommandUtils.buildEtypeKey(deviceType.getType()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        new Thread(new ItemLoadTask(this, objects)).start();
    }

    /**
     * Reads the device XML and fills ipcAccounts from its ipc-privilege section; a missing section
     * does nothing and errors are printed and swallowed.
     */
    private void parseIpcPwr(String pwrDoc) {
        LogUtils.debug(TAG, "Parser: Parser IPCPwr Info");
        if (pwrDoc != null) {
            try {
                org.c.b.g parser = new org.c.b.g();
                org.c.f devDoc = parser.a(new StringReader(pwrDoc));
                org.c.j devRoot = devDoc.c();
                org.c.j priv = devRoot.f("ipc-privilege");
                if (priv != null) {
                    parseIpcPrivilege(priv);
                }
            } catch (org.c.g e3) {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * Reads the device XML and rebuilds sceneTriggers from its reactor section; errors are printed
     * and swallowed.
     */
    private void parseSceneElemInfo(String data) {
        LogUtils.debug(TAG, "Parser: Parser Scene-Elem Info");
        if (data != null) {
            try {
                org.c.b.g parser = new org.c.b.g();
                org.c.f file = parser.a(new StringReader(data));
                org.c.j sceneRoot = file.c();
                parseSceneElem(sceneRoot.f("reactor"));
            } catch (org.c.g e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the local manager accepts the project, otherwise the XMPP result.
     */
    public int addProjectInfo(String nid, String did, ProjectInfo info) {
        return !LocalDeviceManager.getInstance(context).addProject(nid, did, info)
                ? xmppManager.addDeviceInfo(nid, did, info) : 0;
    }

    /**
     * Builds a command with the current record's ids and sends it through dispatchCommand. For
     * "01", the instruction with the given id inside element epid supplies oid and value. Every
     * other etype uses oid "1" and accepts only "1" or "0", returning 6 for anything else. Without
     * a current record nid and did stay null, and a missing "01" instruction leaves oid and value
     * null.
     */
    public int sendElemCommand(String areaId, String eType, String epid, String id, String value) {
        Bundle msgData = new Bundle();
        DeviceRecord currentRecord = getCurrentRecord();
        if (currentRecord != null) {
            msgData.putString("nid", currentRecord.nid);
            msgData.putString("did", currentRecord.did);
        }
        msgData.putString("areaId", areaId);
        msgData.putString("eType", eType);
        msgData.putString("epid", epid);
        ArrayList list = getElemList(areaId, eType, true);
        if ("01".equals(eType)) {
            for (Element curElem : (ArrayList<Element>) list) {
                if (epid != null && epid.equals(curElem.getEpid())) {
                    for (DeviceItem curInstr : (ArrayList<DeviceItem>) curElem.getInstructions()) {
                        if (id != null && id.equals(curInstr.getId())) {
                            msgData.putString("oid", curInstr.getOid());
                            msgData.putString("value", curInstr.getValue());
                        }
                    }
                }
            }
        } else {
            msgData.putString("oid", "1");
            LogUtils.debug(TAG, "Watch cmd = " + value);
            if (value != null && value.equals("1")) {
                msgData.putString("value", "1");
            } else if (value != null && value.equals("0")) {
                msgData.putString("value", "0");
            } else {
                return 6;
            }
        }
        return dispatchCommand(msgData);
    }

    /**
     * Uses the current record's ids when one exists, ignoring nid and did. Returns 0 after local
     * delivery or a zero XMPP result, otherwise the non-zero XMPP code.
     */
    public int sendDeviceCommand(String nid, String did, String areaId, String eType, String epid, String oid, String value) {
        String curNid = nid;
        String curDid = did;
        DeviceRecord currentRecord = getCurrentRecord();
        if (currentRecord != null) {
            curNid = currentRecord.nid;
            curDid = currentRecord.did;
        }
        if (!LocalDeviceManager.getInstance(context).sendElemCommand(curNid, curDid, areaId, eType, epid, oid, value)) {
            int mask = xmppManager.sendDeviceData(curNid, curDid, areaId, eType, epid, oid, value);
            if (mask != 0) {
                return mask;
            }
        }
        return 0;
    }

    /**
     * Sends a query per epid with null oid and value, local first; the result is the last non-zero
     * XMPP code, or 0.
     */
    public int sendElemList(String nid, String did, String areaId, String eType, List data) {
        Bundle msgData = new Bundle();
        handler.obtainMessage(8706);
        DeviceRecord currentRecord = getCurrentRecord();
        String curNid;
        String curDid;
        if (currentRecord != null) {
            curNid = currentRecord.nid;
            curDid = currentRecord.did;
        } else {
            curNid = nid;
            curDid = did;
        }
        msgData.putString("areaId", areaId);
        msgData.putString("eType", eType);
        msgData.putStringArrayList("list", (ArrayList) data);
        int result = 0;
        for (String epid : (List<String>) data) {
            if (!LocalDeviceManager.getInstance(context).sendElemCommand(curNid, curDid, areaId, eType, epid, null, null)) {
                int returnValue = xmppManager.sendDeviceData(curNid, curDid, areaId, eType, epid, null, null);
                if (returnValue != 0) {
                    result = returnValue;
                }
            }
        }
        return result;
    }

    /**
     * Queues what=8717 carrying the action list. It returns 3 for a null or empty list and 0
     * otherwise, whether the message went out at once or was parked.
     */
    public int sendElemListMessage(String nid, String did, String areaId, List actions) {
        if (actions == null || actions.size() == 0) {
            return 3;
        }
        Message message = handler.obtainMessage(8717);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("areaId", areaId);
        message.obj = actions;
        message.setData(data);
        // Messages are held back until the user XML has been parsed
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
        return 0;
    }

    /**
     * Goes straight to XMPP; there is no local path for history.
     */
    public int queryHistory(String nid, String did, Date sdate, Date edate, int offset, int limit, List epids) {
        return xmppManager.queryHistory(nid, did, sdate, edate, offset, limit, epids);
    }

    /**
     * First alarm whose epid equals eleId, scanned under floorMap; a null id gives null.
     */
    public Alarm findAlarm(String eleId) {
        if (eleId != null) {
            synchronized (floorMap) {
                for (Iterator iterator1 = alarmList.iterator(); iterator1.hasNext(); ) {
                    Alarm curAlarm = (Alarm) iterator1.next();
                    if (eleId.equals(curAlarm.getEpid())) {
                        return curAlarm;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the first roster record once DeviceManager has loaded. On first use it fetches the
     * records and copies the first one's ids into gatewayId and deviceDid. Returns null while
     * DeviceManager is not loaded or holds no records.
     */
    public DeviceRecord getCurrentRecord() {
        if (DeviceManager.getInstance(context).isLoaded()) {
            if (rosterList.size() == 0) {
                rosterList = DeviceManager.getInstance(context).getRecords();
                if (rosterList.size() > 0) {
                    gatewayId = ((DeviceRecord) rosterList.get(0)).nid;
                    deviceDid = ((DeviceRecord) rosterList.get(0)).did;
                }
            }
            if (rosterList.size() > 0) {
                DeviceRecord record = (DeviceRecord) rosterList.get(0);
                LogUtils.debug(TAG, "Roster Load Success : nid = " + record.nid);
                return record;
            }
            return null;
        }
        return null;
    }

    /**
     * Builds readable text for an action, returning the default name when a field is missing,
     * nothing matches or anything throws. The search runs through the time and date pseudo device,
     * then floor elements, then roster elements, then sensor elements; the first non-empty text
     * wins.
     */
    public String describeAction(ActionItem item) {
        String name = "未知设备";
        if (item == null || item.getEpid() == null || item.getOid() == null || item.getValue() == null) {
            return name;
        }
        try {
            // "36864" is the time/date condition pseudo device
            if ("36864".equals(item.getEpid())) {
                StringBuffer buffer = new StringBuffer();
                // oid 1 values are minute ranges counted from midnight: "[480,1080]" gives 480 /
                // 60 = 8 and 480 % 60 = 0, then 18 and 0, so "08:00~18:00".
                if ("1".equals(item.getOid())) {
                    buffer.append("时间范围").append(" ");
                    if (item.getValue().startsWith("[") && item.getValue().endsWith("]")) {
                        String[] values = item.getValue().substring(1, item.getValue().length() - 1).split(",");
                        int hour = Integer.valueOf(values[0]).intValue() / 60;
                        int min = Integer.valueOf(values[0]).intValue() % 60;
                        buffer.append(hour < 10 ? "0" + hour : "" + hour).append(":");
                        buffer.append(min < 10 ? "0" + min : "" + min);
                        hour = Integer.valueOf(values[1]).intValue() / 60;
                        min = Integer.valueOf(values[1]).intValue() % 60;
                        buffer.append("~").append(hour < 10 ? "0" + hour : "" + hour).append(":");
                        buffer.append(min < 10 ? "0" + min : "" + min);
                    }
                } else if ("2".equals(item.getOid())) {
                    // oid 2 lists day numbers: "|1|3|" reads Monday、Wednesday. A value with more
                    // than seven parts, such as "|1|2|3|4|5|6|7", or an empty value reads as every
                    // day, and a single number like "5" reads as Friday.
                    buffer.append("日期为").append(" ");
                    StringBuffer daysBuffer = new StringBuffer();
                    String idx = item.getValue();
                    if (idx.startsWith("|")) {
                        String[] items = idx.split("\\|");
                        if (items.length > 7) {
                            daysBuffer.append(context.getString(Resources2.Strings.day));
                        } else {
                            for (String child : items) {
                                if (child.trim().length() != 0) {
                                    if (daysBuffer.length() != 0) {
                                        daysBuffer.append("、");
                                    }
                                    daysBuffer.append(context.getString(WEEK_DAYS[Integer.valueOf(child).intValue() - 1]));
                                }
                            }
                        }
                    } else if (idx.length() == 0) {
                        daysBuffer.append(context.getString(Resources2.Strings.day));
                    } else {
                        daysBuffer.append(context.getString(WEEK_DAYS[Integer.valueOf(idx).intValue() - 1]));
                    }
                    buffer.append(String.format(context.getString(Resources2.Strings.event_time_setting),
                            daysBuffer.toString(), ""));
                }
                return buffer.toString();
            }
            synchronized (floorMap) {
                for (Iterator iterator = floorMap.keySet().iterator(); iterator.hasNext(); ) {
                    Floor floor = (Floor) floorMap.get(iterator.next());
                    for (AreaDetail group : (ArrayList<AreaDetail>) floor.getAreas()) {
                        for (Element elem : (ArrayList<Element>) group.getElems()) {
                            if (!item.getEpid().equals(elem.getEpid())) {
                                continue;
                            }
                            for (DeviceItem instr : (ArrayList<DeviceItem>) elem.getInstructions()) {
                                // For etype "04" with oid "255", the text names the area and
                                // element, adds any delay and ends with a fixed phrase, whatever
                                // the instruction.
                                if ("04".equals(elem.getEtype()) && "255".equals(item.getOid())) {
                                    String areaName = getAreaName(group.getId());
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(areaName);
                                    buffer.append(elem.getNickname() == null ? elem.getName() : elem.getNickname()).append(" ");
                                    if (item.getDelay() != null) {
                                        try {
                                            int delay = Integer.valueOf(item.getDelay()).intValue() / 1000;
                                            if (delay <= 60) {
                                                buffer.append(delay + context.getResources().getString(Resources2.Strings.after_second));
                                            } else {
                                                buffer.append(delay / 60 + context.getResources().getString(Resources2.Strings.after_minute));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return buffer.append(" 执行 码库指令").toString();
                                }
                                // "01" elements match on value alone, and describeCondition writes
                                // the text.
                                if (elem.getEtype().equals("01")) {
                                    if (item.getValue().equals(instr.getValue())) {
                                        StringBuffer buffer = describeCondition(item, getAreaName(group.getId()), elem, instr);
                                        if (buffer.length() != 0) {
                                            return buffer.toString();
                                        }
                                    }
                                } else if (elem.getEtype().equals("11")) {
                                    // For etype "11" only an instruction with oid "7" is used, and
                                    // its value selects how the action's value is read.
                                    if (instr.getOid().equals("7")) {
                                        String alarmType = instr.getValue();
                                        String areaName = getAreaName(group.getId());
                                        Alarm curAlarm = findAlarm(elem.getEpid());
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(areaName);
                                        buffer.append(elem.getNickname() == null ? elem.getName() : elem.getNickname()).append(" ");
                                        if (item.getDelay() != null) {
                                            try {
                                                int delay = Integer.valueOf(item.getDelay()).intValue() / 1000;
                                                if (delay <= 60) {
                                                    buffer.append(delay + context.getResources().getString(Resources2.Strings.after_second));
                                                } else {
                                                    buffer.append(delay / 60 + context.getResources().getString(Resources2.Strings.after_minute));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // oid 3 reads the zone from the last two hex digits: "258"
                                        // is hex 102, so the zone is 2.
                                        if ("3".equals(item.getOid())) {
                                            List zones = curAlarm.getZones();
                                            String value = Integer.toHexString(Integer.valueOf(item.getValue()));
                                            while (value.length() < 3) {
                                                value = "0" + value;
                                            }
                                            String zoneId = "" + Integer.valueOf(value.substring(value.length() - 2, value.length()), 16);
                                            for (Iterator iterator4 = zones.iterator(); iterator4.hasNext(); ) {
                                                Zone zone = (Zone) iterator4.next();
                                                if (zoneId.equals(zone.getId())) {
                                                    buffer.append(zone.getName()).append("告警");
                                                    break;
                                                }
                                            }
                                        } else if (curAlarm != null && "1".equals(alarmType)) {
                                            for (Area area : (ArrayList<Area>) curAlarm.getAreas()) {
                                                if (area.getId().equals(item.getValue())) {
                                                    if ("1".equals(item.getOid())) {
                                                        buffer.append(area.getName()).append("布防");
                                                    } else if ("2".equals(item.getOid())) {
                                                        buffer.append(area.getName()).append("撤防");
                                                    }
                                                }
                                            }
                                        } else if (curAlarm != null && "2".equals(alarmType)) {
                                            // With type "2" the value has space-separated parts:
                                            // "01 00 0A" takes action "01" and zone hex 0A = 10,
                                            // and the action picks the text written after that
                                            // zone's name.
                                            String[] values = item.getValue().split(" ");
                                            if (values.length > 2) {
                                                String action = values[0];
                                                String zoneHex = values[2];
                                                for (Zone zone : (List<Zone>) curAlarm.getZones()) {
                                                    if (Integer.valueOf(zone.getId()).intValue() == Integer.valueOf(zoneHex, 16).intValue()) {
                                                        if ("01".equals(action)) {
                                                            buffer.append(zone.getName()).append("布防");
                                                        } else if ("02".equals(action)) {
                                                            buffer.append(zone.getName()).append("撤防");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return buffer.toString();
                                    }
                                } else if (item.getOid().equals(instr.getOid())) {
                                    StringBuffer buffer = describeCondition(item, getAreaName(group.getId()), elem, instr);
                                    if (buffer.length() != 0) {
                                        return buffer.toString();
                                    }
                                }
                            }
                        }
                    }
                }
                // Roster elements match when both oid and value equal an instruction's.
                for (String areaId : (Set<String>) rosterElems.keySet()) {
                    for (Element elem : (List<Element>) rosterElems.get(areaId)) {
                        if (!item.getEpid().equals(elem.getEpid())) {
                            continue;
                        }
                        String areaName = getAreaName(elem.getAreaId());
                        for (DeviceItem curItem : (ArrayList<DeviceItem>) elem.getInstructions()) {
                            if (item.getOid().equals(curItem.getOid()) && item.getValue().equals(curItem.getValue())) {
                                StringBuffer buffer = describeCondition(item, areaName, elem, curItem);
                                if (buffer.length() != 0) {
                                    return buffer.toString();
                                }
                            }
                        }
                    }
                }
            }
            // Sensor elements are built with their virtual templates and match on epid and value.
            synchronized (deviceElems) {
                for (String elemId : (Set<String>) deviceElems.keySet()) {
                    FloorArea deviceArea = (FloorArea) deviceElems.get(elemId);
                    Element elem = deviceArea.toElement((Element) virtualElems.get(deviceArea.getElemId()));
                    if (elem != null) {
                        String areaName = getAreaName(elem.getAreaId());
                        for (DeviceItem curItem : (ArrayList<DeviceItem>) elem.getInstructions()) {
                            if (item.getEpid().equals(curItem.getEpid()) && item.getValue().equals(curItem.getValue())) {
                                StringBuffer buffer = describeCondition(item, areaName, elem, curItem);
                                if (buffer.length() != 0) {
                                    return buffer.toString();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Rebuilds the user XML from the device XML: edits from the current user XML are collected by
     * node key and written onto the stored device XML, the old app section is appended, and the
     * result is saved as the user XML. appXml is reset first so an app node from an earlier merge
     * is not reused. Any failure, including a missing device XML, is logged before the save, so
     * the stored user XML stays as it was.
     */
    public void mergeUserXml(Context context, String nid) {
        org.c.b.g parser = new org.c.b.g();
        if (xmlStore == null) {
            xmlStore = new NodeDataStore(this.context);
        }
        try {
            HashMap changedMap = new HashMap<>();
            String content = xmlStore.getUserXml(nid);
            String confContent = xmlStore.getDeviceXml(nid);
            appXml = null;
            if (content != null) {
                StringReader reader = new StringReader(content);
                collectNodeChanges(changedMap, parser.a(reader).c(), "");
                reader.close();
            }
            StringReader reader = new StringReader(confContent);
            org.c.f confFile = parser.a(reader);
            org.c.j root = confFile.c();
            applyNodeChanges(changedMap, root, "");
            if (appXml != null) {
                root.a(appXml);
            }
            reader.close();
            StringWriter writer = new StringWriter();
            org.c.b.h xmlOutputter = new org.c.b.h(writer);
            xmlOutputter.a(confFile);
            xmlOutputter.c();
            LogUtils.debug(TAG, "Update UserXML + nid = " + nid);
            xmlStore.saveUserXml(nid, writer.toString(), null);
        } catch (Exception e) {
            LogUtils.error(TAG, "XML Merge Failure");
            e.printStackTrace();
        }
    }

    /**
     * Handles notices from the local network. "nsdp:alarm" builds an AlarmIq from its JSON, whose
     * camera details are a JSON string nested under "ipc", and dispatches it through
     * SessionEvents. "nsdp:epstatus" sends each entry's epid, oid and value to the screens, with
     * the nid looked up from the serial number. A parse error is printed and drops the rest of the
     * list.
     */
    @Override
    public void onSsdpResponse(SsdpResponse sm) {
        try {
            if ("nsdp:alarm".equals(sm.nts)) {
                JSONObject json = new JSONObject(sm.alarm);
                AlarmIq alarmIq = new AlarmIq();
                if (json.has("epid")) {
                    alarmIq.setEpid(json.getString("epid"));
                }
                if (json.has("lid")) {
                    alarmIq.setLid(json.getString("lid"));
                }
                if (json.has("msg")) {
                    alarmIq.setMsg(json.getString("msg"));
                }
                if (json.has("ipc")) {
                    JSONObject data = new JSONObject(json.getString("ipc"));
                    if (data.has("sn")) {
                        alarmIq.setSn(data.getString("sn"));
                    }
                    if (data.has("did")) {
                        alarmIq.setDid(data.getString("did"));
                    }
                    if (data.has("action")) {
                        alarmIq.setAction(data.getString("action"));
                    }
                }
                org.jivesoftware.smack.c.e message = new org.jivesoftware.smack.c.e();
                SharedPreferences preferences = PrefsUtils.getPreferences("nexuc_preferences");
                // Same address form as createAlarmRecord, but built from gatewayId instead of the
                // current record.
                message.n(org.jivesoftware.smack.g.o.c(gatewayId) + "@vhome."
                        + preferences.getString("XMPP_SERVICE_NAME", ""));
                message.a(alarmIq);
                SessionEvents.getInstance().dispatch(message, HandlerType.AlarmRecord);
            } else if ("nsdp:epstatus".equals(sm.nts)) {
                JSONArray jsonlist = new JSONArray(sm.eps);
                for (int i = 0; i < jsonlist.length(); ++i) {
                    JSONObject json = jsonlist.getJSONObject(i);
                    String epid = json.has(ActionKey.epid.getValue())
                            ? json.getString(ActionKey.epid.getValue()) : null;
                    String oid = json.has(ActionKey.oid.getValue())
                            ? json.getString(ActionKey.oid.getValue()) : null;
                    String value = json.has(ActionKey.value.getValue())
                            ? json.getString(ActionKey.value.getValue()) : null;
                    String delay = json.has(ActionKey.delay.getValue())
                            ? json.getString(ActionKey.delay.getValue()) : null;
                    String nid = DeviceManager.getInstance(context).getNidByDid(sm.serialNumber);
                    String did = sm.serialNumber;
                    serviceProxy.notifyMessageExtended(nid, did, epid, null, oid, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks again for the device private data after a change is reported.
     */
    @Override
    public void onControlResult(com.sn.shome.lib.parse.iq.PrivateDataIq iq) {
        LogUtils.debug(TAG, "DEVICE PrivData MODIFY");
        if (smartService != null) {
            smartService.requestPrivateData(gatewayId, null);
        }
    }

    @Override
    public void onService(NsdpService service) {
    }

    /**
     * Stores the service and the XmppManager tied to it; every XMPP fallback in this class depends
     * on this having run.
     */
    @Override
    public void onService(SmartService service) {
        this.smartService = service;
        xmppManager = XmppManager.getInstance((Context) service);
    }

    /**
     * Queues what=8734 with the area and position; parked until ready.
     */
    public void sendElemIndex(String areaId, int position) {
        Message message = handler.obtainMessage(8734);
        Bundle data = new Bundle();
        data.putString("areaId", areaId);
        data.putInt("newPosition", position);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Adds or replaces a condition and uploads the whole condition file again; the upload may only
     * be queued.
     */
    public void addCondition(String key, DeviceRef condition) {
        conditions.put(key, condition);
        uploadConditions();
    }

    /**
     * Stores or replaces one sensor element for the current device; reports for other devices are
     * ignored.
     */
    @Override
    public void onSensorValue(String did, FloorArea elem) {
        if (did != null && did.equals(deviceDid)) {
            synchronized (deviceElems) {
                deviceElems.put(elem.getElemId(), elem);
            }
        }
    }

    @Override
    public void onSensorAdded(String did, FloorArea elem, String elemId) {
    }

    @Override
    public void onSensorString(String epid, String value) {
    }

    @Override
    public void onSceneListResult(String epid, String result) {
    }

    public void sendElemSwap(String areaId, String epid, int newPosition) {
        Message message = handler.obtainMessage(8737);
        Bundle data = new Bundle();
        data.putString("epid", epid);
        data.putString("areaId", areaId);
        data.putInt("newPosition", newPosition);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * A non-null nid marks the user private data and a null one the device private data. For user
     * data the schema is read and the cached timestamp is compared with the item's extra value. A
     * newer server copy is saved, merged and re-parsed through what=8722, and a newer cache is
     * saved again and so uploaded when the schema is 1. Equal times do nothing, and unreadable
     * times count as the server being newer.
     */
    @Override
    public void onControlSent(String nid, String did, PrivateDataIq.PrivateDataItem item) {
        if (nid != null) {
            LogUtils.debug(TAG, "--- USER PrivData Load Success");
            usrPrivLoaded = true;
            if (item != null && item.getValue() != null) {
                LogUtils.debug(TAG, "--- USER PrivData Has Value");
                try {
                    usrPrivData = item;
                    parseUsrSchema(new org.c.b.g().a(new StringReader(item.getValue())).c().f("schema"));
                    if (usrSchemaVersion != 1) {
                        LogUtils.debug(TAG, "--- Schema is old  : " + usrSchemaVersion);
                        // A schema other than 1 is reported with its number.
                        EventDispatcher2.getInstance().notifyCount(usrSchemaVersion);
                    }
                    boolean shouldUpdate;
                    boolean shouldUpload = false;
                    String cacheData = xmlStore.getUserXmlTime(gatewayId);
                    // Cache "100" against server "200" updates; cache "300" against server "200"
                    // uploads.
                    if (cacheData != null) {
                        try {
                            long cacheTime = Long.valueOf(cacheData);
                            long serviceTime = Long.valueOf(item.getExtra());
                            if (cacheTime < serviceTime) {
                                LogUtils.debug(TAG, "--- PlaData is New than UsrData, Need Update.");
                                shouldUpdate = true;
                            } else if (cacheTime > serviceTime) {
                                LogUtils.debug(TAG, "--- UsrData is New than PlaData, Need Upload.");
                                shouldUpdate = false;
                                shouldUpload = true;
                            } else {
                                shouldUpdate = false;
                            }
                        } catch (Exception e) {
                            LogUtils.warning(TAG, "--- PrivData Time is Unknown");
                            e.printStackTrace();
                            shouldUpdate = true;
                        }
                    } else {
                        shouldUpdate = true;
                    }
                    if (shouldUpdate) {
                        LogUtils.debug(TAG, "PlaData replace UsrData , Updating");
                        xmlStore.saveUserXml(did, item.getValue(), item.getExtra());
                        mergeUserXml(context, gatewayId);
                        handler.sendEmptyMessage(8722);
                    }
                    if (shouldUpload && usrSchemaVersion == 1) {
                        LogUtils.debug(TAG, "--- UsrData Uploading");
                        scheduleSave();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An empty answer posts what=8740 after 500 ms and marks the file as missing, so
                // uploadUsrPrivData may create it.
                LogUtils.debug(TAG, "PrivData is Null");
                handler.sendEmptyMessageDelayed(8740, 500L);
                usrSchemaVersion = 1;
                privDataMissing = true;
            }
        } else {
            LogUtils.debug(TAG, "DEVICE PrivData Load Success");
            // devPrivData is kept only after its conditions parse, so after a bad file the next
            // upload makes a new key.
            devPrivLoaded = true;
            if (item != null && item.getValue() != null) {
                LogUtils.debug(TAG, "Device PrivData Has Value");
                try {
                    parseCondition(new org.c.b.g().a(new StringReader(item.getValue())).c());
                    devPrivData = item;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.debug(TAG, "PrivData is Null");
                devSchemaVersion = 1;
            }
        }
    }

    /**
     * Handles a downloaded device conf: it stores the MD5 of the text, saves it, merges the user's
     * edits into it and asks for both private-data files and the user config. Then it posts
     * what=8722 and asks for presence and a sync. The save must come before the merge, which reads
     * the stored device XML.
     */
    @Override
    public void onMessageWriter(String nid, String did, StringWriter confStr) {
        if (confStr != null) {
            confHash = HashUtil.getInstance().md5Hex(confStr.toString());
        }
        LogUtils.debug(TAG, "2. Conf File Download Success + nid = " + nid);
        if (xmlStore == null) {
            xmlStore = new NodeDataStore(context);
        }
        LogUtils.debug(TAG, "2. Update Device XML");
        xmlStore.saveDeviceXml(nid, confStr.toString());
        LogUtils.debug(TAG, "2. Merge DeviceXML And UsrXML");
        mergeUserXml(context, nid);
        LogUtils.debug(TAG, "2. Request Usr Pri Data");
        smartService.requestPrivateData(gatewayId, username);
        smartService.requestPrivateData(gatewayId, null);
        smartService.requestUserConfig(gatewayId, deviceDid, null);
        LogUtils.debug(TAG, "2. Notify Update UsrXML");
        handler.sendEmptyMessage(8722);
        xmppManager.getPresence(null);
        xmppManager.syncData();
    }

    @Override
    public void onControlError(String nid, String did, String res) {
    }

    /**
     * Queues what=8735 with epid, area, value and position; parked until ready.
     */
    public void sendElemValueSwap(String areaId, String epid, String value, int newPosition) {
        Message message = handler.obtainMessage(8735);
        Bundle data = new Bundle();
        data.putString("epid", epid);
        data.putString("areaId", areaId);
        data.putString("val", value);
        data.putInt("newPosition", newPosition);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Posts what=8727 at once with the object as the message's obj, even before the model is
     * ready.
     */
    public void sendSetValueObject(String nid, String did, String id, Object source) {
        Message message = handler.obtainMessage(8727);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("id", id);
        message.obj = source;
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Queues what=8714 for one scene set, or an area when the set id is null; parked until ready.
     */
    public void sendSceneSetMessage(String nid, String did, String areaId, String sceneSetId) {
        Message message = handler.obtainMessage(8714);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("areaId", areaId);
        data.putString("scesetId", sceneSetId);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Queues what=8728 with epid, oid, value, etype and position; parked until ready.
     */
    public void sendElemOidSwap(String epid, String oid, String value, String eType, int newPosition) {
        Message message = handler.obtainMessage(8728);
        Bundle data = new Bundle();
        data.putString("epid", epid);
        data.putString("oid", oid);
        data.putString("val", value);
        data.putString("dType", eType);
        data.putInt("newPosition", newPosition);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Posts what=8721 at once, even before the model is ready.
     */
    public void sendElemNickname(String nid, String did, String areaId, String epid, String value, String nickname) {
        Message message = handler.obtainMessage(8721);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("areaId", areaId);
        data.putString("epid", epid);
        data.putString("val", value);
        data.putString("nickname", nickname);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Sends values reported for a list, keyed by CommandUtils.joinKey(epid, oid). The batch keeps
     * the first value of each key, and a repeated key is sent at once in its own one-entry map.
     * Items (5, 1, "0") then (5, 1, "1") send the "1" map first and then the batch holding "0".
     */
    @Override
    public void onDeviceListReceived(String nid, String did, String areaId, String eType, String state, List data) {
        if (data != null && data.size() > 0) {
            HashMap pendingMap = new HashMap<>();
            for (ActionItem item : (List<ActionItem>) data) {
                if (pendingMap.containsKey(CommandUtils.joinKey(item.getEpid(), item.getOid()))) {
                    Map cacheMap = new HashMap<>();
                    cacheMap.put(CommandUtils.joinKey(item.getEpid(), item.getOid()), item.getValue());
                    serviceProxy.notifyElemValues(nid, did, areaId, eType, cacheMap, false);
                    continue;
                }
                pendingMap.put(CommandUtils.joinKey(item.getEpid(), item.getOid()), item.getValue());
            }
            serviceProxy.notifyElemValues(nid, did, areaId, eType, pendingMap, false);
        }
    }

    /**
     * Forwards each instruction result with the shared state; a null or empty list sends nothing.
     */
    @Override
    public void onMessageListB(String nid, String did, String areaId, String eType, List elemList, String elemState) {
        if (elemList != null && elemList.size() > 0) {
            for (ActionItem curInstr : (List<ActionItem>) elemList) {
                serviceProxy.notifyInstructionResult(nid, did, areaId, eType, curInstr.getEpid(),
                        curInstr.getOid(), curInstr.getValue(), elemState);
            }
        }
    }

    /**
     * Queues what=8711 with area, etype and the isAll flag; parked until ready.
     */
    public void sendElemSwapFlag(String nid, String did, String areaId, String eType, boolean isAll) {
        Message message = handler.obtainMessage(8711);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("eType", eType);
        data.putString("areaId", areaId);
        data.putBoolean("isAll", isAll);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Queues what=8710 with the etype and isAll flag; parked until ready.
     */
    public void sendEtypeFlag(String nid, String did, String eType, boolean isAll) {
        Message message = handler.obtainMessage(8710);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("eType", eType);
        data.putBoolean("isAll", isAll);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    public void saveRangeValues(String eleName, String low, String[] keys, String[] values) {
        xmlStore.saveRangeValues(gatewayId, eleName, low, keys, values);
    }

    /**
     * Replaces the current device's sensor elements, skipping blacklisted areas when usrPwrType is
     * "BL". It then re-parses the whole user XML and sends the etype and favorite lists again,
     * since both can refer to sensor elements.
     */
    @Override
    public void onSensorList(String did, List list) {
        if (did != null && did.equals(deviceDid)) {
            synchronized (deviceElems) {
                deviceElems.clear();
                for (FloorArea deviceArea : (List<FloorArea>) list) {
                    if (blacklistAreas.contains(deviceArea.getAreaId()) && "BL".equals(usrPwrType)) {
                        continue;
                    }
                    deviceElems.put(deviceArea.getElemId(), deviceArea);
                }
            }
            parseUsrXml();
            pushEtypeOrder(gatewayId, deviceDid);
            pushCommonOrder(gatewayId, deviceDid);
        }
    }

    /**
     * Replaces favorites with the given list in its order and saves; a later property with the
     * same key replaces an earlier one.
     */
    public void updateCommonOrder(List properties) {
        LogUtils.debug(TAG, "Update Common Ord");
        synchronized (floorMap) {
            commonOrder.clear();
            for (Property item : (List<Property>) properties) {
                commonOrder.put(item.getKey(), item);
            }
        }
        scheduleSave();
    }

    /**
     * Takes the state list from the "ne:m-rs" extension, or from "ne:m-s" when that is absent, and
     * sends each value to the screens. The nid comes from the sender's address and the did is
     * looked up from it in DeviceManager.
     */
    @Override
    public void onMessage(org.jivesoftware.smack.c.e message) {
        org.jivesoftware.a.a.b_2 delay = (org.jivesoftware.a.a.b_2) message.b("delay", "urn:xmpp:delay");
        if (delay != null) {
            delay.f();
        } else {
            new Date(System.currentTimeMillis());
        }
        EpsIq iq = (EpsIq) message.b("e", "ne:m-rs");
        if (iq == null) {
            iq = (EpsIq) message.b("e", "ne:m-s");
        }
        if (iq != null) {
            for (ActionItem item : (List<ActionItem>) iq.getInfos()) {
                String epid = item.getEpid();
                String oid = item.getOid();
                String val = item.getValue();
                String delayTime = item.getDelay();
                String jid = org.jivesoftware.smack.g.o.f(message.u());
                String did = DeviceManager.getInstance(context).getDidByNid(jid);
                serviceProxy.notifyMessageExtended(jid, did, epid, null, oid, val);
            }
        }
    }

    public void setConfirmed(boolean confirmed) {
        if (xmlStore != null) {
            xmlStore.setConfirmed(gatewayId, confirmed);
        }
    }

    /**
     * Shows an etype icon. A stored path names a cached file by its obj parameter, so
     * "a?obj=7&s=1" gives "7". Otherwise a built-in drawable is looked up from the icon name,
     * where "elem_ic_type_light_selector" is trimmed to "light" and stored back. Returns true only
     * when an image was set.
     */
    public boolean loadEtypeIcon(ImageView view, String eType) {
        if (eType != null && view != null) {
            DeviceType deviceType = findDeviceRecord(eType);
            if (deviceType != null) {
                if (deviceType.getIconPath() != null) {
                    String[] parts = deviceType.getIconPath().split("\\?");
                    String objName = null;
                    if (parts.length > 1) {
                        objName = parts[1];
                        try {
                            if (objName.contains("&")) {
                                objName = objName.split("&")[0].replace("obj=", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    File file = FileUtils.getCacheFile(context, objName);
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                view.setImageBitmap(BitmapUtils.decodeFile(file.getPath()));
                                return true;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                    }
                } else if (deviceType.getIconName() != null) {
                    if (deviceType.getIconName().startsWith("elem_ic_type_")) {
                        deviceType.setIconName(deviceType.getIconName().replace("elem_ic_type_", "").replace("_selector", ""));
                    }
                    int resId = IconResolver.getDrawableId(context, IconResolver.getElemIconName(deviceType.getIconName()));
                    if (resId != 0) {
                        view.setImageResource(resId);
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Prefers the current record's ids, and sends through dispatchCommand as a one-action batch.
     */
    public int sendInstruction(String nid, String did, String areaId, String eType, String epid, String oid, String value) {
        Bundle msgData = new Bundle();
        DeviceRecord currentRecord = getCurrentRecord();
        if (currentRecord != null) {
            msgData.putString("nid", currentRecord.nid);
            msgData.putString("did", currentRecord.did);
        } else {
            msgData.putString("nid", nid);
            msgData.putString("did", did);
        }
        msgData.putString("areaId", areaId);
        msgData.putString("eType", eType);
        msgData.putString("epid", epid);
        msgData.putString("oid", oid);
        msgData.putString("value", value);
        return dispatchCommand(msgData);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(String msg) {
    }

    /**
     * Queues what=8736 with the etype and position; parked until ready.
     */
    public void sendEtypeSwap(String eType, int position) {
        Message message = handler.obtainMessage(8736);
        Bundle data = new Bundle();
        data.putString("dType", eType);
        data.putInt("newPosition", position);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Stores a changed sensor element under elemId for the current device. When it is now the only
     * one, the etype list is sent again because "01" may have just appeared.
     */
    @Override
    public void onSensorChanged(String did, FloorArea elem, String elemId) {
        if (did != null && did.equals(deviceDid)) {
            synchronized (deviceElems) {
                elem.setElemId(elemId);
                deviceElems.put(elemId, elem);
            }
            if (deviceElems.size() == 1) {
                pushEtypeOrder(gatewayId, deviceDid);
            }
        }
    }

    /**
     * Removes a sensor element and every favorite whose key has an "_" and starts with its id, so
     * "7_1_2" goes for element 7 while a plain key like "7" stays. The etype list is sent again
     * when no sensor elements remain, and the model is saved only when a favorite was removed.
     */
    @Override
    public void onSensorRemoved(String did, String elemId) {
        boolean isRefresh = false;
        if (did != null && did.equals(deviceDid)) {
            synchronized (deviceElems) {
                deviceElems.remove(elemId);
            }
            synchronized (floorMap) {
                List removeList = new ArrayList<>();
                for (String item : (Set<String>) commonOrder.keySet()) {
                    String[] ids = item.split("_");
                    if (ids.length > 1) {
                        String id = ids[0];
                        if (id != null && id.equals(elemId)) {
                            removeList.add(item);
                        }
                    }
                }
                for (String item : (List<String>) removeList) {
                    commonOrder.remove(item);
                    isRefresh = true;
                }
            }
            if (deviceElems.size() == 0) {
                pushEtypeOrder(gatewayId, deviceDid);
            }
        }
        if (isRefresh) {
            scheduleSave();
        }
    }

    /**
     * Clears the busy flag of the failed upload and runs a queued one; the device retry rebuilds
     * the whole condition file first.
     */
    @Override
    public void onPrivateDataUploadFailure(String nid, String did, PrivateDataIq.PrivateDataItem item) {
        if (nid != null) {
            LogUtils.debug(TAG, "Upload USR PrivData Failure");
            usrUploading = false;
            if (usrUploadQueued) {
                uploadUsrPrivData();
            }
        } else {
            LogUtils.debug(TAG, "Upload DEV PrivData Failure");
            devUploading = false;
            if (devUploadQueued) {
                uploadConditions();
            }
        }
    }

    @Override
    public void onSensorStringWithTag(String nid, String epid, String tag) {
    }

    /**
     * Posts what=8718 at once, even before the model is ready.
     */
    public void sendEtypeNickname(String nid, String did, String areaId, String nickname) {
        Message message = handler.obtainMessage(8718);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("areaId", areaId);
        data.putString("nickname", nickname);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Posts what=8724 at once with the set, scene and nickname.
     */
    public void sendSceneNickname(String nid, String did, String sceneSetId, String sceneId, String nickname) {
        Message message = handler.obtainMessage(8724);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("scesetId", sceneSetId);
        data.putString("scenceId", sceneId);
        data.putString("nickname", nickname);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Forwards the scene result state to the screens.
     */
    @Override
    public void onMessageB(String nid, String did, String sceneSetId, String sceneId, String value, String state) {
        serviceProxy.notifySceneResult(nid, did, sceneSetId, sceneId, state);
    }

    /**
     * Forwards each command result; a null or empty list sends nothing.
     */
    @Override
    public void onMessageListC(String nid, String did, String areaId, String eType, List data) {
        if (data != null && data.size() > 0) {
            for (ActionItem curInstr : (List<ActionItem>) data) {
                serviceProxy.notifyCommandResult(nid, did, areaId, eType, curInstr.getEpid(), curInstr.getOid(),
                        curInstr.getValue());
            }
        }
    }

    /**
     * A null or "0" area replaces all roster elements; any other area replaces only that area's
     * list and ignores elements from other areas. Elements are grouped by their own area id.
     */
    @Override
    public void onRosterElemsLoaded(String areaId, List elems) {
        if (areaId != null && !areaId.equals("0")) {
            if (rosterElems.containsKey(areaId)) {
                rosterElems.remove(areaId);
            }
        } else {
            rosterElems.clear();
        }
        for (Element elem : (List<Element>) elems) {
            if (areaId != null && !areaId.equals("0") && !areaId.equals(elem.getAreaId())) {
                continue;
            }
            if (rosterElems.containsKey(elem.getAreaId())) {
                ((List) rosterElems.get(elem.getAreaId())).add(elem);
                continue;
            }
            List list = new ArrayList<>();
            list.add(elem);
            rosterElems.put(elem.getAreaId(), list);
        }
    }

    /**
     * Takes the first non-null record as the gateway and reads the user name. Then it posts
     * what=8705 and, when the service exists, asks for virtual elements, element states, lamp
     * projects and user config. A null list does nothing.
     */
    public void onRosterLoaded(List records) {
        if (records != null) {
            LogUtils.debug(TAG, "on db roster success size = " + records.size());
            rosterLoaded = true;
            rosterList = records;
            if (rosterList.size() > 0 && rosterList.get(0) != null) {
                gatewayId = ((DeviceRecord) rosterList.get(0)).nid;
                deviceDid = ((DeviceRecord) rosterList.get(0)).did;
                username = PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_USERNAME", "");
            }
            if (gatewayId != null && deviceDid != null) {
                handler.sendEmptyMessage(8705);
                if (smartService != null) {
                    smartService.requestVirtualElems(gatewayId, deviceDid);
                    sendElemList(gatewayId, deviceDid, null, null, new ArrayList(elemMap.keySet()));
                    xmppManager.clampProject(gatewayId, deviceDid, null);
                    smartService.requestUserConfig(gatewayId, username, (String) null);
                }
            }
        }
    }

    /**
     * Elements that the trigger (epid, value) starts. Ids are deduplicated by numeric value, so
     * "07" and "7" count once, while ids that are not numbers are still looked up but never
     * deduplicated. Ids findElem cannot resolve are skipped.
     */
    public List getSceneTriggerElems(String epid, String value) {
        String key = CommandUtils.joinKey(epid, value);
        List list = new ArrayList<>();
        synchronized (floorMap) {
            if (sceneTriggers.containsKey(key)) {
                List epids = (List) sceneTriggers.get(key);
                List seen = new ArrayList<>();
                if (epids != null) {
                    for (String id : (List<String>) epids) {
                        try {
                            if (seen.contains(Integer.valueOf(id))) {
                                continue;
                            }
                            seen.add(Integer.valueOf(id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Element elem = getElemById(null, id);
                        if (elem != null) {
                            list.add(elem);
                        }
                    }
                }
            }
            return list;
        }
    }

    /**
     * Fetches the config URL again, which restarts the download chain through onConfUrlSuccess.
     */
    @Override
    public void onConnectionRestored() {
        ConfigManager.getInstance(context).fetchSmartConfUrl();
    }

    @Override
    public void onSensorUpdated(String did, FloorArea elem, String elemId) {
    }

    /**
     * Keeps the uploaded user item so the next upload reuses its key, clears the busy flag and
     * runs a queued upload. For the device file it does the same without storing the item.
     */
    @Override
    public void onPrivateDataUploadSuccess(String nid, String did, PrivateDataIq.PrivateDataItem item) {
        if (nid != null) {
            LogUtils.debug(TAG, "Upload PrivData Success");
            usrPrivData = item;
            usrUploading = false;
            if (usrUploadQueued) {
                uploadUsrPrivData();
            }
        } else {
            LogUtils.debug(TAG, "Upload DEV PrivData Failure");
            devUploading = false;
            if (devUploadQueued) {
                uploadConditions();
            }
        }
    }

    /**
     * Queues what=8733 with the file details; parked until ready.
     */
    public void sendFileRequest(String id, String filePath, String resString) {
        Message message = handler.obtainMessage(8733);
        Bundle data = new Bundle();
        data.putString("filepath", filePath);
        data.putString("resString", resString);
        data.putString("id", id);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Posts what=8719 at once, even before the model is ready.
     */
    public void sendElemNicknameById(String nid, String did, String epid, String nickname) {
        Message message = handler.obtainMessage(8719);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("epid", epid);
        data.putString("nickname", nickname);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Sets an instruction's icon. It needs epid, value and one of the two icon fields, and stores
     * both as given.
     */
    public void setEtypeIcon(String areaId, String epid, String value, String iconPath, String iconName) {
        if (epid != null && value != null && (iconPath != null || iconName != null)) {
            DeviceItem item = findInstruction(epid, value);
            if (item != null) {
                item.setIconPath(iconPath);
                item.setIconName(iconName);
                serviceProxy.notifyInstructionIconChanged(gatewayId, deviceDid, areaId, epid, value, iconPath, iconName);
                scheduleSave();
            } else {
                serviceProxy.notifyInstructionIconFailure(gatewayId, deviceDid, areaId, epid, value,
                        context.getString(Resources2.Strings.set_icon_failure));
            }
        } else {
            serviceProxy.notifyInstructionIconFailure(gatewayId, deviceDid, areaId, epid, value,
                    context.getString(Resources2.Strings.set_icon_failure));
        }
    }

    /**
     * Handles a state report for an element in elemMap; other ids are ignored. Reports that
     * handleAlarmEvent consumes stop here; otherwise, or when it throws, the value is sent under
     * joinKey(epid, oid) with the flag true.
     */
    @Override
    public void onMessageC(String nid, String did, String id, String instrId, String instrType, String elemState) {
        LogUtils.debug(TAG, "On Elem State Report : epid=" + id + " oid = " + instrType + " val = " + elemState);
        if (elemMap.containsKey(id)) {
            Element curElem = (Element) elemMap.get(id);
            try {
                if (handleAlarmEvent(curElem, instrType, elemState)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map valueMap = new HashMap<>();
            valueMap.put(CommandUtils.joinKey(id, instrType), elemState);
            serviceProxy.notifyElemValues(nid, did, curElem.getAreaId(), curElem.getEtype(), valueMap, true);
        }
    }

    /**
     * Acts only for the current gateway. With no elemId, the file list replaces deviceInfos and
     * every icon key is loaded; with an elemId, the first entry is stored and its picture synced.
     * Entries are keyed by file url, which syncElemPicture then treats as the element id.
     */
    @Override
    public void onDeviceListReceivedAlt(String unid, String nid, String url, String elemId, List list) {
        if (nid != null && nid.equals(gatewayId) && url != null && list != null) {
            try {
                baseUrl = url;
                if (elemId == null) {
                    deviceInfos.clear();
                    for (PrivateFileIq.FileEntry entry : (List<PrivateFileIq.FileEntry>) list) {
                        deviceInfos.put(entry.getFileUrl(), entry);
                    }
                    uploadAllPrivData();
                } else if (list.size() > 0 && list.get(0) != null) {
                    PrivateFileIq.FileEntry entry = (PrivateFileIq.FileEntry) list.get(0);
                    deviceInfos.put(entry.getFileUrl(), entry);
                    syncElemPicture(entry.getFileUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a dashed id to a favorite key: "3-5" checks "3_5".
     */
    public boolean isCommonOrderContained(String id) {
        String epid = id.replace("-", "_");
        return commonOrder.containsKey(epid);
    }

    /**
     * Returns 0 when the local manager handles the control, otherwise the XMPP result.
     */
    public int controlDevice(String nid, String did, String areaId, String eType) {
        return !LocalDeviceManager.getInstance(context).controlDevice(nid, did, areaId, eType)
                ? xmppManager.controlDevice(nid, did, areaId, eType) : 0;
    }

    /**
     * Elements of one etype across every area whose etype set contains it. "10" adds roster
     * elements, and "01" adds sensor elements built without templates. A null eType returns null
     * rather than an empty list.
     */
    public List getElemsByType(String eType) {
        List elemList = null;
        if (eType != null) {
            elemList = new ArrayList<>();
            synchronized (floorMap) {
                for (String floorId : (Set<String>) floorMap.keySet()) {
                    for (AreaDetail group : (ArrayList<AreaDetail>) ((Floor) floorMap.get(floorId)).getAreas()) {
                        if (group.getEtypes().contains(eType)) {
                            for (Element elem : (ArrayList<Element>) group.getElems()) {
                                if (eType.equals(elem.getEtype())) {
                                    elemList.add(elem);
                                }
                            }
                        }
                    }
                }
                if (eType != null && eType.equals("10")) {
                    for (String areaId : (Set<String>) rosterElems.keySet()) {
                        elemList.addAll((Collection) rosterElems.get(areaId));
                    }
                }
                if (eType != null && eType.equals("01")) {
                    for (String elemId : (Set<String>) deviceElems.keySet()) {
                        elemList.add(((FloorArea) deviceElems.get(elemId)).toElement((Element) null));
                    }
                }
            }
        }
        return elemList;
    }

    /**
     * Drops the current gateway's state. ready goes false first so new requests are parked, the
     * collections are emptied under floorMap, and ids, flags and schema versions return to their
     * starting values. xmppManager must be set, since its store is cleared here.
     */
    public void clearSession() {
        ready = false;
        synchronized (floorMap) {
            rosterList.clear();
            elemMap.clear();
            floorMap.clear();
            sceneSets.clear();
            alarmList.clear();
            areaEtypes.clear();
            etypeSet.clear();
            deviceRecords.clear();
            commonOrder.clear();
            deviceElems.clear();
            blacklistAreas.clear();
            groupSet.clear();
        }
        xmppManager.clearStore();
        rosterLoaded = false;
        xmlStore = null;
        extraEtype = null;
        loaded = false;
        eVideoName = null;
        familyId = null;
        deviceDid = null;
        gatewayId = null;
        username = null;
        pendingId = null;
        pendingName = null;
        conditionLoaded = false;
        ipadId = null;
        iphoneId = null;
        usrSchemaVersion = 3;
        devSchemaVersion = 3;
        privDataMissing = false;
        connected = null;
    }

    /**
     * Queues what=8738 with the id and nickname; parked until ready.
     */
    public void sendIdNickname(String id, String nickname) {
        Message message = handler.obtainMessage(8738);
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("nickname", nickname);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Sends the current gateway ids instead of the nid and did passed in; parked until ready.
     */
    public void sendAreaRequest(String nid, String did, String areaId) {
        Message message = handler.obtainMessage(8713);
        Bundle data = new Bundle();
        data.putString("nid", gatewayId);
        data.putString("did", deviceDid);
        data.putString("areaId", areaId);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Uploads the cached picture of objectId with the given key. On success the icon is set,
     * through handleFileDownload with syncOnly, to a URL built from uploadUrl, objectId and the
     * file's SHA-1. A missing or empty file, a refused upload or an exception all report
     * set_elem_pic_failure.
     */
    @Override
    public void onFileResource(String nid, String did, String objectId, String sid, String uploadUrl) {
        FileUploader uploader = new FileUploader();
        File cacheFile = FileUtils.getCacheFile(context, objectId);
        if (cacheFile != null && cacheFile.exists() && cacheFile.length() != 0L) {
            Map params = new HashMap<>();
            params.put("sid", sid);
            params.put("unid", nid);
            params.put("dnid", did);
            params.put("resid", "2");
            params.put("obj", objectId);
            params.put("name", cacheFile.getName());
            UploadFile uploadFile = new UploadFile(cacheFile.getName(), cacheFile, "upload", "file/jpg");
            try {
                if (uploader.upload(uploadUrl, params, new UploadFile[]{uploadFile})) {
                    handleFileDownload(objectId, CommandUtils.buildUrl(uploadUrl, objectId,
                            HashUtil.getInstance().fileSha1(cacheFile)), false, true);
                    EventDispatcher2.getInstance().notifyAlarmEvent(context.getString(Resources2.Strings.set_elem_pic_success));
                } else {
                    EventDispatcher2.getInstance().notifyAlarmEvent(context.getString(Resources2.Strings.set_elem_pic_failure));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventDispatcher2.getInstance().notifyAlarmEvent(context.getString(Resources2.Strings.set_elem_pic_failure));
            }
        } else {
            EventDispatcher2.getInstance().notifyAlarmEvent(context.getString(Resources2.Strings.set_elem_pic_failure));
        }
    }

    /**
     * Posts what=8732 at once with the element, value and file details.
     */
    public void sendElemFileMessage(String areaId, String epid, String id, String value, String filePath, String resString) {
        Message message = handler.obtainMessage(8732);
        Bundle data = new Bundle();
        data.putString("areaId", areaId);
        data.putString("epid", epid);
        data.putString("val", value);
        data.putString("filepath", filePath);
        data.putString("resString", resString);
        data.putString("id", id);
        message.setData(data);
        message.sendToTarget();
    }

    public String getFamilyName() {
        return eVideoName;
    }

    /**
     * The nickname stored for an etype in deviceRecords, or null.
     */
    public String getElemNickname(String id) {
        String nick = null;
        if (id != null) {
            DeviceType deviceType = findDeviceRecord(id);
            if (deviceType != null) {
                nick = deviceType.getNickname();
            }
        }
        return nick;
    }

    /**
     * Queues what=8723; parked until ready.
     */
    public void sendRosterRequest(String nid, String did) {
        Message message = handler.obtainMessage(8723);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Queues what=8708 for an area; parked until ready.
     */
    public void sendAreaMessage(String nid, String did, String areaId) {
        Message message = handler.obtainMessage(8708);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        data.putString("areaId", areaId);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Posts what=8739 at once with the scene and file details.
     */
    public void sendSceneFile(String sceneSetId, String sceneId, String filePath, String resString) {
        Message message = handler.obtainMessage(8739);
        Bundle data = new Bundle();
        data.putString("scesetId", sceneSetId);
        data.putString("scenceId", sceneId);
        data.putString("filepath", filePath);
        data.putString("resString", resString);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Removes the condition and uploads the file again; an unknown id still triggers the upload.
     */
    public void removeCondition(String id) {
        conditions.remove(id);
        uploadConditions();
    }

    /**
     * Queues what=8726; parked until ready.
     */
    public void requestDeviceSync(String nid, String did) {
        Message message = handler.obtainMessage(8726);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Uses the current gateway ids. "study" "1" starts learning, and stopStudy sends "0" through
     * the same what=8725.
     */
    public void startStudy(String nid, String did, String epid) {
        Message message = handler.obtainMessage(8725);
        Bundle data = new Bundle();
        data.putString("nid", gatewayId);
        data.putString("did", deviceDid);
        data.putString("epid", epid);
        data.putString("study", "1");
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * True when no store exists yet.
     */
    public boolean isConfirmed() {
        return xmlStore != null ? xmlStore.isConfirmed(gatewayId) : true;
    }

    public DeviceRef getCondition(String key) {
        return !conditions.containsKey(key) ? null : (DeviceRef) conditions.get(key);
    }

    /**
     * Returns the live list, which parseUsrPwr clears and refills in place.
     */
    public List getBlacklistAreas() {
        return blacklistAreas;
    }

    /**
     * Queues what=8707; parked until ready.
     */
    public void requestDeviceInfo(String nid, String did) {
        Message message = handler.obtainMessage(8707);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    public void stopStudy(String nid, String did, String epid) {
        Message message = handler.obtainMessage(8725);
        Bundle data = new Bundle();
        data.putString("nid", gatewayId);
        data.putString("did", deviceDid);
        data.putString("epid", epid);
        data.putString("study", "0");
        message.setData(data);
        message.sendToTarget();
    }

    public AreaDetail getGroup(String gid) {
        return findGroup(gid);
    }

    /**
     * Rebuilds the whole model from the current record's stored user and device XML. Under
     * floorMap it clears the model, reads the device evideo, reactor, privilege and ipc sections,
     * then the floors, scenes, initMemory, alarms and app section, then the initial states.
     * Privilege comes before floors and scenes so blacklisted areas and sets drop out, and the app
     * section comes last because favorites resolve against the built maps. A missing record or
     * user XML returns before anything is cleared.
     */
    public void parseUsrXml() {
        LogUtils.debug(TAG, "Parser: Parser Usr XML Start");
        org.c.b.g parser = new org.c.b.g();
        try {
            if (xmlStore == null) {
                xmlStore = new NodeDataStore(context);
            }
            DeviceRecord record = getCurrentRecord();
            if (record == null) {
                LogUtils.warning(TAG, "Parser: record is null!!! End !!!");
                return;
            }
            String usrXML = xmlStore.getUserXml(record.nid);
            if (usrXML == null) {
                LogUtils.warning(TAG, "Parser: usrXML is null!!! End!!! nid = " + record.nid);
                return;
            }
            LogUtils.debug(TAG, "Parser: Lock FloorMap");
            synchronized (floorMap) {
                LogUtils.debug(TAG, "Parser: Reset Mem");
                resetMemory();
                LogUtils.debug(TAG, "Parser: Load DeviceXML ");
                String devXML = xmlStore.getDeviceXml(record.nid);
                parseDoorBell(devXML);
                parseSceneElemInfo(devXML);
                parsePrivilege(devXML);
                parseIpcPwr(devXML);
                LogUtils.debug(TAG, "Parser: Load UsrXML ");
                org.c.j root = parser.a(new StringReader(usrXML)).c();
                LogUtils.debug(TAG, "Parser: Parser Home Info");
                parseFloors(root.f("home"));
                // A broken scenes section is logged and the parse carries on without scenes.
                try {
                    LogUtils.debug(TAG, "Parser: Parser 平台自定义场景");
                    parseScenes(root.f("scenes"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    LogUtils.error(TAG, "Parser: PARSER XML 自定义场景 ERROR");
                }
                initMemory();
                try {
                    LogUtils.debug(TAG, "Parser: Parser Alarms Info");
                    parseAlarms(root.f("alarms"));
                } catch (Exception e3) {
                    e3.printStackTrace();
                    LogUtils.error(TAG, "Parser: PARSER XML Alarms ERROR");
                }
                try {
                    LogUtils.debug(TAG, "Parser: Parser App Info");
                    parseApp(root.f("app"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                    LogUtils.error(TAG, "Parser: PARSER XML App ERROR");
                }
                try {
                    sendInitialStatus();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // ready, the data-ready event and the state request are only reached when nothing
                // above threw out of the try.
                ready = true;
                DeviceRecord currentRecord = getCurrentRecord();
                if (currentRecord != null) {
                    EventDispatcher2.getInstance().notifyDataReady(currentRecord.nid, currentRecord.did);
                }
                if (smartService != null) {
                    sendElemList(gatewayId, deviceDid, null, null, new ArrayList(elemMap.keySet()));
                }
            }
        } catch (org.c.g e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Queues what=8709; parked until ready.
     */
    public void setSceneNicknameAsync(String nid, String did) {
        Message message = handler.obtainMessage(8709);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Runs when the conf was not downloaded, so the stored device XML is used. Without a user XML
     * the device XML is copied as the first one; otherwise the two are merged again when the
     * stored hash is missing or differs from confHash. It then makes the same requests as after a
     * successful download.
     */
    @Override
    public void onConfDownloadFailure(String nid, String did, String url) {
        LogUtils.debug(TAG, "2. Conf File Download Failure, The DeviceXML is Newst");
        if (xmlStore == null) {
            xmlStore = new NodeDataStore(context);
        }
        String userXml = xmlStore.getUserXml(nid);
        String confXml = xmlStore.getDeviceXml(nid);
        if (userXml == null) {
            LogUtils.debug(TAG, "2.  The User XML is not exist,Create it by copy deviceXML. nid = " + nid);
            xmlStore.saveUserXml(nid, confXml, null);
        } else {
            LogUtils.debug(TAG, "2.  The User XML exist");
            String xmlHash = xmlStore.getConfHash(nid);
            if (xmlHash == null || !xmlHash.equals(confHash)) {
                LogUtils.debug(TAG, "2.  The User XML is Old , Merge DeviceXML And UsrXML");
                mergeUserXml(context, gatewayId);
            }
        }
        LogUtils.debug(TAG, "2. Request Usr Pri Data");
        smartService.requestPrivateData(gatewayId, username);
        smartService.requestPrivateData(gatewayId, null);
        smartService.requestUserConfig(gatewayId, deviceDid, null);
        LogUtils.debug(TAG, "2. Notify Update UsrXML");
        handler.sendEmptyMessage(8722);
        xmppManager.getPresence(null);
        xmppManager.syncData();
    }

    /**
     * Local setting first; otherwise one action batch over XMPP, or 3 when there is no current
     * record.
     */
    public int addDeviceRecordTo(String epid, String oid, String value) {
        if (LocalDeviceManager.getInstance(context).sendSetting(epid, oid, value)) {
            return 0;
        }
        DeviceRecord record = getCurrentRecord();
        if (record == null) {
            return 3;
        }
        List actions = new ArrayList<>();
        ActionItem item = new ActionItem();
        item.setOid(oid);
        item.setEpid(epid);
        item.setValue(value);
        actions.add(item);
        return xmppManager.sendSceneList(record.nid, record.did, null, null, actions);
    }

    /**
     * Queues what=8729 with an empty bundle; parked until ready.
     */
    public void updateElemState() {
        Message message = handler.obtainMessage(8729);
        message.setData(new Bundle());
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Blocks the calling thread, checking once a second until XMPP has a ticket, then loads the
     * stored conf hash and downloads the conf with it. With no record while the roster is not
     * loaded, it sleeps a second and fetches the URL again, which leads back here.
     */
    @Override
    public void onConfUrlSuccess(String confUrl) {
        LogUtils.debug(TAG, "1. Get Conf URL Success");
        DeviceRecord record = getCurrentRecord();
        if (record != null) {
            // Wait for the XMPP ticket, asking for a new one after 20 tries
            while (xmppManager == null || xmppManager.getTicket() == null) {
                LogUtils.debug(TAG, "1. Ticket is wait.");
                ticketWaitCount++;
                // The counter persists across calls and resets after passing 20, so a missing
                // ticket triggers a sync about every 21 seconds.
                if (ticketWaitCount > 20) {
                    ticketWaitCount = 0;
                    if (xmppManager != null && xmppManager.getTicket() == null) {
                        xmppManager.syncData();
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (xmlStore == null) {
                xmlStore = new NodeDataStore(context);
            }
            confHash = xmlStore.getConfHash(record.nid);
            LogUtils.debug(TAG, "1. Url load success, loading conf file...; confHash = " + confHash
                    + "; record.uid = " + record.nid);
            ConfigManager.getInstance(context).downloadFile(confUrl, confHash, record.nid);
            return;
        }
        if (!rosterLoaded) {
            LogUtils.warning(TAG, "1. Smart GW LIST is NULL!! --REPEAT--");
            try {
                new Thread();
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            ConfigManager.getInstance(context).fetchSmartConfUrl();
            LogUtils.debug(TAG, "1. Request URL Repeat");
        }
    }

    public void saveShowValue(String eleName, String value) {
        xmlStore.saveShowValue(gatewayId, eleName, value);
    }

    public String fetchRangeValue(String eleName, String value) {
        return xmlStore.getRangeValue(gatewayId, eleName, value);
    }

    @Override
    public void onStudyStart() {
        connectionState = 1;
    }

    @Override
    public void onConfUrlFail(String detail) {
        LogUtils.error(TAG, "1. Get Conf URL Fail, THE WEB SERVICE IS FAIL, TELL JORDAN...");
    }

    /**
     * Posts what=8730 at once with the area and file details.
     */
    public void sendAreaResource(String areaId, String filePath, String resString) {
        Message message = handler.obtainMessage(8730);
        Bundle data = new Bundle();
        data.putString("areaId", areaId);
        data.putString("filepath", filePath);
        data.putString("resString", resString);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * The last roster element of the area with that epid wins; an unknown area gives null.
     */
    public Element findElemInList(String areaId, String epid) {
        Element elem = null;
        if (rosterElems.containsKey(areaId)) {
            List list = (List) rosterElems.get(areaId);
            if (list != null && list.size() > 0) {
                for (Element curElem : (List<Element>) list) {
                    if (curElem.getEpid() != null && curElem.getEpid().equals(epid)) {
                        elem = curElem;
                    }
                }
            }
        }
        return elem;
    }

    @Override
    public void onStudyProgress() {
        connectionState = 2;
    }

    public void saveLockPwdValue(String pwdValue) {
        xmlStore.saveLockPwd(gatewayId, pwdValue);
    }

    /**
     * Posts what=8731 at once with the element and file details.
     */
    public void sendFileResource(String epid, String filePath, String resString) {
        Message message = handler.obtainMessage(8731);
        Bundle data = new Bundle();
        data.putString("epid", epid);
        data.putString("filepath", filePath);
        data.putString("resString", resString);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * areaId has no effect; the lookup is findElem by epid.
     */
    public Element getElemById(String areaId, String epid) {
        return epid == null ? null : findElem(epid);
    }

    public String getLockPwdValue() {
        return xmlStore.getLockPwd(gatewayId);
    }

    public String getL514ShowValue(String tag) {
        return xmlStore.getShowValue(gatewayId, tag);
    }

    /**
     * Sets an area's icon. It needs an id and one of the two icon fields, and stores both as
     * given.
     */
    public void setGroupIcon(String id, String iconPath, String iconName) {
        if (id != null && (iconPath != null || iconName != null)) {
            AreaDetail group = getGroup(id);
            if (group != null) {
                group.setIconPath(iconPath);
                group.setIconName(iconName);
                serviceProxy.notifyAreaIconChanged(gatewayId, deviceDid, id, iconPath, iconName);
                scheduleSave();
            } else {
                serviceProxy.notifyAreaIconFailure(gatewayId, deviceDid, id, context.getString(Resources2.Strings.set_icon_failure));
            }
        } else {
            serviceProxy.notifyAreaIconFailure(gatewayId, deviceDid, id, context.getString(Resources2.Strings.set_icon_failure));
        }
    }

    /**
     * The nickname when set, otherwise the name; null for a null or unknown area.
     */
    public String getAreaName(String areaId) {
        String areaName = null;
        if (areaId != null) {
            AreaDetail group = findGroup(areaId);
            if (group != null) {
                areaName = group.getNickname() == null ? group.getName() : group.getNickname();
            }
        }
        return areaName;
    }

    @Override
    public void onStudyDone() {
        connectionState = 0;
    }

    /**
     * Sets an etype's nickname, creating and adding the record when none exists, then notifies and
     * saves.
     */
    public void updateDeviceRecordValue(String type, String name) {
        if (type == null || name == null) {
            return;
        }
        DeviceType deviceType = findDeviceRecord(type);
        if (deviceType != null) {
            LogUtils.debug(TAG, "Update Device Record :" + deviceType.getType());
            deviceType.setNickname(name);
        } else {
            LogUtils.debug(TAG, "Add Device Record :" + type);
            DeviceType newType = new DeviceType(type);
            newType.setNickname(name);
            deviceRecords.add(newType);
        }
        EventDispatcher2.getInstance().notifyDeviceNickChanged(type, name);
        scheduleSave();
    }

    /**
     * Sets an element's icon on anything findElem reaches, storing both fields as given.
     */
    public void setElemIconValue(String epid, String iconPath, String iconName) {
        if (epid == null || (iconPath == null && iconName == null)) {
            serviceProxy.notifyElemIconFailure(gatewayId, deviceDid, epid, context.getString(Resources2.Strings.set_icon_failure));
            return;
        }
        Element elem = findElem(epid);
        if (elem == null) {
            serviceProxy.notifyElemIconFailure(gatewayId, deviceDid, epid, context.getString(Resources2.Strings.set_icon_failure));
        } else {
            elem.setIconPath(iconPath);
            elem.setIconName(iconName);
            serviceProxy.notifyElemIconChanged(gatewayId, deviceDid, epid, iconPath, iconName);
            scheduleSave();
        }
    }

    /**
     * 0 idle, 1 after study start, 2 while in progress.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * The lamp project list stored for nid, or null.
     */
    public List getElemOrderList(String nid) {
        return (List) clampProjects.get(nid);
    }

    /**
     * The current gateway's lamp project with this id, or null.
     */
    public ProjectInfo getProjectInfo(String id) {
        List projects = getElemOrderList(gatewayId);
        if (projects != null && id != null) {
            for (ProjectInfo project : (List<ProjectInfo>) projects) {
                if (id.equals(project.getId())) {
                    return project;
                }
            }
        }
        return null;
    }

    /**
     * Clears a scene's icon; a null scene id or unknown scene reports set_icon_failure.
     */
    public void clearElemIcon(String sceneSetId, String sceneId) {
        if (sceneId == null) {
            serviceProxy.notifySceneIconFailure(sceneSetId, sceneId, null, null, context.getString(Resources2.Strings.set_icon_failure));
            return;
        }
        Scene elem = findScene(sceneSetId, sceneId);
        if (elem != null) {
            elem.setIconPath(null);
            elem.setIconName(null);
            serviceProxy.notifySceneIconChanged(sceneSetId, sceneId, null, null);
            scheduleSave();
        } else {
            serviceProxy.notifySceneIconFailure(sceneSetId, sceneId, null, null, context.getString(Resources2.Strings.set_icon_failure));
        }
    }

    /**
     * An existing record gets both fields as given. A new record gets only the path when a path is
     * given, otherwise only the name.
     */
    public void updateDeviceRecordPair(String type, String iconPath, String iconName) {
        if (type == null || (iconPath == null && iconName == null)) {
            return;
        }
        DeviceType deviceType = findDeviceRecord(type);
        if (deviceType != null) {
            LogUtils.debug(TAG, "Update Device Record :" + deviceType.getType());
            deviceType.setIconPath(iconPath);
            deviceType.setIconName(iconName);
        } else {
            LogUtils.debug(TAG, "Add Device Record :" + type);
            DeviceType newType = new DeviceType(type);
            if (iconPath != null) {
                newType.setIconPath(iconPath);
            } else {
                newType.setIconName(iconName);
            }
            deviceRecords.add(newType);
        }
        EventDispatcher2.getInstance().notifyEtypeIconChanged(type, iconPath, iconName);
        scheduleSave();
    }

    /**
     * Clears an instruction's icon; a null argument or unknown instruction reports
     * set_icon_failure.
     */
    public void clearEtypeIcon(String areaId, String epid, String value) {
        if (epid == null || value == null) {
            serviceProxy.notifyInstructionIconFailure(gatewayId, deviceDid, areaId, epid, value,
                    context.getString(Resources2.Strings.set_icon_failure));
            return;
        }
        DeviceItem item = findInstruction(epid, value);
        if (item != null) {
            item.setIconPath((String) null);
            item.setIconName(null);
            serviceProxy.notifyInstructionIconChanged(gatewayId, deviceDid, areaId, epid, value, null, null);
            scheduleSave();
        } else {
            serviceProxy.notifyInstructionIconFailure(gatewayId, deviceDid, areaId, epid, value,
                    context.getString(Resources2.Strings.set_icon_failure));
        }
    }

    /**
     * Returns false before the model is ready, without a serial or user name, or when the user is
     * listed for that camera. Every other case is allowed, including cameras with no entry.
     */
    public boolean isAllowedUser(String ipcSn) {
        if (!ready) {
            return false;
        }
        if (ipcSn == null) {
            return false;
        }
        if (username == null) {
            return false;
        }
        if (ipcAccounts.containsKey(ipcSn)) {
            for (Iterator iterator = ((List) ipcAccounts.get(ipcSn)).iterator(); iterator.hasNext(); ) {
                String account = (String) iterator.next();
                if (username.equals(account)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onAddCLampPrjFailure(String account, String prjId) {
    }

    @Override
    public void onAddCLampPrjSuccess(String account) {
    }

    @Override
    public void onDelCLampPrjFailure(String code, String account, String prjId) {
    }

    @Override
    public void onDelCLampPrjSuccess(String nid, String prjId) {
    }

    @Override
    public void onGetCLampPrjListFailure(String code, String account) {
    }

    /**
     * A null or empty list does not replace the stored one.
     */
    @Override
    public void onGetCLampPrjListSuccess(String nid, List prjlist) {
        if (clampProjects != null && prjlist != null && prjlist.size() > 0) {
            clampProjects.put(nid, prjlist);
        }
    }

    @Override
    public void onSetCLampPrjFailure(String code, String account, String prjId) {
    }

    @Override
    public void onSetCLampPrjSuccess(String nid, String account) {
    }

    /**
     * Clears an element's icon; a null id or unknown element reports set_icon_failure.
     */
    public void clearElemIconById(String id) {
        if (id == null) {
            serviceProxy.notifyElemIconFailure(gatewayId, deviceDid, id, context.getString(Resources2.Strings.set_icon_failure));
            return;
        }
        Element elem = findElem(id);
        if (elem == null) {
            serviceProxy.notifyElemIconFailure(gatewayId, deviceDid, id, context.getString(Resources2.Strings.set_icon_failure));
        } else {
            elem.setIconPath(null);
            elem.setIconName(null);
            serviceProxy.notifyElemIconChanged(gatewayId, deviceDid, id, null, null);
            scheduleSave();
        }
    }

    /**
     * Clears an area's icon; a null id or unknown area reports set_icon_failure.
     */
    public void clearGroupIcon(String id) {
        if (id == null) {
            serviceProxy.notifyAreaIconFailure(gatewayId, deviceDid, id, context.getString(Resources2.Strings.set_icon_failure));
            return;
        }
        AreaDetail group = getGroup(id);
        if (group != null) {
            group.setIconPath(null);
            group.setIconName(null);
            serviceProxy.notifyAreaIconChanged(gatewayId, deviceDid, id, (String) null, (String) null);
            scheduleSave();
        } else {
            serviceProxy.notifyAreaIconFailure(gatewayId, deviceDid, id, context.getString(Resources2.Strings.set_icon_failure));
        }
    }

    /**
     * Notifies and saves even when no record exists for the type.
     */
    public void clearDeviceRecord(String type) {
        if (type != null) {
            DeviceType deviceType = findDeviceRecord(type);
            if (deviceType != null) {
                LogUtils.debug(TAG, "Update Device Record :" + deviceType.getType());
                deviceType.setIconPath(null);
                deviceType.setIconName(null);
            }
            EventDispatcher2.getInstance().notifyEtypeIconChanged(type, (String) null, (String) null);
            scheduleSave();
        }
    }

    /**
     * Natural String order; a null entry throws.
     */
    public static class StringComparator implements Comparator {
        public int compareStrings(String obj1, String obj2) {
            return obj1.compareTo(obj2);
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareStrings((String) arg0, (String) arg1);
        }
    }

    // Members the screens call

    public void requestSceneSetList(String nid, String did) {
        // Queues what=8715; parked until ready.
        Message message = handler.obtainMessage(8715);
        Bundle data = new Bundle();
        data.putString("nid", nid);
        data.putString("did", did);
        message.setData(data);
        if (ready) {
            message.sendToTarget();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Same path as forwardElemCommand: local scene first, then the scene's instructions as one
     * batch.
     */
    public void executeScene(String nid, String did, String areaId, String sceneId) {
        forwardElemCommand(nid, did, areaId, sceneId);
    }
}
