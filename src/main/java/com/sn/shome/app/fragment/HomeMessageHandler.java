/*
 * Applies results posted by the home fragment's background work to the fragment's UI and state, on
 * the looper of the thread that created it. Each message's what code selects one action:
 * refreshing air quality, merging pending selection or sensor values, filling the area, device and
 * common grids, switching offline and reconnecting states, showing a schema version notice, or
 * updating the host activity's chat count and tabs. The handler writes into the fragment's maps
 * and lists directly, so those fields are shared with the fragment and read by its refresh
 * methods.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.utils.LogUtils;

import java.util.List;
import java.util.Map;

class HomeMessageHandler extends Handler {

    final HomeFragment fragment;

    HomeMessageHandler(HomeFragment _home) {
        this.fragment = _home;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 224:
                fragment.refreshAirQuality();
                break;
            case 225:
                // Values are merged into pendingValues rather than replacing it, so keys from
                // earlier messages stay until overwritten, and the whole merged map is reapplied
                // to commonItem.
                if ((msg.obj != null)
                        && (msg.obj instanceof Map<?, ?>)) {
                    fragment.pendingValues
                            .putAll((Map) msg.obj);
                    fragment.commonItem.updateSelection(fragment.pendingValues);
                }
                break;
            case 255:
                LogUtils.debug("HomeUI", "Load Area Success");
                if (msg.obj != null) {
                    // The list is handed over as-is, and its element type is not checked here.
                    List _areaList = (List) msg.obj;
                    fragment.areaItem.setItems(_areaList);
                }
                break;
            case 254:
                LogUtils.debug("HomeUI", "Load Device Success");
                if (msg.obj != null) {
                    List _deviceList = (List) msg.obj;
                    fragment.deviceItem.setItems(_deviceList);
                }
                break;
            case 253:
                LogUtils.debug("HomeUI", "Load Common Success");
                if (msg.obj != null) {
                    List _commonList = (List) msg.obj;
                    // The same list fills the common grid and is reported to the fragment.
                    fragment.commonItem.setItems(_commonList);
                    fragment.reportDevices((List) msg.obj);
                }
                break;
            // RefreshTimerTask also sends 249, so a timer tick stops the timer and shows the
            // offline state.
            case 249:
                fragment.stopRefreshTimer();
                fragment.setOfflineVisible(true);
                break;
            // Marks a finished load by clearing reconnecting and setting dataLoaded; the offline
            // view is not hidden here.
            case 248:
                fragment.stopRefreshTimer();
                fragment.setReconnecting(false);
                fragment.dataLoaded = true;
                break;
            // 247 and 246 differ only in the toast text and the order of the same calls.
            case 247:
                fragment.showToastMsg(R.string.off_line_from_server);
                fragment.setReconnecting(true);
                fragment.stopRefreshTimer();
                fragment.setOfflineVisible(true);
                break;
            case 246:
                fragment.showToastMsg(R.string.network_disabled);
                fragment.setReconnecting(true);
                fragment.setOfflineVisible(true);
                fragment.stopRefreshTimer();
                break;
            case 250:
                // Unlike 225, obj is not null-checked here, so a 250 message must carry a map.
                fragment.sensorValues.putAll((Map) msg.obj);
                fragment.refreshAirQuality();
                break;
            case 251:
                // The list is rebuilt from scratch on each 251 message, so sensors missing from
                // the new map disappear.
                fragment.sensorList.clear();
                Map<String, SensorData> _sensorList = (Map<String, SensorData>) msg.obj;
                // arg1 is turned into the string key for the variable lookup. The match below uses
                // String.contains, so a type code is kept if it appears anywhere in vars.
                String vars = fragment.mService.getSelectedTags((msg.arg1 + ""));
                // without a configured variable list every sensor is shown
                for (SensorData data : _sensorList.values()) {
                    if (vars != null) {
                        if (vars.contains(data.getType().getCode())) {
                            fragment.sensorList.add(data);
                        }
                    } else {
                        fragment.sensorList.add(data);
                    }
                }
                fragment.refreshAirQuality();
                break;
            case 245: {
                // arg1 selects the notice, 2 for an outdated schema and 3 for an unusable one; for
                // any other value the message view is still made visible, but its text and the
                // dialog are left alone.
                int _visible = msg.arg1;
                fragment.messageView.setVisibility(View.VISIBLE);
                String mversion = null;
                if (_visible == 2) {
                    mversion = fragment.getString(R.string.schema_old);
                } else if (_visible == 3) {
                    mversion = fragment.getString(R.string.schema_cant_use);
                }
                if (mversion != null) {
                    fragment.messageView.setText(mversion);
                    fragment.showDialog(fragment.mContext
                                    .getString(R.string.soft_version), mversion,
                            R.string.confirm, R.string.refuse, 8, false);
                }
            }
            break;
            case 252: {
                // obj must be an Integer, since unboxing a null obj throws.
                int _count = (Integer) msg.obj;
                if (fragment.getActivity() != null
                        && fragment.getActivity() instanceof Main2Activity) {
                    ((Main2Activity) fragment.getActivity()).setChattingNum(_count);
                }
            }
            break;
            case 244:
                ((Main2Activity) fragment.getActivity()).refreshTabState();
                break;
        }
    }

}
