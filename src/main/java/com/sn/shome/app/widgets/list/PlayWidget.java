/*
 * Binds a three-button layout and sends a fixed command pair for each button. bindItem caches the
 * images in a PlayHolder, hides them all and always returns 0, ignoring data. onClick maps each
 * button id to a PlayButton and passes its value and extra to the listener.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.lib.data.model.Element;

import java.util.Map;

public class PlayWidget extends ListWidget implements OnClickListener {

	private static enum PlayButton {
		/**
		 * left sends ("9","0"), stop sends ("2","0") and right sends ("10","0"), as the state and
		 * commad arguments of onCommand.
		 */
		left("9", "0"), stop("2", "0"), right("10", "0");

		private String value;

		private String extra;

		PlayButton(String value, String extra) {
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

	static class PlayHolder {

		ImageView left;

		ImageView stop;

		ImageView right;
	}

	public PlayWidget(Context context, Element device) {
		super(context, device);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.list_widgets_play, null);
	}

	@Override
	public int bindItem(View view, Map data) {
		PlayHolder holder = null;
		// The holder is built once per view and kept in its tag. The cast below assumes that any
		// existing tag is a PlayHolder.
		if (view.getTag() == null) {

			holder = new PlayHolder();
			holder.left = (ImageView) view.findViewById(R.id.imageview_left);
			holder.stop = (ImageView) view.findViewById(R.id.imageview_stop);
			holder.right = (ImageView) view.findViewById(R.id.imageview_right);
			view.setTag(holder);

		} else {
			holder = (PlayHolder) view.getTag();
		}

		holder.left.setOnClickListener(this);
		holder.stop.setOnClickListener(this);
		holder.right.setOnClickListener(this);

		// Every bind sets all three buttons GONE.
		holder.left.setVisibility(View.GONE);
		holder.stop.setVisibility(View.GONE);
		holder.right.setVisibility(View.GONE);

		return 0;
	}

	/**
	 * Reports CurtainLayout, the same type as CurtainWidget. As a result, ListWidget.update keeps
	 * a cell's existing child when the cell switches between these two widgets, instead of
	 * inflating this layout.
	 */
	@Override
	protected WidgetType getWidgetType() {
		return WidgetType.CurtainLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_left:
			// No command is sent until a listener has been set.
			if (listener != null) {
				listener.onCommand(getDevice(), PlayButton.left.getValue(),
						PlayButton.left.getExtra());
			}
			break;
		case R.id.imageview_stop:
			if (listener != null) {
				listener.onCommand(getDevice(), PlayButton.stop.getValue(),
						PlayButton.stop.getExtra());
			}
			break;
		case R.id.imageview_right:
			if (listener != null) {
				listener.onCommand(getDevice(), PlayButton.right.getValue(),
						PlayButton.right.getExtra());
			}
			break;
		}
	}
}
