/*
 * Draws a string of its own at horizontal offset textX over the normal TextView content, starting
 * at the screen's width. It posts message 0 to a MarqueeHandler whenever text is set, or when the
 * view attaches with text. Detaching sets isDetached and removes any pending message 0.
 */
package com.sn.shome.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.utils.ScreenMetrics;

public class MarqueeTextView extends TextView {

	float viewWidth;
	float textX;
	private String text;
	float textWidth;
	private float textY;

	boolean isDetached = false;

	private Handler scrollHandler = new MarqueeHandler(this);

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context is cast to Activity, so any other context makes construction throw
		// ClassCastException.
		viewWidth = ScreenMetrics.getScreenWidth((Activity) context);

		// The text size is used as the baseline, keeping the drawn text inside the top line.
		textY = getTextSize();
		textX = viewWidth;
	}

	@Override
	protected void onAttachedToWindow() {
		isDetached = false;
		if (!StringUtil.isBlank(text)) {
			scrollHandler.removeMessages(0);
			scrollHandler.sendEmptyMessageDelayed(0, 2000);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		isDetached = true;
		if(scrollHandler.hasMessages(0)) {
			scrollHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!StringUtil.isBlank(text)) {
			canvas.drawText(text, textX, textY, getPaint());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	
	/**
	 * Overloads rather than replaces TextView's setText, so the base text is left as is. Each call
	 * restarts at the right edge and posts message 0 at once, not after the 2000 ms used on
	 * attach.
	 */
	public void setText(String s) {
		text = s;
		textWidth = getPaint().measureText(text);
		if(scrollHandler.hasMessages(0)) {
			scrollHandler.removeMessages(0);
		}
		textX = viewWidth;
		scrollHandler.sendEmptyMessage(0);
	}


}
