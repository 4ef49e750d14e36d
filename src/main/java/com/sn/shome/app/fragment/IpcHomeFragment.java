/*
 * Shows the IPC camera home screen for the current home record. It has a horizontal pager whose
 * pages end with a "search" entry, and a list of Device2 cameras under the gateway identified by
 * nodeId and deviceId. Service callbacks from four listener registries do not touch views
 * themselves: the ones with bodies check the reported id against deviceId and post a Message with
 * an integer code, plus an obj or Bundle payload, to handler. The expected order is addListener,
 * then onDone (initViews, requestInfo, refreshPages), then removeListener and onDestroy. Adding a
 * camera starts a Timer task and a delayed handler message 238 as a timeout, and stopSearching
 * cancels both.
 */
package com.sn.shome.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.ipc.IpcListAdapter;
import com.sn.shome.app.activity.ipc.IpcPageAdapter;
import com.sn.shome.app.activity.ipc.MixedPlayerActivity;
import com.sn.shome.app.base.BackTopFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.AddViewDialog;
import com.sn.shome.app.widgets.scrollview.HorizontalPageView;
import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.RosterOperation;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.callback.CallbackRegistry.DeviceListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.GroupListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.SnapshotListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.VersionEventListener;
import com.sn.shome.lib.service.callback.Listeners.BatchListener;
import com.sn.shome.lib.service.callback.Listeners.EntryListener;
import com.sn.shome.lib.service.callback.Listeners.PairListener;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most of the listener methods below have empty bodies, so those events are ignored. Each method
 * with a body forwards its data to handler under its own message code.
 */
public class IpcHomeFragment extends BackTopFragment
		implements
			SettingsEventListener,
			GroupListener,
			SnapshotListener,
			EntryListener,
			PairListener,
			BatchListener,
            VersionEventListener,
			DeviceListener,
			SmartCallbacks.SimpleListener
{
	/**
	 * Copied from SmartHomeManager.loaded in initViews, but only when mService is non-null. It
	 * gates both updateViewState and the visibility of topView.
	 */
	boolean isAdmin = false;
	/**
	 * Set from mService.isSubDeviceOnline(deviceId) when the list is built, and afterwards through
	 * setConnected.
	 */
	private boolean connected = false;
	private View progressFrame;
	private TextView loadingText;
	private View notAdminView;
	private View loadingView;
	private FrameLayout topView;
	private HorizontalPageView pageView;
	private ListView listView;
	
	private AddViewDialog accountDialog;
	EditText pwdEdit;
	EditText accountEdit;

	private IpcPageAdapter pageAdapter;
	/**
	 * Holds RosterOperation pages followed by one trailing "search" string; pageView holds one
	 * inflated page view per entry.
	 */
	private List pageItems;
	private View nothingGuideView;
	/**
	 * The gateway id from the current DeviceRecord; most callbacks drop events whose did does not
	 * match it.
	 */
	String deviceId;
	String nodeId;

	/**
	 * The same list object given to deviceAdapter in initListViews; the update methods change its
	 * items in place and then notify the adapter.
	 */
	List devices;
	IpcListAdapter deviceAdapter;
	/**
	 * Created lazily in startSearching and set back to null in stopSearching, because a cancelled
	 * TimerTask cannot be scheduled again.
	 */
	private TimerTask timerTask;

	private Timer timer;

    /**
     * Receives every message code posted by the callbacks, so list and pager updates run on the
     * handler's thread, not the caller's.
     */
    Handler handler = new IpcHomeHandler(this);

    /**
     * Set together with pendingSubDid by addDevice once an add request is accepted.
     */
    boolean searching = false;
    String pendingSubDid = null;
    String homeId;

    /**
     * Paired with removeListener: each registry that addListener registers with is also
     * unregistered there.
     */
    private ListenerRegistry deviceService = ListenerRegistry.getInstance();
    private CallbackRegistry2 userService = CallbackRegistry2.getInstance();
    private StateListenerHub pushService = StateListenerHub.getInstance();

	// 0: not admin, 1: idle, 2: searching, 3: in setting
	void updateViewState(int state)
	{
		// Without admin rights every requested state collapses to 0; for example
		// updateViewState(2) with isAdmin false still shows the no-auth text. Case 1 only hides
		// progressFrame and leaves loadingView and notAdminView as they were.
		switch (isAdmin ? state : 0)
		{
			case 0:
			{
                progressFrame.setVisibility(View.VISIBLE);
				pageView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				notAdminView.setVisibility(View.VISIBLE);
				loadingText.setText(R.string.no_auth_add_ipc);
				break;
			}

			case 1:
				pageView.setVisibility(View.VISIBLE);
				progressFrame.setVisibility(View.GONE);
				break;
				
			case 2:
            {
                progressFrame.setVisibility(View.VISIBLE);
                pageView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				notAdminView.setVisibility(View.GONE);
				loadingText.setText(R.string.searching);
				break;
			}
				
			case 3:
            {
                progressFrame.setVisibility(View.VISIBLE);
                pageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
				notAdminView.setVisibility(View.GONE);
				loadingText.setText(R.string.in_setting);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Starts the pager with exactly one inflated page and one "search" item, so the view count and
	 * item count match before the adapter gets pageView.getViews(). isAdmin must already be set,
	 * because the final state is chosen from it.
	 */
	private void initViewRefs(View rv)
	{
        progressFrame = rv.findViewById(R.id.home_viewpager_progress_frame);
        loadingText = (TextView)rv.findViewById(R.id.home_page_loadding_text);
        notAdminView = rv.findViewById(R.id.home_page_not_admin_img);
        loadingView = rv.findViewById(R.id.home_page_loading_pg);

		pageView = (HorizontalPageView)rv.findViewById(R.id.home_viewpager);
		pageView.addView(LayoutInflater.from(getActivity()).inflate(R.layout.view_ipc_home_page, null));
		pageView.setPageDots(R.drawable.page_dot_select_1, R.drawable.page_dot_unselect_1);

		pageItems = new ArrayList();
		pageItems.add("search");
		pageAdapter = new IpcPageAdapter(getActivity(), pageView.getViews(), pageItems);
		pageAdapter.setItemClickListener(new ItemClickListener2(this));
		pageView.setAdapter(pageAdapter);
		pageView.updatePages();
        if(!isAdmin){
            updateViewState(0);
        }else{
            updateViewState(1);
        }
	}

	/**
	 * Rejects a null device, a missing subDid, or a type that is neither IPC nor live cam, showing
	 * a params_error toast. Otherwise it opens the player with the gateway's nid and did and the
	 * camera's subDid, name and type.
	 */
	void showPlayer(Device2 device)
	{
		if(device == null || device.getSubDid() == null)
		{
			showToastMsg(R.string.params_error);
			return;
		}
		
		if(!DeviceTypeUtils.isIpc(device.getType()) && !DeviceTypeUtils.isLiveCam(device.getType()))
		{
			showToastMsg(R.string.params_error);
			return;
		}
		
		Intent intent = new Intent(mContext, MixedPlayerActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra(IntentKey.nid.getKeyName(), nodeId);
		intent.putExtra(IntentKey.did.getKeyName(), deviceId);
		intent.putExtra(IntentKey.subDid.getKeyName(), device.getSubDid());
		intent.putExtra(IntentKey.name.getKeyName(), device.getName());
		intent.putExtra(IntentKey.type.getKeyName(), device.getType());
		startActivity(intent);
	}

	/**
	 * Does nothing until initAccountDialog has created the dialog. It clears both fields so
	 * earlier input is not shown, then stores tag on the dialog before showing it.
	 */
	void showAccountDialog(Object tag)
	{
		if(accountDialog != null)
		{
			if(pwdEdit != null){
				pwdEdit.setText(null);
			}

			if(accountEdit != null){
				accountEdit.setText(null);
			}

			accountDialog.setTag(tag);
			accountDialog.show();
		}
	}

	/**
	 * Finds the first device whose subDid matches, ignoring case. An unknown state, or no match,
	 * returns without notifying the adapter.
	 */
	void updateDeviceStatus(String subDid, Device2.UpgradeState state){
		if(devices != null && subDid != null && state != null && state != Device2.UpgradeState.unknown){
			Device2 device = null;
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				Device2 item = (Device2) iterator.next();
				if(item != null && item.getSubDid().equalsIgnoreCase(subDid)){
					device = item;
					break;
				}
			}
			if(device != null){
				device.setUpgradeState(state);
			}else{
				return;
			}
			deviceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same lookup as updateDeviceStatus; only the record state is replaced.
	 */
	void updateDeviceInfo(String subDid, DeviceConfig.RecordState state)
	{
		if(devices != null && subDid != null && state != null)
		{
			Device2 device = null;
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				Device2 item = (Device2) iterator.next();
				if(item != null && item.getSubDid().equalsIgnoreCase(subDid)){
					device = item;
					break;
				}
			}
			if(device != null){
				device.setRecordState(state);
			}else{
				return;
			}
            deviceAdapter.notifyDataSetChanged();
		}
	}

	void updateDeviceInfoWithName(String subDid, DeviceConfig.RecordState state, String auto) {
		if (devices != null && subDid != null && state != null) {
			Device2 device = null;
			for (Iterator iterator = devices.iterator(); iterator.hasNext(); ) {
				Device2 item = (Device2) iterator.next();
				if (item != null && item.getSubDid().equalsIgnoreCase(subDid)) {
					device = item;
					break;
				}
			}
			if (device != null) {
				device.setRecordState(state);
				// A null auto value keeps the device's existing auto mode. onAutoRecordChange
				// leaves "auto" out of the bundle when the mode is null.
				if(auto != null){
					device.setAutoMode(auto);
				}
			} else {
				return;
			}
            deviceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Version fields are copied unless the config reports VersionState.unknown; a null state still
	 * copies them. The software version is kept when the new one is empty, so a config with ""
	 * leaves the old value. Share, upgrade, auto and record values are copied only when present
	 * and known, but setShare is applied every time.
	 */
	void updateDeviceDetail(String subDid, DeviceConfig config)
	{
		if(devices != null && subDid != null && config != null)
		{
			Device2 device = null;
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				Device2 item = (Device2) iterator.next();
				if(item != null && item.getSubDid().equalsIgnoreCase(subDid)){
					device = item;
					break;
				}
			}
			if(device != null){
				if(config.getVersionState() == null || config.getVersionState() != Device2.VersionState.unknown) {
					device.setHardwareVersion(config.getHardwareVersion());
					if (config.getSoftwareVersion() != null && !config.getSoftwareVersion().equals("")) {
						device.setSoftwareVersion(config.getSoftwareVersion());
					}
					device.setNewDescription(config.getNewDescription());
					device.setNewVersion(config.getNewVersion());
				}
				if(config.getAutoConfig() != null)
					device.setAutoMode(config.getAutoConfig());
				if(config.getShareState() != null && config.getShareState() != Device2.ShareState.unknown)
					device.setShareState(config.getShareState());
				if(config.getUpgradeState() != null && config.getUpgradeState() != Device2.UpgradeState.unknown)
					device.setUpgradeState(config.getUpgradeState());
				if(config.getRecordConfig() != null)
					device.setRecordState(config.getRecordConfig());

				device.setShare(config.getShare());
				
			}else{
				return;
			}

            deviceAdapter.notifyDataSetChanged();
		}
	}

    /**
     * isSub picks whether name is matched against each device's subDid or its did. Calling
     * equalsIgnoreCase on subDid lets items with null ids be skipped without throwing. The name is
     * stored through setModel.
     */
    void updateDeviceName(String subDid, String name, boolean isSub){

		if(devices != null && subDid != null && name != null){
			Device2 device = null;
			if(isSub){
				for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
					Device2 item = (Device2) iterator.next();
					if(item != null && subDid.equalsIgnoreCase(item.getSubDid())){
						device = item;
						break;
					}
				}
			}else{
				for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
					Device2 item = (Device2) iterator.next();
					if(item != null && subDid.equalsIgnoreCase(item.getDid())){
						device = item;
						break;
					}
				}
			}
			if(device == null){
				return;
			}
			device.setModel(name);

			deviceAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Rebuilds the pager from items, with one view per item plus one more for the "search" entry
     * added at the end. For example, two rosters give pageItems [r1, r2, "search"] and three
     * views. items must not be pageItems itself, or the clear would empty it before addAll.
     */
    void refreshPages(List items)
    {
        pageItems.clear();
        pageItems.addAll(items);

        pageView.clearViews();
        for (int i = 0; i < pageItems.size(); i++) {
            pageView.addView(LayoutInflater.from(mContext).inflate(R.layout.view_ipc_home_page, null));
        }

        pageItems.add("search");
        pageView.addView(LayoutInflater.from(mContext).inflate(R.layout.view_ipc_home_page, null));


        pageView.updatePages();
        pageAdapter.updateItems(pageView.getViews(), pageItems);

        pageView.setPageDotSeleted(pageView.getCurrentItem());

    }

    void setConnected(boolean connected){
    	if(this.connected != connected){
        	this.connected = connected;
    	}
    }

    /**
     * A positive count shows the list; zero or less shows the empty-state guide instead.
     */
    void updateListVisibility(int visiable){
    	if(visiable > 0){
    		listView.setVisibility(View.VISIBLE);
    		nothingGuideView.setVisibility(View.GONE);
    	}else{
    		listView.setVisibility(View.GONE);
    		nothingGuideView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Builds a fresh devices list and adapter, so it must run after deviceId is set and before any
     * message that updates devices.
     */
    private void initListViews(View rv){
    	nothingGuideView = rv.findViewById(R.id.nothing_guide);
		listView = (ListView)rv.findViewById(R.id.home_listview);

		devices = new ArrayList();

		deviceAdapter = new IpcListAdapter(mContext, devices);
		deviceAdapter.setItemActionListener(new DeviceListenerAdapter(this));
		deviceAdapter.setSmartService(mService);
		listView.setAdapter(deviceAdapter);
		if(mService != null){
			connected = mService.isSubDeviceOnline(deviceId);
		}
	}
	
	/**
	 * Keeps every RosterOperation whose key differs from id. The "search" string and null entries
	 * are dropped here and refreshPages adds "search" back. A null id changes nothing.
	 */
	void removePageById(String id)
	{
		if(id != null)
		{
			final List items = new ArrayList();
			for (Object obj : pageItems)
			{
				if(obj == null || !(obj instanceof RosterOperation))
				{
					continue;
				}
				
				RosterOperation page = (RosterOperation)obj;
				if(!id.equals(page.key))
				{
					items.add(page);
				}
			}
			
			refreshPages(items);
		}
	}

	/**
	 * Asks the service for the device list and the roster. The results arrive later through the
	 * callbacks; only the load call's error code is returned here.
	 */
	void reloadDevices(boolean showResult)
	{
		if(mService != null)
		{
			int errorCode = mService.loadDeviceList(nodeId, deviceId);
			mService.requestRoster(nodeId, deviceId);

			if(showResult)
			{
				showErrorCode(errorCode);
			}
		}
	}

	/**
	 * Keeps only devices whose subDid the service reports as online; with mService null the result
	 * is empty. The devices field is replaced with the new list.
	 */
	final void filterOnlineDevices()
	{
		final List items = new ArrayList();
		for (Object object : devices)
		{
			Device2 device = (Device2)object;
			if(mService != null && mService.isSubDeviceOnline(device.getSubDid()))
			{
				items.add(device);
			}
		}
		
		devices = items;
	}
	
	/**
	 * Codes 0 and 1 produce no message. Other codes are mapped to a string resource, and -1 from
	 * the mapping means there is no text to show.
	 */
	void showErrorCode(int errorCode)
	{
		if(errorCode != 0 && errorCode != 1)
		{
			int resId = DeviceTypeUtils.offlineMessageRes(errorCode);
			if(resId != -1){
				showToastMsg(resId);
			}
		}
	}
	
	/**
	 * Returns true only when a device with a matching subDid was found and removed; the shortened
	 * list is then passed to the adapter with setItems.
	 */
	boolean removeDevice(String subDid)
	{
		if(devices != null && subDid != null)
		{
			Device2 device = null;
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				Device2 item = (Device2) iterator.next();
				if(item != null && item.getSubDid().equalsIgnoreCase(subDid)){
					device = item;
					break;
				}
			}
			if(device != null){
				devices.remove(device);
				deviceAdapter.setItems(devices);
			}else{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds the account and password dialog once and keeps references to both fields for
	 * showAccountDialog.
	 */
	private void initAccountDialog()
	{
		accountDialog = new AddViewDialog(getActivity(), R.style.DefaultDialogStyle);

		View accountDialogView = (LayoutInflater.from(mContext)).inflate(R.layout.view_dialog_account_and_pwd_edit, null);

		pwdEdit = (EditText)accountDialogView.findViewById(R.id.dialog_pwd_edit);
		accountEdit = (EditText)accountDialogView.findViewById(R.id.dialog_account_edit);

		accountDialog.setTitle(R.string.prompt_title_username_and_pwd);

		accountDialog.addContentView(accountDialogView);
		accountDialog.setListener(new DialogClickListener(this));
	}

	/**
	 * Requests private data for the gateway; it is skipped while mService is null.
	 */
	private void bindDevice(String gw_id, String did)
	{
		if (mService != null) {
			mService.requestPrivateData(gw_id, did);
		}
	}

	private void dismissAccountDialog(){
		if(accountDialog != null){
			accountDialog.dismiss();
		}
	}
	
	/**
	 * Calling stopSearching first removes any earlier timer and timeout message, so repeated calls
	 * never stack. The task first runs after 20 s and then every 10 s, and the view switches to
	 * state 3.
	 */
	final void startSearching()
	{
		stopSearching();
		if(timer == null){
			timer = new Timer();
		}

		if(timerTask == null){
			timerTask = new ResetTimerTask(this);
		}

		if(timer != null && timerTask != null){
			timer.schedule(timerTask, 20000L, 10000L);
		}

		updateViewState(3);
		//1分钟超时
        handler.sendEmptyMessageDelayed(238, 60000L);
	}

	/**
	 * Removing message 238 cancels the pending timeout along with the timer.
	 */
	final void stopSearching()
	{
        handler.removeMessages(238);
		if(timer != null){
			timer.cancel();
			timer = null;
		}

		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * mService must be non-null here. When isDeviceType reports false for the returned code, the
	 * request is treated as accepted and searching starts for did. showErrorCode runs in both
	 * cases and stays silent for codes 0 and 1.
	 */
	final void addDevice(String did, String model, String extra)
	{
		int errorCode = mService.addSubDevice(nodeId, deviceId, did, model, extra);
		if(!DeviceTypeUtils.isDeviceType(errorCode))
		{
			startSearching();
			pendingSubDid = did;
			searching = true;
		}
		
		showErrorCode(errorCode);
	}

	/**
	 * These static methods forward to the package-private members so that the separate helper
	 * classes holding a fragment reference can call them.
	 */
	static void access$4500(IpcHomeFragment fragment, int visiable) {
		fragment.updateListVisibility(visiable);
	}

	static void access$5900(IpcHomeFragment fragment, Device2 device) {
		fragment.showPlayer(device);
	}

	static void access$6000(IpcHomeFragment fragment, Object tag) {
		fragment.showAccountDialog(tag);
	}

	static void access$6200(IpcHomeFragment fragment, String subDid, Device2.UpgradeState state) {
		fragment.updateDeviceStatus(subDid, state);
	}

	static void access$6300(IpcHomeFragment fragment, String subDid, DeviceConfig.RecordState state) {
		fragment.updateDeviceInfo(subDid, state);
	}

	static void access$6400(IpcHomeFragment fragment, String subDid, DeviceConfig.RecordState state, String auto) {
		fragment.updateDeviceInfoWithName(subDid, state, auto);
	}

	static void access$6500(IpcHomeFragment fragment, String subDid, DeviceConfig config) {
		fragment.updateDeviceDetail(subDid, config);
	}

	static void access$6700(IpcHomeFragment fragment, String subDid, String name, boolean isSub) {
		fragment.updateDeviceName(subDid, name, isSub);
	}

	static void access$6800(IpcHomeFragment fragment, List items) {
		fragment.refreshPages(items);
	}

	static void access$6900(IpcHomeFragment fragment, boolean showResult) {
		fragment.reloadDevices(showResult);
	}

	static void access$7200(IpcHomeFragment fragment, int state) {
		fragment.updateViewState(state);
	}

	static boolean access$7300(IpcHomeFragment fragment, String subDid) {
		return fragment.removeDevice(subDid);
	}

	static void access$7600(IpcHomeFragment fragment, int errorCode) {
		fragment.showErrorCode(errorCode);
	}

	static void access$7800(IpcHomeFragment fragment, boolean connected) {
		fragment.setConnected(connected);
	}

	static void access$8100(IpcHomeFragment fragment, String id) {
		fragment.removePageById(id);
	}

    public void onSubTypeReceived(String did, String subType) {
    }

    @Override
    public void onStatusReceived(String ver) {
    }

	@Override
	public void onVideoQuality(String did, String subDid, CameraSettings.VideoQuality quality) {
	}

	@Override
	public void onToggleState(String did, String subDid, Device2.ToggleState state, String extra) {
	}

	@Override
	public void onToggleStateWithTag(String did, String subDid, Device2.ToggleState state, String extra, String tag) {
	}

	@Override
	public void onCameraValue(String did, String subDid, int code) {
	}

	/**
	 * Posts code 246 with subDid in the Bundle and the config as obj.
	 */
	@Override
	public void onDeviceConfig(String did, String subDid, DeviceConfig config) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			Message msg = handler.obtainMessage(246);
			Bundle bundle = new Bundle();
			bundle.putString("subDid", subDid);
			msg.setData(bundle);
			msg.obj = config;
			msg.sendToTarget();
		}
	}

	@Override
	public void onSceneStatus(String did, String subDid, String info) {
	}

	/**
	 * Posts code 244 with the record state as obj. The value argument is not forwarded.
	 */
	@Override
	public void onAutoRecordChange(String did, String subDid, String value, DeviceConfig.AutoMode mode, DeviceConfig.RecordState state) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			Message msg = handler.obtainMessage(244);
			msg.obj = state;
			Bundle bundle = new Bundle();
			if (mode != null) {
				bundle.putString("auto", mode.toString());
			}
			bundle.putString("subDid", subDid);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceMessage(String nid, String did, String subDid, String name) {
		// deviceId is matched case-sensitively here and in onDeviceOffline, unlike the other
		// callbacks.
		if (did != null && did.equals(deviceId)) {
			// Unlike the other messages, this one carries subDid as obj and the name in the
			// Bundle.
			Message msg = handler.obtainMessage(251);
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			msg.setData(bundle);
			msg.obj = subDid;
			handler.sendMessage(msg);
		}
	}

	// the lib reports a camera that joined after an add as DeviceListener.onUserCode
	@Override
	public void onUserCode(String nid, String did, String subDid, String name, int type) {
		// Only IPC and live cam types under this gateway trigger message 240, which carries no
		// payload.
		if (did != null && did.equalsIgnoreCase(deviceId)
				&& (DeviceTypeUtils.isIpc(type) || DeviceTypeUtils.isLiveCam(type))) {
			handler.sendEmptyMessage(240);
		}
	}

	@Override
	public void onDeviceListAdded(String nid, String did, List items) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			// Posts code 241 with the added items as obj.
			Message msg = handler.obtainMessage(241);
			msg.obj = items;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceListReceived(String nid, String did, List items, boolean flag) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			// Code 255 carries flag as arg1, where 1 means true and 0 means false, with the items
			// as obj.
			Message msg = handler.obtainMessage(255);
			if (flag) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			msg.obj = items;
			msg.sendToTarget();
		}
	}

	public void onStatusChanged(String did, String status) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			Message msg = handler.obtainMessage(242);
			msg.obj = status;
			// This callback and onRoomChange both use code 242, but here delivery is delayed
			// by 500 ms.
			handler.sendMessageDelayed(msg, 500L);
		}
	}

	@Override
	public void onDeviceCleared(String did, String subDid, int progress) {
	}

	@Override
	public void onDeviceOffline(String nid, String did, String value) {
		if (did != null && did.equals(deviceId)) {
			// Posts code 250 with the offline value as obj.
			Message msg = handler.obtainMessage(250);
			msg.obj = value;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onDeviceEvent(String nid, String did, String key, String value) {
	}

	@Override
	public void onDeviceListRemoved(String nid, String did, List items) {
	}

	public void onAckReceived(String subDid, String ack) {
	}

	@Override
	public void onDeviceInfo(String nid, String did, String value) {
	}

	@Override
	public void onDeviceUpdate(String nid, String did, String key, String value) {
	}

	@Override
	public void onCameraStatus(String nid, String did, String value) {
	}

	@Override
	public void onCoverUpdated(String did, String value, String extra) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			// Posts code 253 with the cover value as obj.
			Message msg = handler.obtainMessage(253);
			msg.obj = value;
			msg.sendToTarget();
		}
	}

	public void onConfigChanged(String nid, String did, String key, String value) {
	}

	@Override
	public void onDeviceUpdate(String nid, String did) {
	}

	@Override
	public void onUserChange(String nid, String did, String ssid, String message) {
	}

	@Override
	public void onErrorMessage(String ack, String did, String subDid)
	{
	}

	@Override
	public void onDeviceStatus(String nid, String did, String value) {
	}

	@Override
	public void onScreenshotSuccess(String nid, String did, String value) {
	}

	@Override
	public void onRoomChange(String nid, String did, String status) {
		if (did != null && did.equalsIgnoreCase(deviceId)) {
			Message msg = handler.obtainMessage(242);
			msg.obj = status;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Posts code 239 with the version string as obj.
	 */
	@Override
	public void onGroupChange(String nid, String did, String version)
	{
		if(did != null && did.equalsIgnoreCase(deviceId)){
			Message msg = handler.obtainMessage(239);
			msg.obj = version;
			msg.sendToTarget();
		}
	}

	@Override
	public void onScreenshotFailure(String did, String deviceType, String swVer) {
	}

	/**
	 * Nothing is sent when online is false or infos is null. Otherwise it posts code 237 with a
	 * Boolean telling whether deviceId appears among the reported infos.
	 */
	@Override
	public void onBatchReceived(List infos, boolean online)
	{
		if(online && infos != null){
			boolean fond = false;
			for (Object object : infos)
			{
				DeviceInfo item = (DeviceInfo)object;
				if(item != null && item.did.equalsIgnoreCase(deviceId))
				{
					fond = true;
					break;
				}
			}
			Message msg = handler.obtainMessage(237);
			msg.obj = fond;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Posts code 249 with subDid in the Bundle and the upgrade state as obj.
	 */
	@Override
	public
	void onEntryChanged(String did, String subDid, Device2.UpgradeState state)
	{
		if(did != null && did.equalsIgnoreCase(deviceId)){
			
			Message msg = handler.obtainMessage(249);
			Bundle bundle = new Bundle();
			bundle.putString("subDid", subDid);
	    	msg.setData(bundle);
			msg.obj = state;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public 
	void onPairChanged(String gw_id, String lock_id) {}
	
	/**
	 * Registers this fragment with all four registries; removeListener undoes each registration.
	 */
	@Override
	public
	void addListener()
	{
		deviceService.addListener(this);
		userService.register(this);
		pushService.addListener(this);
		EventDispatcher2.getInstance().registerListener(this);
	}

	/**
	 * Does nothing until mView exists. Passing an empty list to refreshPages leaves only the
	 * "search" page until roster data arrives.
	 */
	@Override
	public void onDone()
	{
		if(mView != null)
		{
			initViews(mView);
			requestInfo();
			refreshPages(new ArrayList());
		}
	}

	@Override
	public int getContentViewId()
	{
		return R.layout.activity_ipc_home;
	}

	@Override
	public void requestInfo()
	{
		// After addListener, so the stored list it dispatches at once reaches this fragment.
		// The initial load reports its error code to the user.
		reloadDevices(true);//最开始读取一遍
	}

	@Override
	public void initUIData()
	{
		setTitle(getString(R.string.main_tab_name_monitor));
	}

	@Override
	public void initViews(View rv)
	{
        topView = (FrameLayout) rv.findViewById(R.id.home_topview);

		// nodeId and deviceId must be set before initListViews, bindDevice and reloadDevices
		// (in requestInfo), which all use them. With no current record, the earlier values are kept.
		DeviceRecord record = SmartHomeManager.getInstance(mContext).getCurrentRecord();
		if(record != null){
			nodeId = record.nid;
			deviceId = record.did;
			homeId = record.name;
		}

        // A height of zero or less keeps the layout's own height for topView.
        int height = ScreenMetrics.getHomePageHeight(getActivity());
        if(height > 0){
            topView.getLayoutParams().height = height;
        }

		// When mService is null, isAdmin keeps its earlier value.
		if (mService != null)
		{
			isAdmin = SmartHomeManager.loaded;
		}
		
		initViewRefs(rv);
		initListViews(rv);
		initAccountDialog();

		bindDevice(nodeId, deviceId);
        
		if(isAdmin){
			topView.setVisibility(View.VISIBLE);
		}else{
			topView.setVisibility(View.GONE);
		}
    }

	/**
	 * For request 254, a result of OK starts a third-party or normal device search depending on
	 * SELECT_TYPE_IS_THIRD. The view enters state 2 when isDeviceType reports false for the code;
	 * otherwise the error is shown. For request 255, the returned name is used to remove that
	 * page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 254:
			if(resultCode == Activity.RESULT_OK)
			{
				if(data == null)
				{
					return;
				}

				int errorCode;
				boolean isThird = data.getBooleanExtra("SELECT_TYPE_IS_THIRD", false);
				if(isThird)
				{
					errorCode = mService.searchThirdDevices(nodeId, deviceId, homeId);
				}
				else
				{
					errorCode = mService.searchDevices(nodeId, deviceId, homeId);
				}

				if(!DeviceTypeUtils.isDeviceType(errorCode))
				{
					updateViewState(2);
				}
				else
				{
					showErrorCode(errorCode);
				}
			}
			break;
			
			case 255:
			if(resultCode == Activity.RESULT_OK)
			{
				removePageById(data.getStringExtra(IntentKey.name.getKeyName()));
			}
			break;
			
			default:
			break;
		}
	}
	
	
	/**
	 * Passing null to removeCallbacksAndMessages drops every pending message, so no handler
	 * message is delivered after teardown. The timer is stopped first for the same reason.
	 */
	@Override
	public void onDestroy()
	{
		stopSearching();
		handler.removeCallbacksAndMessages(null);
	
        deviceAdapter.recycleBitmaps();
		dismissAccountDialog();
		accountDialog = null;
		super.onDestroy();
	}

	@Override
	public void removeListener()
	{
		deviceService.removeListener(this);
		userService.unregister(this);
		pushService.removeListener(this);
		EventDispatcher2.getInstance().unregisterListener(this);
	}

}
