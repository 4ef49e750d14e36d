/*
 * Pager adapter whose pages each show an "add" label, icon and tip for one sensor type, taken from
 * a sensors list that matches the pages by index. setPrimaryItem binds the page being shown every
 * time, then binds the next page early. addedFlags, keyed by sensor value, limits that early
 * binding to once per value. The views list and context come from BasePagerAdapter, and each view
 * keeps its child views in a ViewHolder tag.
 */
package com.sn.shome.app.activity.sensor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.elem.ElemInfo;
import com.sn.shome.app.widgets.scrollview.BasePagerAdapter;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorAddAdapter extends BasePagerAdapter {

    public SensorAddAdapter(Context context, List dataList, List sensors) {
        super(context, dataList);
        // sensors must line up index by index with the views the base class builds from dataList.
        this.sensors = sensors;
        this.addedFlags = new HashMap();
    }

    private List sensors;
    /**
     * Maps a sensor value to a Boolean. Absent and null keys count as unflagged.
     */
    private Map addedFlags;

    private void setFlag(String value, boolean flag) {
        addedFlags.put(value, flag);
    }

    private boolean isFlagged(String value) {
        if (value == null) {
            return false;
        }

        Boolean flag = (Boolean) addedFlags.get(value);

        return flag == null ? false : flag;
    }

    // Fills the page at the given position once, so the next page is ready before it is shown
    private void bindItem(int position) {
        // The bound check lets the last page skip binding a page that does not exist.
        if (position < views.size()) {
            SensorType sensor = getSensor(position);

            if (sensor != null && !isFlagged(sensor.getValue())) {
                // The flag is set before binding, so a later page with the same sensor value is
                // never bound early. It is still bound when it becomes primary.
                setFlag(sensor.getValue(), true);

                View view = (View) views.get(position);

                // A view that already has a holder reuses its looked-up children instead of
                // searching again.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.nameText = (TextView) view.findViewById(R.id.item_name);
                    holder.iconImage = (ImageView) view.findViewById(R.id.item_img);
                    holder.descText = (TextView) view.findViewById(R.id.item_desc);
                    view.setTag(holder);
                }

                ElemInfo elemInfo = new ElemInfo(context, sensor.getValue(), ElemInfo.ElemMode.SensorAdd);
                // The name is the "add" string followed directly by the sensor name, with nothing
                // added between them.
                holder.nameText.setText(context.getString(R.string.add) + context.getString(elemInfo.getNameRes()));
                holder.iconImage.setImageResource(elemInfo.getIconRes());
                holder.descText.setText(elemInfo.getTips());
            }
        }
    }

    public SensorType getSensor(int position) {
        // No range check is made; an index past the sensors list throws.
        return (SensorType) sensors.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        View view = (View) views.get(position);
        SensorType sensor = getSensor(position);

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.item_name);
            holder.iconImage = (ImageView) view.findViewById(R.id.item_img);
            holder.descText = (TextView) view.findViewById(R.id.item_desc);

            view.setTag(holder);
        }

        ElemInfo elemInfo = null;

        // A null sensor still gets an ElemInfo, built with a null value, so the page is filled.
        if (sensor != null)
            elemInfo = new ElemInfo(context, sensor.getValue(), ElemInfo.ElemMode.SensorAdd);
        else
            elemInfo = new ElemInfo(context, null, ElemInfo.ElemMode.SensorAdd);

        holder.nameText.setText(context.getString(R.string.add) + context.getString(elemInfo.getNameRes()));
        holder.iconImage.setImageResource(elemInfo.getIconRes());
        holder.descText.setText(elemInfo.getTips());

        // Runs on every primary change, but addedFlags limits it to the first time each sensor
        // value comes up.
        bindItem(position + 1);

        super.setPrimaryItem(container, position, obj);
    }

    static class ViewHolder {
        TextView nameText;
        TextView descText;
        ImageView iconImage;
    }
}
