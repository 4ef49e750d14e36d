/*
 * Drives the sensor-adding screen through message codes handled on the handler's thread.
 * DO_LIST_ADD opens a list picker. SensorAddTimerTask sends 253 repeatedly, which animates the
 * adding label while the controls are disabled. ADD_SUCCESS cancels the timeout and schedules 251
 * two seconds later; 251 stops the search, reports success and finishes. STOP_COUNT_DOWN and
 * SENSOR_SIZE_CHANGED both stop the search, cancel pending 253 and timeout messages, show a
 * message and re-enable the controls.
 */
package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomListSelector;
import com.sn.shome.app.util.IntentKey;

import java.util.ArrayList;

class SensorAddHandler extends Handler {
    final SensorAdd activity;

    SensorAddHandler(SensorAdd activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Opens BottomListSelector with the list from obj and the title from the message data.
            // The current selectedIndex is passed only when it is not -1. The request code is
            // DO_LIST_ADD, so the result comes back under that code.
            case SensorAdd.DO_LIST_ADD: {
                Intent intent = new Intent(activity.getApplicationContext(),
                        BottomListSelector.class);
                ArrayList<String> dataList = (ArrayList<String>) msg.obj;
                String title = msg.getData().getString(IntentKey.title.getKeyName());
                intent.putStringArrayListExtra(IntentKey.value.getKeyName(),
                        dataList);
                intent.putExtra(IntentKey.title.getKeyName(),
                        title);
                if (activity.selectedIndex != -1) {
                    intent.putExtra(IntentKey.id.getKeyName(),
                            activity.selectedIndex);
                }
                activity.startActivityForResult(intent, msg.what);
            }
            break;
            case 251: {
                activity.stopSearch();
                activity.showMessageRes(R.string.add_success);
                activity.finish();
            }
            break;
            case SensorAdd.STOP_COUNT_DOWN: // 添加失败
                activity.stopSearch();
                // Drops queued animation ticks and any further timeout before the controls are
                // re-enabled.
                activity.sensorAddHandler.removeMessages(253);
                activity.sensorAddHandler.removeMessages(SensorAdd.STOP_COUNT_DOWN);
                activity.showMessageRes(R.string.add_sensor_outtime);
                activity.setControlsEnabled(true);
                break;
            case 253:
                // Cycles the trailing dots of the "adding" label
                if (!activity.controlsEnabled) {
                    // pollCount keeps counting up, so the remainder cycles 0, 1, 2 and the label
                    // gets one to three dots. For example, pollCount 4 gives 4 % 3 = 1, which
                    // appends two dots.
                    int time = activity.pollCount++ % 3;
                    StringBuffer sb = new StringBuffer();
                    sb.append(activity.getString(R.string.in_add));
                    for (int i = 0; i < time + 1; i++) {
                        sb.append(".");
                    }
                    if (!activity.controlsEnabled)
                        activity.setButton.setText(sb.toString());
                }

                break;
            case SensorAdd.SENSOR_SIZE_CHANGED: {
                activity.stopSearch();
                activity.sensorAddHandler.removeMessages(253);
                activity.sensorAddHandler.removeMessages(SensorAdd.STOP_COUNT_DOWN);
                activity.showMessage((String) msg.obj);
                activity.setControlsEnabled(true);
            }
            break;
            case SensorAdd.ADD_SUCCESS: {
                activity.sensorAddHandler
                        .removeMessages(SensorAdd.STOP_COUNT_DOWN);
                activity.sensorAddHandler.sendEmptyMessageDelayed(
                        251, 2000);
            }
            break;
            default:
                break;
        }

    }
}
