/*
 * Applies download and navigation events to a PicShowFragment, reading and writing its fields
 * directly. Code 1 means a full picture is ready, 2 a download failed, 3 a download started, and 5
 * that the gallery has settled; any other code falls through the switch untouched.
 */
package com.sn.shome.app.activity.picshow;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.app.util.ToastUtil;
import com.sn.shome.lib.entity.ChatSession;
import com.sn.shome.lib.call.ChatCountManager;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

class PicShowHandler extends Handler {
    final PicShowFragment fragment;

    PicShowHandler(PicShowFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Swaps the thumbnail path for the full path in the adapter and flags every session
            // whose id equals the thumbnail path with setMuted(true). It then replaces the cached
            // bitmap at screen size, refreshes the adapter and hides the overlay.
            case 1: {//display complete
                Map<String, String> result = (Map<String, String>) msg.obj;
                String thumbBath = result.get("thumbPath");
                String path = result.get("picPath");
                fragment.adapter.replaceItem(thumbBath, path);
                List<ChatSession> beans = fragment.pictureList;
                for (ChatSession bean : beans) {
                    if (bean.getSessionId().equals(thumbBath)) {
                        bean.setMuted(true);
                    }
                }
                BitmapUtils.replaceCachedBitmap(thumbBath, path, PictureViewActivity.screenWidth, PictureViewActivity.screenHeight);
                fragment.adapter.notifyDataSetChanged();
                // The pending entry is removed under the full-size path, which is the adapter item
                // after replaceItem, so loadCurrentPicture sees it as no longer pending.
                ChatCountManager.getInstance(fragment.context).removePending(path);
                fragment.loadingLayout.setVisibility(LinearLayout.GONE);
                break;
            }
            case 2: {
                // Clearing the pending entry lets a later visit to the same picture dispatch
                // again. The toast object is reused through fragment.toast.
                Map<String, String> result = (Map<String, String>) msg.obj;
                String key = result.get("path");
                ChatCountManager.getInstance(fragment.context).removePending(key);
                String value = result.get("msg");
                fragment.toast = ToastUtil.showToast(fragment.toast, fragment.context, value);
                fragment.loadingLayout.setVisibility(LinearLayout.GONE);
                break;
            }
            case 3: {
                fragment.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                break;
            }
            case 5: {
                // Takes the gallery's actual selection over the index onSide adjusted, then loads
                // that picture and refreshes both labels.
                fragment.currentIndex = fragment.gallery.getSelectedItemPosition();
                LogUtils.debug("PicShow Position", "positiont = " + fragment.currentIndex);
                fragment.loadCurrentPicture();
                String path = (String) fragment.adapter.getItem(fragment.currentIndex);
                File value = new File(path);
                fragment.fileNameView.setText(value.getName());
                fragment.countView.setText((fragment.currentIndex + 1) + " / " + fragment.adapter.getCount());
                fragment.fileNameView.setVisibility(TextView.VISIBLE);
                fragment.countView.setVisibility(TextView.VISIBLE);
                break;
            }
        }
    }
}
