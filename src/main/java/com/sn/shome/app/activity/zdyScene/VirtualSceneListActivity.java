package com.sn.shome.app.activity.zdyScene;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.VirtualSceneAdapter;
import com.sn.shome.app.base.GatewayListActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;

import java.util.List;

/**
 * The custom scenes of the gateway. A tap opens the scene, a long press
 * asks to delete it. The list is asked for again whenever the screen comes back.
 */
public class VirtualSceneListActivity extends GatewayListActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SmartCallbacks.SensorValueListener {

	private PromptDialog deleteDialog;
	private FloorArea selectedScene;

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_virtual_scene_list;
	}

	@Override
	public void onShow() {
		ListView listView = (ListView) findViewById(R.id.scene_list);
		adapter = new VirtualSceneAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		deleteDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
		deleteDialog.setTitle(R.string.delete);
		deleteDialog.setMessageRes(R.string.scene_del_prompt);
		deleteDialog.setListener(new DeleteListener());
	}

	@Override
	public void onHide() {
		setPageTitle(getString(R.string.scene_user_def));
		setLogoMode(false);
		EventDispatcher2.getInstance().registerListener(this);
		refresh();
	}

	@Override
	protected void refresh() {
		showSubmitFailure(smartService.requestVirtualElems(userName, userKey));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refresh();
	}

	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, VirtualSceneActivity.class);
		intent.putExtra(IntentKey.record.getKeyName(), (FloorArea) items.get(position));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedScene = (FloorArea) items.get(position);
		deleteDialog.show();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSensorList(String did, List list) {
		post(LIST, list);
	}

	@Override
	public void onSensorRemoved(String nid, String id) {
		post(CHANGED, null);
	}

	@Override
	public void onSensorValue(String nid, FloorArea value) {
		post(CHANGED, null);
	}

	@Override
	public void onSensorChanged(String nid, FloorArea area, String id) {
		post(CHANGED, null);
	}

	@Override
	public void onSensorString(String nid, String error) {
		post(FAILED, error);
	}

	@Override
	public void onSensorStringWithTag(String nid, String id, String error) {
		post(FAILED, error);
	}

	@Override
	public void onSensorAdded(String nid, FloorArea area, String error) {
	}

	@Override
	public void onSensorUpdated(String nid, FloorArea area, String error) {
	}

	private class DeleteListener implements PromptDialog.PromptListener {
		@Override
		public void onPromPtLeftBtnClick(Dialog dialog, Object tag) {
			dialog.dismiss();
		}

		@Override
		public void onPromPtRightBtnClick(Dialog dialog, Object tag) {
			dialog.dismiss();
			if(selectedScene != null) {
				// The scene's epid names it on the gateway.
				showSubmitFailure(smartService.checkGroupState(userName, userKey, selectedScene.getEpId()));
			}
		}

		@Override
		public void onPromPtAllowOnBackClick(Dialog dialog, Object tag) {
			dialog.dismiss();
		}

		@Override
		public void onPromPtCheckedChanged(Dialog dialog, boolean checked) {
		}
	}
}
