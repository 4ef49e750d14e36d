/*
 * Base for list widgets. Each subclass names its WidgetType, inflates its layout in createView and
 * fills it in bindItem. update places the view in a FrameLayout cell, reusing the cell's only
 * child when the cell's tag holds the same WidgetType, then returns bindItem's result. Taps are
 * reported through the CommandListener set with setListener.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.data.model.Element;

import java.util.Map;

/**
 * 列表控件描述类
 */
public abstract class ListWidget implements ListItemBinder {
	
	public static interface CommandListener {
		
		/**
		 * Subclasses pass their enum value as state and its extra as commad.
		 */
		void onCommand(Element device, String state, String commad);
		
	}
	
	public static enum WidgetType {
		CheckBox, ImageView, PlayLayout, CurtainLayout, AlarmLayout, ValueLayout;
	}

	private Context context;

	private WidgetType type;

	private Element device;
	
	private DeviceInfo roomDevice;
	
	protected CommandListener listener;

	ListWidget(Context context, DeviceInfo roomDevice) {
		this.context = context;
		// getWidgetType runs here, before the subclass constructor body, so an override must not
		// read subclass fields.
		this.type = getWidgetType();
		this.roomDevice = roomDevice;
	}

	ListWidget(Context context, Element device) {
		this.context = context;
		this.type = getWidgetType();
		this.device = device;
	}

	/**
	 * 更新布局
	 */
	public int update(FrameLayout cell, Map data) {
		// A null cell leaves view null, and bindItem still receives it.
		View view = null;
		if (cell != null) {
			// A single child is rebuilt when the tag is null or differs from this type, and reused
			// otherwise. Any other child count always gets a new view.
			if (cell.getChildCount() == 1) {
				WidgetType t = (WidgetType) cell.getTag();
				if (t == null || !t.equals(this.type)) {
					cell.removeAllViews();
					view = createView();
					cell.addView(view);
				} else {
					view = cell.getChildAt(0);
				}
			} else {
				cell.removeAllViews();
				view = createView();
				cell.addView(view);
			}

			// The tag records which layout the cell holds, for the comparison on the next update.
			cell.setTag(this.type);
		}

		return bindItem(view, data);
	}

	public void setListener(CommandListener listener) {
		this.listener = listener;
	}
	
	protected abstract WidgetType getWidgetType();
	
	public Context getContext() {
		return context;
	}
	
	public Element getDevice() {
		return device;
	}
	
	public DeviceInfo getRoomDevice() {
		return roomDevice;
	}
	
}
