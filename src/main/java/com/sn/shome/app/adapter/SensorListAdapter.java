/*
 * List adapter that renders ListWidget rows for devices and room sensors and gives each widget the
 * accumulated state map. updateStates rewrites incoming keys with translateKeys, merges them into
 * stateValues and refreshes. getView then passes stateValues to ListWidget.update, whose returned
 * event selects the device's list icon. Rows backed by an Element take their name and icon from
 * it, preferring a cached picture; rows without one use the widget's room device.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.elem.Command;
import com.sn.shome.app.elem.ElemInfo;
import com.sn.shome.app.elem.ElemInfo.ElemMode;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.app.widgets.list.ListWidget.CommandListener;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备列表项适配器
 */
public class SensorListAdapter extends BaseAdapter {
	private List items;
	private Context context;
	private CommandListener itemListener;
	/**
	 * Only grows: updates merge into it and nothing removes entries.
	 */
	private Map stateValues = null;

	public SensorListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		this.stateValues = new HashMap();
	}

	/**
	 * 转换键值
	 */
	private Map translateKeys(Map data) {
		Map retMap = new HashMap();
		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = (String) data.get(key);
			// For an element whose ctype is the Cmd7 value, the command code itself becomes the
			// state, keyed by element id: a key with segments A and B becomes A mapped to B. All
			// other keys keep their key and value. The element is looked up with null as the first
			// argument.
			String elemCode = CommandUtils.getFirstSegment(key);
			String cmdCode = CommandUtils.getSecondSegment(key);
			Element element = SmartHomeManager.getInstance(context).getElemById(null,
					elemCode);
			if (element != null && element.getCtype() != null
					&& element.getCtype().equals(Command.Cmd7.getValue())) {
				retMap.put(elemCode, cmdCode);
			} else {
				retMap.put(key, value);
			}
		}
		return retMap;
	}

	public ListWidget getItemAt(int pos) {
		return (ListWidget) items.get(pos);
	}

	public void swapItems(int start, int stop) {
		// Swaps the two positions in the backing list without notifying, so callers must refresh;
		// the argument order does not matter for a swap.
		Collections.swap(items, stop, start);
	}

	public void setItemListener(CommandListener listener) {
		this.itemListener = listener;
	}

	public void setItems(List list) {
		// Keeps the caller's list itself, so swapItems reorders that same list.
		this.items = list;
		notifyDataSetChanged();
	}

	/**
	 * 更新状态值
	 * 
	 * @param value
	 */
	public void updateStates(Map value) {
		if (stateValues != null) {
			Map map = translateKeys(value);
			stateValues.putAll(map);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int p) {
		return getItemAt(p);
	}

	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and does not use convertView; the holder is stored as the
		// tag but not read back here.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_fragment_listview, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleView = (TextView) view.findViewById(R.id.textview);
		viewHolder.iconView = (ImageView) view.findViewById(R.id.imageview);
		viewHolder.widgetContainer = (FrameLayout) view
				.findViewById(R.id.widgets);
		view.setTag(viewHolder);
		ListWidget widget = getItemAt(position);
		if (widget != null) {
			Element dev = widget.getDevice();
			// update draws into the container from the shared state and returns the event that
			// chooses the list icon.
			int event = widget.update(viewHolder.widgetContainer, stateValues);

			if (dev != null) {
				// 设备名
				if (dev.getNick() != null) {
					viewHolder.titleView.setText(dev.getNick());
				} else {
					viewHolder.titleView.setText(dev.getName());
				}
				// 设备ICON
				if (dev.getResUrl() != null) {
					String picUrl = CommandUtils.extractUrlParam(dev
							.getResUrl());
					File cacheFile = FileUtils.getCacheFile(context, picUrl);
					// A cached picture is used when the file exists; if decoding fails, the icon
					// is left as inflated. Without the file, or with no resUrl, the icon comes
					// from the element type and event.
					if (cacheFile != null && cacheFile.exists()) {
						Bitmap bM = BitmapUtils.decodeFileRotated(
								cacheFile.getPath(), 128 * 128);

						if (bM != null) {
							ImageViewUtil.setImageBitmapOrClear(viewHolder.iconView,
									bM);
						}
					} else {
						int icon = IconResolver.getListIconId(context,
								dev.getEtype(), event);
						ImageViewUtil.setImageResourceOrClear(viewHolder.iconView,
								icon);
					}
				} else {
					int icon = IconResolver.getListIconId(context,
							dev.getEtype(), event);
					ImageViewUtil.setImageResourceOrClear(viewHolder.iconView, icon);
				}
			} else {
				// A row without an Element falls back to a room device. Its name becomes the
				// title, and a null sensor type passes a null value to ElemInfo.
				DeviceInfo rD = widget.getRoomDevice();
				if (rD != null) {
					viewHolder.titleView.setText(rD.getName());
					SensorType stype = rD.getType();
					ElemInfo mElem = null;
					if (stype == null) {
						mElem = new ElemInfo(null, ElemMode.Sensor);
					} else {
						mElem = new ElemInfo(stype.getValue(), ElemMode.Sensor);
					}
					int icon = mElem.getIconRes();
					ImageViewUtil.setImageResourceOrClear(viewHolder.iconView, icon);
				}
			}
			// The listener is passed to every widget drawn, including rows with neither a device
			// nor a room device.
			widget.setListener(itemListener);
		}
		return view;
	}

	static class ViewHolder {
		TextView titleView;// 标题
		ImageView iconView;// 图标
		FrameLayout widgetContainer;// 插入布局容器
	}

}
