/*
 * Lifecycle base for fragments. onCreate takes the context, application and SmartService and
 * parses arguments through initBundle. onCreateView inflates the content view once, then calls
 * initViews and addListener, and calls initUIData and requestInfo only when a service exists. The
 * view is cached in mView and detached in onDestroyView, so a later onCreateView can return it
 * again. Toasts show only between onResume and onStop, while the fragment is visible and not
 * hidden.
 */
package com.sn.shome.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.app.activity2.ActivityStack;
import com.sn.shome.app.callback.PageLifecycle;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.ToastUtil;

import java.util.List;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements PageLifecycle {

	/**
	 * Passed back into ToastUtil on each call and replaced with the toast it returns.
	 */
	private Toast toast;

	/**
	 * Toast 的显示与隐藏标志
	 */
	private boolean isShowToast = false;

	protected VhomeApplication mApplication;

	public Context mContext;
	public SmartService mService;

	/**
	 * 当前根试图
	 */
	protected View mView;

	/**
	 * @return true, 需要显示Toast.
	 */
	private boolean isShowToast() {
		return isShowToast && getUserVisibleHint() && !isHidden();
	}

	private long click1Time;

	private long click2Time;

	/**
	 * Debounce: a call within 500 ms of the last accepted one gives false, and only accepted calls
	 * reset the timer. Calls at 0, 300 and 600 ms give true, false and true.
	 */
	public boolean canClick() {

		click2Time = System.currentTimeMillis();
		if (Math.abs(click2Time - click1Time) < 500L) {
			return false;
		} else {
			click1Time = click2Time;
			return true;
		}

	}

	public String getLOGTAG() {
		return this.getClass().getCanonicalName();
	}

	/**
	 * Walks up to the topmost parent and returns this when there is none. startActivity4Result
	 * starts from it, and onActivityResult relays the result back down.
	 */
	protected Fragment getRootFragment() {
		Fragment fragment = this;
		Fragment parent = getParentFragment();
		if (parent != null) {
			fragment = parent;
			while (fragment != null && fragment.getParentFragment() != null) {
				fragment = fragment.getParentFragment();
			}
		}

		return fragment;
	}

	public String mNid;
	public String mDid;

	public void initBundle(Bundle bundle) {
		// 解析nid
		if (bundle != null) {
			if (bundle.containsKey(IntentKey.nid.getKeyName())) {
				mNid = bundle.getString(IntentKey.nid.getKeyName());
			}

			if (bundle.containsKey(IntentKey.did.getKeyName())) {
				mDid = bundle.getString(IntentKey.did.getKeyName());
			}

			// If either id is missing, both are taken from the manager's current device record,
			// replacing one that was given.
			if (mNid == null || mDid == null) {
				SmartHomeManager smartHome = SmartHomeManager.getInstance(getActivity());
				DeviceRecord record = smartHome.getCurrentRecord();
				if (record != null) {
					mNid = record.nid;
					mDid = record.did;
				}
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child fragment receives each result, so nested fragments see results started from
		// the root.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
		mApplication = (VhomeApplication) getActivity().getApplication();
		mService = mApplication.getSmartService();

		initBundle(getArguments());

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			if (mService == null) {
				ActivityStack.getInstance().restartApp(getActivity().getApplicationContext());
			}
		
		// 如果之前已经创建了视图，则复用
		if (mView == null && getContentViewId() != 0) {
			mView = inflater.inflate(getContentViewId(), container, false);
			initViews(mView);
			
			addListener();

			// with no service the app restarts from its launcher (above): no data to load here
			if (mService != null) {
				// 刷新UI界面的数据
				initUIData();
				// 刷新数据
				this.requestInfo();
			}
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		removeListener();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// A view that still has a parent would make addView throw when onCreateView hands the
		// cached view to a new container.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			parent.removeView(mView);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		isShowToast = true;

		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		isShowToast = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void showToastMsg(int msg) {
		toast = ToastUtil.showToast(toast, getActivity(), msg, isShowToast());
	}

	protected void showToastMsg(int msg, int duration) {
		toast = ToastUtil.showToast(toast, getActivity(), msg, duration, isShowToast());
	}

	public void showToastMsg(String msg) {
		toast = ToastUtil.showToast(toast, getActivity(), msg, isShowToast());
	}

	public void showToastMsg(String msg, int duration) {
		toast = ToastUtil.showToast(toast, getActivity(), msg, duration, isShowToast());
	}

	public void startActivity4Result(Intent intent, int requestCode) {
		Fragment fragment = getRootFragment();
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	@Deprecated
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

}
