package com.sn.shome.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.PrefsUtils;

/**
 * The launcher: shows the welcome page, starts the services through the application, waits until
 * SmartService is bound, then goes to the main page when the stored account logs in by itself,
 * else to Login.
 */
public class AppStartActivity extends Activity {

    /** How often the bound service is looked for, and how many times before Login is shown. */
    private static final long LOAD_INTERVAL = 200;
    private static final int LOAD_TRIES = 50;

    SmartService smartService;

    private final Handler handler = new Handler();
    private final Runnable loadRunnable = new AppStartLoadRunnable(this);
    private int loadTries;

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            if (smartService != null) {
                handler.post(smartService.isAutoLogin() ? new AppStartMainRunnable(AppStartActivity.this)
                        : new AppStartLoginRunnable(AppStartActivity.this));
            } else if (++loadTries < LOAD_TRIES) {
                handler.postDelayed(loadRunnable, LOAD_INTERVAL);
                handler.postDelayed(this, LOAD_INTERVAL);
            } else {
                handler.post(new AppStartLoginRunnable(AppStartActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        // APP_TYPE 1 is the nico brand, as on Login and SoftVersionActivity.
        int appType = PrefsUtils.getPreferences("nexuc_preferences").getInt("APP_TYPE", 2);
        ((ImageView) findViewById(R.id.app_start_welcome)).setImageResource(
                appType == 1 ? Resources2.Drawables.welcome_nico : Resources2.Drawables.welcome_default);
        handler.post(new AppStartInitRunnable(this));
        handler.post(loadRunnable);
        handler.post(nextRunnable);
    }

    void onLaunchComplete() {
        handler.removeCallbacksAndMessages(null);
    }
}
