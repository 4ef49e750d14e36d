/*
 * Shows a bottom panel of device commands at one of two levels, chosen by the type extra. Level 1
 * lists CommandSet records in the top grid, and level 2 lists the names of a single CommandSet in
 * the sub grid. isReady copies the intent extras into fields and reports missing data. onShow
 * finds the views, binds both adapters, click listeners and an optional height. onHide then shows
 * the grid for the current level, and it uses views found in onShow, so onShow must run before it.
 * The list for the level not in use stays at its empty default.
 */
package com.sn.shome.app.activity;

import android.content.Context;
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
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomCtrlCmdActivity extends BaseActivity2 {

	/**
	 * 设备类型
	 */
	String type;

	/**
	 * 区域id
	 */
	String areaId;

	/**
	 * 终端id
	 */
	String epId;

	/**
	 * 设备功能列表栏
	 */
	private GridView topGrid;

	/**
	 * 设备子功能栏
	 */
	private GridView subGrid;

	/**
	 * 设备功能列表第二级别返回按钮
	 */
	ImageView subBack;

	/**
	 * 设备功能列表第二级别布局
	 */
	LinearLayout subLayout;

	/**
	 * 设备功能列表第一级别布局
	 */
	LinearLayout topLayout;

	/**
	 * 高度
	 */
	private int height = -1;

	/**
	 * 父级列表
	 */
	List records = new ArrayList();

	/**
	 * 二级列表
	 */
	List subRecords = new ArrayList();

	boolean visibleFlag = false;

	/**
	 * 命令集
	 */
	CommandSet commandSet = null;

	/**
	 * 1表示第一级别菜单，2表示第二级别菜单
	 */
	private int version = 1;

	/**
	 * 顶级适配器
	 */
	private SubMenuAdapter mainAdapter = null;

	/**
	 * 二级适配器
	 */
	TopMenuAdapter subAdapter = null;

	/**
	 * 状态值
	 */
	private Map stateMap = new HashMap();

	/**
	 * Returns true when the data for the level is missing: level 2 with no command set, or level 1
	 * with a null or empty record list. The other extras are read only when that data is present.
	 * For example, type 2 with a CommandSet record returns false and fills subRecords from the
	 * set.
	 */
	@Override
	public boolean isReady() {
		boolean exitFlag = false;
		if (getIntent().hasExtra(IntentKey.type.getKeyName())) {
			// The level stays 1 when the extra is absent, because getIntExtra falls back to its
			// default.
			version = getIntent().getIntExtra(IntentKey.type.getKeyName(), 1);
		}
		if (getIntent().hasExtra(IntentKey.record.getKeyName())) {
			// 一级模块菜单
			if (version == 1) {
				records = (List) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
			} else {
				// 二级模块菜单
				commandSet = (CommandSet) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
				// At level 2 the single command set is expanded by getNames into the strings that
				// the sub grid lists.
				subRecords = commandSet.getNames();
			}
		}
		if ((version == 2 && commandSet == null) || (version == 1 && (records == null || records.size() == 0))) {
			exitFlag = true;
		} else {
			// 终端id
			if (getIntent().hasExtra(IntentKey.epid.getKeyName())) {
				epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
			}

			// 区域id
			if (getIntent().hasExtra(IntentKey.areaId.getKeyName())) {
				areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
			}

			// 设备类型
			if (getIntent().hasExtra(IntentKey.dtype.getKeyName())) {
				type = getIntent().getStringExtra(IntentKey.dtype.getKeyName());
			}
			// 高度
			if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
				// -1 means "keep the layout height"; onShow only applies positive values.
				height = getIntent().getIntExtra(IntentKey.value.getKeyName(), -1);
			}
			if (getIntent().hasExtra(IntentKey.state.getKeyName())) {
				// This map replaces the empty default and is the only source lookupState reads
				// from.
				stateMap = (Map) getIntent().getSerializableExtra(IntentKey.state.getKeyName());
			}
		}
		return exitFlag;
	}

	@Override
	public int getState() {
		return R.layout.activity_bottom_ctrl_cmd;
	}

	@Override
	public void onShow() {
		topGrid = (GridView) findViewById(R.id.bottom_grid);// 一级模块引用
		subGrid = (GridView) findViewById(R.id.bottom_sub_grid);// 二级模块引用
		subLayout = (LinearLayout) findViewById(R.id.bottom_sub_layout);
		subBack = (ImageView) findViewById(R.id.bottom_sub_back);
		topLayout = (LinearLayout) findViewById(R.id.bottom_top_layout);
		findViewById(R.id.layout_back).setOnClickListener(new BottomCtrlCmdCloseListener(this));
		// The top grid gets a SubMenuAdapter, which renders CommandSet records, and the sub grid
		// gets a TopMenuAdapter, which renders plain strings.
		mainAdapter = new SubMenuAdapter(records, getApplicationContext());
		subAdapter = new TopMenuAdapter(subRecords, getApplicationContext());
		topGrid.setAdapter(mainAdapter);
		subGrid.setAdapter(subAdapter);
		subBack.setOnClickListener(new BottomCtrlCmdShowListener(this));
		// Both level layouts receive the same height value.
		if (height > 0) {
			ViewGroup.LayoutParams subParams = topLayout.getLayoutParams();
			ViewGroup.LayoutParams subParamsTop = subLayout.getLayoutParams();
			subParams.height = height;
			subParamsTop.height = height;
			topLayout.setLayoutParams(subParams);
			subLayout.setLayoutParams(subParamsTop);
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * Renders the strings of the sub grid, showing only the second dash-separated piece of each
	 * one.
	 */
	class TopMenuAdapter extends BaseAdapter {
		final BottomCtrlCmdActivity activity = BottomCtrlCmdActivity.this;
		private List items = null;
		private Context context = null;

		/**
		 * 构造函数
		 * 
		 * @param records
		 * @param context
		 */
		public TopMenuAdapter(List records, Context context) {
			this.items = records;
			this.context = context;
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
			TopMenuHolder holder;
			// A recycled view that has no holder tag is inflated again, so the cast in the else
			// branch always finds a holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_menu_ctrl_top, null);
				holder = new TopMenuHolder();
				holder.label = (TextView) convertView.findViewById(R.id.menu_top_text);
				convertView.setTag(holder);
			} else {
				holder = (TopMenuHolder) convertView.getTag();
			}
			String str = (String) items.get(position);
			try {
				// For example, "Power-On" shows "On" and "A-B-C" shows "B". Text without a dash
				// makes index 1 throw, the exception is caught, and the whole string is shown.
				str = str.split("-")[1];
			} catch (Exception e) {

			}
			holder.label.setText(str);
			// A new listener is set on every bind, so a recycled label reports the position it
			// currently shows, not the one it was created for.
			holder.label.setOnClickListener(new BottomCtrlCmdItemClickListener(this, position));
			return convertView;
		}

		/**
		 * 顶机部件
		 * 
		 */
		class TopMenuHolder {
			TextView label;
		}
	}

	/**
	 * Renders the CommandSet records of the top grid. The label is the display name, or the name
	 * when the display name is null, cut before the first dash.
	 */
	class SubMenuAdapter extends BaseAdapter {

		final BottomCtrlCmdActivity activity = BottomCtrlCmdActivity.this;
		private List items = null;
		private Context context = null;

		/**
		 * 构造函数
		 * 
		 * @param records
		 * @param context
		 */
		public SubMenuAdapter(List records, Context context) {
			this.items = records;
			this.context = context;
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
			SubMenuHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_menu_ctrl_sub, null);
				holder = new SubMenuHolder();
				holder.label = (TextView) convertView.findViewById(R.id.menu_sub_text);
				convertView.setTag(holder);
			} else {
				holder = (SubMenuHolder) convertView.getTag();
			}
			String str = ((CommandSet) items.get(position)).getDisplayName();
			if (str == null) {
				str = ((CommandSet) items.get(position)).getName();
			}
			try {
				// For example, "Light-On" shows "Light". Text without a dash is shown whole.
				str = str.split("-")[0];
			} catch (Exception e) {

			}
			holder.label.setText(str);
			holder.label.setOnClickListener(new BottomCtrlCmdItemListener(this, position));
			return convertView;
		}

		/**
		 * 二级部件
		 * 
		 */
		class SubMenuHolder {
			TextView label;
		}
	}

	/**
	 * 更新视图
	 * 
	 */
	@Override
	public void onHide() {
		// Any version other than 1 takes the level 2 branch. Only the top grid is hidden here, not
		// topLayout.
		if (version == 1) {
			topGrid.setVisibility(View.VISIBLE);
			subLayout.setVisibility(View.GONE);
		} else {
			topGrid.setVisibility(View.GONE);
			subLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 查找命令集对应的状态值
	 */
	@SuppressWarnings("unused")
	protected String lookupState(CommandSet cmdSet) {
		// Returns null when the set is null, has no second key, or its joined first and second key
		// has no entry in stateMap.
		String stateValue = null;
		if (cmdSet != null && cmdSet.getSecondKey() != null) {
			String key = CommandUtils.joinKey(cmdSet.getFirstKey(), cmdSet.getSecondKey());
			stateValue = (String) stateMap.get(key);
		}
		return stateValue;
	}

}
