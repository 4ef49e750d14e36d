/*
 * Scrolls the brand list to the first row of the section for the letter picked on the index bar,
 * using the start rows loadBrands stored in letterPosition. Letters with no section are ignored.
 */
package com.sn.shome.app.activity.study;

import com.sn.shome.app.widgets.list.BladeView;

class BladeIndexListener implements BladeView.OnLetterSelectedListener {
    final BrandListActivity activity;

    BladeIndexListener(BrandListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLetterSelected(String letter) {
        if(activity.letterPosition.get(letter) != null){
            activity.listView.setSelection(activity.letterPosition.get(letter));
        }
    }
}
