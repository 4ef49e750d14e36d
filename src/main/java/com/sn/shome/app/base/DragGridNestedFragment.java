/*
 * Drag-to-reorder grid built on BackTopFragment, with the same floating image and slide animation
 * as DragGridFragment but wired to its own listener classes created with this fragment. A drop on
 * another cell while swapAllowed is true always swaps. The item order taken from listData is
 * persisted as area or title order, the adapter list is swapped, and DragPreDrawListener is
 * registered for the animation. While dragging, updateDragImage also scrolls the grid when the
 * floating image is in the top or bottom fifth of the grid. setListData keeps listData and the
 * adapter's list in step, because swapData reads positions from listData.
 */
package com.sn.shome.app.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.util.DisplayUtil;
import com.sn.shome.lib.data.model.AreaDetail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * GridView的内嵌片段容器.
 */
public abstract class DragGridNestedFragment extends BackTopFragment{

	GridView gridView;
	GridAdapter adapter;
	private int itemWidth;
	int draggingPosition;
	private List listData;
	boolean dragEnabled = false;
	boolean swapAllowed = true;
	int touchOffsetX, touchOffsetY, rawOffsetX, rawOffsetY;
	View dragView;
	/**
	 * Last view slid by animateSwap, reused when the old position's child is scrolled off-screen.
	 */
	View animatedView;
	private ImageView dragImage;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private int statusBarHeight = 0;
	/**
	 * Signed scroll distance set by updateDragImage: negative near the top edge, positive near the
	 * bottom, 0 in between.
	 */
	private int autoScrollDelta = 0;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_gridview_nested;
	}

	/**
	 * 创建适配器.
	 */
	protected abstract GridAdapter createAdapter(GridAdapter adapter, List listData);

    /**
     * 单击事件
     */
    protected abstract void onItemClick(View view, int position, Object data);

	/**
	 * 长按事件
     */
    protected abstract void onItemLongClick(View view, int position, Object data);
	public GridAdapter getAdapter() {
		return adapter;
	}


	@Override
	public void initViews(View v) {
		gridView = (GridView) v.findViewById(R.id.gridview);
		listData = new ArrayList();
		itemWidth = DisplayUtil.getScreenWidth(mContext) / 4;

		// createAdapter gets the null adapter field and the new empty list, which listData also
		// holds until setListData replaces it.
		adapter = createAdapter(adapter, listData);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new NestedGridItemClickListener(this));
		gridView.setOnItemLongClickListener(new DragLongClickListener(this));
		gridView.setOnTouchListener(new DragTouchListener(this));

		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// mContext must be an Activity, because getStatusBarHeight casts it.
		statusBarHeight = getStatusBarHeight(mContext);
	}

	/**
	 * Uses the visible frame's top first, and reads the internal dimension by reflection only when
	 * that top is 0; returns 0 if the reflection throws.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");

				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources()
						.getDimensionPixelSize(x);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Runs both translation animators together from the given offsets to the given end values.
	 */
	private AnimatorSet createTranslateAnimator(final View target, final float startX, final float toX, final float startY, final float toY)
	{
		ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", startX, toX);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", startY, toY);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translateX, translateY);
		return animatorSet;
	}

	/**
	 * The adapter is swapped and DragPreDrawListener registered whatever swapData does, and the
	 * listener runs the animation before the next draw.
	 */
	void swapIfNeeded(int x, int y) {
		int position = gridView.pointToPosition(x, y);
		if (position != draggingPosition && position != AdapterView.INVALID_POSITION && swapAllowed)
		{
			swapData(draggingPosition, position);
			adapter.swapPosition(draggingPosition, position);
			ViewTreeObserver observer = gridView.getViewTreeObserver();
			observer.addOnPreDrawListener(new DragPreDrawListener(this, observer, position));
		}
	}

	void showDragImage(Bitmap mask, int x, int y) {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = x - touchOffsetX + rawOffsetX;
		layoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;

		layoutParams.alpha = 0.55f;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(mask);
		windowManager.addView(dragImage, layoutParams);
	}

	/**
	 * 交换拖动的位置数据.
     */
    private void swapData(int from, int to) {
        // Reads both items from listData rather than the adapter, so positions match only while
        // both share the same order. AreaDetail items save by area id and String items by title,
        // each with the other's index. The drop item is cast to the drag item's type, and any
        // exception is printed and ignored.
        try {
            Object dragItem = listData.get(from);
            Object dropItem = listData.get(to);

            if (dragItem instanceof AreaDetail) {
                AreaDetail srcArea = (AreaDetail) dragItem;
				mService.saveAreaOrder(srcArea.getId(), to);
                AreaDetail tgtArea = (AreaDetail) dropItem;
				mService.saveAreaOrder(tgtArea.getId(), from);

            } else if (dragItem instanceof String) {
                String title1 = (String) dragItem;
				mService.saveTitleOrder(title1, to);
                String title2 = (String) dropItem;
				mService.saveTitleOrder(title2, from);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Slides the view now at oldPosition from newPosition's cell back to its own place over 300
	 * ms. If oldPosition is off-screen, getChildAt returns null and the view from the previous
	 * call is animated instead.
	 */
	void animateSwap(int oldPosition, int newPosition) {
		List<Animator> animators = new LinkedList<>();
		View oldView = gridView.getChildAt(oldPosition - gridView.getFirstVisiblePosition());
		View newView = gridView.getChildAt(newPosition - gridView.getFirstVisiblePosition());
		// 旧位置的视图不可见时沿用上次动画的视图
		if (oldView != null)
			animatedView = oldView;
		// Example: old cell at x=0 and new cell at x=270 start the view translated by 270 and ease
		// it to 0.
		animators.add(createTranslateAnimator(animatedView, newView.getX() - animatedView.getX(), 0, newView.getY() - animatedView.getY(), 0));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.addListener(new DragAnimatorListener(this));
		animatorSet.start();
	}

	/**
	 * Shows the hidden cell again, removes the floating image and clears dragView, so later move
	 * and up events are ignored.
	 */
	final void removeDragImage() {
		View view = gridView.getChildAt(draggingPosition - gridView.getFirstVisiblePosition());
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
		dragView = null;
	}

	/**
	 * Requires showDragImage first, because it creates layoutParams and dragImage.
	 */
	final void updateDragImage(int x, int y) {
		layoutParams.x = x - touchOffsetX + rawOffsetX;
		layoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImage, layoutParams);
		//处理拖动到边界时,自动滚动.
		int margin = gridView.getHeight() / 5;
		int upEdge = margin;
		int lowerEdge = gridView.getHeight()/ 5* 4;
		if (layoutParams.y < upEdge)
			autoScrollDelta = layoutParams.y - upEdge;
		else if (layoutParams.y > lowerEdge)
			autoScrollDelta = layoutParams.y - lowerEdge ;
		else
			autoScrollDelta = 0;
		// Each move event scrolls by the current delta over 10 ms, so holding the image near an
		// edge keeps scrolling as move events arrive.
		gridView.smoothScrollBy(
				autoScrollDelta
		,10);
	}

	/**
	 * Can be called before initViews because of the null check, but initViews then replaces
	 * listData with a new empty list.
	 */
	public void setListData(List listData) {
        this.listData = listData;
		if (adapter!=null)
			adapter.refreshListData(listData);
	}

	public void setDragEnabled(boolean flag)
	{
		this.dragEnabled = flag;
	}

	/**
	 * Returns the held list itself, the same one the adapter swaps in place.
	 */
	public List getListData(){
		return  this.listData;
	}
}
