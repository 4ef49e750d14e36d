/*
 * Shows a non-cancelable dialog with two wheels, for hour and minute, plus left and right buttons.
 * Callers supply each wheel's WheelAdapter and its starting item. On either button, the text of
 * both current items goes to the TimePickerListener. The dialog does not close itself and ignores
 * the back key, so the listener must dismiss it.
 */
package com.sn.shome.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.widgets.timeselection.WheelAdapter;
import com.sn.shome.app.widgets.timeselection.WheelView;

/**
 * 此类控制时间选择弹出窗口
 *
 */
public class TimePickerDialog extends Dialog implements View.OnClickListener {

    private Button leftButton = null;
    private TextView titleView = null;
    private WheelView hourWheel = null;
    private WheelView minuteWheel = null;
    private Button rightButton = null;
    private TimePickerListener listener = null;
    private View dividerView = null;
    private TextView hourTagView = null;
    /**
     * Kept only to tell whether setHourAdapter was called; onClick reads the items through the
     * wheel itself.
     */
    private WheelAdapter hourAdapter = null;
    private WheelAdapter minuteAdapter = null;
    private TextView minuteTagView = null;

    public TimePickerDialog(Context context, int theme) {
        super(context, theme);

        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_time_picker, null);
        setContentView(view);

        leftButton = (Button) view.findViewById(R.id.dialog_left_btn);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        // dialog_time1 is the hour wheel and dialog_time2 the minute wheel; the tag views beside
        // them are the labels changed by the tag setters.
        hourWheel = (WheelView) view.findViewById(R.id.dialog_time1);
        minuteWheel = (WheelView) view.findViewById(R.id.dialog_time2);
        leftButton.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.dialog_right_btn);
        rightButton.setOnClickListener(this);
        dividerView = view.findViewById(R.id.dialog_btn_div);
        hourTagView = (TextView) view.findViewById(R.id.dialog_time1_tag);
        minuteTagView = (TextView) view.findViewById(R.id.dialog_time2_tag);
        setCancelable(false);
    }

    public void setHourTagVisibility(int visibility) {
        hourTagView.setVisibility(visibility);
    }

    public void setHourAdapter(WheelAdapter adapter) {
        hourAdapter = adapter;
        hourWheel.setAdapter(adapter);
    }

    public void setListener(TimePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Applies to both wheels at once; there is no per-wheel setting.
     */
    public void setCyclic(boolean cyclic) {
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
    }

    public void setMinuteTagVisibility(int visibility) {
        minuteTagView.setVisibility(visibility);
    }

    public void setMinuteAdapter(WheelAdapter adapter) {
        this.minuteAdapter = adapter;
        minuteWheel.setAdapter(adapter);
    }

    public void setHourTagText(int textId) {
        hourTagView.setText(textId);
    }

    public void setMinuteTagText(int textId) {
        minuteTagView.setText(textId);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setHourCurrentItem(int index) {
        hourWheel.setCurrentItem(index);
    }

    public void setMinuteCurrentItem(int index) {
        minuteWheel.setCurrentItem(index);
    }

    /**
     * This and setItemTextSize write the same value straight into the fields of both wheels;
     * nothing here redraws them.
     */
    public void setItemCount(int count) {
        hourWheel.itemCount = count;
        minuteWheel.itemCount = count;
    }

    public void setItemTextSize(int size) {
        hourWheel.textSize = size;
        minuteWheel.textSize = size;
    }

    /**
     * Empty, so back neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_left_btn:
                // A wheel without an adapter reports null, so the listener can get null for the
                // hour, the minute or both. Otherwise it gets the item text at the wheel's current
                // index.
                String hour = hourAdapter != null ? hourWheel.getAdapter().getItem(hourWheel.getCurrentItem()) : null;
                String minute = minuteAdapter != null ? minuteWheel.getAdapter().getItem(minuteWheel.getCurrentItem()) : null;
                if (listener != null) {
                    listener.onLeftClick(this, hour, minute);
                }
                break;
            // Same readout as the left button; only the callback differs, so the listener decides
            // what each button means.
            case R.id.dialog_right_btn:
                hour = hourAdapter != null ? hourWheel.getAdapter().getItem(hourWheel.getCurrentItem()) : null;
                minute = minuteAdapter != null ? minuteWheel.getAdapter().getItem(minuteWheel.getCurrentItem()) : null;
                if (listener != null) {
                    listener.onRightClick(this, hour, minute);
                }
                break;
        }
    }

    public static interface TimePickerListener {
        /**
         * Both callbacks receive the dialog so the listener can dismiss it.
         */
        void onLeftClick(Dialog dialog, String hour, String miniute);

        void onRightClick(Dialog dialog, String hour, String miniute);
    }
}
