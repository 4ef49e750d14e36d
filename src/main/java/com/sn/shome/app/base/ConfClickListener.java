/*
 * Configuration-tab callback bound to a BaseCtrlFragment and handed to the activity by setConfBtn.
 */
package com.sn.shome.app.base;

class ConfClickListener implements BaseActivity.ActionCallback {

	ConfClickListener(BaseCtrlFragment fragment) {
		mFragment = fragment;
	}

	private BaseCtrlFragment mFragment;

	@Override
	public void onClick() {
		if (mFragment.mElemState == BaseCtrlFragment.ElemState.Conf) {
		}
	}

}
