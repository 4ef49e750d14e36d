/*
 * Waits for the lock to report that the administrator has validated. isReady reads the element and
 * a mode flag, onShow binds views and registers with EventDispatcher2, and onHide sets the prompt
 * texts and starts a 30-second timeout as message 1. Status callbacks for the lock's etype set
 * validateSuccess when the mode's key appears ("7" with supportMode, "6" otherwise). They set
 * doorOpen when key "8" carries "1". Once both flags are set, message 2 returns RESULT_OK. The
 * timeout instead returns result 1, and back or the menu returns RESULT_CANCELED; LockSetting
 * treats each of these as not validated.
 */
package com.sn.shome.app.activity.doorlock;

import android.app.Activity;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.Map;

public class LockValidate extends BaseActivity implements View.OnClickListener,SmartCallbacks.UIElemsListener{

	private Element element = null ;
	
	/**
	 * Selects which key confirms validation and which prompt texts show. It is false unless the
	 * supprot extra is present and true.
	 */
	private boolean supportMode = false ;
	
	//界面元素
	private TextView titleText = null ;
	private TextView descText = null ;
	private ProgressBar loadingBar = null ;
	
	//密码是否验证成功
	private boolean validateSuccess = false ;
	
	/**
	 * Latched true and never reset, like validateSuccess. The two flags may arrive in separate
	 * callbacks and in either order.
	 */
	private boolean doorOpen = false ;
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// Result 1 equals RESULT_FIRST_USER, which LockSetting does not treat as success.
		case 1:
			this.setResult(1) ;
			//验证超时。
			this.showMessage(this.getString(R.string.validate_outtime)) ;
			this.finish() ;
			break ;
		case 2:
			this.setResult(Activity.RESULT_OK) ;
			//密码验证成功
			this.showMessage(this.getString(R.string.validate_success)) ;
			this.finish() ;
			break ;
		}
		
	}

	@Override
	public boolean isReady() {
		if(this.getIntent().hasExtra(IntentKey.record.getKeyName())) {
			this.element = (Element)this.getIntent().getSerializableExtra(IntentKey.record.getKeyName()) ;
		}
		// A missing element or epid shows params_error and closes the screen. Every later status
		// callback relies on both being set.
		if(this.element == null || this.element.getEpid() ==  null){
			this.showMessageRes(R.string.params_error);//参数出错
			this.finish() ;
		}
		if(this.getIntent().hasExtra(IntentKey.supprot.getKeyName()))
			this.supportMode = this.getIntent().getBooleanExtra(IntentKey.supprot.getKeyName(), false) ;
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_lock_validate;
	}

	@Override
	public void onShow() {
		this.titleText = (TextView) this.findViewById(R.id.validate_title) ;
		this.descText = (TextView) this.findViewById(R.id.validate_desc) ;
		this.loadingBar = (ProgressBar) this.findViewById(R.id.validate_loading) ;
		this.setPageTitle(this.getString(R.string.lock_admin_validate)) ;
		//注册监听
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void onHide() {
		//文字
		if(this.supportMode){
			this.titleText.setText(R.string.lock_validate_title_2) ;
			this.descText.setText(R.string.lock_validate_remind_2) ;
		}else{
			this.titleText.setText(R.string.lock_validate_title_1) ;
			this.descText.setText(R.string.lock_validate_remind_1) ;
		}
		//定义超时处理：30秒
		this.getHandler().sendEmptyMessageDelayed(1, 30*1000) ;
	}

	@Override
	public void onBackPressed() {
		this.setResult(Activity.RESULT_CANCELED) ;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Registration happened in onShow; unregistering comes before super.onDestroy.
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy() ;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.setResult(Activity.RESULT_CANCELED) ;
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
		if(StringUtil.isEqualNullable(etype, this.element.getEtype())){
			for(String key : elemsStatus.keySet()){//遍历状态
				if(key != null){
					if(this.supportMode){
						if(key.equals(CommandUtils.joinKey(this.element.getEpid(), "7")))
							this.validateSuccess = true ;
					}else{
						if(key.equals(CommandUtils.joinKey(this.element.getEpid(), "6")))
							this.validateSuccess = true ;
					}
					
					//判断门锁状态
					if(key.equals(CommandUtils.joinKey(this.element.getEpid(), "8"))){
						// Any value other than "1", including null, leaves doorOpen unchanged
						// rather than clearing it.
						String s = elemsStatus.get(key);
						if(s != null && s.equals("1"))
							this.doorOpen = true ;
					}
					
					// Evaluated for every non-null key once both flags are set, so message 2 may
					// be posted more than once. handleMessage finishes on the first one.
					if(this.validateSuccess && this.doorOpen)
						this.getHandler().sendEmptyMessage(2) ;
				}
			}
		}
	}	

	
	@Override
	public void onUISetElemStateFail(String nid, String did, String ename,
			String etype, String etag, String evalue, String clientDataSn,
			String errCode) {
		
	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String ename,
			String etype, String etag, String evalue, String clientDataSn) {
		
	}
	
}
