/*
 * Draws a round direction pad and turns touches into clicks on one of four sectors or on the
 * centre "sure" button. onMeasure sets the diameter, the centre and two inner radii, which both
 * hit-testing and drawing read. On ACTION_DOWN, onTouchEvent records a centre press in pressed or
 * a sector in currentDirection. ACTION_MOVE updates or cancels that choice, and ACTION_UP reports
 * it to the DirectionClickListener and clears it, invalidating each time so onDraw shows the
 * highlight. disabledDirections greys a marker or the centre text and blockedDirections suppresses
 * a highlight; neither set stops the listener from being called.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;

import java.util.HashSet;
import java.util.Set;

public class CmdDirection extends View {

	// 画布尺寸
	private int diameter = -1;

	// 绘制参数
	private int strokeColor = Color.GRAY;
	private int arrowColor = Color.RED;
	private int highlightColor = Color.GREEN;

	Paint paint = new Paint();

	// 按钮中心位置/尺寸
	private int centerX;
	private int centerY;
	private boolean pressed = false;
	/**
	 * Null when no sector is held; resolveDirection only returns up, down, left or right, so sure
	 * never lands here.
	 */
	private Direction currentDirection = null;// 当前按下方向
	/**
	 * Set in onMeasure to a sixth of the diameter; touches strictly inside it count as the centre
	 * button.
	 */
	private int innerRadius = -1;// 内圆半径,判断是否进入内圆
	/**
	 * Drawn as a second circle 8 px inside the inner circle and clamped at 0; hit-testing ignores
	 * it.
	 */
	private int ringRadius = -1;// 外圈半径,仅显示使用

	// 回调函数
	private DirectionClickListener listener = null;
	private Vibrator vibrator;

	// 不可用得方向集合
	private Set disabledDirections = new HashSet();

	// 被锁定不可用得方向集合
	private Set blockedDirections = new HashSet();

	public static enum Direction {
		up, down, left, right, sure
	}

	public CmdDirection(Context context) {
		this(context, null);
	}

	public CmdDirection(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CmdDirection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 根据点击位置判断方向 当前点击区域分成4个扇形
	 */
	private Direction resolveDirection(float x, float y) {
		// Splits the disc into four 90° sectors along its diagonals. atan(dx/dy) is the angle from
		// the vertical axis: within ±45° it gives up or down, otherwise the sign of dx picks right
		// or left. With centre (100,100) and a touch at (130,80), atan(30/20)≈0.98 rad exceeds π/4
		// and is positive, so the result is right. A point exactly on a diagonal falls to left or
		// right.
		Direction result = null;
		// 获取弧度
		if (y == centerY) {
			result = x < centerX ? Direction.left : Direction.right;
		} else if (y < centerY) {
			double angle = Math.atan((x - centerX) / (centerY - y));
			if (angle < Math.PI / 4 && angle > -Math.PI / 4) {
				result = Direction.up;
			} else if (angle > 0) {
				result = Direction.right;
			} else {
				result = Direction.left;
			}
		} else {
			double angle = Math.atan((x - centerX) / (y - centerY));
			if (angle < Math.PI / 4 && angle > -Math.PI / 4) {
				result = Direction.down;
			} else if (angle > 0) {
				result = Direction.right;
			} else {
				result = Direction.left;
			}
		}
		return result;
	}

	private boolean isInCenter(float x, float y) {
		// Strict comparison, so a touch exactly on the inner circle's edge falls outside it.
		double distance = Math.sqrt(Math.pow(centerX - x, 2) + Math.pow(centerY - y, 2));
		return distance < innerRadius ? true : false;
	}

	private boolean isInOuterCircle(float x, float y) {
		double distance = Math.sqrt(Math.pow(centerX - x, 2) + Math.pow(centerY - y, 2));
		// diameter / 2 is integer division, so an odd diameter rounds the outer hit radius down.
		return distance < (diameter / 2) ? true : false;
	}

	// 刷新重绘
	public void refresh() {
		// setColors and the direction methods below only change fields without invalidating, so a
		// caller changes them and then calls this to redraw.
		this.invalidate();
	}

	public void setColors(int strokeColor, int arrowColor, int highlightColor) {
		this.strokeColor = strokeColor;
		this.arrowColor = arrowColor;
		this.highlightColor = highlightColor;
	}

	/**
	 * 无效指定方向的按钮
	 */
	public void disableDirection(Direction theOne) {
		// Disabling also blocks, so the direction is greyed and its press is not highlighted;
		// enableDirection clears both sets.
		disabledDirections.add(theOne);
		blockedDirections.add(theOne);
	}

	/**
	 * 有效指定方向的按钮
	 */
	public void enableDirection(Direction theOne) {
		disabledDirections.remove(theOne);
		blockedDirections.remove(theOne);
	}

	/**
	 * 解除锁定指定方向
	 */
	public void unblockDirection(Direction theOne) {
		// The direction stays in disabledDirections, so it remains grey but highlights again when
		// pressed.
		blockedDirections.remove(theOne);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画笔初始化
		paint.setColor(strokeColor);
		paint.setStrokeWidth(3);// 设置画笔粗细
		paint.setTextAlign(Paint.Align.CENTER);// 设置文本位置
		// Label text is a ninth of the diameter, e.g. 33 px for a 300 px pad.
		paint.setTextSize(this.diameter / 3 / 3);
		paint.setStyle(Paint.Style.FILL);// 设置画笔类型，只进行填充
		paint.setColor(this.highlightColor);// 设置画笔颜色
		// Canvas angles run clockwise from the 3 o'clock axis, so each 90° sweep below is centred
		// on its direction: up spans -135° to -45°, down 45° to 135°, right -45° to 45° and left
		// 135° to 225°.
		if (this.currentDirection != null) {
			RectF backRect = new RectF(this.centerX - this.diameter / 2, this.centerY - this.diameter / 2,
					this.centerX + this.diameter / 2, this.centerY + this.diameter / 2);
			switch (this.currentDirection) {
			case up:// 上的扇形高亮
				if (!blockedDirections.contains(Direction.up)) {
					canvas.drawArc(backRect, -135, 90, true, paint);
				}
				break;
			case down:// 下的扇形高亮
				if (!blockedDirections.contains(Direction.down)) {
					canvas.drawArc(backRect, 45, 90, true, paint);
				}
				break;
			case right:
				if (!blockedDirections.contains(Direction.right)) {
					canvas.drawArc(backRect, -45, 90, true, paint);
				}
				break;
			case left:
				if (!blockedDirections.contains(Direction.left)) {
					canvas.drawArc(backRect, 135, 90, true, paint);
				}
				break;
			}
		}

		// 绘制圆圈
		paint.setStyle(Paint.Style.STROKE);// 设置画笔类型，只进行描边
		// The outer outline is stroked in the highlight colour still set on paint.
		canvas.drawCircle(this.centerX, this.centerY, this.diameter / 2, paint);
		paint.setColor(arrowColor);// 设置画笔颜色
		// 获取箭头圆点位置
		int x2 = this.centerX + this.diameter / 3;
		int y2 = this.centerY - this.diameter / 3;
		int y3 = this.centerY + this.diameter / 3;
		int x4 = this.centerX - this.diameter / 3;

		int r = this.diameter / 2 / 3 / 4;
		paint.setStyle(Paint.Style.FILL);

		// 灰化灰色
		Paint disablePaint = new Paint(paint);
		disablePaint.setColor(Color.GRAY);

		// 绘制箭头圆点
		if (!disabledDirections.contains(Direction.right)) {
			canvas.drawCircle(x2, this.centerY, r, paint);
		} else {
			canvas.drawCircle(x2, this.centerY, r, disablePaint);
		}
		if (!disabledDirections.contains(Direction.left)) {
			canvas.drawCircle(x4, this.centerY, r, paint);
		} else {
			canvas.drawCircle(x4, this.centerY, r, disablePaint);
		}
		if (!disabledDirections.contains(Direction.up)) {
			canvas.drawCircle(this.centerX, y2, r, paint);
		} else {
			canvas.drawCircle(this.centerX, y2, r, disablePaint);
		}
		if (!disabledDirections.contains(Direction.down)) {
			canvas.drawCircle(this.centerX, y3, r, paint);
		} else {
			canvas.drawCircle(this.centerX, y3, r, disablePaint);
		}

		paint.setStyle(Paint.Style.FILL);
		// The centre fills with the highlight colour only while pressed and not blocked, otherwise
		// with white; either way it covers the inner ends of the sectors drawn above.
		if (pressed && !blockedDirections.contains(Direction.sure)) {
			paint.setColor(highlightColor);
		} else {
			paint.setColor(Color.WHITE);
		}

		// 绘制内圆
		canvas.drawCircle(centerX, centerY, this.innerRadius, paint);
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);

		// 绘制边框
		canvas.drawCircle(centerX, centerY, this.innerRadius, paint);
		canvas.drawCircle(centerX, centerY, this.ringRadius, paint);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(arrowColor);

		// 绘制文字
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Baseline that centres the text vertically: half the text height below centerY, raised by
		// the descent.
		int textY = (int) (centerY + (fm.descent - fm.ascent) / 2 - fm.descent);
		paint.setStrokeWidth(1);
		if (!disabledDirections.contains(Direction.sure)) {
			canvas.drawText(getContext().getString(R.string.sure), centerX, textY, paint);
		} else {
			canvas.drawText(getContext().getString(R.string.sure), centerX, textY, disablePaint);
		}
	}

	/**
	 * 设置页面大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 获取需要显示的长宽
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// 设置按钮组大小，一般取较短的边为边长
		this.diameter = width > height ? height : width;
		this.centerX = width / 2;
		this.centerY = height / 2;

		// 结尾处理
		diameter = diameter - 10;
		innerRadius = this.diameter / 2 / 3;
		ringRadius = this.diameter / 2 / 3 - 8;
		if (ringRadius < 0) {
			ringRadius = 0;
		}
		// The view keeps the default measured size; only the drawing geometry above comes from the
		// spec sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 控件触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the outer circle returns false, so this view gets no further events
			// from that gesture.
			if (this.isInCenter(x, y)) {
				this.pressed = true;
				invalidate();
			} else if (this.isInOuterCircle(x, y)) {
				this.currentDirection = resolveDirection(x, y);
				invalidate();
			} else {
				return false;// 不处理事件
			}
			break;
		case MotionEvent.ACTION_UP:
			// A centre press wins over a sector. If a move cancelled the press, nothing is
			// reported, and the state is cleared either way.
			if (listener != null) {
				if (this.pressed) {
					listener.onDirectionClick(Direction.sure);
				} else if (this.currentDirection != null) {
					listener.onDirectionClick(this.currentDirection);
				}
			}
			this.pressed = false;
			this.currentDirection = null;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding off the centre cancels the press, so the ACTION_UP that follows finds
			// nothing to report.
			if (this.pressed) {
				if (!this.isInCenter(x, y)) {
					this.pressed = false;
					invalidate();
					return false;
				}
			} else if (this.currentDirection != null) {
				if (this.isInCenter(x, y)) {
					currentDirection = null;
					invalidate();
					return false;
				} else if (this.isInOuterCircle(x, y)) {
					Direction old = this.currentDirection;
					this.currentDirection = resolveDirection(x, y);
					// Redraws only when the finger crosses into another sector.
					if (old != this.currentDirection) {
						invalidate();
					}
				} else {
					// Leaving the disc cancels the direction; moving back in does not restore it,
					// because currentDirection is now null.
					this.currentDirection = null;
					invalidate();
					return false;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 注册回调
	 */
	public void setClickListener(DirectionClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Called on ACTION_UP with sure for the centre or with the held sector.
	 */
	public interface DirectionClickListener {
		public void onDirectionClick(Direction d);
	}
}
