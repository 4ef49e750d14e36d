package com.sn.shome.app.widgets.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that picks a whole-number range between a fixed minimum and maximum. The
 * listener hears the new range when a thumb is let go, and while it is dragged if asked to.
 */
public class ScrollPickerView extends View {

	public interface ScrollPickerListener {
		void onValuesChanged(ScrollPickerView view, Object minValue, Object maxValue);
	}

	private final int absoluteMin;
	private final int absoluteMax;
	private int selectedMin;
	private int selectedMax;
	private boolean notifyWhileDragging = false;
	private ScrollPickerListener listener;
	/** 0 none, 1 the low thumb, 2 the high thumb */
	private int pressedThumb = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;

	public ScrollPickerView(int min, int max, Context context) {
		super(context);
		absoluteMin = min;
		absoluteMax = max;
		selectedMin = min;
		selectedMax = max;
		thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public Object getSelectedMinValue() {
		return Integer.valueOf(selectedMin);
	}

	public Object getSelectedMaxValue() {
		return Integer.valueOf(selectedMax);
	}

	public void setSelectedMinValue(int value) {
		selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
		invalidate();
	}

	public void setSelectedMaxValue(int value) {
		selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
		invalidate();
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(ScrollPickerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = Math.max(getSuggestedMinimumHeight(), (int) (thumbRadius * 2 + 0.5f));
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	private float valueToX(int value) {
		float span = getWidth() - 2 * thumbRadius;
		return thumbRadius + span * (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
	}

	private int xToValue(float x) {
		float span = getWidth() - 2 * thumbRadius;
		if(span <= 0) return absoluteMin;
		float ratio = Math.max(0f, Math.min(1f, (x - thumbRadius) / span));
		return absoluteMin + Math.round(ratio * (absoluteMax - absoluteMin));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		canvas.drawLine(valueToX(selectedMin), cy, valueToX(selectedMax), cy, paint);
		canvas.drawCircle(valueToX(selectedMin), cy, thumbRadius, paint);
		canvas.drawCircle(valueToX(selectedMax), cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()) return false;
		float x = event.getX();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb moves; on a tie the one that can move toward the touch.
			float dMin = Math.abs(x - valueToX(selectedMin));
			float dMax = Math.abs(x - valueToX(selectedMax));
			pressedThumb = dMin < dMax || (dMin == dMax && x < valueToX(selectedMin)) ? 1 : 2;
			moveThumb(x);
			setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if(pressedThumb != 0) {
				moveThumb(x);
				if(notifyWhileDragging) notifyListener();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(pressedThumb != 0) {
				moveThumb(x);
				pressedThumb = 0;
				setPressed(false);
				notifyListener();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void moveThumb(float x) {
		if(pressedThumb == 1) {
			setSelectedMinValue(xToValue(x));
		} else if(pressedThumb == 2) {
			setSelectedMaxValue(xToValue(x));
		}
	}

	private void notifyListener() {
		if(listener != null) {
			listener.onValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}
}
