/*
 * Shows the choices of a multi-value CommandSet as a grid of text images, one cell per id in the
 * record. isReady reads the record, area and type from the intent and rejects a missing record.
 * onShow finds the views and wires the back handlers. onHide pairs each id with the text after the
 * first dash of its name, binds the grid to ImageAdapter and hands item clicks to
 * MulValueItemClickListener.
 */
package com.sn.shome.app.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.List;

public class MulValueActivity extends BaseActivity2 implements View.OnClickListener {

	/**
	 * UI 元素
	 */
	private GridView gridView = null;

	/**
	 * 回退
	 */
	private RelativeLayout backMenu = null;

	/**
	 * GRID布局
	 */
	private LinearLayout gridLayout = null;

	/**
	 * Smart Service Interface
	 */
	private SmartService smartService2 = null;

	CommandSet record = null;

	ImageAdapter adapter = null;

	/**
	 * 当前区域
	 */
	String areaId = null;

	/**
	 * 当前的设备Type
	 */
	String type = null;

	/**
	 * 截取第一个"-"之后的文字
	 */
	private String getText(String directive) {
		// Examples: "a-b-c" gives "b-c"; "ab-" ends in the dash and stays "ab-"; text with no dash
		// is returned unchanged. The argument must not be null.
		int index = directive.indexOf("-");
		if (index >= 0 && index < directive.length() - 1) {
			index++;
			directive = directive.substring(index, directive.length());
		}
		return directive;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public boolean isReady() {
		// requestWindowFeature only works before the content view is set, so this call must stay
		// ahead of the layout from getState.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getIntent().hasExtra(IntentKey.record.getKeyName())) {
			record = (CommandSet) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		}

		if (getIntent().hasExtra(IntentKey.areaId.getKeyName())) {
			areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
		}

		if (getIntent().hasExtra(IntentKey.type.getKeyName())) {
			type = getIntent().getStringExtra(IntentKey.type.getKeyName());
		}

		// Only the record is required. A missing areaId or type leaves that field null.
		if (record == null) {
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_mul_val;
	}

	@Override
	public void onShow() {
		smartService2 = VhomeApplication.getInstance().getSmartService();
		gridLayout = (LinearLayout) findViewById(R.id.layout_grid);
		gridView = (GridView) findViewById(R.id.val_gridview);
		backMenu = (RelativeLayout) findViewById(R.id.menu_bak);

		// gridLayout shares this listener, but onClick only acts on menu_bak, so taps on it do
		// nothing.
		gridLayout.setOnClickListener(this);
		backMenu.setOnClickListener(this);
	}

	@Override
	public void onHide() {

		// 控制名称
		List<String> controllDirectives = new ArrayList<String>();

		// 对应的指令集
		List<String> controlls = new ArrayList<String>();

		// getIds and getNames are paired by index. getNames must be at least as long as
		// getIds, which sets the item count.
		for (int i = 0; i < record.getIds().size(); i++) {
			// Each pass reads the lists again from the record, so record must not change while
			// this loop runs.
			controlls.add((String) record.getIds().get(i));
			controllDirectives.add(getText((String) record.getNames().get(i)));
		}

		// 绑定Adapter
		adapter = new ImageAdapter(controllDirectives, controlls, getApplicationContext());

		// Relies on onShow having already assigned gridView.
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new MulValueItemClickListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_bak: {
			finish();
			break;
		}
		}
	}

	/**
	 * Gridview适配器
	 */
	class ImageAdapter extends BaseAdapter {

		/**
		 * 图标资源名称
		 */
		private List<String> paths = new ArrayList<String>();

		/**
		 * 选项Id
		 */
		private List<String> ids = new ArrayList<String>();

		private Context context = null;

		/**
		 * Construtor
		 * 
		 * @param paths
		 */
		public ImageAdapter(List<String> paths, List<String> ids, Context context) {
			// The lists are kept by reference, so changes the caller makes later show up without
			// notifyDataSetChanged.
			this.paths = paths;
			this.ids = ids;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count comes from ids, so paths must hold at least as many entries or getView
			// fails.
			return ids.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is the option id; getItemId returns just the position.
			return ids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A recycled view is assumed to be an ImageView, which holds because this adapter
				// makes no other kind. The label bitmap is rebuilt on every bind.
				convertView = new ImageView(context);
			}

			String path = paths.get(position);
			((ImageView) convertView).setImageBitmap(IconResolver.createLabelBitmap(context, path, false, false));

			return convertView;
		}

	}
}
