/*
 * Checks that the device handed to the base configuration screen is an emergency button sensor,
 * keeps the cast device in emergencyParams, and supplies that sensor's layout as the content view.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.EmergencyButtonSensor;

/**
 * 紧急按钮传感器确定阈值.
 * 
 * 
 */
public class EmergencyBtnSensorOption extends SensorConfActivity {

    private EmergencyButtonSensor emergencyParams;

    @Override
    public void onClick(View v) {
        // A click is passed to the base handler only when isQuickClick returns true; other clicks
        // are ignored.
        if (isQuickClick()) {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes with params_error when deviceInfo is not an EmergencyButtonSensor.
        if (deviceInfo instanceof EmergencyButtonSensor) {
            emergencyParams = (EmergencyButtonSensor) deviceInfo;

        } else {
            showMessageRes(R.string.params_error);
            finish();
        }
    }

    @Override
    protected View createContentView() {

        // The layout is returned as inflated, with no views looked up.
        View view = LayoutInflater.from(this).inflate(R.layout.frame_view_sensor_emergency_btn, null);
        return view;
    }

    @Override
    protected void handleExtraMessage(Message msg) {

    }

}
