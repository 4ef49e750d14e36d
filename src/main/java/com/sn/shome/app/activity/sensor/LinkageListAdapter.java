/*
 * Adapts a list of ManagedSensor linkage entries for a list view, with one row per entry. Each row
 * shows an icon, the location name, the location URL text and the status URL text. Rows are
 * recycled through a view holder stored in each row's tag. The icon comes from ElemInfo: wireless
 * sensors use their type in Linkage mode, and wired sensors use the device id given to setDeviceId
 * in Elem mode.
 */
package com.sn.shome.app.activity.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.elem.ElemInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;

import java.util.List;

public class LinkageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements must be ManagedSensor or null, because getLinkage casts each one.
     */
    private List items;
    private LayoutInflater inflater;
    private String deviceId = null;

    public LinkageListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    static class LinkageItemHolder {
        ImageView icon;
        TextView name;
        TextView actionDesc;
        TextView optionDesc;
    }

    public ManagedSensor getLinkage(int position) {
        return (ManagedSensor) items.get(position);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the given list reference as it is and asks the attached view to redraw.
     */
    public void setItems(List linkageItems) {
        this.items = linkageItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getLinkage(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkageItemHolder holder = null;
        // A row is inflated only when no recycled view is offered. Its holder is stored in the
        // tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_linkage_list, null);
            holder = new LinkageItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.actionDesc = (TextView) convertView.findViewById(R.id.item_action_desc);
            holder.optionDesc = (TextView) convertView.findViewById(R.id.item_option_desc);
            convertView.setTag(holder);
        } else {
            holder = (LinkageItemHolder) convertView.getTag();
        }

        ManagedSensor sensorInfo = this.getLinkage(position);
        if (sensorInfo != null) {
            ElemInfo elemInfo = null;
            if (sensorInfo.getConnectionType() == SensorInfo.ConnectionType.wireless) {
                if (sensorInfo.getType() != null) {
                    elemInfo = new ElemInfo(sensorInfo.getType().getValue(), ElemInfo.ElemMode.Linkage);
                }
            } else if (sensorInfo.getConnectionType() == SensorInfo.ConnectionType.wire) {
                if (deviceId != null) {
                    elemInfo = new ElemInfo(deviceId, ElemInfo.ElemMode.Elem);
                }
            }

            // No ElemInfo is built for a wireless entry without a type, a wired entry before
            // setDeviceId, or any other connection type. In those cases the icon is not set, so a
            // recycled row keeps its previous icon.
            if (elemInfo != null) {
                holder.icon.setImageResource(elemInfo.getIconRes());
            }
            holder.name.setText(sensorInfo.getLocation());
            holder.optionDesc.setText(sensorInfo.getLocationUrl());
            holder.actionDesc.setText(sensorInfo.getStatusUrl());
        } else {
            // A null entry clears every field, so a recycled row shows no stale data.
            holder.icon.setImageBitmap(null);
            holder.name.setText(null);
            holder.optionDesc.setText(null);
            holder.actionDesc.setText(null);
        }
        return convertView;
    }

}
