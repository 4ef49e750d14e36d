/*
 * Bound to the Looper of the thread that constructs it, which is the behaviour of the no-argument
 * Handler constructor, it applies DoorBellActivity events to the page. These events are SIP
 * registration results, player ready and stop, controller hiding, error and door messages,
 * snapshot refresh, device state changes and bitrate updates. It reads and writes the activity's
 * package-visible fields (account, surfaceView, playerContainer, smartService, playState,
 * deviceInfo) directly. All of that work therefore happens on that one thread.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sn.shome.R;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.ui.PlaybackConstants;
import com.sn.shome.lib.utils.LogUtils;

import org.telnevio.vsip.model.Account;

class DoorBellHandler extends Handler {

    final DoorBellActivity activity;

    DoorBellHandler(DoorBellActivity doorbellVideoActivity) {
        super();
        activity = doorbellVideoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DoorBellActivity.HANDLE_MESSAGE_DOOR_BELL_REGISTER:
                // The four account fields are copied into the activity's own Account, which is
                // created on first use, so the sender's object is not stored. The Bundle extras
                // (isRegOk, sipCode, regResult, errorInfo, urlStatus) go to appendDebugInfo.
                if (msg.obj != null) {
                    Account account = (Account) msg.obj;
                    if (activity.account == null) {
                        activity.account = new Account();
                    }
                    activity.account.accid = account.accid;
                    activity.account.reg_server = account.reg_server;
                    activity.account.username = account.username;
                    activity.account.client_accid = account.client_accid;
                    Bundle data = msg.getData();
                    activity.appendDebugInfo(data.getBoolean("isRegOk"), data.getInt("sipCode"), data.getInt("regResult"), data.getString("errorInfo"), data.getString("urlStatus"));
                }
                break;
            case DoorBellActivity.HANDLE_MESSAGE_PLAYER_STATE:
                // stopPlayer runs before finish, so the player is stopped while the activity is
                // still alive.
                activity.stopPlayer();
                activity.finish();
                break;
            case DoorBellActivity.HANDLE_MESSAGE_PLAYER_READY:
                activity.updateUiForState(PlaybackConstants.PlaybackState.playing,
                        activity.orientation);
                // msg.obj is the player's SurfaceView and arg1 is passed to resizePlayer. A null
                // view only logs and stops playback.
                if (msg.obj != null) {
                    activity.surfaceView = ((SurfaceView) msg.obj);
                    activity.resizePlayer(msg.arg1);
                    activity.setOrientation(activity.orientation);
                    activity.removePlayerSurface();
                    // A View can have only one parent, so the surface is detached by clearing
                    // whatever RelativeLayout, LinearLayout or FrameLayout holds it before it is
                    // added to playerContainer. Any other parent type stops playback and the
                    // surface is not added.
                    if (activity.surfaceView.getParent() != null)
                        if ((activity.surfaceView.getParent() instanceof RelativeLayout)) {
                            ((RelativeLayout) activity.surfaceView.getParent())
                                    .removeAllViews();
                            activity.playerContainer.addView(activity.surfaceView);
                            LogUtils.debug(activity.getPageName(), "ui:ipc-play success. view has parent(RelativeLayout)");
                        } else if ((activity.surfaceView.getParent() instanceof LinearLayout)) {
                            ((LinearLayout) activity.surfaceView.getParent())
                                    .removeAllViews();
                            activity.playerContainer.addView(activity.surfaceView);
                            LogUtils.debug(activity.getPageName(), "ui:ipc-play success. view has parent(LinearLayout)");
                        } else if (activity.surfaceView.getParent() instanceof FrameLayout) {
                            ((FrameLayout) activity.surfaceView.getParent()).removeAllViews();
                            activity.playerContainer.addView(activity.surfaceView);
                            LogUtils.debug(activity.getPageName(), "ui:ipc-play success. view has parent(FrameLayout)");
                        } else {
                            activity.stopPlayback();
                            LogUtils.debug(activity.getPageName(), "ui:ipc-play success. view has parent(unknown)");
                        }
                    else
                        activity.playerContainer.addView(activity.surfaceView);
                    // The hide is scheduled for every non-null surface, including the
                    // unknown-parent case that stopped playback.
                    activity.scheduleHideController();

                } else {
                    LogUtils.debug(activity.getPageName(), "ui:ipc-play success. view=null");
                    activity.stopPlayback();
                }

                break;

            case DoorBellActivity.HANDLE_MESSAGE_PLAYER_STOP:
                activity.updateUiForState(PlaybackConstants.PlaybackState.none,
                        activity.orientation);
                break;

            case DoorBellActivity.HANDLE_MESSAGE_HIDE_CONTROLLER:
                // Clearing queued hide messages first means one hide call covers any duplicates
                // already waiting.
                this.removeMessages(DoorBellActivity.HANDLE_MESSAGE_HIDE_CONTROLLER);
                activity.hideController();
                break;
            case DoorBellActivity.HANDLE_MESSAGE_DOOR_BELL_RECEIVE_ERROR:
                activity.showMessage((String) msg.obj);
                break;

            case DoorBellActivity.HANDLE_MESSAGE_DECODE_MESSAGE:
                activity.stopPlayback();
                activity.showMessage((String) msg.obj);
                break;
            case DoorBellActivity.HANDLE_MESSAGE_DOOR_BELL_RECEIVE_DOOR_STATUS:
                activity.playSound();
                // img_save_path is used as a format pattern with msg.obj as its argument, and the
                // result is shown as a long toast after the sound plays.
                String picPath = String.format(activity.getString(R.string.img_save_path), msg.obj);
                activity.showToast(picPath, Toast.LENGTH_LONG);
                break;
            case DoorBellActivity.HANDLE_MESSAGE_DOOR_BELL_RECEIVE_DOOR_EVENT:
                // Door events are shown only while playState is playing and are dropped otherwise.
                if (activity.playState == PlaybackConstants.PlaybackState.playing)
                    activity.showMessage((String) msg.obj);
                break;

            case 245:
                activity.refreshSnapshot();
                break;

            case DoorBellActivity.HANDLE_MESSAGE_ENTRY_CHANGED:
                // For down or update, the live stream and local playback stop only when a surface
                // exists and smartService is set, and a message with code 40004 or 40005 is shown.
                // For preview or up, playback restarts only while deviceInfo is still null.
                if (msg.obj != null) {
                    Device2.UpgradeState upgradeState = (Device2.UpgradeState) msg.obj;
                    if ((activity.surfaceView != null)
                            && ((upgradeState == Device2.UpgradeState.down) || (upgradeState == Device2.UpgradeState.update))
                            && (activity.smartService != null)) {
                        activity.smartService.stopLive(activity.userName, activity.userKey,
                                activity.cameraId);
                        activity.playerContainer.requestFocus();
                        activity.stopPlayback();
                        if (upgradeState == Device2.UpgradeState.down) {
                            activity.showMessage(activity.getString(R.string.ipc_offline) + "(40004)");
                        } else if (upgradeState == Device2.UpgradeState.update) {
                            activity.showMessage(activity.getString(R.string.ipc_update_ing) + "(40005)");
                        }
                    }
                    if ((upgradeState == Device2.UpgradeState.preview) || (upgradeState == Device2.UpgradeState.up)) {
                        if (activity.deviceInfo != null)
                            break;
                        activity.startPlayback();
                    }

                }

                break;

            case DoorBellActivity.HANDLE_MESSAGE_CAMERA_STATUS_CHANGED:
                // arg1 is shown with a K suffix, so 512 becomes "512K".
                activity.setBitrateText(msg.arg1 + "K");
                break;

        }
    }
}
