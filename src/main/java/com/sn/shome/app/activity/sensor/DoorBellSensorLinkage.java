/*
 * Builds the condition for a linkage on a two-state sensor from one check box, covering door,
 * doorbell, emergency button, infrared, smog and switch sensors. createAddView inflates the view
 * with the box ticked. loadEvents shows the sensor's name and calls setEditable, which picks a
 * wording for the current tick and disables the box for those six types. buildRecord returns an
 * IfCondition with oid "4" whose value depends on the sensor type and the tick.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.elem.ElemInfo;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.sensor.SensorConstants.DoorState;
import com.sn.shome.lib.sensor.SensorConstants.HandleState;
import com.sn.shome.lib.sensor.SensorConstants.PickupState;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;

/**
 * 门铃传感器联动确定阈值.
 * 
 * 
 */
public class DoorBellSensorLinkage extends SensorLinkageBaseActivity {

    private CheckBox switchBox;
    private TextView descText, sensorNameText;

    /**
     * deviceType comes from the base class and is compared with the SensorType values. Each of the
     * six known types disables the box and shows its own wording when ticked, such as sensor_rang
     * for doorbell and emergency button. An unknown or null type only swaps between sensor_trigger
     * and sensor_not_trigger, and it leaves the box's enabled state as it was.
     */
    void setEditable(boolean isChecked) {

        if (deviceType != null) {
            if (deviceType.equals(SensorType.doorbellSensor.getValue())) {
                switchBox.setEnabled(false);
                if (isChecked) {
                    this.descText.setText(R.string.sensor_rang);
                } else {
                    this.descText.setText(R.string.sensor_not_trigger);
                }
            } else if (deviceType.equals(SensorType.doorSensor.getValue())) {
                switchBox.setEnabled(false);
                if (isChecked) {
                    this.descText.setText(R.string.sensor_open);
                } else {
                    this.descText.setText(R.string.sensor_not_trigger);
                }
            } else if (deviceType.equals(SensorType.emergencyBtnSensor.getValue())) {
                switchBox.setEnabled(false);
                if (isChecked) {
                    this.descText.setText(R.string.sensor_rang);
                } else {
                    this.descText.setText(R.string.sensor_not_trigger);
                }
            } else if (deviceType.equals(SensorType.infraredSensor.getValue())) {
                switchBox.setEnabled(false);
                if (isChecked) {
                    this.descText.setText(R.string.infrared_sensor_find);
                } else {
                    this.descText.setText(R.string.sensor_not_trigger);
                }
            } else if (deviceType.equals(SensorType.smogSensor.getValue())) {
                switchBox.setEnabled(false);
                if (isChecked) {
                    this.descText.setText(R.string.smog_sensor_find);
                } else {
                    this.descText.setText(R.string.sensor_not_trigger);
                }
            } else if (deviceType.equals(SensorType.switchSensor.getValue())) {
                switchBox.setEnabled(false);
                if (isChecked) {
                    // The switch sensor is the only type whose unticked wording is not
                    // sensor_not_trigger.
                    this.descText.setText(R.string.ns_action_turn_on);
                } else {
                    this.descText.setText(R.string.ns_action_turn_off);
                }
            } else {
                if (isChecked) {
                    this.descText.setText(R.string.sensor_trigger);
                } else {
                    this.descText.setText(R.string.sensor_not_trigger);
                }
            }
        } else {
            if (isChecked) {
                this.descText.setText(R.string.sensor_trigger);
            } else {
                this.descText.setText(R.string.sensor_not_trigger);
            }
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {

    }

    @Override
    protected void loadEvents() {

        // The base loadEvents runs first here, and the name and wording are set after it.
        super.loadEvents();

        ElemInfo elem = new ElemInfo(deviceType, ElemInfo.ElemMode.Linkage);
        sensorNameText.setText(elem.getNameRes());

        // The box starts ticked, so the first wording shown is the ticked one, for example
        // sensor_open for a door sensor.
        setEditable(switchBox.isChecked());
    }

    @Override
    protected View createAddView() {

        View view = LayoutInflater.from(this).inflate(R.layout.frame_sensor_doorbell_linkage, null);
        descText = (TextView) view.findViewById(R.id.option_desc);
        sensorNameText = (TextView) view.findViewById(R.id.option_sensor);
        switchBox = (CheckBox) view.findViewById(R.id.option_switchbtn);
        // The box starts ticked. For the six known types setEditable then disables it, so the user
        // cannot untick it and buildRecord writes the ticked value.
        switchBox.setChecked(true);
        switchBox.setOnCheckedChangeListener(new DoorBellLinkageListener(this));
        return view;
    }

    @Override
    protected IfCondition buildRecord() {

        IfCondition rec = new IfCondition();
        rec.setOid("4");

        StringBuffer buff = new StringBuffer();

        // For door and switch sensors, ticked maps to DoorState.OPEN and unticked to
        // DoorState.CLOSE.
        if (deviceType != null
                && (deviceType.equals(SensorType.doorSensor.getValue()) || deviceType.equals(SensorType.switchSensor
                        .getValue()))) {

            if (switchBox.isChecked()) {
                buff.append(DoorState.OPEN.getValue()).toString();
            } else {
                buff.append(DoorState.CLOSE.getValue()).toString();
            }
        } else if (deviceType != null
                && (deviceType.equals(SensorType.smogSensor.getValue()) || deviceType.equals(SensorType.infraredSensor
                        .getValue()))) {

            // For smog and infrared sensors, ticked maps to PickupState.IDLE and unticked to
            // PickupState.PICKUP.
            if (switchBox.isChecked()) {
                buff.append(PickupState.IDLE.getValue()).toString();
            } else {
                buff.append(PickupState.PICKUP.getValue()).toString();
            }
        } else if (deviceType != null
                && (deviceType.equals(SensorType.doorbellSensor.getValue()) || deviceType
                        .equals(SensorType.emergencyBtnSensor.getValue()))) {

            // For doorbell and emergency button sensors, ticked maps to HandleState.PUTDOWN and
            // unticked to HandleState.IDLE.
            if (switchBox.isChecked()) {
                buff.append(HandleState.PUTDOWN.getValue()).toString();
            } else {
                buff.append(HandleState.IDLE.getValue()).toString();
            }
        } else {

            // Other types, and a null type, write "1" when ticked and "0" when not.
            if (switchBox.isChecked()) {
                buff.append("1").toString();
            } else {
                buff.append("0").toString();
            }
        }

        rec.setVal(buff.toString());
        return rec;
    }
}
