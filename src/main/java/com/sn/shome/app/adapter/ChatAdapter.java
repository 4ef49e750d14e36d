/*
 * Shows stored messages as numbered rows, each with up and down connector icons, a device name or
 * picture, message text and a formatted time. The content of each MessageItem is parsed as JSON,
 * and its msg field becomes the row text. The message type selects the row kind. An alarm row
 * looks up a device name through the SmartService, and a doorbell row loads a picture file keyed
 * by the message timestamp. In select mode rows show check boxes. A row click toggles the message
 * in checkedItems, which persists across mode changes, and reports the change to the
 * OnItemCheckedListener.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.entity.handler.HandlerType;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter
{
    private Context		context		=	null;
    private List        items       =   null;
    /**
     * One formatter is reused for every row's date.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm");
    private boolean     selectMode  =   false;
    private OnItemCheckedListener listener = null;

    /**
     * Holds the messages ticked in select mode. Nothing here clears it, so ticks survive when
     * select mode is switched off and on again. Membership depends on MessageItem equality.
     */
    private List        checkedItems     =  new ArrayList();

    public ChatAdapter(List items, Context context, OnItemCheckedListener listener)
    {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Affects only rows bound after the change; the caller must refresh the list.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder = null;
        if(convertView != null && convertView.getTag() != null) {
            holder = (ChatViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chatting, null);
            holder = new ChatViewHolder();
            holder.upIcon = (View) convertView.findViewById(R.id.icon_up);
            holder.downIcon = (View) convertView.findViewById(R.id.icon_down);
            holder.idText = (TextView)convertView.findViewById(R.id.chat_id);
            holder.devText = (TextView)convertView.findViewById(R.id.chat_dev);
            holder.msgText = (TextView)convertView.findViewById(R.id.chat_msg);
            holder.dateText = (TextView)convertView.findViewById(R.id.chat_date);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.chat_check_box);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.chat_layout);
            holder.picImage = (ImageView) convertView.findViewById(R.id.chat_pic);
            convertView.setTag(holder);
        }

        // Both icons are reset to visible first, because a recycled row may have one hidden. The
        // first row hides the up icon and the last row hides the down icon, so a one-item list
        // hides both.
        holder.upIcon.setVisibility(View.VISIBLE);
        holder.downIcon.setVisibility(View.VISIBLE);
        if(position == 0) {
            holder.upIcon.setVisibility(View.INVISIBLE);
        }
        if(position == (items.size() - 1)) {
            holder.downIcon.setVisibility(View.INVISIBLE);
        }

        MessageItem message = (MessageItem) items.get(position);
        // Positions start at 0. Position 998 shows "999", position 999 shows "1000", and positions
        // from 1000 on show "999+".
        if(position > 999) {
            holder.idText.setText("999+");
        } else {
            holder.idText.setText("" + (position + 1));
        }
        // These fields are cleared first so a recycled row shows no stale values if parsing fails
        // below.
        holder.devText.setText("");
        holder.dateText.setText("");
        holder.msgText.setText("");

        // The click listener goes on the whole row layout, not on the check box. The box state is
        // restored from checkedItems on each bind because views are recycled.
        if(selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.idText.setVisibility(View.GONE);
            holder.layout.setOnClickListener(new CheckClickListener(message, holder.checkBox));
            if(checkedItems.contains(message)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.idText.setVisibility(View.VISIBLE);
            // Removes the old listener so a recycled row stops toggling ticks outside select mode.
            holder.layout.setOnClickListener(null);
        }


        // Any failure, such as invalid JSON content or a null type name, is only logged. The row
        // keeps the cleared fields.
        try {
            JSONObject json = new JSONObject(message.content);
            SmartService smartService = VhomeApplication.getInstance().getSmartService();
            if(json.has("msg")) {
                String report = json.getString("msg");
                holder.msgText.setText(report);
                holder.msgText.setVisibility(View.VISIBLE);
            } else {
                holder.msgText.setVisibility(View.GONE);
            }

            // The timestamp is passed to Date as epoch milliseconds.
            Date date = new Date(message.timestamp);
            holder.dateText.setText(timeFormat.format(date));

            // typeName is compared with the HandlerType names. A null typeName throws here, and
            // the exception is caught below.
            if(message.typeName.equals(HandlerType.AlarmRecord.toString())) {
                holder.picImage.setVisibility(View.GONE);
                holder.devText.setVisibility(View.VISIBLE);

                if(json.has("epid")) {
                    String epid = json.getString("epid");
                    // Without a SmartService the device text stays empty.
                    if(smartService != null) {
                        Element device = smartService.getDeviceStatusInfo(null, epid);

                        if(device != null) {
                            holder.devText.setText(device.getNick() == null ? device.getName() : device.getNick());
                        } else {
                            holder.devText.setText(context.getString(R.string.unknown_devices));
                        }
                    }
                }
            } else if(message.typeName.equals(HandlerType.DoorBell.toString())) {
                holder.devText.setVisibility(View.GONE);
                holder.picImage.setVisibility(View.VISIBLE);
                // The picture path is derived from the message time in milliseconds. An image is
                // found only if it was saved under that same timestamp; otherwise the picture view
                // is hidden.
                File imgFile = new File(FileUtils.getChatImageFile(convertView.getContext(), date.getTime()));
                if(imgFile.exists()) {
                    Bitmap bmp = BitmapUtils.getCachedBitmap(imgFile.getPath());
                    holder.picImage.setImageBitmap(bmp);
                } else {
                    holder.picImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private class ChatViewHolder {
        View upIcon;
        View downIcon;
        TextView idText;
        TextView devText;
        TextView msgText;
        TextView dateText;
        CheckBox checkBox;
        LinearLayout layout;
        ImageView picImage;
    }

    /**
     * Captures the message and its check box at bind time. Because the holder's box is reused, a
     * rebind replaces this listener with one for the new message.
     */
    private class CheckClickListener implements View.OnClickListener {
        private CheckBox checkBox;
        private MessageItem message;
        public CheckClickListener(MessageItem message, CheckBox checkBox) {
            this.message = message;
            this.checkBox = checkBox;
        }
        @Override
        public void onClick(View v) {
            if(checkBox != null) {
                // The new state is the inverse of current membership. checkedItems decides the
                // state, and the box is then set to match it.
                boolean checked = ! checkedItems.contains(message);
                if(checked) {
                    checkedItems.add(message);
                } else {
                    checkedItems.remove(message);
                }
                checkBox.setChecked(checked);
                if(listener != null) {
                    listener.onItemChecked(message, checked);
                }
            }
        }
    }

    /**
     * Called after every toggle with the message and its new checked state.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(MessageItem item, boolean selected);
    }

}
