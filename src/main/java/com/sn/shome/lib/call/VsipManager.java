/*
 * Runs IP-camera video calls over the VSIP engine as one shared instance. It configures and starts
 * the engine, registers SIP accounts against media servers, picks a route for each playback (local
 * IDL url, IML url, or media server) and places the call, then passes call, media, network and
 * registration events on to app listeners. A play request goes requestPlay → requestIpcPlay →
 * dispatchPlay → makeCall; CallState picks the next route, and VsipEventCallback either reports
 * success through onPlayStarted or posts retry and account messages to the handler. The request
 * methods set shared fields (playParams, callState, urlType, playing, localPlay, callEnded,
 * videoReady) that the engine callbacks read back. init() must run before start(), and until
 * start() succeeds almost every request only logs or reports failure.
 */
package com.sn.shome.lib.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.sn.debug.DebugTracer;
import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.messaging.MessageManager;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.EventDispatcher;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.SensorCallbacks;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.telnevio.vsip.VsipCallback;
import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.VsipVersionType;
import org.telnevio.vsip.events.VsipAccountEventArgs;
import org.telnevio.vsip.events.VsipErrorMsgEventArgs;
import org.telnevio.vsip.events.VsipFxoEventArgs;
import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.events.VsipMediaControlEventArgs;
import org.telnevio.vsip.events.VsipMessageStatusEventArgs;
import org.telnevio.vsip.events.VsipMessagingEventArgs;
import org.telnevio.vsip.events.VsipMsrpEventArgs;
import org.telnevio.vsip.events.VsipNetworkEventArgs;
import org.telnevio.vsip.events.VsipNetworkEventTypes;
import org.telnevio.vsip.events.VsipPhoneEventArgs;
import org.telnevio.vsip.events.VsipRegistrationEventArgs;
import org.telnevio.vsip.events.VsipRegistrationEventTypes;
import org.telnevio.vsip.events.VsipSubscriptionEventArgs;
import org.telnevio.vsip.events.VsipTransferEventArgs;
import org.telnevio.vsip.media.VideoShowArgs;
import org.telnevio.vsip.media.VoiceVideoEngine;
import org.telnevio.vsip.media.VsipMediaType;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.model.AudioCode;
import org.telnevio.vsip.model.VideoCode;
import org.telnevio.vsip.model.VsipHistoryLog;
import org.telnevio.vsip.service.impl.VsipAccountService;
import org.telnevio.vsip.service.impl.VsipConfigurationService;
import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.service.impl.VsipTempConfigService;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.sip.VsipInviteState;

/**
 * Listens to several app hubs at once. The constructor registers this instance with
 * ServiceEventHub, ConnectionListenerHub, NetworkEvents and EventDispatcher, so hub events reach
 * it through onService, onConnectFailure, onDBNmaInfoRefresh, onDBNmaInfoRefreshFailure,
 * onWifiChanged and onMegaphoneRequest.
 */
public class VsipManager implements ManagedComponent, ServiceEvents.ServiceListener, ConnectionEvents.NmaInfoListener,
        ConnectionEvents.ConnectListener, CallbackRegistry.PlayListener, SensorCallbacks.DeviceFlagListener {

    /**
     * Created lazily by getInstance. Later calls never replace it, so the context passed first is
     * the one every method uses.
     */
    private static VsipManager instance = null;
    static final String TAG = VsipManager.class.getCanonicalName();
    /**
     * Chosen once, when the class is loaded, and handed to the engine in init(). A restart through
     * stopEngine therefore reuses the same local UDP port.
     */
    private static final Integer udpPort = randomUdpPort();
    /**
     * SIP code from the latest registration callback. Every account-login notification carries it.
     */
    private int sipCode;
    /**
     * Account most recently built by addAccount. Login notifications report it whether or not
     * registration succeeded.
     */
    private Account account;
    /**
     * Result of the last account-service addAccount call; 0 is treated as success there. It is
     * also reported in account-login notifications.
     */
    private int accountCode;
    /**
     * Remote video surface, captured in onRemoteViewAdded. It is passed to listeners with the
     * play-started and size notifications.
     */
    private SurfaceView remoteView;
    public HeadsetReceiver headsetReceiver;
    VsipEngine engine;
    VsipSipService sipService;
    /**
     * Session handle taken from VsipAVSession.getInstance() in start(). makeCall places calls
     * through it, so it stays null until the engine has started.
     */
    private VsipAVSession avSession;
    /**
     * Route state for the current playback. requestPlay and requestIpcPlay replace it, and the
     * error callbacks read it to decide whether to retry.
     */
    CallState callState;
    /**
     * Identifies the current playback. Most control requests act only when their did and subDid
     * match this object case-insensitively.
     */
    PlayParams playParams;
    /**
     * True only after engine.start() has succeeded, until stopEngine restarts the engine. Most
     * public requests check it first.
     */
    private boolean started;
    /**
     * Device records that queueDetectIml holds back while the engine is not started. Access is
     * synchronized on the list itself.
     */
    List<DeviceRecord> pendingStatuses;
    private MessageManager playHelper;
    /**
     * Counter that gives each added account its client id. addAccount pre-increments it, so the
     * first id is 1; ids are never reused, even after accounts are cleared.
     */
    private int clientAccountId;
    /**
     * Route of the call attempt in progress. Callers must set it before makeCall, because
     * setupEncrypt reads it. It also decides which statistics are updated and which tag getUrlTag
     * reports; NullUrl marks an attempt that was given up.
     */
    private JsonKeys.UrlType urlType;
    /**
     * True while a call to the device's local IDL url is in progress. It stops requestIpcPlay from
     * trying the local url twice, and it makes callbackErrorMsg retry on any error.
     */
    private boolean localPlay;
    /**
     * Follows the engine's CONNECTED and DISCONNECTED network events. Play requests fail at once
     * with a network-disabled message while it is false.
     */
    private boolean networkUp;
    /**
     * Set when playback is stopped locally or ended by the far side. It keeps onInviteTerminated
     * from reporting the end twice and lets onDBNmaInfoRefresh drop a late refresh result.
     */
    boolean callEnded;
    /**
     * Cleared when the engine reports createAudioSourceFailed. While it is false, the speaker is
     * not unmuted; makeCall and requestPlay set it back to true, and makeCall also re-initializes
     * the voice engine.
     */
    private boolean voiceOk;
    boolean playing;
    /**
     * Maintained by HeadsetReceiver. While it is true, setSpeakerOn always switches the
     * loudspeaker off, whatever it is asked.
     */
    private boolean headsetConnected;
    /**
     * Set by mapSipError for "Caller offline" and "Caller not found". It suppresses the failure
     * report, and the next finished call or successful registration resumes the play attempt.
     */
    boolean callerOffline;
    /**
     * Ring of the last six incoming frame-rate samples; -1 marks an empty slot. frameIndex is the
     * slot written last and wraps from 5 back to 0.
     */
    private int[] frameRates;
    private int frameIndex;
    /**
     * Counts video-statistics callbacks so that signal and bitrate messages are sent only on every
     * second sample.
     */
    private int frameCount;
    /**
     * Number of consecutive samples with an incoming frame rate of 0. Any non-zero sample resets
     * it.
     */
    private int blackFrameCount;
    /**
     * Id of the thread that called start(). requestIpcPlay and requestStopPlay compare the current
     * thread against it. It holds 1 until start() succeeds.
     */
    private long mainThreadId;
    /**
     * Wall-clock time in ms when the remote view appeared, or 0 when no call is up.
     * onInviteTerminated uses it to tell an early hang-up from a running stream.
     */
    private long callStartTime;
    /**
     * Set once the engine has reported a video size. Outgoing playback is reported as started only
     * when both the remote view and this flag are present.
     */
    boolean videoReady;
    /**
     * Set by setPlayoutEnabled(false). While it is true, requestMegaphone leaves audio playout as
     * it is.
     */
    private boolean megaphoneOff;
    /**
     * All cross-thread work is posted here as numbered messages. Several methods rely on
     * removeMessages and delayed sends on this handler.
     */
    final Handler handler;
    /**
     * Only one IML-detection thread runs at a time. startDetectImlTask replaces this field only
     * when the previous thread has finished.
     */
    private Thread detectThread;
    Context context;
    SmartService smartService;
    ListenerRegistry notifier;
    AccountControl accounts;

    /**
     * Private; instances come only from getInstance. The constructor sets every flag to its idle
     * value, finds the SmartService and registers with the event hubs, so a new instance starts
     * receiving hub callbacks at once.
     */
    private VsipManager(Context appContext) {
        started = false;
        pendingStatuses = new ArrayList();
        playHelper = null;
        clientAccountId = 0;
        urlType = JsonKeys.UrlType.MSLUrl;
        localPlay = false;
        networkUp = true;
        callEnded = false;
        voiceOk = true;
        playing = false;
        headsetConnected = false;
        callerOffline = false;
        // Six frame-rate slots. The loop below marks slots 1 to 5 empty and leaves slot 0 at 0, so
        // getSignalList first returns a single 0 sample.
        frameRates = new int[6];
        frameIndex = -1;
        frameCount = 1;
        blackFrameCount = 0;
        mainThreadId = 1L;
        callStartTime = 0L;
        videoReady = false;
        megaphoneOff = false;
        // The handler holds this manager and is built before any hub registration, so messages
        // posted from early callbacks have a target.
        handler = new CallMessageHandler(this);
        detectThread = null;
        context = appContext;
        // When the context is the SmartService itself it is used directly; otherwise the
        // application's service is used, and onService may replace it later.
        if (appContext instanceof SmartService) {
            smartService = (SmartService) appContext;
        } else {
            smartService = VhomeApplication.getInstance().getSmartService();
        }
        playHelper = MessageManager.getInstance(appContext);
        ServiceEventHub.getInstance().register(this);
        ConnectionListenerHub.getInstance().addListener(this);
        notifier = ListenerRegistry.getInstance();
        NetworkEvents.getInstance().register(this);
        EventDispatcher.getInstance().register(this);
        accounts = new AccountControl();
        for (int i = 1; i < frameRates.length; i++) {
            frameRates[i] = -1;
        }
    }

    /**
     * Restarts the engine. Only when engine.stop() reports success does it drop all accounts, run
     * init() and start() again. If stop fails, nothing else changes and started stays true.
     */
    final void stopEngine() {
        if (engine != null) {
            boolean flag = engine.stop();
            LogUtils.debug(TAG, (new StringBuilder("IPC vsip stop : ")).append(flag).toString());
            if (flag) {
                // Must be cleared before start(), which returns early while started is true.
                started = false;
                releaseAccounts();
                init();
                start();
            }
        }
    }

    /**
     * Registers for headset plug broadcasts so that setSpeakerOn can keep the loudspeaker off
     * while a headset is connected. When context is null the receiver is created but never
     * registered.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.HEADSET_PLUG");
        if (context != null) {
            context.registerReceiver(headsetReceiver, intentfilter);
        }
    }

    /**
     * Places the IML-route call. The callee is the device record's imlUrl and the user name is
     * parsed from nid, falling back to the whole nid. The payload map comes from the current
     * callState. Without a map no call is made: failure is reported and a device-info refresh is
     * requested.
     */
    private void makeCallForPlay() {
        if (playParams.nid == null) {
            ListenerRegistry.getInstance().notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                    context.getString(Resources2.Strings.loc_play_failure));
        }
        String userName = com.sn.shome.lib.utils.StringUtils.parseName(playParams.nid);
        if (userName == null || userName.trim().length() == 0) {
            userName = playParams.nid;
        }
        // Set before makeCall so that setupEncrypt turns on RTP encryption and applies the payload
        // map for this route.
        urlType = JsonKeys.UrlType.IMLUrl;
        String callee = callState.getRecord().imlUrl;
        String map = getDeviceMap(playParams.did);
        // A map that is null, empty or only spaces counts as missing.
        if (map != null && map.trim().length() > 0) {
            makeCall(null, callee, VsipMediaType.video, getIdentity(), playParams.resId, userName, map);
            return;
        }
        LogUtils.debug(TAG, "IPC makecall map = null.");
        DebugTracer.getInstance().trace("Vsip", "IPC makecall map = null.");
        ListenerRegistry.getInstance().notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                context.getString(Resources2.Strings.loc_play_failure));
        // The refresh answers through onDBNmaInfoRefresh or onDBNmaInfoRefreshFailure, which
        // continue or end this play attempt.
        if (smartService != null && playParams.nid != null) {
            smartService.refreshNmaInfo(playParams.nid, playParams.did, null);
        }
    }

    /**
     * Forwards to calculateSignalLevel for the given manager without adding any logic.
     */
    static int access$6900(VsipManager vsipmanager, List list) {
        return vsipmanager.calculateSignalLevel(list);
    }

    /**
     * Averages the collected frame rates (leaving out the highest and lowest sample when there are
     * more than three) and maps the result to a signal level from 0 to 5.
     */
    int calculateSignalLevel(List list) {
        // An empty or null list gives level 0 at once. The average uses integer division, so
        // fractions are dropped before the level is looked up.
        int level = 0;
        if (list != null && list.size() > 0) {
            int size = list.size();
            int average;
            // Worked example: samples [4, 9, 5, 6, 1] give max index 1 and min index 4. The
            // remaining 4 + 5 + 6 = 15 is divided by 3, giving 5, which is level 3.
            if (list.size() > 3) {
                int minIndex = 0;
                int maxIndex = 0;
                for (int j = 1; j < list.size(); j++) {
                    if (((Integer) list.get(maxIndex)).intValue() < ((Integer) list.get(j)).intValue())
                        maxIndex = j;
                    if (((Integer) list.get(minIndex)).intValue() > ((Integer) list.get(j)).intValue())
                        minIndex = j;
                }

                // The min and max indexes can only be equal when every sample has the same value.
                // That value is then the average, which also avoids counting one index twice.
                if (minIndex == maxIndex) {
                    average = ((Integer) list.get(maxIndex)).intValue();
                } else {
                    int sum = 0;
                    for (int k = 0; k < size; k++)
                        sum = k != minIndex && k != maxIndex ? ((Integer) list.get(k)).intValue() + sum : sum;

                    average = sum / (size - 2);
                }
            } else {
                // With one to three samples, every sample is averaged. For example, [2, 3] gives 5
                // / 2 = 2, which is level 2.
                int sum = 0;
                for (int k = 0; k < size; k++)
                    sum += ((Integer) list.get(k)).intValue();

                average = sum / size;
            }
            // Average to level: 0 gives 0, 1 gives 1, 2–3 give 2, 4–6 give 3, 7–8 give 4, and 9 or
            // more give 5. A negative average leaves the level at 0.
            switch (average) {
                case 0:
                    break;
                case 1:
                    level = 1;
                    break;
                case 2:
                case 3:
                    level = 2;
                    break;
                case 4:
                case 5:
                case 6:
                    level = 3;
                    break;
                case 7:
                case 8:
                    level = 4;
                    break;
                case 9:
                case 10:
                    level = 5;
                    break;
                default:
                    if (average > 10)
                        level = 5;
                    break;
            }
            LogUtils.debug(TAG, (new StringBuilder("IPC signals result = ")).append(level).toString());
            // A level of 0 with more than four samples clears the ring, so later readings are not
            // pulled down by a run of zero frame rates.
            if (level == 0 && list.size() > 4)
                resetSignals();
        }
        return level;
    }

    /**
     * Returns null for a null context, even when an instance already exists. Otherwise it returns
     * the one shared instance and creates it on the first call.
     */
    public static VsipManager getInstance(Context appContext) {
        if (appContext == null) {
            return null;
        }
        if (instance == null) {
            Log.e(TAG, "vsipManager.create ");
            instance = new VsipManager(appContext);
        }
        return instance;
    }

    /**
     * Builds the short route tag sent with login notifications. For the local route it tells
     * whether the device is registered as local; for the IML route it tells whether the device is
     * behind NAT and on the phone's /24. For example, an IML call to a NAT-bound device on the
     * same subnet gives "iiml-3". A null type, or a route without callState, gives "--".
     */
    private String getUrlTag(JsonKeys.UrlType type) {
        String tag;
        if (type == null) {
            tag = "--";
        } else if (type == JsonKeys.UrlType.IDLUrl) {
            if (callState != null) {
                DeviceRecord record = callState.getRecord();
                if (LocalDeviceManager.getInstance(context).isLocalDevice(record.did)) {
                    tag = "loc-1";
                } else {
                    tag = "loc-2";
                }
            } else {
                tag = "loc";
            }
        } else if (type == JsonKeys.UrlType.IMLUrl) {
            if (callState != null) {
                DeviceRecord record = callState.getRecord();
                if (callState.isBehindNat()) {
                    tag = isSameSubnet(record.imlUrl) ? "iiml-3" : "iiml-4";
                } else {
                    tag = "ciml-5";
                }
            } else {
                tag = "--";
            }
        } else if (type == JsonKeys.UrlType.MSLUrl) {
            tag = "msl-6";
        } else {
            tag = "--";
        }
        return tag;
    }

    /**
     * Cancels the pending 24608 message that makeCall posted, marks video as ready, and passes the
     * current remote surface with its size to listeners.
     */
    private void notifyVideoSize(int width, int height) {
        handler.removeMessages(24608);
        videoReady = true;
        notifier.notifyRemoteViewSize(remoteView, width, height);
    }

    /**
     * Sends a new H264 size and bitrate to the engine and applies it with set_video_codec. A width
     * or height of zero or less only logs a warning. For example, (720, 576, -1) keeps the
     * configured H264 bitrate and sets the resolution string "720x576".
     */
    private void updateVideoCodec(int width, int height, int bitrate) {
        if (width <= 0 || height <= 0)
            LogUtils.warning(TAG, "IPC Video size <=  0");
        else {
            VsipConfigurationService vsipconfigurationservice = engine.getConfigurationService();
            // A negative bitrate means "keep the bitrate the configuration already holds for
            // H264".
            if (bitrate < 0)
                bitrate = vsipconfigurationservice.getVideoBitrate("H264");
            if (vsipconfigurationservice != null) {
                LogUtils.warning(TAG, (new StringBuilder("-------------- vcs.updateVideoCodec w:")).append(width).append("   h:").append(height).append("   b:").append(bitrate).toString());
                vsipconfigurationservice.updateVideoCodec("H264", String.valueOf(bitrate), width + "x" + height);
                VsipEngine.set_video_codec();
            }
        }
    }

    /**
     * Tries the next route for a playback. CallState.nextUrlKind decides the route: IDL calls the
     * device's local url directly, IML goes through makeCallForPlay, and MSL needs a registered
     * account on the media server. When no route is left, or the kind is not recognized, it posts
     * 24582 and reports failure. Failures are reported as record-play failures when
     * params.recordFile is set, and as live-play failures otherwise.
     */
    void dispatchPlay(CallState state, PlayParams params) {
        if (!networkUp) {
            notifier.notifyPlayFailure(params.nid, params.did, params.subDid,
                    context.getString(Resources2.Strings.ipc_network_disabled));
            notifier.notifyRecordPlayFailure(params.nid, params.did, params.subDid, params.recordFile,
                    context.getString(Resources2.Strings.ipc_network_disabled));
        } else {
            // Each call moves the route state forward. For a non-shared device, the first call
            // returns the preferred route and later calls return MSL only when MSL was not
            // preferred; a shared playback gets MSL once and then null.
            DeviceRecord.UrlKind urlkind = state.nextUrlKind();
            if (urlkind == null && params != null) {
                LogUtils.debug(TAG, "nextMakeCall url = null");
                DebugTracer.getInstance().trace("Vsip", "nextMakeCall url = null");
                Message message = handler.obtainMessage(24582);
                handler.sendMessage(message);
                // A missing map means the device info may be stale, so a refresh is requested in
                // addition to the failure report.
                if (params.map == null)
                    smartService.refreshNmaInfo(params.nid, params.did, null);
                if (params.recordFile == null) {
                    notifier.notifyPlayFailure(params.nid, params.did, params.subDid,
                            context.getString(Resources2.Strings.loc_play_failure));
                } else {
                    notifier.notifyRecordPlayFailure(params.nid, params.did, params.subDid, params.recordFile,
                            context.getString(Resources2.Strings.loc_play_failure));
                }
            } else {
                // Routes chosen here never count as the local attempt. Only requestIpcPlay sets
                // localPlay.
                localPlay = false;
                if (urlkind == DeviceRecord.UrlKind.IDL_URL) {
                    urlType = JsonKeys.UrlType.IDLUrl;
                    makeCall(null, state.getRecord().idlUrl, VsipMediaType.video, getIdentity(), params.resId, null, null);
                } else if (urlkind == DeviceRecord.UrlKind.IML_URL) {
                    urlType = JsonKeys.UrlType.IMLUrl;
                    // The fixed media-server account is looked up only to report whether it is
                    // registered; the IML call itself uses no account.
                    Account serverAccount = accounts.getAccount("media.example:5656");
                    notifier.notifyAccountLogin(account, serverAccount != null, sipCode, accountCode, "100 Try Play",
                            getUrlTag(JsonKeys.UrlType.IMLUrl));
                    makeCallForPlay();
                } else if (urlkind == DeviceRecord.UrlKind.MSL_URL) {
                    Account serverAccount;
                    // A shared playback registers with the server given in the share information.
                    // An own device uses the mslUrl stored in its record.
                    if (state.share)
                        serverAccount = accounts.getAccount(params.mslServer);
                    else
                        serverAccount = accounts.getAccount(state.getRecord().mslUrl);
                    urlType = JsonKeys.UrlType.MSLUrl;
                    notifier.notifyAccountLogin(account, serverAccount != null, sipCode, accountCode, "100 Try Play",
                            getUrlTag(JsonKeys.UrlType.MSLUrl));
                    // An MSL call needs a registered account on that server. Without one, the else
                    // branch below asks for registration and reports failure.
                    if (serverAccount != null) {
                        String map = params.map;
                        // A map passed in with the request takes priority; otherwise the map from
                        // the device record is used, and a blank one ends the attempt here.
                        if (params.map == null) {
                            map = getDeviceMap(params.did);
                            if (map == null || map.trim().length() <= 0) {
                                LogUtils.debug(TAG, "IPC makecall map = null.");
                                DebugTracer.getInstance().trace("Vsip", "IPC makecall map = null.");
                                ListenerRegistry.getInstance().notifyPlayFailure(params.nid, params.did, params.subDid,
                                        context.getString(Resources2.Strings.loc_play_failure));
                                if (smartService != null && params.nid != null)
                                    smartService.refreshNmaInfo(params.nid, params.did, null);
                                return;
                            }
                        }
                        if (params.nid == null) {
                            ListenerRegistry.getInstance().notifyPlayFailure(params.nid, params.did, params.subDid,
                                    context.getString(Resources2.Strings.loc_play_failure));
                        }
                        // The callee and the user name are both the name parsed from nid, falling
                        // back to the whole nid when parsing gives nothing.
                        String callee = com.sn.shome.lib.utils.StringUtils.parseName(params.nid);
                        if (callee == null || callee.trim().length() == 0)
                            callee = params.nid;
                        makeCall(serverAccount, callee, VsipMediaType.video, getIdentity(), params.resId, callee, map);
                    } else {
                        // NullUrl marks the attempt as given up, so later url tags and statistics
                        // don't count it as an MSL try.
                        urlType = JsonKeys.UrlType.NullUrl;
                        // Posts 24578 with the server as obj, the same message the other account
                        // requests use. It also starts IML detection for the device while the
                        // failure is reported.
                        Message message = handler.obtainMessage(24578);
                        message.obj = state.getRecord().mslUrl;
                        handler.sendMessage(message);
                        if (params != null)
                            detectIml(DeviceManager.getInstance(context).getNmaInfo(params.did));
                        if (networkUp) {
                            if (params.recordFile == null) {
                                ListenerRegistry.getInstance().notifyPlayFailure(params.nid, params.did, params.subDid,
                                        context.getString(Resources2.Strings.vsip_request_account));
                            } else {
                                ListenerRegistry.getInstance().notifyRecordPlayFailure(params.nid, params.did,
                                        params.subDid, params.recordFile,
                                        context.getString(Resources2.Strings.vsip_request_account));
                            }
                        } else if (params.recordFile == null) {
                            ListenerRegistry.getInstance().notifyPlayFailure(params.nid, params.did, params.subDid,
                                    context.getString(Resources2.Strings.ipc_network_disabled));
                        } else {
                            notifier.notifyRecordPlayFailure(params.nid, params.did, params.subDid, params.recordFile,
                                    context.getString(Resources2.Strings.ipc_network_disabled));
                        }
                    }
                } else {
                    Message message1 = handler.obtainMessage(24582);
                    handler.sendMessage(message1);
                    if (params.recordFile == null) {
                        notifier.notifyPlayFailure(params.nid, params.did, params.subDid,
                                context.getString(Resources2.Strings.loc_play_failure));
                    } else {
                        notifier.notifyRecordPlayFailure(params.nid, params.did, params.subDid, params.recordFile,
                                context.getString(Resources2.Strings.loc_play_failure));
                    }
                }
            }
        }
    }

    static void access$7400(VsipManager vsipmanager, CallState callstate, PlayParams playparams) {
        vsipmanager.dispatchPlay(callstate, playparams);
    }

    /**
     * Shared entry for every outgoing call. It resets signal statistics and flags, ends any calls
     * still active, re-initializes the voice engine after an earlier audio failure, then checks
     * its inputs. callee, identity and resId must be non-blank and mediaType non-null;
     * callAccount, userName and map may be null, which the local route relies on. Invalid input
     * reports both a play and a record-play failure when playParams exists.
     */
    private void makeCall(Account callAccount, String callee, VsipMediaType mediaType, String identity, String resId,
            String userName, String map) {
        resetSignals();
        callEnded = false;
        megaphoneOff = false;
        // Existing sessions are ended first, with their audio playout stopped, so only one call at
        // a time uses the media engine.
        if (getActiveSessionCount() > 0) {
            setPlayoutEnabled(false);
            VsipAVSession.endAllCalls();
            LogUtils.debug(TAG, "IPC endAllCalls and start other call.");
        }
        if (!voiceOk && VsipSipService.mVoiceVideoEngine != null) {
            voiceOk = true;
            VsipSipService.mVoiceVideoEngine.initVOE();
            LogUtils.debug(TAG, "IPC mVsipSipService.mVoiceVideoEngine.initVOE()");
        }
        long threadId = Thread.currentThread().getId();
        LogUtils.debug(TAG, (new StringBuilder("IPC Pid = ")).append(threadId).toString());
        LogUtils.debug(TAG, (new StringBuilder("IPC account = ")).append(callAccount == null ? null : callAccount.username).toString());
        LogUtils.debug(TAG, (new StringBuilder("IPC callee = ")).append(callee).toString());
        LogUtils.debug(TAG, (new StringBuilder("IPC identity = ")).append(identity).toString());
        LogUtils.debug(TAG, (new StringBuilder("IPC resid = ")).append(resId).toString());
        LogUtils.debug(TAG, (new StringBuilder("IPC username ")).append(userName).append("  map : ").append(map).toString());
        if (callee != null && !"".equals(callee.trim()) && mediaType != null && identity != null
                && !"".equals(identity.trim()) && resId != null && !"".equals(resId.trim())) {
            // Posts 24608 with a 75-second delay. notifyVideoSize, onPlayStarted, stopPlayback and
            // the error path remove it, so it fires only if none of them runs in time.
            handler.sendEmptyMessageDelayed(24608, 75000L);
            // Encryption settings depend on the urlType field, which the caller must already have
            // set for this route.
            setupEncrypt(map);
            // Outgoing calls use single-session mode. An incoming call switches conference mode
            // back on in callbackInvite.
            VsipTempConfigService.getInstance().setConferenceMode(false);
            avSession.makeCall(callAccount, callee, mediaType, identity, resId, userName, map);
        } else if (playParams != null) {
            ListenerRegistry.getInstance().notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                    context.getString(Resources2.Strings.loc_play_failure));
            ListenerRegistry.getInstance().notifyRecordPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                    playParams.recordFile, context.getString(Resources2.Strings.loc_play_failure));
        }
    }

    /**
     * Starts or stops audio playout on one session's voice channel. Starting happens only while
     * playing is true; stopping always happens. It does nothing when the voice engine or the
     * session is missing.
     */
    private void setAudioPlayout(boolean flag, VsipAVSession vsipavsession) {
        if (VsipSipService.mVoiceVideoEngine != null && vsipavsession != null) {
            if (flag) {
                if (playing)
                    VsipSipService.mVoiceVideoEngine.startAudioPlayout(vsipavsession.voicechannel);
            } else {
                VsipSipService.mVoiceVideoEngine.stopAudioPlayout(vsipavsession.voicechannel);
            }
            LogUtils.debug(TAG, (new StringBuilder("IPC startAudioPlayout : ")).append(flag).toString());
        }
    }

    /**
     * Starts a play attempt once the device info is known, and always returns 0; failures are
     * reported only through listeners. It must run on the thread that called start(), otherwise it
     * reports failure with a null message. A non-shared device on the phone's subnet is tried
     * first through its local IDL url; in every other case the attempt goes to dispatchPlay. did
     * and subDid must be non-blank.
     */
    final int requestIpcPlay(String nid, String did, String subDid, boolean share, String map) {
        if (mainThreadId != Thread.currentThread().getId()) {
            LogUtils.debug(TAG, "IPC not main thread");
            ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid, null);
        } else {
            urlType = JsonKeys.UrlType.IDLUrl;
            Account serverAccount = accounts.getAccount("media.example:5656");
            notifier.notifyAccountLogin(account, serverAccount != null, sipCode, accountCode, "100 Start Try Play",
                    getUrlTag(JsonKeys.UrlType.NullUrl));
            if (did != null && subDid != null && !"".equals(did.trim()) && !"".equals(subDid.trim())) {
                // Reads the media server from the previous PlayParams before replacing them, so a
                // shared playback keeps the server set for the share.
                String mslServer = playParams.mslServer;
                playParams = new PlayParams(nid, did, subDid, "dev/" + subDid, null, map);
                if (share) {
                    playParams.mslServer = mslServer;
                    playHelper.onSessionStart(playParams);
                }
                // A new CallState starts the route sequence from its first try. With no stored
                // device info, CallState builds an empty record pointing at the media server.
                callState = new CallState(did, share, DeviceManager.getInstance(context).getNmaInfo(did));
                LogUtils.debug(TAG, "IPC requestIPCPlay");
                String idlUrl = getIdlUrl(did);
                // The local route is tried only once per attempt. The flag is set before the call,
                // so a retry after an error goes to dispatchPlay instead.
                if (!share && !localPlay && idlUrl != null) {
                    localPlay = true;
                    LogUtils.debug(TAG, (new StringBuilder("IPC isLocal : ")).append(localPlay).toString());
                    urlType = JsonKeys.UrlType.IDLUrl;
                    notifier.notifyAccountLogin(account, serverAccount != null, sipCode, accountCode, "100 Try Play",
                            getUrlTag(JsonKeys.UrlType.IDLUrl));
                    makeCall(null, idlUrl, VsipMediaType.video, getIdentity(), "dev/" + subDid, null, null);
                } else {
                    localPlay = false;
                    if (nid != null && !"".equals(nid.trim())) {
                        if (!networkUp) {
                            ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid,
                                    context.getString(Resources2.Strings.ipc_network_disabled));
                        } else {
                            dispatchPlay(callState, playParams);
                        }
                    } else {
                        LogUtils.debug(TAG, "IPC nid=null");
                        DebugTracer.getInstance().trace("Vsip", "IPC nid = null");
                        ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid,
                                context.getString(Resources2.Strings.loc_play_failure));
                    }
                }
            } else {
                LogUtils.debug(TAG, "IPC nid=" + nid + "  did=" + did + "  subDid=" + subDid);
                DebugTracer.getInstance().trace("Vsip", "IPC nid=" + nid + "  did=" + did + "  subDid=" + subDid);
                ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid,
                        context.getString(Resources2.Strings.loc_play_failure));
            }
        }
        return 0;
    }

    /**
     * Mutes or unmutes the speaker of one session, or of all sessions in conference mode. Unmuting
     * is refused while voiceOk is false, in which case the result stays false. It returns whatever
     * the engine's mute call returned.
     */
    private boolean applyMegaphone(boolean flag, VsipAVSession vsipavsession) {
        boolean result = false;
        if (!flag) {
            if (VsipTempConfigService.getInstance().isConferenceMode())
                result = VsipAVSession.setAllSpeakerMute(true);
            else
                result = vsipavsession.setSpeakerMute(true);
        } else if (voiceOk) {
            LogUtils.debug(TAG, (new StringBuilder("IPC lastGetVoiceOK : ")).append(voiceOk).toString());
            if (VsipTempConfigService.getInstance().isConferenceMode())
                result = VsipAVSession.setAllSpeakerMute(false);
            else
                result = vsipavsession.setSpeakerMute(false);
        } else
            LogUtils.debug(TAG, (new StringBuilder("IPC lastGetVoiceOK : ")).append(voiceOk).toString());
        LogUtils.debug(TAG, (new StringBuilder("IPC Megaphone : ")).append(flag).toString());
        return result;
    }

    /**
     * Sets the engine's per-call encryption before a call. SIP encryption is always on. RTP
     * encryption is off only for the local IDL route, which also never gets a payload map. Every
     * other route, including NullUrl, turns RTP encryption on and passes the map when one is
     * given.
     */
    private void setupEncrypt(String payloadMap) {
        VsipTempConfigService vsiptempconfigservice = engine.getTempConfigService();
        if (JsonKeys.UrlType.IDLUrl.equals(urlType)) {
            vsiptempconfigservice.setSipPrivateEncrypt(true);
            vsiptempconfigservice.setRtpPrivateEncrypt(false);
            LogUtils.debug(TAG, (new StringBuilder("IPC Sip Rtp Encrypt : ")).append(false).toString());
        } else if (JsonKeys.UrlType.IMLUrl.equals(urlType)) {
            vsiptempconfigservice.setSipPrivateEncrypt(true);
            vsiptempconfigservice.setRtpPrivateEncrypt(true);
            if (payloadMap != null)
                vsiptempconfigservice.setPayLoadMap(payloadMap);
            LogUtils.debug(TAG, (new StringBuilder("IPC Sip Rtp Encrypt : ")).append(true).toString());
        } else if (JsonKeys.UrlType.MSLUrl.equals(urlType)) {
            vsiptempconfigservice.setSipPrivateEncrypt(true);
            vsiptempconfigservice.setRtpPrivateEncrypt(true);
            if (payloadMap != null)
                vsiptempconfigservice.setPayLoadMap(payloadMap);
            LogUtils.debug(TAG, (new StringBuilder("IPC Sip Rtp Encrypt : ")).append(true).toString());
        } else {
            vsiptempconfigservice.setSipPrivateEncrypt(true);
            vsiptempconfigservice.setRtpPrivateEncrypt(true);
            LogUtils.debug(TAG, (new StringBuilder("IPC Sip Rtp Encrypt : ")).append(true).toString());
            if (payloadMap != null)
                vsiptempconfigservice.setPayLoadMap(payloadMap);
        }
    }

    /**
     * Starts or stops audio playout on every session that AllSessionsFilter selects. It does
     * nothing when the list is null or empty.
     */
    private void setAllSessionsAudio(boolean flag) {
        List list = VsipAVSession.getAllSpecialSessions(new AllSessionsFilter(this));
        if (list != null && list.size() != 0) {
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                VsipAVSession vsipavsession = (VsipAVSession) iterator.next();
                if (vsipavsession != null)
                    setAudioPlayout(flag, vsipavsession);
            }

        }
    }

    /**
     * Pings the host of a "host" or "host:port" string through the engine; the result comes back
     * in callbackPingResult. The host must be an IPv4 address or nothing is sent. The port
     * defaults to 5656 and is replaced only when exactly two parts exist and the second parses as
     * a number; a bad port is logged and the default kept.
     */
    final void pingHost(String address) {
        String[] parts = address.split(":");
        String ip = parts[0];
        LogUtils.debug(TAG, (new StringBuilder("pingDetect ip : ")).append(ip).toString());
        if (!StringUtils.isIpv4(ip)) {
            LogUtils.error(TAG, "pingDetect ip error.");
            return;
        }
        int port = Integer.valueOf("5656");
        if (parts.length == 2)
            try {
                port = Integer.valueOf(parts[1]);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        VsipSipService.ping(ip, port);
    }

    /**
     * Captures a cover image for a shared playback into the ShareCover.cache file and reports it
     * only when the snapshot returned 0 and wrote a non-empty file. The old file is deleted first,
     * so a leftover image is never reported as new. A failure to get the file ends the method
     * silently.
     */
    private void sendSnapshot(String did, String subDid) {
        File file = null;
        try {
            file = FileUtils.getFile(context, "Cover", "ShareCover.cache");
        } catch (Exception ioexception) {
            ioexception.printStackTrace();
        }
        if (file == null)
            return;
        if (file.exists())
            file.delete();
        if (takeSnapshot(file.getAbsolutePath()) == 0 && file.length() > 0L)
            ListenerRegistry.getInstance().notifyCoverUpdated(did, subDid, file.getAbsolutePath());
    }

    /** Whether the address lies in the same /24 network as the phone's Wi-Fi address. */
    final boolean isSameSubnet(String address) {
        boolean same = false;
        if (address != null && !"".equals(address.trim()) && WifiUtils.getInstance(context).isWifiConnected()) {
            String host = address.trim();
            int index = host.indexOf(":");
            // Only the host part before the first colon is compared. Both addresses must split
            // into four dot-separated parts, and the first three parts must be equal as strings,
            // so "A.B.C.7:5656" matches a phone at "A.B.C.3".
            String[] parts = (index != -1 ? host.substring(0, index) : host).split("\\.");
            if (parts.length == 4) {
                String localIp = WifiUtils.getInstance(context).getIpAddress();
                if (localIp != null) {
                    String[] localParts = localIp.split("\\.");
                    if (localParts.length == 4 && parts[0].equals(localParts[0]) && parts[1].equals(localParts[1])
                            && parts[2].equals(localParts[2])) {
                        return true;
                    }
                }
            }
            // Being on Wi-Fi with a different or unreadable address gives false, as do a blank
            // address and mobile data.
            same = false;
        }
        return same;
    }

    /**
     * Finds a local url for the device, or null. The device must be registered as local. The url
     * stored in the database is used first; otherwise the host of the local address gets the fixed
     * port 5656. The result is kept only when it is on the phone's /24 subnet, so a null url also
     * ends as null.
     */
    private String getIdlUrl(String did) {
        String idlUrl = null;
        if (LocalDeviceManager.getInstance(context).isLocalDevice(did)) {
            idlUrl = DeviceManager.getInstance(context).getIdlUrl(did);
            LogUtils.debug(TAG, (new StringBuilder("IPC DB idlUrl : ")).append(idlUrl).append("did : ").append(did).toString());
            if (idlUrl == null) {
                String localAddress = LocalDeviceManager.getInstance(context).getLocalAddress(did);
                if (localAddress != null && localAddress.trim().length() > 0) {
                    String[] parts = localAddress.split(":");
                    if (parts.length >= 1)
                        idlUrl = parts[0] + ":5656";
                }
            }
            if (!isSameSubnet(idlUrl))
                idlUrl = null;
        }
        return idlUrl;
    }

    /**
     * The map always comes from the current callState's record. did is only checked for being
     * non-blank and is not used to look anything up.
     */
    private String getDeviceMap(String did) {
        String map = null;
        if (did != null && callState != null && did.trim().length() > 0)
            map = callState.getRecord().map;
        LogUtils.debug(TAG, (new StringBuilder("IPC did=")).append(did).append("  map=").append(map).toString());
        return map;
    }

    /**
     * Writes a frame of the current session to path. It returns 3 when the engine has not started,
     * -1 when there is no voice engine or current session, and otherwise the engine's result;
     * callers treat 0 as success.
     */
    private int takeSnapshot(String path) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            return 3;
        }
        VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
        int result = -1;
        if (VsipSipService.mVoiceVideoEngine != null && vsipavsession != null)
            result = VsipSipService.mVoiceVideoEngine.setSnapShot(path, vsipavsession);
        return result;
    }

    /**
     * Adds the fixed port when the server has no valid "host:port" form; null or blank input gives
     * null. The regex needs at least three non-space characters, a colon and one to five digits.
     * For example, "abc:1234" is kept, while "abc" becomes "abc:5656" and "ab:12" becomes
     * "ab:12:5656". Account lookups use the same normalization, so both forms find one entry.
     */
    private String appendPort(String server) {
        String result = null;
        if (server != null && server.trim().length() > 0) {
            result = server;
            if (!server.matches("(\\S{3,}\\:[0-9]{1,5})"))
                result = server + ":5656";
        }
        return result;
    }

    /**
     * Adds a registering SIP account for a server, once per normalized server. The account's user
     * name and password come from the identity, and it registers for 3600 seconds. The server is
     * recorded under the new client id before the engine call. The account itself enters the
     * account map only when callbackReg reports REGISTRATION_OK, so until then getAccount still
     * returns null for this server.
     */
    final void addAccount(String server) {
        if (!started)
            LogUtils.debug(TAG, "IPC add account vsip service is not start.");
        else if (server == null || "".equals(server.trim())) {
            LogUtils.debug(TAG, "IPC add account server is null.");
        } else {
            String regServer = appendPort(server);
            // Only registered accounts are in the map, so a server still waiting for registration
            // can be added a second time under a new client id.
            if (accounts.getAccount(regServer) != null) {
                LogUtils.debug(TAG, (new StringBuilder("IPC add account server : ")).append(regServer).append(", is exits").toString());
                return;
            }
            String userName = com.sn.shome.lib.utils.StringUtils.parseName(getIdentity());
            if (userName != null && !"".equals(userName.trim()))
                synchronized (accounts) {
                    accounts.putServer(++clientAccountId, regServer);
                    VsipAccountService vsipaccountservice = VsipEngine.getInstance().getAccountService();
                    Account newAccount = new Account();
                    newAccount.accid = userName;
                    newAccount.reg_server = regServer;
                    newAccount.username = userName;
                    newAccount.password = buildPassword();
                    newAccount.active = true;
                    newAccount.reg_expires = 3600;
                    newAccount.client_accid = clientAccountId;
                    int result = vsipaccountservice.addAccount(newAccount);
                    LogUtils.debug(TAG, (new StringBuilder("IPC Account sever IP : ")).append(regServer).toString());
                    LogUtils.debug(TAG, (new StringBuilder("IPC Account Add result : ")).append(result).toString());
                    // The flag records that this identity already has an account on the server,
                    // which start and refreshAccount check before asking for the fixed server
                    // again.
                    if (result == 0)
                        accounts.putFlag(getIdentity(), regServer, true);
                    accountCode = result;
                    account = newAccount;
                }
        }
    }

    /**
     * Makes sure SIP private encryption is on after the engine starts. It changes nothing when it
     * is already on.
     */
    private void initEncrypt() {
        VsipTempConfigService vsiptempconfigservice = engine.getTempConfigService();
        LogUtils.debug(TAG, "IPC initPrivateEncrypt");
        if (!vsiptempconfigservice.isSipPrivateEncrypt()) {
            vsiptempconfigservice.setSipPrivateEncrypt(true);
            LogUtils.debug(TAG, "IPC initPrivateEncrypt(true)");
        }
    }

    /**
     * nextInt(0x7531) gives 0 to 30000, so the port lies between 20000 and 50000 inclusive.
     */
    private static int randomUdpPort() {
        return (new Random()).nextInt(0x7531) + 20000;
    }

    /**
     * Collects the frame-rate slots that hold a sample, in slot order rather than arrival order.
     * That is enough for calculateSignalLevel, which only averages them.
     */
    final List getSignalList() {
        ArrayList arraylist = new ArrayList();
        for (int i = 0; i < frameRates.length; i++)
            if (frameRates[i] != -1)
                arraylist.add(Integer.valueOf(frameRates[i]));

        return arraylist;
    }

    /**
     * Builds "APP<version>[ <os>][ <model>]". The version falls back to "1.0" and the other parts
     * are left out when they can't be read. For example, version "2.1", os "X" and model "Y" give
     * "APP2.1 X Y".
     */
    private String buildUserAgent() {
        String model = null;
        String version;
        try {
            version = smartService.getAppVersion();
        } catch (Exception exception) {
            exception.printStackTrace();
            version = "1.0";
        }
        String system;
        try {
            system = XmppManager.getOsVersion();
        } catch (Exception exception) {
            exception.printStackTrace();
            system = null;
        }
        try {
            model = XmppManager.getModel();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        String userAgent = "APP" + version;
        if (system != null)
            userAgent = userAgent + " " + system;
        return model != null ? userAgent + " " + model : userAgent;
    }

    /**
     * Marks every slot after the first as empty and restarts writing at slot 0 on the next sample.
     * frameCount goes back to 1, so the next sample triggers the signal message again.
     */
    private void resetSignals() {
        for (int i = 1; i < frameRates.length; i++)
            frameRates[i] = -1;

        frameIndex = -1;
        frameCount = 1;
    }

    /**
     * Derives the account password from the user name in the identity, or returns an empty string
     * when there is no user name.
     */
    private String buildPassword() {
        String userName = com.sn.shome.lib.utils.StringUtils.parseName(getIdentity());
        return userName != null && !"".equals(userName)
                ? "a" + userName.length() / 2 + userName.substring(0, userName.length() / 2) + "mna" : "";
    }

    /**
     * Before playback stops, saves a cover image of the current session. Shared playback uses
     * sendSnapshot; an own device uses the cover path of requestScreenshot. It does nothing
     * without a current session or play parameters.
     */
    private void endPlayback() {
        VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
        if (vsipavsession != null && playParams != null)
            if (callState.isShare())
                sendSnapshot(playParams.did, playParams.subDid);
            else
                requestScreenshot(playParams.did, playParams.subDid, false);
    }

    /**
     * Resets the voice and video engine only when no session is left, or when the single remaining
     * session is the current one and already TERMINATED, so a live call is never reset.
     */
    final void resetMediaEngine() {
        VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
        int count = getActiveSessionCount();
        if (count == 0 || count == 1 && vsipavsession != null && vsipavsession.getState() == VsipInviteState.TERMINATED) {
            Log.d(TAG, (new StringBuilder(" IPC reset media engine == ")).append(count).toString());
            if (sipService != null && VsipSipService.mVoiceVideoEngine != null) {
                VsipSipService.mVoiceVideoEngine.reset();
            }
        }
    }

    /**
     * Ends local playback and returns every flag to idle. The order matters: flags and the pending
     * 24608 message are cleared first, then the speaker is switched off, then calls are ended and
     * the media engine reset, then the listener is removed. Because callEnded is set before
     * endAllCalls, the resulting TERMINATED event is not reported as a server stop.
     */
    final void stopPlayback() {
        callerOffline = false;
        videoReady = false;
        localPlay = false;
        callEnded = true;
        handler.removeMessages(24608);
        setCallStartTime(0L);
        setSpeakerOn(false);
        if (getActiveSessionCount() > 0) {
            setPlayoutEnabled(false);
            VsipAVSession.endAllCalls();
            resetMediaEngine();
        }
        notifier.removeListener(this);
        playing = false;
    }

    /**
     * Full identity "user@service", built from the XMPP user name and the stored service name. It
     * is null when there is no XMPP user, which makes makeCall reject the call and stops
     * addAccount from adding an account.
     */
    final String getIdentity() {
        String userName = XmppManager.getInstance(context).getUsername();
        return userName != null && !"".equals(userName)
                ? userName + "@" + PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_SERVICE_NAME", "")
                : null;
    }

    /**
     * Records a failed attempt in the device record, for non-shared playback only. The attempt
     * count goes up, and so does the MSL count when the route was MSL. The preference then
     * changes: if the record preferred MSL while the stored info prefers something else, the
     * stored preference comes back; otherwise MSL becomes preferred. For example, a failed IML
     * attempt leaves the device preferring MSL next time.
     */
    private void updatePlayStats() {
        if (playParams != null && callState != null && !callState.share) {
            DeviceRecord devicerecord = callState.getRecord();
            if (devicerecord != null) {
                if (urlType == JsonKeys.UrlType.MSLUrl)
                    devicerecord.mslTryCount++;
                devicerecord.tryCount++;
                DeviceManager devicemanager = DeviceManager.getInstance(context);
                DeviceRecord devicerecord1 = devicemanager.getNmaInfo(playParams.did);
                if (devicerecord1 != null) {
                    if (devicerecord.preferredUrl == DeviceRecord.UrlKind.MSL_URL && devicerecord1.preferredUrl != DeviceRecord.UrlKind.MSL_URL)
                        devicerecord.preferredUrl = devicerecord1.preferredUrl;
                    else
                        devicerecord.preferredUrl = DeviceRecord.UrlKind.MSL_URL;
                    devicemanager.updateNmaInfo(devicerecord);
                }
            }
        }
    }

    /**
     * Stops playback when subDid matches the current one; did is not checked. Off the start()
     * thread it only posts 24582. On that thread it saves a cover image, clears pending messages
     * in the play helper and stops playback. It always returns 0.
     */
    public int requestStopPlay(String did, String subDid) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            return 0;
        }
        LogUtils.debug(TAG, "IPC requestIPCStopPlay");
        if (subDid != null && playParams != null && subDid.equalsIgnoreCase(playParams.subDid)) {
            if (mainThreadId != Thread.currentThread().getId()) {
                Message message = handler.obtainMessage(24582);
                handler.sendMessage(message);
            } else {
                endPlayback();
                playHelper.clearPending();
                stopPlayback();
            }
        }
        return 0;
    }

    /**
     * Sends the INFO body "a=<user name>" on the current session when did and subDid match. It
     * returns the engine's sendInfo result, -1 when nothing matched or there is no session, and 3
     * when the engine has not started.
     */
    public int requestGetMic(String nid, String did, String subDid) {
        int result = -1;
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            result = 3;
        } else if (did != null && subDid != null && playParams != null && did.equalsIgnoreCase(playParams.did)
                && subDid.equalsIgnoreCase(playParams.subDid)) {
            playHelper.setVoiceEnabled(true);
            VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
            if (vsipavsession != null) {
                result = vsipavsession.sendInfo("text/simple",
                        "a=" + com.sn.shome.lib.utils.StringUtils.parseName(getIdentity()));
                LogUtils.debug(TAG, "IPC  callbackm requestGetMIC");
            }
        }
        return result;
    }

    /**
     * Stops the play helper and, when force is true or the speaker is unmuted, sends the empty
     * "a=" INFO. Return codes match requestGetMic; the result stays -1 when nothing is sent.
     */
    public int requestCancelMic(String nid, String did, String subDid, boolean force) {
        int result = -1;
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            result = 3;
        } else if (did != null && subDid != null && playParams != null && did.equalsIgnoreCase(playParams.did)
                && subDid.equalsIgnoreCase(playParams.subDid)) {
            playHelper.stop();
            LogUtils.debug(TAG, (new StringBuilder("IPC callbackm CancelMIC flag : ")).append(force).append("   isMegaphone : ").append(isMegaphoneOn()).toString());
            if (force || isMegaphoneOn()) {
                VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
                if (vsipavsession != null) {
                    result = vsipavsession.sendInfo("text/simple", "a=");
                    LogUtils.debug(TAG, "IPC callbackm requestCancelMIC");
                }
            }
        }
        return result;
    }

    /**
     * Public entry for live playback; it always returns 0 and reports failure through listeners. A
     * running playback is stopped first, with a 300 ms pause on the calling thread. A shared
     * device goes through requestSharePlay, a device without stored info triggers a refresh that
     * continues in onDBNmaInfoRefresh, and a known device goes straight to requestIpcPlay.
     */
    public int requestPlay(String nid, String did, String subDid, boolean share, String shareInfo) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid,
                    context.getString(Resources2.Strings.vsip_error_vsip_not_start));
        } else if (did != null && subDid != null && !"".equals(did.trim()) && !"".equals(subDid.trim())) {
            if (playing) {
                stopPlayback();
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
            }
            callEnded = false;
            voiceOk = true;
            // resId is always "dev/" plus subDid; makeCall rejects a blank resId.
            playParams = new PlayParams(nid, did, subDid, "dev/" + subDid, null, null);
            DeviceRecord devicerecord = DeviceManager.getInstance(context).getNmaInfo(did);
            callState = new CallState(did, share, devicerecord);
            if (share) {
                if (!networkUp) {
                    notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                            context.getString(Resources2.Strings.network_disabled));
                } else {
                    notifier.addListener(this);
                    // A non-zero result is turned into an offline message when DeviceTypeUtils
                    // knows the code, and into a generic failure otherwise. A result of 0 means
                    // the attempt continues through later callbacks.
                    int result = smartService.requestSharePlay(playParams.nid, playParams.subDid, shareInfo);
                    if (result != 0) {
                        int messageRes = DeviceTypeUtils.offlineMessageRes(result);
                        if (messageRes != -1) {
                            notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                                    context.getString(messageRes));
                        } else {
                            notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                                    context.getString(Resources2.Strings.loc_play_failure));
                        }
                    }
                }
            } else if (devicerecord == null) {
                LogUtils.error(TAG, "---------- IPC nmaInfo = null");
                if (smartService != null) {
                    // The listener is added so the refresh result reaches onDBNmaInfoRefresh;
                    // stopPlayback removes it again.
                    notifier.addListener(this);
                    smartService.refreshNmaInfo(nid, did, null);
                } else {
                    ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid,
                            context.getString(Resources2.Strings.loc_play_failure));
                }
            } else {
                requestIpcPlay(nid, did, subDid, false, devicerecord.map);
            }
        } else {
            LogUtils.debug(TAG, "IPC nid=" + nid + "  did=" + did + "  subDid=" + subDid);
            DebugTracer.getInstance().trace("Vsip", "IPC nid=" + nid + "  did=" + did + "  subDid=" + subDid);
            ListenerRegistry.getInstance().notifyPlayFailure(nid, did, subDid,
                    context.getString(Resources2.Strings.loc_play_failure));
        }
        return 0;
    }

    /**
     * Captures the current frame to a file. With save=true it writes a timestamped
     * "yyyyMMddHHmmss_SUBDID.jpg" to external Snapshots, asks for a media scan and reports
     * success, or deletes the file and reports failure. With save=false it writes "SUBDID.jpg.bak"
     * under Cover, copies it over "SUBDID.jpg" and reports the new cover, or tells the cover
     * scheduler the capture failed. It returns 0 even when the snapshot failed, and 3 when not
     * started, ids are null, or file access throws IOException.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale", "NewApi"})
    public int requestScreenshot(String did, String subDid, boolean save) {
        int result;
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            result = 3;
        } else if (did != null && subDid != null) {
            String fileName;
            if (save) {
                fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "_"
                        + subDid.toUpperCase(Locale.getDefault()) + ".jpg";
            } else {
                fileName = subDid.toUpperCase() + ".jpg.bak";
            }
            try {
                File file;
                if (save) {
                    file = FileUtils.getExternalFile(context, "Snapshots", fileName, true);
                } else {
                    file = FileUtils.getFile(context, "Cover", fileName);
                }
                // A file counts as captured only when takeSnapshot returns 0 and the file is
                // non-empty; an engine result of 0 with an empty file is still a failure.
                int shot = takeSnapshot(file.getAbsolutePath());
                if (save) {
                    if (shot == 0 && file.length() > 0L) {
                        FileUtils.scanFile(context, file);
                        ListenerRegistry.getInstance().notifyScreenshotSuccess(did, subDid, file.getAbsolutePath());
                    } else {
                        file.delete();
                        ListenerRegistry.getInstance().notifyScreenshotFailure(did, subDid,
                                context.getString(Resources2.Strings.screen_shot_failure));
                    }
                } else if (shot == 0 && file.length() > 0L) {
                    // The cover is written to a .bak file first and copied over the real cover
                    // only on success, so a failed capture never replaces a good cover.
                    String coverName = subDid.toUpperCase(Locale.getDefault()) + ".jpg";
                    File cover = FileUtils.getFile(context, "Cover", coverName);
                    if (cover.exists()) {
                        cover.delete();
                    }
                    FileUtils.copyFile(file.getAbsolutePath(), cover.getAbsolutePath());
                    file.delete();
                    ListenerRegistry.getInstance().notifyCoverUpdated(did, subDid, cover.getAbsolutePath());
                } else {
                    LogUtils.debug(TAG, "IPC Screenshot : file size = 0 B , is delete.");
                    file.delete();
                    CoverCaptureScheduler.getInstance(context).onCaptureFailed(did, subDid);
                }
                result = 0;
            } catch (IOException ioexception) {
                LogUtils.warning(TAG, ioexception.getMessage());
                result = 3;
            }
        } else {
            result = 3;
        }
        return result;
    }

    /**
     * Gets the engine and its SIP service, adds a new event callback and sets session-independent
     * settings: video direction, log level, two name servers, the per-process UDP port, session
     * timers, telnet port, keep-alive, stack type and user agent. start() returns early while
     * engine is null, so this must run first. Each call adds one more callback to the SIP service.
     */
    public void init() {
        long threadId = Thread.currentThread().getId();
        Log.d(TAG, (new StringBuilder("IPC VSip Init. Pid = ")).append(threadId).toString());
        engine = VsipEngine.getInstance();
        sipService = engine.getSipService();
        VsipEventCallback vsipeventcallback = new VsipEventCallback(context);
        sipService.addCallback(vsipeventcallback);
        VsipConfigurationService vsipconfigurationservice = engine.getConfigurationService();
        vsipconfigurationservice.setVideoDir(0);
        vsipconfigurationservice.setLogLevel(1);
        vsipconfigurationservice.setSipNameServer("223.6.6.6;8.8.8.8");
        vsipconfigurationservice.setUDPPort(udpPort.intValue());
        vsipconfigurationservice.setOpenSessionTimer(true);
        vsipconfigurationservice.setMaxSessionTimer(1800);
        vsipconfigurationservice.setMinSessionTimer(180);
        vsipconfigurationservice.setTelnetPort(5081);
        vsipconfigurationservice.setOpenSessionTimer(false);
        vsipconfigurationservice.setKeepAlive(false);
        vsipconfigurationservice.setVsipStackVersionType(VsipVersionType.vHome);
        vsipconfigurationservice.setUserAgent(buildUserAgent());
    }

    public void setCallStartTime(long time) {
        callStartTime = time;
    }

    /**
     * Runs IML detection at once when the engine has started; otherwise it queues the record in
     * pendingStatuses under that list's lock.
     */
    public void queueDetectIml(DeviceRecord record) {
        if (started) {
            detectIml(record);
        } else {
            synchronized (pendingStatuses) {
                pendingStatuses.add(record);
            }
        }
    }

    /**
     * NsdpService notices are ignored; only the SmartService overload matters here.
     */
    @Override
    public void onService(NsdpService service) {
    }

    /**
     * Replaces the SmartService chosen in the constructor. A null service is ignored, so the
     * previous one stays in use.
     */
    @Override
    public void onService(SmartService service) {
        if (service != null) {
            this.smartService = service;
        }
    }

    /**
     * Reacts to a lost app connection only while playing. An incoming call is ended through
     * message 24582 and reported. A remote MSL playback clears the MSL cache, posts 24582 and
     * reports network failure. Local playback and other routes are left running.
     */
    @Override
    public void onConnectFailure(String reason) {
        LogUtils.debug(TAG, "IPC onConnectFailure");
        VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
        if (playing && vsipavsession != null && vsipavsession.isIncoming()) {
            Message message = handler.obtainMessage(24582);
            handler.sendMessage(message);
            notifier.notifyIncomingFailure(context.getString(Resources2.Strings.ipc_network_disabled));
        } else if (playing && !localPlay && callState != null && callState.getCurrentUrlKind() == DeviceRecord.UrlKind.MSL_URL) {
            DeviceManager.getInstance(context).clearMslCache();
            Message message = handler.obtainMessage(24582);
            handler.sendMessage(message);
            if (playParams != null && playParams.recordFile != null) {
                notifier.notifyRecordPlayFailure(playParams.nid, playParams.did, playParams.subDid, playParams.recordFile,
                        context.getString(Resources2.Strings.ipc_network_disabled));
            } else if (playParams != null && playParams.recordFile == null) {
                notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                        context.getString(Resources2.Strings.ipc_network_disabled));
            }
        }
    }

    /**
     * Sends a pan/tilt INFO "d=<letter>": u, d, l or r for the four directions, and s for STOP or
     * any other value. It needs a started engine, matching ids and a current session; otherwise
     * nothing is sent.
     */
    public void requestPtzDirection(String did, String subDid, JsonKeys.Direction direction) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
        } else if (did != null && subDid != null && direction != null && playParams != null
                && did.equalsIgnoreCase(playParams.did) && subDid.equalsIgnoreCase(playParams.subDid)) {
            VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
            if (vsipavsession != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("d=");
                switch (direction) {
                    case UP:
                        builder.append("u");
                        break;
                    case DOWN:
                        builder.append("d");
                        break;
                    case LEFT:
                        builder.append("l");
                        break;
                    case RIGHT:
                        builder.append("r");
                        break;
                    case STOP:
                        builder.append("s");
                        break;
                    default:
                        builder.append("s");
                        break;
                }
                vsipavsession.sendInfo("text/simple", builder.toString());
                LogUtils.debug(TAG, "IPC callbackm requestPTZDirection");
            }
        }
    }

    /**
     * Sends a zoom INFO: "z=o" for Enlarge, "z=i" for Narrow, and "z=o" for any other mode. The
     * same conditions as for pan/tilt apply.
     */
    public void requestCamZoom(String did, String subDid, JsonKeys.ZoomMode zoom) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
        } else if (did != null && subDid != null && zoom != null && playParams != null
                && did.equalsIgnoreCase(playParams.did) && subDid.equalsIgnoreCase(playParams.subDid)) {
            VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
            if (vsipavsession != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("z=");
                switch (zoom) {
                    case Enlarge:
                        builder.append("o");
                        break;
                    case Narrow:
                        builder.append("i");
                        break;
                    default:
                        builder.append("o");
                        break;
                }
                vsipavsession.sendInfo("text/simple", builder.toString());
                LogUtils.debug(TAG, "IPC callbackm reuqestCamZoom");
            }
        }
    }

    /**
     * Continues a play attempt after device info was refreshed. The match is on subDid only. When
     * no account is registered for the new media server, it posts 24578 and then sleeps 3 s on the
     * calling thread to give registration time. If playback was ended meanwhile, it reports
     * failure with a null message and clears callEnded. Otherwise it posts 24596 with the new map
     * and server in a Bundle.
     */
    @Override
    public void onDBNmaInfoRefresh(String nid, String did, String subDid, String imlUrl, String map, String mslUrl,
            boolean success) {
        if (playParams != null && playParams.subDid.equalsIgnoreCase(subDid)) {
            if (success) {
                // getAccount normalizes the port, so "host" and "host:5656" count as the same
                // server here.
                if (accounts.getAccount(mslUrl) == null) {
                    Message message = handler.obtainMessage(24578);
                    message.obj = mslUrl;
                    handler.sendMessage(message);

                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                    }
                }
                if (callEnded) {
                    callEnded = false;
                    if (playParams != null)
                        notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid, null);
                    LogUtils.debug("Vsip", " onDBNmaInfoRefreshSuccess isEndCall = true");
                } else {
                    Message message = handler.obtainMessage(24596);
                    Bundle bundle = new Bundle();
                    bundle.putString("map", map);
                    bundle.putString("msl", mslUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } else {
                notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                        context.getString(Resources2.Strings.vsip_error_stoped_share));
            }
        }
    }

    /**
     * Turns audio playout on every session on or off. megaphoneOff keeps the opposite of the last
     * setting, which requestMegaphone uses to leave playout as it is once it has been disabled.
     */
    public void setPlayoutEnabled(boolean enabled) {
        megaphoneOff = !enabled;
        setAllSessionsAudio(enabled);
    }

    /**
     * Only logs the change. Network state for playback comes from the engine's callbackNetwork
     * instead.
     */
    @Override
    public void onWifiChanged(boolean flag, WifiInfo wifiinfo) {
        LogUtils.debug(TAG, (new StringBuilder("IPC onWifiStatusChange isEnable : ")).append(flag).toString());
        if (flag && wifiinfo != null) {
            LogUtils.debug(TAG, (new StringBuilder("IPC onWifiStatusChange ssid : ")).append(wifiinfo.getSSID()).toString());
        }
    }

    /**
     * Same as requestScreenshot with save=true, including its return codes.
     */
    public int requestSaveScreenshot(String did, String subDid) {
        return requestScreenshot(did, subDid, true);
    }

    /**
     * Same as requestCancelMic with force=true, so the empty "a=" INFO is sent even when the
     * speaker is muted.
     */
    public int releaseMic(String nid, String did, String subDid) {
        return requestCancelMic(nid, did, subDid, true);
    }

    /**
     * Starts the engine once: it returns early when init() has not run or start already succeeded.
     * The headset receiver is registered before engine.start(), even when that call then fails. On
     * success it records the start thread, takes the session handle, sets codec priorities and
     * media options, and commits them. It then marks the engine started, asks for the fixed
     * media-server account if the logged-in identity has none, and reapplies the 720x576 codec
     * size.
     */
    public void start() {
        if (engine == null || started) {
            return;
        }
        registerHeadsetReceiver();
        if (!engine.start()) {
            started = false;
        } else {
            mainThreadId = Thread.currentThread().getId();
            avSession = VsipAVSession.getInstance();
            VsipConfigurationService vscs = engine.getConfigurationService();
            if (vscs != null) {
                // Sets the H264 codec to bitrate 500 and 720x576 before its priority is raised
                // below.
                vscs.updateVideoCodec("H264", "500", "720x576");
                vscs.setDTMFMode(3);
                List videoCodes = vscs.getVideoCodes();

                for (Iterator iterator = videoCodes.iterator(); iterator.hasNext(); ) {
                    VideoCode videocode = (VideoCode) iterator.next();
                    // H263 gets priority 0 and H264 priority 1. Codecs not named keep their
                    // current priority.
                    if ("H263".equals(videocode.name)) {
                        videocode.priority = 0;
                        continue;
                    }
                    if ("H264".equals(videocode.name))
                        videocode.priority = 1;
                }

                vscs.setVideoCodes(videoCodes);
                List audioCodes = vscs.getAudioCodes();

                for (Iterator iterator1 = audioCodes.iterator(); iterator1.hasNext(); ) {
                    AudioCode audiocode = (AudioCode) iterator1.next();
                    // Audio priorities: PCMU 0, PCMA 1, aac-lc 2, aac-eld 0. Other audio codecs
                    // stay as they are.
                    if ("PCMU".equals(audiocode.name))
                        audiocode.priority = 0;
                    else if ("aac-lc".equals(audiocode.name))
                        audiocode.priority = 2;
                    else if ("aac-eld".equals(audiocode.name))
                        audiocode.priority = 0;
                    else if ("PCMA".equals(audiocode.name))
                        audiocode.priority = 1;
                }

                vscs.setAudioCodes(audioCodes);
                vscs.setOpenNACK(true);
                vscs.setOpenFir(1);
                vscs.setOpenDBC(false);
                vscs.setOpenErrorConceal(false);
                vscs.setOpenSipInfo(0);
                vscs.setAecMode(0);
                // The video and audio codec lists take effect through commit() followed by
                // set_audio_codec and set_video_codec.
                vscs.commit();

                VsipEngine.set_audio_codec();
                VsipEngine.set_video_codec();

                LogUtils.debug(TAG, (new StringBuilder("IPC AecMode : ")).append(vscs.getAecMode()).append("  level : ").append(vscs.getAecLevel()).toString());
                vscs.setUseCompactForm(true);
                vscs.setNatTypeInSdp(0);
                vscs.setSdpSessName("sess");
                vscs.setOpenMediaSync(true);
                vscs.setOpenTCP(false);
            }
            VsipAVSession.setAllSpeakerMute(false);
            initEncrypt();
            // Set only after configuration is done, so requests that check started never see a
            // half-configured engine.
            started = true;
            LogUtils.debug(TAG, "IPC mVsipEngine.start()");
            String identity = getIdentity();
            // The fixed server is requested only when an identity exists, the stored login status
            // is true, and no account was flagged for this identity on that server.
            if (identity != null && !"".equals(identity.trim())
                    && PrefsUtils.getPreferences("nexuc_preferences").getBoolean("LOGIN_STATUS", false)
                    && !accounts.getFlag(identity, "media.example:5656")) {
                Message message = handler.obtainMessage(24578);
                message.obj = "media.example:5656";
                handler.sendMessage(message);
            }
            updateVideoCodec(720, 576, -1);
        }
    }

    /**
     * Starts one AccountNotifyTask thread for the record. Nothing happens before start() or for a
     * record without did; queueDetectIml queues such records instead.
     */
    public void detectIml(DeviceRecord record) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            return;
        }
        if (record != null && record.did != null) {
            (new Thread(new AccountNotifyTask(this, record))).start();
        }
    }

    /**
     * Asks for registration with a server through message 24578. The fixed media server is
     * skipped, as are blank input and servers that already have a registered account. The server
     * is normalized first, so "host" and "host:5656" count as one.
     */
    public void requestServerAccount(String server) {
        String regServer = appendPort(server);
        if (regServer != null && !"media.example:5656".equals(regServer) && !"".equals(regServer.trim())
                && accounts.getAccount(regServer) == null) {
            Message message = handler.obtainMessage(24578);
            message.obj = regServer;
            handler.sendMessage(message);
        }
    }

    /**
     * Hub callback; nid is dropped and the request goes to requestMegaphone.
     */
    @Override
    public void onMegaphoneRequest(String nid, String did, String subDid, boolean on) {
        requestMegaphone(did, subDid, on);
    }

    /**
     * Acts only on the current playback's device and session. on=true stops audio playout (unless
     * megaphoneOff), switches the loudspeaker off and unmutes the speaker, or reports an
     * audio-permission denial while voiceOk is false. on=false does the reverse: restarts playout,
     * switches the loudspeaker on and mutes. Conference mode applies the mute change to all
     * sessions.
     */
    public void requestMegaphone(String did, String subDid, boolean on) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
        } else if (playParams != null && playParams.did != null && playParams.did.equalsIgnoreCase(did)
                && playParams.subDid != null && playParams.subDid.equalsIgnoreCase(subDid)) {
            VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
            if (vsipavsession != null) {
                if (on) {
                    if (!megaphoneOff) {
                        setAllSessionsAudio(false);
                    }
                    setSpeakerOn(false);
                    if (voiceOk) {
                        LogUtils.debug(TAG, "IPC lastGetVoiceOK : " + voiceOk);
                        if (VsipTempConfigService.getInstance().isConferenceMode()) {
                            VsipAVSession.setAllSpeakerMute(false);
                        } else {
                            vsipavsession.setSpeakerMute(false);
                        }
                    } else {
                        if (playParams.recordFile == null) {
                            ListenerRegistry.getInstance().notifyAudioPermissionDenied(playParams.did, playParams.subDid,
                                    context.getString(Resources2.Strings.ipc_play_not_audio_permission));
                        } else {
                            ListenerRegistry.getInstance().notifyRecordAudioPermissionDenied(playParams.did,
                                    playParams.subDid, playParams.recordFile,
                                    context.getString(Resources2.Strings.ipc_play_not_audio_permission));
                        }
                        LogUtils.debug(TAG, "IPC lastGetVoiceOK : " + voiceOk);
                    }
                } else {
                    if (!megaphoneOff) {
                        setAllSessionsAudio(true);
                    }
                    setSpeakerOn(true);
                    if (VsipTempConfigService.getInstance().isConferenceMode()) {
                        VsipAVSession.setAllSpeakerMute(true);
                    } else {
                        vsipavsession.setSpeakerMute(true);
                    }
                }
                LogUtils.debug(TAG, "IPC Megaphone : " + on);
            }
        } else {
            LogUtils.debug(TAG, "IPC requestMegaphone failure");
        }
    }

    /**
     * Switches the engine's loudspeaker (1 on, 0 off). A connected headset forces off, and nothing
     * happens before start() or without a voice engine.
     */
    public void setSpeakerOn(boolean flag) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
        } else {
            if (headsetConnected)
                flag = false;
            if (sipService != null) {
                VoiceVideoEngine voicevideoengine = VsipSipService.mVoiceVideoEngine;
                if (voicevideoengine != null) {
                    voicevideoengine.setSpeakerOn(flag ? 1 : 0);
                    LogUtils.debug(TAG, (new StringBuilder("IPC requestSetSpeakerOn  : ")).append(flag).toString());
                }
            }
        }
    }

    /**
     * Records a successful play in the non-shared device record. It sets lastUrl for the route,
     * bumps try and success counters (and the MSL counters on MSL), stamps lastPlayTime, and saves
     * the record. The preference follows the route that worked, except that a record preferring
     * MSL gets the stored non-MSL preference back. When the recorded error code is 0x12e (302) the
     * preference is left unchanged.
     */
    public void updatePlaySuccess() {
        if (playParams != null && callState != null && !callState.share) {
            DeviceRecord devicerecord = callState.getRecord();
            if (devicerecord != null) {
                if (urlType == JsonKeys.UrlType.MSLUrl) {
                    devicerecord.lastUrl = DeviceRecord.UrlKind.MSL_URL;
                    devicerecord.mslTryCount++;
                    devicerecord.mslSuccessCount++;
                } else if (urlType == JsonKeys.UrlType.IMLUrl)
                    devicerecord.lastUrl = DeviceRecord.UrlKind.IML_URL;
                else if (urlType == JsonKeys.UrlType.IDLUrl)
                    devicerecord.lastUrl = DeviceRecord.UrlKind.IDL_URL;
                devicerecord.lastPlayTime = System.currentTimeMillis();
                devicerecord.tryCount++;
                devicerecord.successCount++;
                DeviceManager devicemanager = DeviceManager.getInstance(context);
                DeviceRecord devicerecord1 = devicemanager.getNmaInfo(playParams.did);
                if (devicerecord1 != null) {
                    // 0x12e equals 302, the code callbackErrorMsg treats as a reason to retry on
                    // another route.
                    if (callState.getErrorCode() != 0x12e) {
                        if (devicerecord.preferredUrl == DeviceRecord.UrlKind.MSL_URL && devicerecord1.preferredUrl != DeviceRecord.UrlKind.MSL_URL)
                            devicerecord.preferredUrl = devicerecord1.preferredUrl;
                        else if (urlType == JsonKeys.UrlType.IMLUrl)
                            devicerecord.preferredUrl = DeviceRecord.UrlKind.IML_URL;
                        else if (urlType == JsonKeys.UrlType.IDLUrl)
                            devicerecord.preferredUrl = DeviceRecord.UrlKind.IDL_URL;
                        else
                            devicerecord.preferredUrl = DeviceRecord.UrlKind.MSL_URL;
                    }
                    devicemanager.updateNmaInfo(devicerecord);
                }
            }
        }
    }

    /**
     * Requests an account for the device's stored media server when there isn't one yet. The
     * lookup normalizes the port.
     */
    public void requestDeviceAccount(String did) {
        String server = DeviceManager.getInstance(context).getMslUrl(did);
        if (server != null && accounts.getAccount(server) == null) {
            Message message = handler.obtainMessage(24578);
            message.obj = server;
            handler.sendMessage(message);
        }
    }

    /**
     * Reports a generic play failure when the refresh that failed belongs to the current subDid;
     * the comparison here is case-sensitive, unlike the success path.
     */
    @Override
    public void onDBNmaInfoRefreshFailure(String subDid, String reason) {
        if (playParams != null && playParams.subDid.equals(subDid)) {
            DebugTracer.getInstance().trace("Vsip", " onDBNmaInfoRefreshFailure did = " + playParams.did);
            LogUtils.warning(TAG, "-------- IPC onDBNmaInfoRefreshFailure");
            notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                    context.getString(Resources2.Strings.loc_play_failure));
        }
    }

    /**
     * Applies applyMegaphone to every session IncomingSessionFilter selects. It returns the result
     * for the last non-null session in the list, and false for an empty list.
     */
    public boolean setSessionsMegaphone(boolean flag) {
        List list = VsipAVSession.getAllSpecialSessions(new IncomingSessionFilter(this));
        boolean result;
        if (list != null && list.size() != 0) {
            result = false;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                VsipAVSession vsipavsession = (VsipAVSession) iterator.next();
                result = vsipavsession != null ? applyMegaphone(flag, vsipavsession) : result;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Posts 24578 for the fixed media server when an identity exists but no account was flagged
     * for it on that server; the account count is only logged.
     */
    public void refreshAccount() {
        String identity = getIdentity();
        if (identity != null && !accounts.getFlag(identity, "media.example:5656")) {
            Message message = handler.obtainMessage(24578);
            message.obj = "media.example:5656";
            handler.sendMessage(message);
        }
        LogUtils.debug(TAG, "IPC account size : " + VsipAccountService.accountMap.size());
    }

    /**
     * Sends the INFO body "f=" on the current session of the matching playback.
     */
    public void requestFlashSwitch(String did, String subDid) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
        } else if (did != null && subDid != null && playParams != null && did.equalsIgnoreCase(playParams.did)
                && subDid.equalsIgnoreCase(playParams.subDid)) {
            VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
            if (vsipavsession != null) {
                vsipavsession.sendInfo("text/simple", "f=");
                LogUtils.debug(TAG, "IPC callbackm requestFlashSwitch");
            }
        }
    }

    /**
     * Sends the INFO body "s=" on the current session of the matching playback.
     */
    public void requestCameraSwitch(String did, String subDid) {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
        } else if (did != null && subDid != null && playParams != null && did.equalsIgnoreCase(playParams.did)
                && subDid.equalsIgnoreCase(playParams.subDid)) {
            VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
            if (vsipavsession != null) {
                vsipavsession.sendInfo("text/simple", "s=");
                LogUtils.debug(TAG, "IPC callbackm requestCameraSwitch");
            }
        }
    }

    /**
     * True when the engine has started, there is a current session, and its speaker is not muted.
     * requestCancelMic uses it to decide whether to send its INFO.
     */
    public boolean isMegaphoneOn() {
        if (!started) {
            LogUtils.debug(TAG, "IPC Vsip service is not start.");
            return false;
        }
        VsipAVSession vsipavsession = VsipAVSession.getCurrentSession();
        return vsipavsession != null && !vsipavsession.isSpeakerMute();
    }

    /**
     * Number of sessions known to VsipAVSession, or 0 before start(). makeCall and stopPlayback
     * end calls only when it is positive.
     */
    public int getActiveSessionCount() {
        if (!started) {
            return 0;
        } else {
            int count = VsipAVSession.getSessions().size();
            LogUtils.debug(TAG, (new StringBuilder("IPC VsipAVSession.getSize() : ")).append(count).toString());
            return count;
        }
    }

    /**
     * Posts 24582, then one 24579 per registered account carrying that Account object, and clears
     * all account maps at once. The posted messages keep their own references, so clearing the
     * maps does not affect them.
     */
    public void releaseAccounts() {
        Message message = handler.obtainMessage(24582);
        handler.sendMessage(message);
        List list = accounts.getAccounts();
        if (list != null && list.size() > 0) {
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                Account oldAccount = (Account) iterator.next();
                message = handler.obtainMessage(24579);
                message.obj = oldAccount;
                handler.sendMessage(message);
            }

        }
        accounts.clearAll();
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    /**
     * Starts a new detection thread only when none exists or the previous one has finished, so at
     * most one walks the roster at a time.
     */
    public void startDetectImlTask() {
        if (detectThread == null || !detectThread.isAlive()) {
            LogUtils.warning(TAG, "startDetectImlTask()");
            detectThread = null;
            detectThread = new DetectImlThread();
            detectThread.setName("Detect IML Task");
            detectThread.start();
        }
    }

    public void onServiceStarted() {
    }

    public void onServiceStopped() {
    }

    /**
     * Accepts every session that IncomingSessionFilter2 selects as a video call with code 200,
     * clearing videoReady so the size callback reports the new stream. It returns true when at
     * least one session was accepted.
     */
    public boolean acceptIncomingCall() {
        List list = VsipAVSession.getAllSpecialSessions(new IncomingSessionFilter2(this));
        boolean accepted;
        if (list != null && list.size() != 0) {
            accepted = false;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                VsipAVSession vsipavsession = (VsipAVSession) iterator.next();
                if (vsipavsession != null) {
                    videoReady = false;
                    vsipavsession.acceptCall(VsipMediaType.video, 200);
                    accepted = true;
                }
            }
        } else {
            accepted = false;
        }
        return accepted;
    }

    /**
     * Removes pending 24611 messages, then hangs up every session IncomingSessionFilter3 selects,
     * with the loudspeaker switched off first. An empty selection leaves the speaker unchanged.
     */
    public void hangUpIncomingCall() {
        handler.removeMessages(24611);
        List list = VsipAVSession.getAllSpecialSessions(new IncomingSessionFilter3(this));
        if (list == null || list.size() == 0)
            return;
        setSpeakerOn(false);
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            VsipAVSession vsipavsession = (VsipAVSession) iterator.next();
            if (vsipavsession != null) {
                vsipavsession.hangUpCall();
                videoReady = false;
            }
        }

    }

    /**
     * Sends the plain-text message "{cmd:unlock}" to every session IncomingSessionFilter4 selects.
     * It returns true when at least one message was sent.
     */
    public boolean openDoor() {
        List list = VsipAVSession.getAllSpecialSessions(new IncomingSessionFilter4(this));
        if (list == null || list.size() == 0)
            return false;
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("{cmd:unlock}");
        boolean sent = false;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            VsipAVSession vsipavsession = (VsipAVSession) iterator.next();
            if (vsipavsession != null) {
                vsipavsession.sendMessage("text/plain", stringbuilder.toString());
                sent = true;
                LogUtils.debug(TAG, "IPC callbackm requestOpenDoor");
            }
        }

        return sent;
    }

    /**
     * Runs IML detection for every roster entry once, then sleeps one second. It does nothing when
     * the stored login status is false, and entries without stored device info pass a null record,
     * which detectIml ignores.
     */
    private class DetectImlThread extends Thread {
        @Override
        public void run() {
            if (PrefsUtils.getPreferences("nexuc_preferences").getBoolean("LOGIN_STATUS", false)) {
                RosterManager rosterManager = RosterManager.getInstance();
                if (rosterManager != null) {
                    for (com.sn.shome.lib.entity.DeviceRecord item : (List<com.sn.shome.lib.entity.DeviceRecord>) rosterManager.listEntries(null, false)) {
                        DeviceRecord record = DeviceManager.getInstance(VsipManager.this.context).getNmaInfo(item.did);
                        VsipManager.this.detectIml(record);
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }
    }

    /**
     * Tracks headset plug broadcasts. Unplugging (state 0) clears the flag and starts a
     * DelayedFlagTask thread. Plugging in (state 1) sets the flag and, while playing, posts 24585
     * with false. Intents without a "state" extra, or with another value, are ignored.
     */
    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    LogUtils.debug(VsipManager.TAG, "IPC headset State change : not connected");
                    headsetConnected = false;
                    (new Thread(new DelayedFlagTask(VsipManager.this))).start();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    LogUtils.debug(VsipManager.TAG, "IPC headset State change : connected");
                    headsetConnected = true;
                    if (playing) {
                        Message message = handler.obtainMessage(24585);
                        message.obj = Boolean.valueOf(false);
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Keeps the three account maps. A server first gets a client id in serverMap when addAccount
     * runs; callbackReg then maps that id's server to the registered Account in accountMap;
     * flagMap records which identity has an account on which server. Keys are normalized
     * "host:port" strings.
     */
    @SuppressLint("UseSparseArrays")
    class AccountControl {
        // registration server -> account
        private Map accountMap = new HashMap();
        // client account id -> registration server
        private Map serverMap = new HashMap();
        // "identity&server" -> account added
        private Map flagMap = new HashMap();

        public AccountControl() {
        }

        /**
         * Returns a new list of the registered accounts, so callers can iterate it while the map
         * changes.
         */
        public List getAccounts() {
            synchronized (accountMap) {
                ArrayList arraylist = new ArrayList();
                Iterator iterator = accountMap.keySet().iterator();
                while (iterator.hasNext()) {
                    arraylist.add(accountMap.get(iterator.next()));
                }
                return arraylist;
            }
        }

        /**
         * Removes the server's flag for the current identity and then its registered account. The
         * client id stays in serverMap.
         */
        public Account removeAccount(String server) {
            synchronized (accountMap) {
                removeFlag(getIdentity(), server);
                return (Account) accountMap.remove(server);
            }
        }

        public void putServer(int clientId, String server) {
            synchronized (serverMap) {
                if (server != null && !"".equals(server.trim())) {
                    serverMap.put(clientId, server);
                }
            }
        }

        /**
         * Called on REGISTRATION_OK. The server comes from the client id, so a client id never
         * recorded through putServer stores the account under a null key.
         */
        public void putAccount(int clientId, Account regAccount) {
            String server = (String) serverMap.get(clientId);
            accountMap.put(server, regAccount);
        }

        public void removeFlag(String identity, String server) {
            synchronized (flagMap) {
                flagMap.remove(identity + "&" + server);
            }
        }

        public void putFlag(String identity, String server, boolean flag) {
            synchronized (flagMap) {
                flagMap.put(identity + "&" + server, flag);
            }
        }

        /**
         * Normalizes the server with appendPort before looking it up. A null or blank server
         * becomes null, which finds nothing unless an account was stored under a null key.
         */
        public Account getAccount(String server) {
            synchronized (accountMap) {
                String regServer = appendPort(server);
                return (Account) accountMap.get(regServer);
            }
        }

        /**
         * Drops only the registered accounts. Client ids and flags stay, so a server added before
         * is still known by id after a network loss.
         */
        public void clearAccounts() {
            synchronized (serverMap) {
                accountMap.clear();
            }
        }

        /**
         * A pair never flagged counts as false.
         */
        public boolean getFlag(String identity, String server) {
            synchronized (flagMap) {
                Boolean flag = (Boolean) flagMap.get(identity + "&" + server);
                return flag == null ? false : flag.booleanValue();
            }
        }

        /**
         * Finds the client id registered for an exact server string, or -1 for blank input or no
         * match. When several ids map to the same server, HashMap iteration order decides which
         * one is returned.
         */
        public int getClientId(String server) {
            synchronized (serverMap) {
                if (server != null && !"".equals(server.trim())) {
                    Iterator iterator = serverMap.keySet().iterator();
                    Integer clientId;
                    do {
                        if (!iterator.hasNext()) {
                            return -1;
                        }
                        clientId = (Integer) iterator.next();
                    } while (!server.equals(serverMap.get(clientId)));
                    return clientId;
                }
                return -1;
            }
        }

        /**
         * Empties all three maps. Locks are taken in the order accountMap then serverMap.
         */
        public void clearAll() {
            synchronized (accountMap) {
                synchronized (serverMap) {
                    accountMap.clear();
                    serverMap.clear();
                    flagMap.clear();
                }
            }
        }

        /**
         * Re-registers with a server. It deletes the engine account found by client id, drops the
         * local entries, flags the pair, and calls addAccount, which gives the server a new client
         * id. A server with no client id skips the deletion but is still added.
         */
        public void resetAccount(String server) {
            if (server != null && server.trim().length() > 0) {
                int clientId = getClientId(server);
                if (clientId != -1) {
                    Account oldAccount = VsipAccountService.getAccountByClientID(clientId);
                    if (oldAccount != null && engine.getAccountService().deleteAccount(oldAccount) == 0) {
                        LogUtils.debug(TAG, "IPC SIP Account Delete Success.");
                    }
                    removeAccount(server);
                }
                accounts.putFlag(getIdentity(), server, true);
                addAccount(server);
            }
        }
    }

    /**
     * Describes one playback. mslServer always starts as the fixed media server; requestIpcPlay
     * replaces it only for shared playback. resId is the "dev/<subDid>" resource path, and
     * recordFile is non-null only for recorded-file playback, which decides whether record-play or
     * live-play notifications are sent.
     */
    public class PlayParams {

        public String mslServer;
        public String did;
        public String resId;
        public String nid;
        public String subDid;
        public String recordFile;
        public String map;

        public PlayParams(String nid, String did, String subDid, String resId, String recordFile, String map) {
            mslServer = "media.example:5656";
            this.did = did;
            this.resId = resId;
            this.nid = nid;
            this.subDid = subDid;
            this.recordFile = recordFile;
            this.map = map;
        }
    }

    /**
     * Holds one playback's route attempts: the device record the routes come from, how many first
     * tries were made, the last error code, and the route currently being tried. The error code
     * starts at -1.
     */
    class CallState {
        private String did;
        private boolean share;
        private DeviceRecord record;
        private int tryCount;
        private int errorCode;
        private DeviceRecord.UrlKind currentUrlKind;

        public CallState(String did, boolean share, DeviceRecord record) {
            this.did = null;
            this.share = false;
            this.record = null;
            tryCount = 0;
            errorCode = -1;
            currentUrlKind = null;
            this.did = did;
            this.share = share;
            // Without stored device info, a blank record is used that points at the current play
            // parameters' media server, or at the fixed server when there is none, so the MSL
            // route still has a target.
            if (record == null) {
                record = new DeviceRecord();
                if (playParams != null && playParams.mslServer != null)
                    record.mslUrl = playParams.mslServer;
                else
                    record.mslUrl = "media.example:5656";
            }
            this.record = record;
        }

        /**
         * Shared devices keep the code only here; for own devices it is also written into the
         * record, which updatePlaySuccess and updatePlayStats may save.
         */
        public void setErrorCode(int code) {
            errorCode = code;
            if (!share) {
                record.lastErrorCode = code;
            }
        }

        public boolean isShare() {
            return share;
        }

        public DeviceRecord getRecord() {
            return record;
        }

        /**
         * Another route is left only when the device does not already prefer MSL, since MSL is
         * always the last route.
         */
        public boolean canRetry() {
            return record.preferredUrl != DeviceRecord.UrlKind.MSL_URL;
        }

        public DeviceRecord.UrlKind getCurrentUrlKind() {
            return currentUrlKind;
        }

        /** Shared playback only tries the media server; otherwise the preferred url first, then the media server. */
        public DeviceRecord.UrlKind nextUrlKind() {
            DeviceRecord.UrlKind urlKind = null;
            if (share) {
                if (tryCount == 0) {
                    tryCount = tryCount + 1;
                    urlKind = DeviceRecord.UrlKind.MSL_URL;
                }
            } else {
                // For example, a device preferring IDL gets IDL first and MSL on every later call.
                // A device preferring MSL gets MSL once and then null, which makes dispatchPlay
                // report failure.
                if (tryCount == 0) {
                    tryCount = tryCount + 1;
                    urlKind = record.preferredUrl;
                } else if (record.preferredUrl != DeviceRecord.UrlKind.MSL_URL) {
                    urlKind = DeviceRecord.UrlKind.MSL_URL;
                }
            }
            currentUrlKind = urlKind;
            return urlKind;
        }

        /**
         * Makes the next nextUrlKind call return the first route again; callbackReg uses it to
         * resume after a caller-offline error.
         */
        public void resetTries() {
            tryCount = 0;
        }

        /**
         * An unknown NAT state is treated the same as behind NAT.
         */
        public boolean isBehindNat() {
            return record.natState.equals(DeviceRecord.ProbeState.behind) || record.natState.equals(DeviceRecord.ProbeState.unknown);
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Receives every engine event for this manager. Failures are turned into user messages and
     * retry messages, successful calls into play-started notifications, and video statistics into
     * signal and bitrate messages. It keeps the last network event and a running bitrate sum of
     * its own.
     */
    public class VsipEventCallback implements VsipCallback {
        private VsipNetworkEventTypes lastNetworkEvent = null;
        private int videoBitrateSum = 0;
        private Context context;

        public VsipEventCallback(Context context) {
            this.context = context;
        }

        /**
         * Turns an engine or SIP error code into the user message, and posts account work for some
         * codes. For example, 480 gives the server-exception text with 20048, while an unlisted
         * code such as 502 gives the system-exception text with 40000 + 502 = 40502. 401 and 407
         * give null. Negative codes are engine errors; several of them, and the 404 caller cases,
         * post 24594 with the current media server or the fixed one.
         */
        private String mapSipError(int errorCode, String errorText) {
            String s = null;
            String server = null;
            switch (errorCode) {
                case -7: {
                    if (callState != null) {
                        server = callState.getRecord().mslUrl;
                    }
                    if (server == null || server.trim().length() <= 0) {
                        server = "media.example:5656";
                    }
                    Message message = handler.obtainMessage(24594);
                    message.obj = server;
                    handler.sendMessage(message);
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_app_exception), 10007);
                    break;
                }
                case -6: {
                    if (callState != null) {
                        server = callState.getRecord().mslUrl;
                    }
                    if (server == null || server.trim().length() <= 0) {
                        server = "media.example:5656";
                    }
                    Message message = handler.obtainMessage(24594);
                    message.obj = server;
                    handler.sendMessage(message);
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_app_exception), 10006);
                    break;
                }
                case -4:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_playing), 10004);
                    break;
                case -3: {
                    if (callState != null) {
                        server = callState.getRecord().mslUrl;
                    }
                    if (server == null || server.trim().length() <= 0) {
                        server = "media.example:5656";
                    }
                    // For -3, an account that has a client id but no engine account gets 24594; a
                    // server without any client id gets 24578 so it can be registered.
                    int clientId = accounts.getClientId(server);
                    if (clientId != -1) {
                        Account regAccount = VsipAccountService.getAccountByClientID(clientId);
                        if (regAccount == null) {
                            Message message = handler.obtainMessage(24594);
                            message.obj = server;
                            handler.sendMessage(message);
                        }
                        LogUtils.error(TAG, "IPC Error -3  account=" + (regAccount == null ? "null" : regAccount.username));
                    } else {
                        LogUtils.error(TAG, "IPC Error -3 accountControl.getAccId(" + server + ") = -1");
                        Message message = handler.obtainMessage(24578);
                        message.obj = server;
                        handler.sendMessage(message);
                    }
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_net_connect_failure), 10003);
                    break;
                }
                case -2:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_request_ipc_failure), 10002);
                    break;
                case -1:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_app_exception), 10001);
                    break;
                case 401:
                case 407:
                    break;
                // 403 also posts 24595 before its message is built.
                case 403: {
                    handler.sendEmptyMessage(24595);
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_authenticate_failure), 20043);
                    break;
                }
                case 404: {
                    if (errorText != null && errorText.trim().length() > 0) {
                        if (errorText.equalsIgnoreCase("Not found Callee")) {
                            // These 404 lookups read playParams.did and playParams.subDid, so they
                            // expect a current playback.
                            Device2 device = DeviceManager.getInstance(VsipManager.this.context).findDevice(playParams.did, playParams.subDid);
                            s = String.format(device != null && DeviceTypeUtils.isDeviceTypeValue(device.getType())
                                    ? VsipManager.this.context.getString(Resources2.Strings.vsip_error_msg_gw_offline)
                                    : VsipManager.this.context.getString(Resources2.Strings.vsip_error_msg_gw_offline), 20064);
                            break;
                        }
                        if (errorText.equalsIgnoreCase("Callee offline")) {
                            Device2 device = DeviceManager.getInstance(VsipManager.this.context).findDevice(playParams.did, playParams.subDid);
                            s = String.format(device != null && DeviceTypeUtils.isDeviceTypeValue(device.getType())
                                    ? VsipManager.this.context.getString(Resources2.Strings.vsip_error_msg_gw_offline)
                                    : VsipManager.this.context.getString(Resources2.Strings.vsip_error_msg_gw_offline), 20044);
                            break;
                        }
                        if (errorText.equalsIgnoreCase("Caller offline")) {
                            // The caller-offline cases set callerOffline, which makes
                            // callbackErrorMsg skip the failure report and lets callbackReg or
                            // callbackFinishCall resume the attempt after re-registration.
                            callerOffline = true;
                            if (callState != null) {
                                server = callState.getRecord().mslUrl;
                            }
                            if (server == null || server.trim().length() <= 0) {
                                server = "media.example:5656";
                            }
                            Message message = handler.obtainMessage(24594);
                            message.obj = server;
                            handler.sendMessage(message);
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_app_connect_failure), 20047);
                            break;
                        }
                        if (errorText.equalsIgnoreCase("Caller not found")) {
                            callerOffline = true;
                            if (callState != null) {
                                server = callState.getRecord().mslUrl;
                            }
                            if (server == null || server.trim().length() <= 0) {
                                server = "media.example:5656";
                            }
                            Message message = handler.obtainMessage(24594);
                            message.obj = server;
                            handler.sendMessage(message);
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_app_connect_failure), 20046);
                            break;
                        }
                        if (errorText.equalsIgnoreCase("No ipc")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_no_ipc), 30044);
                            break;
                        }
                        if (errorText.equalsIgnoreCase("IPC not found")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_no_ipc), 30045);
                            break;
                        }
                    }
                    // A 404 without a recognized text falls through to the no-gateway message with
                    // 20045.
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_no_gw), 20045);
                    break;
                }
                case 408:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_net_connect_timeout), 10048);
                    break;
                case 480:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_exception_wait), 20048);
                    break;
                case 486: {
                    if (errorText != null && errorText.trim().length() > 0) {
                        // Only the exact text "Too many call for callee" gives 20086; any other
                        // text gives 40486, and no text gives 20087.
                        if (errorText.equalsIgnoreCase("Too many call for callee")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_access_exceed), 20086);
                        } else {
                            Device2 device = DeviceManager.getInstance(VsipManager.this.context).findDevice(playParams.did, playParams.subDid);
                            s = String.format(device != null && DeviceTypeUtils.isDeviceTypeValue(device.getType())
                                    ? VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_busy)
                                    : VsipManager.this.context.getString(Resources2.Strings.vsip_error_system_exception), 40000 + errorCode);
                        }
                    } else {
                        Device2 device = DeviceManager.getInstance(VsipManager.this.context).findDevice(playParams.did, playParams.subDid);
                        s = String.format(device != null && DeviceTypeUtils.isDeviceTypeValue(device.getType())
                                ? VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_busy)
                                : VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_busy), 20087);
                    }
                    break;
                }
                case 500:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_exception), 20050);
                    break;
                case 503: {
                    if (errorText != null && errorText.trim().length() > 0) {
                        if (errorText.equalsIgnoreCase("Decline this call")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_exception), 20051);
                        } else if (errorText.equalsIgnoreCase("Out of memory")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_exception), 20052);
                        } else {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_system_exception), 40000 + errorCode);
                        }
                    } else {
                        s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_system_exception), 40000 + errorCode);
                    }
                    break;
                }
                case 603: {
                    if (errorText != null && errorText.trim().length() > 0) {
                        if (errorText.equalsIgnoreCase("Reject for max call")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_busy), 20063);
                        } else if (errorText.equalsIgnoreCase("Out of memory")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_exception), 20053);
                        } else if (errorText.equalsIgnoreCase("Decline")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_server_exception), 20054);
                        } else if (errorText.equalsIgnoreCase("Reject for offline")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_msg_offline), 30063);
                        } else if (errorText.equalsIgnoreCase("Invalid param")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_gw_exception), 30064);
                        } else if (errorText.equalsIgnoreCase("Unknown device")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_gw_exception), 30065);
                        } else if (errorText.equalsIgnoreCase("Not found avi file")
                                || errorText.equalsIgnoreCase("Not found or corrupt avi file")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_file_not_found), 30066);
                        } else if (errorText.equalsIgnoreCase("Avi file recording")) {
                            // Every branch here picks the same text, so "Avi file recording"
                            // always gives that message with 30067.
                            String format;
                            if (playParams != null && playParams.recordFile != null && playParams.resId != null) {
                                String[] parts = playParams.resId.split("/");
                                if (parts != null && parts.length > 0 && (parts[parts.length - 1].startsWith("m") || parts[parts.length - 1].startsWith("M"))) {
                                    format = VsipManager.this.context.getString(Resources2.Strings.vsip_error_file_record_ing);
                                } else {
                                    format = VsipManager.this.context.getString(Resources2.Strings.vsip_error_file_record_ing);
                                }
                            } else {
                                format = VsipManager.this.context.getString(Resources2.Strings.vsip_error_file_record_ing);
                            }
                            s = String.format(format, 30067);
                        } else if (errorText.equalsIgnoreCase("Invalid file")) {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_invalid_file), 30068);
                        } else {
                            s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_system_exception), 40000 + errorCode);
                        }
                    } else {
                        s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_system_exception), 40000 + errorCode);
                    }
                    break;
                }
                case 606:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_repeat_play), 30069);
                    break;
                default:
                    s = String.format(VsipManager.this.context.getString(Resources2.Strings.vsip_error_system_exception), 40000 + errorCode);
                    break;
            }
            return s;
        }

        /**
         * Marks playback as running and tells listeners. It removes the pending 24608 message,
         * sets playing, clears callEnded and posts 24580. It then sends live-play or record-play
         * notifications with the remote surface and route, and records the success.
         */
        private void onPlayStarted() {
            VsipManager.this.handler.removeMessages(24608);
            VsipManager.this.playing = true;
            VsipManager.this.callEnded = false;
            Message message = VsipManager.this.handler.obtainMessage(24580);
            VsipManager.this.handler.sendMessage(message);
            if (VsipManager.this.playParams != null) {
                LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC nid=")).append(VsipManager.this.playParams.nid).append("   did=").append(VsipManager.this.playParams.did).append("   subDid=").append(VsipManager.this.playParams.subDid).toString());
                if (VsipManager.this.playParams.recordFile == null) {
                    VsipManager.this.notifier.notifyPlayState(VsipManager.this.playParams.did, VsipManager.this.playParams.subDid, JsonKeys.PlayState.NORMAL);
                    VsipManager.this.notifier.notifyPlayStarted(VsipManager.this.playParams.nid, VsipManager.this.playParams.did, VsipManager.this.playParams.subDid, VsipManager.this.remoteView, VsipManager.this.urlType);
                } else {
                    VsipManager.this.notifier.notifyRecordPlayState(VsipManager.this.playParams.nid, VsipManager.this.playParams.did, VsipManager.this.playParams.subDid, VsipManager.this.playParams.recordFile, JsonKeys.PlayState.NORMAL);
                    VsipManager.this.notifier.notifyRecordPlayStarted(VsipManager.this.playParams.nid, VsipManager.this.playParams.did, VsipManager.this.playParams.subDid, VsipManager.this.remoteView, VsipManager.this.urlType, VsipManager.this.playParams.recordFile);
                }
                VsipManager.this.updatePlaySuccess();
            }
        }

        /**
         * Handles the end of a call. Incoming-call state is always cleared, 24612 is posted with
         * false, and 24611 is removed. Only SIP codes up to 200 are treated as a normal end, and
         * only when the end was not already handled. Recorded playback, or live playback running
         * more than 500 ms, is reported as stopped by the server. A call that never started
         * playing and began more than 5 s ago is reported as a connection failure 10048.
         */
        private void onInviteTerminated(VsipInviteEventArgs vsipinviteeventargs) {
            notifier.setIncomingCall(false);
            notifier.notifyCallTerminated();
            Message message = handler.obtainMessage(24612);
            message.obj = Boolean.valueOf(false);
            handler.sendMessage(message);
            handler.removeMessages(24611);
            if (vsipinviteeventargs.getSipCode() <= 200) {
                LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC callbackInvite()..TERMINATED \uFF1A ")).append(vsipinviteeventargs).toString());
                if (playParams != null && !callEnded) {
                    // With callStartTime at 0, both time checks pass, so any end after
                    // stopPlayback or callbackFinishCall counts as long past.
                    if (playParams.recordFile != null || playing && getCallStartTime() + 500L < System.currentTimeMillis()) {
                        callEnded = true;
                        playHelper.clearPending();
                        if (playParams.recordFile == null)
                            notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid, context.getString(Resources2.Strings.ipc_play_server_stop_msg));
                        else
                            notifier.notifyRecordPlayStopped(playParams.nid, playParams.did, playParams.subDid, playParams.recordFile);
                        Account serverAccount = accounts.getAccount("media.example:5656");
                        notifier.notifyAccountLogin(account, serverAccount != null, sipCode, accountCode, null, getUrlTag(urlType));
                    } else if (!playing && getCallStartTime() + 5000L < System.currentTimeMillis())
                        notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid, String.format(context.getString(Resources2.Strings.vsip_error_net_connect_failure), new Object[] {
                            Integer.valueOf(10048)
                        }));
                }
                // playing is cleared only on this path; a TERMINATED event with a code above 200
                // leaves it unchanged.
                playing = false;
            }
        }

        /**
         * Passes the size to listeners as the local view size, but reads width and height from the
         * current session's remote view and sends the remote surface.
         */
        private void onLocalViewAdded(VsipMediaControlEventArgs args) {
            VsipAVSession vsipAVSession = VsipAVSession.getSession(args.getSessionId());
            if (vsipAVSession != null) {
                int width = VsipAVSession.getCurrentSession().getRemoteViewWidth();
                int height = VsipAVSession.getCurrentSession().getRemoteViewHeight();
                LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC getLocalViewHeight :  ")).append(height).toString());
                LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC getLocalViewWidth :  ")).append(width).toString());
                VsipManager.this.notifier.notifyLocalViewSize(VsipManager.this.remoteView, width, height);
            }
        }

        /**
         * For a recorded-file playback that failed with "Avi file recording", starts a
         * RecordQueryTask thread and returns true, so the caller skips its normal failure report.
         */
        private boolean notifyMediaFileRecording(String errorText) {
            if (errorText != null && errorText.equalsIgnoreCase("Avi file recording") && playParams != null && playParams.recordFile != null && playParams.resId != null) {
                (new Thread(new RecordQueryTask(VsipManager.this), "notify Media File Recording Thread")).start();
                return true;
            }
            return false;
        }

        /**
         * Runs when the remote video surface exists, stores it and stamps callStartTime. An
         * incoming call posts 24612 and 24598 with true, unmutes through setSessionsMegaphone,
         * reports the size if already known, and posts 24611 with the session id. An outgoing call
         * resets the black-frame count and starts playback if the size is already known; otherwise
         * it posts 24598 with false and waits for callbackVideoChangeSize. It also reports a "200
         * OK" login and tells the cover scheduler about own devices.
         */
        private void onRemoteViewAdded(VsipMediaControlEventArgs args) {
            VsipAVSession vsipAVSession = VsipAVSession.getSession(args.getSessionId());
            if (vsipAVSession != null) {
                VsipManager.this.remoteView = args.getSurfaceView();
                int width = VsipAVSession.getCurrentSession().getRemoteViewWidth();
                int height = VsipAVSession.getCurrentSession().getRemoteViewHeight();
                LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC getRemoteViewHeight :  ")).append(height).toString());
                LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC getRemoteViewWidth :  ")).append(width).toString());
                VsipManager.this.setCallStartTime(System.currentTimeMillis());
                if (vsipAVSession.isIncoming()) {
                    Message message = VsipManager.this.handler.obtainMessage(24612);
                    message.obj = Boolean.valueOf(true);
                    VsipManager.this.handler.sendMessage(message);
                    VsipManager.this.setSessionsMegaphone(true);
                    message = VsipManager.this.handler.obtainMessage(24598);
                    message.obj = Boolean.valueOf(true);
                    VsipManager.this.handler.sendMessage(message);
                    if (VsipManager.this.videoReady) {
                        VsipManager.this.notifyVideoSize(width, height);
                    }
                    message = VsipManager.this.handler.obtainMessage(24611);
                    message.arg1 = args.getSessionId();
                    VsipManager.this.handler.sendMessage(message);
                } else {
                    VsipManager.this.blackFrameCount = 0;
                    if (VsipManager.this.videoReady) {
                        this.onPlayStarted();
                    } else {
                        Message message = VsipManager.this.handler.obtainMessage(24598);
                        message.obj = Boolean.valueOf(false);
                        VsipManager.this.handler.sendMessage(message);
                    }
                    Account serverAccount = VsipManager.this.accounts.getAccount("media.example:5656");
                    VsipManager.this.notifier.notifyAccountLogin(VsipManager.this.account, serverAccount != null, VsipManager.this.sipCode, VsipManager.this.accountCode, "200 OK", VsipManager.this.getUrlTag(VsipManager.this.urlType));
                    if (VsipManager.this.callState != null && !VsipManager.this.callState.share) {
                        CoverCaptureScheduler.getInstance(VsipManager.this.context).onPlaySucceeded(VsipManager.this.playParams.did, VsipManager.this.playParams.subDid);
                    }
                }
            }
        }

        @Override
        public void callbackAccount(VsipAccountEventArgs vsipaccounteventargs) {
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC callbackAccount()...getEventType : ")).append(vsipaccounteventargs.getEventType().toString()).toString());
        }

        @Override
        public void callbackCallWaiting(VsipInviteEventArgs args) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackCallWaiting()...");
        }

        /**
         * Handles call errors other than 401/407, which are left to authentication. It records the
         * code, reports the login state, posts 24582, then picks one outcome. A retry (24593)
         * happens on 302 while another route is left, on any error during a local attempt, or on
         * 408 outside a local attempt while another route is left. Otherwise the attempt is
         * abandoned: a recording in progress is reported separately, and an IDL-preferred device
         * answering 404 "IPC not found" still retries. Everything else updates the statistics and
         * reports the mapped message unless the caller is offline.
         */
        @Override
        public void callbackErrorMsg(VsipErrorMsgEventArgs vsiperrormsgeventargs) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackErrorMsg()...");
            String s = (new StringBuilder("IPC callbackErrorMsg:SessionId=")).append(vsiperrormsgeventargs.getSessionId()).append(",ErrorMsg=").append(vsiperrormsgeventargs.getErrorMsg()).append(", arg0.getErrorText()=").append(vsiperrormsgeventargs.getErrorText()).toString();
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC ")).append(s).toString());
            int errorCode = vsiperrormsgeventargs.getErrorMsg();
            if (errorCode != 401 && errorCode != 407) {
                callState.setErrorCode(errorCode);
                Account serverAccount = accounts.getAccount("media.example:5656");
                notifier.notifyAccountLogin(account, serverAccount != null, sipCode, accountCode, vsiperrormsgeventargs.getErrorMsg() + " " + vsiperrormsgeventargs.getErrorText(), getUrlTag(urlType));
                Message message = handler.obtainMessage(24582);
                handler.sendMessage(message);
                // && binds tighter than ||, so localPlay alone is enough to retry, whatever the
                // error code.
                if (errorCode == 302 && callState != null && playParams != null && callState.canRetry() || localPlay) {
                    LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC error code : 302 , next makecall..")).append(s).toString());
                    handler.sendEmptyMessage(24593);
                } else if (!localPlay && errorCode == 408 && callState != null && playParams != null && callState.canRetry()) {
                    handler.sendEmptyMessage(24593);
                } else {
                    urlType = JsonKeys.UrlType.NullUrl;
                    // localPlay is cleared here, so the !localPlay test two steps below is always
                    // true.
                    localPlay = false;
                    if (!notifyMediaFileRecording(vsiperrormsgeventargs.getErrorText())) {
                        DeviceRecord.UrlKind urlkind = callState.getRecord().preferredUrl;
                        if (!localPlay && urlkind.equals(DeviceRecord.UrlKind.IDL_URL) && errorCode == 404 && vsiperrormsgeventargs.getErrorText() != null && vsiperrormsgeventargs.getErrorText().equalsIgnoreCase("IPC not found") && callState.canRetry()) {
                            handler.sendEmptyMessage(24593);
                        } else {
                            updatePlayStats();
                            String errorMessage = mapSipError(errorCode, vsiperrormsgeventargs.getErrorText());
                            // When callerOffline is set, the failure isn't reported; the attempt
                            // resumes from callbackFinishCall or callbackReg instead.
                            if (!callerOffline) {
                                handler.removeMessages(24608);
                                if (playParams != null) {
                                    if (playParams.recordFile == null)
                                        ListenerRegistry.getInstance().notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid, errorMessage);
                                    else
                                        ListenerRegistry.getInstance().notifyRecordPlayFailure(playParams.nid, playParams.did, playParams.subDid, playParams.recordFile, errorMessage);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void callbackEventMessage(VsipMessagingEventArgs args) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackEventMessage()...");
        }

        @Override
        public void callbackFinishCall() {
            LogUtils.debug(VsipManager.TAG, "IPC callbackFinishCall()...");
            VsipManager.this.setCallStartTime(0L);
            if (VsipManager.this.callerOffline && VsipManager.this.callEnded) {
                VsipManager.this.callerOffline = false;
                VsipManager.this.handler.sendEmptyMessageDelayed(24593, 1000L);
            }
        }

        @Override
        public void callbackFxoEvent(VsipFxoEventArgs vsipfxoeventargs) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackFxoEvent()...");
        }

        /**
         * No number is ever treated as blocked.
         */
        @Override
        public boolean callbackInBlacklist(String number) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackInBlacklist()...");
            return false;
        }

        /**
         * Always answers false, for every account and code.
         */
        @Override
        public boolean callbackInLogin(int accountId, int code) {
            return false;
        }

        @Override
        public void callbackInsertCallLog(VsipHistoryLog vsiphistorylog) {
        }

        /**
         * For INCOMING, marks an incoming call, switches conference mode on and sets the video
         * type. The channel array has -1 first and then each existing session's video channel.
         * Other sessions chosen by OtherSessionFilter are hung up, each reported as a server stop,
         * or for recorded playback as a stop. TERMINATED goes to onInviteTerminated; other event
         * types are only logged.
         */
        @Override
        public void callbackInvite(VsipInviteEventArgs args) {
            LogUtils.debug(VsipManager.TAG, " IPC callbackInvite():EventType=" + args.getEventType());
            LogUtils.debug(VsipManager.TAG, " IPC callbackInvite():getSipCode=" + (int) args.getSipCode());
            switch (args.getEventType()) {
                case INCOMING: {
                    notifier.setIncomingCall(true);
                    VsipTempConfigService.getInstance().setConferenceMode(true);
                    VsipAVSession[] sessions = (VsipAVSession[]) VsipAVSession.getSessions().values()
                            .toArray(new VsipAVSession[0]);
                    Integer[] channels = new Integer[sessions.length + 1];
                    channels[0] = -1;
                    for (int i = 0; i < sessions.length; i++) {
                        channels[i + 1] = sessions[i].videochannel;
                    }
                    VoiceVideoEngine.setVideoType(11, 1, channels);
                    VsipAVSession.getSession(args.getSessionId());
                    List list = VsipAVSession.getAllSpecialSessions(new OtherSessionFilter(this, args));
                    if (list != null && list.size() != 0 && playParams != null) {
                        for (VsipAVSession session : (List<VsipAVSession>) list) {
                            if (session != null) {
                                session.hangUpCall();
                                if (playParams.recordFile == null) {
                                    notifier.notifyPlayFailure(playParams.nid, playParams.did, playParams.subDid,
                                            context.getString(Resources2.Strings.ipc_play_server_stop_msg));
                                    continue;
                                }
                                notifier.notifyRecordPlayStopped(playParams.nid, playParams.did, playParams.subDid, playParams.recordFile);
                            }
                        }
                    }
                    break;
                }
                case TERMINATED:
                    onInviteTerminated(args);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean callbackIsPreviewRemote(VsipAVSession session) {
            return false;
        }

        @Override
        @SuppressLint("NewApi")
        public void callbackMediaControl(VsipMediaControlEventArgs args) {
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC callbackMediaControol()...")).append(args.toString()).toString());
            switch (args.getEventType()) {
                case addRemoteView: {
                    LogUtils.debug(VsipManager.TAG, "IPC callbackMediaControl()  : addRemoteView");
                    this.onRemoteViewAdded(args);
                    break;
                }
                case addLocalView: {
                    LogUtils.debug(VsipManager.TAG, "IPC callbackMediaControl()  : addLocalView");
                    this.onLocalViewAdded(args);
                    break;
                }
                case removeLocalPreView: {
                    LogUtils.debug(VsipManager.TAG, "IPC callbackMediaControl()  : removeLocalPreView");
                    break;
                }
                case createAudioSourceFailed: {
                    LogUtils.debug(VsipManager.TAG, "IPC callbackMediaControl()  : createAudioSourceFailed");
                    VsipManager.this.voiceOk = false;
                    VsipManager.this.playing = false;
                    break;
                }
                case addLocalPreView: {
                    LogUtils.debug(VsipManager.TAG, "IPC callbackMediaControl()  : addLocalPreView");
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void callbackMessageStatus(VsipMessageStatusEventArgs msgevent) {
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC callbackMessageStatus")).append(msgevent).toString());
            EventDispatcher.getInstance().dispatchMessageStatus(playParams, msgevent);
        }

        @Override
        public void callbackMessaging(VsipMessagingEventArgs vsipmessagingeventargs) {
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC callbackMessaging()...")).append(vsipmessagingeventargs.toString()).toString());
            switch (vsipmessagingeventargs.getEventType()) {
                case MESSAGE: {
                    LogUtils.debug(VsipManager.TAG, (new StringBuilder("ipc Message getContentType : ")).append(vsipmessagingeventargs.getContentType()).toString());
                    LogUtils.debug(VsipManager.TAG, (new StringBuilder("ipc Message getContent: ")).append(vsipmessagingeventargs.getContent()).toString());
                    if (VsipManager.this.playing) {
                        EventDispatcher.getInstance().dispatchMessage(VsipManager.this.playParams, vsipmessagingeventargs.getContentType(), vsipmessagingeventargs.getContent());
                    }
                    break;
                }
                case INFO: {
                    LogUtils.debug(VsipManager.TAG, (new StringBuilder("ipc Message_info getContentType : ")).append(vsipmessagingeventargs.getContentType()).toString());
                    LogUtils.debug(VsipManager.TAG, (new StringBuilder("ipc Message_info getContent: ")).append(vsipmessagingeventargs.getContent()).toString());
                    EventDispatcher.getInstance().notifyMessageStatusB(VsipManager.this.playParams, vsipmessagingeventargs.getContentType(), vsipmessagingeventargs.getContent());
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void callbackMsrp(VsipMsrpEventArgs vsipmsrpeventargs) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackMsrp()...");
        }

        @Override
        public void callbackNetwork(VsipNetworkEventArgs vsipnetworkeventargs) {
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC callbackNetwork()... ")).append(vsipnetworkeventargs.toString()).toString());
            if (!VsipManager.this.started) {
                return;
            }
            switch (vsipnetworkeventargs.getEventType()) {
                case CONNECTED: {
                    if (this.lastNetworkEvent != VsipNetworkEventTypes.CONNECTED) {
                        VsipManager.this.networkUp = true;
                        VsipManager.this.startDetectImlTask();
                        VsipManager.this.handler.sendEmptyMessage(24592);
                        break;
                    }
                    return;
                }
                case DISCONNECTED: {
                    LogUtils.debug(VsipManager.TAG, "IPC callbackNetwork DISCONNECTED");
                    VsipManager.this.networkUp = false;
                    VsipManager.this.accounts.clearAccounts();
                    break;
                }
                default:
                    break;
            }
            this.lastNetworkEvent = vsipnetworkeventargs.getEventType();
        }

        @Override
        public void callbackPhoneDevice(VsipPhoneEventArgs vsipphoneeventargs) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackPhoneDevice()...");
        }

        @Override
        public void callbackPingResult(String ip, int port, int sent, int received, float lost, int maxRtt, int status) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackPingResult... IP:" + ip + "  port:" + port + "  send:" + sent
                    + "  recv:" + received + "  lost:" + lost + "  maxRtt:" + maxRtt + "  status:" + status);
            String address = ip + ":" + port;
            if (status == 0 && lost < 30.0F) {
                ListenerRegistry.getInstance().notifyPingResult(address, true);
            } else {
                ListenerRegistry.getInstance().notifyPingResult(address, false);
            }
        }

        @Override
        public void callbackReg(VsipRegistrationEventArgs args) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackReg().. account.Id=" + args.getAccountID() + "  getEventType="
                    + args.getEventType().toString());
            LogUtils.debug(VsipManager.TAG, "IPC callbackReg() getSipCode:" + (int) args.getSipCode());
            if (VsipRegistrationEventTypes.REGISTRATION_OK == args.getEventType()) {
                Account regAccount = VsipAccountService.getAccountByClientID(args.getAccountID());
                // Returns before sipCode is updated or the notification is sent when the account
                // maps are missing.
                if (VsipManager.this.accounts == null) {
                    return;
                }
                VsipManager.this.accounts.putAccount(args.getAccountID(), regAccount);
                LogUtils.debug(VsipManager.TAG, "IPC account.state " + regAccount.state);
                LogUtils.debug(VsipManager.TAG, "IPC account.status " + regAccount.status);
                LogUtils.debug(VsipManager.TAG, "IPC account.statusCode " + regAccount.statusCode);
                LogUtils.debug(VsipManager.TAG, "IPC account.client_accid " + regAccount.client_accid);
                LogUtils.debug(VsipManager.TAG, "IPC account.reg_server " + regAccount.reg_server);
                if (VsipManager.this.callerOffline) {
                    LogUtils.debug(VsipManager.TAG, "IPC account reg ok, Continue Play.");
                    VsipManager.this.callState.resetTries();
                    VsipManager.this.handler.sendEmptyMessage(24593);
                }
            } else if (VsipRegistrationEventTypes.REGISTRATION_NOK == args.getEventType()) {
            }
            VsipManager.this.sipCode = args.getSipCode();
            VsipManager.this.notifier.notifyAccountLogin(VsipManager.this.account,
                    VsipRegistrationEventTypes.REGISTRATION_OK == args.getEventType(), VsipManager.this.sipCode,
                    VsipManager.this.accountCode, null, VsipManager.this.getUrlTag(VsipManager.this.urlType));
        }

        @Override
        public void callbackRegSubjectInfo(Account regAccount, int state, int status, int code, int extra) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackRegSubjectInfo()...");
        }

        @Override
        public void callbackShowVideoArgs(VideoShowArgs args) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackShowVideoArgs()...");
            LogUtils.debug(VsipManager.TAG, "IPC ShowVideoArgs bitRateI=" + VideoShowArgs.bitRateI + "  bitRateO=" + VideoShowArgs.bitRateO + "  frameRateI=" + VideoShowArgs.frameRateI + "  frameRateO=" + VideoShowArgs.frameRateO + "  packetLoss=" + VideoShowArgs.packetLoss + "  showchannel=" + VideoShowArgs.showchannel);
            ++VsipManager.this.frameIndex;
            if (VsipManager.this.frameIndex == 6) {
                VsipManager.this.frameIndex = 0;
            }
            VsipManager.this.frameRates[VsipManager.this.frameIndex] = VideoShowArgs.frameRateI;
            ++VsipManager.this.frameCount;
            if (VsipManager.this.frameCount >= 2 && VsipManager.this.videoReady) {
                VsipManager.this.handler.sendEmptyMessage(24583);
                VsipManager.this.frameCount = 0;
            }
            this.videoBitrateSum += VideoShowArgs.bitRateI;
            if (VsipManager.this.frameCount % 2 == 0) {
                if (this.videoBitrateSum != 0 && VsipManager.this.videoReady) {
                    Message message = VsipManager.this.handler.obtainMessage(24601);
                    // Averages the two summed samples and divides by 8, rounding up. For example,
                    // samples 800 and 1000 give ceil(1800 / 2 / 8) = ceil(112.5) = 113.
                    message.obj = (int) Math.ceil(this.videoBitrateSum * 1.0 / 2.0 / 8.0);
                    VsipManager.this.handler.sendMessage(message);
                }
                this.videoBitrateSum = 0;
            }
            if (VideoShowArgs.frameRateI == 0) {
                ++VsipManager.this.blackFrameCount;
                // Twenty zero-rate samples in a row on a remote non-MSL route post 24609 and
                // restart the count. Such routes therefore never reach 60; 24599 after 60 applies
                // to local playback and the MSL route.
                if (!VsipManager.this.localPlay && VsipManager.this.urlType != JsonKeys.UrlType.MSLUrl && VsipManager.this.blackFrameCount == 20) {
                    Message message = VsipManager.this.handler.obtainMessage(24609);
                    VsipManager.this.handler.sendMessage(message);
                    VsipManager.this.blackFrameCount = 0;
                } else if (VsipManager.this.blackFrameCount == 60) {
                    Message message = VsipManager.this.handler.obtainMessage(24599);
                    VsipManager.this.handler.sendMessage(message);
                    VsipManager.this.blackFrameCount = 0;
                }
            } else {
                VsipManager.this.blackFrameCount = 0;
            }
        }

        @Override
        public void callbackStopRecord(int code) {
        }

        @Override
        public void callbackSubscription(VsipSubscriptionEventArgs vsipsubscriptioneventargs) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackSubscription()...");
        }

        @Override
        public void callbackTransfer(VsipTransferEventArgs vsiptransfereventargs) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackTransfer()...");
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC type=")).append(vsiptransfereventargs.getEventType()).toString());
            LogUtils.debug(VsipManager.TAG, (new StringBuilder("IPC state=")).append(vsiptransfereventargs.getEventState()).toString());
        }

        @Override
        public void callbackVideoChangeSize(Bundle bundle) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackVideoChangeSize()...");
            if (VsipAVSession.getCurrentSession() != null) {
                int width = VsipAVSession.getCurrentSession().getRemoteViewWidth();
                int height = VsipAVSession.getCurrentSession().getRemoteViewHeight();
                LogUtils.debug(VsipManager.TAG, "IPC callbackVideoChangeSize()...width : " + width + " height" + height);
                if (playParams != null) {
                    notifier.notifyVideoSizeChanged(playParams.nid, playParams.did, playParams.subDid, width, height);
                }
            }
            videoReady = true;
            if (remoteView != null && !playing) {
                // Every session AnySessionFilter selects is handled, so an outgoing session in the
                // list calls onPlayStarted once each.
                List list = VsipAVSession.getAllSpecialSessions(new AnySessionFilter(this));
                if (list != null && list.size() != 0) {
                    for (Object vsipAVSession : list) {
                        if (vsipAVSession == null) continue;
                        if (((VsipAVSession) vsipAVSession).isIncoming()) {
                            notifyVideoSize(((VsipAVSession) vsipAVSession).getRemoteViewWidth(), ((VsipAVSession) vsipAVSession).getRemoteViewHeight());
                            continue;
                        }
                        onPlayStarted();
                    }
                }
            }
        }

        @Override
        public void callbackXferFinishCall(int sessionId) {
            LogUtils.debug(VsipManager.TAG, "IPC callbackXferFinishCall()...");
        }
    }
}
