/*
 * Applies IPC home-screen events to IpcHomeFragment on the handler's thread, chosen by message
 * code. Codes 238 to 240 end a sub-device search. Each stops searching, then, only while the
 * searching flag is still set, shows a toast, clears the flag and returns the view to state 1, so
 * a result that arrives after the flag is cleared changes nothing visible. The other codes update
 * device names, states, records and pages, or replace the device list.
 */
package com.sn.shome.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.utils.DeviceTypeUtils;

import java.util.List;

/**
 * ipc主页消息处理器
 */
class IpcHomeHandler extends Handler {
	final IpcHomeFragment fragment;

	IpcHomeHandler(IpcHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 237: {
			if (msg.obj != null) {
				// obj must be a Boolean here; a null obj leaves the connection state unchanged.
				fragment.setConnected((Boolean) msg.obj);
			}
			break;
		}
		case 238:
			fragment.stopSearching();
			// Removing pending 238 messages drops any second timeout already queued.
			fragment.handler.removeMessages(238);
			if (fragment.searching) {
				fragment.showToastMsg(R.string.ipc_set_timeout);
				fragment.searching = false;
				fragment.updateViewState(1);
			}
			break;
		case 239:
			fragment.stopSearching();
			if (fragment.searching) {
				fragment.showToastMsg((String) msg.obj);
				fragment.searching = false;
				fragment.updateViewState(1);
			}
			break;
		case 240:
			fragment.stopSearching();
			if (fragment.searching) {
				fragment.showToastMsg(R.string.success_conf_setting);
				// pendingSubDid is the key ItemClickListener2 stored when the search began. Its
				// page is dropped and the device list reloaded before the flag clears.
				fragment.removePageById(fragment.pendingSubDid);
				fragment.updateViewState(1);
				fragment.reloadDevices(false);
				fragment.searching = false;
			}
			break;
		case 241: {
			fragment.updateViewState(1);
			if (msg.obj != null) {
				List operations = (List) msg.obj;
				fragment.refreshPages(operations);
			}
			break;
		}
		case 242: {
			fragment.mService.queryIpcList();
			fragment.updateViewState(1);
			fragment.showToastMsg((String) msg.obj);
			break;
		}
		case 243:
			if (fragment.mService != null) {
				int result = fragment.mService.requestAdminCheck(fragment.nodeId, fragment.deviceId, fragment.homeId);
				// A result for which isDeviceType is true resets the view to state 1.
				// showErrorCode reports the code in either case.
				if (DeviceTypeUtils.isDeviceType(result)) {
					fragment.updateViewState(1);
				}
				fragment.showErrorCode(result);
			}
			break;
		case 244: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null && bundle.containsKey("subDid")) {
				// auto is optional and passed as null when the bundle lacks it; subDid is required
				// for any update.
				String auto = bundle.containsKey("auto") ? bundle.getString("auto") : null;
				String subDid = bundle.getString("subDid");
				DeviceConfig.RecordState state = (DeviceConfig.RecordState) msg.obj;
				fragment.updateDeviceInfoWithName(subDid, state, auto);
			}
			break;
		}
		case 245: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null && bundle.containsKey("subDid")) {
				// The Boolean maps to recording when true and to none when false.
				boolean recording = (Boolean) msg.obj;
				String subDid = bundle.getString("subDid");
				if (recording) {
					fragment.updateDeviceInfo(subDid, DeviceConfig.RecordState.recording);
				} else {
					fragment.updateDeviceInfo(subDid, DeviceConfig.RecordState.none);
				}
			}
			break;
		}
		case 246: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null && bundle.containsKey("subDid")) {
				String subDid = bundle.getString("subDid");
				DeviceConfig defence = (DeviceConfig) msg.obj;
				fragment.updateDeviceDetail(subDid, defence);
			}
			break;
		}
		case 248: {
			if (msg.obj != null) {
				fragment.reloadDevices(false);
			}
			break;
		}
		case 249: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null && bundle.containsKey("subDid")) {
				Device2.UpgradeState state = (Device2.UpgradeState) msg.obj;
				String subDid = bundle.getString("subDid");
				fragment.updateDeviceStatus(subDid, state);
			}
			break;
		}
		case 250: {
			if (msg.obj != null) {
				String did = (String) msg.obj;
				// The list reloads only when removeDevice reports true.
				if (fragment.removeDevice(did)) {
					fragment.reloadDevices(false);
				}
			}
			break;
		}
		case 251: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null && bundle.containsKey("name")) {
				String did = (String) msg.obj;
				String name = bundle.getString("name");
				// Codes 251 and 252 both rename a device. The last argument is true for a value
				// from the name key and false for one from the nick key.
				fragment.updateDeviceName(did, name, true);
			}
			break;
		}
		case 252: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null && bundle.containsKey("nick")) {
				String did = (String) msg.obj;
				String name = bundle.getString("nick");
				fragment.updateDeviceName(did, name, false);
			}
			break;
		}
		case 253: {
			if (msg.obj != null) {
				String did = (String) msg.obj;
				// Drops the adapter's cached bitmap for this device id.
				fragment.deviceAdapter.removeCachedBitmap(did);
			}
			break;
		}
		case 254: {
			fragment.showToastMsg((String) msg.obj);
			break;
		}
		case 255: {
			// While searching is set, incoming device lists are dropped, and the empty-list hint
			// is not updated either.
			if (!fragment.searching) {
				// 显示子设备列表
				if (msg.obj != null) {
					List list = (List) msg.obj;
					// The list is copied into devices before filterOnlineDevices runs, so the
					// filter works on the fragment's shared list and the adapter receives the
					// filtered result.
					fragment.devices.clear();
					fragment.devices.addAll(list);
					fragment.filterOnlineDevices();
					// 通知数据变更
					fragment.deviceAdapter.setItems(fragment.devices);
				}
				// 显示列表空空提示
				fragment.updateListVisibility(fragment.deviceAdapter.getCount());
			}
			break;
		}
		default:
			break;
		}
	}
}
