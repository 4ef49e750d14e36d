/*
 * Vertical A-to-Z index bar that maps a touch or drag's y position to a letter, highlights it and
 * reports each new letter to a listener. Lifting the finger clears the highlight and, through the
 * handler, schedules the popup's dismissal 800 ms later.
 */
package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class BladeView extends View {
	public interface OnLetterSelectedListener {
		public void onLetterSelected(String letter);
	}

	String letters[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };

	/**
	 * A value of -1 means no letter is highlighted.
	 */
	int selectedIndex = -1;
	Paint paint = new Paint();

	PopupWindow popup;

	boolean touching = false;

	private Handler handler = new Handler();
	Runnable dismissTask = new BladeDismissTask(this);

	private void dismissDelayed() {
		handler.postDelayed(dismissTask, 800);
	}

	private OnLetterSelectedListener listener;

	private void fireLetterSelected(int position) {
		if (listener != null)
			listener.onLetterSelected(letters[position]);
	}

	public BladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BladeView(Context context) {
		super(context);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldIndex = selectedIndex;
		// Each letter owns an equal slice of the height. At 520 px tall each slice is 20 px, so y
		// 45 gives 2.25 and the letter C. The cast truncates toward zero, so a y just above the
		// top still yields index 0.
		int newIndex = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// Only a change of letter is reported, and indexes outside the array are ignored, so
			// dragging past the bottom keeps the last letter.
			if (oldIndex != newIndex) {
				if (newIndex >= 0 && newIndex < letters.length) {
					fireLetterSelected(newIndex);
					selectedIndex = newIndex;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (oldIndex != newIndex) {
				if (newIndex >= 0 && newIndex < letters.length) {
					fireLetterSelected(newIndex);
					selectedIndex = newIndex;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			touching = false;
			selectedIndex = -1;
			this.dismissDelayed();
			invalidate();
			break;
		}

		// Returning true keeps the whole gesture coming to this view, which handles selection here
		// without relying on onTouchEvent.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (touching) {
			canvas.drawColor(Color.parseColor("#00000000"));
		}

		int height = getHeight();
		int width = getWidth();

		// Text size is half a slice, each letter is centered horizontally, and its baseline sits
		// at the bottom of its slice. The paint is reset after each letter, so every setting is
		// reapplied per letter.
		int singleHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setFakeBoldText(true);
			paint.setTextSize(singleHeight / 2);
			paint.setAntiAlias(true);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();
		}

	}

	public void setOnItemClickListener(OnLetterSelectedListener _listener) {
		this.listener = _listener;
	}

}
