/*
 * Shows the scenes of one device in a draggable grid and lets the user apply or edit them.
 * initBundle reads the area id, type and device id, which the other methods use as filters.
 * addListener and removeListener register the fragment with EventDispatcher2 for result and timer
 * callbacks. requestInfo asks the service for the device's scenes. Timer lists that match this
 * area and device are posted as message 255 to ListUpdateHandler, which passes them to setListData
 * on the handler's thread. A click applies the scene's items, and a long click opens
 * BottomMenuActivity with that scene.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.adapter.DeviceItemBinder;
import com.sn.shome.app.base.DragGridFragment;
import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.callback.SmartCallbacks;

import java.util.List;

public class DeviceListFragment extends DragGridFragment implements SmartCallbacks.ResultListener, SmartCallbacks.TimerListener {
	protected String  areaId;
	protected String  type;
	protected String  deviceId;

	/**
	 * Callbacks never touch the grid themselves; they hand their lists to this handler so
	 * setListData runs on the handler's thread.
	 */
	private Handler   handler = new ListUpdateHandler(this);

	@Override
	protected GridAdapter createAdapter(GridAdapter old, List datas) {
		// The old adapter is ignored, and a fresh DeviceItemBinder wraps the new data each time.
		return new DeviceItemBinder(mContext, datas);
	}

	protected void onItemSelected(View view, int position, Scene data) {
		// When canClick returns false, the click is dropped and no scene is applied.
		if (!canClick()) {
			return;
		}
		// A null service or a null scene skips the request with no feedback to the user.
		if (mService != null && data != null) {
			mService.applyScene(mNid, mDid, areaId, data.getItems());
		}
	}

	@Override
	protected void onItemClick(View view, int position, Object data) {
		// The cast assumes every grid item is a Scene; any other type throws ClassCastException.
		onItemSelected(view, position, (Scene) data);
	}

	@Override
	public void addListener() {
		com.sn.shome.lib.service.callback.EventDispatcher2.getInstance().registerListener(this);
	}

	protected void openDetail(View view, int position, Scene data) {
		// 打开模式的编辑界面
		Intent intent = new Intent(getActivity(), BottomMenuActivity.class);
		intent.putExtra(IntentKey.record.getKeyName(), data);
		// Passes deviceId under the id key, whereas SceneGridFragment passes its areaId there.
		intent.putExtra(IntentKey.id.getKeyName(), deviceId);
		intent.putExtra(IntentKey.type.getKeyName(), 255);
		startActivity(intent);
	}

	@Override
	protected void onItemLongClick(View view, int position, Object data) {
		openDetail(view, position, (Scene) data);
	}

	@Override
	public void onTimerList(String nid, String did, String area, String id, List list) {
		// 检查纪律是不是自己的
		if (!StringUtil.isEqualNullable(area, areaId) || !StringUtil.isEqualNullable(deviceId, id)) {
			return;
		}
		// Both the area and the id must match this fragment's areaId and deviceId. For example, a
		// list for the right area but another device returns early. The list travels as the obj of
		// message 255, which is the code ListUpdateHandler acts on.
		Message message = handler.obtainMessage(255);
		message.obj = list;
		message.sendToTarget();
	}

	@Override
	public void onElemIconFailure(String nid, String did, String area, String id) {}

	@Override
	public void onElemIconChanged(String nid, String did, String area, String id, String info) {
		// A null area reloads unconditionally; otherwise the area argument is compared with
		// deviceId before requestInfo.
		if (area == null) {
			requestInfo();
		} else if (StringUtil.isEqualNullable(area, deviceId)) {
			requestInfo();
		}
	}

	@Override
	public void onElemNicknameChanged(String nid, String did, String area, String id) {
		// A null nid reloads unconditionally; otherwise nid is compared with deviceId before
		// requestInfo.
		if (nid == null) {
			requestInfo();
		} else if (StringUtil.isEqualNullable(nid, deviceId)) {
			requestInfo();
		}
	}

	@Override
	public void onElemNicknameFailure(String nid, String did, String area, String id, String error) {}

	@Override
	public void onSceneNicknameError(String nid, String did, String area, String id, String error) {}

	@Override
	public void onSceneIconFailure(String nid, String did, String area, String id, String error) {}

	@Override
	public void initBundle(Bundle bundle) {
		super.initBundle(bundle);
		// A null bundle leaves all three fields unchanged. A missing key leaves its field at its
		// previous value, which is null on first use.
		if (bundle != null) {
			if (bundle.containsKey(IntentKey.type.getKeyName())) {
				this.type = bundle.getString(IntentKey.type.getKeyName());
			}
			// 初始化场景id
			if (bundle.containsKey(IntentKey.areaId.getKeyName())) {
				areaId = bundle.getString(IntentKey.areaId.getKeyName());
			}
			// 初始化id
			if (bundle.containsKey(IntentKey.id.getKeyName())) {
				deviceId = bundle.getString(IntentKey.id.getKeyName());
			}
		}
	}

	@Override
	public void initUIData() {}

	@Override
	public void removeListener() {
		com.sn.shome.lib.service.callback.EventDispatcher2.getInstance().unregisterListener(this);
		// Dropping pending messages after unregistering keeps lists already queued from reaching
		// setListData once the listener is removed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void requestInfo() {
		// Without a service nothing is requested, and the grid keeps its current data.
		if (mService != null) {
			this.mService.requestDeviceScenes(mNid, mDid, this.areaId, this.deviceId);
		}
	}

}
