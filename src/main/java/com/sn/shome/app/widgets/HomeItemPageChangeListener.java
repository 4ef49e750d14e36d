/*
 * Keeps HomeItem's page indicator dots in step with its ViewPager by marking only the dot of the
 * selected page as selected; scroll and state callbacks do nothing.
 */
package com.sn.shome.app.widgets;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

/**
 * 为HomeItem的ViewPager添加滑动事件处理
 * @see HomeItem
 *
 */
class HomeItemPageChangeListener implements ViewPager.OnPageChangeListener {
    final HomeItem item;

    HomeItemPageChangeListener(HomeItem item) {
        this.item = item;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (item.dotViews != null) {
            int mSize = item.dotViews.size();
            // A position past the last dot leaves every dot as it was instead of indexing past the
            // list.
            if (mSize > position) {
                for (int i = 0; i < mSize; i++) {
                    ((ImageView) item.dotViews.get(i)).setSelected(i == position);
                }
            }
        }

    }
}
