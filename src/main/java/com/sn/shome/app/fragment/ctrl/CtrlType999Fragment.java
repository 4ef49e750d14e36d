/*
 * Control fragment that only supplies the type 999 layout, with empty view setup, data
 * initialization and info requests.
 */
package com.sn.shome.app.fragment.ctrl;

import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseCtrlFragment;

public class CtrlType999Fragment extends BaseCtrlFragment {

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_999;
	}

	@Override
	protected void initCtrlView(View fragment) {
	}

	@Override
	protected void initCtrlViewData() {

	}

	@Override
	public void requestInfo() {

	}
}
