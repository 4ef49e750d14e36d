/*
 * Shows one tab per element type found in an area. requestInfo asks the service for the area's
 * types, and the answer arrives in onAreaEtypeList. That callback filters the types and posts the
 * kept list to AreaViewPageHandler, which refills tabs and calls refreshTabs. populatePages turns
 * each entry of tabs into a tab with its own fragment. onResult toggles a switch mode that stops
 * paging. removeListener undoes addListener and drops pending handler messages.
 */
package com.sn.shome.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.TabPagerAdapter;
import com.sn.shome.app.base.TabPagerFragment;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.util.UiFactory;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks.BooleanListener;
import com.sn.shome.lib.service.callback.SmartCallbacks.GroupListListener;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域类型Viewpage页面
 */
public class AreaViewPage extends TabPagerFragment implements GroupListListener, BooleanListener {

    /**
     * Read from the bundle in initBundle and stays null if the key is absent; callbacks compare
     * their remark with it to pick this area's events.
     */
    private String areaId;

    //region UI变量

    /**
     * 标签选项列表，每个选项对应一个分组类型
     */
    List<String> tabs;
    //endregion

    private Handler handler = new AreaViewPageHandler(this);

    /**
     * 传参数，拼bundle
     */
    private Bundle buildArgs(String type) {
        // Every tab fragment gets the same node, device and area ids; only the type differs
        // between tabs.
        final Bundle bundle = new Bundle();
        bundle.putString(IntentKey.nid.getKeyName(), mNid);
        bundle.putString(IntentKey.did.getKeyName(), mDid);
        bundle.putString(IntentKey.areaId.getKeyName(), areaId);
        bundle.putString(IntentKey.type.getKeyName(), type);
        return bundle;
    }

    @Override
    protected void populatePages(TabPagerAdapter adapter) {

        //region 构建标签及其对应的内容Fragment
        if (tabs != null) {
            // Tabs are added in list order: the label comes from IconResolver and the fragment
            // class from UiFactory.
            for (String type : tabs) {
                final String tabName = IconResolver.getElemTypeName(mContext, type);
                final Class clazz = UiFactory.fragmentClassFor(type);
                final Bundle bundle = buildArgs(type);
                adapter.addTab(tabName, type, clazz, bundle);
            }

            //region 通知Main2Activity刷新Tab状态
            final Main2Activity activity = (Main2Activity) getActivity();
            activity.refreshTabState();
            //endregion
        }
        //endregion
    }

    @Override
    public void onAreaEtypeList(String nid, String did, String remark, List foundTypes) {
        // Results for other areas are ignored, so nothing is posted for them.
        if (StringUtil.isEqualNullable(remark, areaId)) {
            final List<String> types = new ArrayList<String>();
            for (String foundType : (List<String>) foundTypes) {
                // The ZDY type is kept without checking its elements.
                if (ElemType.ZDY.getCode().equals(foundType)) {
                    types.add(foundType);
                } else {
                    // 仅保留该区域下存在未隐藏元素的类型
                    boolean hasUnder = false;
                    // For example, a type whose elements belong to other areas, or are all hidden
                    // in this area, is dropped.
                    for (Element element : (List<Element>) mService.getElementsByType(foundType)) {
                        if (StringUtil.isEqualNullable(element.getRemark(), remark)
                                && !element.isHidden()) {
                            hasUnder = true;
                            break;
                        }
                    }
                    if (hasUnder) {
                        types.add(foundType);
                    }
                }
            }

            // The list is handed to the handler rather than applied here; what 255 must match the
            // case in AreaViewPageHandler.
            final Message message = handler.obtainMessage(255);
            message.obj = types;
            message.sendToTarget();
        }
    }

    @Override
    public void onAreaList(String nid, String did, List remarks) {

    }

    @Override
    public void onResult(boolean isSwitch) {
        LogUtils.debug("AreaViewPage", "isSwitch = " + isSwitch);
        // While switching, paging by swipe is blocked and the tab strip is in switch mode; false
        // restores both.
        if (isSwitch) {
            viewPager.setNoScroll(true);
            tabStrip.setSwitchMode(true);
        } else {
            viewPager.setNoScroll(false);
            tabStrip.setSwitchMode(false);
        }
    }

    @Override
    public void addListener() {
        EventDispatcher2.getInstance().registerListener(this);
    }

    @Override
    public boolean canRightBtnShow() {
        // Before the views or adapter exist the button stays hidden; otherwise only a current
        // SensorListFragment decides.
        if (tabStrip != null && pagerAdapter != null) {
            final Fragment fragment = (Fragment) pagerAdapter.getFragments().get(tabStrip.getCurrentPosition());
            if (fragment instanceof SensorListFragment) {
                return ((SensorListFragment) fragment).shouldShowRightBtn();
            }
        }
        return false;
    }

    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {

            //region 获取区域Id
            if (bundle.containsKey(IntentKey.areaId.getKeyName())) {
                areaId = bundle.getString(IntentKey.areaId.getKeyName());
            }
            //endregion
        }
    }

    @Override
    public void initUIData() {
        // Must run before a 255 message arrives, because the handler clears and refills this list.
        tabs = new ArrayList<String>();
    }

    @Override
    public void removeListener() {
        EventDispatcher2.getInstance().unregisterListener(this);
        // Removing pending messages keeps a late result from refreshing tabs after the page stops
        // listening.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void requestInfo() {
        if (mService != null) {
            // Nothing is asked while the service is null; answers come back through
            // onAreaEtypeList.
            mService.requestAreaTypes(mNid, mDid, areaId);
        }
    }


}
