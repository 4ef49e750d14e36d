/*
 * Shows one camera's live video inside the host MixedPlayerActivity, with play and stop, mute,
 * frame capture, fullscreen, push-to-talk, pan-tilt, zoom, album and cover controls. Callbacks
 * from four singleton listener registries are filtered by mDid and subDid and become numbered
 * Messages for handler, so the callbacks themselves never touch views. Setup runs in two steps:
 * initializeIfNeeded registers the listeners and finds the views once a view exists and the page
 * is visible, and initUIData then computes sizes and applies the first state. Most methods return
 * early until the first step has run. playState and orientation drive applyState, which shows and
 * hides controls for each combination; onStop stops the stream, and onDestroy unregisters, clears
 * the handler queue and frees the player and bitmaps.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.function.DirectionView;
import com.sn.shome.app.widgets.imageview.CircleImageView;
import com.sn.shome.app.widgets.imageview.FlipAnimation;
import com.sn.shome.app.widgets.scrollview.HorizontalPageView;
import com.sn.shome.app.widgets.scrollview.LoopPagerAdapter;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.EventDispatcher;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.SensorCallbacks;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.ui.PlaybackConstants;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.DateUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.telnevio.vsip.model.Account;

/**
 * The fragment is itself the listener object handed to the four registries in initializeIfNeeded
 * and removed from them in onDestroy, so every interface below is served by this one instance.
 * Many interface methods are left empty; the ones with bodies only post messages to handler.
 */
public class IpcPlayerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
                                                               CallbackRegistry.AccountListener, CallbackRegistry.VideoEventListener,
                                                               CallbackRegistry.DeviceListener, CallbackRegistry.PlayerStateListener,
                                                               CallbackRegistry.StatusListener, CallbackRegistry.PlayerFrameListener,
                                                               Listeners.EntryListener, SensorCallbacks.DeviceInfoListener,
                                                               CallbackRegistry.SnapshotListener, CallbackRegistry.MediaListener {

    /**
     * Remembers the first scale factor of a pinch so onTouch can turn the finished gesture into
     * one zoom command. The gesture detector is fed only from onTouch for the player layout.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A factor above 1 means the fingers moved apart and below 1 means they moved
            // together, relative to the previous scale event.
            float scale = detector.getScaleFactor();

            // isScaling is set on ACTION_DOWN, and a factor of exactly 1 carries no direction, so
            // it is not recorded.
            if (isScaling && scale != 1) {
                // Only the first factor of a gesture is kept, because pinchScale stays
                // non-negative until ACTION_UP or ACTION_CANCEL resets it to -1. A pinch that
                // starts with factor 1.05 and then shrinks still ends as an enlarge.
                if (pinchScale == -1) {
                    pinchScale = scale;
                }
            }
            // Returning true tells the detector that the event was consumed, so later factors are
            // measured from this event's span.
            return true;
        }
    }

    // 播放器有关
    String subDid;
    String deviceName;

    /**
     * Read from the arguments in initBundle; it selects the aspect ratio, whether talk is
     * supported, and whether photo capture and the media page are offered.
     */
    private int deviceType;

    // 视频宽高比
    private double aspectRatio;
    private RelativeLayout playerLayout; // 播放器布局

    /**
     * Stays null until set from outside the methods here, and is reset to null whenever playback
     * stops. onTouch ignores all touches while it is null, and applyLayoutSize only sizes the
     * surface when it is set.
     */
    SurfaceView surfaceView; // SurfaceView
    RelativeLayout playerContainer; // SurfaceView容器，叠加在前景布局下面
    private ImageView playerFront; // 前景布局
    private ImageView bigPlayBtn; // 多功能按钮：初入、停止后，此按钮显示；播放中，按钮被隐藏
    private View zoomImg; // 放大、缩小指示
    private ImageView bitrateImg; // 连接方式图标
    private TextView bitrateText;
    private View progressView; // 进度布局
    private TextView loadingText; // 进度文字提示
    private View bitrateLayout;

    /**
     * Source of the capability list read by hasFeature. While it is null, every hasFeature call
     * returns false, so flashlight, camera switch, zoom and pan-tilt stay hidden or disabled.
     */
    CameraSettings entry;
    /**
     * Read only by appendDebugInfo, which adds its accid and client_accid to the debug text when
     * it is set.
     */
    Account account;
    private View controllerLayout;
    private View controllerTopLayout;
    private TextView controllerTopName;
    private ImageView playBtn, muteBtn, cutBtn, stopBtn, enlargeBtn, speakImg;
    TextView speakText;
    private LinearLayout speakButton;

    private View beforePlayLayout, afterPlayLayout;
    private ImageView captureImg, albumImg, mediaImg;
    ImageView toggleCamImg, toggleFlashlightImg;
    private CircleImageView albumCircleImg;
    TextView captureText;
    private View liveBtn;
    private TextView liveBtnText;

    private LinearLayout speakLayout;
    private TextView speakDesc;
    private ImageView speakAnim;

    private View bottomLayout;
    private HorizontalPageView bottomPager;

    private DirectionView directionView;

    /**
     * At most one timer at a time: startCountdown cancels the old one first, and onDestroy cancels
     * it before the fragment goes away.
     */
    private CountDownTimer countdownTimer;

    /**
     * Both bitmaps are owned here: each is recycled before it is replaced in loadSnapshot or
     * loadAlbumImage, and both are recycled in onDestroy.
     */
    private Bitmap frameBitmap, albumBitmap;
    private FlipAnimation albumAnimation; // 封面旋转动画

    private LinearLayout frameDataLayout;
    private TextView frameDataText;

    /**
     * Set once by initializeIfNeeded, after which the view fields it fills are non-null. Nearly
     * every UI method checks this flag through isInitialized first.
     */
    private boolean initialized = false;
    /**
     * All four sizes and screenHeight hold -1 until initUIData computes them from the screen.
     * applyState and applyLayoutSize must not run before that, or the views get a size of -1.
     */
    private int portraitWidth = -1;
    private int portraitHeight = -1;
    private int landscapeHeight = -1;
    private int screenHeight = -1;
    private int landscapeWidth = -1;
    /**
     * Current playback stage. applyState is the only method here that writes it, and the bitrate,
     * zoom and pan-tilt helpers read it to decide what to show.
     */
    PlaybackConstants.PlaybackState playState = PlaybackConstants.PlaybackState.none;
    /**
     * Holds one of the two ActivityInfo constants. It is written only by setOrientation from the
     * current configuration, not when a new orientation is merely requested.
     */
    int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Decided once in initUIData from deviceType; when false, every talk handler in onTouch
     * ignores the touch and the talk views keep the state initUIData gave them.
     */
    private boolean speakSupported = false;
    /**
     * -1 means no scale has been recorded for the current gesture; any other value is the first
     * factor ZoomListener saw.
     */
    private float pinchScale = -1;
    /**
     * True from a finger going down on the player until it is lifted or cancelled; ZoomListener
     * records nothing outside that window.
     */
    private boolean isScaling = false;

    private ScaleGestureDetector scaleDetector;

    /**
     * Singletons shared with the rest of the app. All four get this fragment in initializeIfNeeded
     * and lose it in onDestroy.
     */
    private ListenerRegistry deviceService = ListenerRegistry.getInstance();
    private CallbackRegistry2 callService = CallbackRegistry2.getInstance();
    private StateListenerHub statusService = StateListenerHub.getInstance();
    private EventDispatcher sessionService = EventDispatcher.getInstance();

    /**
     * Receives every message this fragment posts, both from the callbacks and the delayed ones:
     * 254 one second after a stop, and 255 three seconds after the controller is shown.
     */
    private Handler handler = new PlayerMessageHandler(this);
    /**
     * Second setup flag: it makes the size and state setup in initUIData run once per fragment,
     * even though setUserVisibleHint and onActivityCreated can both call it.
     */
    private boolean uiInitialized = false;
    private boolean pendingFlag = false;
    /**
     * Mirrors the last visibility hint and gates vibrateFeedback.
     */
    private boolean userVisible = false;
    /**
     * True only after setControlsVisible(true) in portrait on a device without talk support;
     * onClick then makes the capture image grab a frame instead of taking a photo.
     */
    private boolean controlsHidden = false;

    /**
     * Time of the last talk release, compared in isSpeakTooOften; 0 lets the first press through.
     */
    private long lastSpeakTime = 0;

    Runnable pendingRunnable = new ImmersiveModeRunnable(this);

    public void onCodeChanged(int paramInt) {
    }

    /**
     * Does nothing before initialization, and only the two volume keys are handled.
     */
    public void onVolumeKey(int keyCode, KeyEvent event) {
        if (!isInitialized())
            return;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The mute button's selected state mirrors the flag last given to setMuted, so
                // this acts only while playing and while the button is unselected, and then sets
                // the muted state to true.
                if ((playState == PlaybackConstants.PlaybackState.playing) && (!muteBtn.isSelected())) {
                    setMuted(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The name is stored even before the views exist; initUIData calls this again with the stored
     * name so the controller title is filled in later. A null name is ignored and the old one
     * stays.
     */
    public void setDeviceName(String paramString) {
        if (paramString == null)
            return;

        deviceName = paramString;
        if (!isInitialized())
            return;

        controllerTopName.setText(paramString);
    }

    @Override
    public void onDeviceEvent(String did, CameraSettings config) {
    }

    @Override
    public void onDeviceEventWithTag(String did, CameraSettings config, String tag) {
    }

    /**
     * Only the sub-device id is compared here, case-insensitively; the device id is not checked.
     */
    @Override
    public void onBindingChanged(String did, String subDid) {
        if ((subDid != null) && subDid.equalsIgnoreCase(this.subDid)) {
            handler.obtainMessage(241).sendToTarget();
        }
    }

    @Override
    public void onDeviceValue(String nid, String did, int result) {
    }

    @Override
    public void onPlayInfo(String nid, String did, JsonKeys.PlayState playState) {
    }

    /**
     * Both ids must match: did against mDid and nid against subDid. The new settings object
     * travels to handler as msg.obj.
     */
    @Override
    public void onDeviceChange(String did, String nid, CameraSettings info) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (nid != null) && nid.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(231);
            msg.obj = info;
            msg.sendToTarget();
        }
    }

    /**
     * The upgrade state is forwarded as msg.obj only for this device and sub-device.
     */
    @Override
    public void onEntryChanged(String did, String subDid, Device2.UpgradeState upgradeState) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (subDid != null) && subDid.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(246);
            msg.obj = upgradeState;
            msg.sendToTarget();
        }
    }

    /**
     * The scene id is compared with subDid, and the index travels in arg1.
     */
    @Override
    public void onSceneIndex(String nid, String did, String sceneId, int index) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (sceneId != null) && sceneId.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(244);
            msg.arg1 = index;
            msg.sendToTarget();
        }
    }

    @Override
    public void onSceneProgress(String nid, String did, String scene, int process, int total) {
    }

    /**
     * Posted without any id filter. The connection type is sent as its integer value in arg1, the
     * form updateBitrateIcon compares against.
     */
    @Override
    public void onVideoStarted(String did, String sceneId, String subBundle, SurfaceView surfaceView,
                               JsonKeys.UrlType urlType) {
        Message msg = handler.obtainMessage(253);
        msg.obj = surfaceView;
        msg.arg1 = urlType.getValue();
        msg.sendToTarget();
    }

    /**
     * Posted without an id filter; the user string becomes msg.obj of message 252, the same code
     * onPlayFailure uses.
     */
    @Override
    public void onUserChange(String did, String nid, String stage, String user) {
        Message msg = handler.obtainMessage(252);
        msg.obj = user;
        msg.sendToTarget();
    }

    /**
     * For a matching device, handler gets null when the result is null and the value string
     * otherwise.
     */
    @Override
    public void onMediaResult(String nid, String did, String subDid, String result, String value) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (subDid != null) && subDid.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(242);
            if (result == null) {
                msg.obj = null;
            } else {
                msg.obj = value;
            }
            msg.sendToTarget();
        }
    }

    @Override
    public void onListChanged(String did, String nid, String desp, ArrayList people) {
    }

    /**
     * Posted without an id filter. The five login details travel in a Bundle under the keys
     * written here, and the account in msg.obj; the parameters match those of appendDebugInfo.
     */
    @Override
    public void onAccountLogin(Account account, boolean isRegOk, int sipCode, int regResult, String errorInfo,
                               String urlStatus) {
        Bundle data = new Bundle();
        data.putBoolean("isRegOk", isRegOk);
        data.putInt("sipCode", sipCode);
        data.putInt("regResult", regResult);
        data.putString("errorInfo", errorInfo);
        data.putString("urlStatus", urlStatus);

        Message msg = handler.obtainMessage(0);
        msg.obj = account;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The rejected url goes to handler as message 249, only for this device and sub-device.
     */
    @Override
    public void onAudioPermissionDenied(String did, String subDid, String url) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (subDid != null) && subDid.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(249);
            msg.obj = url;
            msg.sendToTarget();
        }
    }

    /**
     * A failed play (VsipManager) stops playback and shows the reason, as message 252 does.
     */
    @Override
    public void onPlayFailure(String nid, String did, String subDid, String message) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (subDid != null) && subDid.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(252);
            msg.obj = message;
            msg.sendToTarget();
        }
    }

    /**
     * Connection errors of the call (timeout, authentication) end the play the same way.
     */
    @Override
    public void onDeviceInfo(String nid, String did, String subDid, String message) {
        onPlayFailure(nid, did, subDid, message);
    }

    /**
     * A new cover turns the album button into the cover picture (message 239).
     */
    @Override
    public void onCoverUpdated(String did, String subDid, String path) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (subDid != null) && subDid.equalsIgnoreCase(this.subDid)) {
            Message msg = handler.obtainMessage(239);
            msg.obj = path;
            msg.sendToTarget();
        }
    }

    // Events of the listener interfaces that this page does not use.
    @Override
    public void onBindingRemoved(String did, String subDid) {
    }

    @Override
    public void onDeviceAlertCode(String did, String subDid, String event, String extra, int code) {
    }

    @Override
    public void onDeviceRemoved(String did, String subDid, String event) {
    }

    @Override
    public void onDeviceUpdate(String did, String subDid) {
    }

    @Override
    public void onDoorStatus(String did, String subDid, String event) {
    }

    @Override
    public void onRecordAudioPermissionDenied(String did, String subDid, String recordFile, String message) {
    }

    @Override
    public void onRecordPlayFailure(String nid, String did, String subDid, String recordFile, String message) {
    }

    @Override
    public void onRecordPlayStopped(String nid, String did, String subDid, String recordFile) {
    }

    @Override
    public void onSceneIndexChanged(String did, String subDid, String sectionId, String entryId, int index) {
    }

    @Override
    public void onSceneStatus(String did, String subDid, String event, String extra, String extra2) {
    }

    @Override
    public void onSessionStateChanged(String did, String subDid, String event, String extra, String extra2,
                                      String extra3, boolean flag) {
    }

    @Override
    public void onStreamInfo(String type, String id, String stream, String format, Device2 device) {
    }

    @Override
    public void onUserCode(String did, String subDid, String event, String extra, int code) {
    }

    @Override
    public void onUserPlayInfo(String did, String subDid, String event, String extra, JsonKeys.PlayState state) {
    }

    @Override
    public void onVideoStarted(String id, String did, String event, SurfaceView surfaceView, JsonKeys.UrlType type,
                               String extra) {
    }

    @Override
    public void addListener() {
    }

    /**
     * Drops every child of the container, including the current video surface; the surfaceView
     * field is not touched.
     */
    public void releaseSurfaceView() {
        if (playerContainer != null)
            playerContainer.removeAllViews();
    }

    /**
     * The parameter called deviceName is compared with subDid, and the value called mac becomes
     * msg.obj.
     */
    @Override
    public void onScreenshotSuccess(String did, String deviceName, String mac) {
        if (did != null && did.equalsIgnoreCase(mDid) && deviceName != null && deviceName.equalsIgnoreCase(subDid)) {
            Message msg = handler.obtainMessage(248);
            msg.obj = mac;
            msg.sendToTarget();
        }
    }

    @Override
    public void onStatusSync(String did, String deviceName, String scene, String status) {
    }

    /**
     * Forwards the removed list only when did matches mDid and nid matches subDid.
     */
    @Override
    public void onListRemoved(String did, String nid, String groupId, ArrayList macs) {
        if (did != null && did.equalsIgnoreCase(mDid) && nid != null && nid.equalsIgnoreCase(subDid)) {
            Message msg = handler.obtainMessage(238);
            msg.obj = macs;
            msg.sendToTarget();
        }
    }

    @Override
    public void onTextEvent(String did, String deviceName, String text) {
    }

    @Override
    public void removeListener() {
    }

    /**
     * Does nothing before initialization. The local UI stop comes first, then the live stream is
     * stopped in the service.
     */
    public void stopPlayer() {
        if (!isInitialized())
            return;

        // stopPlayback returns at once when playState is already none, but stopLive is still sent
        // to the service below.
        stopPlayback();

        if (mService != null) {
            mService.stopLive(mNid, mDid, subDid);
        }

        // Repeats the reset that stopPlayback makes, so the field is cleared even when that method
        // returned early.
        surfaceView = null;
    }

    /**
     * The error text reaches handler as message 247 only when did matches mDid and nid matches
     * subDid.
     */
    @Override
    public void onErrorMessage(String did, String nid, String msg) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && nid != null && nid.equalsIgnoreCase(subDid)) {
            Message message = this.handler.obtainMessage(247);
            message.obj = msg;
            message.sendToTarget();
        }
    }

    /**
     * Only the alert device is compared with subDid; the content goes out as message 239, the same
     * code onCoverUpdated uses for a cover path.
     */
    @Override
    public void onStatusUpdate(String did, String nid, String alertDevice, String content) {
        if ((alertDevice != null) && alertDevice.equalsIgnoreCase(subDid)) {
            Message message = handler.obtainMessage(239);
            message.obj = content;
            message.sendToTarget();
        }
    }

    /**
     * The tag is forwarded as message 245 for this device and sub-device.
     */
    @Override
    public void onDoorEvent(String did, String nid, String tag) {
        if ((did != null) && (did.equalsIgnoreCase(mDid)) && (nid != null) && (nid.equalsIgnoreCase(subDid))) {
            Message msg = handler.obtainMessage(245);
            msg.obj = tag;
            msg.sendToTarget();
        }
    }

    @Override
    public void onDeviceStatus(String did, String nid, String status, String value) {
    }

    /**
     * Does nothing without mService. Otherwise the loading UI is shown before the request, so the
     * stop button is already visible but disabled while the call runs.
     */
    public void startPlayer() {
        if (mService != null) {
            applyState(PlaybackConstants.PlaybackState.loading, orientation);

            int result = mService.startLive(mNid, mDid, subDid);
            // A result for which DeviceTypeUtils.isDeviceType returns true puts the UI back to
            // none, showing the big play button again.
            if (DeviceTypeUtils.isDeviceType(result)) {
                applyState(PlaybackConstants.PlaybackState.none, orientation);
            }

            // showErrorCode ignores 0 and codes without a message resource, so a plain success
            // produces no toast.
            this.showErrorCode(result);
            // Moves focus onto the player container after the request.
            this.playerContainer.requestFocus();
        }
    }

    /**
     * A matching device and sub-device post message 243 with no payload.
     */
    @Override
    public void onDeviceRefresh(String nid, String did, String devK) {
        if ((did != null) && did.equalsIgnoreCase(mDid) && (devK != null) && devK.equalsIgnoreCase(subDid))
            handler.obtainMessage(243).sendToTarget();
    }

    /**
     * Returns the full pixel height of the default display. On API 14 to 16 it calls getRawHeight
     * by reflection, and on API 17 and later getRealSize, which also count system bars. If the
     * call fails, or on older releases, heightPixels from getMetrics is used instead.
     */
    public int getScreenHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int screenheight = dm.heightPixels;

        if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT < 17)) {
            try {
                Method mt = Display.class.getMethod("getRawHeight");
                screenheight = (Integer) mt.invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Method mt = Display.class.getMethod("getRealSize", new Class[] { Point.class });
                mt.invoke(display, new Object[] { realSize });
                screenheight = realSize.y;
            } catch (Exception e) {
            }
        }

        // Used once, in initUIData: a 1920-pixel result gives a landscape layout width of 1920 and
        // a landscape surface width of 1776.
        return screenheight;
    }

    @Override
    public void onStageChanged(String nid, String did, String stage) {

    }

    /**
     * Only nid is compared with subDid here; the network string becomes msg.obj of message 240.
     */
    @Override
    public void onScreenshotFailure(String did, String nid, String network) {
        if ((nid != null) && nid.equalsIgnoreCase(subDid)) {
            Message msg = handler.obtainMessage(240);
            msg.obj = network;
            msg.sendToTarget();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_ipc_player;
    }

    /**
     * Reads the sub-device id, name and type from the bundle that is passed in.
     */
    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        // Reads them only while subDid is still null, so a second call does not overwrite values
        // already set. It checks getArguments but reads the bundle parameter.
        if (getArguments() != null && subDid == null) {
            subDid = bundle.getString(IntentKey.subDid.getKeyName());
            deviceName = bundle.getString(IntentKey.name.getKeyName());
            deviceType = bundle.getInt(IntentKey.type.getKeyName());
        }
    }

    /**
     * A page created while hidden skips setup here; setUserVisibleHint runs it once the page
     * becomes visible.
     */
    @Override
    public void initViews(View view) {
        if (getUserVisibleHint()) {
            initializeIfNeeded();
        }
    }

    /**
     * Needs both a view and initializeIfNeeded to have run; the uiInitialized flag then makes the
     * body run only once. It computes sizes, sets button widths, decides talk support, resets the
     * surface and controls, applies the current orientation, and asks the service for status,
     * config, cover and stream information.
     */
    @Override
    public void initUIData() {
        if (mView == null)
            return;

        // The flag is set only after the isInitialized check passes, so a call that arrives too
        // early can run the setup again later.
        if (!uiInitialized) {
            if (!isInitialized())
                return;

            uiInitialized = true;

            scaleDetector = new ScaleGestureDetector(mContext, new ZoomListener());
            playerLayout.setOnTouchListener(this);
            setDeviceName(deviceName);

            // Width over height of the video: 704/576 ≈ 1.222 for a third-party camera, and
            // 720/576 = 1.25 for the others.
            if (DeviceTypeUtils.isThirdCamera(deviceType)) {
                aspectRatio = Double.valueOf(704D) / Double.valueOf(576D);
            } else {
                aspectRatio = Double.valueOf(720D) / Double.valueOf(576D);
            }

            // 初始时,横竖视频流播放尺寸
            landscapeHeight = ScreenMetrics.getScreenWidth(getActivity());
            // The screen width measured at setup is used as both the portrait video width and the
            // landscape video height.
            portraitWidth = landscapeHeight;
            // Example: a width of 1080 gives 1080 / 1.25 = 864 pixels high, or 1080 / 1.222 ≈ 883
            // for a third-party camera, truncated by the int cast.
            portraitHeight = (int) (portraitWidth / aspectRatio);
            screenHeight = getScreenHeight();
            // The landscape surface takes 92.5% of the screen height from getScreenHeight, for
            // example 1920 * 0.925 = 1776.
            landscapeWidth = (int) (screenHeight * 0.925F);
            playerLayout.getLayoutParams().height = portraitHeight;

            // 设置按钮大小
            RelativeLayout fullscreenLayout = (RelativeLayout) mView
                .findViewById(R.id.frame_controller_enlarge_lyt);
            RelativeLayout cutLayout = (RelativeLayout) mView
                .findViewById(R.id.frame_controller_cut_lyt);
            RelativeLayout playLayout = (RelativeLayout) mView
                .findViewById(R.id.frame_controller_play_lyt);
            RelativeLayout muteLayout = (RelativeLayout) mView
                .findViewById(R.id.frame_controller_mute_lyt);

            int numControllerButtonsShown = 4;
            // The four controller buttons split the screen width evenly, for example 1080 / 4 =
            // 270 pixels each.
            int newLayoutWidth = landscapeHeight / numControllerButtonsShown;
            fullscreenLayout.getLayoutParams().width = newLayoutWidth;
            cutLayout.getLayoutParams().width = newLayoutWidth;
            playLayout.getLayoutParams().width = newLayoutWidth;
            muteLayout.getLayoutParams().width = newLayoutWidth;

            boolean isThirdCamera = DeviceTypeUtils.isThirdCamera(deviceType);

            // Talk is supported on every non-third-party camera, and among third-party cameras
            // only when deviceType is 55.
            if (!isThirdCamera || (deviceType == 55)) {
                speakSupported = true;
            } else {
                speakSupported = false;
            }

            // These steps need the sizes above, because updateOrientation calls setOrientation,
            // which sizes the layouts and runs applyState for the current playState.
            resetSurfaceView();

            speakButton.setEnabled(false);
            setControlsEnabled(false);
            resetMuteState();

            // The orientation is read from the current configuration here, so a page first shown
            // in landscape starts in the landscape layout.
            updateOrientation();

            if (mService != null) {
                mService.loadDeviceStatus(mDid);
                mService.queryDeviceConfig(mDid);

                String path = mService.getAlbumCoverPath(mDid, subDid);
                // The cover is shown without the flip animation at first; a null path leaves the
                // default album image.
                loadAlbumImage(path, false);
            }

            refreshStreamUrl();

            // Runs after setControlsEnabled, so it overrides what that call did to the talk views:
            // they are hidden for third-party cameras, and for other unsupported cameras disabled
            // with a hint.
            if (!speakSupported) {
                if (isThirdCamera) {
                    // 第三方摄像机，语音按钮隐藏
                    speakButton.setVisibility(View.GONE);
                    speakLayout.setVisibility(View.GONE);
                } else {
                    // 摄像机版本太低,按钮置灰,添加置灰按钮提示
                    speakButton.setEnabled(false);
                    speakLayout.setEnabled(false);
                    setSpeakHint(getString(R.string.gw_version_lower_speak));
                }
            }
        }
    }

    /**
     * Runs setup when the page is already visible at this point; initUIData still returns early
     * unless initViews or setUserVisibleHint has initialized the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            userVisible = true;
            initUIData();
        }
    }

    /**
     * Clicks are ignored unless canClick allows them and the page is visible. The live_btn
     * registered in findPanelViews has no case here, so it falls to default.
     */
    @Override
    public void onClick(View view) {
        // canClick comes from BaseFragment, and the visibility check keeps a page the user cannot
        // see from reacting.
        if ((canClick()) && getUserVisibleHint()) {
            switch (view.getId()) {
                case R.id.ipc_player_layout:
                    showController();
                    scheduleHideController();

                    break;

                case R.id.frame_big_play_btn:
                case R.id.frame_controller_play_btn:
                    // 开始直播
                    this.frameDataText.setText("");
                    // Clearing frameDataText first means the next appendDebugInfo call starts a
                    // fresh text instead of adding a new line.
                    tryStartPlayback();
                    break;

                case R.id.frame_controller_stop_btn:
                    if (mService != null) {
                        // The UI changes to stopping before the service stops the stream, the same
                        // order stopPlayer uses.
                        stopPlayback();
                        mService.stopLive(mNid, mDid, subDid);

                        this.playerContainer.requestFocus();
                    }
                    break;

                case R.id.frame_controller_mute_btn:
                    // Flips the mute state and sends the new value to the service.
                    setMuted(!muteBtn.isSelected());
                    break;

                case R.id.frame_controller_cut_btn:
                    // 抓图
                    if (mService != null) {
                        mService.captureFrame(mDid, subDid);
                    }
                    break;

                case R.id.frame_controller_enlarge_btn:
                    // Only requests the new orientation; the layout follows when
                    // onConfigurationChanged calls updateOrientation, which also sets the button's
                    // selected state.
                    if (!enlargeBtn.isSelected()) {
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                case R.id.frame_controller_back_btn:
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case R.id.ipc_album_circle_img:
                case R.id.ipc_album_img:
                    // Both album buttons are disabled so that a second tap cannot open the album
                    // twice; they are enabled again at once when there is no service.
                    setAlbumEnabled(false);
                    if (mService != null) {
                        mService.openAlbum(mDid, subDid);
                    } else {
                        setAlbumEnabled(true);
                    }
                    break;

                case R.id.ipc_capture_img:
                    // In portrait without talk support, setControlsVisible sets controlsHidden and
                    // hides the cut button, so this button takes over frame capture.
                    if (controlsHidden) {
                        if (mService != null) {
                            mService.captureFrame(mDid, subDid);
                        }
                    } else {
                        if (!DeviceTypeUtils.isThirdCamera(deviceType)) {
                            // 拍照
                            if ((mService != null) && (subDid != null)) {
                                int result = mService.capturePhoto(mNid, mDid, subDid);

                                // When isDeviceType is false for the result, progress is shown and
                                // capture stays disabled until setCaptureEnabled(true) is called
                                // elsewhere; the error toast is shown either way.
                                if (!DeviceTypeUtils.isDeviceType(result)) {
                                    showActivityProgress(R.string.processing);
                                    setCaptureEnabled(false);
                                }

                                this.showErrorCode(result);
                            }
                        } else {
                            this.showToastMsg(R.string.errcode_unsuppot);
                        }
                    }
                    break;

                case R.id.ipc_media_img:
                    if (!DeviceTypeUtils.isThirdCamera(deviceType)) {
                        // Page 1 of the host activity's pager; third-party cameras get an
                        // unsupported message instead.
                        switchActivityPage(1);
                    } else {
                        this.showToastMsg(R.string.errcode_unsuppot);
                    }
                    break;

                case R.id.ipc_toggled_flashlight_img:
                // 手电筒控制
                    if ((mService != null) && (subDid != null)) {
                        mService.toggleFlashlight(mDid, subDid);
                    }
                    break;

                case R.id.ipc_toggled_cam_img:
                // 前/后摄像头切换
                    if ((mService != null) && (subDid != null)) {
                        mService.switchCamera(mDid, subDid);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Both orientation changes end up here, so the stored orientation, the layout sizes and the
     * controller always follow the actual configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Teardown follows setup in reverse: the timer is cancelled, the registries forget this
     * fragment so no new callbacks arrive, and queued messages are dropped before the surface,
     * player and bitmaps go.
     */
    @Override
    public void onDestroy() {
        cancelCountdown();

        deviceService.removeListener(this);
        statusService.removeListener(this);
        callService.unregister(this);
        sessionService.unregister(this);

        // Passing null removes every queued message and runnable, including the delayed 254 and
        // 255, so none of them can reach views after destruction.
        handler.removeCallbacksAndMessages(null);

        releaseSurfaceView();
        if (mService != null) {
            mService.releasePlayer();
        }

        surfaceView = null;

        // Checking isRecycled first skips bitmaps that were already recycled.
        if ((frameBitmap != null)&& !(frameBitmap.isRecycled())) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if ((albumBitmap != null) && !(albumBitmap.isRecycled())) {
            albumBitmap.recycle();
            albumBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen always stops the live stream, so returning to it shows the play button
     * again.
     */
    @Override
    public void onStop() {
        stopPlayer();
        super.onStop();
    }

    /**
     * Handles pinch zoom on the player and push-to-talk on both talk controls. It always returns
     * false, so the player layout's click listener still gets the tap.
     */
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // Before setup, or while there is no video surface, pinch and talk are both ignored.
        if ((!isInitialized()) || (surfaceView == null))
            return false;

        switch (paramView.getId()) {
            case R.id.ipc_player_layout:
                // 双指缩放
                scaleDetector.onTouchEvent(paramMotionEvent);
                // The action is masked so that pointer-index bits on multi-finger events do not
                // stop ACTION_DOWN, ACTION_UP or ACTION_CANCEL from matching.
                switch (paramMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Starts the window in which ZoomListener records a scale factor.
                        isScaling = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // pinchScale holds the first recorded factor: above 1 enlarges, between 0
                        // and 1 narrows, and -1 (nothing recorded) sends nothing. The value is
                        // then reset for the next gesture.
                        if (pinchScale > 1) {
                            sendZoom(true);
                        } else if (pinchScale < 1 && pinchScale > 0) {
                            sendZoom(false);
                        }
                        pinchScale = -1;
                        isScaling = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            // The landscape controller's talk button: pressing asks for talk and releasing ends
            // it, the same flow as the portrait talk layout below.
            case R.id.frame_controller_speak_btn: {
                if (speakSupported) {
                // 语音
                    if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // A press within 500 ms of the last release only shows a toast and asks
                        // the service for nothing.
                        if (isSpeakTooOften()) {
                            showToastMsg(R.string.ipc_speak_too_ofen);
                        } else {
                            if (mService != null) {
                                mService.requestTalk(mDid, subDid, true);
                                setSpeakHint(getString(R.string.ipc_grab_speak));
                                setSpeakingUi(true, false);
                            }
                        }
                    } else if (paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL
                               || paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // 横屏模式，松开说话按钮，恢复控制面板自动隐藏
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            scheduleHideController();
                        }

                        // Release is acted on only if a press actually started talking, so an up
                        // event after a refused press sends nothing.
                        if (isSpeaking()) {
                            if (mService != null) {
                                // The release time is taken here, so a release when mService is
                                // null is not counted by isSpeakTooOften.
                                lastSpeakTime = System.currentTimeMillis();
                                mService.requestTalk(mDid, subDid, false);
                            }
                            setSpeakHint(null);
                            setSpeakingUi(false, false);
                        }
                    }

                }
                break;
            }
            // The talk control on the bottom pager page; in landscape a press also shows the
            // controller, which cancels its pending auto-hide until release schedules it again.
            case R.id.ipc_speak_layout: {
                if (speakSupported) {
                    if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            showController();
                        }

                        if (isSpeakTooOften()) {
                            showToastMsg(R.string.ipc_speak_too_ofen);
                        } else {
                            if (mService != null) {
                                mService.requestTalk(mDid, subDid, true);
                                setSpeakHint(getString(R.string.ipc_grab_speak));
                                setSpeakingUi(true, false);
                            }
                        }
                    } else if (paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL
                               || paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // 横屏模式，松开说话按钮，恢复控制面板自动隐藏
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            scheduleHideController();
                        }

                        if (isSpeaking()) {
                            if (mService != null) {
                                lastSpeakTime = System.currentTimeMillis();
                                mService.requestTalk(mDid, subDid, false);
                            }
                            setSpeakingUi(false, false);
                            setSpeakHint(null);
                        }

                    }
                }
                break;
            }
            default:
                break;
        }

        // Returning false leaves each event to the view's own handling as well, so clicks on the
        // player still arrive in onClick.
        return false;
    }

    @Override
    public void requestInfo() {
    }

    /**
     * Can be called before the view exists; initializeIfNeeded then does nothing, and
     * onActivityCreated or initViews finishes setup later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.debug(getLOGTAG(), "setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        // Both steps run on every visible hint, but each one guards itself, so the work is done
        // once.
        if (isVisibleToUser) {
            initializeIfNeeded();
            initUIData();
        }
    }

    /**
     * Needs an inflated view. The flag is set before the listeners are registered and the views
     * are found, and the view lookups assume the player layout is inflated.
     */
    private void initializeIfNeeded() {
        if ((mView != null) && !isInitialized()) {
            this.initialized = true;

            deviceService.addListener(this);
            statusService.addListener(this);
            callService.register(this);
            sessionService.register(this);

            findPlayerViews();
            findPanelViews();
            findFrameDataViews();
        }
    }

    /**
     * Says whether listeners are registered and views found, not whether the playback UI from
     * initUIData is ready.
     */
    private boolean isInitialized() {
        return this.initialized;
    }

    /**
     * The cast assumes the host is a MixedPlayerActivity; any other host throws ClassCastException
     * in every caller.
     */
    private MixedPlayerActivity getPlayerActivity() {
        return (MixedPlayerActivity) getActivity();
    }

    private void switchActivityPage(int page) {
        getPlayerActivity().setCurrentPage(page);
    }

    /**
     * Only a request; the result arrives through onConfigurationChanged.
     */
    private void setScreenOrientation(int orientation) {
        getActivity().setRequestedOrientation(orientation);
    }

    /**
     * A hidden page shows no progress in the host activity.
     */
    private void showActivityProgress(int messageId) {
        if (getUserVisibleHint()) {
            getPlayerActivity().showProgress(messageId);
        }
    }

    /**
     * Disabling always applies to every control, while enabling the flashlight, camera switch,
     * zoom and pan-tilt also depends on the device's capabilities and on the controller being
     * visible.
     */
    private void setControlsEnabled(boolean enable) {
        muteBtn.setEnabled(enable);
        cutBtn.setEnabled(enable);
        setSpeakEnabled(enable);
        onControllerToggled(enable);
        toggleZoomVisibility(enable);
        setFlashEnabled(enable);
        setCameraSwitchEnabled(enable);
    }

    /**
     * Finds the bottom panel and pan-tilt views and builds the swipeable bottom pager, whose only
     * added page is the inflated talk view holding the talk, camera switch and flashlight
     * controls.
     */
    private void findPanelViews() {
        // 云台
        directionView = (DirectionView) mView.findViewById(R.id.directionview); // 云台方向控制
        directionView.setOnDirectionListener(new PtzControlListener(this));

        bottomLayout = mView.findViewById(R.id.ipc_bottom_layout); // 底部布局
        beforePlayLayout = mView.findViewById(R.id.ipc_before_play_layout);
        afterPlayLayout = mView.findViewById(R.id.ipc_after_play_layout);
        captureImg = (ImageView) mView.findViewById(R.id.ipc_capture_img); // 抓捕图片
        captureImg.setOnClickListener(this);
        captureText = (TextView) mView.findViewById(R.id.ipc_capture_tv);
        albumImg = (ImageView) mView.findViewById(R.id.ipc_album_img);
        albumImg.setOnClickListener(this); // 相册
        albumCircleImg = (CircleImageView) mView.findViewById(R.id.ipc_album_circle_img);
        albumCircleImg.setOnClickListener(this); // 封面
        mediaImg = (ImageView) mView.findViewById(R.id.ipc_media_img); // 媒体
        mediaImg.setOnClickListener(this);
        liveBtnText = (TextView) mView.findViewById(R.id.live_btn_text);
        liveBtn = mView.findViewById(R.id.live_btn);
        liveBtn.setOnClickListener(this);

        // 底部按钮左右滑动
        bottomPager = (HorizontalPageView) mView.findViewById(R.id.ipc_bottom_viewpage);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with no parent, because the pager adds the view to itself next.
        View speakView = layoutInflater.inflate(R.layout.view_ipc_player_page_speak, null);
        speakLayout = (LinearLayout) speakView.findViewById(R.id.ipc_speak_layout); // 语音按钮
        speakLayout.setOnTouchListener(this);
        speakAnim = (ImageView) speakView.findViewById(R.id.ipc_speak_anim); // 语音动画
        speakDesc = (TextView) speakView
            .findViewById(R.id.ipc_speak_layout_desc); // 语音提示

        toggleCamImg = (ImageView) speakView.findViewById(R.id.ipc_toggled_cam_img);
        toggleCamImg.setOnClickListener(this);
        toggleFlashlightImg = (ImageView) speakView.findViewById(R.id.ipc_toggled_flashlight_img);
        toggleFlashlightImg.setOnClickListener(this);

        // The view must be added before getViews is read for the adapter and before initDots draws
        // the page dots.
        bottomPager.addView(speakView);
        bottomPager.setDotDrawables(R.drawable.page_dot_select_2,
                                   R.drawable.page_dot_unselect_2);
        bottomPager.setAdapter(new LoopPagerAdapter(mContext, bottomPager.getViews()));
        bottomPager.initDots();
    }

    /**
     * The debug text area that appendDebugInfo fills.
     */
    private void findFrameDataViews() {
        frameDataLayout = ((LinearLayout) mView.findViewById(R.id.frame_data_lyt));
        frameDataText = ((TextView) mView.findViewById(R.id.frame_data_txt));
    }

    /**
     * Finds the player area views and wires their listeners; the talk button gets a touch listener
     * instead of a click listener, for push-to-talk.
     */
    private void findPlayerViews() {
        playerLayout = (RelativeLayout) mView.findViewById(R.id.ipc_player_layout); // 屏幕
        playerLayout.setOnClickListener(this);

        playerContainer = (RelativeLayout) mView.findViewById(R.id.frame_player_container); // SurfaceView容器，叠加在前景布局下面
        playerFront = (ImageView) mView.findViewById(R.id.frame_player_front); // 前景布局
        bigPlayBtn = (ImageView) mView.findViewById(R.id.frame_big_play_btn); // 多功能按钮：初入、停止后，此按钮显示；播放中，按钮被隐藏
        bigPlayBtn.setOnClickListener(this);
        progressView = mView.findViewById(R.id.ipc_player_progress); // 进度布局
        loadingText = (TextView) mView.findViewById(R.id.loading_desc); // loading提示
        bitrateLayout = mView.findViewById(R.id.video_bitrate_lyt);
        controllerLayout = mView.findViewById(R.id.frame_controller_layout);
        controllerTopLayout = mView.findViewById(R.id.frame_controller_top_layout);
        controllerTopName = (TextView) mView.findViewById(R.id.frame_controller_top_name_text);

        // 按钮事件设置
        speakButton = (LinearLayout) mView.findViewById(R.id.frame_controller_speak_btn);
        speakButton.setOnTouchListener(this);
        playBtn = (ImageView) mView.findViewById(R.id.frame_controller_play_btn);
        playBtn.setOnClickListener(this);
        stopBtn = (ImageView) mView.findViewById(R.id.frame_controller_stop_btn);
        stopBtn.setOnClickListener(this);
        cutBtn = (ImageView) mView.findViewById(R.id.frame_controller_cut_btn);
        cutBtn.setOnClickListener(this);
        muteBtn = (ImageView) mView.findViewById(R.id.frame_controller_mute_btn);
        muteBtn.setOnClickListener(this);
        enlargeBtn = (ImageView) mView.findViewById(R.id.frame_controller_enlarge_btn);
        enlargeBtn.setOnClickListener(this);

        speakText = (TextView) mView.findViewById(R.id.frame_controller_speak_txt); // 文字
        speakImg = (ImageView) mView.findViewById(R.id.frame_controller_speak_img);

        // 返回竖屏模式
        ImageView backBtn = (ImageView) mView.findViewById(R.id.frame_controller_back_btn);
        backBtn.setOnClickListener(this);

        // 连接方式
        bitrateImg = (ImageView) mView.findViewById(R.id.video_bitrate_img);
        bitrateText = (TextView) mView.findViewById(R.id.video_bitrate_tv);
        // 放大缩小状态
        zoomImg = mView.findViewById(R.id.video_zoom_img);
    }

    /**
     * Adds one line to the debug text: a timestamp, then fields tagged #a to #i separated by
     * semicolons. Fields with no source are left out, for example #c and #d without an account and
     * #g and #i when null. Earlier lines stay, joined by a newline.
     */
    void appendDebugInfo(boolean isRegOk, int sipCode, int regResult, String errorInfo,
                                 String urlStatus) {
        LogUtils.debug(getLOGTAG(), "ui:media-play errorInfo : " + errorInfo);
        StringBuffer localStringBuffer = new StringBuffer();

        localStringBuffer.append(DateUtils.formatWithPattern(System
                .currentTimeMillis(), "MM-dd HH:mm:ss")); // 时间
        if (mService != null)
            localStringBuffer.append("; #a:" + mService.getAccount());

        localStringBuffer.append("; #b:" + isRegOk); // 是否注册成功

        if (account != null) {
            localStringBuffer.append("; #c:" + account.accid);
            localStringBuffer.append("; #d:" + account.client_accid);
        }

        localStringBuffer.append("; #e:" + sipCode); // sip 状态码
        localStringBuffer.append("; #f:" + regResult); // 注册结果码

        if (errorInfo != null)
            localStringBuffer.append("; #g:" + errorInfo); // 详细错误信息
        if (mService != null)
            localStringBuffer.append("; #h :" + mService.getNatType(mDid).getCode());
        if (urlStatus != null) {
            localStringBuffer.append("; #i:" + urlStatus);
        }

        // Needs findFrameDataViews to have run, since frameDataText is read without a null check.
        String tmp = this.frameDataText.getText().toString();

        // An empty area takes the new line as it is; otherwise it goes after a newline, so
        // repeated logins pile up line by line.
        if (("".equals(tmp))) {
            tmp = localStringBuffer.toString();
        } else {
            tmp = tmp + "\n" + localStringBuffer.toString();
        }
        this.frameDataText.setText(tmp);
    }

    /**
     * Reads the orientation the system actually applied, updates the layout for it, and then shows
     * the controller and sets it to hide after three seconds.
     */
    private void updateOrientation() {
        if (!isInitialized())
            return;

        // Configurations that are neither landscape nor portrait change nothing here, but the
        // controller is still shown below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            enlargeBtn.setSelected(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            enlargeBtn.setSelected(false);
        }

        showController();
        scheduleHideController();
    }

    /**
     * Only selects the mute button; no mute command goes to the service, so the button can show
     * muted while the service state differs.
     */
    private void resetMuteState() {
        setMuteSelected(true);
    }

    /**
     * Changes only the button's look; setMuted also informs the service.
     */
    private void setMuteSelected(boolean isMute) {
        if (!isInitialized()) {
            return;
        }
        muteBtn.setSelected(isMute);
    }

    /**
     * The button is updated before the service, and does nothing before initialization.
     */
    private void setMuted(boolean isMuted) {
        if (!isInitialized())
            return;

        setMuteSelected(isMuted);

        if (mService != null) {
            mService.setMute(isMuted);
        }
    }

    private void tryStartPlayback() {
        // Playback is not started while the host activity shows the data traffic prompt.
        if (!getPlayerActivity().checkDataTrafficPrompt()) {
            startPlayer();
        }
    }

    /**
     * Maps the connection type value from a started video to its icon: IDL to local, IML to
     * remote, MSL to media. null and every other value hide the icon.
     */
    private void updateBitrateIcon(Integer connectionType) {
        if (connectionType != null) {
            if (connectionType.equals(JsonKeys.UrlType.IDLUrl.getValue())) {
                bitrateImg.setVisibility(View.VISIBLE);
                bitrateImg.setImageResource(R.drawable.ipc_icon_connect_local);
            } else if (connectionType.equals(JsonKeys.UrlType.IMLUrl.getValue())) {
                bitrateImg.setVisibility(View.VISIBLE);
                bitrateImg.setImageResource(R.drawable.ipc_icon_connect_remote);
            } else if (connectionType.equals(JsonKeys.UrlType.MSLUrl.getValue())) {
                bitrateImg.setVisibility(View.VISIBLE);
                bitrateImg.setImageResource(R.drawable.ipc_icon_connect_media);
            } else {
                bitrateImg.setVisibility(View.GONE);
            }
        } else {
            bitrateImg.setVisibility(View.GONE);
        }
    }

    /**
     * true is passed for the playing, loading and stopping states and false for none. It arranges
     * the talk button, the before-play and after-play panels, and the cut and album buttons for
     * the current orientation.
     */
    private void setControlsVisible(boolean show) {
        if (show) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (speakSupported) {
                    speakButton.setVisibility(View.VISIBLE);
                } else {
                    speakButton.setVisibility(View.INVISIBLE);
                }

                beforePlayLayout.setVisibility(View.GONE);
                afterPlayLayout.setVisibility(View.VISIBLE);
                cutBtn.setVisibility(View.VISIBLE);
            } else {
                speakButton.setVisibility(View.GONE);

                // In portrait without talk support the after-play panel is skipped; the
                // before-play panel stays, with the album hidden and the cut button invisible, and
                // controlsHidden makes the capture image grab frames.
                if (!speakSupported) {
                    albumImg.setVisibility(View.GONE);
                    controlsHidden = true;
                    cutBtn.setVisibility(View.INVISIBLE);
                    beforePlayLayout.setVisibility(View.VISIBLE);
                    afterPlayLayout.setVisibility(View.GONE);
                } else {
                    beforePlayLayout.setVisibility(View.GONE);
                    afterPlayLayout.setVisibility(View.VISIBLE);
                }
            }

            if (speakSupported) {
                setSpeakHint(null);
            }
        } else {
            // Not playing.
            cutBtn.setVisibility(View.VISIBLE);

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                speakButton.setVisibility(View.INVISIBLE);
            } else {
                speakButton.setVisibility(View.GONE);
            }

            afterPlayLayout.setVisibility(View.GONE);
            beforePlayLayout.setVisibility(View.VISIBLE);
            albumImg.setVisibility(View.VISIBLE);

            // Not playing always returns the capture image to photo capture.
            controlsHidden = false;
        }
    }

    void setSpeakHint(String hint) {
        speakDesc.setText(hint);
    }

    /**
     * Disabling always applies; enabling applies only when the device reports the Flash
     * capability, so without it the button keeps its old state.
     */
    void setFlashEnabled(boolean enabled) {
        if (!enabled || hasFeature(JsonKeys.ControlType.Flash)) {
            toggleFlashlightImg.setEnabled(enabled);
        }
    }

    /**
     * Same rule as the flashlight: turning it on needs the CameraSwitch capability.
     */
    void setCameraSwitchEnabled(boolean enabled) {
        if (!enabled || hasFeature(JsonKeys.ControlType.CameraSwitch)) {
            toggleCamImg.setEnabled(enabled);
        }
    }

    /**
     * Both album entries, the default image and the cover image, are switched together.
     */
    void setAlbumEnabled(boolean enabled) {
        albumImg.setEnabled(enabled);
        albumCircleImg.setEnabled(enabled);
    }

    /**
     * Safe before setup, since the capture image is checked for null.
     */
    void setCaptureEnabled(boolean enabled) {
        if (captureImg != null) {
            captureImg.setEnabled(enabled);
        }
    }

    /**
     * Does nothing until the views are found.
     */
    private void hideBitrateLayout() {
        if (!isInitialized())
            return;

        bitrateLayout.setVisibility(View.GONE);
    }

    /**
     * The bitrate area shows only while playing.
     */
    private void updateBitrateVisibility() {
        if (!isInitialized())
            return;

        if (playState == PlaybackConstants.PlaybackState.playing) {
            bitrateLayout.setVisibility(View.VISIBLE);
        } else {
            bitrateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The zoom mark shows only while playing on a device with the Zoom capability.
     */
    private void updateZoomButton() {
        if (isInitialized()) {
            if (playState == PlaybackConstants.PlaybackState.playing
                && hasFeature(JsonKeys.ControlType.Zoom)) {
                zoomImg.setVisibility(View.VISIBLE);
            } else {
                zoomImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The direction pad shows only while playing on a device with the PTZ capability.
     */
    private void updatePtzVisibility() {
        if (isInitialized()) {
            if (playState == PlaybackConstants.PlaybackState.playing
                && hasFeature(JsonKeys.ControlType.PTZ)) {
                directionView.setVisibility(View.VISIBLE);
            } else {
                directionView.setVisibility(View.GONE);
            }
        }
    }

    private void hidePtzButton() {
        if (isInitialized()) {
            directionView.setVisibility(View.GONE);
        }
    }

    private void hideZoomButton() {
        if (isInitialized()) {
            zoomImg.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling shows the zoom mark only if the controller is visible and updateZoomButton's own
     * checks pass; disabling always hides it.
     */
    void toggleZoomVisibility(boolean enable) {
        if (enable) {
            if (isControllerVisible()) {
                updateZoomButton();
            }
        } else {
            hideZoomButton();
        }
    }

    /**
     * Same pattern for the direction pad: enabling defers to updatePtzVisibility while the
     * controller shows, disabling always hides it.
     */
    void onControllerToggled(boolean enable) {
        if (enable) {
            if (isControllerVisible()) {
                updatePtzVisibility();
            }
        } else {
            hidePtzButton();
        }
    }

    /**
     * The new SurfaceView is not stored in the surfaceView field.
     */
    public void resetSurfaceView() { // 重新设置surfaceview,清空上次的画面
        if (playerContainer != null) {
            playerContainer.removeAllViews();
            SurfaceView surface = new SurfaceView(mContext);
            playerContainer.addView(surface);
        }
    }

    /**
     * Shows the cover image from path, optionally with a flip animation, or the default album
     * image when path is null.
     */
    void loadAlbumImage(String path, boolean anim) {
        // The animation is built once on first use and then reused, one second long with a bounce.
        if (anim && albumAnimation == null) {
            albumAnimation = new FlipAnimation();
            albumAnimation.setReverse(true);
            albumAnimation.setRotateX(true);
            albumAnimation.setRotateY(true);
            albumAnimation.setRotateZ(true);
            albumAnimation.setDuration(1000L);
            albumAnimation.setInterpolator(new BounceInterpolator());
        }

        if (path != null) {
            // 有封面图片时，封面为该图片
            if ((albumBitmap != null) && !(albumBitmap.isRecycled())) {
                // The old cover is recycled before the new one is decoded; the ImageView keeps
                // pointing at it until setImageBitmap below replaces it.
                albumBitmap.recycle();
            }

            // Passes 1024 * 1024 as the size argument of BitmapUtils.decodeFileRotated.
            albumBitmap = BitmapUtils.decodeFileRotated(path, 1024 * 1024);

            albumCircleImg.setImageBitmap(albumBitmap);
            albumCircleImg.setVisibility(View.VISIBLE);
            albumImg.setVisibility(View.GONE);

            if (anim) {
                albumCircleImg.startAnimation(albumAnimation);
            }
        } else {
            // 采用默认 封面设置
            albumCircleImg.setVisibility(View.GONE);
            albumImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before setup or when talk is unsupported. The background of speakAnim must be
     * an AnimationDrawable, because it is cast directly.
     */
    private void setSpeakLayoutState(boolean pressed, boolean animate) {
        if (isInitialized() && speakSupported) {
            if (pressed) {
                speakLayout.setSelected(true);

                // The animation runs only when asked for; the talk handlers in onTouch pass false,
                // so a press there only selects the layout.
                if (animate) {
                    speakAnim.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) speakAnim.getBackground()).start();
                }
            } else {
                // Release always stops the animation and hides it, whether or not it was started.
                speakLayout.setSelected(false);
                ((AnimationDrawable) speakAnim.getBackground()).stop();
                speakAnim.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same rules for the landscape talk button, whose background must also be an
     * AnimationDrawable. Release resets the text to the hold-down prompt and the colour to black.
     */
    private void setSpeakButtonState(boolean pressed, boolean animate) {
        if (isInitialized() && speakSupported) {
            if (pressed) {
                speakButton.setSelected(true);
                speakText.setTextColor(Color.WHITE);

                if (animate) {
                    speakText.setText(R.string.ipc_play_speak_hold_up);
                    speakImg.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) speakImg.getBackground()).start();
                }
            } else {
                speakButton.setSelected(false);
                speakText.setText(R.string.ipc_play_speak_hold_down);
                speakImg.setVisibility(View.GONE);
                speakText.setTextColor(Color.BLACK);
                ((AnimationDrawable) speakImg.getBackground()).stop();
            }
        }
    }

    /**
     * Keeps the two talk controls in the same selected state, which isSpeaking reads.
     */
    void setSpeakingUi(boolean speaking, boolean animate) {
        setSpeakLayoutState(speaking, animate);
        setSpeakButtonState(speaking, animate);
    }

    /**
     * Shows the stopping UI, clears talk, disables controls and replaces the surface, then posts
     * message 254 one second later.
     */
    final void stopPlayback() {
        // Nothing is left to stop in the none state, and no message 254 is posted.
        if (playState == PlaybackConstants.PlaybackState.none)
            return;

        // Removing any pending 254 first means repeated stops leave only one delayed message.
        handler.removeMessages(254);
        // The front image covers the video area while the old surface is replaced.
        playerFront.setVisibility(View.VISIBLE);

        applyState(PlaybackConstants.PlaybackState.stopping, orientation);
        setSpeakingUi(false, false);
        setControlsEnabled(false);
        resetSurfaceView();

        surfaceView = null;
        // The delayed message is the only step here that follows the stopping state; applyState
        // itself does not leave stopping.
        handler.sendEmptyMessageDelayed(254, 1000L);
    }

    /**
     * playState is written first, so the helpers called below read the new state. It then sizes
     * the front image and shows the views for that state; an orientation value other than the two
     * handled ones only updates playState.
     */
    void applyState(PlaybackConstants.PlaybackState playbackState, int orientation) {
        playState = playbackState;

        // Portrait example: front image 1080 wide and 864 high, with the bottom panel visible.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            playerFront.getLayoutParams().height = portraitHeight;
            playerFront.getLayoutParams().width = portraitWidth;

            bottomLayout.setVisibility(View.VISIBLE);

            switch (playbackState) {
                case playing:
                    setControlsVisible(true);
                    updateBitrateVisibility();
                    updateZoomButton();
                    updatePtzVisibility();
                    playBtn.setVisibility(View.GONE);
                    bigPlayBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    playerFront.setVisibility(View.GONE);
                    stopBtn.setEnabled(true);
                    break;
                // Loading keeps the stop button visible but disabled, so the user cannot stop a
                // request while it is still starting.
                case loading:
                    setControlsVisible(true);
                    hideBitrateLayout();
                    hideZoomButton();
                    stopBtn.setEnabled(false);
                    bigPlayBtn.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.VISIBLE);
                    loadingText.setText(R.string.in_loadding);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                // Stopping shows the play button disabled, with the stopping text under the
                // progress.
                case stopping:
                    setControlsVisible(true);
                    hideBitrateLayout();
                    hideZoomButton();
                    playBtn.setEnabled(false);
                    bigPlayBtn.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.GONE);
                    loadingText.setText(R.string.in_stopping);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                // none puts back the before-play layout and the big play button, and marks the
                // mute button selected again.
                case none:
                    setControlsVisible(false);
                    hideBitrateLayout();
                    hideZoomButton();
                    // NullUrl is passed to updateBitrateIcon, which hides the icon for any value
                    // other than the three connection types.
                    updateBitrateIcon(JsonKeys.UrlType.NullUrl.getValue());
                    playBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    resetMuteState();
                    bigPlayBtn.setVisibility(View.VISIBLE);
                    playBtn.setEnabled(true);
                    break;
                default:
                    break;
            }
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape uses the full landscape height and 92.5% of the screen height as width,
            // and hides the bottom panel, so only the controller overlay remains.
            playerFront.getLayoutParams().height = landscapeHeight;
            playerFront.getLayoutParams().width = landscapeWidth;

            bottomLayout.setVisibility(View.GONE);

            switch (playbackState) {
                case playing:
                    setControlsVisible(true);
                    updateBitrateVisibility();
                    updateZoomButton();
                    updatePtzVisibility();
                    bigPlayBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.VISIBLE);
                    playerFront.setVisibility(View.GONE);
                    stopBtn.setEnabled(true);
                    break;
                case loading:
                    setControlsVisible(true);
                    hideBitrateLayout();
                    hideZoomButton();
                    bigPlayBtn.setVisibility(View.GONE);
                    stopBtn.setEnabled(false);
                    loadingText.setText(R.string.in_loadding);
                    progressView.setVisibility(View.VISIBLE);
                    playBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.VISIBLE);
                    break;
                case stopping:
                    setControlsVisible(true);
                    hideBitrateLayout();
                    hideZoomButton();
                    bigPlayBtn.setVisibility(View.GONE);
                    playBtn.setEnabled(false);
                    loadingText.setText(R.string.in_stopping);
                    progressView.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                    break;
                case none:
                    setControlsVisible(false);
                    hideBitrateLayout();
                    hideZoomButton();
                    updateBitrateIcon(JsonKeys.UrlType.NullUrl.getValue());
                    progressView.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.GONE);
                    resetMuteState();
                    bigPlayBtn.setVisibility(View.VISIBLE);
                    playBtn.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Talk counts as active while either talk control is selected.
     */
    final boolean isSpeaking() {
        return speakLayout.isSelected() || speakButton.isSelected();
    }

    /**
     * The stored orientation is set before applyState is called, because setControlsVisible and
     * the talk helpers read the field.
     */
    void setOrientation(int orientation) {
        this.orientation = orientation;
        this.applyLayoutSize(orientation);
        this.applyState(playState, orientation);
    }

    /**
     * The player layout takes the full screen height as its landscape width, while the surface
     * buffer is set to 92.5% of it, for example 1920 and 1776 by 1080.
     */
    void applyLayoutSize(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            playerLayout.getLayoutParams().height = portraitHeight;
            playerLayout.getLayoutParams().width = portraitWidth;
            if (surfaceView != null) {
                surfaceView.getHolder().setFixedSize(portraitWidth, portraitHeight);
            }
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            playerLayout.getLayoutParams().height = landscapeHeight;
            playerLayout.getLayoutParams().width = screenHeight;
            if (surfaceView != null) {
                surfaceView.getHolder().setFixedSize(landscapeWidth, landscapeHeight);
            }
        }
    }

    /**
     * False before setup, and otherwise follows the controller's visibility.
     */
    private boolean isControllerVisible() {
        return (isInitialized()) && (controllerLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * A missing entry counts as no capability.
     */
    boolean hasFeature(JsonKeys.ControlType capability) {
        return entry != null ? entry.getCapabilities().contains(capability) : false;
    }

    /**
     * Asks the service with requestIpcVersion, and only when both the service and subDid exist.
     */
    final void refreshStreamUrl() {
        if ((mService != null) && (subDid != null)) {
            mService.requestIpcVersion(mNid, mDid, subDid);
        }
    }

    /**
     * On devices without talk support the call is ignored, so those controls keep the state
     * initUIData gave them.
     */
    final void setSpeakEnabled(boolean enabled) {
        if (!isInitialized())
            return;

        if (speakSupported) {
            speakButton.setEnabled(enabled);
            speakLayout.setEnabled(enabled);
        }
    }

    /**
     * Sends one zoom step per gesture, and only to devices with the Zoom capability.
     */
    private void sendZoom(boolean enlargement) {
        if (hasFeature(JsonKeys.ControlType.Zoom)) { // 检查是否支持放大、缩小
            if (enlargement) {
                if (mService != null) {
                    mService.zoom(mDid, subDid, JsonKeys.ZoomMode.Enlarge);
                }
            } else {
                if (mService != null) {
                    mService.zoom(mDid, subDid, JsonKeys.ZoomMode.Narrow);
                }
            }
        }
    }

    /**
     * The camera sound plays only for the page the user can see.
     */
    final void notifyPlayerShown() {
        if (getUserVisibleHint()) {
            getPlayerActivity().playCameraSound();
        }
    }

    /**
     * Hides the host activity's progress whether or not this page is visible.
     */
    final void notifyPlayerHidden() {
        getPlayerActivity().hideProgress();
    }

    /**
     * Posts message 255 three seconds later; it does not remove an earlier pending 255 itself.
     */
    final void scheduleHideController() {
        if (isInitialized()) {
            handler.sendEmptyMessageDelayed(255, 3000L);
        }
    }

    final void showController() {
        if (isInitialized()) {
            // A pending hide is cancelled each time the controller is shown, so the three-second
            // delay restarts after every scheduleHideController.
            handler.removeMessages(255);

            controllerLayout.setVisibility(View.VISIBLE);
            // The top bar, with the name and back button, shows only in landscape.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                controllerTopLayout.setVisibility(View.GONE);
            } else {
                controllerTopLayout.setVisibility(View.VISIBLE);
            }

            updateBitrateVisibility();
            updatePtzVisibility();
            updateZoomButton();
        }
    }

    /**
     * Hides the controller together with the overlays that depend on it.
     */
    final void hideControllerLayout() {
        if (isInitialized()) {
            controllerLayout.setVisibility(View.GONE);
            hideBitrateLayout();
            hideZoomButton();
            hidePtzButton();
        }
    }

    /**
     * Replaces the front image with the service's stored snapshot for this sub-device; without a
     * path the old image stays.
     */
    final void loadSnapshot() {

        if (mService != null) {
            String path = mService.getSnapshotPath(mDid, subDid);

            if (path != null) {
                // The old frame bitmap is recycled before the new one is decoded into the field.
                if ((frameBitmap != null) && !(frameBitmap.isRecycled())) {
                    frameBitmap.recycle();
                }
                frameBitmap = BitmapUtils.decodeFileRotated(path, 1024 * 1024);
                playerFront.setImageBitmap(frameBitmap);
            }
        }
    }

    /**
     * Vibrates for 200 ms, and only while the last visibility hint was true.
     */
    final void vibrateFeedback() {
        if (userVisible) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    /**
     * Safe to call repeatedly; after it the field is null.
     */
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Shows the capture text and starts a fresh CountdownHintTimer with the given length and tick
     * interval.
     */
    void startCountdown(long totalTimeMS, long intervalMS) {
        // After this call countdownTimer is null, so the block below always runs.
        cancelCountdown();

        if (countdownTimer == null) {
            captureText.setVisibility(View.VISIBLE);
            // The text starts as "5000" whatever totalTimeMS is; any later updates come from
            // CountdownHintTimer.
            captureText.setText(String.valueOf(5000L));
            countdownTimer = new CountdownHintTimer(this, totalTimeMS, intervalMS);
            countdownTimer.start();
        }
    }

    /**
     * Address text is only shown while playing; otherwise, or with a null address, the old text
     * stays.
     */
    void setBitrateText(String addr) {
        if ((playState == PlaybackConstants.PlaybackState.playing) && (addr != null)) {
            bitrateText.setText(addr);
        }
    }

    /**
     * Example: a release at time t refuses a new press at t + 300 ms and allows one at t + 600 ms.
     */
    private boolean isSpeakTooOften() {
        return (System.currentTimeMillis() - lastSpeakTime) < 500;
    }

    /**
     * 0 means success and shows nothing; other codes are looked up with offlineMessageRes.
     */
    private void showErrorCode(int errorCode) {
        if (errorCode != 0) {
            int textId = DeviceTypeUtils.offlineMessageRes(errorCode);
            // -1 means there is no message resource for the code, so no toast is shown.
            if (textId != -1) {
                this.showToastMsg(textId);
            }
        }
    }

}
