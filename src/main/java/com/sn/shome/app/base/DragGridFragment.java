/*
 * Abstract grid fragment whose cells can be reordered by dragging when dragEnabled is set.
 * GridTouchListener drives the drag through this class's package-private fields and helpers. On
 * touch down it records offsets and calls showDragImage to float a translucent copy of the cell in
 * the window. Each move calls updateDragImage, and release calls swapIfNeeded and then
 * removeDragImage. A successful swap reorders the adapter list and registers SwapPreDrawListener,
 * which calls animateSwap before the next draw and moves draggingPosition to the target, while
 * DragAnimListener holds swapAllowed false for the length of the animation. Subclasses supply the
 * adapter and item click handling through the abstract methods.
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
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class DragGridFragment extends BaseFragment {

	/**
	 * Package-private so the grid listeners in this package can read and write the drag state
	 * directly.
	 */
	GridView gridView;
	GridAdapter adapter;
	private int itemWidth;
	/**
	 * Adapter position of the dragged item; set on touch down and moved to the target position
	 * after each swap's pre-draw.
	 */
	int draggingPosition;
	private List listData;
	/**
	 * Checked first by GridTouchListener; while false, touches go to the grid's normal scrolling
	 * and clicks.
	 */
	boolean dragEnabled = false;
	/**
	 * False while a swap animation runs, so swapIfNeeded ignores drops during it.
	 */
	boolean swapAllowed = true;
	/**
	 * touchOffset is the finger's offset inside the grabbed cell, and rawOffset is the grid's
	 * offset on screen (raw minus local coordinates); both place the floating image.
	 */
	int touchOffsetX, touchOffsetY, rawOffsetX, rawOffsetY;
	/**
	 * Cell grabbed at touch down; non-null means a drag is in progress, and removeDragImage clears
	 * it.
	 */
	View dragView;
	private ImageView dragImage;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private int statusBarHeight = 0;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_gridview;
	}

	@Override
	public void initViews(View v) {
		gridView = (GridView) v.findViewById(R.id.gridview);
		listData = new ArrayList();
		itemWidth = DisplayUtil.getScreenWidth(mContext) / 4;

		// createAdapter receives the still-null adapter field and the fresh empty list.
		adapter = createAdapter(adapter, listData);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new GridItemClickListener(this));
		gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
		gridView.setOnTouchListener(new GridTouchListener(this));

		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// mContext must be an Activity, because getStatusBarHeight casts it.
		statusBarHeight = getStatusBarHeight(mContext);
	}

	/**
	 * Takes the status bar height from the top of the window's visible frame, which is 0 before
	 * the window is laid out. Only in that case does it read the framework's internal
	 * status_bar_height dimension by reflection and convert it to pixels, returning 0 if that
	 * lookup throws.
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
				// The reflected field holds a resource id, read through its string form.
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
	 * Plays translationX and translationY animators together; callers pass an offset as the start
	 * and 0 as the end, so the view slides from the offset back to its laid-out place.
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
	 * Swaps only when the point lies on a cell other than the dragged one and no swap animation is
	 * running. For example, a drop from 2 onto 5 calls swapData(2, 5), swaps the adapter list, and
	 * SwapPreDrawListener then animates 2 to 5 and sets draggingPosition to 5.
	 */
	void swapIfNeeded(int x, int y) {
		int position = gridView.pointToPosition(x, y);
		if (position != draggingPosition && position != AdapterView.INVALID_POSITION && swapAllowed)
		{
			// The adapter is reordered only if swapData allows it, and the animation waits for the
			// pre-draw so the relaid-out child positions can be read.
			if (swapData(draggingPosition, position)) {
				adapter.swapPosition(draggingPosition, position);
				ViewTreeObserver observer = gridView.getViewTreeObserver();
				observer.addOnPreDrawListener(new SwapPreDrawListener(this, observer, position));
			}

		}
	}

	/**
	 * Adds a translucent, non-focusable, non-touchable snapshot to the window with top-left
	 * gravity so the finger keeps its grab point. With x=300, touchOffsetX=40 and rawOffsetX=0,
	 * the image's left edge is at 260; y also subtracts statusBarHeight.
	 */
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
	 * 交换数据．
	 */
	private boolean swapData(int from, int to)
	{
		// Persists the order only when both items are ElementView, saving each element's epid and
		// command value with the other's index. An epid in CommandUtils' error range returns
		// false, and the caller then skips the swap. Items of other types, and any exception, end
		// in true.
		try
		{
			Object dragItem = adapter.getItem(from);
			Object dropItem = adapter.getItem(to);

			if (dragItem instanceof ElementView && dropItem instanceof ElementView)
			{
				ElementView dragEv = (ElementView) dragItem;
				ElementView dropEv = (ElementView) dropItem;
				// Integer.valueOf throws NumberFormatException for a non-numeric epid, which the
				// catch below prints.
				int epid1 = Integer.valueOf(dragEv.getEpid()).intValue();
				int epid2 = Integer.valueOf(dropEv.getEpid()).intValue();
				if (CommandUtils.isInErrorRange(epid1) || CommandUtils.isInErrorRange(epid2))
				{
					return false;
				}
				mService.saveElementOrder(null, dragEv.getEpid(), dragEv.getCommand().getValue(), to);
				mService.saveElementOrder(null, dropEv.getEpid(), dropEv.getCommand().getValue(), from);

			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Finds the on-screen children by subtracting the first visible position (first visible 8,
	 * position 10 gives child 2). It then slides the view at oldPosition from newView's cell back
	 * to zero translation over 300 ms with accelerate-decelerate easing.
	 */
	final void animateSwap(int oldPosition, int newPosition) {
		List<Animator> animators = new LinkedList<>();
		View oldView = gridView.getChildAt(oldPosition - gridView.getFirstVisiblePosition());
		View newView = gridView.getChildAt(newPosition - gridView.getFirstVisiblePosition());

		if (oldView == null)
			oldView = null;

		animators.add(createTranslateAnimator(oldView, newView.getX() - oldView.getX(), 0, newView.getY() - oldView.getY(), 0));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.addListener(new DragAnimListener(this));
		animatorSet.start();
	}

	/**
	 * Moves the floating image with the same formula as showDragImage; showDragImage must have run
	 * first, because it creates layoutParams and dragImage.
	 */
	final void updateDragImage(int x, int y) {
		layoutParams.x = x - touchOffsetX + rawOffsetX;
		layoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImage, layoutParams);
	}

	/**
	 * Shows the hidden cell at draggingPosition again, takes the floating image out of the window
	 * and clears dragView, so later move and up events are ignored.
	 */
	void removeDragImage() {

		View view = gridView
				.getChildAt(draggingPosition	- gridView.getFirstVisiblePosition());
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		// The null check lets a repeated call skip the window removal.
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
		dragView = null;
	}

	public void setDragEnabled(boolean flag)
	{
		this.dragEnabled = flag;
	}

	protected GridAdapter getAdapter(){

		return adapter;
	}

	/**
	 * Called once from initViews with the null adapter field and the empty list the grid starts
	 * with.
	 */
	protected abstract GridAdapter createAdapter(GridAdapter adapter, List listData);
	/**
	 * Called by the click listeners only for positions below the adapter's count.
	 */
	protected abstract void onItemClick(View view, int position, Object data);
	protected abstract void onItemLongClick(View view, int position, Object data);

	/**
	 * Must follow initViews, since adapter is null before it; the list goes only to the adapter,
	 * while the listData field keeps the initial empty list.
	 */
	public void setListData(List listData) {
		adapter.refreshListData(listData);
	}

}
