package com.sn.shome.app.activity.eventOld;

import android.os.Message;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.EventDeleteAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The older event list: the timed events (ScheduledTask) of the selected gateway, each with a
 * delete button. A timed event's tid is its event's epid, so a delete removes that event; the list
 * is then asked for again.
 */
public class EventSettingActivity extends BaseActivity implements EventDeleteAdapter.ItemDeleteListener,
		SmartCallbacks.SceneListener, SmartCallbacks.ProjectListener {

	private static final int LIST = 1;
	private static final int CHANGED = 2;
	private static final int FAILED = 3;

	private String homeId;
	private String deviceId;
	private List events = new ArrayList();
	private EventDeleteAdapter adapter;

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
		adapter = new EventDeleteAdapter(events, getApplicationContext(), this);
		listView.setAdapter(adapter);
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void onHide() {
		setPageTitle(getString(R.string.event_setting));
		setLogoMode(false);
		refresh();
	}

	private void refresh() {
		showSubmitFailure(smartService.requestSchedules(homeId, deviceId));
	}

	@Override
	public void onDelete(int position) {
		if(position >= 0 && position < events.size()) {
			ScheduledTask task = (ScheduledTask) events.get(position);
			showSubmitFailure(smartService.deleteEvent(homeId, deviceId, task.getTid()));
		}
	}

	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case LIST:
			events.clear();
			if(msg.obj != null) {
				events.addAll((List) msg.obj);
			}
			adapter.notifyDataSetChanged();
			break;
		case CHANGED:
			refresh();
			break;
		case FAILED:
			if(msg.obj != null) {
				showMessage((String) msg.obj);
			}
			break;
		}
	}

	private void post(int what, Object obj) {
		Message msg = getHandler().obtainMessage(what);
		msg.obj = obj;
		msg.sendToTarget();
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
