/*
 * Maps the checked radio button of an encryption choice group to a 1-based mode number and stores
 * it on the owning APManagerActivity.
 */
package com.sn.shome.app.activity;

import android.widget.RadioGroup;

class ApModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final APManagerActivity activity;

    ApModeCheckListener(APManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scans every button, even after a match, and returns once the index passes the end. The
        // third button (index 2) gives mode 3. With no matching id the mode is left unchanged.
        // With duplicate ids the last match wins.
        for (int i = 0;; i++) {
            if (i >= this.activity.encryptionButtons.length) return;
            if (checkedId != this.activity.encryptionButtons[i].getId()) continue;
            this.activity.encryptionMode = (i + 1);
        }
    };
}
