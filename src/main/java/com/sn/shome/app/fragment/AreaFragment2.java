/*
 * Builds one tab page per entry of a single category, where the `type` read from the arguments
 * chooses between scene sets (exactly "ZDY") and area details (any other value, including null).
 * `requestInfo` asks the service for the matching list. The group or setting callback posts that
 * list to `AreaHandler`, which replaces `zdyList` or `deviceList` and calls `refreshTabs`, from
 * which `populatePages` adds the tabs. Because updates go through the handler, the list changes
 * and the tab rebuild run on that handler's looper, and `removeListener` drops any still queued.
 */
package com.sn.shome.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.TabPagerAdapter;
import com.sn.shome.app.base.NestedFragment;
import com.sn.shome.app.base.TabPagerFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.util.UiFactory;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.SceneSet;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域类对象的组合
 */
public class AreaFragment2 extends TabPagerFragment implements SmartCallbacks.GroupListener, SmartCallbacks.SettingListener,
        SmartCallbacks.BooleanListener {
	/**
	 * Set only from the bundle in `initBundle`; it is sent as-is to `requestAreaList` and copied
	 * into each tab's arguments.
	 */
	private String type;
    private Handler handler = new AreaHandler(this);
    /**
     * `deviceList` holds `AreaDetail` items and `zdyList` holds `SceneSet` items; both start empty
     * in `initUIData`, and only `AreaHandler` refills them.
     */
    List deviceList;
    List zdyList;

	@Override
	public void initUIData() {
        deviceList = new ArrayList();
        zdyList = new ArrayList();
	}

    @Override
    protected void populatePages(TabPagerAdapter adapter) {
        // In "ZDY" mode each non-null `SceneSet` becomes a tab titled by its name, with no second
        // tab argument.
        if (type != null && type.equals("ZDY")) {
            if (zdyList != null) {
                for(Object obj : zdyList) {
                    SceneSet ss = (SceneSet) obj;
                    if(ss != null) {
                        String name = ss.getName();

                        // The scene set's area id fills the `areaId` key, and the scene set's own
                        // id goes under the separate `id` key.
                        Bundle args = createArgs(ss.getAreaId());
                        args.putString(IntentKey.id.getKeyName(), ss.getId());

                        // The tab fragment class depends only on `type`, so every tab in one
                        // `AreaFragment2` uses the same class.
                        adapter.addTab(name, null, UiFactory.fragmentClassFor(type), args);
                    }
                }
                ((Main2Activity)getActivity()).refreshTabState();
            }
        } else {
            if(deviceList != null) {
                for(Object obj : deviceList) {
                    AreaDetail ad = (AreaDetail) obj;
                    if(ad != null) {
                        // The title falls back to the name only when the nick is null; an empty
                        // nick is still shown. `getAtype` is passed as the second tab argument.
                        adapter.addTab((ad.getNick() == null ? ad.getName() : ad.getNick()),
                                ad.getAtype(), UiFactory.fragmentClassFor(type), createArgs(ad.getId()));
                    }
                }
                ((Main2Activity)getActivity()).refreshTabState();
            }
        }
    }

	@Override
	public void addListener() {
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void removeListener() {
		EventDispatcher2.getInstance().unregisterListener(this);
        // Clearing queued messages stops a list that arrived before unregistering from rebuilding
        // the tabs afterwards.
        handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void requestInfo() {
        if (mService != null) {
            if (type != null && type.equals("ZDY")) {
                mService.requestSceneSetList(mNid, mDid);
            } else {
                mService.requestAreaList(mNid, mDid, type, true);
            }
		}
	}

    @Override
    public void onGroupList(String nid, String did, List groups) {
        // Code 254 tells `AreaHandler` the payload is scene sets; `nid` and `did` are not checked
        // here.
        Message m = handler.obtainMessage(254);
        m.obj = groups;
        m.sendToTarget();
    }

    @Override
    public void onSettingList(String nid, String did, String type, List elems) {
        // Only lists for this fragment's own type are forwarded, and lists for other types are
        // dropped. `isEqualNullable` is used because either side may be null.
        if (StringUtil.isEqualNullable(type, this.type)) {
            Message m = handler.obtainMessage(255);
            m.obj = elems;
            m.sendToTarget();
        }
    }

    @Override
    public void onSettingListShort(String nid, String did, List types) {

    }

    @Override
    public boolean canRightBtnShow() {
        if(tabStrip == null || pagerAdapter == null) {
            return false;
        } else {
            // The decision follows the page selected in the tab strip. Only a `SensorListFragment`
            // page decides for itself; every other page hides the button.
            Fragment fragment = (Fragment)pagerAdapter.getFragments().get(tabStrip.getCurrentPosition());
            if(fragment instanceof SensorListFragment) {
               return ((SensorListFragment) fragment).shouldShowRightBtn();
            } else {
                return false;
            }
        }
    }

    /**
     * 切换模式回调，开启时禁止ViewPager滑动并将Tab设为切换模式
     * @param isSwitch
     */
    @Override
    public void onResult(boolean isSwitch) {
        LogUtils.debug("AreaViewPage", "isSwitch = " + isSwitch);
        if(isSwitch) {
            viewPager.setNoScroll(true);
            tabStrip.setSwitchMode(true);
        } else {
            viewPager.setNoScroll(false);
            tabStrip.setSwitchMode(false);
        }
    }

    @Override
    public NestedFragment getChildFragment() {
        return super.getChildFragment();
    }

    /**
     * Every tab receives this fragment's node id, device id and type, plus the given key as its
     * area id.
     */
    private Bundle createArgs(String key) {
        Bundle args = new Bundle();

        args.putString(IntentKey.nid.getKeyName(), mNid);
        args.putString(IntentKey.did.getKeyName(), mDid);
        args.putString(IntentKey.areaId.getKeyName(), key);
        args.putString(IntentKey.type.getKeyName(), type);
        
        return args;
    }
    
    @Override
    public void initBundle(Bundle bundle) {
    	// Without the type key, `type` keeps its earlier value, which is null on a fresh instance.
    	super.initBundle(bundle);
    	
    	if (bundle != null) {
        	if (bundle.containsKey(IntentKey.type.getKeyName())) {
            	type = bundle.getString(IntentKey.type.getKeyName());
        	}
    	}
    }    
}
