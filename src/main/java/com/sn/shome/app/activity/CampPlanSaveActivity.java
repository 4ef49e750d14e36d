package com.sn.shome.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.ProjectInfo;

/**
 * Saves a lamp scheme: the user picks one of the scheme slots and names it. The scheme passed
 * under IntentKey.record (or an empty one) returns under the same key with its name and slot
 * index as icon.
 */
public class CampPlanSaveActivity extends BaseActivity2 implements View.OnClickListener {

    /** Slots shown: the first 6 keep their position as index, the rest start at 30. */
    private static final int SLOT_COUNT = 12;

    private ProjectInfo record;
    private GridView gridView;
    private EditText nameView;
    CampPlanAdapter.CampPlanItemHolder selectedHolder;
    int selectedIndex = -1;

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public boolean isReady() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        record = (ProjectInfo) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
        if (record == null) {
            record = new ProjectInfo();
        }
        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_camp_plan_save;
    }

    @Override
    public void onShow() {
        gridView = (GridView) findViewById(R.id.camp_plan_grid);
        nameView = (EditText) findViewById(R.id.camp_plan_name);
        findViewById(R.id.camp_plan_cancel).setOnClickListener(this);
        findViewById(R.id.camp_plan_save).setOnClickListener(this);
    }

    @Override
    public void onHide() {
        if (record.getName() != null) {
            nameView.setText(record.getName());
        }
        gridView.setAdapter(new CampPlanAdapter(this));
        gridView.setOnItemClickListener(new CampPlanItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camp_plan_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.camp_plan_save) {
            String name = nameView.getText().toString().trim();
            if (name.length() == 0) {
                showMessageRes(R.string.err_name_null);
            } else if (selectedIndex == -1) {
                showMessageRes(R.string.params_error);
            } else {
                record.setName(name);
                record.setIcon(String.valueOf(selectedIndex));
                setResult(Activity.RESULT_OK, new Intent().putExtra(IntentKey.record.getKeyName(), record));
                finish();
            }
        }
    }

    static class CampPlanAdapter extends BaseAdapter {
        private final Context context;

        CampPlanAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return SLOT_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_camp_plan, parent, false);
                CampPlanItemHolder holder = new CampPlanItemHolder();
                holder.view = convertView;
                convertView.setTag(holder);
            }
            ((TextView) convertView).setText(String.valueOf(position + 1));
            return convertView;
        }

        class CampPlanItemHolder {
            View view;
        }
    }
}
