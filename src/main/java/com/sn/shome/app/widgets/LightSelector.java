/*
 * Draws a horizontal brightness slider: a black-to-white gradient bar split into 20 selectable
 * segments by 19 gaps painted in backColor, with an outline arrow below. onMeasure derives the bar
 * geometry from the measured size. While the finger is down, the arrow follows it. On release,
 * indexAt snaps to a segment index from 0 to 19, which is reported to SelectListener scaled to the
 * range 0 to 100.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LightSelector extends View {
	private int sliderWidth;
	private int sliderHeight;
	private int arrowSize = 0;
	private Paint p = null;
	private float stepWidth = 0;

	private int selectedIndex = 0;

	private int centerX = 0;
	private boolean touching = false;
	private float touchX = 0;
	
	public interface SelectListener {
		void onSelectNum(int value);
	}
	
	private int backColor = Color.BLACK;
	SelectListener selectListener = null;

	public LightSelector(Context context) {
		this(context, null);
	}

	public LightSelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LightSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		p = new Paint();
	}

	/**
	 * Segments lie on even steps and gaps on odd steps. With stepWidth 10, x 40 from the left
	 * gives step 4, so index 2. A point 55 from the left lands in gap 5 with remainder 0.5, so it
	 * rounds up to 3; 54 gives remainder 0.4, so index 2.
	 */
	private int indexAt(final float x, final float y){
		int tempIndex = 0;
		
		int left = centerX - sliderWidth / 2;
		int right = centerX + sliderWidth / 2;
		
		if (x < left){
			tempIndex = 0;
		}
		else if (x > right){
			tempIndex = 19;
		}
		else{
			float temp = x - left; 
			tempIndex = (int)(temp / stepWidth);
			if (tempIndex % 2 == 0){
				tempIndex /= 2;
			}
			else{
				float remain = (temp / stepWidth) % 1.0f;
				if (remain >= 0.5){
					tempIndex = (tempIndex + 1) / 2;
				}
				else{
					tempIndex = (tempIndex - 1) / 2;
				}
			}
		}
		
		return tempIndex;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Shader s = new LinearGradient(0, 0, sliderWidth, 0, new int[] { Color.BLACK, Color.WHITE },
				null, Shader.TileMode.CLAMP);
		
		this.p.setShader(s);
		this.p.setStyle(Paint.Style.FILL);
		int left = centerX - sliderWidth / 2;
		int right = centerX + sliderWidth / 2;
		canvas.drawRect(left, sliderHeight / 3, right, sliderHeight, p);

		p.reset();
		p.setColor(this.backColor);
		
		// Odd steps 1 to 37 are covered with the back color, which leaves 20 gradient segments.
		for (int i = 1; i < 39; i += 2){
			canvas.drawRect(left + i * stepWidth, sliderHeight / 3, left + (i + 1) * stepWidth, sliderHeight, p);
		}
		
		int arrowX = 0;
		
		if (touching){
			arrowX = (int)touchX;
			
			if (arrowX < left){
				arrowX = left;
			}
			
			if (arrowX > right){
				arrowX = right;
			}
		}
		else{
			// Centers the arrow on the selected segment: index 3 with stepWidth 10 gives 3*20 + 5
			// = 65 past the left edge.
			arrowX = (int)(selectedIndex * stepWidth * 2 + stepWidth / 2) + left;
		}

		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);

		Path path = new Path();
		// The arrow tip sits below the bar, and the base lies arrowSize/4 further down. With
		// arrowSize 30, integer division makes that 7.
		path.moveTo(arrowX, sliderHeight * 7 / 6);
		path.lineTo((float)(arrowX - arrowSize / 4 / Math.tan(Math.PI / 4)),
				sliderHeight * 7 / 6 + arrowSize / 4);
		path.lineTo((float)(arrowX + arrowSize / 4 / Math.tan(Math.PI / 4)),
				sliderHeight * 7 / 6 + arrowSize / 4);
		path.close();
		canvas.drawPath(path, p);
	}

	/**
	 * Example: a 600 by 90 spec gives centerX 300, bar width 400, arrowSize 30, bar bottom 30 (bar
	 * drawn from 10) and stepWidth about 10.26.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.sliderWidth = MeasureSpec.getSize(widthMeasureSpec);
		this.sliderHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.centerX = this.sliderWidth / 2;
		this.sliderWidth = this.sliderWidth * 2 / 3;
		this.arrowSize = this.sliderHeight / 3;
		this.sliderHeight = this.sliderHeight / 3;
		this.stepWidth = this.sliderWidth * 1.0f / 39.0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touching = true;
			this.touchX = e.getX();
			this.invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			this.touchX = e.getX();
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			this.selectedIndex = indexAt(e.getX(), e.getY());
			this.touching = false;
			if (this.selectListener != null){
				// Index 19 reports 100 and index 9 reports 47.
				this.selectListener.onSelectNum(this.selectedIndex * 100 / 19);
			}
			this.invalidate();
			break;
		}

		// Always consumes the event, so move and up keep arriving after a down.
		return true;
	}
	
	public void setBackColor(int color){
		this.backColor = color;
		this.invalidate();
	}
	
	public void setLightVal(int value){
		// Inverse of the reported scale with truncation: 50 gives index 9, which reports back as
		// 47.
		this.selectedIndex = value * 19 / 100;
		this.invalidate();
	}
	
	public void setSelectListener(SelectListener listener){
		this.selectListener = listener;
	}
}
