/*
 * Settings hub for one door lock element. isReady unpacks the element, an optional stored password
 * and a match-support flag from the intent. onShow binds the option rows, registers with
 * EventDispatcher2 and shows the linkage and match rows only when SmartHomeManager reports loaded.
 * A password change chains LockValidate (request 1) into PwdSetting (request 2) and saves the
 * returned hash through smartService. Matching sends a state command and then waits for one of two
 * outcomes: a status for the lock's key "4", which reaches the handler as message 254, or the
 * delayed timeout message 255.
 */
package com.sn.shome.app.activity.doorlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.activity.sensor.SensorLinkageList;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 智能门锁设置界面
 */
public class LockSetting extends BaseActivity implements View.OnClickListener,SmartCallbacks.UIElemsListener{

	private String areaId = null;
	/**
	 * When non-null, the password row skips LockValidate and opens PwdSetting directly with this
	 * value, so PwdSetting shows its old-password box.
	 */
	private String pwdValue = null;
	
	//门锁的基础信息
	private Element element = null;
	
	//密码设置选项
	private LinearLayout pwdLayout;
	//报警设置选项
	private LinearLayout alarmLayout;
	//关联管理选项
	private LinearLayout linkageLayout;
	//提醒设置选项
	private LinearLayout remindLayout;
	//重置密码
	private LinearLayout pwdResetLayout ;
	//配对锁
	private LinearLayout matchLayout ;
	
	//分隔线
	private View linkageDivider ;
	private View matchDivider ;
	
	//配对进度对话框
	private LoadingDialog loadingDialog = null;
	
	//支持配对功能
	private boolean supportMatch = false ;
	
	/**
	 * A failure while building the dialog is only printed and leaves loadingDialog null.
	 * showLoading and hideLoading check for null, so matching still proceeds without a dialog.
	 */
	private void createLoadingDialog(){
		try {
			loadingDialog = new LoadingDialog(this ,
					R.style.DefaultDialogStyle) ;	
			loadingDialog.setMessage("配对中");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//DeviceItem 列表 只保留类型为5、6、7的列表项
	private void keepAlarmEntries(){
		// The filtered list is set back on this.element, so every later intent from this screen,
		// including the one for the alarm screen, carries only these items. Names are compared
		// constant-first, so items with a null name are dropped.
		List<DeviceItem> items = this.element.getItems() ;
		ArrayList<DeviceItem> keepItems = new ArrayList<DeviceItem>() ;
		for(DeviceItem it : items){
			if("5".equals(it.getName()) || "6".equals(it.getName()) || "7".equals(it.getName())){
				keepItems.add(it) ;
			}
		}
		this.element.setItems(keepItems);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// Status maps arrive here as copies from onUIElemsStateSuccess. A key equal to the
			// lock's epid joined with "4" counts as a completed match.
			case 254://获取状态的响应
				if(msg.obj != null){
					Map<String, String> map = (Map<String, String>)msg.obj;
					
					for(String ekey : map.keySet()){
						if(CommandUtils.joinKey(this.element.getEpid(), "4").equals(ekey)){
							showMessage(this.getApplicationContext().getString(R.string.lock_match_success)) ;//配对锁成功
							hideLoading();
							// Cancels the pending timeout so no timeout message follows a success.
							// Map keys are unique, so this branch runs at most once per status
							// map.
							this.getHandler().removeMessages(255);
						}
					}
				}
				break;
			// Reached only when 5 seconds pass after a match command without the success branch
			// above removing this message.
			case 255:
				hideLoading();
				this.showMessage("配对超时") ;
				break;
		}
	}

	@Override
	public boolean isReady() {
		// Callers must supply the record extra, because every click path and the status callback
		// dereference element.
		this.element = (Element)getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		this.areaId = getIntent().getStringExtra(IntentKey.areaId.getKeyName());
		if(getIntent().hasExtra(IntentKey.value.getKeyName()))
			this.pwdValue = getIntent().getStringExtra(IntentKey.value.getKeyName()) ;
		
		// Defaults to false, so the match row stays hidden unless the caller sets the type extra
		// to true.
		this.supportMatch = getIntent().getBooleanExtra(IntentKey.type.getKeyName(), false) ;
		
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_lock_setting;
	}

	@Override
	public void onShow() {
		pwdLayout = (LinearLayout)findViewById(R.id.lock_set_pwd);
		alarmLayout = (LinearLayout)findViewById(R.id.lock_set_alarm);
		linkageLayout = (LinearLayout)findViewById(R.id.lock_set_linkage);
		remindLayout = (LinearLayout)findViewById(R.id.lock_set_remind);
		pwdResetLayout = (LinearLayout) this.findViewById(R.id.lock_set_pwd_reset) ;
		matchLayout = (LinearLayout) this.findViewById(R.id.lock_set_match) ;
		
		linkageDivider = this.findViewById(R.id.lock_set_linkage_divide) ;
		matchDivider = this.findViewById(R.id.lock_set_match_divide) ;
		
		pwdLayout.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		linkageLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		pwdResetLayout.setOnClickListener(this) ;
		matchLayout.setOnClickListener(this) ;
		
		EventDispatcher2.getInstance().registerListener(this);
		// Called only for its side effect; the loaded flag read next is a static field.
		SmartHomeManager.getInstance(this.getApplicationContext()) ;
		if(SmartHomeManager.loaded){//加载完成则显示联动项，否则不显示
			
			linkageLayout.setVisibility(View.VISIBLE) ;
			linkageDivider.setVisibility(View.VISIBLE) ;
			
			// The match row needs both loaded and supportMatch. When not loaded, only the linkage
			// row and its divider are hidden here, and the match row keeps its layout visibility.
			if(this.supportMatch){//支持配对
				this.matchLayout.setVisibility(View.VISIBLE) ;
				this.matchDivider.setVisibility(View.VISIBLE) ;
			}
		}
		else{
			linkageLayout.setVisibility(View.GONE) ;
			linkageDivider.setVisibility(View.GONE) ;
		}
		
		this.setTitleRes(R.string.setting);
	}

	@Override
	public void onHide() {
		//配对对话框
		this.createLoadingDialog(); 
		
	}
	
	/**
	 * 展示loading
	 */
	protected void showLoading(){
		if(loadingDialog != null){
			loadingDialog.show();
		}
	}
	
	/**
	 * 关闭loading
	 */
	protected void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is LockValidate. On RESULT_OK the flow continues into PwdSetting without an
		// old password, so the user sets a new one. Its timeout result of 1 and a cancel both end
		// the flow.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK){
				Intent intent = new Intent(this.getApplicationContext(), PwdSetting.class) ;
				this.startActivityForResult(intent, 2);
			}
		}else if(requestCode == 2){
			// Request 2 is PwdSetting. Its OK result carries the MD5 hex of the new password under
			// the value key, and that hash, not the typed text, is what saveLockPassword receives.
			if(resultCode == Activity.RESULT_OK && data!=null){
				String pwd = data.getStringExtra(IntentKey.value.getKeyName()) ;
				this.smartService.saveLockPassword(pwd) ;
				this.showMessageRes(R.string.lock_setting_success) ;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lock_set_pwd: //开锁密码
				// The launching intent is retargeted and reused, so LockValidate receives the same
				// record extra holding the element.
				if(this.pwdValue == null){
					Intent intent = getIntent() ;
					intent.setClass(this.getApplicationContext(), LockValidate.class) ;
					this.startActivityForResult(intent, 1) ;
				}else{
					Intent intent = new Intent(this.getApplicationContext(), PwdSetting.class) ;
					intent.putExtra(IntentKey.value.getKeyName(), this.pwdValue) ;
					this.startActivityForResult(intent, 2);
				}
				
				break;
			case R.id.lock_set_pwd_reset:
				// Reset always goes through validation, even when pwdValue is set, and then
				// reaches PwdSetting with no old password.
				Intent intent = getIntent() ;
				intent.setClass(this.getApplicationContext(), LockValidate.class) ;
				this.startActivityForResult(intent, 1) ;
				break;
			case R.id.lock_set_alarm: //开锁报警方式
				intent = new Intent(this.getApplicationContext(), LockAlarmSet.class);
				intent.putExtra(IntentKey.record.getKeyName(), this.element);
				this.startActivity(intent);
				break;
			case R.id.lock_set_linkage: //关联管理
				intent = new Intent(this.getApplicationContext(), SensorLinkageList.class);
				//报警列表项
				this.keepAlarmEntries() ;
				intent.putExtra(IntentKey.linkageType.getKeyName(), 0xff); //子项联动类型（不区分子列表项）：255
				intent.putExtra(IntentKey.did.getKeyName(), this.userKey);
				intent.putExtra(IntentKey.nid.getKeyName(), this.userName);
				intent.putExtra(IntentKey.subDid.getKeyName(), this.element.getEpid());
				intent.putExtra(IntentKey.record.getKeyName(), this.element);
				this.startActivity(intent);
				break;
			case R.id.lock_set_remind: //锁提醒
				this.startActivity(new Intent(this.getApplicationContext(), LockRemind.class)) ;
				break;
			case R.id.lock_set_match: //配对锁
				// A return of 0 means the command was sent. Any other return shows nothing and
				// starts no timeout. The epid is passed in two argument positions, alongside the
				// remark, key "4" and value "0".
				if(this.smartService.setElemState(this.userName,
    				   this.userKey,
     				  this.element.getEpid(),this.element.getRemark(), 
     				  this.element.getEpid(), "4", "0") == 0)
				{//发送配对锁命令成功
     				showLoading();
					// The timeout is cancelled in handleMessage when a status for key "4" arrives
					// first.
					this.getHandler().sendEmptyMessageDelayed(255, 5000) ; //5秒超时
				}
				break ;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registration happened in onShow; this stops the dispatcher from calling back into the
		// destroyed screen.
		EventDispatcher2.getInstance().unregisterListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish() ;
		return true;
	}

	@Override
	public void onUIElemsStateFail(String sn, String did, String ename,
			String etype, String clientDataSn) {
		
	}

	@Override
	public void onUIElemsStateSuccess(String sn, String did, String ename,
			String etype, Map<String, String> elemsStatus, boolean update) {
		//检查做行为的是否是本门锁
		if(StringUtil.isEqualNullable(etype, this.element.getEtype()) &&
				StringUtil.isEqualNullable(ename, this.element.getRemark())){
    	
	    	//拷贝状态列表
			Map<String,String> copyMap = new HashMap<String,String>();
	    	
	    	// The handler gets its own copy, so it is not working on the map the dispatcher passed
	    	// in.
	    	for(String ekey : elemsStatus.keySet()){
	    		String tmp = elemsStatus.get(ekey);
	    		copyMap.put(ekey, tmp);
	    	}
	    	
	    	//发送状态
	    	if(copyMap.size() > 0){
    			// Empty status maps post nothing; non-empty ones reach case 254 of handleMessage
    			// on the handler's looper.
    			Message msg = this.getHandler().obtainMessage(254);
    			msg.obj = copyMap;
    			msg.sendToTarget();
	    	}
		}
	}

	@Override
	public void onUISetElemStateFail(String sn, String did, String ename,
			String etype, String etag, String evalue, String clientDataSn,
			String errCode) {
		
	}

	@Override
	public void onUISetElemStateSuccess(String sn, String did, String ename,
			String etype, String etag, String evalue, String clientDataSn) {
		
	}
	
}
