/*
 * Main2Activity is the app's main screen. It hosts five tab fragments in one container and
 * switches between them by hiding and showing them, with a navigation drawer on the side. It
 * receives value, online, name and connection callbacks from EventDispatcher2. Online-state
 * callbacks are passed through the handler (what 158 and 159) to drive the progress dialog and
 * messages. Value callbacks go to the tab fragments, and connection events open the player screen
 * or start dialog threads. It also splits a background bitmap into an action bar slice and a
 * remainder, cached by ID. onShow must run first, because it creates the tab arrays, the drawer
 * and the dialog that the other methods use.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.ipc.MixedPlayerActivity;
import com.sn.shome.app.base.BackTopFragment;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.fragment.AreaFragment;
import com.sn.shome.app.fragment.DeviceFragment;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.app.fragment.NavigationDrawerFragment;
import com.sn.shome.app.fragment.WearSyncFragment;
import com.sn.shome.app.fragment.IpcHomeFragment;
import com.sn.shome.app.widgets.AlarmPopup;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 程序主页.
 */
public class Main2Activity extends BaseActivity implements
		SmartCallbacks.ValueListener, SmartCallbacks.OnlineStateListener,
		SmartCallbacks.NameListener, SmartCallbacks.ConnectionListener {

	/**
	 * Looked up in onShow. setNavigationDrawerOpen checks it for null, but onCreateOptionsMenu
	 * uses it directly, so onShow must have run before the menu is built.
	 */
	private NavigationDrawerFragment drawerFragment;

	/**
	 * Indexed by TabType.getIndex(). initTabs allocates it with one slot per TabType constant, and
	 * each slot holds the fragment type that the casts in onValueResult expect.
	 */
	private Fragment[] fragments;
	private FrameLayout[] tabViews;
	/**
	 * The tab chosen by the last selectTab. After each switch previousTab is set equal to it, and
	 * currentChild reads previousTab.
	 */
	private int currentTab;
	private int previousTab;
	private LoadingDialog progressDialog;
	/*
	 * 是否是繁忙状态.
	 */
	private boolean busy = false;
	int statusFlag = 0;

	private LinearLayout tabLayout = null;
	/**
	 * Refreshed from tabLayout.getHeight() on every applyTitleBitmap call, so it stays 0 until the
	 * first call.
	 */
	private int tabLayoutHeight = 0;
	// config for action bar background
	private Map topBitmaps = new HashMap();
	/**
	 * Keyed by the same uniqueID as topBitmaps and written together with it. A lookup checks only
	 * topBitmaps for the key, then reads this map.
	 */
	private Map bottomBitmaps = new HashMap();
	private Map unusedCache = new HashMap();

	/**
	 * init progress dialog.
	 */
	private void initProgressDialog() {
		// If construction throws, the error is printed and progressDialog stays null, so
		// showProgress and hideProgress do nothing.
		try {
			// progress dialog.
			progressDialog = new LoadingDialog(this,
					R.style.DefaultDialogStyle);
			progressDialog.setMessageResource(R.string.processing);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits bitmap into an action bar slice and a remainder at topHeight = bitmap height *
	 * actionBar.getHeight() / screenHeight, and returns the remainder. It returns null when usable is true
	 * and uniqueID is null, and always returns null when usable is false.
	 */
	private Bitmap applyTitleBitmap(boolean usable, Bitmap bitmap,
			int screenHeight, boolean useCache, String uniqueID) {
		Bitmap bottomPart = null;
		Bitmap topPart = null;
		// Requires tabLayout, which initTabs sets. The measured height is written back into the
		// layout params below, which pins the tab bar at its current pixel height.
		tabLayoutHeight = this.tabLayout.getHeight();
		if (usable) {
			if (uniqueID == null) {
				return bottomPart;
			}
			// if exists in cache
			if (topBitmaps.containsKey(uniqueID)) {
				// A cache hit ignores bitmap and screenHeight, so an ID always returns the slices
				// first stored under it, even when a different bitmap is passed.
				topPart = (Bitmap) topBitmaps.get(uniqueID);
				bottomPart = (Bitmap) bottomBitmaps.get(uniqueID);
			} else {
				// Multiply before dividing, or integer division truncates the ratio to 0. For
				// example, height 1920, actionBar.getHeight() 150 and screenHeight 1800 give 1920 * 150 /
				// 1800 = 160, so the top slice is rows 0 to 159 and the bottom slice is the
				// remaining 1760 rows.
				int topHeight = bitmap.getHeight() * actionBar.getHeight()
						/ screenHeight;
				// slice bitmaps
				topPart = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						topHeight);
				// Bitmap.createBitmap throws IllegalArgumentException for a zero height. That
				// happens when topHeight comes out as 0 or equals the full bitmap height, and the
				// callers' catch blocks then return null before the action bar is touched.
				bottomPart = Bitmap.createBitmap(bitmap, 0, topHeight,
						bitmap.getWidth(), bitmap.getHeight() - topHeight);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
			params.height = tabLayoutHeight;
			tabLayout.setLayoutParams(params);
			// Clearing the back area's color and the elevation lets the top slice show as one
			// surface, with no shadow under the action bar.
			customView.findViewById(R.id.action_bar_custom_back)
					.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.actionBar.setElevation(0.0f);
			actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), topPart));
		} else {

			// This non-image path puts back the custom view, the elevation from actionBarAlpha and
			// a solid main_green background. Both slices stay null here.
			actionBar.setCustomView(customView);
			actionBar.setElevation(actionBarAlpha);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.main_green)));
		}
		// resetTitleBitmap passes useCache false, so only the image callers write to the cache. A
		// cache hit is stored again under the same key.
		if (useCache) {
			// save cache
			topBitmaps.put(uniqueID, topPart);
			bottomBitmaps.put(uniqueID, bottomPart);
		}
		return bottomPart;
	}

	private Bitmap applyTitleBitmapForHeight(boolean usable, Bitmap bitmap,
			boolean useCache, String uniqueID) {
		Bitmap bottomPart = null;
		try {
			// The height passed is the screen height minus the tab bar. For example, with a 1920
			// screen and a 120 tab bar, 1800 is used, so the bitmap maps onto the area above the
			// tab bar. Any exception is printed and null is returned.
			int outHeight = ScreenMetrics.getScreenHeight(this)
					- this.tabLayout.getHeight();
			bottomPart = applyTitleBitmap(usable, bitmap, outHeight, useCache,
					uniqueID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bottomPart;
	}

	/**
	 * 禁用Actionbar的伸缩动画
	 */
	public static void disableActionBarAnimation(
			android.support.v7.app.ActionBar actionBar) {
		// Disable ActionBar's show/hide animation.
		Method m_disableActionBarAnimation;
		try {
			// getDeclaredMethod searches only the runtime class itself, not its superclasses. The
			// method is also not made accessible, so an inherited or non-public method lands in
			// the fallback.
			m_disableActionBarAnimation = actionBar.getClass()
					.getDeclaredMethod("setShowHideAnimationEnabled",
							boolean.class);
			m_disableActionBarAnimation.invoke(actionBar, false);
		} catch (Exception e) {
			// fall back to the wrapped action bar's fields
			try {
				// The fallback reads the mActionBar field declared on the runtime class's
				// superclass. It turns off that object's show/hide flag and clears its current
				// animation. Any failure is swallowed and the animation is left as it was.
				Field field_actionbar = actionBar.getClass().getSuperclass()
						.getDeclaredField("mActionBar");
				field_actionbar.setAccessible(true);
				Object obj = field_actionbar.get(actionBar);

				Field field_ShowHideAnimEnabled = obj.getClass()
						.getDeclaredField("mShowHideAnimationEnabled");
				field_ShowHideAnimEnabled.setAccessible(true);
				field_ShowHideAnimEnabled.set(obj, false);

				Field field_currentAnim = obj.getClass().getDeclaredField(
						"mCurrentShowAnim");

				field_currentAnim.setAccessible(true);
				field_currentAnim.set(obj, null);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 完成tab切换
	 */
	private void selectTab(int id) {
		// An unknown ID leaves currentTab unchanged, so it still equals previousTab and falls into
		// the re-select branch.
		switch (id) {
		case com.sn.shome.R.id.tab_area:
			currentTab = TabType.AREA.getIndex();
			break;
		case com.sn.shome.R.id.tab_device:
			currentTab = TabType.DEVICE.getIndex();
			break;
		case com.sn.shome.R.id.tab_common:
			currentTab = TabType.COMMON.getIndex();
			break;
		case com.sn.shome.R.id.tab_monitor:
			currentTab = TabType.MONITOR.getIndex();
			break;
		case com.sn.shome.R.id.tab_home:
			currentTab = TabType.HOME.getIndex();
			break;
		default:
			break;
		}
		// Fragments are hidden instead of replaced, so each one keeps its views and state. A
		// fragment is added to realtabcontent the first time it is shown.
		if (previousTab != currentTab) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.hide(fragments[previousTab]);
			if (!fragments[currentTab].isAdded()) {
				trans.add(R.id.realtabcontent, fragments[currentTab]);
			}
			trans.show(fragments[currentTab]).commit();
		} else {
			// Tapping the tab that is already current calls execute() on it. This relies on the
			// fragment being a BackTopFragment, because currentChild returns null otherwise.
			currentChild().execute();
		}
		// This must run before previousTab is overwritten, because previousTab still holds the old
		// tab to deselect.
		tabViews[previousTab].setSelected(false);
		tabViews[currentTab].setSelected(true);
		previousTab = currentTab;
		// tab管理
		refreshTabState();
	}

	/**
	 * init tab buttons, make them selectable.
	 */
	private void initTabs() {

		// The arrays are sized from TabType.values(), so every getIndex() must fall in 0 to
		// length-1.
		TabType[] types = TabType.values();

		tabViews = new FrameLayout[types.length];
		fragments = new Fragment[types.length];
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		tabViews[TabType.AREA.getIndex()] = (FrameLayout) findViewById(R.id.tab_area);
		tabViews[TabType.DEVICE.getIndex()] = (FrameLayout) findViewById(R.id.tab_device);
		tabViews[TabType.HOME.getIndex()] = (FrameLayout) findViewById(R.id.tab_home);
		tabViews[TabType.COMMON.getIndex()] = (FrameLayout) findViewById(R.id.tab_common);
		tabViews[TabType.MONITOR.getIndex()] = (FrameLayout) findViewById(R.id.tab_monitor);

		// types[i] is paired with tabViews[i], which was filled by getIndex. The icons and titles
		// match only when each constant's index equals its position in values(). The Home view
		// keeps its layout content.
		for (int i = 0, size = tabViews.length; i < size; i++)
			// not for home tab
			if (i != TabType.HOME.getIndex()) {
				((ImageView) tabViews[i].findViewById(R.id.tab_img))
						.setImageResource(types[i].getIconRes());
				((TextView) tabViews[i].findViewById(R.id.tab_title))
						.setText(types[i].getTitleRes());
			}

		// The array was just allocated, so each slot gets a new fragment on every call.
		if (fragments[TabType.AREA.getIndex()] == null)
			fragments[TabType.AREA.getIndex()] = new AreaFragment();
		if (fragments[TabType.DEVICE.getIndex()] == null)
			fragments[TabType.DEVICE.getIndex()] = new DeviceFragment();
		if (fragments[TabType.HOME.getIndex()] == null)
			fragments[TabType.HOME.getIndex()] = new HomeFragment();
		if (fragments[TabType.COMMON.getIndex()] == null)
			fragments[TabType.COMMON.getIndex()] = new WearSyncFragment();
		if (fragments[TabType.MONITOR.getIndex()] == null)
			fragments[TabType.MONITOR.getIndex()] = new IpcHomeFragment();

		// Home is the starting tab and the only fragment added up front. The others are added by
		// selectTab on first use.
		tabViews[TabType.HOME.getIndex()].setSelected(true);
		currentTab = previousTab = TabType.HOME.getIndex();
		// commit() is asynchronous. refreshTabState below reads the fragments array rather than
		// the fragment manager, so it does not wait for the commit.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.realtabcontent, fragments[TabType.HOME.getIndex()])
				.show(fragments[TabType.HOME.getIndex()]).commit();
		// 进行tab管理
		refreshTabState();
	}

	/**
	 * Returns null for a fragment that is not a BackTopFragment. The callers check for null,
	 * except the re-select path in selectTab.
	 */
	private BackTopFragment currentChild() {
		Fragment fragment = fragments[previousTab];
		return (fragment instanceof BackTopFragment) ? (BackTopFragment) fragment
				: null;
	}

	/**
	 * use child for check.
	 */
	private boolean childCanBack() {
		BackTopFragment child = currentChild();
		boolean canBack = false;
		if (child != null)
			canBack = child.canBack();
		Log.d(getPageName(), "child can back=" + canBack);
		return canBack;
	}

	/**
	 * Uses the whole area above the tab bar as the reference height and returns the lower slice,
	 * or null on failure.
	 */
	public Bitmap buildTitleBitmap(Bitmap bitmap, boolean useCache,
			String uniqueID) {
		Bitmap bottomPart = applyTitleBitmapForHeight(true, bitmap, useCache,
				uniqueID);
		return bottomPart;
	}

	public Bitmap buildTitleBitmapWithOffset(Bitmap bitmap, boolean useCache,
			String uniqueID, int offset) {
		Bitmap bottomPart = null;
		try {
			// Passing actionBar.getHeight() + offset as the height makes topHeight = height * b / (b +
			// offset). For example, 1200 * 150 / (150 + 450) = 300. An offset of -actionBar.getHeight()
			// divides by zero, which is caught, and null is returned.
			bottomPart = applyTitleBitmap(true, bitmap,
					actionBar.getHeight() + offset, useCache,
					uniqueID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bottomPart;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 158 comes from onOnline and code 159 from onOnlineChanged. Routing them through the
		// handler makes the dialog and message calls run on the handler's thread.
		switch (msg.what) {
		case 158:
			hideProgress();
			if (msg.obj != null)
				showMessage((String) msg.obj);
			break;
		case 159:
			// arg1 1 shows the dialog. Any other value only shows the message, if there is one,
			// and leaves the dialog as it is.
			if (msg.arg1 == 1) {
				showProgress();
			} else {
				if (msg.obj != null) {
					showMessage((String) msg.obj);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onOnline(String msg) {
		Message message = getHandler().obtainMessage(158);
		message.obj = msg;
		message.sendToTarget();
	}

	@Override
	public void onValueResult(String msg, String emt) {
		// Forwards to the Area, Device, Home and Common fragments, but not Monitor. The fragments
		// array must already exist, which onShow ensures by registering this listener after
		// initTabs.
		if (fragments[TabType.AREA.getIndex()] != null) {
			AreaFragment f = (AreaFragment) fragments[TabType.AREA.getIndex()];
			f.onXmlDataNotify(msg, emt);
		}
		if (fragments[TabType.DEVICE.getIndex()] != null) {
			DeviceFragment f = (DeviceFragment) fragments[TabType.DEVICE.getIndex()];
			f.onXmlDataNotify(msg, emt);
		}
		if (fragments[TabType.HOME.getIndex()] != null) {
			HomeFragment f = (HomeFragment) fragments[TabType.HOME.getIndex()];
			f.onDataReady(msg, emt);
		}
		if (fragments[TabType.COMMON.getIndex()] != null) {
			WearSyncFragment f = (WearSyncFragment) fragments[TabType.COMMON
					.getIndex()];
			f.onNotifyHome(msg, emt);
		}
	}

	/**
	 * 从IPC的Notify中获取信息，决定所开启的Activity
	 */
	@Override
	public void onConnectionResult(String nid, String did, String action,
			String desc) {
		// Returns early when there is no current record, the device is not found, or the device
		// has no subDid.
		DeviceRecord info = SmartHomeManager.getInstance(
				getApplicationContext()).getCurrentRecord();
		if (info == null) {
			return;
		}
		Device2 devicesInfo = DeviceManager.getInstance(getApplicationContext())
				.findDevice(info.did, did);
		// Checked first so that action "2" does not start a second player while one is running.
		boolean Music = VhomeApplication.getInstance()
				.isActivityRunning(MixedPlayerActivity.class.getCanonicalName());
		if (devicesInfo == null || devicesInfo.getSubDid() == null) {
			return;
		}
		if (action != null && action.equals("2")) {// 弹出智能IPC界面
			if (!Music) {
				Intent playerIntent = new Intent(getApplicationContext(),
						MixedPlayerActivity.class);
				playerIntent.putExtra(IntentKey.did.getKeyName(), info.did);
				playerIntent.putExtra(IntentKey.nid.getKeyName(), info.nid);
				playerIntent.putExtra(IntentKey.subDid.getKeyName(),
						devicesInfo.getSubDid());
				playerIntent.putExtra(IntentKey.name.getKeyName(),
						devicesInfo.getModel());
				playerIntent.putExtra(IntentKey.type.getKeyName(),
						devicesInfo.getDeviceType());
				playerIntent.putExtra("position", 0); // 点击智能ipc状态参数position
														// 设置为0
				playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starting from the application context needs the FLAG_ACTIVITY_NEW_TASK added
				// above.
				startActivity(playerIntent);
			}

		} else if (action != null && action.equals("1")) {
			SmartService smartService = VhomeApplication.getInstance()
					.getSmartService();
			if (smartService == null) {
				return;
			}
			String msg = getResources().getString(R.string.linkageRingIpc);
			// Looks up the element by the notification's nid, not its did.
			Element e = smartService
					.getDeviceStatusInfo(null, nid);
			if (e == null) {
				return;
			}
			// The nickname falls back to the element's name when no nick is set.
			String nick = null;
			if (e.getNick() != null) {
				nick = e.getNick();
			} else
				nick = e.getName();
			String.format(msg, nick);

			if (smartService != null) {
				// The dialog work runs on a new thread, with the record, device, description,
				// nickname, element and service passed in.
				new Thread(new Main2CameraDialogRunnable(this, info, devicesInfo,
						desc, nick, e, smartService)).start();
			}
		}

	}

	public void setNavigationDrawerOpen(boolean open) {
		if (drawerFragment != null)
			drawerFragment.syncState(open);
	}

	@Override
	public void setLeftAction(boolean v, ActionCallback callback, String title) {
		super.setLeftAction(v, callback, title);
	}

	/**
	 * Passes straight through to setRightAction.
	 */
	public void switchTabWithState(boolean visible,ActionCallback callback,boolean enable){
		setRightAction(visible, callback, enable);	
	}

	@Override
	public void onOnlineChanged(boolean finish, String msg) {
		// On finish, arg1 is 1 and no text is sent. Otherwise arg1 is 0 and msg is attached.
		Message message = getHandler().obtainMessage(159);
		if (finish) {
			message.arg1 = 1;
		} else {
			message.arg1 = 0;
			message.obj = msg;
		}
		message.sendToTarget();
	}

	@Override
	public void setActionBarColor(int resID) {
		// Clears the back color and the elevation before the base class applies the color,
		// matching the image path in applyTitleBitmap.
		customView.findViewById(R.id.action_bar_custom_back).setBackgroundColor(
				getResources().getColor(R.color.transparent));
		this.actionBar.setElevation(0.0f);
		super.setActionBarColor(resID);
	}

	@Override
	public void setChattingNum(int num) {
		super.setChattingNum(num);
	}

	@Override
	public void onNameChanged(String name, String time) {
		com.sn.shome.lib.utils.LogUtils.error("===", "Detail RepeatLogin Msg");
		// Starts AccountConflict with the application context. The time argument is stored under
		// "conflice_device_type" and name under "conflice_time", so a reader of these extras must
		// expect that pairing.
		Intent dialog = new Intent(getApplicationContext(),
				AccountConflict.class);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 该Flag表示在新的task中启动
		// CLEAR_TOP reuses an existing AccountConflict instance in the task and removes the
		// activities above it.
		dialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dialog.putExtra("conflice_device_type", time);
		dialog.putExtra("conflice_time", name);
		this.getApplicationContext().startActivity(dialog);

	}

	/**
	 * 设置是否可以执行back操作。
	 */
	public void setChildCanBack(boolean flag) {
		BackTopFragment child = currentChild();
		if (child != null)
			child.setCanBack(flag);
	}

	/**
	 * 设置全局繁忙状态。繁忙时不响应tab切换和返回操作。
	 */
	public void setBusyState(boolean flag, ActionCallback callback,
			String message) {
		// While busy, onTabClicked and onBackPressed do nothing. The left action shows the message
		// and callback, and the dispatcher is told the new state.
		busy = flag;
		if (busy) {
			setLeftAction(true, callback, message);
		} else {
			setLeftAction(false, null, null);
		}
		EventDispatcher2.getInstance().notifyConnectionState(flag);
	}

	@Override
	public void onConnectionChanged(final String did, String desc) {

		// 等待服务加载
		DeviceRecord info = null;
		// The check uses the inherited smartService field and sleeps the calling thread for 2
		// seconds. The code below uses a local of the same name taken from VhomeApplication, which
		// hides the field for the rest of the method.
		if (smartService == null) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		info = SmartHomeManager.getInstance(getApplicationContext()).getCurrentRecord();
		SmartService smartService = VhomeApplication.getInstance().getSmartService();
		Element e = smartService == null ? null : smartService.getDeviceStatusInfo(null, did);
		// Returns with no dialog if the record, the service or the device element is missing.
		if (info == null || smartService == null || e == null) {
			return;
		}
		String nick = null;
		if (e.getNick() != null) {
			nick = e.getNick();
		} else {
			nick = e.getName();
		}
		if (smartService != null) {
			// The dialog runnable runs on its own thread.
			new Thread(new Main2ConnectDialogRunnable(this, info, desc, nick, e,
					smartService)).start();
		}
	}

	@Override
	protected boolean hasCustomActionBar() {
		return true;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		// Returns the layout resource for this screen.
		return com.sn.shome.R.layout.activity_main2;
	}

	@Override
	public void onShow() {
		// The order matters: the drawer and tabs are built before the listener is registered, so
		// callbacks find the fragments array. The dialog comes last, so a 158 or 159 message
		// handled before it exists has no dialog to show.
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// set up the drawer.
		drawerFragment
				.setUp(R.id.navigation_drawer,
						(DrawerLayout) findViewById(R.id.drawer_layout));
		initTabs();
		EventDispatcher2.getInstance().registerListener(this);
		initProgressDialog();
	}

	@Override
	public void onHide() {

	}

	public int getTabLayoutHeight() {
		return tabLayoutHeight;
	}

	public void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getTitle());
	}

	/**
	 * 更新标签状态
	 */
	public void refreshTabState() {
		BackTopFragment child = currentChild();
		if (child != null) {
			// Filled once from the current record, with nid as the user name and did as the key.
			// The Monitor branch then uses them.
			if (userKey == null) {
				DeviceRecord info = SmartHomeManager.getInstance(
						getApplicationContext()).getCurrentRecord();
				if (info != null) {
					userName = info.nid;
					userKey = info.did;
				}
			}
			// APP_TYPE defaults to 2. A value of 1 shows the logo instead of the per-tab titles.
			int appType = PrefsUtils.getPreferences("nexuc_preferences")
					.getInt("APP_TYPE", 2);
			setActionBarShown(true);
			// Tab titles and chat visibility are set only at the fragment's top level. With a
			// child fragment open, chat is just hidden.
			if (!child.hasChildFragment()) {

				if (child instanceof HomeFragment) {
					setChattingVisibility(View.VISIBLE);
					// The Home tab requests the area list each time it is refreshed.
					if (smartService != null)
						smartService.sendAreaList();
					if (appType == 1) {
						setLogoMode(true);
					} else
						setPageTitle(getString(R.string.main_tab_name_home));
				} else if (child instanceof IpcHomeFragment) {
					if (smartService != null) {
						// The Monitor tab checks access and reloads the device list with the
						// stored user name and key.
						smartService.checkAppAccess(userName, userKey);
						smartService.loadDeviceList(userName, userKey);
					}
					if (appType == 1) {
						setLogoMode(true);
					} else
						setPageTitle(getString(R.string.main_tab_name_monitor));
					setChattingVisibility(View.GONE);
				} else if (child instanceof WearSyncFragment) {

					setChattingVisibility(View.GONE);
					if (appType == 1) {
						setLogoMode(true);
					} else
						setPageTitle(getString(R.string.main_tab_name_common));
				} else if (child instanceof DeviceFragment) {

					setChattingVisibility(View.GONE);
					if (appType == 1) {
						setLogoMode(true);
					} else
						setPageTitle(getString(R.string.main_tab_name_device));
				} else if (child instanceof AreaFragment) {

					setChattingVisibility(View.GONE);
					if (appType == 1) {
						setLogoMode(true);
					} else
						setPageTitle(getString(R.string.main_tab_name_area));
				}
			} else {
				// has child
				setChattingVisibility(View.GONE);
			}
			// When the fragment can go back, its own title replaces the tab title, the logo is
			// turned off and the drawer indicator is closed.
			if (child.canBack()) {
				setPageTitle(child.getTitle());
				setLogoMode(false);
				setNavigationDrawerOpen(false);
			} else {
				// used for avoid show logo
				if (appType != 1) {
					setLogoMode(false);
				}
				if (child.canBack()) {
					setNavigationDrawerOpen(false);
				} else {
					setNavigationDrawerOpen(true);
				}
			}
			// right button
			if (!child.canRightBtnShow()) {
				// Hides the add button and right action. Nothing here shows them again when
				// canRightBtnShow is true.
				setAddVisible(false);
				switchTabWithState(false, null, false);
			}
			// The title returns to the solid color, unless a child fragment is open and
			// initImmersionModel returns true, in which case the fragment's own background is
			// kept.
			if (!child.hasChildFragment()) {
				resetTitleBitmap();
			} else {
				if (!child.initImmersionModel())
					resetTitleBitmap();

			}
		}
	}

	public void resetTitleBitmap() {
		// Takes the non-image path, so the null bitmap is never read. tabLayout must still be set.
		applyTitleBitmapForHeight(false, null, false, null);
	}

	@Override
	public void onConnectionClosed() {
		AlarmPopup loc = AlarmPopup.getInstance();
		// Dismisses any alarm popup, unless this activity is finishing.
		if (loc != null && !this.isFinishing()) {
			loc.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// While busy, back is ignored completely. Otherwise the current fragment can consume it
		// before the default handling runs.
		if (!busy) {
			BackTopFragment child = currentChild();
			if (child != null && child.onBackPressed()) {
				return;
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With the drawer closed, the action bar is set up and true is returned without the base
		// menu. With it open, the show/hide animation is turned off first.
		if (!drawerFragment.isDrawerOpened()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			setupActionBar();
			return true;
		} else {
			disableActionBarAnimation(getSupportActionBar());
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onShow.
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button acts as back only when the current fragment reports that it can go
			// back.
			if (childCanBack()) {
				onBackPressed();
				return true;
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtils.error("Main2Activity", "is Activity State Restore");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.error("Main2Activity", "is Activity State Save");
	}

	/**
	 * 切换tab
	 */
	public void onTabClicked(View view) {
		// Taps are ignored while busy.
		if (!busy)
			selectTab(view.getId());
	}

	protected void showProgress() {
		if (progressDialog != null)
			progressDialog.show();
	}

	protected void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void registerLayoutListener() {
		View root = findViewById(R.id.realtabcontent);
		// Each call adds another ContentHeightListener to the tab content view.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ContentHeightListener(this));
	}

}
