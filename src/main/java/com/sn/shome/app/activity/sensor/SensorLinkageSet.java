/*
 * Edits the alarm message and camera redirection of a sensor linkage. With type 1 it submits the
 * linkage to the service, and with type 2 it hands the result back to the calling screen. isReady
 * reads the intent extras, onShow registers the listeners and binds the views, and onHide asks for
 * the existing linkages (type 1 only) and the camera list. Every service callback only posts a
 * numbered message to the handler, and handleMessage does the UI work: 254 loads the matching
 * linkage, 255 fills the camera spinner, and the other codes report an add, set or delete result.
 * Saving from the menu reads the controls back into linkageInfo.
 */
package com.sn.shome.app.activity.sensor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.alarm.model.AlarmMessage;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SensorLinkageSet extends BaseActivity implements View.OnClickListener,
				CompoundButton.OnCheckedChangeListener,
				CallbackRegistry.IpcListListener,
				Listeners.DeviceCommandListener,
				Listeners.DataListener,
				Listeners.EventListener,
				Listeners.DeviceEventListener{
	
	/**
	 * 日志跟踪输出TAG
	 */
	private final static String TAG = SensorLinkageSet.class.getCanonicalName();
	
	/**
	 * 服务管理对象
	 */
	private ListenerRegistry serviceHelper = ListenerRegistry.getInstance();
	
	/**
	 * 输入内容控件：报警消息
	 */
	private EditText alarmMsgInput = null;
	
	/**
	 * 功能按钮：删除联动
	 */
	private Button deleteButton = null;
	
	/**
	 * 当前操作的联动信息
	 */
	private ManagedSensor linkage = null;
	
	/**
	 * 联动消息设置 
	 */
	private AlarmMessage linkageInfo = null;

	/**
	 * 联动条件
	 */
	private IfCondition noticeSetting = null;
	
	/**
	 * 联动ID
	 */
	private String linkageKey = null;
	
	/**
	 * 联动设置类型
	 * 1 表示直接向网关提交联动
	 * 2 表示将设置结果返回给调用界面
	 */
	private int linkageType = 2;
	
	/**
	 * 默认联动传感器ID
	 */
	private String epId = null;
	
	/**
	 * 默认联动报警器属性
	 */
	private String objectId = null;
	
	/**
	 * 默认联动值
	 */
	private String alarmValue = null;
	
	private PromptDialog linkageDialog;//删除联动确认对话框
	private LoadingDialog progressDialog;//处理中提示框
	
	/**
	 * Last camera list delivered by 255. It stays null until then, which is why 254 refreshes the
	 * cameras only when it is set.
	 */
	private List linkageList = null;
	/**
	 * Devices behind the camera spinner, position for position, so getSelectedSensor can map the
	 * selected index back to a Device2. It is created in initViews and refilled by refreshIpcList.
	 */
	private List sensorItems;
	private Spinner redirectionSpinner;//处理结果转向下拉框
	private Spinner ipcSpinner;//监控镜头下拉框
	private ArrayAdapter spinnerAdapter;//下拉框适配器
	private CheckBox ipcCheckBox;//是否转移至监控画面
	/**
	 * Visible only while ipcCheckBox is checked; see onCheckedChanged.
	 */
	private LinearLayout ipcSelectLayout;
	/**
	 * refreshIpcList hides this row when the camera list is empty and shows it otherwise.
	 */
	private LinearLayout ipcCheckLayout;
	private TextView noticeLinkageTips;//告警联动提示
	
	/**
	 * 弹出确认对话框
	 * @param title
	 * @param msg
	 * @param leftText
	 * @param rightText
	 * @param mode
	 * @param sensor
	 */
	private void showConfirmDialog(
			String title, 
			String msg, 
			int leftText, 
			int rightText, 
			int mode, 
			ManagedSensor sensor){
		// Does nothing until createDialog has run in onHide. The sensor is stored as the dialog
		// tag, and mode is passed straight to setButtonsVisibility.
		if(linkageDialog != null){
			linkageDialog.setMessage(msg);
			linkageDialog.setTitleText(title);
			linkageDialog.setLeftButtonText(leftText);
			linkageDialog.setRightButtonText(rightText);
			linkageDialog.setButtonsVisibility(mode);
			linkageDialog.setTag(sensor);
			linkageDialog.show();
		}
	}
	
	/**
	 * 刷新镜头列表
	 * @param info
	 */
	private void refreshIpcList(List info){
		// The camera id saved in the current message, if any. It is used both to pre-check the
		// checkbox and to find the camera's spinner position.
		String selectIpc = null;
		if(linkageInfo != null && linkageInfo.getIpc() != null && linkageInfo.getIpc().getDid() != null){
			selectIpc = linkageInfo.getIpc().getDid();
		}
		if(linkageInfo != null && linkageInfo.getIpc() != null && linkageInfo.getIpc().getDid() != null){
			// Checking the box fires onCheckedChanged, which shows the camera selection row.
			ipcCheckBox.setChecked(true);
		}
		// With no cameras the camera option and its tip are hidden, and sensorItems keeps its old
		// contents.
		if(info.size() <= 0){
			ipcCheckLayout.setVisibility(View.GONE);
			noticeLinkageTips.setVisibility(View.GONE);
		}else{
			//正常状态
			sensorItems.clear();
			// sensorItems mirrors the spinner order, so a selected position maps back to its
			// Device2.
			sensorItems.addAll(info);
			String[] ipcArray = new String[info.size()];
			int selectedIpc = -1;
			Device2 device = null;
			for (int i=0 ; i < ipcArray.length; i++) {
				device = (Device2) info.get(i);
				if(device != null){
					ipcArray[i] = device.getName();
					// Compared case-insensitively with the sub-device id, the same field save
					// writes as the ipc did. Example: a saved did "ab" with devices [x, AB] gives
					// selectedIpc 1.
					if(selectIpc != null && selectIpc.equalsIgnoreCase(device.getSubDid())){
						selectedIpc = i;
					}
				}else{
					// A null device keeps its slot with an empty name, so positions stay aligned
					// with sensorItems.
					ipcArray[i] = "";
				}
			}
			String[] scenes = ipcArray;
			spinnerAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, scenes);
			spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_bg);
			ipcSpinner.setAdapter(spinnerAdapter);
			LogUtils.debug(TAG, "sensor-linkage set intent selectIpc="+selectedIpc);
			// Only positions above 0 are applied; otherwise the spinner keeps the position the new
			// adapter starts on.
			if(selectedIpc > 0){
				ipcSpinner.setSelection(selectedIpc);
			}
			ipcCheckLayout.setVisibility(View.VISIBLE);
			noticeLinkageTips.setVisibility(View.VISIBLE);
		}
		// selectIpc is non-null only when linkageInfo and its ipc are, so the chained calls cannot
		// hit a null here. Action view selects position 1, any other non-null action selects 0,
		// and a null action leaves the spinner as it is, matching the mapping used on save.
		if(selectIpc != null){
			SensorConstants.ViewMode mode = linkageInfo.getIpc().getAction();
			if(mode != null){
				if(mode == SensorConstants.ViewMode.view){
					redirectionSpinner.setSelection(1);
				}else{
					redirectionSpinner.setSelection(0);
				}
			}
		}
	}
	
	/**
	 * 创建对话框
	 */
	private void createDialog(){
		// Built once in onHide; the listener's right button performs the delete.
		linkageDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
		linkageDialog.setListener(new PromptDialogListener());
	}
	
	/**
	 * 销毁对话框
	 */
	private void dismissDialog(){
		if (linkageDialog != null) {
			linkageDialog.dismiss();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		redirectionSpinner = (Spinner)findViewById(R.id.redirection_spinner);
	    // Position 0 of this array maps to ViewMode.alarm and position 1 to ViewMode.view in
	    // onOptionsItemSelected, so the order of the array must stay in step with that mapping.
	    String []items = getResources().getStringArray(R.array.ipcNoticSpingarr);
	    ArrayAdapter<String> redirectionAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, items);
	    redirectionAdapter.setDropDownViewResource(R.layout.item_spinner_bg);
	    redirectionSpinner.setAdapter(redirectionAdapter);
	    
	    ipcSelectLayout = (LinearLayout)findViewById(R.id.ipc_select_layout);
	    
	    ipcCheckLayout = (LinearLayout)findViewById(R.id.ipc_check_layout);
	    
		ipcSpinner = (Spinner) findViewById(R.id.ipc_spinner);//初始化 下拉框
		// Created here so refreshIpcList and getSelectedSensor always have a list, even before any
		// camera list arrives.
		sensorItems = new ArrayList();
		
		ipcCheckBox = (CheckBox) findViewById(R.id.ipc_checkbox);
		ipcCheckBox.setOnCheckedChangeListener(this);
		noticeLinkageTips = (TextView) findViewById(R.id.notice_linkage_tips);
		
		alarmMsgInput = (EditText)findViewById(R.id.alarm_msg);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		deleteButton.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化通知处理方式
	 */
	private void initNoticeType(){
		//默认通知处理方式
		int ipcNoticeType = getIntent().getIntExtra("KEY_IPC_NOTICE_TYPE", -1);
		// The value is applied only from 1 up to count-1. A missing extra gives -1, and 0 is
		// skipped. Example: with two entries, 1 selects view and 2 is ignored.
		if(ipcNoticeType > 0 
				&& ipcNoticeType < redirectionSpinner.getAdapter().getCount()){
			redirectionSpinner.setSelection(ipcNoticeType);
		}
		LogUtils.debug(TAG, "sensor-linkage set intent ipcNoticeType="+ipcNoticeType);
		
		// This method runs again from 254, so a loaded linkage's non-null message replaces the
		// input text.
		if(linkageInfo != null && linkageInfo.getMessage() != null){
			alarmMsgInput.setText(linkageInfo.getMessage());
		}
		setPageTitle(getString(R.string.linkage_alarm));
	}
	
	/**
	 * 获取当前联动的设备
	 * @return
	 */
	private Device2 getSelectedSensor(){
		// Any failure yields null. For example, an empty spinner reports position -1 and
		// sensorItems.get(-1) throws. Callers treat null as no camera chosen.
		Device2 sensorInfo = null;
		try{
			sensorInfo = (Device2) sensorItems.get(ipcSpinner.getSelectedItemPosition());
		}catch (Exception e) {
		}
		return sensorInfo;
	}
	
	/**
	 * 返回当前选中的处理结果转向参数
	 * @return
	 */
	private int getAlarmPosition() {
		return redirectionSpinner.getSelectedItemPosition();
	}

	/**
	 * 创建对话框
	 */
	private void createProgressDialog(){
		// A failure is printed and swallowed; progressDialog then stays null, and the show and
		// dismiss helpers do nothing.
		try {
			progressDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
			progressDialog.setMessageResource(R.string.processing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sn.shome.app.base.BaseActivity#handleMessage(android.os.Message)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Each code is posted by the callbacks below. 251, 253 and 249 close the progress dialog
		// and end the screen. 250, 252 and 248 show an add, set or delete failure and keep the
		// screen open.
		switch (msg.what) {
		case 247:
			// 247 carries the error text from onDeviceMessage or onDeviceMessageRemoved and shows
			// it only when present.
			if(msg.obj != null){
				showMessage((String)msg.obj);
			}
			break;
		case 251:
			dismissProgressDialog();
			finish();
			break;
		case 250:
			showMessageRes(R.string.add_linkage_failure);
			dismissProgressDialog();
			break;
		case 253:
			dismissProgressDialog();
			finish();
			break;
		case 252:
			showMessageRes(R.string.set_linkage_info_failure);
			dismissProgressDialog();
			break;
		case 249:
			dismissProgressDialog();
			finish();
			break;
		case 248:
			showMessageRes(R.string.del_linkage_info_failure);
			dismissProgressDialog();
			break;
		case 254:
			// Posted by onDeviceBatchRemoved and onDeviceListCleared; the unchecked cast assumes
			// each entry is a ManagedSensor.
			List<ManagedSensor> sensors = (List<ManagedSensor>) msg.obj;
			for(ManagedSensor item : sensors){
				// Only a linkage whose condition value equals the alarm value from the intent is
				// loaded, and if several match the last one wins. Loading it shows the delete
				// button and refills the message and camera controls (the cameras once their list,
				// asked at the same time, is in: 255 refills them then).
				if(alarmValue != null 
						&& alarmValue.equals(item.getCondition().getVal())){
					linkage = item;
					linkageInfo = linkage.getAlarmMessage();
					noticeSetting = linkage.getCondition();
					linkageKey = linkage.getLinkageId();
					deleteButton.setVisibility(View.VISIBLE);
					initNoticeType();
					if(linkageList != null) refreshIpcList(linkageList);
				}
			}
			break;
		case 255:
			if(msg.obj != null){
				List<Device2> devices = (List<Device2>) msg.obj;
				// Kept so that a later 254 can reapply the camera selection of the loaded linkage.
				linkageList = devices;
				refreshIpcList(linkageList);
				// The tip text depends on whether any camera exists, on top of the visibility set
				// in refreshIpcList.
				if(linkageList.size() > 0){
					noticeLinkageTips.setText(R.string.notice_linkage_tips2);
				}else{
					noticeLinkageTips.setText(R.string.notice_linkage_tips);
				}
			}
			break;
		}
	}

	@Override
	public void onDataReceived(String nid, String did, ManagedSensor sensor) {
		// Like every callback here, this only posts to the handler so that the views are touched
		// in handleMessage; 251 ends the screen.
		Message msg = getHandler().obtainMessage(251);
		msg.sendToTarget();
	}

	@Override
	public void onDeviceCommand(String nid, String did, ManagedSensor sensor, String error) {
		Message msg = getHandler().obtainMessage(252);
		msg.obj = error;
		msg.sendToTarget();
	}

	@Override
	public void onDeviceMessage(String nid, String did, String epid, String error) {
		Message msg = getHandler().obtainMessage(247);
		msg.obj = error;
		msg.sendToTarget();
	}

	@Override
	public void onEventFiredWithData(String nid, String did, String epid, String lid,
			String value) {
	}

	@Override
	public void onDeviceListMessage(String nid, String did, String epid, String lid,
			List items) {
	}

	@Override
	public void onIpcList(List ipcs) {
		// Each entry is cast to Device2 into a new list, so an entry of another type throws here
		// rather than in handleMessage.
		Message msg = getHandler().obtainMessage(255);
		List devices = new ArrayList();
		for(Object item : ipcs){
			devices.add((Device2)item);
		}
		msg.obj = devices;
		msg.sendToTarget();
	}

	@Override
	public void onDeviceCommandDone(String nid, String did, ManagedSensor sensor) {
		Message msg = getHandler().obtainMessage(253);
		msg.sendToTarget();
	}

	@Override
	public void onEventFired(String nid, String did, String lid) {
		Message msg = getHandler().obtainMessage(249);
		msg.sendToTarget();
	}

	@Override
	public void onDeviceMessageRemoved(String nid, String did, String epid, String error) {
		Message msg = getHandler().obtainMessage(247);
		msg.obj = error;
		msg.sendToTarget();
	}

	@Override
	public void onDeviceMessageDetail(String nid, String did, String epid, String lid,
			String error) {
		Message msg = getHandler().obtainMessage(248);
		msg.obj = error;
		msg.sendToTarget();
	}

	@Override
	public void onDeviceListRemoved(String nid, String did, String epid, List items) {
	}

	@Override
	public void onDeviceBatchRemoved(String nid, String did,	List linkages) {
		// This callback and onDeviceListCleared both deliver a linkage list through 254.
		Message msg = getHandler().obtainMessage(254);
		msg.obj = linkages;
		msg.sendToTarget();
	}

	@Override
	public void onDeviceMessageCleared(String nid, String did,	String epid, String error) {
	}

	@Override
	public void onDeviceListCleared(String nid, String did,	String epid, List linkages) {
		Message msg = getHandler().obtainMessage(254);
		msg.obj = linkages;
		msg.sendToTarget();
	}

	@Override
	public void onDataCleared(String nid, String did, String epid, String error) {
		Message msg = getHandler().obtainMessage(250);
		msg.obj = error;
		msg.sendToTarget();
	}

	@Override
	public void onDeviceListDetached(String nid, String did,	String epid, List items) {
	}

	@Override
	public boolean isReady() {
		// Reads the optional extras; a missing type keeps the default 2. Returns true only for
		// type 1 when epid, oid or value is missing, after showing a parameter error. Every other
		// case returns false.
		if(getIntent().hasExtra(IntentKey.record.getKeyName())){
			linkageInfo = (AlarmMessage) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		}
		if(getIntent().hasExtra(IntentKey.type.getKeyName())){
			linkageType = getIntent().getIntExtra(IntentKey.type.getKeyName(), 2);
		}
		if(getIntent().hasExtra(IntentKey.epid.getKeyName())){
			epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		}
		if(getIntent().hasExtra(IntentKey.oid.getKeyName())){
			objectId = getIntent().getStringExtra(IntentKey.oid.getKeyName());
		}
		if(getIntent().hasExtra(IntentKey.value.getKeyName())){
			alarmValue = getIntent().getStringExtra(IntentKey.value.getKeyName());
		}
		if((linkageType == 1)
				&& (epId == null
				|| objectId == null 
				|| alarmValue == null)){
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_sensor_linkage_settings;
	}

	@Override
	public void onShow() {
		// The removal in onDestroy pairs with these two registrations.
		serviceHelper.addListener(this);
		ListenerHub.getInstance().addListener(this);
		initViews();
	}

	@Override
	public void onHide() {
		// initNoticeType needs redirectionSpinner and alarmMsgInput, which initViews looks up.
		initNoticeType();
		createProgressDialog();
		createDialog();
		// The return value of queryLinkages goes to showSubmitFailure, and the linkages themselves
		// arrive later through 254. Without a service the screen shows a parameter error and
		// closes.
		if(smartService != null){
			if(linkageType == 1){
				showSubmitFailure(
						smartService.queryLinkages(userName, 
										userKey, 
										epId, 
										null, 
										SensorInfo.ConnectionType.wire));
			}
			smartService.queryIpcList();
		}else{
			showMessageRes(R.string.params_error);
			finish();
		}
		if(linkageType == 1){
			// For type 1 the saved condition starts from the intent's object id and alarm value. A
			// linkage loaded by 254 also sets noticeSetting to its own condition.
			noticeSetting = new IfCondition();
			noticeSetting.setOid(objectId);
			noticeSetting.setVal(alarmValue);
		}
	}
	
	/**
	 * 显示处理中提示
	 */
	protected void showProgressDialog(){
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	/**
	 * 关闭处理中提示
	 */
	protected void dismissProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the camera checkbox is handled; checking it shows the camera selection row and
		// unchecking hides it.
		switch (buttonView.getId()) {
		case R.id.ipc_checkbox:
			if(isChecked){
				ipcSelectLayout.setVisibility(View.VISIBLE);
			}else{
				ipcSelectLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the confirm dialog with the loaded linkage as its tag; the delete itself runs from
		// the right (confirm) button.
		case R.id.delete_btn:
			showConfirmDialog(
					getString(R.string.delete), 
					getString(R.string.alarm_del_string), 
					R.string.cancel, 
					R.string.confirm, 
					0, 
					linkage);
			break;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Listeners and pending handler messages are dropped first, so no callback or queued
		// message reaches the views after destruction; then both dialogs are dismissed.
		serviceHelper.removeListener(this);
		ListenerHub.getInstance().removeListener(this);
		this.getHandler().removeCallbacksAndMessages(null);
		dismissDialog();
		dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_save:
			// linkageInfo may come from the intent or from a loaded linkage; it is created here
			// only if neither set it.
			if(linkageInfo == null){
				linkageInfo = new AlarmMessage();
			}
			String msg = alarmMsgInput.getText().toString();
			Device2 selectSensor = getSelectedSensor();
			SensorConstants.ViewMode viewAction = null;
			// Position 0 means alarm and position 1 means view; any other position leaves the
			// action null.
			switch (getAlarmPosition()) {
			case 0:
				viewAction = SensorConstants.ViewMode.alarm;
				break;
			case 1:
				viewAction = SensorConstants.ViewMode.view;
				break;
			}
			// A blank message is stored as null; for example "   " becomes null, while " hi " is
			// kept untrimmed.
			if(msg.trim().length() > 0){
				linkageInfo.setMessage(msg);
			}else{
				linkageInfo.setMessage(null);
			}
			
			// Checked with a camera selected writes a new IpcInfo, with did from the sub-device id
			// and sn from the device id. Checked with no selection leaves the previous ipc as it
			// was, and unchecked clears it.
			if(ipcCheckBox.isChecked()){
				if(selectSensor != null){
					AlarmMessage.IpcInfo ipc = linkageInfo.new IpcInfo();
					ipc.setDid(selectSensor.getSubDid());
					ipc.setSn(selectSensor.getDid());
					ipc.setAction(viewAction);
					linkageInfo.setIpc(ipc);
				}
			}else{
				linkageInfo.setIpc(null);
			}
			
			// Type 1 submits directly. A new wire linkage is created only if none was loaded, and
			// linkageKey decides between add and set.
			if(linkageType == 1){
				if(linkage == null){
					linkage = new ManagedSensor(SensorInfo.ConnectionType.wire.getCode());
				}
				linkage.setName(getString(R.string.default_alarm_linkage));
				linkage.setAlarmMessage(linkageInfo);
				linkage.setCondition(noticeSetting);
				linkage.setEpid(epId);
				int opinion = 0;
				if(linkageKey == null){
					opinion = smartService.addLinkage(userName, userKey, epId, linkage);
				}else{
					opinion = smartService.setLinkage(userName, userKey, linkage);
				}
				// The progress dialog appears only when DeviceTypeUtils does not class the result
				// as a device type, and showSubmitFailure gets the result either way. The outcome
				// arrives later through the callbacks.
				if(!DeviceTypeUtils.isDeviceType(opinion)){
					showProgressDialog();
				}
				showSubmitFailure(opinion);
			}else{
				// Type 2 returns the message and the selected device, which may be null, to the
				// caller and closes.
				Intent intent = new Intent();
				intent.putExtra(IntentKey.record.getKeyName(), linkageInfo);
				intent.putExtra(IntentKey.classRecord.getKeyName(), selectSensor);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		// Any other menu item closes the screen.
		default:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handles the delete confirm dialog; only the two button callbacks act.
	 */
	private class PromptDialogListener implements PromptDialog.PromptListener{

		/* (non-Javadoc)
		 * @see com.sn.shome.app.widgets.PromptDialog.PromptListener#onPromPtAllowOnBackClick(android.app.Dialog, java.lang.Object)
		 */
		@Override
		public void onPromPtAllowOnBackClick(Dialog dialog, Object tag) {
		}

		/* (non-Javadoc)
		 * @see com.sn.shome.app.widgets.PromptDialog.PromptListener#onPromPtCheckedChanged(android.app.Dialog, boolean)
		 */
		@Override
		public void onPromPtCheckedChanged(Dialog dialog, boolean checked) {
		}

		/* (non-Javadoc)
		 * @see com.sn.shome.app.widgets.PromptDialog.PromptListener#onPromPtLeftBtnClick(android.app.Dialog, java.lang.Object)
		 */
		@Override
		public void onPromPtLeftBtnClick(Dialog dialog, Object tag) {
			dialog.dismiss();
		}

		/* (non-Javadoc)
		 * @see com.sn.shome.app.widgets.PromptDialog.PromptListener#onPromPtRightBtnClick(android.app.Dialog, java.lang.Object)
		 */
		@Override
		public void onPromPtRightBtnClick(Dialog dialog, Object tag) {
			// Deletes the loaded linkage by its id under epId. Without a service or a loaded
			// linkage the click does nothing.
			if(smartService != null && linkage != null){
				int opinion = smartService.deleteLinkage(userName, 
						userKey, 
						epId, 
						linkage.getLinkageId(), 
						SensorInfo.ConnectionType.wire);
				if(!DeviceTypeUtils.isDeviceType(opinion)){
					showProgressDialog();
				}
				showSubmitFailure(opinion);
			}
		}
	}

}
