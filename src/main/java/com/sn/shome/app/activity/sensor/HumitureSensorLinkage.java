/*
 * Builds the threshold condition for a linkage on a temperature and humidity sensor. A radio group
 * picks which reading is tested, and with it the oid and the unit text. A picker chooses a minimum
 * and a maximum, and three check boxes choose below, between or above them; at most two can be
 * ticked at once because initViews disables the third. buildRecord turns the choice into an
 * IfCondition whose value is a bracketed range of the picker values scaled by ten.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.widgets.scrollview.ScrollPickerView;
import com.sn.shome.lib.alarm.model.IfCondition;

/**
 * 温湿度传感器确定阈值.
 * 
 * 
 */
public class HumitureSensorLinkage extends SensorLinkageBaseActivity implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup typeGroup;
    private ScrollPickerView rangeSeekBar;
    private CheckBox checkLess, checkRange, checkGreater;
    private TextView unitText;

    /**
     * Package-private, so other classes of this package can refresh the labels. For example, min
     * 15 and max 30 give "15<", ">30" and "15-30", while equal values of 25 give "=25".
     */
    void setRangeLabels(int minLimit, int maxLimit) {

        checkLess.setText(minLimit + "<");
        checkGreater.setText(">" + maxLimit);

        if (minLimit == maxLimit) {
            checkRange.setText("=" + minLimit);
        } else {
            checkRange.setText(minLimit + "-" + maxLimit);
        }
    }

    private void updateUnit(int checkedId) {

        // Any other id, including -1 when no radio button is checked, leaves the unit text
        // unchanged.
        switch (checkedId) {
            case R.id.value_type_temp_rb:
                unitText.setText(R.string.temp_sensor_unit);
                break;
            case R.id.value_type_humi_rb:
                unitText.setText(R.string.humi_sensor_unit);
                break;
        }
    }

    private void initViews() {

        // Two ticked boxes disable the third; any other number of ticks re-enables all three.
        if (checkLess.isChecked() && checkRange.isChecked()) {
            checkGreater.setEnabled(false);
        } else if (checkLess.isChecked() && checkGreater.isChecked()) {
            checkRange.setEnabled(false);
        } else if (checkRange.isChecked() && checkGreater.isChecked()) {
            checkLess.setEnabled(false);
        } else {
            checkLess.setEnabled(true);
            checkRange.setEnabled(true);
            checkGreater.setEnabled(true);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {

    }

    @Override
    protected void loadEvents() {

        // Labels and unit are taken from the current picker and radio selection before the base
        // class loads its events.
        setRangeLabels(((Integer) rangeSeekBar.getSelectedMinValue()).intValue(),
                ((Integer) rangeSeekBar.getSelectedMaxValue()).intValue());

        updateUnit(typeGroup.getCheckedRadioButtonId());

        super.loadEvents();
    }

    @Override
    protected View createAddView() {
        View view = LayoutInflater.from(this).inflate(R.layout.frame_sensor_humiture_linkage, null);
        typeGroup = (RadioGroup) view.findViewById(R.id.value_type_rg);
        // The activity listens to both the radio group and the check boxes; the two
        // onCheckedChanged overloads are told apart by their parameter types.
        typeGroup.setOnCheckedChangeListener(this);

        checkLess = (CheckBox) view.findViewById(R.id.range_checkbox1);
        checkRange = (CheckBox) view.findViewById(R.id.range_checkbox2);
        checkGreater = (CheckBox) view.findViewById(R.id.range_checkbox3);
        checkLess.setOnCheckedChangeListener(this);
        checkRange.setOnCheckedChangeListener(this);
        checkGreater.setOnCheckedChangeListener(this);

        unitText = (TextView) view.findViewById(R.id.sensor_unit);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.range_seekbar_layout);
        // The picker is built in code with 0 and 100, notifies while dragging, and is added into
        // range_seekbar_layout.
        rangeSeekBar = new ScrollPickerView(0, 100, this);
        rangeSeekBar.setMinimumHeight(20);

        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new HumitureLinkageListener(this));
        layout.addView(rangeSeekBar);
        return view;
    }

    @Override
    protected IfCondition buildRecord() {

        IfCondition rec = null;

        // Null is returned when no box is ticked.
        if (checkLess.isChecked() || checkRange.isChecked() || checkGreater.isChecked()) {

            rec = new IfCondition();
            // Temperature selects oid "1" and humidity selects oid "2". With no radio button
            // checked, null is returned even if boxes are ticked.
            switch (typeGroup.getCheckedRadioButtonId()) {
                case R.id.value_type_temp_rb:
                    rec.setOid("1");
                    break;
                case R.id.value_type_humi_rb:
                    rec.setOid("2");
                    break;
                default:
                    return null;
            }

            // Picker values are multiplied by ten, so a selection of 15 to 30 is written as 150
            // and 300.
            int maxLimit = ((Integer) rangeSeekBar.getSelectedMaxValue()).intValue() * 10;
            int minLimit = ((Integer) rangeSeekBar.getSelectedMinValue()).intValue() * 10;

            StringBuffer buff = new StringBuffer();

            // An empty side means open-ended. With min 15 and max 30, less plus between gives
            // "[,300]", between plus greater gives "[150,]", less alone gives "[,150]" and greater
            // alone gives "[300,]". All three ticked matches no branch, and initViews stops the
            // user from ticking a third box.
            if (checkLess.isChecked() && checkRange.isChecked() && (!checkGreater.isChecked())) {
                buff.append("[").append(",").append(maxLimit).append("]");
            } else if (checkLess.isChecked() && (!checkRange.isChecked()) && checkGreater.isChecked()) {
                // Less plus greater gives the range outside min and max, its ends swapped as in a
                // time range past midnight, for example "[300,150]".
                buff.append("[").append(maxLimit).append(",").append(minLimit).append("]");
            } else if ((!checkLess.isChecked()) && checkRange.isChecked() && checkGreater.isChecked()) {
                buff.append("[").append(minLimit).append(",]");
            } else if (checkLess.isChecked() && (!checkRange.isChecked()) && (!checkGreater.isChecked())) {
                buff.append("[").append(",").append(minLimit).append("]");
            } else if ((!checkLess.isChecked()) && checkRange.isChecked() && (!checkGreater.isChecked())) {
                // Equal ends are written as one number, for example 250.
                if (minLimit == maxLimit) {
                    buff.append(minLimit);
                } else {
                    buff.append("[").append(minLimit).append(",").append(maxLimit).append("]");
                }
            } else if ((!checkLess.isChecked()) && (!checkRange.isChecked()) && checkGreater.isChecked()) {
                buff.append("[").append(maxLimit).append(",").append("]");
            }
            rec.setVal(buff.toString());
        }
        return rec;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the three range boxes trigger initViews; other buttons are ignored.
        switch (buttonView.getId()) {
            case R.id.range_checkbox1:
            case R.id.range_checkbox2:
            case R.id.range_checkbox3:
                initViews();
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Switching between temperature and humidity updates only the unit text; the labels and
        // picker values stay as they were.
        updateUnit(checkedId);
    }
}
