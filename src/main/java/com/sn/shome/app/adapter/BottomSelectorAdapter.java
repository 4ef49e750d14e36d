/*
 * Lists text items in a bottom selector and paints selected rows blue and the others white. There
 * are two selection modes. When the caller has set a list of selected positions, rows are
 * multi-selected; otherwise a single selected index applies. The setters only change state, so the
 * caller must refresh the list view before new colors appear.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sn.shome.R;

import java.util.List;

public class BottomSelectorAdapter extends BaseAdapter {
    private Context context = null;
    private List items;
    /**
     * The value -1 means no row is selected in single-select mode.
     */
    private int selectedIndex = -1;
    /**
     * Holds Integer positions. While it is non-null it overrides selectedIndex entirely.
     */
    private List selectedList = null;

    public BottomSelectorAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Requires setSelectedList to have been called first. With an Integer argument, remove uses
     * the object overload, so toggling 3 on [1, 3] gives [1] and does not remove index 3. The
     * caller's list is changed in place.
     */
    public void toggleSelection(Integer selectedValue) {
        if (selectedList.contains(selectedValue)) {
            selectedList.remove(selectedValue);
        } else {
            selectedList.add(selectedValue);
        }
    }

    public void setSelectedList(List selectedList) {
        this.selectedList = selectedList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BottomViewHolder holder = null;
        // A recycled row reuses the holder stored as its tag, which skips inflating and looking up
        // the label again.
        if(convertView != null && convertView.getTag() != null) {
            holder = (BottomViewHolder) convertView.getTag();
        } else {
            holder = new BottomViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_selector, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(holder);
        }

        // Every item must be a CharSequence.
        holder.label.setText((CharSequence)items.get(position));

        if(selectedList != null) {
            if (selectedList.contains(position)) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.blue));
            } else {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            if (selectedIndex == position) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.blue));
            } else {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        return convertView;
    }

    class BottomViewHolder {
        TextView label;
    }
}
