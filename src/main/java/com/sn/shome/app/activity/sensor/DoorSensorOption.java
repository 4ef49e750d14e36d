/*
 * Checks that the device handed to the base configuration screen is a door sensor, keeps the cast
 * device in doorParams, and supplies the door sensor layout as the content view.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.DoorSensor;

/**
 * 门传感器设置确定阈值.
 * 
 * 
 */
public class DoorSensorOption extends SensorConfActivity {

    @SuppressWarnings("unused")
    private DoorSensor doorParams;

    @Override
    public void onClick(View v) {
        // A click is forwarded to the base handler only when isQuickClick returns true.
        if (isQuickClick()) {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes with params_error when deviceInfo is not a DoorSensor.
        if (deviceInfo instanceof DoorSensor) {
            doorParams = (DoorSensor) deviceInfo;
        } else {
            showMessageRes(R.string.params_error);
            finish();
        }
    }

    @Override
    protected View createContentView() {

        // No views inside the inflated layout are looked up or filled here.
        View view = LayoutInflater.from(this).inflate(R.layout.frame_view_sensor_door, null);
        return view;
    }

    @Override
    protected void handleExtraMessage(Message msg) {

    }

}
