/*
 * Click listener that finishes the owning BaseActivity, whichever view was clicked.
 */
package com.sn.shome.app.base;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final BaseActivity owner;

	FinishClickListener(BaseActivity baseActivity) {
		this.owner = baseActivity;
	}

	@Override
	public void onClick(View paramView) {
       owner.finish();
	}
}
