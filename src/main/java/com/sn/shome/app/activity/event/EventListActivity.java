/*
 * Shows the linkage events of the currently selected device, each with an on/off switch. isReady
 * takes the home and device ids, onShow builds the list and registers for dispatcher callbacks,
 * and onHide requests the event list and the element states. Each callback only posts a numbered
 * message to the activity's handler, and handleMessage applies it to the list or the dialogs. A
 * long press asks for delete confirmation. A confirmed delete shows progress until a removal or
 * failure message arrives, and a removal also reloads through onHide.
 */
package com.sn.shome.app.activity.event;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.EventSwitchAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.DeviceTypeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联动列表 .
 *
 */
public class EventListActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SmartCallbacks.UIElemsListener, SmartCallbacks.ProjectListener
{

	/**
	 * Identify the selected device; isReady fills them, and every request, delete and detail
	 * launch on this page sends both.
	 */
	String homeId;
	String deviceId;	
	
	/**
	 * Shown while a delete request is pending and dismissed by message 5 or 6.
	 */
	private LoadingDialog progressDialog;
	private PromptDialog deleteDialog;
	
	/**
	 * The same list instance is handed to the adapter, so it must be edited in place and never
	 * replaced.
	 */
	private List events = new ArrayList();
	private EventSwitchAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Set by a long press and read by the delete confirmation, which does nothing while it is
	 * null.
	 */
	private Action selectedEvent = null;
	
	/**
	 * Accumulates element states across replies; entries are added or overwritten, never removed.
	 */
	private Map statusMap = new HashMap();
	
	/**
	 * If construction throws, the field stays null and showProgress and hideProgress skip it.
	 */
	private void initProgressDialog() {
		try {
			progressDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
			progressDialog.setMessageResource(R.string.processing);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * On failure deleteDialog stays null, and showDeleteDialog then does nothing.
	 */
	private void initDeleteDialog() {
		try {
			deleteDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
			deleteDialog.setTitle(R.string.delete);
			deleteDialog.setMessageRes(R.string.ns_task_point_delete_prompt_msg);
			deleteDialog.setListener(new DeleteConfirmListener());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	@Override
	public void handleMessage(Message msg) {
		
		// Message codes: 1 refills the list, 7 reapplies states, 2 and 4 show text, 3 reloads, 5
		// reloads and ends progress, and 6 shows text and ends progress.
		switch(msg.what) {
		case 7:
			adapter.setStateMap(statusMap);
			adapter.notifyDataSetChanged();
			break;
			
		case 2:			
			showMessage((String)msg.obj);
			break;
		case 1:
			// The field is cleared and refilled rather than reassigned because it is the list
			// handed to the adapter in onShow.
			List events = (List)msg.obj;
			this.events.clear();
			this.events.addAll(events);
			adapter.setStateMap(statusMap);
			adapter.notifyDataSetChanged();
			break;
			
		// A toggle result re-requests events and states so the switches reflect the device.
		case 3:			
			onHide();
			break;
		case 4:
			showMessage((String)msg.obj);
			break;			
			
		// After a removal the list is reloaded and the delete progress dialog is closed.
		case 5:
			onHide();
			hideProgress();
			break;
			
		// A per-device result also closes the progress dialog that a delete may have opened.
		case 6:
			showMessage((String)msg.obj);
			hideProgress();
			break;
		}
		
	}

	@Override
	public void onProjectResult(String nid, String msg) {
		Message _msg = getHandler().obtainMessage(2);
		_msg.obj = msg;
		_msg.sendToTarget();		
	}

	@Override
	public void onProjectResultWithId(String nid, String did, String msg) {
		Message _msg = getHandler().obtainMessage(6);
		_msg.obj = msg;
		_msg.sendToTarget();
	}

	@Override
	public void onProjectFlagResult(String nid, String did, String msg, boolean flag) {	
		Message _msg = getHandler().obtainMessage(4);
		_msg.obj = msg;
		_msg.sendToTarget();
	}

	@Override
	public void onProjectToggled(String nid, String did, boolean enabled) {
		getHandler().obtainMessage(3).sendToTarget();
	}

	@Override
	public void onProjectList(String nid, List list) {
		Message msg = getHandler().obtainMessage(1);
		msg.obj = list;
		msg.sendToTarget();
	}

	@Override
	public void onProjectRemoved(String nid, String did) {
		getHandler().obtainMessage(5).sendToTarget();
	}
	
	/**
	 * Without a selected device the page shows an error and ends (returns true).
	 */
	@Override
	public boolean isReady() {
		// Both ids are copied from the current record, and returning false lets the page continue.
		DeviceRecord dr = SmartHomeManager.getInstance(getApplicationContext()).getCurrentRecord();
				
		if(dr != null) {
			this.homeId = dr.nid;
			this.deviceId = dr.did;
		}
		else {
			showMessageRes(R.string.params_error);
			return true;
		}
		
		return false;	
	}
	
	
	/**
	 * Field initializers run before onShow, so this is set when the adapter is built.
	 */
	private EventSwitchAdapter.SwitchListener adapterListener = new EventListToggleListener(this);
	
	@Override
	public int getState() {
		return R.layout.activity_event_setting;
	}
	
	@Override
	public void onShow() {
		listView = (ListView)findViewById(R.id.list_event);
		adapter = new EventSwitchAdapter(events, getApplicationContext(), adapterListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		setPageTitle(getResources().getString(R.string.event_setting));
		
		setLogoMode(false);	
		
		// Registration must be matched by the unregister in onDestroy, or callbacks keep reaching
		// a dead activity.
		EventDispatcher2.getInstance().registerListener(this);
		
		// The dialogs are built here, after the layout, so they are null before onShow runs.
		initDeleteDialog();
		initProgressDialog();
	}

	@Override
	public void onHide() {
		
		// Both requests are sent whatever the first one returns. Their replies arrive as
		// onProjectList and onUIElemsStateSuccess.
		int result = smartService.requestEvents(homeId, deviceId);
		showSubmitFailure(result);
		
		result = smartService.requestElemsState(homeId, deviceId, null, null, "36865");		
		showSubmitFailure(result);
		
	}
	
	
	/**
	 * 显示进度对话框
	 */
	protected void showProgress() {		
		if(progressDialog != null) {
			progressDialog.show();			
		}
	}
	
	/**
	 * 隐藏进度对话框
	 */
	protected void hideProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	protected void showDeleteDialog() {
		if(deleteDialog != null) {
			deleteDialog.show();
		}
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_actionbar, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The tapped event is passed with type 3 and must be Serializable for putExtra.
		Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
		intent.putExtra(IntentKey.type.getKeyName(), 3);
		intent.putExtra(IntentKey.nid.getKeyName(), homeId);
		intent.putExtra(IntentKey.did.getKeyName(), deviceId);
		intent.putExtra(IntentKey.record.getKeyName(), (Serializable)events.get(position));		
		startActivity(intent);	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Guards against positions outside the event list before reading the element.
		if(position >= 0 && position < events.size()) {
			selectedEvent = (Action)events.get(position);
			showDeleteDialog();
		}
		
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_add :	
			Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
			intent.putExtra(IntentKey.type.getKeyName(), 1);
			intent.putExtra(IntentKey.nid.getKeyName(), homeId);
			intent.putExtra(IntentKey.did.getKeyName(), deviceId);
			startActivity(intent);	
			break;
			
		// Every item other than add, including the home button, closes the page.
		default :
			finish();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String epid,
			String oid, String msg) {
	}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String epid,
			String oid, Map data, boolean flag) {
		// Only replies without epid or oid and with flag false are merged. Other replies are
		// ignored here.
		if(oid == null && epid == null && !flag) {
			statusMap.putAll(data);
			getHandler().sendEmptyMessage(7);
		}
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String epid,
			String oid, String status, String extra, String protocolType,
			String msg) {
	

	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String epid,
			String oid, String status, String protocolType, String timestamp) {
	}
	
	/**
	 * Handles the delete prompt. Only the right button sends a delete, and the other buttons just
	 * dismiss.
	 */
	private class DeleteConfirmListener implements PromptDialog.PromptListener {

		@Override
		public void onPromPtAllowOnBackClick(Dialog dialog, Object data) {
			dialog.dismiss();
		}

		@Override
		public void onPromPtCheckedChanged(Dialog dialog, boolean isChecked) {
						
		}

		@Override
		public void onPromPtLeftBtnClick(Dialog dialog, Object data) {
			dialog.dismiss();
		}

		@Override
		public void onPromPtRightBtnClick(Dialog dialog, Object data) {
			dialog.dismiss();
			if(smartService != null && selectedEvent != null) {
				int ret = smartService.deleteEvent(homeId, deviceId, selectedEvent.getEpid());
				// A return that isDeviceType rejects counts as submitted and shows progress until
				// message 5 or 6. Otherwise the code goes to showSubmitFailure.
				if(!DeviceTypeUtils.isDeviceType(ret)) {
					showProgress();
				}
				else {
					showSubmitFailure(ret);
				}
				
			}
		}
		
	}
}
