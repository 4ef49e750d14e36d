package com.sn.shome.lib.utils.download;

import java.io.File;

/**
 * Progress of a FileDownloader download.
 */
public interface DownloadListener {

    void onProgress(String url, int size);

    void onSuccess(String url, File file);

    void onCancel(String url);
}
