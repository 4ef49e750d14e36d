/*
 * Binds a three-button layout for a device and sends a fixed command pair for each button.
 * bindItem caches the buttons in a CurtainHolder, hides all three and reports 1 or 0 from the
 * device's state entry. onClick maps each button id to a CurtainButton and passes its value and
 * extra to the listener.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.Map;

public class CurtainWidget extends ListWidget implements OnClickListener {

	private static enum CurtainButton {
		/**
		 * left sends ("1","1"), pause sends ("1","2") and right sends ("1","0"), as the state and
		 * commad arguments of onCommand.
		 */
		leftbtn("1", "1"), pausebtn("1", "2"), rightbtn("1", "0");

		private String value;

		private String extra;

		CurtainButton(String value, String extra) {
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

	static class CurtainHolder {

		ImageView left;

		ImageView pause;

		ImageView right;
	}

	public CurtainWidget(Context context, Element device) {
		super(context, device);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.list_widgets_curtain, null);
	}

	@Override
	public int bindItem(View view, Map data) {
		CurtainHolder holder = null;
		if (view.getTag() == null) {
			holder = new CurtainHolder();
			holder.left = (ImageView) view.findViewById(R.id.imageview_left);
			holder.pause = (ImageView) view.findViewById(R.id.imageview_pause);
			holder.right = (ImageView) view.findViewById(R.id.imageview_right);
			view.setTag(holder);
		} else {
			holder = (CurtainHolder) view.getTag();
		}
		holder.left.setOnClickListener(this);
		holder.pause.setOnClickListener(this);
		holder.right.setOnClickListener(this);

		// All three buttons are set GONE on every bind, so this widget shows none of them.
		holder.left.setVisibility(View.GONE);
		holder.pause.setVisibility(View.GONE);
		holder.right.setVisibility(View.GONE);

		// data must be non-null, since it is read without a check under the epid joined with "1".
		// For example, "2" returns 1, while "0" or a missing entry returns 0.
		String value = (String) data.get(CommandUtils.joinKey(getDevice()
				.getEpid(), "1"));

		// 状态值存在且不为"0"时视为打开
		return value == null || value.equals("0") ? 0
				: 1;
	}

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.CurtainLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_left:
			// Nothing is sent until a listener has been set through setListener.
			if (listener != null) {
				listener.onCommand(getDevice(), CurtainButton.leftbtn.getValue(),
						CurtainButton.leftbtn.getExtra());
			}
			break;
		case R.id.imageview_pause:
			if (listener != null) {
				listener.onCommand(getDevice(), CurtainButton.pausebtn.getValue(),
						CurtainButton.pausebtn.getExtra());
			}
			break;
		case R.id.imageview_right:
			if (listener != null) {
				listener.onCommand(getDevice(), CurtainButton.rightbtn.getValue(),
						CurtainButton.rightbtn.getExtra());
			}

			break;
		}
	}

}
