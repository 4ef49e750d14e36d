/*
 * Hosts the IPC camera player as the only page of a non-swipeable ViewPager. Around it, it wires
 * device callbacks, incoming calls, screen rotation, a wake lock, a shutter sound and a
 * data-traffic prompt. Setup is spread over BaseActivity hooks: isReady reads the device
 * identifiers from the Intent, onHide builds the pager, dialogs, orientation and call listeners,
 * and onShow registers for account and device events. Device callbacks are filtered by deviceId
 * and subDid and posted to playerHandler as messages 253, 254 and 255. onPause releases the wake
 * lock and stops orientation sensing, onResume restores both, and onDestroy unregisters and
 * releases everything.
 */
package com.sn.shome.app.activity.ipc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.ViewGroup;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.scrollview.FixedSpeedScroller;
import com.sn.shome.app.widgets.scrollview.ScrollViewPager;
import com.sn.shome.lib.database.ConditionStore;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.callback.CallbackRegistry;
import com.sn.shome.lib.service.callback.CallbackRegistry2;
import com.sn.shome.lib.service.callback.Callbacks;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Page for IPC player Fragment(play video etc).
 */
public class MixedPlayerActivity extends BaseActivity implements CallbackRegistry.VersionEventListener, CallbackRegistry.FileListener {

	/**
	 * True only when the ringer mode was normal at the last onResume; it gates both loading and
	 * playing the camera sound.
	 */
	private boolean soundReady;
	private SoundPool soundPool;
	/**
	 * Created lazily on first use; acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock wakeLock;

	private PromptDialog defenceDialog;// 流量使用提醒对话框
	/**
	 * Starts from smartService.isTrafficPromptEnabled() in onHide and is then flipped by the
	 * dialog's check box.
	 */
	private boolean defenceChecked;// 是否提示流量使用，与“不再提醒”复选框的选中状态相反

	private Dialog dialog;
	ScrollViewPager pager;
	private Fragment[] fragments;// 各页面的Fragment
	private PlayerPagerAdapter pagerAdapter;

	private int position;// 初始显示第几页
	private String deviceId;// 设备id
	private String nid;
	String subDid;// 子设备id
	String deviceName;// 设备的备注名
	private int deviceType;// 设备类型

	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;
	private OrientationEventListener orientationListener;// 转屏事件

	private LoadingDialog progressDialog;
	private ListenerRegistry deviceEvents = ListenerRegistry.getInstance();
	private CallbackRegistry2 accountEvents = CallbackRegistry2.getInstance();

	boolean pagingEnabled = true;// 是否允许进行翻页
	private boolean isConnectedToNetwork = false;
	/**
	 * Receives the forwarded device messages; anything still queued is removed in onDestroy.
	 */
	private Handler playerHandler = new MixedPlayerHandler(this);

	int currentPageIndex = 1;
	int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 上次设定的屏幕方向

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * A null name is ignored. Otherwise fragment 0 is updated too, so initPager must already have
	 * built the fragments.
	 */
	public void setDeviceName(String deviceName) {
		if (deviceName != null) {
			this.deviceName = deviceName;
			((IpcPlayerFragment) getFragment(0)).setDeviceName(deviceName);
		}
	}

	@Override
	public void onDeviceStatus(String nid, String did, String subDid) {
	}

	@Override
	public void onDeviceMessage(String nid, String did, String subDid, String json) {
		// did and subDid must both match case-insensitively; events for any other device or
		// sub-device are dropped.
		if (did != null && did.equalsIgnoreCase(this.deviceId) && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			Message msg = playerHandler.obtainMessage(254);
			msg.obj = json;
			msg.sendToTarget();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onDeviceListReceived(String nid, String did, List deviceList, boolean isDump) {
		// Only the device id is matched here, and lists flagged isDump are not forwarded.
		if (did != null && did.equalsIgnoreCase(this.deviceId) && deviceList != null) {
			if (!isDump) {
				Message msg = playerHandler.obtainMessage(255);
				msg.obj = deviceList;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onDeviceOffline(String nid, String did, String subDid) {
		if (did != null && did.equalsIgnoreCase(this.deviceId) && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			Message msg = playerHandler.obtainMessage(253);
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceEvent(String nid, String did, String subDid, String obj) {
	}

	/**
	 * There is no range check. fragments has one element, so any index but 0 throws
	 * ArrayIndexOutOfBoundsException, and calling this before initFragments throws
	 * NullPointerException.
	 */
	public Fragment getFragment(int mixedType) {
		return fragments[mixedType];
	}

	@Override
	public void onDeviceUpdate(String nid, String did, String subDid, String json) {
	}

	/**
	 * Does nothing while pagingEnabled is false or before initPager has created the pager.
	 */
	public void setCurrentPage(int mixedType) {
		// 不允许用户直接滑动切换页面，所以定义了是否允许翻页的全局变量
		if (pagingEnabled && pager != null) {// 先停止当前页面的播放，然后跳转到对应页面
			Fragment fragment = fragments[pager.getCurrentItem()];
			switch (pager.getCurrentItem()) {
			case 0:
				((IpcPlayerFragment) fragment).stopPlayer();
				break;
			}
			pager.setCurrentItem(mixedType);
		}
	}

	/**
	 * message is a string resource id; before initProgressDialog runs, the call does nothing.
	 */
	public void showProgress(int message) {
		if (progressDialog != null) {
			progressDialog.setMessageResource(message);
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private class PromptDialogListener implements PromptDialog.PromptListener {

		@Override
		public void onPromPtCheckedChanged(Dialog dialog, boolean isChecked) {
			defenceChecked = !isChecked;
		}

		@Override
		public void onPromPtLeftBtnClick(Dialog dialog, Object obj) {
			// Only a ticked box (defenceChecked false) is written, saving false through
			// ConditionStore; an unticked box leaves the stored setting unchanged. Both buttons do
			// this before dismissing.
			if (!defenceChecked) {
				ConditionStore store = new ConditionStore(smartService);
				store.saveData3(defenceChecked);
			}
			dialog.dismiss();
		}

		@Override
		public void onPromPtRightBtnClick(Dialog dialog, Object obj) {
			if (!defenceChecked) {
				ConditionStore store = new ConditionStore(smartService);
				store.saveData3(defenceChecked);
			}
			dialog.dismiss();
			// Confirming goes on to playback; only page 0 is handled, and there it starts the
			// IpcPlayerFragment player.
			switch (pager.getCurrentItem()) {
			case 0:
				IpcPlayerFragment fragment0 = (IpcPlayerFragment) getFragment(0);
				fragment0.startPlayer();
				break;
			}
		}

		@Override
		public void onPromPtAllowOnBackClick(Dialog dialog, Object obj) {
		}

	}

	private void initDefenceDialog() {
		defenceDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
		if (defenceDialog != null) {
			defenceDialog.setListener(new PromptDialogListener());
			defenceDialog.setCheckVisible(true);
			defenceDialog.setMessageRes(R.string.ipc_play_wifi_connect_prompt);
			defenceDialog.setLeftButtonText(R.string.prompt_dialog_cencal);
			defenceDialog.setRightButtonText(R.string.prompt_dialog_confrim);
			defenceDialog.setMode(PromptDialog.MODE_NORMAL);
		}
	}

	private void showDialog() {
		if (defenceDialog != null) {
			defenceDialog.show();
		}
	}

	private void dismissDialog() {
		if (defenceDialog != null) {
			defenceDialog.dismiss();
		}
	}

	private int soundId = 0;

	/**
	 * Does nothing when orientationListener is null, which is the case when the
	 * IS_PLAY_ORIENTATION preference is off.
	 */
	void setOrientationDetection(boolean isStart) {
		if (orientationListener != null) {
			if (isStart) {
				orientationListener.enable();
			} else {
				orientationListener.disable();
			}
		}
	}

	final void setOrientation(int orientation) {
		// 按照参数 设定为竖屏或横屏
		this.setRequestedOrientation(orientation);
	}

	private void initPager(int index) {
		pager = (ScrollViewPager) findViewById(R.id.container);// 获取父布局控件
		pager.setcanScroll(false);// 不允许 左右滑动
		initFragments();// 初始化所有Fragment的参数
		initScroller();// 设置翻页滚动时长
		pagerAdapter = new PlayerPagerAdapter(this.getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(new PageScrollListener(this));
	}

	private void initOrientation() {
		// A missing IS_PLAY_ORIENTATION reads as true. Sensing is enabled only if the device can
		// detect orientation; otherwise the page is locked to portrait and orientationListener
		// stays null.
		if (PrefsUtils.getPreferences("nexuc_preferences").getBoolean("IS_PLAY_ORIENTATION", true)) {// 是否默认自动转屏
			orientationListener = new OrientationChangeListener(this, this, 3);
			setOrientationDetection(orientationListener.canDetectOrientation());
			// 判断是否存在重力感应方向感知器
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * check setting whether the rotation is auto
	 */
	final boolean isAutoRotateOn() {
		// ACCELEROMETER_ROTATION is 1 when system auto-rotate is on; a missing setting reads as 0,
		// giving false.
		return 1 == Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	private void initFragments() {// 初始化 所有的展示Fragment的属性值

		// There is a single page, so getCount returns 1 and 0 is the only valid index.
		fragments = new Fragment[1];
		Bundle bundle = new Bundle();// 用于传递参数
		bundle.putString(IntentKey.nid.getKeyName(), nid);
		bundle.putString(IntentKey.did.getKeyName(), deviceId);// 设备id
		bundle.putString(IntentKey.subDid.getKeyName(), subDid);// 子设备id
		bundle.putString(IntentKey.name.getKeyName(), deviceName);// 设备备注名
		// The identifiers read from the Intent in isReady reach the fragment as its arguments.
		bundle.putInt(IntentKey.type.getKeyName(), deviceType);// 设备类型
		IpcPlayerFragment fragment0 = new IpcPlayerFragment();
		fragment0.setArguments(bundle);// 为页面设置参数
		fragments[0] = fragment0;
	}

	private void initScroller() {
		// 通过反射替换ViewPager的Scroller，设置翻页时间
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext());
			scroller.setDuration(1000);
			mScroller.set(pager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			// 保持默认滚动效果
		}
	}

	private void initProgressDialog() {
		progressDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
		progressDialog.setMessageResource(R.string.processing);
	}

	private class PlayerPagerAdapter extends FragmentPagerAdapter {

		public PlayerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment. If slot 0 is null, the fallback creates a fresh
			// IpcPlayerFragment without the arguments bundle.
			Fragment fragment = fragments[position];
			if (fragment != null) {
				return fragment;
			} else {
				switch (position) {
				case 0:
					fragment = new IpcPlayerFragment();
					break;
				}
				return fragment;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	private void acquireWakeLock() {
		// The lock is created once and reused, and the isHeld checks stop a repeated onResume or
		// onPause from acquiring or releasing it twice.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held, and
			// ON_AFTER_RELEASE keeps it lit briefly after release.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Smart");
		}
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Smart");
		}

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void loadSound() {
		// Loads at most once per activity: once soundPool exists or soundId is set, later resumes
		// skip loading. If the ringer was not normal, nothing loads until a later resume finds it
		// normal.
		if (soundReady && soundPool == null && soundId == 0) {
			// Allows up to 3 simultaneous streams on the music audio stream.
			soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			soundId = soundPool.load(getApplicationContext(), R.raw.sound_camera, 1);
		}
	}

	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// A ringing call stops the player only when page 0 is showing; other call states
				// go straight to the base class.
				if (pager != null && pager.getCurrentItem() == 0) {
					IpcPlayerFragment fragment0 = (IpcPlayerFragment) getFragment(0);
					fragment0.stopPlayer();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	public void playCameraSound() {
		if (soundReady && soundPool != null && soundId != 0) {
			// Plays at full left and right volume with priority 1, no loop and normal rate 1.
			soundPool.play(soundId, 1, 1, 1, 0, 1);
		}
	}

	// 检查流量使用提醒
	public boolean checkDataTrafficPrompt() {
		// Returns true and shows the prompt only when IS_NOTIFY_DATA_TRAFFIC (default true) is
		// set, WifiUtils reports a connected network and defenceChecked is true. In every other
		// case it returns false without a dialog.
		boolean checkResult = false;
		if (PrefsUtils.getPreferences("nexuc_preferences").getBoolean("IS_NOTIFY_DATA_TRAFFIC", true)) {// 默认提醒用户
			WifiUtils wifiUtils = WifiUtils.getInstance(smartService);
			if (wifiUtils.isNetworkConnected() && this.defenceChecked) {// 弹出流量提示
				checkResult = true;
				this.showDialog();// 弹出提醒对话框
			}
		}
		return checkResult;
	}

	@Override
	public void onBackPressed() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 判断此时屏幕是否是横屏状态
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// 首先取消横屏全屏
		} else if (pager.getCurrentItem() == 1 && this.position == 0) {
			// 返回第一页
			setCurrentPage(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean isReady() {
		// A missing type extra defaults to 11 and a missing position to 0. The method always
		// returns false.
		this.nid = this.getIntent().getStringExtra(IntentKey.nid.getKeyName());
		this.deviceId = this.getIntent().getStringExtra(IntentKey.did.getKeyName());
		this.subDid = this.getIntent().getStringExtra(IntentKey.subDid.getKeyName());
		this.deviceName = this.getIntent().getStringExtra(IntentKey.name.getKeyName());
		this.deviceType = this.getIntent().getIntExtra(IntentKey.type.getKeyName(), 11);
		this.position = this.getIntent().getIntExtra("position", 0);// 初始显示第几页
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_mixed_player;
	}

	@Override
	public void onShow() {
		accountEvents.register(this);
		deviceEvents.addListener(this);
		setPageTitle(deviceName);
	}

	@Override
	public void onHide() {
		// initPager looks up R.id.container, so the layout from getState must already be set. The
		// fragments it builds are what setDeviceName and the call listener later cast and use.
		initPager(position);// 初始化页面内容
		initProgressDialog();// 初始化进度条对话框
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);// 音量键调节通话音量
		initOrientation();// 初始化屏幕转屏感应器
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);// 监听通话事件
		if (smartService != null) {
			// When smartService is null, defenceChecked keeps its false default, so the data
			// prompt never shows.
			defenceChecked = smartService.isTrafficPromptEnabled();
		}
		// A failure while building the prompt is only printed. defenceDialog may then be null, and
		// showDialog and dismissDialog skip it.
		try {
			initDefenceDialog();// 初始化 流量确认提醒对话框
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.isConnectedToNetwork = DeviceTypeUtils.isVersionMatch(this.getApplicationContext(), this.nid, deviceId, "2.6.1.0");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ipc_setting_actionbar, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops new device callbacks from posting to playerHandler before its
		// queue is cleared.
		accountEvents.unregister(this);
		deviceEvents.removeListener(this);
		playerHandler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dismissDialog();// 关闭流量提醒对话框
		defenceDialog = null;
		hideProgress();// 关闭进度对话框
		progressDialog = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (telephonyManager != null) {
			// LISTEN_NONE detaches the call listener from the TelephonyManager.
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		setOrientationDetection(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the player fragment when page 0 is showing and then still reach the
		// default handling.
		if (pager != null) {
			switch (pager.getCurrentItem()) {
			case 0:
				IpcPlayerFragment fragment0 = (IpcPlayerFragment) getFragment(0);
				fragment0.onVolumeKey(keyCode, event);
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_edit:
			// Opens settings for the device found by deviceId and subDid, or does nothing if none
			// is found. Third-party camera types go to ThirdCamSettings and all others to
			// IpcSettings, each with the same extras including the Device2 record.
			Device2 device = DeviceManager.getInstance(getApplicationContext()).findDevice(deviceId, subDid);
			if (device == null)
				return false;// 找不到这个设备时不处理

			if (DeviceTypeUtils.isThirdCamera(deviceType)) {
				Intent intentCam = new Intent(this, ThirdCamSettings.class);
				intentCam.putExtra(IntentKey.nid.getKeyName(), nid);
				intentCam.putExtra(IntentKey.did.getKeyName(), deviceId);
				intentCam.putExtra(IntentKey.subDid.getKeyName(), subDid);
				intentCam.putExtra(IntentKey.type.getKeyName(), deviceType);
				intentCam.putExtra(IntentKey.name.getKeyName(), deviceName);
				intentCam.putExtra(IntentKey.classRecord.getKeyName(), device);
				startActivity(intentCam);
			} else {
				Intent intent = new Intent(this, IpcSettings.class);
				intent.putExtra(IntentKey.nid.getKeyName(), nid);
				intent.putExtra(IntentKey.did.getKeyName(), deviceId);
				intent.putExtra(IntentKey.subDid.getKeyName(), subDid);
				intent.putExtra(IntentKey.type.getKeyName(), deviceType);
				intent.putExtra(IntentKey.name.getKeyName(), deviceName);
				intent.putExtra(IntentKey.classRecord.getKeyName(), device);
				startActivity(intent);
			}
			break;
		// Any other menu item finishes the activity.
		default:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		releaseWakeLock();
		setOrientationDetection(false);// 关闭转屏监听
		super.onPause();
	}

	@Override
	protected void onResume() {
		soundReady = true;
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal disables the shutter sound until the next resume.
		if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			soundReady = false;
		}
		loadSound();
		acquireWakeLock();
		if (orientationListener != null) {
			setOrientationDetection(orientationListener.canDetectOrientation());
			// canDetectOrientation 是否存在重力感应方向感知器
		}
		super.onResume();
	}

}
