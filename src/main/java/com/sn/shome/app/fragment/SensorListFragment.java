/*
 * Shows the elements of one area and element type in a ListView and, for the sensor type, keeps a
 * parallel list of sensor device rows. Service and listener callbacks arrive here, drop events
 * whose area or type differ from this list's, and post numbered messages to the DataHandler so
 * list and view changes happen on the handler's thread. requestInfo fetches element and device
 * lists, while initUIData and dispose ask for the state of rows already listed. Rows can be
 * reordered by dragging: a translucent bitmap window follows the finger, each swap is sent to the
 * service and then animated.
 */
package com.sn.shome.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.sensor.BeamSensorOption;
import com.sn.shome.app.activity.sensor.DoorBellSensorOption;
import com.sn.shome.app.activity.sensor.DoorSensorOption;
import com.sn.shome.app.activity.sensor.EmergencyBtnSensorOption;
import com.sn.shome.app.activity.sensor.HumitureSensorOption;
import com.sn.shome.app.activity.sensor.InfraredSensorOption;
import com.sn.shome.app.activity.sensor.SmogSensorOption;
import com.sn.shome.app.activity.sensor.TelecontrolSensorOption;
import com.sn.shome.app.adapter.SensorListAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.BaseFragment;
import com.sn.shome.app.base.TabPagerFragment;
import com.sn.shome.app.callback.Dismissable;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.entity.ExtraMap;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


public class SensorListFragment extends BaseFragment implements Dismissable, Listeners.ItemListener,
        Listeners.StatusListener, SmartCallbacks.AlarmListener, SmartCallbacks.UIElemsListener,
        SmartCallbacks.StatusListener {

    /**
     * Both are created in initViews; the adapter is built over the same listItems instance, so
     * that list is the one the rows are drawn from.
     */
    ListView listView;
    SensorListAdapter adapter;

    /**
     * Raw lists created empty in initViews and cast to ListWidget at each use; sensorItems is the
     * list scanned by sub device id in onItemAddedWithState and onItemRemoved.
     */
    List listItems;
    List tempItems;
    List sensorItems;

    /**
     * Read from the bundle in initBundle; callbacks compare their localId and type to these with
     * null-aware equality, so only events for this list pass.
     */
    protected String areaId;
    protected String type;

    /**
     * Element state values, handed to element screens through buildElemBundle.
     */
    ExtraMap elemValues = new ExtraMap();

    private boolean loaded = false;

    /**
     * Set by dispose when there are no rows whose state could be requested.
     */
    boolean emptyPending = false;

    /**
     * Set through setSwitching, which onActivityResult calls with true after request 35 returns
     * OK.
     */
    boolean switchingLocation = false;

    //拖动
    int dragPosition;
    /**
     * dragPosition is the adapter position of the dragged row; placeholderView is shown again by
     * endDrag when that row is scrolled off, and dragSourceView keeps the last visible source row
     * for animateSwap.
     */
    View placeholderView, dragSourceView;

    /**
     * onDragOver swaps rows only while this is true.
     */
    boolean dragEnabled = true;

    /**
     * Touch-down point and the dragged row's origin; the image is placed at current touch minus
     * touch-down plus row origin, so it keeps the same offset under the finger.
     */
    int downX;
    int downY;
    int viewLeft;
    int viewTop;

    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private ImageView dragImage;
    /**
     * Measured once in initViews and subtracted from every y of the drag image; scrollDelta holds
     * the last scroll step computed by moveDragImage.
     */
    private int statusBarHeight = 0;
    private int scrollDelta = 0;

    /**
     * Every callback posts to this handler instead of touching views directly.
     */
    private Handler handler = new DataHandler(this);

    /**
     * Button actions for the parent activity: addSensorAction is installed as the left action for
     * sensor lists, switchLocationAction is passed with the busy state after request 35.
     */
    BaseActivity.ActionCallback addSensorAction = new AddSensorClickListener(this);
    BaseActivity.ActionCallback switchLocationAction = new ReloadClickListener(this);

    /**
     * Takes the top of the visible display frame, which is 0 before the window is laid out; then
     * reflection reads the internal status_bar_height dimension id and resolves it to pixels. Any
     * failure prints the stack trace and leaves 0. The context must be an Activity or the cast
     * throws.
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            // Fall back to the system dimension when the frame is not known yet.
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object object = c.newInstance();
                int height = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Plays an X and a Y translation together; duration and interpolator are left to the caller.
     */
    private AnimatorSet createTranslateAnimator(View target, float startX, float endX, float startY, float endY) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", startX, endX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", startY, endY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateX, translateY);
        return animatorSet;
    }

    /**
     * Extras for an element screen; the title is the nickname, falling back to the name when the
     * nickname is null.
     */
    Bundle buildElemBundle(Element elem) {
        Bundle intentData = new Bundle();
        intentData.putString(IntentKey.nid.getKeyName(), mNid);
        intentData.putString(IntentKey.did.getKeyName(), mDid);
        intentData.putString(IntentKey.type.getKeyName(), type);
        intentData.putString(IntentKey.epid.getKeyName(), elem.getEpid());
        intentData.putString(IntentKey.areaId.getKeyName(), areaId);
        intentData.putString(IntentKey.title.getKeyName(), elem.getNick() == null ? elem.getName() : elem.getNick());
        intentData.putSerializable(IntentKey.value.getKeyName(), elemValues);
        return intentData;
    }

    /**
     * pointToPosition gives INVALID_POSITION when the point is over no row, so swaps happen only
     * over a different real row while dragging is enabled. swapItems reads listItems at both
     * positions before the adapter exchanges them, so it must run first. Example: dragging row 2
     * over row 4 tells the service row 2's element is now at 4 and row 4's at 2. The pre-draw
     * listener waits for the layout in the new order before acting on destPosition.
     */
    final void onDragOver(int x, int y) {
        int destPosition = listView.pointToPosition(x, y);
        if (destPosition != dragPosition && destPosition != ListView.INVALID_POSITION && dragEnabled) {
            swapItems(dragPosition, destPosition);
            adapter.swapItems(dragPosition, destPosition);
            ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener(new PositionPreDrawListener(this, observer, destPosition));

        }
    }

    /**
     * Adds the dragged row's bitmap as its own window at 55% alpha; not focusable and not
     * touchable, so touches keep reaching the list below. Example: touch-down at (100,300), row
     * origin (0,260), status bar 60; a touch at (100,350) gives x = 0 and y = 350 - 300 + 260 - 60
     * = 250.
     */
    void showDragImage(Bitmap bitmap, int x, int y) {
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragParams.x = x - downX + viewLeft;
        dragParams.y = y - downY + viewTop - statusBarHeight;
        dragParams.alpha = 0.55f;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragParams);
    }

    /**
     * Only sensor lists react, by asking for the area's device list again.
     */
    @Override
    public void onStatusChanged(String nid, String did, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType) {
        if (type != null && type.equals(ElemType.Sensor.getCode())) {
            mService.requestDeviceList(mNid, mDid, areaId);
        }
    }

    @Override
    public void onItemAdded(String nid, String did, String name) {

    }

    @Override
    public void onStatusChangedWithId(String nid, String did, String id, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType) {

    }

    @Override
    public void onItemAddedDetail(String nid, String did, String name, String serial) {

    }

    /**
     * Renames each sensor row whose sub device id equals name to serial, on the callback thread,
     * then posts 250; type must be non-null here.
     */
    @Override
    public void onItemAddedWithState(String nid, String did, String name, String serial, SensorConstants.SensorType sensorType) {
        if (this.type.equals(ElemType.Sensor.getCode())) {
            for (ListWidget widget : (List<ListWidget>) sensorItems) {
                if (widget.getRoomDevice().getSubDid() != null && widget.getRoomDevice().getSubDid().equals(name)) {
                    widget.getRoomDevice().setName(serial);
                }
            }

            handler.sendEmptyMessage(250);
        }
    }

    /**
     * Keeps only elements that are not hidden and posts the new list as message 255. Example: 10
     * elements with 3 hidden post 7 and log Hidden Size = 3.
     */
    @Override
    public void onAlarmList(String nid, String did, String localId, String type, List elems) {
        if (StringUtil.isEqualNullable(localId, areaId) && StringUtil.isEqualNullable(type, this.type)) {
            List<Element> tempList = new ArrayList<>();
            for (Element ele : (List<Element>) elems) {
                if (!ele.isHidden()) tempList.add(ele);
            }
            LogUtils.debug("ListViewFragment", "Get Elem List Size = : " + elems.size() + "; Hidden Size = " + (elems.size() - tempList.size()));
            Message msg0 = handler.obtainMessage(255);
            msg0.obj = tempList;
            msg0.sendToTarget();
        }
    }

    protected void setSwitching(boolean switching) {
        switchingLocation = switching;
    }

    @Override
    public void onSceneNicknameFailure(String nid, String did, String when, String what, String who) {

    }

    /**
     * Registers with both event sources; removeListener undoes both.
     */
    @Override
    public void addListener() {
        EventDispatcher2.getInstance().registerListener(this);
        ListenerHub.getInstance().addListener(this);
    }

    /**
     * Posts one 249 message for every sensor row whose sub device id matches, so duplicate rows
     * each get a message.
     */
    @Override
    public void onItemRemoved(String nid, String did, String name) {
        if (type.equals(ElemType.Sensor.getCode())) {
            for (ListWidget widget : (List<ListWidget>) sensorItems) {
                if (name != null && name.equals(widget.getRoomDevice().getSubDid())) {
                    Message msg0 = handler.obtainMessage(249);
                    msg0.obj = widget;
                    msg0.sendToTarget();
                }
            }
        }
    }

    @Override
    public void onItemRemovedDetail(String nid, String did, String coord, String addr) {

    }

    @Override
    public void onItemRemovedWithState(String nid, String did, String coord, String addr, SensorConstants.SensorType sensorType) {

    }

    /**
     * Keeps devices whose extra equals areaId and posts 251 only when at least one matched; areaId
     * must be non-null here.
     */
    @Override
    public void onItemListRemoved(String nid, String did, List sensitiveDeviceList) {
        if (type.equals(ElemType.Sensor.getCode())) {

            List<DeviceInfo> list = new ArrayList<>();

            for (DeviceInfo info : (List<DeviceInfo>) sensitiveDeviceList) {
                if (areaId.equals(info.getExtra())) {
                    list.add(info);
                }
            }

            if (list.size() > 0) {
                Message msg0 = handler.obtainMessage(251);
                msg0.obj = list;
                msg0.sendToTarget();
            }
        }
    }

    /**
     * When the parent tab has a child fragment, that child decides. Otherwise sensor lists also
     * install the add-sensor left action before returning true, so calling this has a side effect.
     */
    public boolean shouldShowRightBtn() {
        TabPagerFragment parent = null;
        if (getParentFragment() instanceof TabPagerFragment) {
            parent = (TabPagerFragment) getParentFragment();
        }

        if (parent.hasChildFragment()) {
            return parent.getChildFragment().canRightBtnShow();
        }

        if (type != null && type.equals(ElemType.Sensor.getCode())) {
            Main2Activity parentActivity = (Main2Activity) getActivity();
            parentActivity.setLeftAction(true, addSensorAction, getString(R.string.add_sensor));
            return true;
        }

        return false;
    }

    /**
     * Nickname changes reload the list through requestInfo.
     */
    @Override
    public void onSceneSetNicknameChanged(String nid, String did, String when, String what) {
        requestInfo();
    }

    /**
     * Same reload as above, for the other nickname event.
     */
    @Override
    public void onSceneNicknameChanged(String nid, String did, String when, String from, String what) {
        requestInfo();
    }

    @Override
    public void onStatusCleared(String nid, String did, String id) {

    }

    @Override
    public void onItemUpdated(String nid, String did, String detail, String reserve) {

    }

    @Override
    public void onItemListUpdated(String nid, String did, List list) {

    }

    @Override
    public void onSceneIconChanged(String nid, String did, String when, String what) {

    }

    /**
     * Sets the parent's left action for this type, then builds one id per row: the sub device id
     * for room device rows, else the element epid; rows with neither are skipped. The service
     * returns a number that the parent passes to showSubmitFailure. An empty or null list sends no
     * request and sets emptyPending instead.
     */
    @Override
    public void dispose() {
        if (type.equals(ElemType.Sensor.getCode())) {
            Main2Activity parentActivity = (Main2Activity) getActivity();//得到父Activity
            parentActivity.setLeftAction(true, addSensorAction, getString(R.string.add_sensor));
        } else {
            Main2Activity parentActivity = (Main2Activity) getActivity();//得到父Activity
            parentActivity.setLeftAction(false, null, null);
        }
        if (listItems != null && listItems.size() > 0) {
            List<String> items = new ArrayList<>();
            for (ListWidget obj : (List<ListWidget>) listItems) {
                if (obj.getRoomDevice() != null) {
                    items.add(obj.getRoomDevice().getSubDid());
                } else if (obj.getDevice() != null) {
                    items.add(obj.getDevice().getEpid());
                }
            }
            int cbNumber = mService.requestElemsState(mNid, mDid, areaId, type, items);
            Main2Activity parent = (Main2Activity) getActivity();
            parent.showSubmitFailure(cbNumber);
        } else {
            emptyPending = true;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_listview;
    }

    /**
     * Each value is replaced only when its key is present, so earlier values survive a bundle
     * without it.
     */
    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {
            if (bundle.containsKey(IntentKey.type.getKeyName()))
                type = bundle.getString(IntentKey.type.getKeyName());

            if (bundle.containsKey(IntentKey.areaId.getKeyName()))
                areaId = bundle.getString(IntentKey.areaId.getKeyName());
        }
    }

    /**
     * Builds the same id list as dispose, but sends the request even for an empty list; only a
     * null list is skipped.
     */
    @Override
    public void initUIData() {

        if (listItems != null) {
            List<String> items = new ArrayList<>();
            for (ListWidget obj : (List<ListWidget>) listItems) {
                if (obj.getRoomDevice() != null) {
                    items.add(obj.getRoomDevice().getSubDid());
                } else if (obj.getDevice() != null) {
                    items.add(obj.getDevice().getEpid());
                }
            }
            int cbNumber = mService.requestElemsState(mNid, mDid, areaId, type, items);
            Main2Activity parent = (Main2Activity) getActivity();
            parent.showSubmitFailure(cbNumber);

        }
    }

    /**
     * The lists must exist before the adapter wraps listItems. windowManager and statusBarHeight
     * are needed by the drag methods, so dragging works only after this has run.
     */
    @Override
    public void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.listview);

        listItems = new ArrayList<>();
        tempItems = new ArrayList<>();
        sensorItems = new ArrayList<>();

        adapter = new SensorListAdapter(mContext, listItems);

        adapter.setItemListener(new ControlClickListener(this));

        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new DragTouchListener(this));

        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(mContext);
    }

    /**
     * Request 35 with RESULT_OK enters switching mode and puts the parent into its busy state;
     * every other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 35:
                if (resultCode == Activity.RESULT_OK) {
                    setSwitching(true);
                    Main2Activity parent = (Main2Activity) getActivity();//得到父Activity
                    parent.setBusyState(true, switchLocationAction, getString(R.string.switch_location_end));
                }
                break;
            default:
        }
    }

    @Override
    public void onUIElemsStateFail(String nid, String did, String localId, String type, String errMsg) {

    }

    /**
     * The whole state map goes to the handler as message 254.
     */
    @Override
    public void onUIElemsStateSuccess(String nid, String did, String localId, String type, Map elems, boolean isDirty) {
        if (StringUtil.isEqualNullable(localId, areaId) && StringUtil.isEqualNullable(type, this.type)) {
            Message msg0 = handler.obtainMessage(254);
            msg0.obj = elems;
            msg0.sendToTarget();
        }
    }

    /**
     * The error text goes to the handler as message 252.
     */
    @Override
    public void onUISetElemStateFail(String nid, String did, String localId, String type, String addr, String coord, String key, String errMsg) {
        if (StringUtil.isEqualNullable(localId, areaId) && StringUtil.isEqualNullable(type, this.type)) {
            Message msg0 = handler.obtainMessage(252);
            msg0.obj = errMsg;
            msg0.sendToTarget();
        }
    }

    /**
     * The state key is built from addr and coord with CommandUtils.joinKey and posted as a
     * one-entry map in message 253.
     */
    @Override
    public void onUISetElemStateSuccess(String nid, String did, String localId, String type, String addr, String coord, String value) {
        if (StringUtil.isEqualNullable(localId, areaId) && StringUtil.isEqualNullable(type, this.type)) {
            Message msg0 = handler.obtainMessage(253);
            String uid = CommandUtils.joinKey(addr, coord);
            Map<String, String> newValues = new HashMap<>();
            newValues.put(uid, value);
            msg0.obj = newValues;
            msg0.sendToTarget();
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every queued message, so none is handled after the
     * listeners are gone.
     */
    @Override
    public void removeListener() {
        EventDispatcher2.getInstance().unregisterListener(this);
        ListenerHub.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing until the service is bound; sensor lists also ask for the device list.
     */
    @Override
    public void requestInfo() {
        if (mService != null) {
            mService.requestElemList(mNid, mDid, areaId, type, false);
            if (type != null && type.equals(ElemType.Sensor.getCode())) {
                mService.requestDeviceList(mNid, mDid, areaId);
            }
        }
    }

    /**
     * Gives the element at from the order dest and the element at dest the order from; rows
     * without an element are skipped. Any exception, such as an index out of range, is printed
     * rather than thrown, so the drag carries on.
     */
    private void swapItems(int from, int dest) {
        try {
            ListWidget item0 = (ListWidget) listItems.get(from);
            ListWidget item1 = (ListWidget) listItems.get(dest);

            if (item0.getDevice() != null) {
                Element elem = item0.getDevice();
                mService.setElemOrder(elem.getDir(), elem.getEpid(), dest);
            }

            if (item1.getDevice() != null) {
                Element elem = item1.getDevice();
                mService.setElemOrder(elem.getDir(), elem.getEpid(), from);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the options activity by sensor type and passes did, nid, areaId and the device record;
     * an unmatched type is logged and a parameter error toast is shown. getType must be non-null.
     */
    void openSensorOption(DeviceInfo device) {
        if (device.getType().equals(SensorConstants.SensorType.beamSensor)) {
            Intent intent = new Intent(mContext, BeamSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.doorbellSensor)) {
            Intent intent = new Intent(mContext, DoorBellSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.doorSensor)) {
            Intent intent = new Intent(mContext, DoorSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.emergencyBtnSensor)) {
            Intent intent = new Intent(mContext, EmergencyBtnSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.humitureSensor)) {
            Intent intent = new Intent(mContext, HumitureSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.infraredSensor)) {
            Intent intent = new Intent(mContext, InfraredSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.smogSensor)) {
            Intent intent = new Intent(mContext, SmogSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else if (device.getType().equals(SensorConstants.SensorType.telecontrolSensor)) {
            Intent intent = new Intent(mContext, TelecontrolSensorOption.class);
            intent.putExtra(IntentKey.did.getKeyName(), mDid);
            intent.putExtra(IntentKey.nid.getKeyName(), mNid);
            intent.putExtra(IntentKey.areaId.getKeyName(), areaId);
            intent.putExtra(IntentKey.record.getKeyName(), device);
            startActivity(intent);
        } else {
            LogUtils.debug("ListViewFragment", "sensorlist type:" + device.getType());
            showToastMsg(R.string.params_error);
        }
    }

    /**
     * Child index is the adapter position minus the first visible position; getChildAt returns
     * null when the row is off screen.
     */
    final void endDrag() {
        // Show the dragged item's view again
        View dragView = listView.getChildAt(dragPosition - listView.getFirstVisiblePosition());
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
        } else {
            // Just in case we aren't visible at the moment.
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        }

        // Clearing dragImage after removal keeps a second call from removing the window twice.
        if (dragImage != null) {
            // Remove the floating drag image used for representing the primary view.
            windowManager.removeView(dragImage);
            dragImage = null;
        }
        placeholderView = null;
    }

    /**
     * Child views are found with the same first-visible offset; secondView must be on screen. The
     * source view starts shifted onto the other row and slides back to 0 over 300 ms. Example:
     * source at Y 120 and destination at Y 240 start at translationY 120.
     */
    final void animateSwap(int from, int dest) {
        List<Animator> allAnimations = new LinkedList<>();

        View firstView = listView.getChildAt(from - listView.getFirstVisiblePosition());
        View secondView = listView.getChildAt(dest - listView.getFirstVisiblePosition());

        // Keep the last known source view when the source row is not visible.
        if (firstView != null) {
            dragSourceView = firstView;
        }

        allAnimations.add(createTranslateAnimator(dragSourceView, secondView.getX() - dragSourceView.getX(), 0, secondView.getY() - dragSourceView.getY(), 0));

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(allAnimations);
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimationFlagListener(this));
        animSet.start();
    }

    /**
     * Moves the drag window to follow the touch with the offset set in showDragImage; the layout
     * update is skipped when no image is shown.
     */
    final void moveDragImage(int x, int y) {
        dragParams.x = x - downX + viewLeft;
        dragParams.y = y - downY + viewTop - statusBarHeight;
        if (dragImage != null) {
            windowManager.updateViewLayout(dragImage, dragParams);
        }

        // Scroll the list while the drag image is in the top or bottom fifth.
        int upInterval = listView.getHeight() / 5;
        int downInterval = listView.getHeight() / 5 * 4;
        if (dragParams.y < upInterval) {
            scrollDelta = dragParams.y - upInterval;
        } else if (dragParams.y > downInterval) {
            scrollDelta = dragParams.y - downInterval;
        } else {
            scrollDelta = 0;
        }
        listView.smoothScrollBy(scrollDelta, 10);
    }
}
