/*
 * Downloads a door-bell visitor's picture on its own thread. DoorBellHandler creates it with the
 * visitor data and the message time. run skips visitors with no image URL. Otherwise it saves the
 * image to a path built from the handler's context and that time, and only logs whether the
 * download succeeded.
 */
package com.sn.shome.lib.entity.handler;

import com.sn.shome.lib.parse.iq.VisitorIq;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;

/**
 * 图片下载器。
 */
class PictureDownloader implements Runnable {

    VisitorIq visitorIq = null;
    long timeMillis = 0L;

    final DoorBellHandler outer;

    PictureDownloader(DoorBellHandler doorBellHandler, VisitorIq visitorIq,
            long timeMillis) {
        outer = doorBellHandler;
        this.visitorIq = visitorIq;
        this.timeMillis = timeMillis;
    }

    @Override
    public void run() {
        String url = visitorIq.getImgPath();
        if(url!=null){
            File file = new File(FileUtils.getVisitorPicturePath(outer.context, timeMillis));
            boolean downSuccess = BitmapUtils.downloadFile(url,file);
            if(downSuccess){
                LogUtils.debug("DoorBell", "New Visitor: pic down success");
            } else{
                LogUtils.debug("DoorBell", "New Visitor: pic down failure");
            }
        }
    }
}
