/*
 * Shows a bottom action menu in one of two forms, chosen by the value extra. Form 254 is an item
 * menu for a record, with rename, common toggle, linkage, change icon, switch and exit. Form 255
 * is a picker that returns type 1, 2 or 3 for time, week or device. isReady reads the extras,
 * getState picks the layout for the form, onShow wires only the rows of that form, and onHide sets
 * their visibility and labels. Each action either returns a result, starts another screen, or
 * calls the service, and then finishes this menu.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.sensor.SensorLinkageList;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.io.Serializable;

/**
 * 自定义菜单
 * 
 */
public class BottomMenuActivity extends BaseActivity2 implements View.OnClickListener {

	// 重命名
	private LinearLayout renameLayout;

	// 常用按钮布局
	private LinearLayout commonLayout;

	// 逻辑关联图标布局
	private LinearLayout linkageLayout;

	// 开关部件
	private LinearLayout switchLayout;

	// 常用按钮标题
	private TextView commonText;

	// 更换图标
	private LinearLayout changeIconLayout;

	// 退出按钮
	private LinearLayout exitLayout;

	// 返回
	private RelativeLayout backLayout;

	// 周
	private LinearLayout weekLayout;

	// 时
	private LinearLayout timeLayout;

	// 设备
	private LinearLayout deviceLayout;

	// 初始菜单
	private int type = 254;

	// 是否显示常用按钮
	private boolean hasId = false;

	// 是否显示开关
	private boolean supportsLinkage = false;

	// 当前列表部件
	private Serializable record = null;

	// 所属终端id
	private String id = null;

	@Override
	public boolean isReady() {

		// An id extra is what lets the common row appear for records that are not a Property.
		if (getIntent().hasExtra(IntentKey.id.getKeyName())) {
			hasId = true;
			id = getIntent().getStringExtra(IntentKey.id.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.record.getKeyName())) {
			record = getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
			type = getIntent().getIntExtra(IntentKey.value.getKeyName(), 254);
		}
		// The item menu cannot work without a record, so it reports a parameter error and
		// finishes. isReady still returns false.
		if (type == 254 && record == null) {
			showMessageRes(R.string.params_error);
			finish();
		}
		if (getIntent().hasExtra(IntentKey.supprot.getKeyName())) {
			supportsLinkage = getIntent().getBooleanExtra(IntentKey.supprot.getKeyName(), false);
		}

		return false;
	}

	@Override
	public int getState() {
		// Any value other than 254 and 255 reports an error and finishes, but still returns the
		// linkage layout.
		int layout = R.layout.activity_menu_bottom_linkage;
		if (type == 254) {
			layout = R.layout.activity_menu_bottom;
		} else if (type != 255) {
			showMessageRes(R.string.params_error);
			finish();
		}
		return layout;
	}

	@Override
	public void onShow() {
		backLayout = (RelativeLayout) findViewById(R.id.menu_bak);
		backLayout.setOnClickListener(this);
		if (type == 254) {
			renameLayout = (LinearLayout) findViewById(R.id.menu_rename);
			commonLayout = (LinearLayout) findViewById(R.id.menu_commen);
			exitLayout = (LinearLayout) findViewById(R.id.menu_exit);
			linkageLayout = (LinearLayout) findViewById(R.id.menu_linkage);
			changeIconLayout = (LinearLayout) findViewById(R.id.menu_change_icon);
			commonText = (TextView) findViewById(R.id.text_common);
			switchLayout = (LinearLayout) findViewById(R.id.menu_switch);
			renameLayout.setOnClickListener(this);
			commonLayout.setOnClickListener(this);
			exitLayout.setOnClickListener(this);
			linkageLayout.setOnClickListener(this);
			changeIconLayout.setOnClickListener(this);
			switchLayout.setOnClickListener(this);
		} else if (type == 255) {
			timeLayout = (LinearLayout) findViewById(R.id.menu_time);
			deviceLayout = (LinearLayout) findViewById(R.id.menu_device);
			weekLayout = (LinearLayout) findViewById(R.id.menu_week);
			timeLayout.setOnClickListener(this);
			deviceLayout.setOnClickListener(this);
			weekLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onHide() {
		if (type == 254) {
			if (supportsLinkage) {
				switchLayout.setVisibility(View.VISIBLE);
			} else {
				switchLayout.setVisibility(View.GONE);
			}
			// A Property record always shows the cancel label. Its value also replaces the record
			// extra in this activity's intent, and the rename and change-icon actions forward that
			// intent, so they receive the value rather than the Property.
			if (record instanceof Property) {
				commonLayout.setVisibility(View.VISIBLE);
				commonText.setText(smartService.getResources().getString(R.string.common_cancle));
				Object v = ((Property) record).getValue();
				getIntent().putExtra(IntentKey.record.getKeyName(), (Serializable) v);
			} else {
				if (!hasId) {
					commonLayout.setVisibility(View.GONE);
				} else {
					String key = null;
					if (record instanceof ElementView) {
						ElementView ev = (ElementView) record;
						try {
							// An epid in the error range hides rename, linkage and change icon. An
							// epid that is not a number throws; the exception is printed and the
							// rows stay visible.
							if (CommandUtils.isInErrorRange(Integer.parseInt(ev.getEpid()))) {
								renameLayout.setVisibility(View.GONE);
								linkageLayout.setVisibility(View.GONE);
								changeIconLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Each record kind has its own key: element views join epid, oid and
						// value; elements use the epid; scenes join the terminal id with the
						// scene id.
						key = CommandUtils.joinThreeKeys(((ElementView) record).getEpid(),
								((ElementView) record).getOid(), ((ElementView) record).getCommand().getValue());
					} else if (record instanceof Element) {
						key = ((Element) record).getEpid();
					} else if (record instanceof Scene) {
						key = CommandUtils.joinKey(id, ((Scene) record).getId());
					}
					// The label reads cancel when the setting for this key is enabled, and reads
					// the plain common text otherwise.
					if (smartService.isSettingEnabled(key)) {
						commonText.setText(smartService.getResources().getString(R.string.common_cancle));
					} else {
						commonText.setText(smartService.getResources().getString(R.string.common));
					}
				}

			}
			// This runs after the branches above, so it sets the final linkage visibility for
			// every record, including one whose rows were hidden for the error range.
			if (record instanceof ElementView && SmartHomeManager.loaded) {
				linkageLayout.setVisibility(View.VISIBLE);
			} else {
				linkageLayout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_bak:
		case R.id.menu_exit:
			finish();
			break;
		case R.id.menu_switch:
			// Switch differs from exit only in setting RESULT_OK before it finishes.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.menu_linkage:
			if (record instanceof ElementView) {
				// The linkage list opens only when the service returns an element for this
				// terminal id and epid. The menu finishes either way.
				Element currentElem = smartService.getDeviceStatusInfo(id, ((ElementView) record).getEpid());
				if (currentElem != null) {
					Intent intent = new Intent(getApplicationContext(), SensorLinkageList.class);
					intent.putExtra(IntentKey.linkageType.getKeyName(), 255);
					intent.putExtra(IntentKey.did.getKeyName(), currentDescription);
					intent.putExtra(IntentKey.nid.getKeyName(), currentName);
					intent.putExtra(IntentKey.subDid.getKeyName(), ((ElementView) record).getEpid());
					intent.putExtra(IntentKey.record.getKeyName(), currentElem);
					startActivity(intent);
				}
			}
			finish();
			break;
		case R.id.menu_rename: {
			// The incoming intent is reused with all its extras and pointed at the rename screen,
			// and its type extra is overwritten with 255.
			Intent intent = getIntent();
			intent.setClass(getApplicationContext(), RenameActivity.class);
			intent.putExtra(IntentKey.type.getKeyName(), 255);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.menu_change_icon:
			// 更换图标
			Intent intent = getIntent();
			intent.setClass(getApplicationContext(), ChangeIconBottomMenuActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_commen:
			if (smartService != null && record != null) {
				// Sends the inherited currentName and currentDescription, the terminal id and the
				// record to updateElem. With no service or no record nothing is sent, but the menu
				// still finishes.
				smartService.updateElem(currentName, currentDescription, id, record);
			}

			finish();
			break;
		case R.id.menu_time:
			// The three picker rows return the type codes 1, 2 and 3 for time, week and device.
			Intent intentTime = new Intent();
			intentTime.putExtra(IntentKey.type.getKeyName(), 1);
			setResult(RESULT_OK, intentTime);
			finish();
			break;
		case R.id.menu_week:
			Intent intentWeek = new Intent();
			intentWeek.putExtra(IntentKey.type.getKeyName(), 2);
			setResult(RESULT_OK, intentWeek);
			finish();
			break;
		case R.id.menu_device:
			Intent intentDevice = new Intent();
			intentDevice.putExtra(IntentKey.type.getKeyName(), 3);
			setResult(RESULT_OK, intentDevice);
			finish();
			break;
		}

	}
}
