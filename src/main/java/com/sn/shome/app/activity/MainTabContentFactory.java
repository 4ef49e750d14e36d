/*
 * Supplies tab content for a TabHost by returning a new empty View on every call, whatever the
 * tag, so tabs carry no content of their own.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.widget.TabHost;

class MainTabContentFactory implements TabHost.TabContentFactory {
    final MainActivity activity;

    MainTabContentFactory(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View createTabContent(String tag) {
        View localView = new View(this.activity);
        return localView;
    }
}
