/*
 * Shows a draggable grid of element-type codes for the current record's node and device.
 * `requestInfo` and the data notifications ask the service for the type list. `onSettingListShort`
 * filters that list and passes it through `DeviceHandler` to `setListData`. A tap opens the
 * doorbell visitor list or swaps in an `AreaFragment2` for the tapped type. A long press opens
 * `BottomMenuActivity`, and an OK result turns on drag mode and a busy state that `SwitchListener`
 * ends.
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
import com.sn.shome.app.activity.DoorBellVisitorListActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.ElemIconAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.DragGridNestedFragment;
import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备页fragment，显示设备大类列表
 */
public class DeviceFragment extends DragGridNestedFragment implements SmartCallbacks.DataListener, SmartCallbacks.SettingListener
{
	/**
	 * Its queued messages are dropped in `removeListener`.
	 */
	private Handler messageHandler = new DeviceHandler(this);

    @Override
    protected GridAdapter createAdapter(GridAdapter adapter, List list) {
        // The adapter passed in is ignored, and a fresh `ElemIconAdapter` is built over the given
        // list.
        return new ElemIconAdapter(mContext, list);
    }

	@Override
	protected void onItemClick(View view, int position, Object obj) {
		// Grid items are type code strings, so the clicked object is cast directly.
		String type = (String) obj;
		
		openItem(view, position, type);
	}	

	@Override
    protected void onItemLongClick(View view, int position, Object obj) {
	    String type = (String) obj;

		openBottomMenu(view, position, type);
	}

	/*
	 * 打开大类时，在父Fragment中替换子Fragment
	 */
	protected void openItem(View view, int position, String type) {
		if(type != null) {
			// The doorbell type opens an activity instead of a child fragment, and the name extra
			// is added only when the service has a doorbell name.
			if(type != null && type.equals(ElemType.Doorbell.getCode())) {
				Intent intent = new Intent(mContext, DoorBellVisitorListActivity.class);
				if (mService.getDoorbellName() != null) {
					intent.putExtra(IntentKey.name.getKeyName(), mService.getDoorbellName());
				}
				startActivity(intent);
			}else {
				// Every other type, `Sensor` and "ZDY" included, opens `AreaFragment2`, which
				// reads the type back from these arguments.
				AreaFragment2 fragment = new AreaFragment2();
				fragment.setArguments(createArgs(type));
				replaceChildFragment(fragment);
			}
		}
	}
	
	/*
	 * 组装打开大类的参数
	 */
	private Bundle createArgs(String type) {
	    Bundle args = new Bundle();
	    args.putString(IntentKey.nid.getKeyName(), mNid);
        args.putString(IntentKey.did.getKeyName(), mDid);
        args.putString(IntentKey.type.getKeyName(), type);
        // The title is the type's display name looked up through `IconResolver`.
        args.putString(IntentKey.title.getKeyName(), IconResolver.getElemTypeName(mContext, type));
	    
	    return args;
	}

	/**
	 * 打开BottomMenu dialog
	 * @param view
	 * @param position
	 * @param type
	 */
	protected void openBottomMenu(View view, int position, String type) {
		if(type != null) {
			Intent intent = new Intent(getActivity(), BottomMenuActivity.class);
			// The type code travels under the `record` key, while the `type` key carries the
			// number 255. Request code 1 is the one `onActivityResult` checks.
			intent.putExtra(IntentKey.record.getKeyName(), type);
			intent.putExtra(IntentKey.type.getKeyName(), 255);
			intent.putExtra(IntentKey.supprot.getKeyName(), true);
			startActivity4Result(intent, 1);
		}
	}
	
	public void onXmlDataNotify(String nid, String did) {
		if (mService != null) {
            LogUtils.debug("===", "XML Data Notify Device");
			// The fragment's own `mNid` and `mDid` are used, not the notified ones.
			mService.requestElemTypeList(mNid, mDid);
		}
	}

	@Override
	public void onDataChanged(String nid, String did, String data) {
		requestInfo();
	}

	@Override
	public void onDataRefresh(String nid, String did) {
		requestInfo();
	}
	
	@Override
	public void addListener() {
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void removeListener() {
		EventDispatcher2.getInstance().unregisterListener(this);

		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSettingList(String nid, String did, String area, List list) {
		
	}

    // 短列表返回数据后，过滤掉没有可见设备的类型，然后通过handler刷新界面
    @Override
    public void onSettingListShort(String nid, String did, List list) {
        // Lists for other devices are ignored, and a null list for this device is logged and
        // leaves the grid unchanged.
        if (StringUtil.isEqualNullable(did, mDid)) {
            if(list == null) {
                LogUtils.warning(getLOGTAG(), "elem list=null");
                return;

            } else {
                List validTypes = new ArrayList<>();
                for(String item : (List<String>)list) {
                    // `Sensor`, `Doorbell` and "ZDY" are kept without looking at any elements.
                    if (ElemType.Sensor.getCode().equals(item) || ElemType.Doorbell.getCode().equals(item)
                            || ElemType.ZDY.getCode().equals(item)) {
                        validTypes.add(item);
                    } else {
                        // Any other type is kept only when at least one of its elements is not
                        // hidden. A type whose elements are all hidden, or that has none, is
                        // dropped.
                        boolean isValidType = false;
                        for(Object element : mService.getElementsByType(item)) {
                            if(!((Element) element).isHidden()) {
                                isValidType = true;
                                break;
                            }
                        }
                        if(isValidType) {
                            validTypes.add(item);
                        }
                    }
                }

                // Code 255 is the only code `DeviceHandler` applies.
                Message m = messageHandler.obtainMessage(255);
                m.obj = validTypes;
                m.sendToTarget();
            }
        }
    }
	
	@Override
	public void requestInfo() {
        if (mService != null) {
            mService.requestElemTypeList(mNid, mDid);
        }
    }
	
	@Override
	public void initUIData() {
		// With no current record, `mNid` and `mDid` keep their previous values.
		DeviceRecord record = SmartHomeManager.getInstance(mContext).getCurrentRecord();
		if(record != null) {
			mNid = record.nid;
			mDid = record.did;
		}		
		setTitle(getString(R.string.main_tab_name_device));
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the bottom menu enables dragging and shows a busy state whose action
        // is `switchListener`.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                setDragEnabled(true);
                ((Main2Activity) getActivity()).setBusyState(true, switchListener, getString(R.string.switch_location_end));
            }
        }
        // Every request code still reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with the fragment and bound to it; it undoes the drag and busy state set above.
     */
    BaseActivity.ActionCallback switchListener = new SwitchListener(this);
}
