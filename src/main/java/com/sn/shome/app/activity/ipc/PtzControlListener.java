/*
 * Turns direction-pad events into pan-tilt commands for the player fragment's device and keeps its
 * controller shown during touches. Commands go through owner.mService only when canClick passes
 * and the service exists.
 */
package com.sn.shome.app.activity.ipc;

import android.view.MotionEvent;

import com.sn.shome.app.widgets.function.DirectionView;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.utils.LogUtils;

class PtzControlListener implements DirectionView.OnDirectionListener
{
    final IpcPlayerFragment owner;

    PtzControlListener(IpcPlayerFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onStart()
    {
        if (owner.canClick())
        {
            LogUtils.debug(owner.getLOGTAG(), "ptz onclick...");
            // With a null service the STOP command is skipped.
            if (owner.mService != null)
            {
                owner.mService.ptzControl(owner.mDid, owner.subDid, JsonKeys.Direction.STOP);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event)
    {
        switch (event.getAction())
        {
            // Action 0 is ACTION_DOWN and shows the controller; 1 (UP) and 3 (CANCEL) schedule it
            // to hide, and other actions such as MOVE do nothing.
            case 0:
                owner.showController();
                break;
            case 1:
            case 3:
                owner.scheduleHideController();
                break;
        }
    }

    @Override
    public void onDirection(DirectionView.Direction dir)
    {
        if (owner.canClick())
        {
            LogUtils.debug(owner.getLOGTAG(), "ptz direction=" + dir);

            // Only up, down, left and right map to a command; any other value leaves direction
            // null, so nothing is sent.
            JsonKeys.Direction direction = null;
            switch (dir)
            {
                case down:
                    direction = JsonKeys.Direction.DOWN;
                    break;
                case up:
                    direction = JsonKeys.Direction.UP;
                    break;
                case left:
                    direction = JsonKeys.Direction.LEFT;
                    break;
                case right:
                    direction = JsonKeys.Direction.RIGHT;
                    break;
            }

            if (owner.mService != null && direction != null)
            {
                owner.mService.ptzControl(owner.mDid, owner.subDid, direction);
            }
        }
    }
}
