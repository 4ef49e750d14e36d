/*
 * Lets the user reorder grid items by long-pressing and dragging them. On ACTION_DOWN,
 * dispatchTouchEvent records the touched position and finger offsets, greys the item, copies it
 * into dragBitmap and schedules longPressRunnable after dragResponseMs. Moving off the item,
 * lifting or cancelling removes that schedule. While dragging is set and dragView exists,
 * onTouchEvent moves the floating window on each move and on release swaps adapter items through
 * handleSwap before endDrag restores the grid. onMeasure picks the column count itself unless
 * setNumColumns fixed one.
 */
package com.sn.shome.app.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.sn.shome.R;
import com.sn.shome.app.adapter.SortableAdapter;
import com.sn.shome.lib.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * GridView whose items can be long-pressed and dragged to a new place. While dragging, a bitmap
 * copy of the item floats in its own window above the grid. The adapter must be a SortableAdapter,
 * and setScrollView must be called before the first touch, because touch handling reads scrollView
 * without a null check.
 */
public class DragGridView extends GridView {
	/**
	 * Column count, where -1 means auto-fit; onMeasure replaces -1 with a computed count and
	 * setNumColumns stores a fixed one.
	 */
	private int columnCount;
	/**
	 * Screen coordinates minus view coordinates of the down event, added to view coordinates to
	 * place the floating window on screen.
	 */
	private int rawOffsetX;
	private int rawOffsetY;
	/**
	 * Where inside the touched item the finger landed, subtracted so the floating copy keeps the
	 * same grip point under the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	private int statusBarHeight;
	private SortableAdapter dragAdapter;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	
	private int topEdge;
	private int bottomEdge;
	private int columnWidth;
	private boolean numColumnsFixed;
	private int horizontalSpacing;

	Bitmap dragBitmap;
	
	int downX;
	int downY;
	private int moveX;
	int moveY;
	
	Vibrator vibrator;
	
	private final float colorMatrix[] = { 
	        1.0F,0,0,0,-50.0F,
	        0,1.0F,0,0,-50.0F, 
	        0,0,1.0F,0,-50.0F,
	        0,0,0,1.0F,0 };

	/**
	 * Delay in milliseconds before longPressRunnable runs after a down event; setDragResponseMS
	 * changes it.
	 */
	private long dragResponseMs = 1000;

	/** whether in the long pressed. */
	boolean dragPending = false;

	/**
	 * The adapter position of the touched item.
	 */
	int dragPosition; 
	/**
	 * Starts at the status bar height; addOffset adds to it.
	 */
	int offsetY = 0;
	/**
	 * 定义是否进入拖拽模式
	 */
	boolean dragging = false;
	/** The floating view showing the image of the dragged item. */
	ImageView dragView; 
	
	/** The touched child view */
	View touchedView = null;

	/**
	 * Only while true does handleSwap swap items.
	 */
	boolean canSwap = true;
	/**
	 * Holds the view last given to animateSwap, which reuses it when the source view is off
	 * screen.
	 */
	View animatingView = null;
	MyScrollView scrollView=null;
	Handler handler = new Handler();
	
	boolean longClickEnabled = false;
	Runnable longPressRunnable = new DragStartRunnable(this);
	
	/**
	 * Finger y minus the scroll view's scroll height, refreshed on every move.
	 */
	private int dragScrollY = 0;

	ImageView itemImage = null;
	LinearLayout itemBackground = null;
	
	Drawable itemDrawable;
	
	/**
	 * Top of the grid inside the scroll view, used by moveDragView to place the floating window.
	 */
	int gridTop = 0;
	
	Runnable scrollRunnable = new DragScrollRunnable(this);
	
	MyScrollView.ScrollListener scrollListener = new DragScrollCallback(this);

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		offsetY = statusBarHeight;
		
		// Auto-fit columns unless a column count was set explicitly
		if (numColumnsFixed == false)
			columnCount = -1;
	}
	
	/**
	 * Takes the top of the visible display frame and, if that is 0, reads the dimension id
	 * reflectively and resolves it. Any failure is printed and leaves 0. The context is cast to
	 * Activity, so it must be one.
	 */
	private static int getStatusBarHeight(Context context){
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// Fall back to the internal status bar dimension
		if (statusBarHeight == 0)
		{
			try
			{
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources()
						.getDimensionPixelSize(x);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return statusBarHeight;
	}

	/**
	 * Has no duration of its own; animateSwap sets it on the outer set.
	 */
	private AnimatorSet createTranslateAnimator(
		final View animView, 
		final float fromX, 
		final float toX, 
		final float fromY, 
		final float toY)
	{
		ObjectAnimator aniX = ObjectAnimator.ofFloat(animView, "translationX", fromX, toX);
		ObjectAnimator aniY = ObjectAnimator.ofFloat(animView, "translationY", fromY, toY);
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(aniX, aniY);
		
		return animSet;
	}
	
	/**
	 * Safe to call twice, because dragView is nulled after removal.
	 */
	private void removeDragView(){
		if (dragView != null){
			windowManager.removeView(dragView);
			dragView = null;
		}
	}
	
	/**
	 * Example: x=200, touchOffsetX=40, rawOffsetX=0 gives window x 160. gridTop 300, scroll height
	 * 100, y 250, touchOffsetY 50, rawOffsetY 100, status bar 60 gives 200 + 240 = 440.
	 * scrollRunnable is posted on every move.
	 */
	private void moveDragView(final int x, final int y){
		
		int offsetH = gridTop - scrollView.getScrollHeight();
		
		windowParams.x = x - touchOffsetX + rawOffsetX;
		windowParams.y = offsetH + (y - touchOffsetY + rawOffsetY - statusBarHeight);
		
		windowManager.updateViewLayout(dragView, windowParams);
		
		handler.post(scrollRunnable);
	}
	
	/**
	 * The window is not focusable or touchable, so the following move and up events still reach
	 * the grid underneath.
	 */
	void showDragView(Bitmap bitmap, final int x, final int y){
		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = x - touchOffsetX + rawOffsetX;
		windowParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;

		windowParams.alpha = 0.55f;
		
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		
		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);

		
		windowManager.addView(dragView, windowParams);
	}
	/**
	 * Uses the view's position in its parent, with edges inclusive, so x and y must be grid
	 * coordinates.
	 */
	private boolean isPointInView(final View view, final int x, final int y){
		if (view == null) return false;
		
		int vx = view.getLeft();
		int vy = view.getTop();
		
		if (x >= vx 
				&& x <= vx + view.getWidth()
				&& y >= vy
				&& y <= vy + view.getHeight()){
			return true;
		}
		
		return false;
	}
	
	/**
	 * The dragged child may have scrolled off screen, hence the null check. Selection -1 clears
	 * the highlight before the floating window is removed.
	 */
	private void endDrag(){
		View child = getChildAt(dragPosition - getFirstVisiblePosition());
		if (child != null){
			child.setVisibility(View.VISIBLE);
		}
			
		dragAdapter.setSelectedPosition(-1);
		
		removeDragView();
		
		longClickEnabled = false;
		
		scrollView.setIsLongClick(true);
	}
	
	/**
	 * pointToPosition gives -1 between or outside items, which skips the swap. After a swap, the
	 * selection follows the item to tempPosition, and the pre-draw listener receives that position
	 * for the next layout pass.
	 */
	private void handleSwap(final int x, final int y){
		int tempPosition = pointToPosition(x, y);
		
		if (tempPosition != dragPosition && tempPosition != -1 && canSwap){
			LogUtils.debug("GridView", "Swap DragPosition = " + dragPosition + "; tempPosition = " + tempPosition);
			dragAdapter.swapItems(dragPosition, tempPosition);
			dragAdapter.setSelectedPosition(tempPosition);
			
			
			ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnPreDrawListener(new DragPreDrawListener(this, observer, tempPosition));
		}
	}

	/**
	 * The source view starts shifted by the distance to toView and animates back to zero over 300
	 * ms, so it appears to slide from toView's place into its own. toPos must be on screen,
	 * because toView is read without a null check.
	 */
	final void animateSwap(final int fromPos, final int toPos)
	{
		final List<Animator> animators = new LinkedList<Animator>();
		final View fromView = getChildAt(fromPos - getFirstVisiblePosition());
		final View toView = getChildAt(toPos - getFirstVisiblePosition());
		
		if (fromView != null){
			this.animatingView = fromView;
		}
		
		animators.add(createTranslateAnimator(this.animatingView, toView.getX() - this.animatingView.getX(), 0, toView.getY() - this.animatingView.getY(), 0));
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		
		animatorSet.addListener(new DragAnimatorListener(this));
		animatorSet.start();
	}

	public void addOffset(int offset) {
		offsetY = offsetY + offset;
	}


	/**
	 * Runs before onTouchEvent for every event, so drag setup and long-press cancelling happen
	 * even when the grid would not handle the touch itself.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPending = false;
			
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// A down outside every item passes straight to the grid without any drag setup.
			dragPosition = pointToPosition(downX, downY);
			
			if (dragPosition == -1){
				return super.dispatchTouchEvent(ev);
			}
			
			itemImage = (ImageView)getChildAt(dragPosition - getFirstVisiblePosition()).findViewById(R.id.item_image);
			itemBackground = (LinearLayout)getChildAt(dragPosition - getFirstVisiblePosition()).findViewById(R.id.item_bak);
			
			if (itemImage != null){
				itemDrawable = itemImage.getDrawable();
				// Multiplies the icon with grey as pressed feedback; the filter is cleared on up
				// or cancel.
				itemDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				itemImage.setImageDrawable(itemDrawable);
			}
			
			handler.postDelayed(longPressRunnable, dragResponseMs);
			
			touchedView = getChildAt(dragPosition - getFirstVisiblePosition());

			touchOffsetY = downY - touchedView.getTop();
			touchOffsetX = downX - touchedView.getLeft();
			
			rawOffsetY = (int) (ev.getRawY() - downY);
			rawOffsetX = (int) (ev.getRawX() - downX);

			topEdge = getHeight() / 5;
			bottomEdge = getHeight() * 4 / 5;

			// The drawing cache is copied into a separate bitmap and then destroyed, so dragBitmap
			// stays valid after the cache is gone.
			touchedView.setDrawingCacheEnabled(true);
			
			dragBitmap = Bitmap.createBitmap(touchedView.getDrawingCache());
			
			touchedView.destroyDrawingCache();
			
			if (itemBackground != null){
				itemBackground.setBackgroundColor(getResources().getColor(R.color.gray));
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			int nowX = (int) ev.getX();
			int nowY = (int) ev.getY();

			// Leaving the touched item before the delay ends stops the long press from starting.
			if (!isPointInView(touchedView, nowX, nowY)){
				handler.removeCallbacks(longPressRunnable);
				int tempY = nowY - scrollView.getScrollHeight();
			}

			dragScrollY = nowY - scrollView.getScrollHeight();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			handler.removeCallbacks(longPressRunnable);
			
			handler.removeCallbacks(scrollRunnable);
			
			if (dragPosition != -1){
				// Restoring needs both the image and the background view found on down.
				if (itemImage != null && itemBackground != null){
					itemDrawable.clearColorFilter();
					itemImage.setImageDrawable(itemDrawable);
					
					itemBackground.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}
			
			// If a long press is pending but no drag started, the release is consumed here and the
			// grid never sees it.
			if (dragPending && !dragging) {
				return true;
			}

			break;
		}

		// Lets the scroll view intercept again for every event that reaches this line.
		scrollView.requestDisallowInterceptTouchEvent(false);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Example: width 720, no padding, columnWidth 240, spacing 20 gives 3 columns at first, but
	 * 3*240 + 2*20 = 760 exceeds 720, so 2 are used. Without a column width the count is 2. Once
	 * computed, columnCount is no longer -1, so later passes keep it.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (columnCount == -1) { // Auto-fit columns mode
			if (columnWidth > 0) {
				int matchedSize = Math.max(MeasureSpec.getSize(widthSpec)
						- getPaddingLeft() - getPaddingRight(), 0);
				int columnsPossible = matchedSize / columnWidth;
				if (columnsPossible > 0) {
					// Remove any slack entirely by enforcing exactly the
					// number of columns possible
					while (columnsPossible != 1
							&& columnWidth * columnsPossible
							+ (columnsPossible - 1) * horizontalSpacing > matchedSize) {
						--columnsPossible;
					}
					columnCount = columnsPossible;
				} else {
					columnCount = 1;
				}
			} else {
				columnCount = 2;
			}
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean handled = false;

		// During a drag, every event is consumed here and the grid's own scrolling and clicks are
		// skipped.
		if (dragging && dragView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				
				dragging = false;
				break;
			// The item swaps with the one under the release point; a cancel ends the drag without
			// a swap.
			case MotionEvent.ACTION_UP:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();

				handleSwap(moveX, moveY);

				endDrag();
				
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				
				moveDragView(moveX, moveY);

				break;
			default:
				break;
			}
			handled = true;
		} 
		else {
			handled = super.onTouchEvent(ev);
		}

		return handled;
	}

	/**
	 * Any other adapter, null included, throws IllegalStateException.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (!(adapter instanceof SortableAdapter)) {
			throw new IllegalStateException(
					"the adapter must be implements SortableAdapter");
		}
		this.dragAdapter = (SortableAdapter) adapter;
	}

	/**
	 * Kept because onMeasure needs the column width to auto-fit columns.
	 */
	@Override
	public void setColumnWidth(int px) {
		super.setColumnWidth(px);
		columnWidth = px;
	}

	public void setDragResponseMS(long dragResponseMs) {
		this.dragResponseMs = dragResponseMs;
	}

	/**
	 * Kept because onMeasure counts the spacing between columns.
	 */
	@Override
	public void setHorizontalSpacing(int px) {
		super.setHorizontalSpacing(px);
		
		horizontalSpacing = px;
	}

	/**
	 * Turns off auto-fit, since columnCount is no longer -1.
	 */
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		numColumnsFixed = true;
		columnCount = numColumns;
	}

	/**
	 * The scroll listener is attached here, so the scroll view must be set before dragging.
	 */
	public void setScrollView(MyScrollView scrollView) {
		this.scrollView = scrollView;
		this.scrollView.setListener(scrollListener);
	}
}
