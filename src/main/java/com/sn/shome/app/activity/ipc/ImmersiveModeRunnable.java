/*
 * Hides the system bars on the owner activity's decor view when run, choosing the flags by
 * platform level.
 */
package com.sn.shome.app.activity.ipc;

import android.os.Build;
import android.view.View;

class ImmersiveModeRunnable implements Runnable
{
    final IpcPlayerFragment owner;

    ImmersiveModeRunnable(IpcPlayerFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        int flags;
        // Level 19 and up also hide the status bar and use immersive mode; older levels only hide
        // the navigation bar.
        if (Build.VERSION.SDK_INT >= 19)
        {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else
        {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        owner.getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
