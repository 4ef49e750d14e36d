/*
 * Shows the app version, the gateway version and status, the connection type and a logo chosen by
 * the stored app type. onShow reads APP_TYPE from preferences and registers for status callbacks.
 * onHide fills the text views from the current device record. Status updates from onStatus are
 * posted as message 1 to the activity's handler, and handleMessage applies them to the views. The
 * refresh menu starts a local search and reruns onHide.
 */
package com.sn.shome.app.activity;

import android.content.SharedPreferences;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.MessageDetails;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.Callbacks;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.PrefsUtils;

public class SoftVersionActivity extends BaseActivity implements Callbacks.StatusListener {
    TextView appVersionView;
    TextView gwVersionView;
    TextView connectWayView;
    ImageView logoView2;
    private int versionCode = 0;
    private boolean showUpgrade = false;
    private int appType = 0;
    SharedPreferences prefs = null;

    // chooses the logo according to the stored app type
    private void updateLogo() {
        switch (appType) {
        // Only type 1 gets icon_nico. Type 2 and every other value, including the default of 2
        // when nothing is stored, show icon_logo.
        case 1:
            logoView2.setImageResource(R.drawable.icon_nico);
            break;
        case 2:
            logoView2.setImageResource(R.drawable.icon_logo);
            break;
        default:
            logoView2.setImageResource(R.drawable.icon_logo);
            break;
        }
    }

    @Override
    public boolean isReady() {

        return false;
    }

    @Override
    public int getState() {

        return R.layout.activity_softversion;
    }

    @Override
    public void onShow() {

        appVersionView = (TextView) findViewById(R.id.menu_version);
        gwVersionView = (TextView) findViewById(R.id.menu_gw_version);
        connectWayView = (TextView) findViewById(R.id.menu_way_connect);
        logoView2 = (ImageView) findViewById(R.id.menu_logo);
        prefs = PrefsUtils.getPreferences("nexuc_preferences");
        appType = prefs.getInt("APP_TYPE", 2);
        updateLogo();

        setPageTitle(getResources().getString(R.string.version));
        setLogoMode(false);
        CallbackRegistry2.getInstance().register(this);
        // Logo taps are handled by SoftVersionClickListener, which receives this activity.
        logoView2.setOnClickListener(new SoftVersionClickListener(this));
    }

    @Override
    public void onHide() {
        DeviceRecord record = SmartHomeManager.getInstance(getApplicationContext()).getCurrentRecord();
        // With no current record nothing is updated, not even the app version.
        if (record != null) {
            if (record.ownerId != null) {
                gwVersionView.setText(record.ownerId);
            }
            if (smartService != null) {
                int status = smartService.checkDeviceEnabled(record.nid, record.did);
                // Status 5 replaces the owner text with the offline string in red. Status 0 keeps
                // the text and turns it gray. Other values change neither.
                if (status == 5) {
                    gwVersionView.setText(getString(R.string.offline));
                    gwVersionView.setTextColor(getResources().getColor(R.color.red));
                } else if (status == 0) {
                    gwVersionView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
            String appVersion = VhomeApplication.getVersionName();
            if (appVersion != null) {
                appVersionView.setText(appVersion);
            }
            // Shows remote whenever smartService is null.
            if (smartService != null && smartService.isLocalMode(record.did)) {
                connectWayView.setText(getString(R.string.connect_local));
            } else {
                connectWayView.setText(getString(R.string.connect_remote));
            }
            if (smartService != null) {
                showUpgrade = !smartService.hasAccount();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        CallbackRegistry2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i) {
        case R.id.menu_refresh:
            // Reruns onHide so the record-based views reflect the current state right away, while
            // later updates arrive through onStatus.
            smartService.startLocalSearch();
            onHide();
            break;
        default:
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Message 1 always carries a MessageDetails. A null version leaves the current text in
            // place.
            MessageDetails stat = (MessageDetails) msg.obj;
            if (stat.getVersion() != null) {
                gwVersionView.setText(stat.getVersion());
            }
            break;
        case 2:
            updateLogo();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStatus(MessageDetails status) {
        // Passes the status through the handler instead of touching views here, so every view
        // update happens inside handleMessage.
        Message msg1 = getHandler().obtainMessage(1);
        msg1.obj = status;
        msg1.sendToTarget();
    }

    @Override
    public void onStatusPair(String nid, String message) {
    }

    @Override
    public void onStatusRemoved(String nid, String message) {
    }
}
