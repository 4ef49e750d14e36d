/*
 * Lists the linkage entries (ManagedSensor records) of one sub-device and opens SensorLinkageWire
 * to add or edit one. isReady reads the mode linkageType and the ids from the intent, onShow
 * registers with ListenerHub and builds the views, and onHide starts a LinkageQueryThread refresh.
 * Listener callbacks load each sensor's location and status on the calling thread, then post the
 * result to linkageListHandler, whose messages update the shared linkages list and its adapter.
 * onDestroy unregisters and drops queued messages.
 */
package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the linkages of one sub-device. Listener callbacks are filtered by did and, where given,
 * by subDid or productType, and results are posted to linkageListHandler.
 */
public class SensorLinkageList extends BaseActivity implements View.OnClickListener
															, AdapterView.OnItemClickListener
															, Listeners.DeviceCommandListener
															, Listeners.DataListener
															, Listeners.EventListener
															, Listeners.DeviceEventListener
															{
	
	static final String TAG = SensorLinkageList.class.getCanonicalName();

	private ListView linkageList;
	
	LinkageListAdapter linkageAdapter;
	/**
	 * Backing list shared with linkageAdapter; any change must be followed by
	 * notifyDataSetChanged, as replaceLinkage does.
	 */
	List linkages;
	
	private View emptyView;
	
	View addButtonLayout;
	private LinearLayout addItemButton;
	
	private TextView emptyText;
	
	String nid;
	String did;
	/**
	 * Mode read from the intent, DO_REMOVE by default or SENSOR_REMOVED. It decides which intent
	 * extras are read and which callbacks are acted on.
	 */
	int linkageType;
	String subDid;
	private String type;
	private String productType;
	/**
	 * Element for the sub-device. In SENSOR_REMOVED mode it comes from the intent; otherwise it is
	 * looked up on the first click, then reused.
	 */
	private Element linkageRecord = null;
	private ElementView elementView = null;
	private ListenerHub deviceManager = ListenerHub.getInstance();
	
	boolean scrolling = false;

	private String areaId = null;
	
	/**
	 * Loads location and status into each non-null sensor in place and returns the same list; a
	 * null input comes back as null. Callers run it before posting, so the handler receives filled
	 * records.
	 */
	List resolveLinkages(List list) {
		
		if(list != null) {
			for(ManagedSensor ms : (List<ManagedSensor>)list) {
				if(ms != null) {
					ms.loadLocation(getApplicationContext());
					ms.loadStatus(getApplicationContext());
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Hides the empty view when there are entries; the text is set only when the view is shown.
	 */
	void updateEmptyState(int linkageSize, String text) {
		if(linkageSize > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setText(text);
		}
	}

	/**
	 * Replaces the first entry whose id equals the sensor's, ignoring case, and keeps its
	 * position. pos also counts null entries, so it stays a list index: for ids [a, null, B] and
	 * sensor id b, pos is 2. With no match, pos ends at size and nothing changes.
	 */
	void replaceLinkage(ManagedSensor sensor) {
		boolean hasTarget = false;
		int pos = 0;
		if(linkages != null && sensor != null && sensor.getId() != null) {
			
			for(ManagedSensor ms : (List<ManagedSensor>)linkages) {
				if(ms != null && sensor.getId().equalsIgnoreCase(ms.getId())) {
					hasTarget = true;
					break;
				}
				pos = pos + 1;
			}
			
			if(hasTarget && pos < linkages.size()) {
				linkages.remove(pos);
				linkages.add(pos, sensor);
				linkageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Queries on a new LinkageQueryThread; does nothing while smartService is null.
	 */
	void refreshList(boolean retryAll) {
		if(smartService != null) {
			LinkageQueryThread thread = new LinkageQueryThread(this, retryAll);
			thread.start();
		}
	}
	
	/**
	 * Estimates whether the rows overflow the list, taking the first child's height as every row's
	 * height. Example: row 100, divider 2, size 5 and add button 80 give 590, so a 500-pixel list
	 * returns true. When size is positive, the list must be laid out and have a first child.
	 */
	boolean isListScrollable(int size) {
		boolean retVal = false;
		if(size > 0) {
			int listHeight = linkageList.getMeasuredHeight();
			int itemHeight = linkageList.getChildAt(0).getMeasuredHeight();
			int dividHeight = linkageList.getDividerHeight();
			int addBtnHeight = addItemButton.getMeasuredHeight();
			
			retVal = listHeight < itemHeight * size + (dividHeight * size + addBtnHeight);
		}
	
		return retVal;
		
	}

	private void initViews() {

		linkageList = (ListView)findViewById(R.id.linkage_list);
		
		// The footer add button and the add_btn_layout click target are set up only when a
		// sub-device id was given. The scroll listener is added in either of the two modes.
		if(subDid != null) {
			View v = LayoutInflater.from(this).inflate(R.layout.layout_add_btn, null);
			addItemButton = (LinearLayout)v.findViewById(R.id.item_add);
			addItemButton.setOnClickListener(this);
			
			addButtonLayout = findViewById(R.id.add_btn_layout);
			
			addButtonLayout.setOnClickListener(this);
			
			linkageList.addFooterView(v);
			
			if(linkageType == DO_REMOVE || linkageType == SENSOR_REMOVED) {
				linkageList.setOnScrollListener(new SensorLinkageScrollListener(this));
			}
		}
		
		 // Created here, so linkages and linkageAdapter are null until onShow runs.
		 linkages = new ArrayList();
		 linkageAdapter = new LinkageListAdapter(this, linkages);
		 linkageList.setAdapter(linkageAdapter);
		 linkageList.setOnItemClickListener(this);
		
		 emptyView = findViewById(R.id.nothing);
		 emptyText = (TextView)findViewById(R.id.nothing_text);
		
	}

	/**
	 * These values double as linkageType modes and as linkageListHandler message codes. DO_REMOVE is 254 and
	 * SENSOR_REMOVED is 255 in both roles.
	 */
	static final int SENSOR_REMOVED = 255;
	
	static final int SENSOR_UPDATED = 251;
	static final int SENSOR_STATUS_CHANGED = 252;
	static final int SUB_LIST_UPDATED = 253;
	static final int DO_REMOVE = 254;
	
	Handler linkageListHandler = new SensorLinkageListHandler(this);


	@Override
	public void handleMessage(Message msg) {
		
	}


	@Override
	public void onDataReceived(String nid, String did, ManagedSensor ms) {
		if(did != null && did.equalsIgnoreCase(this.did)) {
			// Any data for this did only triggers a status-change message; the sensor argument is
			// not passed on.
			linkageListHandler.sendEmptyMessage(SENSOR_STATUS_CHANGED);
		}
	}

	@Override
	public void onDeviceCommand(String nid, String did, ManagedSensor ms,
			String p4) {
		
	}

	@Override
	public void onDeviceMessage(String nid, String did, String p3, String j) {
		// Acted on only in SENSOR_REMOVED mode; the string j travels as the message object.
		if(did != null && did.equalsIgnoreCase(this.did) && (linkageType == SENSOR_REMOVED)) {
			Message msg = linkageListHandler.obtainMessage(DO_REMOVE);
			msg.obj = j;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceMessageDetail(String nid, String did, String p3,
			String p4, String p5) {
		// Requires did, product type (p4) and sub-device id (p3) to match, ignoring case; p5 is
		// then posted as a DO_REMOVE message.
		if(did != null && did.equalsIgnoreCase(this.did) && p4 != null && p4.equalsIgnoreCase(this.productType) && p3 != null && p3.equalsIgnoreCase(this.subDid)) {
			Message msg = linkageListHandler.obtainMessage(DO_REMOVE);
			msg.obj = p5;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceListMessage(String p1,
			String p2, String p3, String p4, List list) {
		// Product type is compared case-sensitively here, while did and subDid ignore case.
		if(p2 != null && p2.equalsIgnoreCase(this.did) && p4 != null && p4.equals(this.productType) && p3 != null && p3.equalsIgnoreCase(this.subDid)) {
			
			List l = resolveLinkages(list);
			
			Message msg = linkageListHandler.obtainMessage(SENSOR_REMOVED);
			msg.obj = l;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceCommandDone(String nid, String did, ManagedSensor ms) {
		if(did != null && did.equalsIgnoreCase(this.did)
				&& ms !=null ) {
			// Location and status are loaded before posting, so the handler gets a ready record
			// under SENSOR_UPDATED.
			Message msg = linkageListHandler.obtainMessage(SENSOR_UPDATED);
			ms.loadLocation(getApplicationContext());
			ms.loadStatus(getApplicationContext());
			msg.obj = ms;
			msg.sendToTarget();
		}
	}

	@Override
	public void onEventFired(String nid, String did, String p3) {
		if(did != null && did.equalsIgnoreCase(this.did)) {
			linkageListHandler.sendEmptyMessage(SENSOR_STATUS_CHANGED);
		}
	}

	@Override
	public void onDeviceMessageRemoved(String NID, String deviceId,
			String subDeviceId, String productName) {
		// Acted on only in DO_REMOVE mode.
		if(linkageType == DO_REMOVE) {
			if(deviceId != null && deviceId.equalsIgnoreCase(this.did)
			&&
					subDeviceId != null && subDeviceId.equalsIgnoreCase(this.subDid)) {
				Message msg = linkageListHandler.obtainMessage(DO_REMOVE);
				msg.obj = productName;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onEventFiredWithData(String NID, String deviceId,
			String subDeviceId, String productName, String data) {
		
	}

	@Override
	public void onDeviceListRemoved(String NID, String deviceId,
			String subDeviceId, List devices) {
		if(deviceId != null && deviceId.equalsIgnoreCase(this.did)
		&&
				subDeviceId != null && subDeviceId.equalsIgnoreCase(this.subDid)) {
			
			List l = resolveLinkages(devices);
			
			// Posted as SUB_LIST_UPDATED, while the other list callbacks use SENSOR_REMOVED.
			Message msg = linkageListHandler.obtainMessage(SUB_LIST_UPDATED);
			msg.obj = l;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceBatchRemoved(String NID, String deviceId, List list) {
		// Acted on only in SENSOR_REMOVED mode, and matched by did alone.
		if((linkageType == SENSOR_REMOVED) && deviceId != null && deviceId.equalsIgnoreCase(this.did)) {
			
			List l = resolveLinkages(list);
			
			Message msg = linkageListHandler.obtainMessage(SENSOR_REMOVED);
			
			msg.obj = l;
			
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceMessageCleared(String p1,
			String p2, String p3, String productName) {
		// p3 is matched against productType here, not against subDid.
		if(p2 != null && p2.equalsIgnoreCase(this.did)
				&& p3 != null && p3.equalsIgnoreCase(this.productType)) {
			Message msg = linkageListHandler.obtainMessage(DO_REMOVE);
			msg.obj = productName;
			msg.sendToTarget();
		}
	}
	
	@Override
	public void onDeviceListCleared(String p1, String p2,
			String p3, List list) {
		// p3 is matched against subDid here.
		if(p2 != null && p2.equalsIgnoreCase(this.did) 
				&& p3 != null && p3.equalsIgnoreCase(this.subDid)) {
			List l = resolveLinkages(list);
			
			Message msg = linkageListHandler.obtainMessage(SENSOR_REMOVED);
			msg.obj = l;
			msg.sendToTarget();
		}
	}
	
	
	@Override
	public void onDataCleared(String p1, String p2, String p3,
			String p4) {
	}


	@Override
	public void onDeviceListDetached(String p1, String p2, String p3, List p4) {
		// Product type is compared case-sensitively.
		if(p2 != null && p2.equalsIgnoreCase(this.did)
				&& 
				p3 != null && p3.equals(this.productType)) {
			List l = resolveLinkages(p4);
			
			Message msg = linkageListHandler.obtainMessage(SENSOR_REMOVED);
			msg.obj = l;
			msg.sendToTarget();
		}
	}


	@Override
	public boolean isReady() {
		Intent in = getIntent();
		// A missing extra defaults the mode to DO_REMOVE. That mode reads type and areaId from the
		// intent, while SENSOR_REMOVED takes areaId from the record's remark. The method always
		// returns false.
		linkageType = in.getIntExtra(IntentKey.linkageType.getKeyName(), DO_REMOVE);
		nid = in.getStringExtra(IntentKey.nid.getKeyName());
		did = in.getStringExtra(IntentKey.did.getKeyName());
		subDid = in.getStringExtra(IntentKey.subDid.getKeyName());
		if(linkageType == DO_REMOVE) {
			type = in.getStringExtra(IntentKey.type.getKeyName());
			areaId = in.getStringExtra(IntentKey.areaId.getKeyName());
		} else if(linkageType == SENSOR_REMOVED) {
			linkageRecord = (Element)in.getSerializableExtra(IntentKey.record.getKeyName());
			areaId = linkageRecord.getRemark();
		}
		
		return false;
	}


	@Override
	public int getState() {
		return R.layout.activity_sensor_linkage_list;
	}


	@Override
	public void onShow() {
		deviceManager.addListener(this);
		
		initViews();
		
	}


	@Override
	public void onHide() {
		// Each call refreshes with retryAll true; in SENSOR_REMOVED mode the adapter is also given
		// the record's etype.
		refreshList(true);		
		setPageTitle(getString(R.string.tab_linkage));
		
		if(linkageType == SENSOR_REMOVED && linkageRecord != null) {
			linkageAdapter.setDeviceId(linkageRecord.getEtype());
		}
	}


	@Override
	public void onClick(View v) {
		if(isQuickClick()){
			switch (v.getId()) {
				case R.id.item_add:
				case R.id.add_btn_layout:
					// Opens the wire editor in add mode (SENSOR_REMOVED, 255) under the plain key
					// "linkage_type" rather than an IntentKey.
					Intent in = new Intent(this, SensorLinkageWire.class);
					in.putExtra("linkage_type", SENSOR_REMOVED);
					in.putExtra(IntentKey.did.getKeyName(), did);
					in.putExtra(IntentKey.nid.getKeyName(), nid);
					in.putExtra(IntentKey.subDid.getKeyName(), subDid);
					// The lookup by areaId and subDid runs once, and its result is kept in
					// linkageRecord for later clicks.
					if(linkageRecord == null) {
						linkageRecord = SmartHomeManager.getInstance(getApplicationContext()).getElemById(areaId, subDid);
					}
					in.putExtra(IntentKey.classRecord.getKeyName(), linkageRecord);
					startActivity(in);
					break;
			}
		}
	}


	
	@Override
	protected void onDestroy() {
		deviceManager.removeListener(this);
		// Drops queued messages so that callbacks posted before destroy are not handled on a
		// finished activity.
		linkageListHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView a, View arg1, int pos, long arg3) {
		if(isQuickClick()){
			ManagedSensor record = linkageAdapter.getLinkage(pos);
			// A null record logs a warning and shows params_error instead of opening the editor.
			if(record != null ) {
				Intent in = new Intent(this, SensorLinkageWire.class);
				// 253 equals SUB_LIST_UPDATED; with the tapped record attached, it opens the
				// editor for that linkage.
				in.putExtra("linkage_type", 253);
				in.putExtra(IntentKey.did.getKeyName(), did);
				in.putExtra(IntentKey.nid.getKeyName(), nid);
				in.putExtra(IntentKey.subDid.getKeyName(), subDid);
				if(linkageRecord == null) {
					linkageRecord = SmartHomeManager.getInstance(getApplicationContext()).getElemById(areaId, subDid);
				}
				in.putExtra(IntentKey.classRecord.getKeyName(), linkageRecord);
				in.putExtra(IntentKey.record.getKeyName(), record);
				startActivity(in);
			} else {
				LogUtils.warning(TAG, "sensor-linkage type error record==null or type==null");
				showMessageRes(R.string.params_error);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	
}
