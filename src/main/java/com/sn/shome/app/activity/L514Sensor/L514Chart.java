package com.sn.shome.app.activity.L514Sensor;

import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The history of one value of an air-quality panel: the readings of the last day, one row each.
 * CtrlType22/25 open it with the panel's epid and the value's SensorData as record.
 */
public class L514Chart extends BaseActivity implements SmartCallbacks.SensorHistoryListener {

    private static final int MSG_HISTORY = 1;
    private static final int MSG_FAIL = 2;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private String epid;
    private SensorData sensor;
    private ArrayAdapter<String> adapter;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    @Override
    public boolean isReady() {
        epid = getIntent().getStringExtra(IntentKey.epid.getKeyName());
        sensor = (SensorData) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
        if (epid == null || sensor == null || sensor.getType() == null) {
            showMessageRes(R.string.params_error);
            return true;
        }
        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_l514_chart;
    }

    @Override
    public void onShow() {
        setPageTitle(sensor.getName());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.l514_chart_list)).setAdapter(adapter);
        EventDispatcher2.getInstance().registerListener(this);
    }

    @Override
    public void onHide() {
        if (smartService != null) {
            List types = new ArrayList();
            types.add(sensor.getType());
            Date end = new Date();
            smartService.queryDeviceHistory(userName, epid,
                    new Date(end.getTime() - DAY_MS), end, 1, 24, types);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_HISTORY) {
            adapter.clear();
            for (Object obj : (List) msg.obj) {
                SensorData data = (SensorData) obj;
                adapter.add(timeFormat.format(data.getTime()) + "  " + Math.round(data.getAverage() * 1000 / sensor.getCount()) / 1000f + " " + sensor.getUnit());
            }
        } else if (msg.what == MSG_FAIL) {
            showMessage((String) msg.obj);
        }
    }

    @Override
    public void onNotifySensorHistoryDataSuccess(String nid, String did, Map values, Map statistics) {
        if (epid.equals(did) && values != null && values.get(sensor.getType()) != null) {
            getHandler().obtainMessage(MSG_HISTORY, values.get(sensor.getType())).sendToTarget();
        }
    }

    @Override
    public void onNotifySensorHistoryDataFailure(String nid, String did, String message) {
        if (epid.equals(did)) {
            getHandler().obtainMessage(MSG_FAIL, message).sendToTarget();
        }
    }

    @Override
    public void onSensorRangeValModify(String epid) {
    }

    @Override
    public void onSensorReadySuccess(String did, List scopes) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher2.getInstance().unregisterListener(this);
    }
}
