/*
 * Shows a device's on/off state as one selectable image and sends a toggle command when it is
 * tapped. bindItem sets the image's selected flag from the state map and returns 1 for on or 0 for
 * off. onClick reads that flag back to pick which CheckState to send.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.elem.Command;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.Iterator;
import java.util.Map;

public class CheckBoxWidget extends ListWidget implements OnClickListener {

	/**
	 * Each constant goes to CommandListener.onCommand with value as the state argument and extra
	 * as the commad argument: open is ("1","1") and close is ("1","0").
	 */
	private static enum CheckState {
		open("1", "1"), close("1", "0");

		private String value;

		private String extra;

		CheckState(String value, String extra) {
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

	public CheckBoxWidget(Context context, Element device) {
		super(context, device);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.list_widgets_checkbox, null);
	}

	@Override
	public int bindItem(View view, Map data) {
		ImageView imageView = null;
		// The ImageView is looked up once and kept in the view tag, so a reused view skips
		// findViewById.
		if (view.getTag() == null) {
			imageView = (ImageView) view.findViewById(R.id.checkboximg);
			view.setTag(imageView);
		} else {
			imageView = (ImageView) view.getTag();
		}
		imageView.setOnClickListener(this);

		if (data != null) {
			Element element = getDevice();
			String key = CommandUtils.joinKey(element.getEpid(),
					CheckState.open.getValue());
			// Cmd7 and Cmd24 devices keep their state under the bare epid key. A value of "1"
			// clears the selection, and any other value, null included, selects it.
			if (Command.Cmd7.getValue().equals(element.getCtype())
					|| Command.Cmd24.getValue().equals(element.getCtype())) {
				Iterator it = data.keySet().iterator();
				while (it.hasNext()) {
					String kField = (String) it.next();
					String kValue = (String) data.get(kField);
					if (kField.equals(element.getEpid())) {
						// 只解析特定state值来同步界面的开关
						if (kValue != null
								&& kValue.equals(CheckState.close.getValue())) {
							imageView.setSelected(false);
							return 0;
						} else {
							imageView.setSelected(true);
							return 1;
						}

					}

				}
				// When no entry matches the epid, the method returns 0 but leaves the selection
				// from the previous bind unchanged.
				return 0;
			} else if (data.containsKey(key)) {
				String stateValue = (String) data.get(key);
				if (stateValue != null
						&& stateValue.equals(CheckState.open.getExtra())) {
					imageView.setSelected(true);
					return 1;
				}
			}
		}

		imageView.setSelected(false);
		return 0;
	}

	@Override
	public void onClick(View v) {
		// 此处不采用state选中和未选中按钮分别标识命令，统一用一个状态值，通过这个按钮
		// 操作后界面状态变换来决定应该发送的命令
		switch (v.getId()) {
		case R.id.checkboximg:
			if (listener != null && v instanceof ImageView) {
				// A selected image counts as on, so tapping it sends close, and tapping an
				// unselected one sends open. The selection itself is not changed here; it follows
				// the next bindItem.
				CheckState state = ((ImageView) v).isSelected() ? CheckState.close
						: CheckState.open;
				listener.onCommand(getDevice(), state.getValue(),
						state.getExtra());
			}
			break;
		}
	}

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.CheckBox;
	}

}
