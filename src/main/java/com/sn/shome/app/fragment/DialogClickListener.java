/*
 * Handles the two buttons of the account dialog. Left dismisses it. Right checks the account and
 * password fields, then adds the device named by the RosterOperation's key.
 */
package com.sn.shome.app.fragment;

import android.app.Dialog;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.widgets.AddViewDialog;
import com.sn.shome.lib.entity.RosterOperation;
import com.sn.shome.lib.utils.StringUtils;

class DialogClickListener implements AddViewDialog.AddViewListener {
	final IpcHomeFragment fragment;

	DialogClickListener(IpcHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLeftClick(Dialog dialog, View view, Object userData) {
		dialog.dismiss();
	}

	@Override
	public void onRightClick(Dialog dialog, View view, Object userData) {
		if (fragment.mService != null && userData != null) {
			if (userData instanceof RosterOperation) {
				String account = fragment.accountEdit.getText().toString();
				String pwd = fragment.pwdEdit.getText().toString();
				// Empty input, or input that fails StringUtils.isSafeText, returns before dismiss,
				// so the dialog stays open for correction. For example, an empty password shows
				// the third_camera_username_null toast.
				if (account.equals("") || pwd.equals("")) {
					fragment.showToastMsg(R.string.third_camera_username_null);
					return;
				} else if (!StringUtils.isSafeText(account) || !StringUtils.isSafeText(pwd)) {
					fragment.showToastMsg(R.string.third_camera_username_illegal);
					return;
				}
				RosterOperation operation = (RosterOperation) userData;
				fragment.addDevice(operation.key, account, pwd);
			}
		}
		// Also reached when the service is missing or userData is not a RosterOperation; in those
		// cases the dialog just closes.
		dialog.dismiss();
	}
}
