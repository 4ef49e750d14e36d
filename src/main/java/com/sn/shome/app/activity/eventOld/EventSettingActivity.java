package com.sn.shome.app.activity.eventOld;

import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.EventDeleteAdapter;
import com.sn.shome.app.base.GatewayListActivity;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;

import java.util.List;

/**
 * The older event list: the timed events (ScheduledTask) of the selected gateway, each with a
 * delete button. A timed event's tid is its event's epid, so a delete removes that event; the list
 * is then asked for again.
 */
public class EventSettingActivity extends GatewayListActivity implements EventDeleteAdapter.ItemDeleteListener,
		SmartCallbacks.SceneListener, SmartCallbacks.ProjectListener {

	private String homeId;
	private String deviceId;

	@Override
	public boolean isReady() {
		DeviceRecord dr = SmartHomeManager.getInstance(getApplicationContext()).getCurrentRecord();
		if(dr == null) {
			showMessageRes(R.string.params_error);
			return true;
		}
		homeId = dr.nid;
		deviceId = dr.did;
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_event_setting_old;
	}

	@Override
	public void onShow() {
		ListView listView = (ListView) findViewById(R.id.list_event);
		adapter = new EventDeleteAdapter(items, getApplicationContext(), this);
		listView.setAdapter(adapter);
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void onHide() {
		setPageTitle(getString(R.string.event_setting));
		setLogoMode(false);
		refresh();
	}

	@Override
	protected void refresh() {
		showSubmitFailure(smartService.requestSchedules(homeId, deviceId));
	}

	@Override
	public void onDelete(int position) {
		if(position >= 0 && position < items.size()) {
			ScheduledTask task = (ScheduledTask) items.get(position);
			showSubmitFailure(smartService.deleteEvent(homeId, deviceId, task.getTid()));
		}
	}

	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onSceneList(String did, String id, List list) {
		if(deviceId.equalsIgnoreCase(did)) {
			post(LIST, list);
		}
	}

	@Override
	public void onSceneResultWithId(String did, String id, String error) {
		post(FAILED, error);
	}

	@Override
	public void onSceneResult(String did, String name) {
		post(CHANGED, null);
	}

	@Override
	public void onSceneFailed(String did, String id, String msg) {
		post(FAILED, msg);
	}

	@Override
	public void onProjectRemoved(String did, String epid) {
		post(CHANGED, null);
	}

	@Override
	public void onProjectResultWithId(String did, String epid, String error) {
		post(FAILED, error);
	}

	@Override
	public void onProjectToggled(String did, String epid, boolean isOpen) {
	}

	@Override
	public void onProjectResult(String did, String error) {
	}

	@Override
	public void onProjectList(String did, List projects) {
	}

	@Override
	public void onProjectFlagResult(String did, String epid, String error, boolean isOpen) {
	}
}
