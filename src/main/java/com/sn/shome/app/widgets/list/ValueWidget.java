/*
 * Shows a device reading as a value and a unit. bindItem caches the two TextViews in a ValueHolder
 * and takes the state key from the dtype of the device's first item. It then writes the reading
 * and a unit chosen by dtype, and always returns 0. onClick maps three button ids to ValueButton
 * pairs, but bindItem registers no click listener.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.elem.Command;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.Map;

public class ValueWidget extends ListWidget implements OnClickListener {

	private static enum ValueButton {
		/**
		 * These are the same pairs as in CurtainWidget: ("1","1"), ("1","2") and ("1","0").
		 */
		leftbtn("1", "1"), pausebtn("1", "2"), rightbtn("1", "0");

		private String value;

		private String extra;

		ValueButton(String value, String extra) {
			this.value = value;
			this.extra = extra;
		}

		public String getValue() {
			return value;
		}

		public String getExtra() {
			return extra;
		}
	}

	static class ValueHolder {

		TextView valueText;

		TextView unitText;
	}

	public ValueWidget(Context context, Element device) {
		super(context, device);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.list_widgets_value, null);
	}

	@Override
	public int bindItem(View view, Map data) {
		ValueHolder valueHolder = null;
		// The instanceof check builds a new holder when the tag holds any other object, such as
		// another widget's holder.
		if (view.getTag() != null && view.getTag() instanceof ValueHolder) {
			valueHolder = (ValueHolder) view.getTag();
		} else {
			valueHolder = new ValueHolder();
			valueHolder.valueText = (TextView) view
					.findViewById(R.id.text_value);
			valueHolder.unitText = (TextView) view.findViewById(R.id.text_unit);
			view.setTag(valueHolder);
		}

		Element element = getDevice();

		// Cmd22、Cmd25类型隐藏数值显示
		if (Command.Cmd22.getValue().equals(element.getCtype())
				|| Command.Cmd25.getValue().equals(element.getCtype())) {
			valueHolder.valueText.setVisibility(View.GONE);
			valueHolder.unitText.setVisibility(View.GONE);

		} else {
			// Both views are made visible again here, which undoes a dtype "4" hide left by an
			// earlier bind of the same view.
			valueHolder.valueText.setVisibility(View.VISIBLE);
			valueHolder.unitText.setVisibility(View.VISIBLE);
		}
		// With no items nothing is written, and the text from an earlier bind stays.
		if (element.getItems() != null && element.getItems().size() > 0) {

			String dtype = ((DeviceItem) element.getItems().get(0)).getDtype();
			if (dtype != null) {
				String key = CommandUtils.joinKey(element.getEpid(), dtype);
				// data must be non-null here. For example, dtype "1" with the value "23" shows
				// "23" and "°C".
				String data2 = (String) data.get(key);
				if (data2 != null) {
					// A missing reading skips this block and leaves both texts as they were. A
					// dtype outside "1" to "6" sets no unit, so the previous unit text stays.
					valueHolder.valueText.setText(data2);
					// 按dtype设置单位（1：°C；2：%；3：Lux；4：无单位；5、6：ug/m³）
					if (dtype.equals("1")) {
						valueHolder.unitText.setText("\u00b0C");
					} else if (dtype.equals("2")) {
						valueHolder.unitText.setText("%");
					} else if (dtype.equals("3")) {
						valueHolder.unitText.setText("Lux");
					} else if (dtype.equals("4")) {
						valueHolder.unitText.setVisibility(View.GONE);
						// For dtype "4", the values "0" and "1" are replaced by the trigger
						// strings, and any other value is shown as received.
						if (data2.equals("0")) {
							valueHolder.valueText.setText(view.getResources()
									.getString(R.string.sensor_trigger_already));
						} else if (data2.equals("1")) {
							valueHolder.valueText.setText(view.getResources()
									.getString(R.string.sensor_trigger_none));
						}
					} else if (dtype.equals("5")) {
						valueHolder.unitText.setText("ug/m³");
					} else if (dtype.equals("6")) {
						valueHolder.unitText.setText("ug/m³");
					}
				}
			}
		}

		return 0;
	}

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.ValueLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These are the same ids and commands as in CurtainWidget, and they are sent only while a
		// listener is set.
		case R.id.imageview_left:
			if (listener != null) {
				listener.onCommand(getDevice(), ValueButton.leftbtn.getValue(),
						ValueButton.leftbtn.getExtra());
			}
			break;
		case R.id.imageview_pause:
			if (listener != null) {
				listener.onCommand(getDevice(), ValueButton.pausebtn.getValue(),
						ValueButton.pausebtn.getExtra());
			}
			break;
		case R.id.imageview_right:
			if (listener != null) {
				listener.onCommand(getDevice(), ValueButton.rightbtn.getValue(),
						ValueButton.rightbtn.getExtra());
			}

			break;
		}
	}

}
