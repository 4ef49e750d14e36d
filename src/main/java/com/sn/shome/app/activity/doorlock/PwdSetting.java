/*
 * Collects a new lock password and, when an old one was passed in, verifies it first. isReady
 * takes the stored value, and onShow shows the old-password row and the change title only if that
 * value exists. The confirm button runs the checks in order: the old password against its MD5 hex,
 * a non-blank new password, safe characters, name format, and a matching confirmation. The first
 * failure shows its message and stops. On success, the MD5 hex of the new password is returned
 * with RESULT_OK under the value key.
 */
package com.sn.shome.app.activity.doorlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.utils.StringUtils;

public class PwdSetting extends BaseActivity implements View.OnClickListener{

	
	private EditText ensurePwdInput ;
	private EditText pwdInput ;
	private EditText modifyPwdInput ;
	/**
	 * Compared with md5Hex of the typed old password, so it matches only when it holds that hash
	 * form.
	 */
	private String oldPwd ;

	private Button confirmButton = null ;
	private LinearLayout oldPwdLayout = null ;
	
	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public boolean isReady() {
		if(this.getIntent().hasExtra(IntentKey.value.getKeyName()))
			this.oldPwd = this.getIntent().getStringExtra(IntentKey.value.getKeyName()) ;
		return false;
	}

	@Override
	public int getState() {
		return R.layout.layout_pwd_setting;
	}

	@Override
	public void onShow() {
		this.pwdInput = (EditText) this.findViewById(R.id.et_pwd) ;
		this.modifyPwdInput = (EditText) this.findViewById(R.id.et_modify_pwd);
		this.confirmButton = (Button) this.findViewById(R.id.info_confirm_btn);
		this.ensurePwdInput = (EditText)this.findViewById(R.id.et_ensure_pwd) ;
		this.oldPwdLayout = (LinearLayout) this.findViewById(R.id.layout_old_pwd) ;
		
		this.confirmButton.setOnClickListener(this) ;
		if(this.oldPwd == null){
			//不用显示旧密码框
			this.oldPwdLayout.setVisibility(View.GONE);
			this.setPageTitle(this.getString(R.string.set_password_title)) ;
		}else{
			this.oldPwdLayout.setVisibility(View.VISIBLE);
			this.setPageTitle(this.getString(R.string.change_pwd)) ;
		}
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.info_confirm_btn:
				String pwd = this.pwdInput.getText().toString() ;
				String newPwd = this.modifyPwdInput.getText().toString();
				String ensurePwd = this.ensurePwdInput.getText().toString() ;
				
				// Row visibility stands in for oldPwd != null, since onShow made the row visible
				// only in that case.
				if(this.oldPwdLayout.getVisibility() == View.VISIBLE && !this.oldPwd.equals(HashUtil.getInstance().md5Hex(pwd))){
					//旧密码错误。
					this.showMessageRes(R.string.old_pwd_error);
					 return ;
				}
				// trim() rejects blank input such as "   ". A password that passes keeps its
				// surrounding spaces for the later checks and the hash.
				if(newPwd.trim().equals("")){
					this.showMessageRes(R.string.passwd_not_null_please_input);//密码不能为空
		         	return ;
				}
				//新密码是否和两次输入密码相同
				else if(newPwd != null &&!newPwd.equals("")){
					if(!StringUtils.isSafeText(newPwd)){
						this.showMessageRes(R.string.input_illegal_char);//输入字符含有非法字符
						return ;
					}
					else if(!StringUtils.isValidName(newPwd)){//新密码格式是否正确
						this.showMessage(this.getString(R.string.password_format_is_wrong));//密码格式错误
						return ;
					}
					else if(!newPwd.equals(ensurePwd)){
						this.showMessageRes(R.string.input_two_passwd_unlikeness);//两次输入密码不一致
		         		return ;
					}
					//到这里时，确定两次输入的密码是相同的
					else{
						// When smartService is null nothing happens: no result is set and the
						// screen stays open.
						if(this.smartService != null){
							Intent intent = new Intent() ;
							// Example: typing the same value in both new fields returns md5Hex of
							// that value here, which LockSetting then passes to saveLockPassword.
							intent.putExtra(IntentKey.value.getKeyName(), HashUtil.getInstance().md5Hex(newPwd)) ;
							this.setResult(Activity.RESULT_OK, intent);
							this.finish() ;
				    	 }
					}
				}
				else{
					this.showMessageRes(R.string.passwd_not_null_please_input);//密码不能为空
		         	return ;
				}
				
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish() ;
		return true;
	}
	
	
	
	
}
