/*
 * Lets the user pick an icon from a grid and returns a value to the caller. The type extra chooses
 * the icon family: 1 area, 2 device, 3 element. The value extra names the current icon shown in
 * the preview, and the id extra seeds iconValue, which confirm returns. Grid taps go to
 * SelectIconResItemClickListener, which receives this activity. The fields left non-private are
 * reachable from it within the package.
 */
package com.sn.shome.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.utils.ScreenMetrics;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.List;

public class SelectIconResActivity extends BaseActivity2 implements View.OnClickListener {

    ImageView iconPreview = null;
    private GridView iconGrid = null;
    private TextView cancelView = null;
    private TextView sureView = null;
    private IconGridAdapter adapter = null;
    /**
     * Holds boxed drawable ids filled by the adapter's constructor. Each entry is a resource id,
     * not a position.
     */
    private List icons = new ArrayList();
    String iconName = null;
    String iconValue = null;
    /**
     * Stays 0 when no type extra is passed, which selects the switch default and leaves the grid
     * empty.
     */
    int iconType = 0;
    int defaultIconType = 1;
    int selectedIndex = 0;

    @Override
    public boolean isReady() {
        if (getIntent().hasExtra(IntentKey.type.getKeyName())) {
            iconType = getIntent().getIntExtra(IntentKey.type.getKeyName(), 1);
        }
        if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
            iconName = getIntent().getStringExtra(IntentKey.value.getKeyName());
        }

        if (getIntent().hasExtra(IntentKey.id.getKeyName())) {
            iconValue = getIntent().getStringExtra(IntentKey.id.getKeyName());
        }

        return false;
    }

    @Override
    public int getState() {

        return R.layout.activity_select_icon_res;
    }

    @Override
    public void onShow() {
        iconPreview = (ImageView) findViewById(R.id.save_img);
        iconGrid = (GridView) findViewById(R.id.save_img_grid);
        cancelView = (TextView) findViewById(R.id.save_cancle);
        sureView = (TextView) findViewById(R.id.save_sure);
        iconPreview.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        adapter = new IconGridAdapter();
        iconGrid.setAdapter(adapter);
        iconPreview.setSelected(true);
        // The adapter must be built after isReady has set iconType, because its constructor reads
        // iconType once.
        iconGrid.setOnItemClickListener(new SelectIconResItemClickListener(this));

        if (iconName != null) {
            // Without a value extra the preview keeps its layout image.
            iconPreview.setImageResource(IconResolver.getDrawableId(getApplicationContext(), iconName));
        }

    }

    @Override
    public void onHide() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.save_cancle:
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case R.id.save_sure:
            Intent result = new Intent();
            // Returns iconValue as it stands at confirm time. It is the id extra unless something
            // changed it, and null if neither happened.
            result.putExtra(IntentKey.value.getKeyName(), iconValue);
            setResult(Activity.RESULT_OK, result);
            finish();
            break;
        // Taps on the preview land here and do nothing.
        default:
            break;
        }
    }

    private class IconGridAdapter extends BaseAdapter {
        class IconViewHolder {
            ImageView iconView;
        }

        /**
         * Entries are appended to the activity's icons list, so building a second adapter would
         * repeat every icon.
         */
        public IconGridAdapter() {
            // 这儿将图标资源加载出来
            switch (iconType) {
            case 1:// 区域
                // Keys are decimal strings "1" to "35". An id of 0 means the resolver found no
                // resource, and that key is skipped, so the grid can hold fewer than 35 icons.
                for (int i = 0; i < 35; i++) {
                    int id = IconResolver.getAreaIconId(getApplicationContext(), (i + 1) + "");
                    if (id != 0) {
                        icons.add(id);
                    }
                }
                break;
            case 2:// 设备
                for (int i = 0; i < 37; i++) {
                    int id = IconResolver.getClassIconId(getApplicationContext(), (i + 1) + "");
                    if (id != 0) {
                        icons.add(id);
                    }
                }
                break;
            case 3:// 对象
                for (int i = 0; i < 13; i++) {
                    // Builds two-digit lowercase hex keys. For example, i = 9 gives 10, which
                    // becomes "a" and then "0a"; the loop covers "01" to "0d".
                    String hex = Integer.toHexString((i + 1));
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    int id = IconResolver.getElemIconId(getApplicationContext(), hex);
                    if (id != 0) {
                        icons.add(id);
                    }
                }

                break;
            default:
                break;
            }

        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconViewHolder holder;
            // A recycled view is reused only if it carries a holder tag. Otherwise a new item is
            // inflated with no parent and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (IconViewHolder) convertView.getTag();
            } else {
                holder = new IconViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.color_grid_item, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.color_show);
                convertView.setTag(holder);
            }
            Integer iconResId = (Integer) icons.get(position);
            holder.iconView.setImageResource(iconResId);
            holder.iconView.setSelected(true);

            // Forces every icon to a 64 dp square, converted to pixels for the current screen,
            // whatever the item layout says.
            holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.dpToPx(getApplicationContext(), 64.0F),
                ScreenMetrics.dpToPx(getApplicationContext(), 64.0F)));
            return convertView;
        }
    }

}
