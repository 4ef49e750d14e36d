/*
 * Lets the user pick which of up to six sensor types are selected for one sensor, then saves the
 * pick as a semicolon-separated string of type codes. isReady reads the sensor id and a list of
 * SensorData records from the launching intent. onShow binds six rows and their check boxes and
 * tags each box with its type's code. onHide shows only the rows whose type occurs in the records
 * and checks the boxes found in the saved string. Tapping a row toggles its box, and the save item
 * stores the string, notifies listeners with the device's items and closes the screen.
 */
package com.sn.shome.app.activity.L514Sensor;

import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.service.callback.EventDispatcher2;

import java.util.ArrayList;
import java.util.Iterator;

public class L514ShowSet extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the six boxes in the fixed order temp, humidity, illumination, PM2.5, CO2,
     * formaldehyde, and that order sets the order of codes in the saved string.
     */
    private ArrayList checkBoxes = new ArrayList();

    /**
     * Key for reading and writing the saved selection and for the device status lookup; stays null
     * when the intent has no epid extra.
     */
    private String sensorId;

    /**
     * SensorData items from the intent; only their types are read, to decide which rows are shown.
     */
    private ArrayList records = new ArrayList();

    LinearLayout tempLayout;
    LinearLayout humiLayout;
    LinearLayout lightLayout;
    LinearLayout pm25Layout;
    LinearLayout co2Layout;
    LinearLayout ch2oLayout;

    CheckBox tempCheck;
    CheckBox humiCheck;
    CheckBox lightCheck;
    CheckBox pm25Check;
    CheckBox co2Check;
    CheckBox ch2oCheck;

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public boolean isReady() {
        if (getIntent().hasExtra(IntentKey.epid.getKeyName())) {
            this.sensorId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
        }
        if (getIntent().hasExtra(IntentKey.record.getKeyName())) {
            // If this extra is absent, records stays empty and onHide leaves every row
            // hidden.
            this.records = (ArrayList) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
        }
        return false;
    }


    @Override
    public int getState() {
        return R.layout.activity_l514_showl_set;
    }

    @Override
    public void onShow() {

        this.tempLayout = (LinearLayout) findViewById(R.id.l514_temp_layout);
        this.humiLayout = (LinearLayout) findViewById(R.id.l514_humi_layout);
        this.lightLayout = (LinearLayout) findViewById(R.id.l514_light_layout);
        this.pm25Layout = (LinearLayout) findViewById(R.id.l514_pm25_layout);
        this.co2Layout = (LinearLayout) findViewById(R.id.l514_co2_layout);
        this.ch2oLayout = (LinearLayout) findViewById(R.id.l514_ch2o_layout);

        this.tempCheck = (CheckBox) findViewById(R.id.l514_check_temp);
        this.humiCheck = (CheckBox) findViewById(R.id.l514_check_humi);
        this.lightCheck = (CheckBox) findViewById(R.id.l514_check_light);
        this.pm25Check = (CheckBox) findViewById(R.id.l514_check_pm25);
        this.co2Check = (CheckBox) findViewById(R.id.l514_check_co2);
        this.ch2oCheck = (CheckBox) findViewById(R.id.l514_check_ch2o);

        // These tags are the exact strings that are saved on save and matched in onHide, so
        // a box's tag must stay its type's code.
        tempCheck.setTag(SensorData.SensorType.temp.getCode());
        humiCheck.setTag(SensorData.SensorType.humidity.getCode());
        lightCheck.setTag(SensorData.SensorType.illumination.getCode());
        pm25Check.setTag(SensorData.SensorType.PM2_5.getCode());
        co2Check.setTag(SensorData.SensorType.CO2.getCode());
        ch2oCheck.setTag(SensorData.SensorType.formaldehyde.getCode());

        checkBoxes.add(tempCheck);
        checkBoxes.add(humiCheck);
        checkBoxes.add(lightCheck);
        checkBoxes.add(pm25Check);
        checkBoxes.add(co2Check);
        checkBoxes.add(ch2oCheck);

        // Each row's tag is its box, so onClick can reach the right box from whichever row was
        // tapped.
        tempLayout.setTag(tempCheck);
        humiLayout.setTag(humiCheck);
        lightLayout.setTag(lightCheck);
        pm25Layout.setTag(pm25Check);
        co2Layout.setTag(co2Check);
        ch2oLayout.setTag(ch2oCheck);

        tempLayout.setOnClickListener(this);
        humiLayout.setOnClickListener(this);
        lightLayout.setOnClickListener(this);
        pm25Layout.setOnClickListener(this);
        co2Layout.setOnClickListener(this);
        ch2oLayout.setOnClickListener(this);

    }

    @Override
    public void onHide() {
        // Needs onShow to have run first, since the row and box fields are assigned only there.
        this.setTitleRes(R.string.l514_show_set);

        // All rows start hidden and only a matching record below reopens one; a type listed twice
        // just sets VISIBLE again.
        tempLayout.setVisibility(View.GONE);
        humiLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        pm25Layout.setVisibility(View.GONE);
        co2Layout.setVisibility(View.GONE);
        ch2oLayout.setVisibility(View.GONE);

        for (Iterator iterator = this.records.iterator(); iterator.hasNext(); ) {
            SensorData record = (SensorData) iterator.next();
            switch (record.getType()) {
                case temp: {
                    tempLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case humidity: {
                    humiLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case illumination: {
                    lightLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case PM2_5: {
                    pm25Layout.setVisibility(View.VISIBLE);
                    break;
                }
                case CO2: {
                    co2Layout.setVisibility(View.VISIBLE);
                    break;
                }
                case formaldehyde: {
                    ch2oLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // Types outside these six show no row.
                default: {
                    break;
                }
            }
        }

        String selectedTags = smartService.getSelectedTags(sensorId);
        // With no saved selection (null), every box keeps the state it already has.
        if (selectedTags != null) {
            for (Iterator iterator = checkBoxes.iterator(); iterator.hasNext(); ) {
                CheckBox checkBox = (CheckBox) iterator.next();
                String tag = (String)checkBox.getTag();
                // contains is a substring test on the whole saved string, not a split on ';', so
                // code A counts as selected in "A;B" wherever it appears.
                if (selectedTags.contains(tag)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // v must be a layout set up in onShow, or this cast fails.
        CheckBox checkBox = (CheckBox) v.getTag();
        checkBox.setChecked(!checkBox.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_save){
            StringBuffer sb = new StringBuffer();
            // Boxes in hidden rows are included too, so a checked box still adds its code even
            // when its row is not shown.
            for (Iterator iterator = this.checkBoxes.iterator(); iterator.hasNext();) {
                CheckBox checkBox = (CheckBox) iterator.next();
                if (checkBox.isChecked()) {
                    String tag = (String) checkBox.getTag();
                    sb.append(tag + ";");
                }
            }
            // Drops the trailing ';': with the first and fifth boxes checked and codes A and E, sb
            // holds "A;E;" and the saved value is "A;E"; with none checked an empty string is
            // saved.
            String selected = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : sb.toString();
            smartService.setSetting(sensorId, selected);
            // Runs after setSetting; if no element is found for sensorId, no notification is sent,
            // but the screen still closes.
            Element element = smartService.getDeviceStatusInfo(null, sensorId);
            //发通知，更新选择类型
            if (element != null) {
                EventDispatcher2.getInstance().notifySensorReady(sensorId, element.getItems());
            }
            finish();
        }else{
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
