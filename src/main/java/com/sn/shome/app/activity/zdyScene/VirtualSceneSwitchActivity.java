/*
 * Lets the user name a scene item and pick one of 37 numbered icons, then returns the edited item
 * to the caller as the activity result. BaseActivity's onCreate calls isReady, then onShow, then
 * onHide. isReady reads the incoming item, onShow finds the views and fills the grid, and onHide
 * prefills them, so onHide depends on the views from onShow. Grid taps move selectedIndex through
 * ColorItemClickListener. Confirm checks both inputs before writing them into the item.
 */
package com.sn.shome.app.activity.zdyScene;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.utils.ScreenMetrics;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.List;

public class VirtualSceneSwitchActivity extends BaseActivity2 implements View.OnClickListener{

	/** 设备数据接口 */
	private DeviceItem scene = null;
	/** 图片GridView */
	private GridView gridView = null;
	/** 编辑框 */
	private EditText nameEdit = null;
	/** 取消按钮 */
	private Button cancelButton = null;
	/** 确认按钮 */
	private Button confirmButton = null;
	
	ColorAdapter colorAdapter = null;
	/** 选中图标号 */
	int selectedIndex = -1;
	
	@Override
	public void handleMessage(Message e) {

	}

	@Override
	public boolean isReady() {
		// Returning false lets onCreate go on to build the screen. The item stays null when no
		// record extra is present.
		if(getIntent().hasExtra(IntentKey.record.getKeyName()))
			scene = (DeviceItem)getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_toast_scene;
	}

	@Override
	public void onShow() {
		gridView = (GridView)findViewById(R.id.gridview);
		nameEdit = (EditText)findViewById(R.id.edit_name);
		cancelButton = (Button)findViewById(R.id.cancel);
		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		colorAdapter = new ColorAdapter();
		gridView.setAdapter(colorAdapter);
		gridView.setOnItemClickListener(new ColorItemClickListener(this));
	}
	
	@Override
	public void onHide() {
		if(scene != null) {
			// Icon names count from 1 and grid positions count from 0, so icon "5" selects
			// position 4. A non-numeric icon name throws NumberFormatException.
			selectedIndex = Integer.valueOf(scene.getIconName()) - 1;
			colorAdapter.setSelectedPosition(selectedIndex);
			nameEdit.setText(scene.getName());
		} else {
			// With no incoming record, confirm fills this fresh item instead.
			scene = new DeviceItem();
		}
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.confirm:
			// A name made only of spaces counts as empty, but the untrimmed text is what gets
			// saved.
			if(nameEdit.getText().toString().trim().length() == 0) {
				showMessageRes(R.string.err_name_null);
				return;
			}
			if(selectedIndex == -1) {
				showMessageRes(R.string.err_icon_null);
				return;
			}
			// Converts back to the 1-based icon name, so position 4 is stored as "5".
			scene.setIconName("" + (selectedIndex + 1));
			scene.setName(nameEdit.getText().toString());
			Intent intent = new Intent();
			intent.putExtra(IntentKey.record.getKeyName(), scene);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	class ColorAdapter extends BaseAdapter {

		private List<Integer> colors = new ArrayList<Integer>();
		
		private int selectedPosition = -1;
		
		public ColorAdapter() {
			// Icons are looked up by the names "1" to "37", matching the 1-based names used in
			// onHide and onClick.
			for(int i = 0; i < 37; i ++) {
				colors.add(IconResolver.getClassIconId(getApplicationContext(), "" + (i+1)));
			}
		}
		
		public void setSelectedPosition(int position) {
	        selectedPosition = position;
	    }
		
		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int i) {
			return colors.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ColorHolder holder = null;
			// A recycled view without a tag is inflated again, so every cell ends up with a
			// ColorHolder, which ColorItemClickListener checks for.
			if (view == null || view.getTag() == null) {
				holder = new ColorHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.color_grid_item, null);
				holder.colorImage = (ImageView)view.findViewById(R.id.color_show);
				view.setTag(holder);
			} else {
				holder = (ColorHolder)view.getTag();
			}
			holder.colorImage.setImageResource(colors.get(i));
			// The highlight follows the activity's selectedIndex. ColorItemClickListener sets that
			// value before it calls notifyDataSetChanged.
			if(i == selectedIndex) {
				holder.colorImage.setSelected(true);
			} else {
				holder.colorImage.setSelected(false);
			}
			
			// Each icon is forced to 64 by 64 dp, converted to pixels for the screen density.
			holder.colorImage.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenMetrics.dpToPx(getApplicationContext(), 64.0F), ScreenMetrics.dpToPx(getApplicationContext(), 64.0F)));
			return view;
		}
		
		class ColorHolder {
			ImageView colorImage;
		}

	}

	

	
}
