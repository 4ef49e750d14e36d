/*
 * Supplies the shared lifecycle for the app's screens. onCreate registers the activity with
 * ActivityStack and ServiceEventHub and loads the current user's name and key. It then either
 * finishes when isReady returns true, or sets the layout from getState, fetches the SmartService
 * and action bar, and calls onShow followed by onHide. Subclasses steer the action bar through
 * hook methods that setupActionBar reads, and the views it finds back the title, add, confirm,
 * back and chatting helpers. Every toast reuses one Toast field, and the resumed flag is passed
 * along with it.
 */
package com.sn.shome.app.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sn.shome.R;
import com.sn.shome.app.activity.ChattingActivity;
import com.sn.shome.app.activity2.ActivityStack;
import com.sn.shome.app.callback.MessageHandler;
import com.sn.shome.app.util.ToastUtil;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, MessageHandler, ServiceEvents.ServiceListener {

	/** actionBar引用 */
	protected ActionBar actionBar;
	/** 自定义视图 */
	private TextView titleView;
	private ImageView logoView;
	private ImageButton backButton;
	private TextView addView;
	private TextView confirmView;
	private ImageView actionbarIcon;
	private TextView chattingNumView;
	private RelativeLayout chattingLayout;
	/** 提示框 */
	private Toast toast;
	protected View customView = null;
	/**
	 * Package-visible callbacks stored by setLeftAction and setRightAction.
	 */
	ActionCallback leftCallback;
	ActionCallback rightCallback;
	/**
	 * Holds the elevation read from the action bar in onCreate; setupActionBar applies it to the
	 * bar again.
	 */
	protected float actionBarAlpha = 0f;
	protected VhomeApplication app;
	/** 派发消息Handler */
	private Handler handler = new DialogHandler(this);
	/**
	 * Set in onCreate and by ensureService. onResume restarts the app while this is still null.
	 */
	public SmartService smartService;
	public String userName;
	public String userKey = null;
	/**
	 * True between onResume and onStop, and passed to ToastUtil with every toast.
	 */
	private boolean resumed = false;
	private boolean reconnectEnabled = true;
	
    /**
     * 重新连接服务后的处理
     */
    protected void onServiceReady() { }

    /**
     * 供非重载用户尝试连接服务
     */
    protected void ensureService() {
    	// Keeps an existing service; only a null field is filled from the application.
    	if(smartService != null) return;
    	smartService = app.getSmartService(); 
    }
    
    @Override
    public void onService(NsdpService service) { }

    /**
     * The passed service is not used. The field comes from the application instead, and then the
     * subclass hook runs.
     */
    @Override
    public void onService(SmartService service) { ensureService(); onServiceReady(); }

    public String getPageName() {
        // Used as the log tag in showSubmitFailure.
        return this.getClass().getCanonicalName();
    }
    
    /**
	 * 动作条左侧显示的view
	 */
	protected void setLeftAction(boolean visible, ActionCallback callback, String title) {
		leftCallback = callback;
    	// Only the add view is toggled. Nothing happens when the custom action bar was not built
    	// and addView is null.
    	onOnlineChanged(visible, title);
	}
	
	/**
	 * 动作条右侧显示的view
	 */
    protected void setRightAction(boolean visible, ActionCallback callback, boolean isUpdate) {
    	rightCallback = callback;
		// confirmView and smartService must both be set. This needs the custom branch of
		// setupActionBar and a service obtained in onCreate.
		if (visible) {
			confirmView.setVisibility(View.VISIBLE);
			if(isUpdate) {
				confirmView.setText(smartService.getString(R.string.end_conf));
			} else {
				confirmView.setText(smartService.getString(R.string.start_conf));
			}
		} else {
			confirmView.setVisibility(View.GONE);
		}
    }
    
	public interface ActionCallback {
		public void onClick();
	}
	
	/**
	 * @see AppCompatActivity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both removed again in onDestroy, which also runs when isReady finishes the activity below.
		ActivityStack.getInstance().push(this);
		ServiceEventHub.getInstance().register(this);
		
		//获取当前用户信息
		DeviceRecord userInfo = SmartHomeManager.getInstance(getApplicationContext()).getCurrentRecord();
		// With no current record, userName stays null and userKey keeps its null default.
		if(userInfo != null) {
			this.userName = userInfo.nid;
			this.userKey = userInfo.did;
		}
		// 数据为空，销毁当前Activity
        if (isReady()) {
        	finish();
        } else {
        	// A getState of 0 leaves the activity without a content view.
        	if(getState() != 0)
        		setContentView(getState());

        	app = (VhomeApplication) getApplication();
        	smartService = ((VhomeApplication) getApplication()).getSmartService();
            actionBar = getSupportActionBar();

            if(hasActionBar()) {
    			actionBarAlpha = actionBar.getElevation();
    			setupActionBar(actionBar);
            }

            // onShow runs before onHide, so onHide may use views and adapters that onShow created,
            // as VirtualSceneSwitchActivity does.
            onShow();
            onHide();
        } 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Taps on the chatting area of the custom action bar, wired in setupActionBar, open
		// ChattingActivity.
		case R.id.layout_chatting:
			this.startActivity(new Intent(getApplicationContext(), ChattingActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * @see AppCompatActivity#onResume()
	 */
	@Override
	protected void onResume() {
		this.resumed = true;
		// If no service has been obtained by now, ActivityStack restarts the app; super.onResume
		// still runs afterwards.
		if(reconnectEnabled && smartService == null) {
			ActivityStack.getInstance().restartApp(getApplicationContext());
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared after super.onStop, so toasts requested while the activity is stopped get
		// resumed as false.
		this.resumed = false;
	}

    /**
     * @see AppCompatActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Drops pending DialogHandler messages so that none reach this activity after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        ServiceEventHub.getInstance().unregister(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
    
    private void onOnlineChanged(boolean visible, String text) {
    	// Guarded because addView exists only after the custom action bar has been set up.
    	if(addView != null)
	    	if(visible) {
	    		addView.setVisibility(View.VISIBLE);
	    		addView.setText(text);
	    	} else {
	    		addView.setVisibility(View.GONE);
	    	}
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape goes full screen and hides the action bar; portrait undoes both.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar.hide();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// With FLAG_FULLSCREEN as the mask, only that bit is written. The given value lacks
			// that bit, so full screen is cleared.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar.show();
		}
	}
	


	/** 一段时间内无第二次点击 */
	private long lastClickTime;
	private long currentTime;
	
	/**
	 * 判断某个控件被单击过
	 * @return
	 */
	public boolean isQuickClick() {
		currentTime = System.currentTimeMillis();
		// Returns false when less than 500 ms have passed since the last accepted click, and true
		// otherwise. Only accepted clicks move lastClickTime, so clicks at 0, 300 and 600 ms give
		// true, false and true. Math.abs also treats a clock set back by less than 500 ms as a
		// quick click.
		if(Math.abs(currentTime - lastClickTime) < 500) {
			return false;
		} else {
			lastClickTime = currentTime;
			return true;
		}
	}
	
	public Handler getHandler() {
		return handler;
	}

    /**
     * 显示信息提示框
     * @param message
     */
	public void showMessage(String message){
		// Each call passes the previous Toast to ToastUtil and keeps the one it returns, so one
		// Toast field is reused across messages.
		toast = ToastUtil.showToast(toast, this, message, resumed);
	}
	
	/**
	 * 显示信息提示框
	 * @param message
	 * @param duration
	 */
    public void showToast(String message, int duration){
    	toast = ToastUtil.showToast(toast, this, message, duration, resumed);
    }

	/**
	 * 提示框
	 * @param message
	 */
	public void showMessageRes(int message){
		toast = ToastUtil.showToast(toast, this, message, resumed);
	}

	/**
	 * 显示后台提交或调用的结果
	 * @param reason 关键操作码
	 */
	public void showSubmitFailure(int reason){
		// Codes that have no message in DeviceTypeUtils give -1 and are skipped without logging.
		int msgCode = DeviceTypeUtils.offlineMessageRes(reason);
		if(msgCode != -1) {
			LogUtils.warning(getPageName(), "base-activity showSubmitTaskFailureMsg=" + reason);
			toast = ToastUtil.showToast(toast, this, msgCode, resumed);
		}
	}
	
	/**
	 * 设置此项是提示我们的主界面标题为app_name
	 */
	protected int getTitleResId() {
		return R.string.app_name;
	}
	
	/**
	 * 设置ActionBar样式
	 * @param actionbar
	 */
	protected void setupActionBar(final ActionBar actionbar) {
        // A null bar builds nothing, so the custom view fields stay null.
        if (actionbar != null) {
        	// 设置透明度
        	actionbar.setElevation(actionBarAlpha);
        	// 自定义动作条样式
        	if(hasCustomActionBar()) {
        		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        		int resId = getCustomLayoutId();
	            // A getCustomLayoutId of 0 picks the default back-and-title layout.
	            customView = LayoutInflater.from(this).inflate(
	            		resId == 0 ? R.layout.actionbar_custom_backtitle : resId, null);
	            titleView = (TextView)customView.findViewById(R.id.tv_actionbar_title);
	            // Only the title view is checked. The layout must also contain the logo, back,
	            // add, confirm and chatting layout ids, because those are used below without null
	            // checks.
	            if(titleView == null) {
	            	throw new IllegalArgumentException("can not find R.id.tv_actionbar_title in customView");
	            }
	            logoView = (ImageView)customView.findViewById(R.id.img_actionbar_logo);
	            // 默认隐藏LOGO
	            logoView.setVisibility(View.GONE);
	            //设置返回箭头
	            backButton = (ImageButton)customView.findViewById(R.id.actionbar_back);
	            //设置添加按钮
	            addView = (TextView)customView.findViewById(R.id.tv_actionbar_add);
	            //设置更新
	            confirmView = (TextView)customView.findViewById(R.id.tv_actionbar_add_conf);
	            //动作条图标
	            actionbarIcon = (ImageView)customView.findViewById(R.id.iv_actionbar);
	            //聊天
	            chattingNumView = (TextView)customView.findViewById(R.id.tv_chatting_num);
	            chattingLayout = (RelativeLayout)customView.findViewById(R.id.layout_chatting);
	            
	            // A title resource of 0 keeps whatever title text the layout holds.
	            int titleRes = getTitleResId();
	            if(titleRes != 0) {
	            	// 设置标题信息
	            	titleView.setText(titleRes);
	            }
	            // 默认无动作条左侧按钮
	            if(showBackButton()) {
	            	backButton.setVisibility(View.VISIBLE);
	            } else {
	            	backButton.setVisibility(View.GONE);
	            }
	            // 设置添加按钮panel及响应点击事件
	        	backButton.setOnClickListener(new FinishClickListener(this));
            	addView.setOnClickListener(new OkClickListener(this));
	            confirmView.setOnClickListener(new CancelClickListener(this));
	            //聊天
	            chattingLayout.setOnClickListener(this);
	            // 显示动作条
	            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	            actionbar.setCustomView(customView, lp);
            } else {
            	// Without a custom layout, the standard bar shows the title and an up arrow with
            	// the support library's back icon.
            	actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionbar.setDisplayShowTitleEnabled(true);
                actionbar.setDisplayShowHomeEnabled(false);
                actionbar.setHomeButtonEnabled(true);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	            int titleRes = getTitleResId();
	            if(titleRes != 0) {
	            	actionbar.setTitle(titleRes);
	            }
        	}
        }
	}
	
    protected void setChattingNum(int num) {
    	// Counts of 0 or less hide the badge, 1 to 99 show the number, and larger counts such as
    	// 150 show "99+". This needs the custom action bar, because chattingNumView is found only
    	// there.
    	if(num <= 0) 
    		chattingNumView.setVisibility(View.GONE);
    	else {
    		chattingNumView.setVisibility(View.VISIBLE);
        	if(num <= 99) {
        		chattingNumView.setText("" + num);
        	} else {
        		chattingNumView.setText("99+");
        	}
    	}
    }
	
	/**
	 * 设置添加按钮显隐
	 * @param visible
	 */
	public void setAddVisible(boolean visible) {
    	// addView is set only by the custom branch of setupActionBar, so that branch must have run
    	// first.
    	if(visible) {
    		addView.setVisibility(View.VISIBLE);
    	} else {
    		addView.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * 设置页面标题
	 * @param title
	 */
	public void setPageTitle(String title) {
		// Sets both the custom title view, when present, and the bar's own title, so it works with
		// either style of action bar.
		if(hasActionBar()) {
			if(actionBar != null) {
				// 设置自定义界面标题
				if(titleView != null) {
					titleView.setText(title);
				}
				actionBar.setTitle(title);
			}
		}
	}
	
	protected void setHomeAsUp(boolean enabled) {	
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}

	
	/**
	 * 设置界面动作条显隐，显示：传入true；隐藏：传入false
	 */
	protected void setActionBarShown(boolean visible) {
		if(actionBar != null) {
			if(visible)
				actionBar.show();
			else
				actionBar.hide();
		}
	}
	
	protected void setActionBarElevation(int elevation) { 
		actionBar.setElevation((float)elevation);
	}
	
	/**
	 * 设置动作条背景色
	 * @param color
	 */
	protected void setActionBarColor(int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));  

	}
	
	/**
	 * 定义自定义动作条样式
	 * @return
	 */
	protected int getCustomLayoutId() {
		return 0;
	}
	
	/**
	 * 是否显示动作条
	 * @return
	 */
	protected boolean hasActionBar() {
		return true;
	}
	
	/**
	 * 是否使用自定义动作条
	 * @return
	 */
	protected boolean hasCustomActionBar() {
		return false;
	}
	
	/**
	 * 是否在自定义动作条上显示返回按钮
	 * @return
	 */
	protected boolean showBackButton() {
		return false;
	}
	
	/**
	 * 动作条显示LOGO
	 */
	public void setLogoMode(boolean enabled) {
        // Shows the logo or the title, never both. With no custom bar, nothing changes.
        if(logoView != null && titleView != null) {
        	if(enabled){
            	logoView.setVisibility(View.VISIBLE);
            	titleView.setVisibility(View.GONE);
            } else {
            	logoView.setVisibility(View.GONE);
            	titleView.setVisibility(View.VISIBLE);	
            }
        }
	}

	/**
	 * 显示隐藏聊天
	 */
	protected void setChattingVisibility(int show) {
        if(chattingLayout != null) {
        	// Takes a View visibility constant such as View.GONE, not a boolean.
        	chattingLayout.setVisibility(show);
        }
	}
	
	/**
	 * 设置标题
	 * @param titleRes
	 */
	public void setTitleRes(int titleRes) {
		// A resource id of 0 is ignored, and the current title stays.
		if(titleRes != 0) {
			setPageTitle(getString(titleRes));
		}
	}
}
