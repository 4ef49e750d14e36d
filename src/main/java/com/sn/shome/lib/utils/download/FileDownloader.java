/*
 * Fetches one URL into a file with HttpURLConnection, copying the body in 8 KB chunks and
 * reporting the running byte count after each chunk. stop() only sets a volatile flag; the copy
 * loop checks it after every read, and then download() deletes the partial file, reports cancel
 * and returns null. start() wraps download() in a new thread and turns an IOException into
 * onCancel, so with start() all listener calls arrive on that thread, not the caller's.
 * getFileSize() is a separate HEAD request that download() does not use.
 */
package com.sn.shome.lib.utils.download;

import android.content.Context;

import com.sn.shome.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into dir/fileName over HTTP(S): download() on the caller's thread, start() on
 * a thread of its own. The listener hears the bytes received so far, then success, or cancel
 * when stop() ended it or, under start(), when it failed. The download runs on one connection;
 * threadCount is kept for the callers.
 */
public class FileDownloader {

    private static final String TAG = FileDownloader.class.getSimpleName();

    private final Context context;
    private final String url;
    private final File dir;
    private final String fileName;
    private final int threadCount;
    /**
     * volatile so that a stop() from another thread is seen by the copy loop without locking.
     */
    private volatile boolean stopped = false;

    public FileDownloader(Context context, String url, File dir, String fileName, int threadCount) {
        this.context = context;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.threadCount = threadCount;
    }

    /** The size the server announces, -1 when it cannot be had. */
    public int getFileSize() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks for headers only, so the size comes without downloading the body.
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getContentLength returns -1 when the server sends no Content-Length, and also when
            // the length does not fit in an int.
            return conn.getContentLength();
        } catch (IOException e) {
            LogUtils.warning(TAG, "size of " + url + ": " + e.getMessage());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void start(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(listener);
                } catch (IOException e) {
                    LogUtils.warning(TAG, "download of " + url + ": " + e.getMessage());
                    if (listener != null) {
                        listener.onCancel(url);
                    }
                }
            }
        }).start();
    }

    /** Returns the file, or null when stop() ended the download. */
    public File download(DownloadListener listener) throws IOException {
        // The target folder is made on demand; an existing file of the same name is overwritten by
        // the FileOutputStream below.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            // Integer division keeps the class of the status: 200 and 206 give 2 and pass, while
            // 304 gives 3 and 404 gives 4 and throw before the file is opened.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            int total = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // The check comes after a read, so the chunk read when stop() lands is dropped
                    // rather than written.
                    if (stopped) {
                        break;
                    }
                    out.write(buf, 0, n);
                    // total is an int, so past 2,147,483,647 bytes it wraps to a negative number.
                    total += n;
                    if (listener != null) {
                        listener.onProgress(url, total);
                    }
                }
            } finally {
                // Both streams are closed even when a read or write throws; the connection is
                // released in the outer finally.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        // A stopped download leaves no partial file: it is deleted, onCancel fires and null is
        // returned, so callers must check for null as well as catch IOException.
        if (stopped) {
            file.delete();
            if (listener != null) {
                listener.onCancel(url);
            }
            return null;
        }
        // onSuccess fires only after the streams are closed, so the file is complete when the
        // listener sees it.
        if (listener != null) {
            listener.onSuccess(url, file);
        }
        return file;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
