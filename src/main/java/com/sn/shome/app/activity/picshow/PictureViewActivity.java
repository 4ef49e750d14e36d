/*
 * Picture viewer that reads the picture list, start index, type, title and JSON details from the
 * launching intent, then hosts a PicShowFragment that shows them. isReady parses and checks the
 * extras. onShow builds and configures the fragment and stores the screen size in static fields
 * that PicGallery reads. onDestroy unregisters the fragment and clears the bitmap cache. The
 * fragment gets the service in onShow and again in onServiceReady when it already exists.
 */
package com.sn.shome.app.activity.picshow;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.service.callback.Listeners2;
import com.sn.shome.lib.service.callback.ListenerDispatcher;
import com.sn.shome.lib.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片展示Activity
 */
public class PictureViewActivity extends BaseActivity {
    private List pictures = null;// 当前显示的图片URLs
    private int position = 0; // 当前显示的图片位置
    private Listeners2.MessageSource picType; // 图片的类型
    private PicShowFragment fragment = null;

    private JSONObject pictureJson = null; // 图片的JSON信息

    private String title = null; // 传递过来需要显示的图片标题

    /**
     * Set when the requested position was out of range. It is passed to the fragment's auto-scroll
     * setting.
     */
    private boolean urlMissing = false;

    /**
     * Written in onShow and read by PicGallery, so both stay 0 until the first onShow.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();

        if (this.fragment != null) {
            // The fragment exists only after onShow, so a service that arrives earlier reaches it
            // through onShow instead.
            this.fragment.setService(this.smartService);
        }
    }

    @Override
    public boolean isReady() {
        try {
            // A malformed JSON string is logged and leaves pictureJson null.
            pictureJson = new JSONObject(getIntent().getStringExtra("vhome.picture.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        title = getIntent().getStringExtra("vhome.picture.title");
        pictures = (ArrayList) getIntent().getSerializableExtra("vhome.picture.info");

        position = getIntent().getIntExtra("vhome.picture.position", 0);
        // valueOf throws unless the extra exactly matches a MessageSource constant name.
        picType = Listeners2.MessageSource.valueOf(getIntent().getStringExtra("vhome.picture.type"));

        if (pictures.size() <= 0) {
            // finish() only schedules closing, so the rest of isReady and onShow still run.
            finish();
        }

        // An out-of-range position falls back to the first picture, shows the url_null message and
        // marks urlMissing.
        if (position < 0 || position > pictures.size()) {
            position = 0;

            String msg = getResources().getString(R.string.url_null);

            showMessage(msg);

            urlMissing = true;
        }

        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_picture_view;
    }

    @Override
    public void onShow() {
        /** 初始化Fragment对象 */
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The fragment found in the layout is discarded; a new instance always replaces it.
        fragment = (PicShowFragment) fm.findFragmentById(R.id.pic_fra);
        fragment = new PicShowFragment();
        ft.replace(R.id.pic_fra, fragment);

        ft.commit();

        // These default display sizes become the bounds PicGallery uses for panning, snap-back and
        // its page-change threshold.
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

        fragment.setPictureList(pictures);
        fragment.setCurrentIndex(position);
        fragment.setListener(picType);
        fragment.setContext(getApplicationContext());
        fragment.setPictureInfo(pictureJson);
        fragment.setActivity(this);
        fragment.setSavePath(title);
        fragment.setAutoScroll(urlMissing);
        fragment.setService(this.smartService);

        // The dispatcher keeps the fragment until onDestroy unregisters it.
        ListenerDispatcher.getInstance().register(fragment);
    }

    /**
     * With no pictures, shows a load-failure message and closes the activity.
     */
    private void finishIfEmpty() {

        if (pictures == null || pictures.size() <= 0) {
            showMessageRes(R.string.pic_load_failure);

            finish();
        }
    }

    @Override
    public void onHide() {
        finishIfEmpty();
    }

    @Override
    protected void onDestroy() {
        ListenerDispatcher.getInstance().unregister(fragment);

        // Clears the shared bitmap cache that PicAdapter reads from when the viewer closes.
        BitmapUtils.clearCache();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the viewer.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
