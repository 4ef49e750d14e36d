/*
 * Lets the user pick from a list of strings, either one item (mode 255) or several (mode 254), and
 * returns the choice to the caller through setResult. isReady reads the title, items, preselected
 * index and mode from the intent. onShow binds the views and hides the confirm button in single
 * mode. onHide builds the adapter on the list view found in onShow. In single mode a tap closes
 * the screen at once; in multi mode taps toggle entries and the confirm button returns them.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.BottomSelectorAdapter;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;

import java.util.ArrayList;
import java.util.List;

public class BottomListSelector extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 标题
	private String title;

	// 返回按钮
	private RelativeLayout menuBack = null;

	// 选项列表
	private ListView listView = null;

	// 标题显示
	private TextView titleView = null;

	// 确定
	private TextView sureView = null;

	// 适配器
	private BottomSelectorAdapter adapter = null;

	// 选项内容
	private List items = new ArrayList();
	// 选择的index
	private int selectedIndex = -1;
	// 选择的index列表
	private ArrayList selectedIndices = null;

	// 列表模式255为单选、254为多选
	private int mode = 255;

	@Override
	public boolean isReady() {
		title = getIntent().getStringExtra(IntentKey.title.getKeyName());
		items = getIntent().getStringArrayListExtra(IntentKey.value.getKeyName());
		selectedIndex = getIntent().getIntExtra(IntentKey.id.getKeyName(), -1);
		// A mode other than 254 and 255 keeps single selection, but it shows the confirm button
		// and does not close on a tap.
		mode = getIntent().getIntExtra(IntentKey.type.getKeyName(), 255);
		if (mode == 254) {
			selectedIndices = getIntent().getIntegerArrayListExtra(IntentKey.record.getKeyName());
			// An absent index list becomes an empty one, because elsewhere a non-null
			// selectedIndices is what marks multi mode.
			if (selectedIndices == null) {
				selectedIndices = new ArrayList();
			}
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_bottom_selector;
	}

	@Override
	public void onShow() {
		menuBack = (RelativeLayout) findViewById(R.id.menu_bak);
		titleView = (TextView) findViewById(R.id.bottom_selector_title);
		listView = (ListView) findViewById(R.id.bottom_selector_list);
		sureView = (TextView) findViewById(R.id.bottom_selector_sure);

		menuBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		sureView.setOnClickListener(this);
		// The container has no case in onClick, so a tap on it falls to default and does nothing.
		findViewById(R.id.container).setOnClickListener(this);
		titleView.setText(title);
		if (mode == 255) {
			sureView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化设备Adapter
	 */
	@Override
	public void onHide() {
		adapter = new BottomSelectorAdapter(getApplicationContext(), items);
		adapter.setSelectedIndex(selectedIndex);
		adapter.setSelectedList(selectedIndices);
		listView.setAdapter(adapter);
		if (selectedIndex >= 0) {
			listView.smoothScrollToPosition(selectedIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_bak:
			finish();
			break;
		case R.id.bottom_selector_sure:
			if (selectedIndices == null) {
				// When there is no valid selection the screen finishes without calling setResult,
				// so the caller gets RESULT_CANCELED.
				if (selectedIndex >= 0 && selectedIndex < items.size()) {
					Intent intent = new Intent();
					intent.putExtra(IntentKey.value.getKeyName(), selectedIndex);
					intent.putExtra(IntentKey.title.getKeyName(), (String) items.get(selectedIndex));
					setResult(RESULT_OK, intent);
				}
			} else {
				// Each chosen item is prefixed with a bar, in list order. For example, indices [0,
				// 2] over [A, B, C] give "|A|C".
				StringBuffer sb = new StringBuffer();
				for (Integer match : (ArrayList<Integer>) selectedIndices) {
					sb.append("|").append((String) items.get(match.intValue()));
				}
				Intent intent = new Intent();
				intent.putExtra(IntentKey.record.getKeyName(), selectedIndices);
				intent.putExtra(IntentKey.title.getKeyName(), sb.toString());
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (selectedIndices != null) {
			adapter.toggleSelection(Integer.valueOf(position));
			adapter.notifyDataSetChanged();
		} else {
			selectedIndex = position;
			adapter.setSelectedIndex(selectedIndex);
			adapter.notifyDataSetChanged();
		}
		// Single mode returns the tapped index and its text and closes at once.
		if (mode == 255) {
			if (selectedIndex >= 0 && selectedIndex < items.size()) {
				Intent intent = new Intent();
				intent.putExtra(IntentKey.value.getKeyName(), selectedIndex);
				intent.putExtra(IntentKey.title.getKeyName(), (String) items.get(selectedIndex));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

}
