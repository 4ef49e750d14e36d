/*
 * Checks PagerSlidingTabStrip and NoScrollViewPager as TabPagerAdapter connects them, and
 * HomeItem's paged four-item grid. openTabs inflates base_viewpage_fragment in a fresh
 * FragmentActivity and stores the strip and pager in fields, so each tab test calls it before
 * using them. Taps are made with performClick on the children of the strip's tabs layout, and the
 * results are read from the pager's current item, the tab selection and the tab widths.
 */
package com.sn.shome.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.TabPagerAdapter;
import com.sn.shome.lib.data.model.AreaDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tab strip over an area's (or a type's) pages, and the home dashboard's paged grid.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsAndPagesTest {
    /**
     * Set only by openTabs; null in any test that does not call it.
     */
    private PagerSlidingTabStrip strip;
    private NoScrollViewPager pager;

    /** A tab strip over its pager, as base_viewpage_fragment lays them out, the strip's adapter sized to width. */
    private TabPagerAdapter openTabs(int width) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setContentView(R.layout.base_viewpage_fragment);
        strip = host.findViewById(R.id.pager_tabstrip);
        pager = host.findViewById(R.id.pager);
        // The adapter gets the width that the tab-width test later divides.
        return new TabPagerAdapter(host.getSupportFragmentManager(), strip, pager, width);
    }

    @Test
    public void tappingATabShowsItsPage() {
        TabPagerAdapter adapter = openTabs(1080);
        adapter.addTab("Lights", "01", Fragment.class, null);
        adapter.addTab("Curtains", "02", Fragment.class, null);

        // Children of the tabs layout follow the order of addTab, so child 1 is "Curtains".
        strip.getTabsLayout().getChildAt(1).performClick();

        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, strip.getCurrentPosition());
        assertTrue(strip.getTabsLayout().getChildAt(1).isSelected());
        assertEquals("Curtains", ((TextView) strip.getTabsLayout().getChildAt(1)
                .findViewById(R.id.tab_title)).getText().toString());
    }

    @Test
    public void tabsWidenToFiveAcrossInTheMiddlePagesWithoutAPageListener() {
        TabPagerAdapter adapter = openTabs(900);
        // The strip gets the same 900 px that the adapter was built with.
        strip.setStripWidth(900);
        for (int i = 0; i < 6; i++) adapter.addTab("Tab " + i, "0" + i, Fragment.class, null);

        // page 1 of 6 shows five tabs across (180 px each), the last pages four and a half (200 px)
        strip.getTabsLayout().getChildAt(1).performClick();
        // Tab 0's width shows the layout after each tap: 900 / 5 = 180 for a middle page, and 900
        // / 4.5 = 200 for the last page.
        assertEquals(180, strip.getTabsLayout().getChildAt(0).getLayoutParams().width);
        strip.getTabsLayout().getChildAt(5).performClick();
        assertEquals(200, strip.getTabsLayout().getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void switchModeKeepsThePage() {
        TabPagerAdapter adapter = openTabs(1080);
        adapter.addTab("A", "01", Fragment.class, null);
        adapter.addTab("B", "02", Fragment.class, null);

        // With switch mode on, a tab tap must leave the pager on page 0.
        strip.setSwitchMode(true);
        strip.getTabsLayout().getChildAt(1).performClick();

        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeItemPagesItsItemsByFourAndReportsTaps() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setContentView(R.layout.fragment_main_home);
        HomeItem areas = host.findViewById(R.id.homeitem_area);
        List<AreaDetail> list = new ArrayList<>();
        // Five areas with ids 1 to 5 fill two pages of four, so the fifth area lands on page 1 at
        // index 0.
        for (int i = 1; i <= 5; i++) {
            AreaDetail area = new AreaDetail();
            area.setId("" + i);
            area.setName("Room " + i);
            area.setAtype("1");
            list.add(area);
        }
        // An array, so the anonymous listener can write to it; -1 means no tap was reported.
        final int[] tapped = {-1, -1};
        areas.setItemClickListener(new FourItemLayout.ItemClickListener() {
            @Override
            public void onItemClick(int page, View view, int index) {
                tapped[0] = page;
                tapped[1] = index;
            }
        });
        // The listener is set before the items, so the pages built from them can report taps.
        areas.setItems(list);

        android.support.v4.view.ViewPager pager = areas.findViewById(R.id.viewpage);
        assertEquals(2, pager.getAdapter().getCount());
        // With two pages the dot row must be visible.
        assertEquals(View.VISIBLE, areas.findViewById(R.id.viewpage_dot_lyt).getVisibility());
        assertEquals("Room 5", ((AreaDetail) areas.getItem(1, 0)).getName());

        // The pager's own child is used if it has laid one out; otherwise page 0 is built through
        // the adapter.
        View page = pager.getChildCount() > 0 ? pager.getChildAt(0)
                : (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.item2).performClick();
        assertEquals(0, tapped[0]);
        // item2 is index 1 on page 0, which holds the second area, "Room 2".
        assertEquals(1, tapped[1]);
        assertEquals("Room 2", ((TextView) page.findViewById(R.id.text2)).getText().toString());
    }
}
