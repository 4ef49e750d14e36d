/*
 * Settings screen for one sensor endpoint. It reads the endpoint id, area id, sensor type and a
 * list of SensorData records from its launching intent, then asks the smart service for the
 * endpoint's element states. It shows per-sensor rows for an alarm difference, a value range, a
 * value type and, for some sensor types, a second range. State replies and write confirmations
 * arrive through the UIElemsListener callbacks, are filtered to this area, sensor type and
 * endpoint, and are posted to the handler, which decodes the hex values into the shared records
 * and schedules a debounced redraw. Values picked on other screens return through
 * onActivityResult, are encoded as hex strings and written back as element 5, 6 or 16.
 */
package com.sn.shome.app.activity.L514Sensor;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class L4512SensorSet extends BaseActivity implements SmartCallbacks.UIElemsListener {
    LinearLayout diffContainer=null;
    LinearLayout rangeContainer=null;
    LinearLayout diffLayout;
    LinearLayout rangeLayout;
    ImageView diffImage=null;
    ImageView rangeImage=null;
    String epId;
    private String areaId;
    private String sensorType;

    LinearLayout valTypeLayout;
    LinearLayout valTypeContainer;
    ImageView valTypeImage;

    LinearLayout showLayout;
    LinearLayout lightRangeLayout;
    LinearLayout lightRangeContainer;
    ImageView lightRangeImage;

    /**
     * Shared SensorData list: it is replaced from the intent in isReady, updated in place by
     * applyValues, sorted and drawn by onHide, and copied when the show settings screen is opened.
     */
    private List records=new ArrayList();

    /**
     * Request codes for the range and difference pickers; as constant values they can serve as
     * case labels in onActivityResult, alongside the literal 3.
     */
    private final int rangeRequestCode=1;
    private final int diffRequestCode=2;

    /**
     * Decodes element values keyed by endpoint and element, and updates the matching record:
     * element 5 carries a packed type and alarm difference, element 6 a type with a 16-bit minimum
     * and maximum. A key with no second segment ends the method at once, so later keys and the
     * redraw are skipped. Parse failures and unmatched records are caught per key and only
     * printed.
     */
    private void applyValues(Map values){
        for(Object obj: values.keySet()){
            String key=(String)obj;
            String val=(String)values.get(key);
            String sub=CommandUtils.getSecondSegment(key);
            if(sub==null) return;
            if(sub.equals("5")){//报警差值
                try {
                    // The decimal value holds the sensor type in its high byte and the difference
                    // in its low byte, e.g. 1290 becomes "50a", padded to "050a", giving type 0x05
                    // = 5 and difference 0x0a = 10.
                    String tmp=Integer.toHexString(Integer.valueOf(val));
                    // Padding to four digits keeps the type in the first two characters when the
                    // type is below 0x10.
                    if(tmp.length()==3) tmp="0"+tmp;
                    String typeStr=tmp.substring(0,2);
                    String diffV=tmp.substring(2);

                    SensorData data=findRecord(Integer.valueOf(typeStr,16));
                    data.setSumInt(Integer.valueOf(diffV,16));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(sub.equals("6")){
                try {
                    // Expects five space-separated hex bytes: the type, then minimum and maximum
                    // with the high byte first. For example, "03 00 0A 01 F4" gives type 3,
                    // minimum 10 and maximum 500. Any other count is ignored.
                    String segs[]=val.trim().split(" ");
                    if(segs.length==5){
                        short type=Short.valueOf(segs[0],16);
                        // Narrowing to short reads the pair as a signed 16-bit value, so "FF FB"
                        // becomes -5, matching how onActivityResult encodes negatives.
                        short min=Integer.valueOf(segs[1]+segs[2],16).shortValue();
                        short max=Integer.valueOf(segs[3]+segs[4],16).shortValue();
                        SensorData sensorData=findRecord(type);
                        sensorData.setSumTertiary(max);
                        sensorData.setSumFloat(min);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // redraw the lists once updates have settled
        getHandler().removeMessages(15);
        // Removing the pending message first restarts the one-second wait, so a burst of replies
        // triggers a single onHide.
        getHandler().sendEmptyMessageDelayed(15,1000);
    }

    /**
     * Linear search by sensor id; returns null when no record matches, and the catch blocks in
     * applyValues absorb the resulting exception.
     */
    private SensorData findRecord(int type){
        for(Object obj:records){
            SensorData data=(SensorData)obj;
            if(data.getId()==type) return data;
        }
        return null;
    }

    /**
     * Message 1 carries a state report and message 2 a write confirmation, both as key-to-value
     * maps; message 15 is the debounced redraw from applyValues.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
            case 2:
                applyValues((Map)msg.obj);
                break;
            case 15:
                onHide();
                break;
        }
    }

    /**
     * Copies the endpoint id, area id, sensor type and record list out of the launching intent;
     * the state request and both success callbacks address and filter by these values.
     */
    @Override
    public boolean isReady() {
        epId=getIntent().getStringExtra(IntentKey.epid.getKeyName());
        areaId=getIntent().getStringExtra(IntentKey.areaId.getKeyName());
        sensorType=getIntent().getStringExtra(IntentKey.type.getKeyName());
        records=(ArrayList)getIntent().getSerializableExtra(IntentKey.record.getKeyName());
        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_l514_sensor_set;
    }

    /**
     * Binds the views and wires the section headers to onClick. It registers for service callbacks
     * before requesting the endpoint's element states, so the reply has a listener when it
     * arrives.
     */
    @Override
    public void onShow() {
        diffContainer=(LinearLayout) findViewById(R.id.l514_diff_container);
        rangeContainer=(LinearLayout) findViewById(R.id.l514_range_container);
        diffLayout=(LinearLayout)findViewById(R.id.l514_diff_layout);
        rangeLayout=(LinearLayout)findViewById(R.id.l514_range_layout);
        diffImage=(ImageView) findViewById(R.id.l514_img_diff);
        rangeImage=(ImageView) findViewById(R.id.l514_img_range);

        //valType
        valTypeLayout=(LinearLayout)findViewById(R.id.l514_val_type_layout);
        valTypeContainer=(LinearLayout)findViewById(R.id.l514_val_type_container);
        valTypeImage=(ImageView)findViewById(R.id.l514_img_val_type);

        //showset
        showLayout=(LinearLayout)findViewById(R.id.l514_show_layout);

        //sensors : light
        lightRangeLayout=(LinearLayout)findViewById(R.id.l514_light_range_layout);
        lightRangeContainer=(LinearLayout)findViewById(R.id.l514_light_range_container);
        lightRangeImage=(ImageView)findViewById(R.id.l514_img_light_range);

        diffLayout.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
        valTypeLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        lightRangeLayout.setOnClickListener(this);
        EventDispatcher2.getInstance().registerListener(this);
        this.setTitleRes(R.string.setting);
        smartService.requestElemsState(userName,userKey,areaId,sensorType,epId);

        // Without a loaded SmartHomeManager, the difference, range and light range sections and
        // their dividers are hidden, leaving the value type and show sections.
        if(!SmartHomeManager.loaded){
            diffContainer.setVisibility(View.GONE);
            rangeContainer.setVisibility(View.GONE);
            lightRangeContainer.setVisibility(View.GONE);

            diffLayout.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.GONE);
            lightRangeLayout.setVisibility(View.GONE);
            findViewById(R.id.driver_1).setVisibility(View.GONE);
            findViewById(R.id.driver_2).setVisibility(View.GONE);
            findViewById(R.id.driver_3).setVisibility(View.GONE);
        }

        // The light range section and its third divider are hidden whatever the loaded state, so
        // the rows onHide builds for it stay out of view.
        lightRangeLayout.setVisibility(View.GONE);
        lightRangeContainer.setVisibility(View.GONE);

        findViewById(R.id.driver_3).setVisibility(View.GONE);
    }

    /**
     * Row click handlers, built with this activity when it is constructed; each row they serve
     * carries its SensorData as its tag.
     */
    View.OnClickListener nextListener=new OpenValRangeFromL4512Set(this);
    View.OnClickListener diffListener=new OpenSensorValSetTypeOne(this);
    View.OnClickListener rangeListener=new OpenSensorValSetTypeTwo(this);
    View.OnClickListener lightRangeListener=new OpenSensorValSetTypeThree(this);

    /**
     * Rebuilds every section's rows from records. Containers are emptied first, so repeated
     * debounced redraws do not duplicate rows. Records are then sorted, and each gets a difference
     * row, a range row and a value type row, plus a second range row for PM2.5, CO2 and
     * formaldehyde.
     */
    @Override
    public void onHide() {
        diffContainer.removeAllViews();
        rangeContainer.removeAllViews();
        valTypeContainer.removeAllViews();
        lightRangeContainer.removeAllViews();

        Collections.sort(records, new LegacySensorOrderComparator(this));

        for(Object obj:records){
            SensorData data=(SensorData)obj;
            //差值
            LinearLayout diff = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
            TextView txtName = (TextView) diff.findViewById(R.id.name);
            txtName.setText(data.getName());
            TextView valTxt = (TextView) diff.findViewById(R.id.val);
            valTxt.setText("" + data.getIntAverage());
            TextView unitTxt = (TextView) diff.findViewById(R.id.unit);
            // Temperature differences show the record's own unit; every other type shows a percent
            // sign.
            if(data.getType()== SensorData.SensorType.temp) {
                unitTxt.setText(data.getUnit());
            }else{
                unitTxt.setText("%");
            }
            diff.setTag(data);
            diff.setOnClickListener(this.diffListener);
            diffContainer.addView(diff);

            //范围
            LinearLayout range = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
            TextView nameTxt = (TextView) range.findViewById(R.id.name);
            nameTxt.setText(data.getName());
            TextView unitTxt1 = (TextView) range.findViewById(R.id.unit);
            unitTxt1.setVisibility(View.GONE);
            range.findViewById(R.id.item_l514_range).setVisibility(View.VISIBLE);
            TextView unitTxt2 = (TextView) range.findViewById(R.id.unit1);
            unitTxt2.setText(data.getUnit());
            TextView valTxt1 = (TextView) range.findViewById(R.id.val);
            TextView valTxt2 = (TextView) range.findViewById(R.id.val1);
            // Formaldehyde keeps three decimals by truncation, e.g. 0.08567 becomes 85 thousandths
            // and prints as 0.085; other types print the truncated integer.
            if(data.getType()== SensorData.SensorType.formaldehyde){
                valTxt1.setText(""+ ((int)(data.getFloatAverage()*1000))/1000f);
                valTxt2.setText(""+ ((int)(data.getTertiaryAverage()*1000))/1000f);
            }else {
                valTxt1.setText("" + (int) (data.getFloatAverage()));
                valTxt2.setText("" + (int) (data.getTertiaryAverage()));
            }
            range.setTag(data);
            range.setOnClickListener(rangeListener);
            rangeContainer.addView(range);

            //值类型
            LinearLayout nextItem=(LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
            TextView nextNameTxt=(TextView)nextItem.findViewById(R.id.name);
            nextNameTxt.setText(data.getName());
            nextItem.findViewById(R.id.val).setVisibility(View.GONE);
            nextItem.findViewById(R.id.unit).setVisibility(View.GONE);
            nextItem.findViewById(R.id.next_img).setVisibility(View.VISIBLE);
            nextItem.setTag(data);
            nextItem.setOnClickListener(nextListener);
            valTypeContainer.addView(nextItem);

            //仅PM2.5、CO2、甲醛
            if(data.getType()== SensorData.SensorType.PM2_5||data.getType()== SensorData.SensorType.CO2||data.getType()== SensorData.SensorType.formaldehyde){
                LinearLayout item = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_l514_set, null);
                TextView nameTxt2 = (TextView) item.findViewById(R.id.name);
                nameTxt2.setText(data.getName());
                TextView unitTxt3 = (TextView) item.findViewById(R.id.unit);
                unitTxt3.setVisibility(View.GONE);
                item.findViewById(R.id.item_l514_range).setVisibility(View.VISIBLE);
                TextView unitTxt4 = (TextView) item.findViewById(R.id.unit1);
                unitTxt4.setText(data.getUnit());
                TextView valTxt4 = (TextView) item.findViewById(R.id.val);
                TextView valTxt5 = (TextView) item.findViewById(R.id.val1);
                // Same truncation as the range row, but taken from the primary and secondary
                // averages.
                if(data.getType()== SensorData.SensorType.formaldehyde){
                    valTxt4.setText(""+ ((int)(data.getPrimaryAverage()*1000))/1000f);
                    valTxt5.setText(""+ ((int)(data.getSecondaryAverage()*1000))/1000f);
                }else {
                    valTxt4.setText("" + (int) (data.getPrimaryAverage()));
                    valTxt5.setText("" + (int) (data.getSecondaryAverage()));
                }
                item.setTag(data);
                item.setOnClickListener(lightRangeListener);
                lightRangeContainer.addView(item);
            }
            }
    }



    /**
     * Encodes a picker's result and writes it back. Requests 1 and 3 send a type, minimum and
     * maximum as element 6 or 16; request 2 sends a type and difference as element 5. A result
     * that is not OK, or a null intent, sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case rangeRequestCode:
            case 3:
                if(resultCode== RESULT_OK&&data!=null) {
                    SensorData sensor = (SensorData) data.getSerializableExtra(IntentKey.record.getKeyName());
                    // The chosen floats are scaled by the record's count and truncated, e.g. a
                    // minimum of 1.5 with count 10 gives 15.
                    int min = (int) (data.getFloatExtra("min", 0) * sensor.getCount());
                    int max = (int) (data.getFloatExtra("max", 0) * sensor.getCount());

                    String minStr = Integer.toHexString(min);
                    String maxStr = Integer.toHexString(max);
                    String idStr = Integer.toHexString(sensor.getId());
                    // Keeping the last four hex digits turns a negative int into its 16-bit two's
                    // complement, e.g. -5 gives "fffffffb" and then "fffb".
                    if (minStr.length() > 4) {
                        minStr = minStr.substring(minStr.length() - 4);
                    }
                    if (maxStr.length() > 4) {
                        maxStr = maxStr.substring(maxStr.length() - 4);
                    }
                    // Left-padding to four digits and then splitting after two yields two byte
                    // tokens, e.g. 15 gives "000f" and then "00 0f".
                    while (minStr.length() < 4) {
                        minStr = "0" + minStr;
                    }
                    while (maxStr.length() < 4) {
                        maxStr = "0" + maxStr;
                    }
                    while (idStr.length() < 2) {
                        idStr = "0" + idStr;
                    }
                    StringBuffer sb2 = new StringBuffer(minStr);
                    sb2.insert(2, " ");
                    minStr = sb2.toString();
                    StringBuffer sb = new StringBuffer(maxStr);
                    sb.insert(2, " ");
                    maxStr = sb.toString();
                    // The result has the layout applyValues parses, e.g. id 3, minimum 15 and
                    // maximum 300 give "03 00 0f 01 2c".
                    String value = idStr + " " + minStr + " " + maxStr;
                    // Request 1 writes element 6, which applyValues decodes; request 3 writes
                    // element 16 in the same format.
                    if (requestCode == rangeRequestCode) {
                        smartService.setElemState(userName, userKey, areaId, sensorType, epId, "6", value);
                    }else{
                        smartService.setElemState(userName, userKey, areaId, sensorType, epId, "16", value);
                    }
                }
                break;
            case diffRequestCode:
                if(resultCode== RESULT_OK&&data!=null){
                    SensorData sensor=(SensorData)data.getSerializableExtra(IntentKey.record.getKeyName());
                    // The id and the difference are each padded to at least two hex digits behind
                    // a 0x prefix, e.g. id 5 and difference 10 give "0x050a".
                    String valueStr=Integer.toHexString(data.getIntExtra("diff",0));
                    String idStr=Integer.toHexString(sensor.getId());
                    while(valueStr.length()<2){
                        valueStr="0"+valueStr;
                    }
                    while(idStr.length()<2){
                        idStr="0"+idStr;
                    }
                    String value="0x"+idStr+valueStr;
                    smartService.setElemState(userName,userKey,areaId,sensorType,epId,"5",value);
                }
                break;
        }
    }



    /**
     * Each section header toggles its container between shown and hidden, with image level 2 for
     * expanded and 1 for collapsed. The show header instead opens L514ShowSet with the endpoint id
     * and a copy of records in a new ArrayList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.l514_diff_layout:
                if(diffContainer.getVisibility()== View.VISIBLE){
                    diffContainer.setVisibility(View.GONE);
                    diffImage.setImageLevel(1);
                }else{
                    diffContainer.setVisibility(View.VISIBLE);
                    diffImage.setImageLevel(2);
                }
                break;
            case R.id.l514_range_layout:
                if(rangeContainer.getVisibility()==View.VISIBLE){
                    rangeContainer.setVisibility(View.GONE);
                    rangeImage.setImageLevel(1);
                }else{
                    rangeContainer.setVisibility(View.VISIBLE);
                    rangeImage.setImageLevel(2);
                }
                break;
            case R.id.l514_val_type_layout:
                if(valTypeContainer.getVisibility()==View.VISIBLE){
                    valTypeContainer.setVisibility(View.GONE);
                    valTypeImage.setImageLevel(1);
                }else{
                    valTypeContainer.setVisibility(View.VISIBLE);
                    valTypeImage.setImageLevel(2);
                }
                break;
            case R.id.l514_light_range_layout:
                if(lightRangeContainer.getVisibility()==View.VISIBLE){
                    lightRangeContainer.setVisibility(View.GONE);
                    lightRangeImage.setImageLevel(1);
                }else{
                    lightRangeContainer.setVisibility(View.VISIBLE);
                    lightRangeImage.setImageLevel(2);
                }
                break;
            case R.id.l514_show_layout:
                Intent intent=new Intent(getApplicationContext(),L514ShowSet.class);
                intent.putExtra(IntentKey.epid.getKeyName(),this.epId);
                ArrayList list=new ArrayList();
                list.addAll(this.records);
                intent.putExtra(IntentKey.record.getKeyName(),list);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the base teardown means service callbacks no longer reach this
        // activity once it is destroyed.
        EventDispatcher2.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Every menu item finishes the screen before the base handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUIElemsStateFail(String userName, String userKey, String areaId, String sensorId, String code) {

    }

    /**
     * Accepts only replies for this area and sensor type and keeps the element entries whose key
     * starts with this endpoint id. It posts them as message 1, so applyValues runs from
     * handleMessage; a reply with no matching keys posts nothing.
     */
    @Override
    public void onUIElemsStateSuccess(String userName, String userKey, String areaId, String sensorId, Map devElems, boolean asConfig) {
        if (StringUtil.isEqualNullable(areaId,this.areaId)&&StringUtil.isEqualNullable(sensorId,this.sensorType)){
            Map vmap = new HashMap();
            for (Object o : devElems.keySet()) {
                String k = (String) o;
                if (CommandUtils.startsWithKey(k, this.epId)) {
                    vmap.put(k, devElems.get(k));
                }
            }
            if (vmap.size()>0){
                Message msg=getHandler().obtainMessage(1);
                msg.obj=vmap;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onUISetElemStateFail(String userName, String userKey, String areaId, String devId, String epid, String elemKey, String value, String code) {

    }

    /**
     * Wraps a confirmed write in a one-entry map keyed like a state report, so handleMessage
     * decodes it through applyValues in the same way and the lists refresh.
     */
    @Override
    public void onUISetElemStateSuccess(String userName, String userKey, String areaId, String devId, String epid, String elemKey, String value) {
        if (StringUtil.isEqualNullable(areaId,this.areaId)&&StringUtil.isEqualNullable(devId,this.sensorType)&&StringUtil.isEqualNullable(epid,epid)){
            Message msg=getHandler().obtainMessage(2);
            Map map=new HashMap();
            map.put(CommandUtils.joinKey(epid, elemKey), value);
            msg.obj=map;
            msg.sendToTarget();
        }
    }
}
