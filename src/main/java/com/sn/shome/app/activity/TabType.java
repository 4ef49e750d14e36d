/*
 * Lists the main screen tabs in display order. Each constant carries its position index, title
 * string, icon selector and fragment class, and the enum exposes them through getters.
 */
package com.sn.shome.app.activity;

import com.sn.shome.R;
import com.sn.shome.app.fragment.AreaFragment;
import com.sn.shome.app.fragment.DeviceFragment;
import com.sn.shome.app.fragment.HomeFragment;
import com.sn.shome.app.fragment.IpcHomeFragment;
import com.sn.shome.app.fragment.WearSyncFragment;

public enum TabType {
    /**
     * Each index equals the constant's ordinal, 0 to 4. HOME passes 0 as its icon, meaning it has
     * no icon resource, so code reading getIconRes must allow for 0.
     */
    AREA(0, R.string.main_tab_name_area, R.drawable.main_tab_icon_area_selector, AreaFragment.class), DEVICE(1, R.string.main_tab_name_device,
        R.drawable.main_tab_icon_device_selector, DeviceFragment.class),  HOME(2, R.string.main_tab_name_home, 0,
        HomeFragment.class), COMMON(3, R.string.main_tab_name_common, R.drawable.main_tab_icon_common_selector,
        WearSyncFragment.class), MONITOR(4, R.string.main_tab_name_monitor, R.drawable.main_tab_icon_monitor_selector,
        IpcHomeFragment.class),;

    private int index;
    private int titleRes;
    private int iconRes;
    /**
     * A raw Class is stored, so whoever builds the tab must instantiate the fragment itself.
     */
    private Class fragmentClass;

    private TabType(int index, int titleRes, int iconRes, Class fragmentClass) {
        this.index = index;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
    }

    public int getIndex() {
        return index;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

}
