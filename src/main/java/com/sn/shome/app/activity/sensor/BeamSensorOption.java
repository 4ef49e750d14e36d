/*
 * Shows the configured threshold of a beam sensor. The base class supplies deviceInfo,
 * createContentView inflates the view holding the threshold text, and onCreate casts deviceInfo
 * and fills that text.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.BeamSensor;

/**
 * 光束传感器确定阈值.
 * 
 * 
 */
public class BeamSensorOption extends SensorConfActivity {

    private TextView beamText;
    private BeamSensor beamParams;

    @Override
    public void onClick(View v) {
        // A click reaches the base handler only when isQuickClick returns true; other clicks are
        // dropped.
        if (isQuickClick()) {
            super.onClick(v);
        }
    }

    /**
     * Finishes with params_error when deviceInfo is not a BeamSensor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (deviceInfo instanceof BeamSensor) {
            beamParams = (BeamSensor) deviceInfo;
            // beamText is set in createContentView, so that method must have run during
            // super.onCreate before this line.
            beamText.setText(String.valueOf(beamParams.getThreshold()));
        } else {
            showMessageRes(R.string.params_error);
            finish();
        }
    }

    @Override
    protected View createContentView() {

        View view = LayoutInflater.from(this).inflate(R.layout.frame_view_sensor_beam, null);
        beamText = (TextView) view.findViewById(R.id.sensor_beam);

        return view;
    }

    @Override
    protected void handleExtraMessage(Message msg) {

    }

}
