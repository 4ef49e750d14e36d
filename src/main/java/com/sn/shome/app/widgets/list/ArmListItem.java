/*
 * List widget for an arming device with open and close buttons. bindItem shows the device's state
 * by selecting one of the two images, and clicks send the matching command to the listener.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.Map;

public class ArmListItem extends ListWidget implements View.OnClickListener {
	/**
	 * Each action pairs the command value that is sent with a status. The open value also forms
	 * the property key that bindItem reads.
	 */
	private enum ArmAction {
		open("1", "4"),
		close("2", "4");
		private String value;
		private String status;
		private ArmAction(String value, String status) {
			this.value = value;
			this.status = status;
		}

		public String getValue() {
			return value;
		}

		public String getStatus() {
			return status;
		}
	}
	private static class ArmViewHolder {
		ImageView openImage;
		ImageView closeImage;
	}
	public ArmListItem(Context context, Element device) {
		super(context, device);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.list_widgets_arm, null);
	}

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.AlarmLayout;
	}

	/**
	 * The holder is cached in the view tag, so the image lookups run once per inflated view. Open
	 * is selected only when the property keyed by the device epid and the open value equals the
	 * open status. A null map, a missing key, or a null or different value selects close. The
	 * method returns 1 in every case.
	 */
	@Override
	public int bindItem(View item, Map values) {
		ArmViewHolder holder = null;
		if (item != null) {
			if (item.getTag() == null) {
				holder = new ArmViewHolder();
				holder.openImage = (ImageView) item.findViewById(R.id.imageview_open);
				holder.closeImage = (ImageView) item.findViewById(R.id.imageview_close);
				item.setTag(holder);
			} else {
				holder = (ArmViewHolder) item.getTag();
			}
			// Listeners are reassigned on every bind, so a recycled view reports clicks to this
			// item.
			holder.openImage.setOnClickListener(this);
			holder.closeImage.setOnClickListener(this);
		}
		if (values != null) {
			String epid = getDevice().getEpid();
			String propertyName = CommandUtils.joinKey(epid, ArmAction.open.getValue());
			if (values.containsKey(propertyName)) {
				String value = (String) values.get(propertyName);
				if (value != null && value.equals(ArmAction.open.getStatus())) {
					if (holder != null) {
						holder.openImage.setSelected(true);
						holder.closeImage.setSelected(false);
					}
					return 1;
				}
			}
		}
		if (holder != null) {
			holder.openImage.setSelected(false);
			holder.closeImage.setSelected(true);
		}
		return 1;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both commands carry the same status string and differ only in their value.
		case R.id.imageview_open:
			if (listener!=null) {
				listener.onCommand(getDevice(), ArmAction.open.getValue(), ArmAction.open.getStatus());
			}
			break;
		case R.id.imageview_close:
			if (listener!=null) {
				listener.onCommand(getDevice(), ArmAction.close.getValue(), ArmAction.close.getStatus());
			}
			break;
		}
		
	}

}
