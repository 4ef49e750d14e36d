/*
 * Never intercepts, so child views keep every touch, while down, cancel and, when long-click mode
 * is on, move events are fed to its own ScrollView handling so it still scrolls. Vertical scroll
 * since the last down press is summed, and once it exceeds a twentieth of screenHeight, message 1
 * is sent to a ScrollHandler.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sn.shome.lib.utils.LogUtils;

public class MyScrollView extends ScrollView {
	float scrollDistance = 0f;
	float screenHeight = 720f;
	boolean longClick = true;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	ScrollListener scrollListener = null;

	public int getScrollHeight() {
		return (int)this.computeVerticalScrollOffset();
	}

	Handler scrollHandler = new ScrollHandler(this);
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollDistance = 0f;
				// Resetting here makes each gesture's scroll sum start from zero.
				super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (longClick) {
					super.onTouchEvent(ev);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(ev);
				break;
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always false, so children receive the full gesture.
		return false;
	}





	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		scrollDistance += (t - oldt);
		LogUtils.debug("ScrollView", "Move :" + scrollDistance
				+ ";Screen/20 = " + (screenHeight / 20f));
		// With the default of 720 the limit is 36 px, and the message is sent again on every later
		// scroll change past it in the same gesture.
		if (Math.abs(scrollDistance) > (screenHeight / 20)) {
			scrollHandler.sendEmptyMessage(1);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		try {
			LogUtils.info("VerticalScrollview",
					"onTouchEvent. action: " + arg0.getAction());

			return super.onTouchEvent(arg0);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setIsLongClick(boolean longClick) {
		this.longClick = longClick;
	}
	
	public void setListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
	/**
	 * Non-positive heights are ignored and the previous value is kept.
	 */
	public void setSceenHeight(float height) {
		if(height > 0) {
			screenHeight = height;
		}
	}
	
	public interface ScrollListener {
		public abstract void onScrollLimit();
	}
}
