/*
 * Keeps a process-wide record of open activities in the order callers push them, held by a lazily
 * created single instance. Callers push each activity and remove it again. The last element is
 * treated as the top. finishAll finishes every entry not already finishing and then empties the
 * record. restartApp and exitApp both start with finishAll, then relaunch the app or end the
 * process. Each read and change of the underlying Stack locks on that Stack object.
 */
package com.sn.shome.app.activity2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {

	private static final String TAG = ActivityStack.class.getCanonicalName();

	private static ActivityStack instance;

	/**
	 * Raw Stack holding Activity objects in push order; lastElement is the most recently pushed
	 * entry still present, which isTop relies on.
	 */
	private Stack stack;

	private ActivityStack() {
		stack = new Stack();
	}

	/**
	 * Creates the instance on first call; exitApp sets it back to null, so a later call starts
	 * with a fresh, empty stack.
	 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}

		return instance;
	}

	// 添加ACTIVITY
	public void push(Activity activity) {
		if (stack != null) {
			synchronized (stack) {
				// Duplicates are not checked, so pushing the same activity twice stores it twice,
				// and one remove call drops only the first occurrence.
				stack.add(activity);
			}
			Log.i(TAG, "add an activity:" + activity.getClass().getCanonicalName());
		}
	}

	// 关闭所有ACTIVITY并重新启动应用
	public void restartApp(Context context) {
		finishAll();
		// Resolves the launch intent for this app's own package; the activities recorded here are
		// already being finished before the relaunch.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// 关闭所有ACTIVITY
	public void finishAll() {
		if (stack != null) {
			Log.e(TAG, "finish all activity!!!!!!!!!!!!!!!!!!");
			synchronized (stack) {
				Iterator i = stack.iterator();

				while (i.hasNext()) {
					Activity a = (Activity) i.next();
					// Skips null entries and activities already finishing, so finish is not called
					// twice on one activity.
					if (a != null && !a.isFinishing()) {
						Log.i(TAG, "finish activity:" + a.getClass().getCanonicalName());
						a.finish();
					}
				}
				Log.i(TAG, "clear all activitys:" + stack.size());
				// Cleared only after the loop, because removing entries while iterating would
				// break the iterator; every entry is dropped whether or not it was finished above.
				stack.clear();
			}
		}
	}

	// 删除某个ACTIVITY
	public void remove(Activity activity) {
		if (stack != null) {
			synchronized (stack) {
				stack.remove(activity);
			}
			Log.i(TAG, "remove an activity:" + activity.getClass().getCanonicalName());
		}
	}

	// 打印所有存在的ACTIVITY
	public void logActivities() {
		if (stack != null) {
			synchronized (stack) {
				Iterator i = stack.iterator();
				while (i.hasNext()) {
					Activity activity = (Activity) i.next();
					if (activity != null) {
						Log.i(TAG, "exist activity:" + activity.getClass().getCanonicalName());
					}
				}
			}
		}
	}

	// 判断activity是否位于栈顶
	public boolean isTop(Activity activity) {
		// Compares against the most recently pushed entry still recorded; activity must be
		// non-null because equals is called on it.
		synchronized (stack) {
			if (stack != null && stack.size() != 0) {
				if (activity.equals(stack.lastElement())) {
					return true;
				}
			}
			return false;
		}
	}

	// 退出程序
	public void exitApp() {
		try {
			finishAll();
			// Resetting the singleton before killing the process means any code that runs
			// afterwards gets a new empty stack; exceptions are only printed.
			instance = null;
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
