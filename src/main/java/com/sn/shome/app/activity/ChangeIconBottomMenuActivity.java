package com.sn.shome.app.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.utils.IconResolver;

import java.io.Serializable;

/**
 * 更换图标菜单: BottomMenuActivity hands on its intent (record, id). "Select icon" opens
 * SelectIconResActivity with the icon set that fits the record (1 area, 2 scene/command,
 * 3 element type), and the chosen icon is stored on the record.
 */
public class ChangeIconBottomMenuActivity extends BaseActivity2 implements View.OnClickListener {

	private static final int REQUEST_ICON = 1;

	private Serializable record = null;
	// 所属终端id
	private String id = null;
	private int iconType = 0;

	@Override
	public boolean isReady() {
		record = getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		id = getIntent().getStringExtra(IntentKey.id.getKeyName());
		if (record instanceof AreaDetail) {
			iconType = 1;
		} else if (record instanceof Scene || record instanceof ElementView) {
			iconType = 2;
		} else if (record instanceof Element || record instanceof String) {
			iconType = 3;
		} else {
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_menu_bottom_change_icon;
	}

	@Override
	public void onShow() {
		findViewById(R.id.menu_bak).setOnClickListener(this);
		findViewById(R.id.menu_select_icon).setOnClickListener(this);
		findViewById(R.id.menu_exit).setOnClickListener(this);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_select_icon:
			Intent intent = new Intent(getApplicationContext(), SelectIconResActivity.class);
			intent.putExtra(IntentKey.type.getKeyName(), iconType);
			startActivityForResult(intent, REQUEST_ICON);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ICON && resultCode == RESULT_OK && data != null) {
			String value = data.getStringExtra(IntentKey.value.getKeyName());
			if (value != null) {
				saveIcon(value);
			}
			finish();
		}
	}

	private void saveIcon(String value) {
		SmartHomeManager manager = SmartHomeManager.getInstance(getApplicationContext());
		if (record instanceof AreaDetail) {
			manager.setGroupIcon(((AreaDetail) record).getId(), null, IconResolver.getAreaIconName(value));
		} else if (record instanceof Scene) {
			manager.setElemIcon(id, ((Scene) record).getId(), null, IconResolver.getSceneIconName(value));
		} else if (record instanceof ElementView) {
			ElementView view = (ElementView) record;
			manager.setEtypeIcon(id, view.getEpid(), view.getCommand().getValue(), null, IconResolver.getSceneIconName(value));
		} else if (record instanceof Element) {
			manager.setElemIconValue(((Element) record).getEpid(), null, IconResolver.getElemIconName(value));
		} else if (record instanceof String) {
			manager.updateDeviceRecordPair((String) record, null, IconResolver.getElemIconName(value));
		}
	}
}
