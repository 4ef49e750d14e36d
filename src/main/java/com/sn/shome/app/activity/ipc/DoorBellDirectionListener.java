/*
 * Turns DirectionView gestures into pan-tilt commands for the camera shown by DoorBellActivity,
 * sent through activity.smartService with the activity's userKey and cameraId. onStart and
 * onDirection act only when activity.isQuickClick() is true. Starting a gesture sends STOP and
 * each direction sends its matching move. Lifting or cancelling the touch schedules the on-screen
 * controller to hide.
 */
package com.sn.shome.app.activity.ipc;

import android.view.MotionEvent;

import com.sn.shome.app.widgets.function.DirectionView;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.utils.LogUtils;

class DoorBellDirectionListener implements DirectionView.OnDirectionListener {

    final DoorBellActivity activity;

    DoorBellDirectionListener(DoorBellActivity doorbellVideoActivity) {
        activity = doorbellVideoActivity;
    }

    @Override
    public void onStart() {
        if (activity.isQuickClick()) {
            LogUtils.info(activity.getPageName(), "ptz onclick...");
            // smartService can be null, in which case the stop command is skipped instead of
            // failing.
            if (activity.smartService != null)
                activity.smartService.ptzControl(activity.userKey,
                        activity.cameraId, JsonKeys.Direction.STOP);
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activity.scheduleHideController();
                break;
        }
    }

    @Override
    public void onDirection(DirectionView.Direction direction) {
        if (activity.isQuickClick()) {
            JsonKeys.Direction keyValue = null;
            LogUtils.info(activity.getPageName(), "ptz direction=" + direction);
            switch (direction) {
                case down:
                    keyValue = JsonKeys.Direction.DOWN;
                    break;
                case left:
                    keyValue = JsonKeys.Direction.LEFT;
                    break;
                case right:
                    keyValue = JsonKeys.Direction.RIGHT;
                    break;
                case up:
                    keyValue = JsonKeys.Direction.UP;
                    break;
            }

            // keyValue stays null for any Direction not listed above, and then no command is sent.
            if ((activity.smartService != null) && (keyValue != null))
                activity.smartService.ptzControl(activity.userKey, activity.cameraId, keyValue);
        }
    }

}
