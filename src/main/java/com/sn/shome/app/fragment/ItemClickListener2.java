/*
 * Routes taps on the IPC page. The search key starts a sub-device search for admins. Each
 * RosterOperation either opens the account dialog, adds the device directly, or starts configuring
 * an unsynced sub-device.
 */
package com.sn.shome.app.fragment;

import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.activity.ipc.IpcPageAdapter;
import com.sn.shome.lib.entity.RosterOperation;
import com.sn.shome.lib.utils.DeviceTypeUtils;

class ItemClickListener2 implements IpcPageAdapter.OnItemClickListener {
	final IpcHomeFragment fragment;

	ItemClickListener2(IpcHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, int position, Object value) {
		if (!fragment.canClick()) {
			return;
		}
		if (value != null) {
			if (value instanceof String) {
				String key = (String) value;
				if (key.equals("search")) {// 点击了搜索按钮
					// 判断是不是主人
					if (fragment.isAdmin) {
						// 搜索子设备
						int result = fragment.mService.searchDevices(fragment.nodeId, fragment.deviceId, fragment.homeId);
						if (!DeviceTypeUtils.isDeviceType(result)) {// 说明搜索允许
							fragment.updateViewState(2);
						} else {
							fragment.showErrorCode(result);
						}
					} else {
						fragment.showToastMsg(R.string.ipc_settings_is_not_owned);
					}
				}
			} else if (value instanceof RosterOperation) {
				RosterOperation operation = (RosterOperation) value;
				// Entries in the BeReset state ignore taps.
				if (operation.operation == RosterOperation.OperationType.BeReset) {
					return;
				}
				// Synced entries add the device, asking for an account first when enabled;
				// unsynced entries are configured instead.
				if (operation.synced) {
					if (operation.enabled) {
						fragment.showAccountDialog(operation);
					} else {
						fragment.addDevice(operation.key, null, null);
					}
				} else {
					if (fragment.mService != null) {
						// The searching UI, pendingSubDid and searching are set only when the
						// config call is allowed, and IpcHomeHandler codes 238 to 240 read them
						// later. showErrorCode runs for every result.
						int result = fragment.mService.configSubDevice(fragment.nodeId, fragment.deviceId, fragment.homeId, operation.key);
						if (!DeviceTypeUtils.isDeviceType(result)) {
							fragment.startSearching();
							fragment.pendingSubDid = operation.key;
							fragment.searching = true;
						}
						fragment.showErrorCode(result);
					}
				}
			}
		}
	}
}
