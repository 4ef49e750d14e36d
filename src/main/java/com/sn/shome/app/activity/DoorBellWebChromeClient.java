/*
 * Mirrors page-load progress in the visitor-list activity's progressBar. The bar is hidden at 100
 * and shown again for any lower value.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 根据网页加载进度更新进度条
 */
class DoorBellWebChromeClient extends WebChromeClient {
    final DoorBellVisitorListActivity activity;
    /**
     * 构造函数
     * @param activity 可视对讲来访记录
     */
    DoorBellWebChromeClient(DoorBellVisitorListActivity activity){
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            // Because the bar is re-shown only when it is GONE, a new load after completion makes
            // it visible again.
            if (activity.progressBar.getVisibility() == View.GONE)
                activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }
}
