package com.sn.shome.app.fragment.ctrl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.AlarmAdapter;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.Alarm;
import com.sn.shome.lib.data.model.Area;
import com.sn.shome.lib.data.model.Zone;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alarm host: one row per area, each armed, force-armed or disarmed on its own. An area's state
 * is the element state keyed by the area id, holding an Area.SecurityStatus code; a command
 * sends the wanted code under the same key.
 */
public class CtrlType14Fragment extends BaseCtrlFragment implements
        AlarmAdapter.AlarmListener, SmartCallbacks.UIElemsListener {

    /**
     * FYAlarm hosts keep one state per area and can force-arm; YZAlarm hosts show an area armed
     * while any of its zones is, and have no forced arming.
     */
    public enum AlarmType {
        FYAlarm, YZAlarm
    }

    /** Forced arming: armed although a zone is open. */
    private static final String FORCE_DEFENCE = "8";

    private ListView mListView;
    private AlarmAdapter mAlarmAdapter;
    private List mAreas = new ArrayList();
    private AlarmType mAlarmType = AlarmType.FYAlarm;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A state reply and a successful set both carry a map keyed like mStates.
                case 254:
                case 255:
                    if (msg.obj != null) {
                        mStates.putAll((Map) msg.obj);
                        initData();
                    }
                    break;
                case 253:
                    showToastMsg((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_ctrl_type_14;
    }

    @Override
    protected int getCtrlViewId() {
        return 0;
    }

    @Override
    protected void initCtrlView(View view) {
    }

    @Override
    protected void initCtrlViewData() {
    }

    @Override
    public void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.alarm_list);
        mAlarmAdapter = new AlarmAdapter(mContext, mAreas, this);
        mListView.setAdapter(mAlarmAdapter);
    }

    @Override
    public void initUIData() {
        mAreas.clear();
        Alarm alarm = mService != null ? mService.findAlarm(mNid, mEpid) : null;
        if (alarm == null || alarm.getAreas() == null) {
            showToastMsg(R.string.params_error);
        } else {
            if ("YZ".equalsIgnoreCase(alarm.getType())) {
                mAlarmType = AlarmType.YZAlarm;
            }
            mAreas.addAll(alarm.getAreas());
        }
        mAlarmAdapter.setAlarmType(mAlarmType);
        initData();
    }

    /** Applies the held states to the areas (and, for YZAlarm, their zones) and redraws. */
    final void initData() {
        for (Object o : mAreas) {
            Area area = (Area) o;
            String value = mStates.get(CommandUtils.joinKey(mEpid, area.getId()));
            if (value == null) {
                continue;
            }
            Area.SecurityStatus status;
            try {
                status = Area.SecurityStatus.fromCode(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                continue;
            }
            area.setStatus(status);
            if (area.getZones() != null) {
                for (Object z : area.getZones()) {
                    ((Zone) z).setDefenceMode(status);
                }
            }
        }
        mAlarmAdapter.notifyDataSetChanged();
    }

    private void sendAreaState(Area item, String value) {
        if (mService != null && item != null) {
            mService.acquireWifiLock();
            int result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, item.getId(), value);
            ((Main2Activity) getActivity()).showSubmitFailure(result);
        }
    }

    @Override
    public void onAlarmAreaDefenceClick(int position, Area item) {
        sendAreaState(item, String.valueOf(Area.SecurityStatus.defence.getCode()));
    }

    @Override
    public void onAlarmAreaDefenceCancelClick(int position, Area item) {
        sendAreaState(item, String.valueOf(Area.SecurityStatus.defenceCancel.getCode()));
    }

    @Override
    public void onAlarmAreaDefenceForceClick(int position, Area item) {
        sendAreaState(item, FORCE_DEFENCE);
    }

    /** The area icon asks the host for the current states again. */
    @Override
    public void onAlarmIconClick(int position, Area item) {
        requestInfo();
    }

    @Override
    public void requestInfo() {
        if (mService != null) {
            List<String> epids = new ArrayList<String>();
            epids.add(mEpid);
            int result = mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
            ((Main2Activity) getActivity()).showSubmitFailure(result);
        }
    }

    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId,
                                      String elemType, Map states, boolean isCtrl) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(elemType, mEType)) {
            Map expectedVals = new HashMap();
            for (Object key : states.keySet()) {
                String k = (String) key;
                if (CommandUtils.startsWithKey(k, mEpid)) {
                    expectedVals.put(k, states.get(k));
                }
            }
            if (expectedVals.size() > 0) {
                mHandler.obtainMessage(255, expectedVals).sendToTarget();
            }
        }
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId,
                                   String elemType, String epid) {
    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId,
                                        String elemType, String epid, String cmdName, String val) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(elemType, mEType)
                && StringUtil.isEqualNullable(epid, mEpid)) {
            Map newVal = new HashMap();
            newVal.put(CommandUtils.joinKey(epid, cmdName), val);
            mHandler.obtainMessage(254, newVal).sendToTarget();
        }
    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId,
                                     String elemType, String epid, String cmdName, String val, String errMsg) {
        if (StringUtil.isEqualNullable(areaId, mAreaId)
                && StringUtil.isEqualNullable(elemType, mEType)
                && StringUtil.isEqualNullable(epid, mEpid)) {
            mHandler.obtainMessage(253, errMsg).sendToTarget();
        }
    }
}
