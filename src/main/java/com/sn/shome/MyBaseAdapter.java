package com.sn.shome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T: inflates the subclass's layout once per row view, keeps its view
 * holder H in the view's tag and lets the subclass bind each position.
 */
public abstract class MyBaseAdapter<T, H> extends BaseAdapter {
    protected Context mContext;
    private List<T> mDatas;

    public MyBaseAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /** Shows the given list; callers may pass the list the adapter already holds. */
    public void refreshData(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getInflaterLayoutId(), parent, false);
            holder = newViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    protected abstract H newViewHolder();

    protected abstract int getInflaterLayoutId();

    protected abstract void initView(View convertView, H holder);

    protected abstract void setData(H holder, int position);
}
