/*
 * Downloads one file on a new background thread and, whatever the outcome, then clears its path
 * from ChatCountManager's pending set. Callers get the shared instance and call startDownload.
 * They learn that a download ended only through that pending set and the debug log. Each call
 * starts its own thread, so several downloads can run at once with no order between them.
 */
package com.sn.shome.lib.call;

import android.content.Context;

import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;

/**
 * Fetches a camera picture whose URL PicUrlStore holds into the device's picture folder, on its own
 * thread; the path stays pending in ChatCountManager until the download ends.
 */
public class SecureDownloader {

    private static final String TAG = SecureDownloader.class.getCanonicalName();

    private static SecureDownloader instance;

    private final Context context;

    private SecureDownloader(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is kept for good, and any context given to later calls is ignored.
     */
    public static synchronized SecureDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new SecureDownloader(context);
        }
        return instance;
    }

    public void startDownload(final String accountId, final String deviceId, final String childId,
            final String path, final String saveDir, final String fileUrl, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(saveDir, fileName);
                file.getParentFile().mkdirs();
                boolean success = BitmapUtils.downloadFile(fileUrl, file);
                LogUtils.debug(TAG, "picture " + path + " of " + deviceId + "/" + childId
                        + (success ? " downloaded" : " not downloaded"));
                // This runs after both success and failure, so a path never stays pending once its
                // attempt ends.
                ChatCountManager.getInstance(context).removePending(path);
            }
        }).start();
    }
}
