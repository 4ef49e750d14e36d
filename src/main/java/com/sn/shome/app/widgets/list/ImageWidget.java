/*
 * Shows a fixed icon chosen from the device's etype. It ignores the data map, sends no commands
 * and always reports 0.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.utils.IconResolver;

import java.util.Map;

public class ImageWidget extends ListWidget {

	public ImageWidget(Context context, Element device) {
		super(context, device);
	}
	
	/**
	 * With this constructor getDevice() returns null, so bindItem sets no icon.
	 */
	public ImageWidget(Context context, DeviceInfo roomDevice){
		super(context, roomDevice);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.list_widgets_imageview, null);
	}

	@Override
	public int bindItem(View view, Map data) {
		ImageView imageView = null;
		// The ImageView is found once and cached in the view tag for reuse.
		if (view.getTag() == null) {
			imageView = (ImageView) view.findViewById(R.id.imageview);
			view.setTag(imageView);
		} else {
			imageView = (ImageView) view.getTag();
		}
		// The resource id that IconResolver gives for the etype is handed to ImageViewUtil to put
		// on the image.
		Element device = getDevice();
		if (device != null) {
				ImageViewUtil.setImageResourceOrClear(imageView, IconResolver
						.getWidgetImageId(getContext(), device.getEtype()));
		}

		return 0;
	}

	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.ImageView;
	}

}
