/*
 * Applies messages to the fragment's list on the handler's looper thread, choosing the work by
 * msg.what. Element lists (255) and DeviceInfo lists (251) each rebuild their own part of the
 * shared model: tempItems holds element widgets and sensorItems holds device widgets. In both
 * cases listItems is refilled as tempItems followed by sensorItems before it goes to the adapter.
 * State maps (253, 254) update the adapter and elemValues, 249 removes one widget, and 250 only
 * pushes listItems to the adapter again.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.util.UiFactory;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.data.model.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DataHandler extends Handler {
    final SensorListFragment fragment;

    DataHandler(SensorListFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 255:
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    List<Element> list = (List<Element>) msg.obj;
                    // sensorItems is kept, so devices from an earlier 251 message stay in the
                    // rebuilt list.
                    fragment.listItems.clear();
                    fragment.tempItems.clear();

                    for (Element e : list) {
                        ListWidget li = UiFactory.createDeviceItem(fragment.mContext, e);

                        // Elements for which the factory returns null are dropped from the list.
                        if (li != null)
                            fragment.tempItems.add(li);
                    }
                    fragment.listItems.addAll(fragment.tempItems);
                    fragment.listItems.addAll(fragment.sensorItems);
                    fragment.adapter.setItems(fragment.listItems);

                    // 列表不为空时，请求一次各元素的值
                    if (fragment.mService != null && list.size() > 0) {
                        List<String> elemIds = new ArrayList<>();
                        // 加载所有Id
                        for (Element e : list) {
                            String id = e.getEpid();
                            // Null ids are skipped and duplicates removed, e.g. epids [a, a, b]
                            // give [a, b].
                            if (id != null && !elemIds.contains(id))
                                elemIds.add(id);
                        }

                        // 尝试获取
                        if (fragment.emptyPending) {
                            int reqId = fragment.mService.requestElemsState(fragment.mNid, fragment.mDid, fragment.areaId, fragment.type, elemIds);
                            ((Main2Activity) fragment.getActivity()).showSubmitFailure(reqId);
                            fragment.emptyPending = false;
                        }
                    }

                }
                break;

            case 253:
            case 254:
                if (msg.obj != null) {
                    Map map = (Map) msg.obj;

                    fragment.adapter.updateStates(map);
                    // The same map also feeds elemValues, so the stored values match the states
                    // shown.
                    fragment.elemValues.putValues(map);
                }
                break;

            case 251:
                {
                    @SuppressWarnings("unchecked")
                    List<DeviceInfo> list = (List<DeviceInfo>) msg.obj;
                    fragment.listItems.clear();
                    fragment.sensorItems.clear();

                    for (DeviceInfo d : list) {
                        ListWidget li = UiFactory.createListItem(fragment.mContext, d);
                        fragment.sensorItems.add(li);
                    }

                    // tempItems is reused as it stands, so element rows stay ahead of device rows.
                    fragment.listItems.addAll(fragment.tempItems);
                    fragment.listItems.addAll(fragment.sensorItems);
                    fragment.adapter.setItems(fragment.listItems);
                }
                break;

            case 249:
                {
                    ListWidget w = (ListWidget) msg.obj;
                    // Only listItems loses the widget; tempItems and sensorItems still hold it
                    // until their next rebuild.
                    fragment.listItems.remove(w);
                    fragment.adapter.setItems(fragment.listItems);
                }
                break;

            case 250:
                fragment.adapter.setItems(fragment.listItems);
                break;

            default:
                break;
        }
    }
}
