/*
 * Handles download callbacks for one named element. Cancellation and progress are only logged.
 * Success moves the downloaded file to the element's path from FileUtils.getElemFile and then
 * tells the owning SmartHomeManager through handleFileDownload.
 */
package com.sn.shome.lib.call;

import java.io.File;

import com.sn.shome.lib.utils.download.DownloadListener;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;

class ElemDownloadListener implements DownloadListener {
    final SmartHomeManager owner;
    /**
     * Name of the element being downloaded; it tags every log line and picks the destination file.
     */
    final String elemName;

    ElemDownloadListener(SmartHomeManager owner, String elemName) {
        this.owner = owner;
        this.elemName = elemName;
    }

    @Override
    public void onCancel(String url) {
        LogUtils.debug(SmartHomeManager.TAG, "Download Elem:" + this.elemName + ";Cancle");
    }

    @Override
    public void onProgress(String url, int size) {
        LogUtils.debug(SmartHomeManager.TAG, "Download Elem:" + this.elemName + "; size-" + size);
    }

    @Override
    public void onSuccess(String url, File file) {
        LogUtils.debug(SmartHomeManager.TAG, "Download Elem:" + this.elemName + ";Success");
        // handleFileDownload is called once the rename has been attempted; if the file is missing,
        // only a warning is logged and the owner is not told.
        if(file.exists()) {
            file.renameTo(FileUtils.getElemFile(this.owner.context, this.elemName));
            this.owner.handleFileDownload(this.elemName, null, true, false);
        } else {
            LogUtils.warning(SmartHomeManager.TAG, "realFile :" + file.getPath() + "   is not exist");
        }

    }
}
