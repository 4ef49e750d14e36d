/*
 * Handles the home fragment's prompt dialog buttons: only the left button acts, asking the
 * fragment to dismiss its dialog, while the checkbox, right button and back callbacks do nothing.
 */
package com.sn.shome.app.fragment;

import android.app.Dialog;

import com.sn.shome.app.widgets.PromptDialog;

class HomeDialogListener implements PromptDialog.PromptListener {

    final HomeFragment fragment;

    HomeDialogListener(HomeFragment _home) {
        this.fragment = _home;
    }

    @Override
    public void onPromPtCheckedChanged(Dialog _dialog, boolean _isChecked) {

    }

    @Override
    public void onPromPtLeftBtnClick(Dialog _dialog, Object _source) {
        fragment.dismissDialog();
    }

    @Override
    public void onPromPtRightBtnClick(Dialog _dialog, Object _source) {

    }

    @Override
    public void onPromPtAllowOnBackClick(Dialog _dialog, Object _source) {

    }

}
