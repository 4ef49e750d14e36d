/*
 * Shows the current device's areas in a drag-enabled grid and opens an area's page as a child
 * fragment when one is tapped. initUIData takes the node and device ids from the current record,
 * requestInfo asks the service for the area list, and onAreaList filters that list and sends it to
 * the handler as message 255. Nickname and icon change events request the list again. A long press
 * opens a bottom menu activity with request code 1, and an OK result turns on dragging and puts
 * the host activity into a busy state. addListener registers with the event dispatcher, and
 * removeListener unregisters and clears the handler's queue.
 */
package com.sn.shome.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.AreaIconAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.DragGridNestedFragment;
import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaFragment extends DragGridNestedFragment implements 
		SmartCallbacks.RecordListener, SmartCallbacks.GroupListListener {
	
	List areaList = null;
	/**
	 * Built around this fragment; onAreaList sends it message 255 with the filtered list, and
	 * removeListener empties its queue.
	 */
	private Handler handler = new PageListHandler(this);
    /**
     * Handed to the host activity's setBusyState after the bottom menu returns OK.
     */
    BaseActivity.ActionCallback listener = new HostClickListener(this);
	
	public AreaFragment() {
	}
	
	@Override
	public void addListener() {
		EventDispatcher2.getInstance().registerListener(this);
	}
	
	/**
	 * Uses mNid and mDid as initUIData left them. The title falls back to the name when the
	 * nickname is null: nick null and name "Kitchen" give the title "Kitchen".
	 */
	private Bundle createArgs(AreaDetail area) {
		Bundle bundle = new Bundle();
		
		bundle.putString(IntentKey.nid.getKeyName(), mNid);
		bundle.putString(IntentKey.did.getKeyName(), mDid);
		bundle.putString(IntentKey.areaId.getKeyName(), area.getId());
		bundle.putString(IntentKey.title.getKeyName(),
				(area.getNick() == null ? area.getName() : area.getNick()));
		
		return bundle;
	}

    @Override
    protected GridAdapter createAdapter(GridAdapter oldAdapter, List list) {
        // oldAdapter is ignored; each call wraps the given list in a new adapter.
        AreaIconAdapter adapter = new AreaIconAdapter(mContext, list);
        return adapter;
    }

    @Override
    protected void onItemClick(View view, int position, Object item) {
        // Grid items are expected to be AreaDetail, since createAdapter feeds the area list in.
        AreaDetail area = (AreaDetail) item;
        onAreaSelected(view, position, area);
    }

    /**
     * A null area does nothing; otherwise a new AreaViewPage with this area's arguments replaces
     * the current child fragment.
     */
    protected void onAreaSelected(View view, int position, AreaDetail area) {
        if (area != null) {
            AreaViewPage fragment = new AreaViewPage();
            fragment.setArguments(createArgs(area));
            replaceChildFragment(fragment);
        }
    }

    protected void onAreaLongClicked(View view, int position, AreaDetail area) {
        if (area != null) {
            // Sends the area with type 255 and support set; request code 1 is the one
            // onActivityResult checks for.
            Intent i = new Intent(getActivity(), BottomMenuActivity.class);
            i.putExtra(IntentKey.record.getKeyName(), area);
            i.putExtra(IntentKey.type.getKeyName(), 255);
            i.putExtra(IntentKey.supprot.getKeyName(), true);
            startActivity4Result(i, 1);
        }
    }

    @Override
    protected void onItemLongClick(View view, int position, Object item) {
        AreaDetail area = (AreaDetail) item;
        onAreaLongClicked(view, position, area);
    }

	@Override
	public void initUIData() {
		// With no current record, mNid and mDid keep whatever values they held before.
		DeviceRecord device = SmartHomeManager.getInstance(
				mContext).getCurrentRecord();
		
		if (device != null) {
			mNid = device.nid;
			mDid = device.did;
		}
        setTitle(getString(R.string.main_tab_name_area));
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK enables drag and the busy state; any other result
        // just reaches super.
        if (requestCode == 1) {
        	if (resultCode == Activity.RESULT_OK) {
        		setDragEnabled(true);
                ((Main2Activity)getActivity()).setBusyState(true, listener, getString(R.string.switch_location_end));
        	}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void removeListener() {
		EventDispatcher2.getInstance().unregisterListener(this);
		// null removes every queued callback and message, including an area list that onAreaList
		// posted but that was not yet handled.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void requestInfo() {
		// Without a bound service nothing is requested and nothing retries later.
		if (mService != null)
            mService.requestAreaList(mNid, mDid);
	}

	/**
	 * The nid and did arguments are ignored; the stored ids are used instead.
	 */
	public void onXmlDataNotify(String nid, String did) {
		if (mService != null) {
             LogUtils.debug("===", "XML Data Notify Area");
            mService.requestAreaList(mNid, mDid);
		}
	}

	@Override
	public void onAreaEtypeList(String nid, String did, String areaId,
			List eleList) {
		
	}

	@Override
	public void onAreaList(String nid, String did, List areaList) {
		// A null list is only logged, so the grid keeps its previous contents.
		if (areaList == null) {
			LogUtils.warning(getLOGTAG(), "area list=null");
		} else {
            // keep only areas that have at least one visible element
            List<AreaDetail> mAreas = new ArrayList<AreaDetail>();
            // An area whose items are all hidden is dropped, and so is an area with an empty item
            // list, because isAllHidden starts true and no element clears it; one visible element
            // is enough to keep the area.
            for (AreaDetail area : (List<AreaDetail>) areaList) {
                boolean isAllHidden = true;
                for (Element element : (List<Element>) area.getItems()) {
                    if (!element.isHidden()) {
                        isAllHidden = false;
                        break;
                    }
                }
                if (!isAllHidden) {
                    mAreas.add(area);
                }
            }

			// The list reaches the grid through the handler's message 255, not directly from this
			// callback.
			Message msg = handler.obtainMessage(255);
			msg.obj = mAreas;
			msg.sendToTarget();
		}
	}

	@Override
	public void onAreaNicknameChanged(String nid, String did, String ctype, String value) {
		// onAreaNicknameChanged and onAreaIconChanged both reload the area list. The other record
		// callbacks ignore the event.
		requestInfo();
	}

	@Override
	public void onAreaNicknameFailure(String nid, String did, String value, String ctype,
			String cvalue) {
		
	}

	@Override
	public void onAreaIconFailure(String nid, String did, String delay, String time) {
		
	}

	@Override
	public void onAreaIconChanged(String nid, String did, String value, String ctype,
			String endtime) {
		requestInfo();
	}
}
