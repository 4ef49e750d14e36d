/*
 * Adapter for the device list. Each row shows its position, the device nickname, and a switch
 * image whose selected state means on. Whether a row is on comes from mStates, a map of the latest
 * device states that the activity fills through addStates and that switch taps update locally. Row
 * taps go to an OnItemListener and switch taps to an OnCheckListener; both are optional and are
 * read at click time.
 */
package com.sn.shome;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElemListAdapter extends MyBaseAdapter<ElemRecord, ElemListAdapter.ViewHolder> {

    /**
     * Keys are the element's epid for type "01" and epid followed by "-1" for every other type.
     * Values are the state strings that were reported.
     */
    private Map<String, String> mStates = new HashMap<String, String>();
    private String mSelectedId;
    private OnItemListener<ElemRecord> mListener;
    private OnCheckListener mCheckListener;

    public ElemListAdapter(Context context, List<ElemRecord> datas) {
        super(context, datas);
    }

    public void setOnItemListener(OnItemListener<ElemRecord> listener) {
        this.mListener = listener;
    }


    /**
     * Merges rather than replaces: a later map overwrites keys that match and leaves all other
     * keys as they were.
     */
    public void addStates(Map<String, String> states) {
        mStates.putAll(states);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        mCheckListener = listener;
    }


    public void setSelectedId(String id) {
        this.mSelectedId = id;
    }

    public String getSelectedId() {
        return this.mSelectedId;
    }

    @Override
    protected ViewHolder newViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected int getInflaterLayoutId() {
        return R.layout.list_item;
    }

    @Override
    protected void initView(View convertView, ViewHolder holder) {
        holder.indexView = (TextView) convertView.findViewById(R.id.item_index);
        holder.textView = (TextView) convertView.findViewById(R.id.item_nickName);
        holder.layout = convertView.findViewById(R.id.item_layout);
        holder.aSwitch = (ImageView) convertView.findViewById(R.id.item_switch);
    }

    static class ViewHolder {
        TextView indexView;
        TextView textView;
        View layout;
        ImageView aSwitch;
    }

    @Override
    protected void setData(final ViewHolder holder, final int position) {
        final ElemRecord elemRecord = getItem(position);

        if (elemRecord != null) {
            boolean isOn = false;
            String elem_key;
            String val = null;

            // A type "01" device counts as on when the stored value for its epid equals its own
            // val, so several records sharing one epid can each light up for a different value.
            // Example: records with val "1" and "2" on epid "7", with state {"7": "2"}; only the
            // second one shows on.
            if ("01".equals(elemRecord.getEtype())) {
                elem_key = elemRecord.getEpid();

                //根据最新的状态开关
                if (mStates.containsKey(elem_key)) {
                    val = mStates.get(elem_key);
                    if (val != null && val.equals(elemRecord.getVal())) {
                        Log.d("===", "ID: " + elemRecord.getId() + "Name :" + elemRecord.getNickname());

                        isOn = true;
                    }
                }
            }
            else {

                //根据最新的状态开关
                elem_key = elemRecord.getEpid() + "-1";

                // Other types are on only when "<epid>-1" holds exactly "1"; any other value, or a
                // missing key, shows off.
                if (mStates.containsKey(elem_key)) {
                    val = mStates.get(elem_key);
                    if (val != null && val.equals("1")) {
                        isOn = true;
                    }
                }

            }


            holder.aSwitch.setSelected(isOn);
            // Shows the zero-based row position, not the device id.
            holder.indexView.setText(String.valueOf(position));
            holder.textView.setText(elemRecord.getNickname());


            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, position, elemRecord);
                    }
                }
            });

            holder.aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image flips before the listener runs, so the listener sees the new
                    // state.
                    boolean state = !holder.aSwitch.isSelected();
                    holder.aSwitch.setSelected(state);

                    // mStates is updated only when a check listener is set. With no listener, the
                    // next redraw from mStates undoes the flipped image.
                    if (mCheckListener != null) {
                        mCheckListener.onCheckClick(view, position, elemRecord, state);

                        // For type "01", switching on records the element's own val; switching off
                        // removes the entry.
                        if ("01".equals(elemRecord.getEtype())) {
                            if (state) {
                                mStates.put(elemRecord.getEpid(), elemRecord.getVal());
                            } else {
                                mStates.remove(elemRecord.getEpid());
                            }
                        }
                        if (!"01".equals(elemRecord.getEtype())) {
                            String key = String.format("%s-1", elemRecord.getEpid());
                            // For example, epid "7" switched on stores "7-1" with "1", which is
                            // the key and value setData checks.
                            mStates.put(key, state ? "1" : "0");
                        }
                    }
                }
            });
        }
    }


    /**
     * Gets switch taps along with the switch's new selected state.
     */
    public interface OnCheckListener {
        void onCheckClick(View view, int position, ElemRecord record, boolean isSelected);
    }


}
