/*
 * Runs a door bell call screen: it can ring and vibrate, shows the door camera's live video, and
 * offers speak, voice, open-door and close buttons plus snapshot, zoom and rotate controls. Setup
 * happens in three steps. isReady reads the intent extras. onShow joins EventDispatcher2 and four
 * listener singletons, binds the views, rings in passive mode and takes a wake lock.
 * onWindowReady, called from onResume, measures the screen once, loads device data and starts the
 * live stream. Service callbacks post coded messages to doorBellHandler, and several of them first
 * drop events whose ids don't match. playState and orientation feed updateUiForState and
 * resizePlayer, and onDestroy stops the player, unregisters and frees bitmaps, ringing and the
 * wake lock.
 */
package com.sn.shome.app.activity.ipc;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.app.widgets.function.DirectionView;
import com.sn.shome.lib.database.ConditionStore;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2.UpgradeState;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.EventDispatcher;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.ui.PlaybackConstants;
import com.sn.shome.lib.utils.DateUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.KeyguardHelper;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.io.IOException;
import java.lang.reflect.Method;

import org.telnevio.vsip.model.Account;

/**
 * Implements the click, touch, player and registry listener interfaces itself, so one instance
 * serves as the listener for its buttons, the player layout and the service registries.
 */
public class DoorBellActivity extends BaseActivity implements
        View.OnClickListener,
        View.OnTouchListener,
        CallbackRegistry.PlayerErrorListener,
        CallbackRegistry.PlayerStateListener,
        CallbackRegistry.PlayerFrameListener,
        Listeners.EntryListener,
        SmartCallbacks.StudyListener
{
    /**
     * openMode comes from the intent's type extra in isReady. PASSIVE (1) rings, wires the five
     * door buttons and hides voice and open until speak is pressed. Any other value, AUTO (2) by
     * default, skips the ringing and shows the title taken from the intent name.
     */
    private static final int OPEN_MODE_PASSIVE = 1;
    private static final int OPEN_MODE_AUTO    = 2;
    /**
     * Sent by onAccountLogin with the Account as obj and a Bundle of registration details.
     */
    static final int HANDLE_MESSAGE_DOOR_BELL_REGISTER                = 0x00;

    private final String LOG_TAG = DoorBellActivity.class.getCanonicalName();
    private int openMode = OPEN_MODE_AUTO;
    /**
     * Posted by onPlayReady with no obj or args.
     */
    static final int HANDLE_MESSAGE_PLAYER_STATE                      = 0xf3;

    @Override
    public void onPlayReady() {
        LogUtils.debug(LOG_TAG, "Play Success");
        doorBellHandler.obtainMessage(HANDLE_MESSAGE_PLAYER_STATE).sendToTarget();
    }

    /**
     * Handles the mobile-data prompt that isTrafficAllowed shows. The checkbox sets
     * trafficNotifyOff to its inverse, the right button saves and starts the player, and the left
     * button saves and closes the activity.
     */
    private class PromptDialogListener implements PromptDialog.PromptListener
    {
        @Override
        public void onPromPtCheckedChanged(Dialog dialog, boolean isChecked) {
            // Checked box gives trafficNotifyOff false, unchecked gives true; both button handlers
            // read this value.
            trafficNotifyOff = !isChecked;
        }

        @Override
        public void onPromPtRightBtnClick(Dialog dialog, Object disallow) {
            // This branch runs only when trafficNotifyOff is false, so saveData3 always receives
            // false here, and an unchecked box saves nothing.
            if (!trafficNotifyOff) {
                // 如果checkbox选中,表示不提醒，记录下状态
                ConditionStore cs = new ConditionStore(smartService);
                cs.saveData3(trafficNotifyOff);
            }
            dialog.dismiss();
            // The dialog is dismissed first; startPlayer then switches the UI to loading and asks
            // the service for video.
            startPlayer();
        }

        @Override
        public void onPromPtLeftBtnClick(Dialog dialog, Object disallow) {
            if (!trafficNotifyOff) {
                // 如果checkbox选中,表示不提醒，记录下状态
                ConditionStore cs = new ConditionStore(smartService);
                cs.saveData3(trafficNotifyOff);
            }
            dialog.dismiss();
            // Leaving without playing: onDestroy then stops the player and releases the door bell.
            finish();
        }

        @Override
        public void onPromPtAllowOnBackClick(Dialog dialog, Object data) {
        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onStudyDone() {
    }

    /**
     * A study that starts or is in progress closes this screen; only onStudyDone leaves it open.
     */
    @Override
    public void onStudyProgress() {
        finishActivity();
    }

    @Override
    public void onStudyStart() {
        finishActivity();
    }

    /**
     * Keeps only the first scale factor other than 1 seen during a touch, and onTouch resets it to
     * -1 on ACTION_UP or ACTION_CANCEL. Example: steps of 1.05 then 0.97 keep 1.05, so the gesture
     * counts as zooming in.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            if (pinching && scale != 1 && pinchScale == -1) {
                pinchScale = scale;
            }

            // Returning true makes the detector start each new factor from the current span, so
            // each factor is relative to the previous event.
            return true;
        }
    }

    /**
     * Finds the five door buttons, but only passive mode gives them the click listener; in auto
     * mode they don't react to taps.
     */
    private void bindButtons() {
        speakButton = (TextView) findViewById(R.id.doorbell_speak);
        voiceButton = (TextView) findViewById(R.id.doorbell_voice);
        openButton = (TextView) findViewById(R.id.doorbell_open);
        closeButton = (TextView) findViewById(R.id.doorbell_close);
        cameraButton = (TextView) findViewById(R.id.doorbell_camera);
        if (openMode == OPEN_MODE_PASSIVE) {
            speakButton.setOnClickListener(this);
            voiceButton.setOnClickListener(this);
            openButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
        }
    }

    /**
     * Creates one bright-screen wake lock on first use and keeps it in wakeLock; acquire is
     * skipped while it is already held. ON_AFTER_RELEASE keeps the screen on a little longer after
     * release.
     */
    private void acquireWakeLock() {
        if (this.wakeLock == null) {
            int wakeType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
            this.wakeLock = ((PowerManager)getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE)).newWakeLock(wakeType, "Smart");
        }
        if ((this.wakeLock != null) && (!this.wakeLock.isHeld()))
            this.wakeLock.acquire();
    }

    /**
     * Release happens only while held, because WakeLock.release on a reference-counted lock that
     * isn't held throws.
     */
    private void releaseWakeLock() {
        if (this.wakeLock == null) {
            int wakeType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
            this.wakeLock = ((PowerManager)getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE)).newWakeLock(wakeType, "Smart");
        }
        if ((this.wakeLock != null) && (this.wakeLock.isHeld()))
            this.wakeLock.release();
    }

    /**
     * Builds the data prompt once in onShow with a visible checkbox and PromptDialogListener;
     * showPromptDialog only shows this instance.
     */
    private void initPromptDialog() {
        promptDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
        if (promptDialog != null) {
            promptDialog.setListener(new PromptDialogListener());
            promptDialog.setCheckVisible(true);
            promptDialog.setMessageRes(R.string.ipc_play_wifi_connect_prompt);
            promptDialog.setLeftButtonText(R.string.prompt_dialog_cencal);
            promptDialog.setRightButtonText(R.string.prompt_dialog_confrim);
            promptDialog.setMode(PromptDialog.MODE_NORMAL);
        }
    }

    private void showPromptDialog() {
        if (promptDialog != null)
            promptDialog.show();
    }

    /**
     * Binds the player and controller views and sets their start state: the door image is in
     * front, and the big play, controller, play, stop and mute views are hidden. Cut, enlarge and
     * back get click listeners. Also creates the ring player and gets the vibrator that
     * startRinging and stopRinging use.
     */
    private void initPlayerViews() {
        playerLayout = (RelativeLayout) findViewById(R.id.ipc_player_layout);
        playerLayout.setOnClickListener(this);
        playerContainer = (RelativeLayout) findViewById(R.id.frame_player_container);
        playerFront = (ImageView) findViewById(R.id.frame_player_front);
        playerFront.setImageResource(R.drawable.icon_door_img);
        bigPlayButton = (ImageView) findViewById(R.id.frame_big_play_btn);
        bigPlayButton.setVisibility(View.GONE);
        progressView = findViewById(R.id.ipc_player_progress);
        loadingText = (TextView) findViewById(R.id.loading_desc);
        bitrateLayout = findViewById(R.id.video_bitrate_lyt);
        controllerLayout = findViewById(R.id.frame_controller_layout);
        controllerLayout.setVisibility(View.GONE);
        controllerTopLayout = findViewById(R.id.frame_controller_top_layout);
        titleText = (TextView) findViewById(R.id.frame_controller_top_name_text);
        playButton = (ImageView) findViewById(R.id.frame_controller_play_btn);
        playButton.setVisibility(View.INVISIBLE);
        stopButton = (ImageView) findViewById(R.id.frame_controller_stop_btn);
        stopButton.setVisibility(View.INVISIBLE);
        cutButton = (ImageView) findViewById(R.id.frame_controller_cut_btn);
        cutButton.setOnClickListener(this);
        muteButton = (ImageView) findViewById(R.id.frame_controller_mute_btn);
        muteButton.setVisibility(View.INVISIBLE);
        enlargeButton = (ImageView) findViewById(R.id.frame_controller_enlarge_btn);
        enlargeButton.setOnClickListener(this);
        speakImage = (ImageView) findViewById(R.id.frame_controller_speak_img);
        ImageView backButton = (ImageView) findViewById(R.id.frame_controller_back_btn);
        backButton.setOnClickListener(this);
        bitrateImage = (ImageView) findViewById(R.id.video_bitrate_img);
        bitrateText = (TextView) findViewById(R.id.video_bitrate_tv);
        zoomImage = findViewById(R.id.video_zoom_img);
        directionView = (DirectionView) findViewById(R.id.directionview);
        directionView.setOnDirectionListener(new DoorBellDirectionListener(this));

        // With no default ringtone the URI is null, and MediaPlayer.create would throw.
        Uri ringtoneUri = getRingtoneUri();
        if (ringtoneUri != null)
            ringPlayer = MediaPlayer.create(this, ringtoneUri);
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private Uri getRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * The vibration pattern waits 1000 ms, then alternates 2000 ms on and 2000 ms off. Repeat
     * index 0 loops it from the start until stopRinging cancels it. Vibration starts even when
     * there is no ring player.
     */
    private void startRinging() {
        vibrator.vibrate(new long[]{1000, 2000, 2000, 2000}, 0);
        if (ringPlayer == null) return;
        ringPlayer.setLooping(true);
        // Exceptions from prepare are only printed, and start is still called afterwards.
        try {
            ringPlayer.prepare();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ringPlayer.start();
    }

    /**
     * The null checks let this run when the ring player was never created; onDestroy calls it
     * again even after speak has already stopped the ring.
     */
    private void stopRinging() {
        if (ringPlayer != null) {
            ringPlayer.stop();
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Asks the service to start the live stream for cameraId, and does nothing if the service or
     * the camera id is missing. Called at the end of onWindowReady.
     */
    final void startPlayback() {
        if (smartService != null && cameraId != null) {
            smartService.startLive(userName, userKey, cameraId);
        }
    }

    /**
     * Maps the current configuration to a screen orientation mode and redraws through
     * setOrientation. The enlarge button is selected in landscape, so its next tap asks for
     * portrait. Any other orientation value only schedules the controller hide.
     */
    private void updateOrientation() {
        if (!isScreenReady()) return;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            enlargeButton.setSelected(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            enlargeButton.setSelected(false);
        }

        scheduleHideController();
    }

    /**
     * isTrafficAllowed returns true when it has just shown the data prompt; the dialog's right
     * button then starts the player instead, so playback doesn't start twice.
     */
    private void playWhenAllowed() {
        if (!isTrafficAllowed()) {
            startPlayer();
        }
    }

    private void showMuted() {
        setMuteSelected(true);
    }

    /**
     * Does nothing while the state is none. Otherwise it removes any pending stop message so only
     * one is queued, shows the door image, switches to stopping, disables the controls and posts
     * PLAYER_STOP to doorBellHandler 1000 ms later.
     */
    final void stopPlayback() {
        if (this.playState != PlaybackConstants.PlaybackState.none) {
            this.doorBellHandler.removeMessages(HANDLE_MESSAGE_PLAYER_STOP);
            this.playerFront.setVisibility(View.VISIBLE);
            updateUiForState(PlaybackConstants.PlaybackState.stopping, this.orientation);
            setControlsEnabled(false);

            this.surfaceView = null;
            this.doorBellHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_PLAYER_STOP, 1000L);
        }
    }

    /**
     * Replaces the front image with the camera's saved snapshot when the service reports a path.
     * The old bitmap is recycled before the new one is decoded, and frameBitmap keeps the new one
     * so onDestroy can recycle it.
     */
    final void refreshSnapshot() {
        if (smartService != null) {
            String snapshotPath = smartService.getSnapshotPath(userKey, cameraId);
            if (snapshotPath != null) {
                if (frameBitmap != null && frameBitmap.isRecycled() == false)
                    frameBitmap.recycle();
                frameBitmap = BitmapUtils.decodeFile(snapshotPath, 1024 * 1024);
                playerFront.setImageBitmap(frameBitmap);
            }
        }
    }

    private boolean isControllerVisible() {
        return isScreenReady() && controllerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the controller together with the bitrate and PTZ views.
     */
    final void hideController() {
        if (!isScreenReady()) return;

        controllerLayout.setVisibility(View.GONE);
        hideBitrate();
        hidePtz();
    }

    /**
     * Posts HIDE_CONTROLLER after 3000 ms. Pending hide messages aren't removed, so repeated calls
     * each queue one.
     */
    final void scheduleHideController() {
        if (!isScreenReady()) return;

        doorBellHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_HIDE_CONTROLLER, 3000L);
    }

    /**
     * Reads playState, so callers must set the state first; the bitrate shows only while playing.
     */
    private void updateBitrateVisibility() {
        if (!isScreenReady()) return;

        if (playState == PlaybackConstants.PlaybackState.playing) {
            bitrateLayout.setVisibility(View.VISIBLE);
        } else {
            bitrateLayout.setVisibility(View.GONE);
        }
    }

    private void hideBitrate() {
        if (!isScreenReady()) return;

        bitrateLayout.setVisibility(View.GONE);
    }

    /**
     * The direction pad shows only while playing and when the camera reports the PTZ capability.
     * Without deviceInfo, supportsCapability is false and the pad stays hidden.
     */
    private void updatePtzVisibility() {
        if (!isScreenReady()) return;

        if (playState == PlaybackConstants.PlaybackState.playing
                && supportsCapability(JsonKeys.ControlType.PTZ)) {
            directionView.setVisibility(View.VISIBLE);
        } else {
            directionView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores state first, so the bitrate and PTZ helpers called below see the new value. mode
     * picks the layout: portrait sizes the front image fullWidth by fullHeight, landscape
     * playerWidth by windowWidth. In landscape, playing also refreshes bitrate and PTZ, stopping
     * and none show the small play button, and none also shows the big one. For any other mode
     * only playState changes.
     */
    void updateUiForState(PlaybackConstants.PlaybackState state, int mode) {
        this.playState = state;
        if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.playerFront.getLayoutParams().height = this.fullHeight;
            this.playerFront.getLayoutParams().width = this.fullWidth;
            switch (state) {
                case playing:
                    this.playButton.setVisibility(View.GONE);
                    this.bigPlayButton.setVisibility(View.GONE);
                    this.stopButton.setVisibility(View.VISIBLE);
                    this.progressView.setVisibility(View.GONE);
                    this.playerFront.setVisibility(View.GONE);
                    this.stopButton.setEnabled(true);
                    break;
                case loading:
                    hideBitrate();
                    this.stopButton.setEnabled(false);
                    this.bigPlayButton.setVisibility(View.GONE);
                    this.playButton.setVisibility(View.GONE);
                    this.stopButton.setVisibility(View.VISIBLE);
                    this.loadingText.setText(R.string.in_loadding);
                    this.playerFront.setVisibility(View.GONE);
                    this.progressView.setVisibility(View.VISIBLE);
                    break;
                case stopping:
                    hideBitrate();
                    this.playButton.setEnabled(false);
                    this.bigPlayButton.setVisibility(View.GONE);
                    this.stopButton.setVisibility(View.GONE);
                    this.loadingText.setText(R.string.in_stopping);
                    this.progressView.setVisibility(View.VISIBLE);
                    break;
                case none:
                    hideBitrate();
                    updateConnectionIcon(JsonKeys.UrlType.NullUrl.getValue());
                    this.stopButton.setVisibility(View.GONE);
                    this.progressView.setVisibility(View.GONE);
                    showMuted();
                    this.playButton.setEnabled(true);
                    break;
            }
        } else if(mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            this.playerFront.getLayoutParams().height = this.windowWidth;
            this.playerFront.getLayoutParams().width = this.playerWidth;
            switch (state) {
                case playing:
                    updateBitrateVisibility();
                    updatePtzVisibility();
                    this.bigPlayButton.setVisibility(View.GONE);
                    this.progressView.setVisibility(View.GONE);
                    this.playButton.setVisibility(View.GONE);
                    this.stopButton.setVisibility(View.VISIBLE);
                    this.playerFront.setVisibility(View.GONE);
                    this.stopButton.setEnabled(true);
                    break;
                case loading:
                    hideBitrate();
                    this.bigPlayButton.setVisibility(View.GONE);
                    this.stopButton.setEnabled(false);
                    this.loadingText.setText(R.string.in_loadding);
                    this.progressView.setVisibility(View.VISIBLE);
                    this.playButton.setVisibility(View.GONE);
                    this.stopButton.setVisibility(View.VISIBLE);
                    break;
                case stopping:
                    hideBitrate();
                    this.bigPlayButton.setVisibility(View.GONE);
                    this.playButton.setEnabled(false);
                    this.loadingText.setText(R.string.in_stopping);
                    this.progressView.setVisibility(View.VISIBLE);
                    this.stopButton.setVisibility(View.GONE);
                    this.playButton.setVisibility(View.VISIBLE);
                    break;
                case none:
                    hideBitrate();
                    updateConnectionIcon(JsonKeys.UrlType.NullUrl.getValue());
                    this.progressView.setVisibility(View.GONE);
                    this.playButton.setVisibility(View.VISIBLE);
                    this.stopButton.setVisibility(View.GONE);
                    showMuted();
                    this.bigPlayButton.setVisibility(View.VISIBLE);
                    this.stopButton.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Picks the connection icon from a url type value: IDLUrl shows local, IMLUrl remote and
     * MSLUrl media. Null or any other value hides the icon.
     */
    private void updateConnectionIcon(Integer urlStatus) {
        if (urlStatus != null) {
            if (urlStatus.equals(JsonKeys.UrlType.IDLUrl.getValue())) {
                this.bitrateImage.setVisibility(View.VISIBLE);
                this.bitrateImage.setImageResource(R.drawable.ipc_icon_connect_local);
            } else if (urlStatus.equals(JsonKeys.UrlType.IMLUrl.getValue())) {
                this.bitrateImage.setVisibility(View.VISIBLE);
                this.bitrateImage.setImageResource(R.drawable.ipc_icon_connect_remote);
            }
            else if (urlStatus.equals(JsonKeys.UrlType.MSLUrl.getValue())) {
                this.bitrateImage.setVisibility(View.VISIBLE);
                this.bitrateImage.setImageResource(R.drawable.ipc_icon_connect_media);
            }
            else {
                this.bitrateImage.setVisibility(View.GONE);
            }

        } else {
            this.bitrateImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line: a timestamp in MM-dd HH:mm:ss, then tagged fields for account, active flag,
     * account ids, codecs, error, NAT type code and camera error. A field is skipped when its
     * source is null. The line is appended under frameDataText's current text, and empty text gets
     * the line with no leading newline.
     */
    void appendDebugInfo(boolean active, int audioCodec, int videoCodec, String error,
            String cameraShowError) {
        LogUtils.debug(getPageName(), "ui:media-play errorInfo : " + error);
        StringBuffer sb = new StringBuffer();
        sb.append(DateUtils.formatWithPattern(System.currentTimeMillis(), "MM-dd HH:mm:ss"));
        if (smartService != null)
            sb.append("; #a:" + smartService.getAccount());
        sb.append("; #b:" + active);
        if (account != null) {
            sb.append("; #c:" + account.accid);
            sb.append("; #d:" + account.client_accid);
        }
        sb.append("; #e:" + audioCodec);
        sb.append("; #f:" + videoCodec);
        if (error != null)
            sb.append("; #g:" + error);
        if (smartService != null)
            sb.append("; #h :" + smartService.getNatType(userKey).getCode());
        if (cameraShowError != null)
            sb.append("; #i:" + cameraShowError);

        String tmp = frameDataText.getText().toString();
        if (!"".equals(tmp))
            tmp += "\n";
        tmp = tmp + sb.toString();
        frameDataText.setText(tmp);
    }

    /**
     * False while deviceInfo is unset; otherwise the camera's capability set decides.
     */
    private boolean supportsCapability(JsonKeys.ControlType type) {
        return deviceInfo != null ? deviceInfo.getCapabilities().contains(type) : false;
    }

    private void hidePtz() {
        if (!isScreenReady()) return;

        directionView.setVisibility(View.GONE);
    }

    /**
     * Debug text views that appendDebugInfo writes into.
     */
    private void bindDataViews() {
        frameDataLayout = (LinearLayout) findViewById(R.id.frame_data_lyt);
        frameDataText = (TextView) findViewById(R.id.frame_data_txt);
    }

    /**
     * Enables or disables mute and snapshot together. PTZ follows through refreshPtzState, which
     * shows it only if the controller is visible.
     */
    private void setControlsEnabled(boolean enabled) {
        this.muteButton.setEnabled(enabled);
        this.cutButton.setEnabled(enabled);
        refreshPtzState(enabled);
    }

    /**
     * Records the orientation, resizes the layout and surface, then redraws the views for the
     * current playState.
     */
    void setOrientation(int mOrientation) {
        this.orientation = mOrientation;
        resizePlayer(mOrientation);
        updateUiForState(this.playState, mOrientation);
    }

    /**
     * Ignores null text and any text that arrives while not playing, so a late bitrate report
     * doesn't fill the view after a stop.
     */
    void setBitrateText(String kbps) {
        if (this.playState == PlaybackConstants.PlaybackState.playing && kbps != null) {
            bitrateText.setText(kbps);
        }
    }

    /**
     * Only makes the request to the system; the player is resized when updateOrientation reads the
     * new configuration.
     */
    private void requestOrientation(int requestOrientation) {
        setRequestedOrientation(requestOrientation);
    }

    /**
     * Portrait sets the layout to fullWidth by fullHeight and fixes the surface to that size.
     * Landscape makes the layout windowHeight wide and windowWidth high, the stored screen sizes
     * swapped, and the surface playerWidth by windowWidth. Example: a 1080×1920 screen gives a
     * 1920×1080 layout and a 1776×1080 surface. Fixing the size is skipped while surfaceView is
     * null.
     */
    void resizePlayer(int mOrientation) {
        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            playerLayout.getLayoutParams().height = this.fullHeight;
            playerLayout.getLayoutParams().width = this.fullWidth;
            if (surfaceView != null) {
                surfaceView.getHolder().setFixedSize(this.fullWidth, this.fullHeight);
            }
        }else if(mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            this.playerLayout.getLayoutParams().height = this.windowWidth;
            this.playerLayout.getLayoutParams().width = this.windowHeight;
            if (surfaceView != null) {
                surfaceView.getHolder().setFixedSize(this.playerWidth,this.windowWidth);
            }
        }
    }

    /**
     * true shows PTZ only when the controller is visible and updatePtzVisibility's checks pass;
     * false always hides it.
     */
    private void refreshPtzState(boolean ready) {
        if (ready) {
            if (!isControllerVisible())
                return;
            updatePtzVisibility();
        } else {
            hidePtz();
        }
    }

    /**
     * A selected mute button means muted; showMuted selects it.
     */
    private void setMuteSelected(boolean selected) {
        if (!isScreenReady()) return;

        this.muteButton.setSelected(selected);
    }

    /**
     * Updates the button and tells the service to mute or unmute.
     */
    private void applyMuteState(boolean turnMute) {
        if (!isScreenReady())
            return;
        setMuteSelected(turnMute);
        if (smartService != null)
            smartService.setMute(turnMute);
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTextEvent(String deviceId, String groupId, String event) {
    }

    @Override
    public void onPlayFailure(String nid, String did, String subDid, String message) {
    }

    /**
     * Posts PLAYER_READY with the surface as obj; unlike onVideoStarted, arg1 stays 0 here.
     */
    @Override
    public void onSurfaceChanged(SurfaceView surfaceView, int width, int height) {
        LogUtils.debug(LOG_TAG, "Play Success");
        Message localMessage = this.doorBellHandler.obtainMessage(
                HANDLE_MESSAGE_PLAYER_READY);
        localMessage.obj = surfaceView;
        localMessage.sendToTarget();
    }

    /**
     * Stores the name even before the views are bound, so onWindowReady can apply it; a null name
     * is ignored and the old one stays.
     */
    public void setTitleName(String titleName) {
        if (titleName != null) {
            this.titleName = titleName;
            if (isScreenReady())
                this.titleText.setText(titleName);
        }
    }

    @Override
    public void onDeviceValue(String userName, String userKey, int code) {
    }

    @Override
    public void onPlayInfo(String userName, String userKey, JsonKeys.PlayState state) {
    }

    /**
     * The first argument must match this activity's userKey and the second its cameraId, ignoring
     * case; events for other devices are dropped.
     */
    @Override
    public void onEntryChanged(String userName, String userKey, UpgradeState upgradeState) {
        if ((userName == null) || (!userName.equalsIgnoreCase(this.userKey)) ||
                ((userKey == null) || (!userKey.equalsIgnoreCase(this.cameraId))))
        {
            return;
        }
        Message localMessage;

        // Callbacks never touch views directly. They hand their data to doorBellHandler, which does the
        // UI work.
        localMessage = doorBellHandler.obtainMessage(
                HANDLE_MESSAGE_ENTRY_CHANGED);
        localMessage.obj = upgradeState;
        localMessage.sendToTarget();
    }

    /**
     * Here the userKey and deviceId arguments are matched, ignoring case, and the status goes in
     * arg1.
     */
    @Override
    public void onSceneIndex(String userName, String userKey, String deviceId, int status) {
        if ((userKey == null)
                || (!userKey.equalsIgnoreCase(this.userKey))
                || (deviceId == null)
                || (!deviceId.equalsIgnoreCase(this.cameraId)))
        {
            return;
        }
        final Message localMessage = this.doorBellHandler.obtainMessage(
                HANDLE_MESSAGE_CAMERA_STATUS_CHANGED);
        localMessage.arg1 = status;
        localMessage.sendToTarget();
    }

    @Override
    public void onSceneProgress(String userName, String userKey, String deviceId, int Progress,
            int max) {
    }

    /**
     * No id filter here: every started video posts PLAYER_READY with the surface as obj and the
     * url type's value in arg1.
     */
    @Override
    public void onVideoStarted(String userName, String userKey, String deviceId, SurfaceView videoview, JsonKeys.UrlType status) {
        Message localMessage = doorBellHandler.obtainMessage(
                HANDLE_MESSAGE_PLAYER_READY);
        localMessage.obj = videoview;
        localMessage.arg1 = status.getValue();
        localMessage.sendToTarget();
    }

    /**
     * Posts the SIP message text as obj under DECODE_MESSAGE; the last argument isn't used.
     */
    @Override
    public void onDeviceInfo(String userName, String userKey, String sipMessage, String s3) {
        Message localMessage = this.doorBellHandler.obtainMessage(
                HANDLE_MESSAGE_DECODE_MESSAGE);
        localMessage.obj = sipMessage;
        localMessage.sendToTarget();
    }

    /**
     * Packs the result into a Bundle under the keys isRegOk, sipCode, regResult, errorInfo and
     * urlStatus, with the Account as obj, and sends it under DOOR_BELL_REGISTER (0x00).
     */
    @Override
    public void onAccountLogin(Account accoun, boolean isRegSuccessful, int sipErrorCode,
            int regResult, String errorInfo, String urlStatus) {
        Bundle localBundle = new Bundle();
        localBundle.putBoolean("isRegOk", isRegSuccessful);
        localBundle.putInt("sipCode", sipErrorCode);
        localBundle.putInt("regResult", regResult);
        localBundle.putString("errorInfo", errorInfo);
        localBundle.putString("urlStatus", urlStatus);
        Message localMessage = this.doorBellHandler.obtainMessage(HANDLE_MESSAGE_DOOR_BELL_REGISTER);
        localMessage.obj = accoun;
        localMessage.setData(localBundle);
        this.doorBellHandler.sendMessage(localMessage);
    }

    /**
     * When ringing ends the screen closes; ring true is ignored.
     */
    @Override
    public void onRingStateChanged(boolean ring) {
        if (!ring) {
            LogUtils.debug(LOG_TAG, "DoorBell stop Ring");
            finish();
        }
    }

    @Override
    public void onShowMessage(String message) {
        showMessage(message);
    }

    /**
     * Uses the same id check as onEntryChanged; the event string goes out under
     * RECEIVE_DOOR_EVENT.
     */
    @Override
    public void onDoorEvent(String userName, String userKey, String event) {
        if ((userName == null) || (!userName.equalsIgnoreCase(this.userKey)) ||
                ((userKey == null) || (!userKey.equalsIgnoreCase(this.cameraId)))) {
            return;
        }

        Message locaMessage = this.doorBellHandler.obtainMessage(
                HANDLE_MESSAGE_DOOR_BELL_RECEIVE_DOOR_EVENT);

        locaMessage.obj = event;
        locaMessage.sendToTarget();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceView surfaceView, int width, int height) {
    }

    /**
     * Posts only when both ids match, ignoring case.
     */
    @Override
    public void onDoorStatus(String username, String userKey, String status) {
        if (username != null && username.equalsIgnoreCase(this.userKey)
                && userKey != null && userKey.equalsIgnoreCase(this.cameraId)) {
            final Message localMessage = this.doorBellHandler.obtainMessage(
                    HANDLE_MESSAGE_DOOR_BELL_RECEIVE_DOOR_STATUS);
            localMessage.obj = status;
            localMessage.sendToTarget();
        }
    }

    @Override
    public void onAudioPermissionDenied(String username, String userKey, String error) {
        // The error text is posted under RECEIVE_ERROR only for matching ids.
        if (username != null && username.equalsIgnoreCase(this.userKey)
                && userKey != null && userKey.equalsIgnoreCase(this.cameraId)){
            final Message localMessage = this.doorBellHandler.obtainMessage(
                    HANDLE_MESSAGE_DOOR_BELL_RECEIVE_ERROR);
            localMessage.obj = error;
            localMessage.sendToTarget();
        }
    }

    private boolean ready = false;
    private TextView speakButton;
    private TextView voiceButton;
    private TextView openButton;
    private TextView closeButton;
    private TextView cameraButton;
    /**
     * Player sizes in pixels, -1 until onWindowReady measures the screen.
     */
    private int fullWidth = -1;
    private int fullHeight = -1;
    private int windowWidth = -1;
    private int windowHeight = -1;
    private int playerWidth = -1;
    private LinearLayout frameDataLayout;
    /**
     * Written only by updateUiForState; stopPlayback, bitrate text, PTZ and volume key handling
     * read it.
     */
    PlaybackConstants.PlaybackState playState = PlaybackConstants.PlaybackState.none;
    /**
     * Orientation mode last applied by setOrientation; onBackPressed reads it.
     */
    int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * stopPlayback and stopPlayer clear this, and onTouch ignores touches while it is null.
     */
    SurfaceView surfaceView;
    /**
     * Reads openMode, defaulting to AUTO, and the optional title name from the intent, then
     * returns false.
     */
    @Override
    public boolean isReady() {
        openMode = getIntent().getIntExtra(IntentKey.type.getKeyName(), OPEN_MODE_AUTO);
        if (getIntent().hasExtra(IntentKey.name.getKeyName()))
            intentName = getIntent().getStringExtra(IntentKey.name.getKeyName());
        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_doorbell;
    }

    /**
     * A nonzero call state calls finish, but the setup below still runs, since finish doesn't
     * return early. Registers with EventDispatcher2 and the four listener singletons before
     * binding views. It then rings and hides voice and open in passive mode, or sets the title
     * otherwise, and takes the wake lock.
     */
    @Override
    public void onShow() {
        if (smartService != null) {
            if (smartService.getCallState() != 0) {
                finish();
            }
        }
        EventDispatcher2.getInstance().registerListener(this);

        // Every view-touching helper checks isScreenReady(), so this flag gates them. It is set before
        // the views are bound, and it is never cleared.
        this.ready = true;
        this.liveManager.addListener(this);
        this.mediaManager.addListener(this);
        this.accountManager.register(this);
        this.serviceManager.register(this);

        bindButtons();
        initPlayerViews();
        bindDataViews();
        initPromptDialog();
        if (openMode == OPEN_MODE_PASSIVE) {
            startRinging();
            voiceButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            setActionBarShown(false);
        } else {
            setTitleName(intentName);

        }
        acquireWakeLock();

    }

    /**
     * Width to height ratio of the video: 704/576 for third cameras, 720/576 otherwise.
     */
    private double aspectRatio;
    /**
     * Runs once, on the first resume after onShow has set ready. Example sizes: a screen width of
     * 1080 with ratio 1.25 gives fullHeight 864, while a third camera gives (int)(1080/1.222) =
     * 883. playerWidth is 92.5% of the real screen height, so 1920 gives 1776, and each of the
     * four controller slots is 1080/4 = 270 wide. Then it adds a surface, disables controls, shows
     * muted, applies the orientation, loads device data and starts playback.
     */
    public void onWindowReady() {
        if (initialized || !isScreenReady())
            return;
        initialized = true;
        this.scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        playerLayout.setOnTouchListener(this);
        setTitleName(titleName);
        if(DeviceTypeUtils.isThirdCamera(deviceType)){
            this.aspectRatio = Double.valueOf(704) / Double.valueOf(576);
        }else {
            this.aspectRatio = Double.valueOf(720) / Double.valueOf(576);
        }
        this.windowWidth = ScreenMetrics.getScreenWidth(this);
        this.fullWidth = this.windowWidth;
        this.fullHeight = (int)(this.fullWidth / this.aspectRatio);
        this.windowHeight = getScreenHeight() ;
        this.playerWidth = (int)(this.windowHeight*0.925f);
        this.playerLayout.getLayoutParams().height = this.fullHeight;
        RelativeLayout enlargeLayout = (RelativeLayout) findViewById(R.id.frame_controller_enlarge_lyt);
        RelativeLayout cutLayout = (RelativeLayout) findViewById(R.id.frame_controller_cut_lyt);
        RelativeLayout playLayout = (RelativeLayout) findViewById(R.id.frame_controller_play_lyt);
        RelativeLayout muteLayout = (RelativeLayout) findViewById(R.id.frame_controller_mute_lyt);
        int btnWidth = windowWidth / 4;
        enlargeLayout.getLayoutParams().width = btnWidth;
        cutLayout.getLayoutParams().width = btnWidth;
        playLayout.getLayoutParams().width = btnWidth;
        muteLayout.getLayoutParams().width = btnWidth;
        if (DeviceTypeUtils.isThirdCamera(deviceType)) {
            this.supportsZoom = false;
        } else {
            this.supportsZoom = DeviceTypeUtils.isVersionMatch(getApplicationContext(), userName, userKey, "2.6.1.0");
        }

        addPlayerSurface();
        setControlsEnabled(false);
        showMuted();
        updateOrientation();
        if (smartService != null) {
            this.smartService.loadDeviceList(userName, userKey);
            this.smartService.loadDeviceStatus(userKey);
            smartService.loadCameraInfo(userKey, cameraId);
        }

        if (smartService != null)
            trafficNotifyOff = this.smartService.isTrafficPromptEnabled();

        startPlayback();



    }

    /**
     * Replaces whatever the container holds with a new, empty SurfaceView.
     */
    public void addPlayerSurface() {
        if (playerContainer != null) {
            playerContainer.removeAllViews();
            SurfaceView surfaceView = new SurfaceView(getApplicationContext());
            playerContainer.addView(surfaceView);
        }
    }

    public void removePlayerSurface() {
        if (playerContainer != null) {
            playerContainer.removeAllViews();
        }
    }

    /**
     * In landscape, Back rotates to portrait instead of leaving; in portrait it behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Voice state flipped by the voice button; it starts as true.
     */
    private boolean voiceOn = true;
    private ImageView bigPlayButton;
    private ImageView playerFront;
    private View progressView;
    private View bitrateLayout;
    private ImageView bitrateImage;
    private TextView bitrateText;
    private TextView loadingText;
    private TextView frameDataText;

    /**
     * Does nothing until onShow has set ready. Speak swaps itself for open and voice, starts the
     * player unless the data prompt appears, and stops the ring. Voice flips voiceOn and updates
     * the button only when the service accepts. Close stops playback and finishes. Cut captures a
     * frame, and enlarge asks for the other orientation based on the enlarge button's selection.
     */
    @Override
    public void onClick(View v) {
        if (!isScreenReady())
            return;

        switch (v.getId()) {
            case R.id.doorbell_speak:
                openButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.VISIBLE);
                speakButton.setVisibility(View.GONE);
                playWhenAllowed();
                stopRinging();
                break;
            case R.id.doorbell_voice:
                if (smartService != null) {
                    voiceOn = voiceOn ? false : true;
                    if (smartService.setVoiceEnabled(voiceOn))
                        setVoiceSelected(voiceOn);
                }
                break;
            case R.id.doorbell_open:
                if (smartService != null)
                    smartService.openDoor();
                break;
            case R.id.doorbell_close:
                stopPlayer();
                finish();
                break;
            case R.id.frame_controller_cut_btn:
                if (smartService != null)
                    smartService.captureFrame(userKey, cameraId);
                break;
            case R.id.frame_controller_enlarge_btn:
                if (!enlargeButton.isSelected()) {
                    requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When configuration changed, this method will be call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the configuration so the player layout and enlarge button match the new
        // orientation.
        updateOrientation();
    }

    @Override
    public void onDestroy() {
        // The player stops before the listeners are removed, while isScreenReady() still allows
        // stopPlayer to run.
        stopPlayer();
        EventDispatcher2.getInstance().unregisterListener(this);
        this.liveManager.removeListener(this);
        this.mediaManager.removeListener(this);
        this.accountManager.unregister(this);
        this.serviceManager.unregister(this);
        // Clears every queued message, including the PLAYER_STOP that stopPlayback just posted and
        // any pending HIDE_CONTROLLER, so they don't reach the handler after destroy.
        this.doorBellHandler.removeCallbacksAndMessages(null);
        removePlayerSurface();
        if (smartService != null) {
            this.smartService.releaseDoorBell();
        }
        surfaceView = null;
        // Both bitmaps are recycled and set to null; the isRecycled checks cover a bitmap that
        // refreshSnapshot already recycled.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }

        // Also stops the ring for a passive call that was closed before speak was pressed.
        stopRinging();

        releaseWakeLock();
        KeyguardHelper.getInstance(getApplicationContext()).release();
        super.onDestroy();
    }

    /**
     * when event key down, this method will be call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While playing, a volume key selects mute and calls setMute(true) if the mute button
        // isn't already selected. Every path ends in super.onKeyDown.
        if (this.isScreenReady())
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (this.playState != PlaybackConstants.PlaybackState.playing)
                        return super.onKeyDown(keyCode, event);
                    if (!this.muteButton.isSelected())
                        applyMuteState(true);
            }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any menu item that is selected closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();

        return true;
    }

    /**
     * when application pause, this method will be call.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onWindowReady guards itself with initialized, so only the first resume after onShow sets up
     * the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        onWindowReady();
    }

    private MediaPlayer ringPlayer = null;
    private Vibrator vibrator = null;

    /**
     * Every doorBellHandler message code must be distinct from the others, whether it is declared above
     * or below.
     */
    static final int HANDLE_MESSAGE_HIDE_CONTROLLER                   = 0xff;

    /**
     * Set in onWindowReady from the device type and version.
     */
    private boolean supportsZoom = false;

    private ScaleGestureDetector scaleDetector;

    /**
     * Every touch on the player layout goes to the scale detector before the action is read, so
     * ScaleListener has recorded pinchScale before ACTION_UP arrives. Always returns false, so the
     * layout's own touch handling, its click listener included, still sees the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isScreenReady() || this.surfaceView == null)
            return false;
        int action = event.getAction();
        switch (v.getId()) {
            case R.id.ipc_player_layout:
                this.scaleDetector.onTouchEvent(event);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN starts a gesture, which lets ScaleListener record its first
                        // factor.
                        pinching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // a pinch that grew the picture zooms in, one that shrank it zooms out
                        if (pinchScale > 1)
                            zoomPlayer(true);
                        else if (pinchScale < 1 && pinchScale > 0)
                            zoomPlayer(false);
                        // Reset to -1 so the next gesture records its own factor. A tap with no
                        // scaling leaves -1 and zooms neither way.
                        pinchScale = -1;
                        pinching = false;
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * -1 means no factor has been recorded for the current gesture.
     */
    private float pinchScale = -1.0f;
    private boolean pinching = false;

    /**
     * Sends one zoom step, Enlarge or Narrow, only when the camera reports the Zoom capability.
     */
    private void zoomPlayer(boolean enlarge) {
        if (supportsCapability(JsonKeys.ControlType.Zoom)) {
            if (enlarge) {
                if (smartService != null)
                    smartService.zoom(userKey, cameraId, JsonKeys.ZoomMode.Enlarge);
            } else {
                if (smartService != null)
                    smartService.zoom(userKey, cameraId, JsonKeys.ZoomMode.Narrow);
            }
        }
    }

    private Bitmap frameBitmap;
    private Bitmap defaultBitmap;

    private boolean soundEnabled;
    private SoundPool soundPool;
    private int soundId = 0;

    /**
     * Plays the sound once at full volume in both channels, with priority 1, no loop and normal
     * rate; skipped unless enabled, a pool exists and soundId is nonzero.
     */
    public void playSound() {
        if (soundEnabled && soundPool != null && soundId != 0)
            this.soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    /**
     * Singleton registries that this activity joins in onShow and leaves in onDestroy.
     */
    private ListenerRegistry liveManager = ListenerRegistry.getInstance();
    private CallbackRegistry2 accountManager = CallbackRegistry2.getInstance();
    private StateListenerHub mediaManager = StateListenerHub.getInstance();
    private EventDispatcher serviceManager = EventDispatcher.getInstance();
    /**
     * Receives the coded messages posted by the callbacks and helpers; onDestroy clears its queue.
     */
    private Handler doorBellHandler = new DoorBellHandler(this);
    private PowerManager.WakeLock wakeLock;
    private PromptDialog promptDialog;
    /**
     * Copied from isTrafficPromptEnabled in onWindowReady and changed by the prompt checkbox; when
     * it is true, isTrafficAllowed shows the prompt on a connected network.
     */
    private boolean trafficNotifyOff;

    /**
     * The prompt appears only when the IS_NOTIFY_DATA_TRAFFIC preference (default true) is on,
     * WifiUtils reports a connected network and trafficNotifyOff is true, and only then does this
     * return true. Every other case returns false and the caller may play.
     */
    public boolean isTrafficAllowed() {
        boolean isNeedPromPt = PrefsUtils.getPreferences("nexuc_preferences").getBoolean(
                "IS_NOTIFY_DATA_TRAFFIC", true);
        if (isNeedPromPt) {
            if (WifiUtils.getInstance(smartService).isNetworkConnected() && trafficNotifyOff) {
                showPromptDialog();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only after onShow: it performs the stopping sequence, releases the door bell on the
     * service and drops the surface reference.
     */
    public void stopPlayer() {
        if (isScreenReady()) {
            stopPlayback();
            if(smartService != null) smartService.releaseDoorBell();
            this.surfaceView = null;
        }
    }

    /**
     * Shows loading before asking for video; if startVideo returns false, the UI goes back to
     * none. Relies on initPlayerViews having bound playerContainer.
     */
    public void startPlayer() {
        if (smartService != null) {
            updateUiForState(PlaybackConstants.PlaybackState.loading, orientation);
            if (!smartService.startVideo())
                updateUiForState(PlaybackConstants.PlaybackState.none, orientation);
            playerContainer.requestFocus();
        }
    }

    /**
     * 获取屏幕的高度
     */
    public int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenHeight = dm.heightPixels;

        // API levels 14 to 16 read the raw height through getRawHeight by reflection, and 17 and
        // up through getRealSize; both can include system bar space that heightPixels leaves out.
        // If reflection fails, heightPixels is kept.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }

        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(
                        display, realSize);
                screenHeight = realSize.y;
            } catch (Exception e) {
            }
        }

        return screenHeight;
    }

    private RelativeLayout playerLayout;
    RelativeLayout playerContainer;
    private ImageView cutButton;
    private ImageView stopButton;
    private ImageView playButton;
    private ImageView muteButton;
    private ImageView enlargeButton;
    private ImageView speakImage;
    private View zoomImage;
    private DirectionView directionView;
    /**
     * The camera id that the id filters match against; startPlayback skips while it is null.
     */
    String cameraId;
    /**
     * Camera settings whose capability set controls PTZ and zoom; null means no capabilities.
     */
    CameraSettings deviceInfo;
    Account account;
    private boolean initialized = false;
    private boolean pendingInit = false;
    private boolean pendingRetry = false;
    private String titleName;
    private int deviceType;
    private String intentName = null;
    private TextView titleText;
    private View controllerLayout;
    private View controllerTopLayout;

    /**
     * Inverted: voice on shows the button unselected, voice off shows it selected.
     */
    private void setVoiceSelected(boolean selected) {
        if (selected) {
            this.voiceButton.setSelected(false);
        } else {
            this.voiceButton.setSelected(true);
        }
    }

    static final int HANDLE_MESSAGE_CAMERA_STATUS_CHANGED              = 0xf4;
    static final int HANDLE_MESSAGE_DECODE_MESSAGE                     = 0xfc;
    static final int HANDLE_MESSAGE_ENTRY_CHANGED                      = 0xf6;
    static final int HANDLE_MESSAGE_DOOR_BELL_RECEIVE_DOOR_EVENT       = 0xf9;
    static final int HANDLE_MESSAGE_DOOR_BELL_RECEIVE_DOOR_STATUS      = 0xf8;
    static final int HANDLE_MESSAGE_PLAYER_READY                       = 0xfd;
    static final int HANDLE_MESSAGE_PLAYER_STOP                        = 0xfe;
    static final int HANDLE_MESSAGE_DOOR_BELL_RECEIVE_ERROR            = 0xf7;

    private long lastActionTime = 0l;

    private boolean isScreenReady() {
        return this.ready;
    }
}
