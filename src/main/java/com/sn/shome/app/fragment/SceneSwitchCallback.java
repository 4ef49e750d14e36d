/*
 * Ends the busy state begun in SceneGridFragment.onActivityResult by disabling drag and clearing
 * the activity's busy state.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity;

/**
 * 点击按钮的回调函数
 */
class SceneSwitchCallback implements BaseActivity.ActionCallback {
	final SceneGridFragment fragment;

	SceneSwitchCallback(SceneGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick() {
		fragment.setDragEnabled(false);
		((Main2Activity) fragment.getActivity()).setBusyState(false, null, null);
	}
}
