/*
 * Builds the threshold condition for a linkage on a beam sensor. A picker chooses a minimum and a
 * maximum, and three check boxes choose below, between or above them. Ticking any box runs
 * initViews, which disables the third box once two are ticked. loadEvents writes the picker values
 * into the box labels, and buildRecord turns the ticks and the values, scaled by ten, into an
 * IfCondition with oid "3".
 */
package com.sn.shome.app.activity.sensor;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.widgets.scrollview.ScrollPickerView;
import com.sn.shome.lib.alarm.model.IfCondition;

/**
 * 光束传感器确定阈值.
 * 
 * 
 */
public class BeamSensorLinkage extends SensorLinkageBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ScrollPickerView rangeSeekBar;
    private CheckBox checkLess, checkRange, checkGreater;

    /**
     * Package-private, so other classes of this package can refresh the labels. For example, min
     * 20 and max 60 give "20<", ">60" and "20-60", while min and max both 40 give "=40".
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

    private void initViews() {

        // Two ticked boxes disable the remaining one. Any other number of ticks re-enables all
        // three, which undoes an earlier disable once one box of a pair is cleared.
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

        // Labels come from the picker's current selection and are set before the base class loads
        // its events.
        setRangeLabels(((Integer) rangeSeekBar.getSelectedMinValue()).intValue(),
                ((Integer) rangeSeekBar.getSelectedMaxValue()).intValue());
        super.loadEvents();
    }

    @Override
    protected View createAddView() {
        View view = LayoutInflater.from(this).inflate(R.layout.frame_sensor_beam_linkage, null);
        checkLess = (CheckBox) view.findViewById(R.id.range_checkbox1);
        checkRange = (CheckBox) view.findViewById(R.id.range_checkbox2);
        checkGreater = (CheckBox) view.findViewById(R.id.range_checkbox3);
        checkLess.setOnCheckedChangeListener(this);
        checkRange.setOnCheckedChangeListener(this);
        checkGreater.setOnCheckedChangeListener(this);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.range_seekbar_layout);
        // The picker is built in code with 0 and 100, notifies while dragging, and is added into
        // range_seekbar_layout.
        rangeSeekBar = new ScrollPickerView(0, 100, this);
        rangeSeekBar.setMinimumHeight(20);

        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new BeamLinkageListener(this));
        layout.addView(rangeSeekBar);
        return view;
    }

    @Override
    protected IfCondition buildRecord() {

        IfCondition rec = null;

        // With no box ticked, no condition is built and null is returned.
        if (checkLess.isChecked() || checkRange.isChecked() || checkGreater.isChecked()) {
            rec = new IfCondition();
            rec.setOid("3");

            StringBuffer buff = new StringBuffer();

            // Picker values are multiplied by ten, so a selection of 20 to 60 is written as 200
            // and 600.
            int maxLimit = ((Integer) rangeSeekBar.getSelectedMaxValue()).intValue() * 10;
            int minLimit = ((Integer) rangeSeekBar.getSelectedMinValue()).intValue() * 10;

            // An empty side of the bracket means open-ended. With min 20 and max 60, less plus
            // between gives "[,600]", between plus greater gives "[200,]", less alone gives
            // "[,200]" and greater alone gives "[600,]". All three ticked matches no branch, and
            // initViews keeps the user from ticking a third box.
            if (checkLess.isChecked() && checkRange.isChecked() && (!checkGreater.isChecked())) {
                buff.append("[").append(",").append(maxLimit).append("]").toString();
            } else if (checkLess.isChecked() && (!checkRange.isChecked()) && checkGreater.isChecked()) {
                // Less plus greater gives the range outside min and max, its ends swapped as in a
                // time range past midnight, for example "[600,200]".
                buff.append("[").append(maxLimit).append(",").append(minLimit).append("]").toString();
            } else if ((!checkLess.isChecked()) && checkRange.isChecked() && checkGreater.isChecked()) {
                buff.append("[").append(minLimit).append(",").append("]").toString();
            } else if (checkLess.isChecked() && (!checkRange.isChecked()) && (!checkGreater.isChecked())) {
                buff.append("[").append(",").append(minLimit).append("]").toString();
            } else if ((!checkLess.isChecked()) && checkRange.isChecked() && (!checkGreater.isChecked())) {
                // A range whose ends meet is written as one number, for example 400.
                if (minLimit == maxLimit) {
                    buff.append(minLimit).toString();
                } else {
                    buff.append("[").append(minLimit).append(",").append(maxLimit).append("]").toString();
                }
            } else if ((!checkLess.isChecked()) && (!checkRange.isChecked()) && checkGreater.isChecked()) {
                buff.append("[").append(maxLimit).append(",").append("]").toString();
            }
            rec.setVal(buff.toString());
        }
        return rec;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the three range boxes are handled; other ids are ignored.
        switch (buttonView.getId()) {
            case R.id.range_checkbox1:
            case R.id.range_checkbox2:
            case R.id.range_checkbox3:
                initViews();
                break;
            default:
                break;
        }
    }
}
