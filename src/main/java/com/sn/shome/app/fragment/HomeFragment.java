/*
 * Drives the home screen: it issues area, scene, sensor and element-type requests through mService
 * and turns each callback result into a coded Message posted to handler. Device and area tiles
 * send taps to small listener classes, which call back into areaArgs, typeArgs and
 * replaceChildFragment. Air-quality data comes in through onSensorReadySuccess and
 * onUIElemsStateSuccess, and sensorList plus sensorValues feed refreshAirQuality, which updates
 * the scrolling adapter. An offline panel with a reconnect button and a one-shot two-minute Timer
 * covers a lost session. initViews must run before refreshAirQuality and the offline helpers, and
 * addListener is paired with removeListener.
 */
package com.sn.shome.app.fragment;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.ScrollItemAdapter;
import com.sn.shome.app.base.BackTopFragment;
import com.sn.shome.app.elem.Command;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.fragment.ctrl.CtrlType22Fragment;
import com.sn.shome.app.fragment.ctrl.CtrlType25Fragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.AutoScrollRecycleView;
import com.sn.shome.app.widgets.HomeItem;
import com.sn.shome.app.widgets.MarqueeTextView;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.DataEvents;
import com.sn.shome.lib.service.callback.DeviceEvents;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BackTopFragment implements View.OnClickListener, ConnectionEvents.ConnectionCallback,
        DeviceEvents.DeviceCallback, SmartCallbacks.SensorHistoryListener, SmartCallbacks.RecordListener,
        SmartCallbacks.GroupListListener, SmartCallbacks.ElementListener, SmartCallbacks.DataListener,
        SmartCallbacks.SettingListener, SmartCallbacks.StatusListener, SmartCallbacks.UIElemsListener,
        SmartCallbacks.ProgressListener {
    /**
     * The tile listeners read items back by index and position: deviceItem is expected to hold
     * type code strings and areaItem AreaDetail objects, and items of any other kind are ignored.
     */
    HomeItem deviceItem;
    HomeItem commonItem;
    HomeItem areaItem;
    MarqueeTextView messageView;
    /**
     * Set once syncDeviceList has handed a non-empty roster to SmartHomeManager, so onRosterLoaded
     * runs at most once per fragment instance.
     */
    boolean dataLoaded = false;
    private AutoScrollRecycleView titleRecycleView = null;
    private ScrollItemAdapter airQualityAdapter = null;
    /**
     * Handed to the ScrollItemAdapter in initViews; refreshAirQuality writes totals into its
     * SensorData entries.
     */
    List sensorList = new ArrayList();
    /**
     * Keyed by sensor type code, with string values that refreshAirQuality parses as floats.
     */
    Map sensorValues = new HashMap();
    // 当前被选中的sensorId
    private String currentSensorId = null;
    Map pendingValues = new HashMap();
    /**
     * The callbacks post coded Messages here instead of touching views; removeListener clears its
     * queue.
     */
    Handler handler = new HomeMessageHandler(this);
    private PromptDialog settingsDialog;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private LinearLayout l514Layout;
    private View offlineLayout;
    private ProgressBar reconnectProgress;
    private TextView offlineHint;
    private Button reconnectButton;

    /**
     * Prefers the area's nick for the title and falls back to its name when no nick is set.
     */
    Bundle areaArgs(AreaDetail areaDetail) {
        Bundle bundle = new Bundle();
        bundle.putString(IntentKey.nid.getKeyName(), this.mNid);
        bundle.putString(IntentKey.did.getKeyName(), this.mDid);
        bundle.putString(IntentKey.areaId.getKeyName(), areaDetail.getId());
        bundle.putString(IntentKey.title.getKeyName(), areaDetail.getNick() != null ? areaDetail.getNick() : areaDetail.getName());
        return bundle;
    }

    /**
     * Does nothing until initDialog has created settingsDialog, so calls made before initViews are
     * dropped.
     */
    final void showDialog(String title, String message, int leftText, int rightText, int buttonsVisibility, boolean checkVisibility) {
        if (this.settingsDialog != null) {
            this.settingsDialog.setMessage(message);
            this.settingsDialog.setTitleText(title);
            this.settingsDialog.setLeftButtonText(leftText);
            this.settingsDialog.setRightButtonText(rightText);
            this.settingsDialog.setButtonsVisibility(buttonsVisibility);
            this.settingsDialog.setCheckVisible(Boolean.valueOf(checkVisibility));
            this.settingsDialog.show();
        }
    }

    /**
     * Sends one state query per device; the hosting activity shows a failure toast for each result
     * that is an error code. That cast requires the host to be Main2Activity.
     */
    void reportDevices(List devices) {
        // Each entry must be a Property or the cast fails; a Property whose value is neither
        // ElementView nor Element still sends a request, with an empty id list.
        for (Property device : (List<Property>) devices) {
            List deviceIds = new ArrayList();

            Object value = device.getValue();
            if (value instanceof ElementView)
                deviceIds.add(((ElementView) value).getEpid());
            else if ((value instanceof Element)) {
                deviceIds.add(((Element) value).getEpid());
            }

            int id = this.mService.requestElemsState(this.mNid, this.mDid, device.getHint(), device.getType(), deviceIds);
            ((Main2Activity) getActivity()).showSubmitFailure(id);
        }
    }

    /**
     * true makes the reconnect button VISIBLE (0) and the progress bar GONE (8); false makes the
     * button INVISIBLE (4), keeping its space, and shows the spinner. reconnect passes false while
     * a retry is pending, and isOfflineShowing tells the two states apart by checking whether the
     * button is VISIBLE.
     */
    void setReconnecting(boolean reconnecting) {
        if (reconnecting) {
            this.reconnectButton.setVisibility(0);
            this.reconnectProgress.setVisibility(8);
        } else {
            this.reconnectButton.setVisibility(4);
            this.reconnectProgress.setVisibility(0);
        }
    }

    Bundle typeArgs(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(IntentKey.nid.getKeyName(), this.mNid);
        bundle.putString(IntentKey.did.getKeyName(), this.mDid);
        bundle.putString(IntentKey.type.getKeyName(), type);
        bundle.putString(IntentKey.title.getKeyName(), IconResolver.getElemTypeName(this.mContext, type));
        return bundle;
    }

    /**
     * Only runs for a logged-in DeviceManager and passes the stored messages to SmartHomeManager
     * as the roster.
     */
    private void syncDeviceList() {
        if (DeviceManager.getInstance(this.mContext).isLoggedIn()) {
            List devices = DeviceManager.getInstance(this.mContext).getAllMessages();
            // A null or empty list leaves dataLoaded false, so a later call can try again.
            if ((devices != null) && (devices.size() > 0) && (!this.dataLoaded)) {
                this.dataLoaded = true;
                SmartHomeManager.getInstance(this.mContext).onRosterLoaded(devices);
            }
        }
    }

    /**
     * Does nothing before initViews has found offlineHint.
     */
    void setHintText(int resId) {
        if (this.offlineHint != null)
            this.offlineHint.setText(resId);
    }

    /**
     * Does nothing before initViews has found offlineLayout; hiding uses GONE, so the panel takes
     * no space.
     */
    void setOfflineVisible(boolean visible) {
        if (this.offlineLayout != null)
            if (visible)
                this.offlineLayout.setVisibility(0);
            else
                this.offlineLayout.setVisibility(8);
    }

    /**
     * Like requestScenes and requestAreas, this skips silently when mService is null; results come
     * back later through the registered callbacks, not as a return value.
     */
    private void requestSensors() {
        if (this.mService != null)
            this.mService.requestDeviceList(this.mNid, this.mDid, null);
    }

    private void requestScenes() {
        if (this.mService != null)
            this.mService.requestSceneList(this.mNid, this.mDid);
    }

    private void requestAreas() {
        if (this.mService != null)
            this.mService.requestAreaList(this.mNid, this.mDid);
    }

    /**
     * Relies on initViews having created l514Layout and airQualityAdapter, and on mService being
     * non-null for the range lookups.
     */
    final void refreshAirQuality() {
        Iterator iterator = this.sensorList.iterator();
        while (iterator.hasNext()) {
            SensorData sensorData = (SensorData) iterator.next();

            try {
                // Only sensors whose type code has an entry are updated, e.g. a value of "612"
                // under the CO2 code sets that entry's total to 612.0; a value that does not parse
                // is logged and the sensor keeps its previous total.
                if (this.sensorValues.containsKey(sensorData.getType().getCode())) {
                    sensorData.setTotal(Float.valueOf((String) this.sensorValues.get(sensorData.getType().getCode())).floatValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The strip is GONE unless there is at least one sensor and at least one value.
        if ((this.sensorList.size() <= 0) || (this.sensorValues.size() <= 0)) {
            this.l514Layout.setVisibility(8);
        } else {
            this.l514Layout.setVisibility(0);
        }

        // Ranges are looked up for currentSensorId, which in this class is assigned only in
        // onSensorReadySuccess.
        airQualityAdapter.setCo2Range(mService.getSensorRange(currentSensorId, SensorData.SensorType.CO2.getCode()));
        airQualityAdapter.setPm25Range(mService.getSensorRange(currentSensorId, SensorData.SensorType.PM2_5.getCode()));
        airQualityAdapter.setFormaldehydeRange(mService.getSensorRange(currentSensorId, SensorData.SensorType.formaldehyde.getCode()));
        airQualityAdapter.setTemperatureRange(mService.getSensorRange(currentSensorId, SensorData.SensorType.temp.getCode()));
        airQualityAdapter.setHumidityRange(mService.getSensorRange(currentSensorId, SensorData.SensorType.humidity.getCode()));
        airQualityAdapter.setIlluminationRange(mService.getSensorRange(currentSensorId, SensorData.SensorType.illumination.getCode()));
        airQualityAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the session is disconnected: it switches the panel to the spinner state and
     * arms a fresh two-minute timer.
     */
    private void reconnect() {
        if (this.mService != null) {
            boolean connected = this.mService.getSession().isConnected();
            if (!connected) {
                setReconnecting(false);
                startRefreshTimer();
            }
        }
    }

    private boolean isOfflineShowing() {
        // 0 is View.VISIBLE, so this is true only while the panel is up and the button is offered,
        // meaning no timed retry is pending.
        return ((this.offlineLayout.getVisibility() == 0) && (this.reconnectButton.getVisibility() == 0));
    }

    /**
     * stopRefreshTimer first cancels and nulls any existing timer and task, because a cancelled
     * Timer accepts no new tasks and a TimerTask can be scheduled only once; the null checks then
     * create fresh ones. The task runs once after 120000 ms (two minutes), not repeatedly.
     */
    private void startRefreshTimer() {
        stopRefreshTimer();
        if (this.refreshTimer == null)
            this.refreshTimer = new Timer();
        if (this.refreshTask == null)
            this.refreshTask = new RefreshTimerTask(this);
        if ((this.refreshTimer != null) && (this.refreshTask != null))
            this.refreshTimer.schedule(this.refreshTask, 120000L);
    }

    /**
     * Leaves both fields null so the next startRefreshTimer builds new instances.
     */
    final void stopRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    final void dismissDialog() {
        if (this.settingsDialog != null)
            this.settingsDialog.dismiss();
    }

    /**
     * Must run before showDialog can do anything; button events from the dialog go to
     * HomeDialogListener.
     */
    private void initDialog() {
        this.settingsDialog = new PromptDialog(getActivity(), R.style.DefaultDialogStyle);
        this.settingsDialog.setListener(new HomeDialogListener(this));
    }

    @Override
    public void onProgress(int progress) {
        // Carries the progress value as arg1 of a 245 message, so the update is handled through
        // handler.
        Message msg = this.handler.obtainMessage(245);
        msg.arg1 = progress;
        msg.sendToTarget();
    }

    /**
     * Chooses message 247 when the device has an active, available network and 246 otherwise; the
     * result string is not used.
     */
    public void onOnline(String result) {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(getActivity().getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if ((info != null) && (info.isAvailable()))
            this.handler.sendEmptyMessage(247);
        else
            this.handler.sendEmptyMessage(246);
    }

    @Override
    public void onStatusCode(String result, int code) {
        // Fills mNid and mDid from the current record when mNid was never set, so the comparison
        // below has a node id to match against.
        if (this.mNid == null && SmartHomeManager.getInstance(this.mContext) != null) {
            DeviceRecord deviceRecord = SmartHomeManager.getInstance(this.mContext).getCurrentRecord();
            if (deviceRecord != null) {
                this.mNid = deviceRecord.nid;
                this.mDid = deviceRecord.did;
            }
        }
        String deviceNid;
        // Returns when result is null or o.c gives null for it; otherwise a 252 message is posted
        // only when o.c of result equals o.c of mNid.
        if ((result == null) || (org.jivesoftware.smack.g.o.c(result) == null))
            return;
        deviceNid = org.jivesoftware.smack.g.o.c(result);
        if (deviceNid.equals(org.jivesoftware.smack.g.o.c(this.mNid))) {
            Message msg = this.handler.obtainMessage(252);
            // code is boxed to an Integer for msg.obj.
            msg.obj = code;
            msg.sendToTarget();
        }
    }

    @Override
    public void onElementResult(String nid, String did) {
        // Reloads only the area list, whereas the data-change callbacks below call requestInfo,
        // which reloads scenes, sensors, areas and element types.
        requestAreas();
    }

    @Override
    public void onDataChanged(String nid, String did, String groupId) {
        requestInfo();
    }

    @Override
    public void onAreaNicknameChanged(String nid, String did, String connId, String result) {
        requestInfo();
    }

    @Override
    public void onAreaNicknameFailure(String nid, String did, String groupId, String saId, String sid) {
    }

    @Override
    public void onAreaEtypeList(String nid, String did, String tag, List areaList) {
    }

    @Override
    public void onAreaList(String nid, String did, List areaList) {
        // Keeps an area only if at least one of its elements is not hidden, in the original order:
        // items [hidden, visible] keep the area, while [hidden, hidden] or an empty item list
        // drops it. Each item is cast to Element.
        List areas = new ArrayList();
        for (Object object : areaList) {
            boolean hasVisibleElement = false;
            for (Object element : ((AreaDetail) object).getItems()) {
                if (((Element) element).isHidden())
                    continue;
                hasVisibleElement = true;
                break;
            }
            if (hasVisibleElement)
                areas.add(object);
        }

        // The filtered list, possibly empty, goes to the handler as message 255.
        Message msg = this.handler.obtainMessage(255);
        msg.obj = areas;
        msg.sendToTarget();
    }

    @Override
    public void onElemList(ArrayList deviceIds) {
    }

    @Override
    public void onSceneNicknameFailure(String nid, String did, String areaId, String elementId, String command) {
    }

    @Override
    public void onElementList(String nid, String did, List elements) {
        // The element list is passed on unchanged as message 253.
        Message msg = this.handler.obtainMessage(253);
        msg.obj = elements;
        msg.sendToTarget();
    }

    @Override
    public void addListener() {
        // removeListener undoes both registrations.
        EventDispatcher2.getInstance().registerListener(this);
        DataEvents.getInstance().register(this);
    }

    @Override
    public void onDataRefresh(String nid, String did) {
        requestInfo();
    }

    @Override
    public void onAreaIconFailure(String op, String status, String nid, String did) {
    }

    @Override
    public void onAreaIconChanged(String op, String status, String nid, String did, String description) {
        requestInfo();
    }

    @Override
    public void onSettingList(String nid, String did, String tag, List deviceIds) {
    }

    @Override
    public void onSettingListShort(String nid, String did, List typeList) {
        // Builds the list of type codes to show and posts it as message 254, keeping the order of
        // typeList.
        List types = new ArrayList();
        Iterator iterator = typeList.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String type = (String) iterator.next();
            // These three type codes are kept unconditionally; any other type is kept only if
            // mService.getElementsByType returns at least one non-hidden element for it.
            boolean isInvalid = ElemType.Sensor.getCode().equals(type)
                    || (ElemType.Doorbell.getCode().equals(type)) || (ElemType.ZDY.getCode().equals(type));
            if (isInvalid) {
                types.add(type);
                continue;
            }

            // For example, typeList [Sensor code, T] where every element of type T is hidden
            // yields just [Sensor code].
            Iterator iterator2 = mService.getElementsByType(type).iterator();
            int flag = 0;
            while (iterator2.hasNext()) {
                Element element = (Element) iterator2.next();
                if (element.isHidden())
                    continue;
                flag = 1;
                break;
            }

            if (flag != 0)
                types.add(type);
        } while (true);

        Message msg = this.handler.obtainMessage(254);
        msg.obj = types;
        msg.sendToTarget();
    }

    @Override
    public void onSceneSetNicknameChanged(String nid, String did, String groupId, String type) {
        requestInfo();
    }

    @Override
    public void onSceneNicknameChanged(String nid, String did, String groupId, String saId, String sid) {
        requestInfo();
    }

    /**
     * The first load requests areas, sensors and scenes but not the element type list that
     * requestInfo also fetches.
     */
    public void onDataReady(String nid, String did) {
        LogUtils.debug("HomeUI", "Data Ready");
        requestAreas();
        requestSensors();
        requestScenes();
    }

    @Override
    public void onSceneIconChanged(String nid, String did, String groupId, String tag) {
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_main_home;
    }

    @Override
    public void initUIData() {
        // This registration is undone in onDestroy, separately from the addListener/removeListener
        // pair.
        NetworkEvents.getInstance().register(this);
        // With no current record, mNid and mDid are left unchanged.
        DeviceRecord deviceRecord = SmartHomeManager.getInstance(this.mContext).getCurrentRecord();
        if (deviceRecord != null) {
            this.mNid = deviceRecord.nid;
            this.mDid = deviceRecord.did;
        }
        setTitle(getString(R.string.main_tab_name_home));
    }

    @Override
    public void initViews(View view) {
        this.messageView = ((MarqueeTextView) view.findViewById(R.id.tv_message));

        this.deviceItem = ((HomeItem) view.findViewById(R.id.homeitem_device));
        this.offlineLayout = view.findViewById(R.id.offline_content_layout);
        this.reconnectProgress = ((ProgressBar) view.findViewById(R.id.offline_reconnect_progress));
        this.reconnectButton = ((Button) view.findViewById(R.id.offline_reconnect_btn));
        this.reconnectButton.setOnClickListener(this);
        this.offlineHint = ((TextView) view.findViewById(R.id.offline_hint));

        this.l514Layout = ((LinearLayout) view.findViewById(R.id.L514_home_layout));
        this.titleRecycleView = ((AutoScrollRecycleView) view.findViewById(R.id.l514_title));
        // refreshAirQuality later updates entries in sensorList and calls notifyDataSetChanged on
        // this adapter.
        this.airQualityAdapter = new ScrollItemAdapter(this.sensorList);
        this.titleRecycleView.setAdapter(this.airQualityAdapter);
        this.titleRecycleView.setHasFixedSize(true);
        this.titleRecycleView.setHorizontalScrollBarEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        // 0 is LinearLayoutManager.HORIZONTAL, so the air-quality items scroll sideways.
        layoutManager.setOrientation(0);
        this.titleRecycleView.setLayoutManager(layoutManager);

        this.deviceItem.setTitle(getString(R.string.main_device));
        // Device tile taps go to HomeItemClickListener and long presses go to
        // HomeItemLongClickListener; the area tile below uses the Area listeners.
        this.deviceItem.setItemClickListener(new HomeItemClickListener(this));
        this.deviceItem.setItemLongClickListener(new HomeItemLongClickListener(this));

        this.areaItem = ((HomeItem) view.findViewById(R.id.homeitem_area));
        this.areaItem.setTitle(getString(R.string.main_area));
        this.areaItem.setItemClickListener(new AreaItemClickListener(this));
        this.areaItem.setItemLongClickListener(new AreaItemLongClickListener(this));

        this.commonItem = ((HomeItem) view.findViewById(R.id.homeitem_common));
        this.commonItem.setTitle(getString(R.string.main_common));
        this.commonItem.setItemClickListener(new HomeItemClickListener2(this));
        this.commonItem.setItemLongClickListener(new HomeItemMenuListener(this));

        // The roster sync and dialog creation come after all views are bound, and message 244 is
        // posted only after both.
        syncDeviceList();
        initDialog();
        this.handler.sendEmptyMessage(244);
    }

    @Override
    public void onRefresh() {
        // Both refresh entry points post the same 248 message.
        this.handler.sendEmptyMessage(248);
    }

    public void onRefreshRequested() {
        this.handler.sendEmptyMessage(248);
    }

    @Override
    public void onClick(View view) {
        // Only the reconnect button is handled; clicks with any other id do nothing.
        switch (view.getId()) {
            case R.id.offline_reconnect_btn:
                reconnect();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the NetworkEvents registration made in initUIData.
        NetworkEvents.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onNotifySensorHistoryDataFailure(String nid, String did, String sensorId) {
    }

    @Override
    public void onNotifySensorHistoryDataSuccess(String nid, String did, Map historyTime, Map historyValues) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries on return only when the button is offered, so a pending timed retry is not
        // restarted.
        if (isOfflineShowing())
            reconnect();
    }

    @Override
    public void onSensorRangeValModify(String sensorId) {
        // Range changes for any sensor other than the one currently shown are ignored.
        if ((this.currentSensorId != null) && (this.currentSensorId.equals(sensorId)))
            this.handler.obtainMessage(224).sendToTarget();
    }

    // 获取需要L514响应的CMD类型,发送给handler
    @Override
    public void onSensorReadySuccess(String sensorId, List sensors) {
        Element element = SmartHomeManager.getInstance(this.mContext).getElemById(null, sensorId);
        if (element != null) {
            Map values = null;
            // The element's ctype chooses which filter builds the value map; any other ctype
            // returns without changing currentSensorId or posting anything.
            if (Command.Cmd22.getValue().equals(element.getCtype()))
                values = CtrlType22Fragment.filterL514Sensors(this.mContext, Element.toUiItemList(sensors));
            else if (Command.Cmd25.getValue().equals(element.getCtype()))
                values = CtrlType25Fragment.filterL514Sensors(this.mContext, Element.toUiItemList(sensors));
            else {
                return;
            }
            this.currentSensorId = sensorId;
            Message msg = this.handler.obtainMessage(251);
            msg.obj = values;
            // sensorId must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            msg.arg1 = Integer.valueOf(sensorId);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String areaId, String elemId, String epid) {
    }

    // 空气质量调节监听，筛选需要L514响应的
    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaId, String elemId, Map values, boolean supportCard) {
        Map airQualityValues = new HashMap();
        for (Object object : values.keySet()) {
            // Each key is split by CommandUtils into an element id and an epid; only values whose
            // element in areaId has ctype Cmd22 or Cmd25 are copied, re-keyed by epid.
            String sensorId = CommandUtils.getElemId((String) object);
            Element element = SmartHomeManager.getInstance(this.mContext).getElemById(areaId, sensorId);
            if ((element != null) && ((Command.Cmd22.getValue().equals(element.getCtype())) || (Command.Cmd25.getValue().equals(element.getCtype()))))
                airQualityValues.put(CommandUtils.getEpid((String) object), values.get(object));
        }
        // Message 250 is posted only when such values exist, while message 225 always carries the
        // full, unfiltered map.
        if (airQualityValues.size() > 0) {
            Message msg = this.handler.obtainMessage(250);
            msg.obj = airQualityValues;
            msg.sendToTarget();
        }
        Message msg = this.handler.obtainMessage(225);
        msg.obj = values;
        msg.sendToTarget();
    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaId, String Hint, String elemId, String epid, String value, String force) {
    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaId, String Hint, String elemId, String epid, String value) {
        Map values = new HashMap();
        // Wraps the single confirmed value in a one-entry map under CommandUtils.buildKey(elemId,
        // epid) and posts it with the same 225 code as a full state result.
        values.put(CommandUtils.buildKey(elemId, epid), value);
        Message msg = this.handler.obtainMessage(225);
        msg.obj = values;
        msg.sendToTarget();
    }

    @Override
    public void removeListener() {
        EventDispatcher2.getInstance().unregisterListener(this);
        DataEvents.getInstance().unregister(this);
        // Drops queued messages so none are handled after the listeners are removed.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void requestInfo() {
        // Each request is skipped when mService is null.
        requestScenes();
        requestSensors();
        requestAreas();

        if (this.mService != null)
            this.mService.requestElemTypeList(this.mNid, this.mDid);
    }
}
