/*
 * Drives the login screen. onCreate fetches the app's SmartService and preferences, pre-fills the
 * last account and QQ nickname, prepares the loading dialog, checks for a pending upgrade package
 * and picks the logo by APP_TYPE. A tap on the login button validates the fields and hands the
 * credentials to the service. The ConnectionListener and LoginListener callbacks only post
 * numbered messages to uiHandler and never touch views themselves. Listener registration follows
 * onStart and onStop; onDestroy clears pending messages, the timeout timer and the dialog. Home or
 * back shuts the services down unless an upgrade or download is running.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity2.ActivityStack;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.entity.IntentKeys;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Login extends BaseActivity2 implements View.OnClickListener, ConnectionEvents.ConnectionListener,
		ConnectionEvents.LoginListener {

	static final String TAG = Login.class.getCanonicalName();

	private Button loginButton;
	private EditText accountInput;
	private EditText passwordInput;

	private LinearLayout qqView;

	private TextView lastLoginQq;

	private Button serverAddressButton;
	private Button forgetButton;
	private ImageView logoView;
	private SharedPreferences preferences;
	private String loginAccount;

	private String clientId;
	// 加载动画
	private LoadingDialog loadingDialog = null;

	private Timer timer = null;

	private TimerTask timerTask = null;
	// 登录过程标识
	int loginState = -1;

	private NetworkEvents serviceManager = NetworkEvents.getInstance();
	private boolean reconnectEnabled = true; // 是否允许重连
	private SmartService loginService = null;
	private View ipChangeView = null;

	// 判断是否正在升级，是否需要后台
	private boolean versionUpdating = false;
	int ipClickCount = 0;
	/**
	 * Set in onCreate and onStart, and cleared in onStop and onDestroy.
	 */
	boolean isActive = false; // 判断activity是否正在执行
	/**
	 * Every callback result reaches the UI through this handler; the messages posted from here are
	 * 1, 2, 3, 5 and 6.
	 */
	Handler uiHandler = new LoginHandler(this);

	/**
	 * Started once, in onCreate, after it is named.
	 */
	private Thread clearIpThread = new Thread(new LoginIpResetRunnable(this));

	@Override
	protected void loadCurrentInfo() {
	}

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Posted as message 3, with the error text as obj.
	 */
	private void showLoginError(String errorMessage) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = errorMessage;
		uiHandler.sendMessage(msg);
	}

	/**
	 * 执行登录操作
	 */
	private void attemptLogin() {
		final String username = accountInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();
		// Both fields are trimmed first, so input that is only whitespace counts as empty.
		if (username.length() == 0 || password.length() == 0) {
			showMessageRes(R.string.username_or_password_empty);
		} else {
			LogUtils.debug(TAG, "ui-login click login");
			if (loginService != null) {
				// The session's store is cleared and message 1 is posted before the service is
				// queried.
				loginService.getSession().clearStore();
				uiHandler.sendEmptyMessage(1);
				// 设置登录状态
				loginState = -1;
				// The returned int goes first to showSubmitFailure; if DeviceTypeUtils treats it
				// as a device type, message 6 is posted as well.
				int result = loginService.queryDeviceStatus(username, password);
				// 出现提交错误
				showSubmitFailure(result);
				if (DeviceTypeUtils.isDeviceType(result)) {
					uiHandler.sendEmptyMessage(6);
				}
			}
		}
	}

	/**
	 * 连接失败
	 */
	@Override
	public void onConnectFailure(String errorMessage) {
		LogUtils.error(TAG, "ui-login onConnectFailure: " + errorMessage);
		Message message = new Message();
		// Message 5 carries the connection error text.
		message.what = 5;
		message.obj = errorMessage;
		uiHandler.sendMessage(message);
	}

	/**
	 * 展示登录遮罩
	 */
	final void showLoadingDialog() {
		if (loadingDialog != null) {
			LogUtils.debug(TAG, "ui-login show dialog");
			loadingDialog.show();
		}
	}

	/**
	 * 清除遮罩
	 */
	final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			LogUtils.debug(TAG, "ui-login dismiss dialog");
		}
		loadingDialog.dismiss();
	}

	/**
	 * 登录成功
	 */
	@Override
	public void onLogined() {
		LogUtils.info(TAG, "ui-login onLogined");
        // onLogined and onLoginSuccess both post the same message 2.
        uiHandler.sendEmptyMessage(2);
	}

	/**
	 * 登录失败
	 */
	@Override
	public void onLoginFailure(String errorMessage) {
		LogUtils.warning(TAG, "ui-login onLoginFailure: " + errorMessage);
		showLoginError(errorMessage);
	}

	/**
	 * 登录成功
	 */
	@Override
	public void onLoginSuccess() {
		LogUtils.info(TAG, "ui-login onLoginSuccess");
		 uiHandler.sendEmptyMessage(2);
	}

	/**
	 * 进入主页面
	 */
	final void enterMainActivity() {
		LogUtils.info(TAG, "ui:login success");
		// While the state is still -1, the saved nickname and client id are removed; any other
		// state stores clientId instead.
		if (loginState == -1) {
			SharedPreferences.Editor editor = preferences.edit();
	        editor.remove("LAST_NICKNAME");
	        editor.remove("CLIENT_ID");
	        editor.commit();
		} else {
			preferences.edit().putString("CLIENT_ID", clientId).commit();
		}
		preferences.edit();
        Intent intent = new Intent(this, Main2Activity.class);
        // CLEAR_TOP removes activities above an existing main screen. The launch extras are
        // forwarded only when they include a type key.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 如果传值，继续传递
        if (this.getIntent().hasExtra(IntentKeys.IntentKey.type.getValue())) {
            intent.putExtras(this.getIntent().getExtras());
        }
        startActivity(intent);
        finish();
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_login;
	}

	@Override
	public void onShow() {
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.login_account_auto);
		passwordInput = (EditText) findViewById(R.id.login_password_et);
		forgetButton = (Button) findViewById(R.id.login_foget_btn);
		forgetButton.setOnClickListener(this);
		serverAddressButton = (Button) findViewById(R.id.login_foget_server_address);
		serverAddressButton.setOnClickListener(this);
		serverAddressButton.setVisibility(View.GONE);
		qqView = (LinearLayout) findViewById(R.id.qq_view);
		lastLoginQq = (TextView) findViewById(R.id.last_login_qq);
	}

	@Override
	public void onHide() {
	}

	/**
	 * 重连服务器成功
	 */
	@Override
	public void onConnected() {
		LogUtils.info(TAG, "ui-login onConnected");
	}

	/**
	 * 连接服务器成功
	 */
	@Override
	public void onConnectSuccess() {
		LogUtils.info(TAG, "ui-login onConnectSuccess");
	}

	@Override
	public void onClick(View v) {
		if (isClickAllowed()) {
			switch (v.getId()) {
			case R.id.login_btn:
				attemptLogin();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.debug(TAG, "ui-login onCreate");
		 // accountInput, lastLoginQq and qqView are used below, so onShow must have bound them by
		 // the time super.onCreate returns.
		 loginService = ((VhomeApplication) getApplication()).getSmartService();
		 //获取偏好对象
         preferences = PrefsUtils.getPreferences("nexuc_preferences");
		
		// A login_account extra takes priority over the saved LAST_ACCOUNT; an empty result leaves
		// the field untouched.
		if (this.getIntent().hasExtra("login_account")) {
            loginAccount = this.getIntent().getStringExtra("login_account");
        } else {
            loginAccount = preferences.getString("LAST_ACCOUNT", "");
        }
		if (loginAccount != null && !loginAccount.equals("")) {
	            accountInput.setText(loginAccount);
	     }
		
	    int loginType  = preferences.getInt("LOGIN_MODE", 0);
        String lastNickname = preferences.getString("LAST_NICKNAME", "");
        // 记录上次qq登录
        if (loginType == 1 && lastNickname != null && !lastNickname.trim().equals("")) {
            lastLoginQq.setText(lastNickname);
            qqView.setVisibility(View.VISIBLE);
        }
        
        logoView = (ImageView)findViewById(R.id.logo_login);
        
        ipChangeView = findViewById(R.id.ip_change);
        ipChangeView.setOnClickListener(new LoginIpClickListener(this));
        
        // 设置进度Dialog
        loadingDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
        loadingDialog.setMessage(this.getString(R.string.logging));
        // 如果是升级请求，检查安装包
        if (getIntent().hasExtra("vhome.ui.control")
                && getIntent().getIntExtra("vhome.ui.control", -1) == 6) {
            versionUpdating = true;
        	Bundle bundle = getIntent().getBundleExtra("vhome.data.bundle");
    		// 判断是否需要下载
    		String appname = getString(R.string.app_name) + bundle.getString("version");
    		File file = FileUtils.getFile(getApplicationContext(), appname);
    		if (file != null && file.exists() && file.isFile()) {
                LogUtils.debug(TAG, "download app : exists.");
                loginService.showUpgradePrompt(this, bundle, true);
            }else{
            	// 检查存储是否可用
            	boolean exists = FileUtils.isStorageAvailable(getApplicationContext());
            	if (exists) {
            		ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            		conMan.getActiveNetworkInfo();
                }
            }
        }
    	//打印所有activity
		ActivityStack.getInstance().logActivities();
		
		// 标记acivity正在工作
		isActive = true;
		clearIpThread.setName("Ip Click Clear");
		clearIpThread.start();
		
		//切换app logo
		int type = preferences.getInt("APP_TYPE", 2);
		switch(type){
		case 1:
			logoView.setImageResource(R.drawable.icon_nico);
			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		case 2:
			logoView.setImageResource(R.drawable.icon_logo);
			logoView.setScaleType(ImageView.ScaleType.FIT_END);
			break;
		default:
			logoView.setImageResource(R.drawable.icon_logo);
			logoView.setScaleType(ImageView.ScaleType.FIT_END);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		 // Pending messages and the timer are cleared before the dialog is dismissed and released.
		 uiHandler.removeCallbacksAndMessages(null);
		 stopTimer();
		 dismissLoadingDialog();
		 //释放
	     loadingDialog = null;
		 LogUtils.debug(TAG, "ui-login onDestroy");
		 isActive = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.debug(TAG, "login activity onKeyDown : "+keyCode);
		// Home and back share one shutdown path.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			boolean s_download = false;
			if (loginService != null) {
				s_download = loginService.isDownloading();
			}
            // Shutdown is skipped while this is an upgrade launch or the service reports a
            // download; in every case the default key handling still runs afterwards.
            if (!versionUpdating && !s_download) {
            	LogUtils.debug(TAG, "login activity onKeyDown : KEYCODE_HOME");
            	if (loginService != null) {
            		loginService.releaseWifiLock();
            		loginService.getSession().disconnectSession();
            	}
            	((VhomeApplication) getApplication()).stopServices();
            	//结束所有的activity
            	vhomeApplication.finishAllActivities();
            	// After all activities are finished, LoginPreconnectRunnable runs on its own
            	// thread and this screen finishes.
            	new Thread(new LoginPreconnectRunnable(this)).start();
            	finish();
            }else {
            	LogUtils.debug(TAG, "login activity onKeyDown : KEYCODE_HOME or KEYCODE_BACK but isVersionUpdate");
            }
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 加载连接监听
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Connection and login callbacks are received only between onStart and onStop.
		serviceManager.register(this);
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		serviceManager.unregister(this);
		isActive = false;
	}
	
	/**
	 * 开启计时器
	 */
	final void startTimer() {
		//先停止再启动
		stopTimer();
		// stopTimer nulls both fields, so a fresh Timer and LoginTimeoutTask are always created
		// here; a cancelled java.util.Timer or TimerTask cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
		}
		if(timerTask == null){
			timerTask = new LoginTimeoutTask(this);
		}
		if (timer != null && timerTask != null) {
            // LoginTimeoutTask runs once, 30 000 ms after this call, unless stopTimer cancels it
            // first.
            timer.schedule(timerTask, 30*1000);
        }
		LogUtils.debug(TAG, "ui-login start timer");
	}
	
	/**
     * 停止计数器
     */
    final void stopTimer() {
        // When nothing is scheduled, this only logs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        LogUtils.debug(TAG, "ui-login stop timer");
    }
    
}
