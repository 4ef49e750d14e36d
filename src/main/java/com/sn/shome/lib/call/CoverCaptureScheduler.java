package com.sn.shome.lib.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes a camera's cover picture a few seconds into a live view that VsipManager reports as
 * playing, and tries again a few times when the frame it got was empty.
 */
public class CoverCaptureScheduler {

    private static final long DELAY_MS = 3000L;

    private static final int MAX_RETRIES = 3;

    private static CoverCaptureScheduler instance;

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String did;

    private String subDid;

    private int retries;

    private CoverCaptureScheduler(Context context) {
        this.context = context;
    }

    public static synchronized CoverCaptureScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new CoverCaptureScheduler(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            VsipManager.getInstance(context).requestScreenshot(did, subDid, false);
        }
    };

    public synchronized void onPlaySucceeded(String did, String subDid) {
        this.did = did;
        this.subDid = subDid;
        retries = 0;
        handler.removeCallbacks(capture);
        handler.postDelayed(capture, DELAY_MS);
    }

    public synchronized void onCaptureFailed(String did, String subDid) {
        if (did != null && did.equals(this.did) && subDid != null && subDid.equals(this.subDid)
                && retries < MAX_RETRIES) {
            retries++;
            handler.postDelayed(capture, DELAY_MS);
        }
    }
}
