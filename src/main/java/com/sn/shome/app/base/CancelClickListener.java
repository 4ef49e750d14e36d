/*
 * Click listener that runs the owner's rightCallback and ignores the clicked view and a missing
 * callback.
 */
package com.sn.shome.app.base;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final BaseActivity owner;

	CancelClickListener(BaseActivity baseActivity) {
		this.owner = baseActivity;
	}

	@Override
	public void onClick(View paramView) {
		if(owner.rightCallback!=null)
         owner.rightCallback.onClick();
	}
}
