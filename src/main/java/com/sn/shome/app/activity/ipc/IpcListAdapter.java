/*
 * Backs a list of Device2 camera rows showing model, sub-device id, online or upgrade state,
 * recording state, viewing state and a cover image. Covers are decoded off the UI thread by
 * CoverLoadTask, which asks the SmartService for a cover path and stores the result in bitmapCache
 * keyed by sub-device id. getView either shows a cached bitmap or starts a task. A WorkerDrawable
 * placed in the ImageView ties that view to its pending task, so reused rows cancel work for old
 * positions. As the list's scroll listener, the adapter hands eviction to CoverPreloadTask once
 * the cache reaches 30 bitmaps, sharing firstVisible and visibleCount with that thread.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpcListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	public interface ItemActionListener {
		public void onItemContentClick(View view, int position, Device2 device);

		public void onItemVideoClick(View view, int position, Device2 device);

	}

	/**
	 * Window recorded by onScroll and read by CoverPreloadTask to spare rows near the screen.
	 * Updated only while the cache holds 30 or more bitmaps.
	 */
	int firstVisible;
	int visibleCount;
	
	private Context context;
	private SmartService smartService;
	private ItemActionListener listener;

	private List items;

	/**
	 * Maps sub-device id to decoded cover. Background threads write it, so puts and removes lock
	 * on the map itself. Evicted bitmaps are recycled, so a row must not keep drawing one after it
	 * leaves the map.
	 */
	Map bitmapCache = new HashMap();
	private LayoutInflater inflater;

	public IpcListAdapter(Context context, List items) {
		this.context = context;

		this.items = items;

		inflater = LayoutInflater.from(context);
	}

	/**
	 * A position outside items throws IndexOutOfBoundsException; loadCover catches exceptions
	 * around this call in case the list shrank before the task ran.
	 */
	public Device2 getDevice(int pos) {
		return (Device2) items.get(pos);
	}

	/**
	 * Recycles every cached bitmap and then clears the map. Call only when the adapter is finished,
	 * because rows may still show the recycled bitmaps.
	 */
	public void recycleBitmaps() {
		if (bitmapCache != null) {
			synchronized(bitmapCache) {
				Set keys = bitmapCache.keySet();
				Iterator itor = keys.iterator();
				while (itor.hasNext()) {
					Bitmap bitmap = (Bitmap) bitmapCache.get(itor.next());
					if (bitmap == null || bitmap.isRecycled()) {
						continue;
					}

					bitmap.recycle();
				}

				// Clearing after the loop keeps the map unchanged while its key iterator is in
				// use.
				bitmapCache.clear();
			}
		}
	}

	public void setItemActionListener(ItemActionListener listener) {
		this.listener = listener;
	}

	public void setSmartService(SmartService service) {
		this.smartService = service;
	}

	/**
	 * Drops and recycles one cover, then refreshes the list. getView then finds no cached bitmap
	 * and starts a new load for that sub-device.
	 */
	public void removeCachedBitmap(String subDid) {
		synchronized (bitmapCache) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(subDid);
			if (bitmap != null) {
				bitmapCache.remove(subDid);
				bitmap.recycle();
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Only the reference is replaced. Cached covers stay keyed by sub-device id, so they still
	 * match their rows after reordering.
	 */
	public void setItems(List items) {
		this.items = items;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getDevice(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Child views are looked up once per inflated row and kept in the row's tag, so reused rows
	 * skip findViewById.
	 */
	static class ItemViewHolder {
		TextView idText; 
		TextView nameText; 
		ImageView coverImage;
		
		CheckBox wlanCheck;
		CheckBox wanCheck;
		ImageView recordAnim;
		CheckBox recordCheck;
		CheckBox viewCheck;
		LinearLayout contentLayout;
		RelativeLayout videoLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =  convertView;
		ItemViewHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.item_ipc_list, null);

			holder = new ItemViewHolder();
			holder.videoLayout = (RelativeLayout)view.findViewById(R.id.item_video);
			holder.idText = (TextView)view.findViewById(R.id.item_id);
			holder.nameText=(TextView)view.findViewById(R.id.item_name);
			holder.coverImage = (ImageView)view.findViewById(R.id.item_img);
			holder.contentLayout = (LinearLayout)view.findViewById(R.id.item_content);
			holder.wlanCheck = (CheckBox) view.findViewById(R.id.item_online_wlan);
			holder.wanCheck = (CheckBox) view.findViewById(R.id.item_online_wan);
			holder.recordCheck = (CheckBox) view.findViewById(R.id.item_record);
			holder.recordAnim = (ImageView) view.findViewById(R.id.item_record_anim);
			holder.viewCheck = (CheckBox) view.findViewById(R.id.item_view);
			
			view.setTag(holder);
		}else{
			holder=(ItemViewHolder)view.getTag();
		}
		
		Device2 device = getDevice(position);
		if (device == null) {
			return view;
		}

        // Fresh listeners on every bind, because a reused row may now show another position and
        // device.
        holder.contentLayout.setOnClickListener(new ItemClickListener(position, device));
		holder.videoLayout.setOnClickListener(new ItemClickListener(position, device));
	    
		// Name
		holder.nameText.setText(device.getModel());
		
		// SubDId
		holder.idText.setText(device.getSubDid());

		CheckBox onlineCheck = null;

		boolean isLiveCamCode = DeviceTypeUtils
				.isLiveCam(device.getDeviceType());
		// Live cams show the WAN indicator and hide the recording controls; other types show the
		// WLAN one. onlineCheck points at whichever is shown, so the state code below needn't
		// branch again.
		if (isLiveCamCode) {
			holder.wlanCheck.setVisibility(View.GONE);
			holder.wanCheck.setVisibility(View.VISIBLE);
			
			onlineCheck = holder.wanCheck; 
			
			holder.recordCheck.setVisibility(View.GONE);
			holder.recordAnim.setVisibility(View.GONE);
			stopAnimation(holder.recordAnim);
		} else {
			holder.wlanCheck.setVisibility(View.VISIBLE);
			holder.wanCheck.setVisibility(View.GONE);
			
			onlineCheck = holder.wlanCheck;
		}

		// Upgrade state up or preview counts as online (checked, not selected). The update state
		// shows selected and unchecked; any other value, including null, shows offline.
		if (device.getUpgradeState() != null
				&& (device.getUpgradeState().equals(Device2.UpgradeState.up)
						|| device.getUpgradeState().equals(Device2.UpgradeState.preview))) {
			onlineCheck.setChecked(true); // SELECTED Ipc 在线
			onlineCheck.setSelected(false); // 不升级
			
			if (!isLiveCamCode) {
				if (isRecording(device.getRecordState())) { // Recording
					holder.recordCheck.setVisibility(View.GONE);
					holder.recordAnim.setVisibility(View.VISIBLE);
					
					// The frame animation is the view's background. Exceptions from start are
					// printed and ignored, and frame 0 is selected either way.
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.recordAnim.getBackground();
					if (animationDrawable != null) {
						try {
							if (!animationDrawable.isRunning()) {
								animationDrawable.start();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						animationDrawable.selectDrawable(0);
					}
				}
				else { // Rec off
					holder.recordCheck.setChecked(false); // SELECTED 未录像
					holder.recordAnim.setVisibility(View.GONE);
					holder.recordCheck.setVisibility(View.VISIBLE);

					stopAnimation(holder.recordAnim);
				}
			}
			
			// Any progress above zero marks the camera as being watched.
			if (isPositive(device.getProgress())) {
				holder.viewCheck.setChecked(true); // SELECTED 正在观看
			}
			else {
				holder.viewCheck.setChecked(false); // UNSELECTED 无人观看
			}

		} else {
			if (device.getUpgradeState() != null && device.getUpgradeState().equals(Device2.UpgradeState.update)) {
				onlineCheck.setChecked(false);
				onlineCheck.setSelected(true); // SELECTED 需要升级
			}
			else {
				onlineCheck.setSelected(false); // 不升级
				onlineCheck.setChecked(false); // UNSELECTED 离线
			}

			holder.viewCheck.setChecked(false); // 无需观看

			if (!isLiveCamCode) {
				holder.recordCheck.setChecked(false); // UNSELECTED 未录像
				holder.recordAnim.setVisibility(View.GONE);
				holder.recordCheck.setVisibility(View.VISIBLE);
				stopAnimation(holder.recordAnim);
			}
		}
		
		// With a sub-device id, the row shows the cached cover or starts a load. Without one,
		// every indicator is reset, since the view may be reused from another row.
		if (device.getSubDid() != null) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(getDevice(position).getSubDid());
			
			if (bitmap != null) {
				holder.coverImage.setImageBitmap(bitmap);
			}
			else { // 尝试加载封面
				// Loads only when the view has no task for this same position; a task for another
				// position is cancelled first. The placeholder goes in before execute so the next
				// getView on this view can find the task.
				if (cancelStaleWork(position, holder.coverImage)) {
					final CoverLoadTask task = new CoverLoadTask(holder.coverImage);
					final WorkerDrawable drawable = new WorkerDrawable(task);
					holder.coverImage.setImageDrawable(drawable);
					task.position = position;
					task.execute(position);
				}
			}
		} else { // 重置
			holder.coverImage.setImageBitmap(null);

			holder.nameText.setText(null);
			holder.idText.setText(null);
			holder.viewCheck.setChecked(false);
			
			onlineCheck.setChecked(false);
			onlineCheck.setSelected(false);
			
			if (!isLiveCamCode) {
				holder.recordCheck.setChecked(false); // UNSELECTED 未录像
				holder.recordAnim.setVisibility(View.GONE);
				holder.recordCheck.setVisibility(View.VISIBLE);
				stopAnimation(holder.recordAnim);
			}
		}

		return view;
	}

	/**
	 * Both recording and waiting count as recording; null and every other state do not.
	 */
	private boolean isRecording(DeviceConfig.RecordState recordState) {
		if (recordState == null) {
			return false;
		}
		
		if (DeviceConfig.RecordState.recording.equals(recordState) || DeviceConfig.RecordState.waiting.equals(recordState)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Stops a running frame animation and rewinds it to frame 0; a null background is skipped.
	 */
	private void stopAnimation(ImageView animImage) {
		final AnimationDrawable animationDrawable = (AnimationDrawable) animImage.getBackground();
		if (animationDrawable != null) {
			try {
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			animationDrawable.selectDrawable(0);
		}
	}
	
	private boolean isPositive(int arg1) {
		return arg1 > 0;
	}

	/**
	 * Holds the position and device from bind time. Clicks are routed by view id: content area to
	 * onItemContentClick, video area to onItemVideoClick. Other ids, or no listener, are ignored.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int position;
		private Device2 device;

		public ItemClickListener(int position, Device2 device) {
			this.position = position;
			this.device = device;
		}

		@Override
		public void onClick(View arg0) {
			if (listener == null) { // Ignore...
				return;
			}

			switch (arg0.getId()) {
			case R.id.item_content:
				listener.onItemContentClick(arg0, position, device);
				break;

			case R.id.item_video:
				listener.onItemVideoClick(arg0, position, device);
				break;
			}
		}

	}
	
	/**
	 * Transparent placeholder marking an ImageView as waiting for a cover. The weak reference lets
	 * the task be collected, after which getWorker returns null.
	 */
	public static class WorkerDrawable extends ColorDrawable {
        private final WeakReference workerRef;

        public WorkerDrawable(CoverLoadTask task) {
            super(Color.TRANSPARENT);

            workerRef = new WeakReference(task);
        }

        public CoverLoadTask getWorker() {
            return (CoverLoadTask) workerRef.get();
        }
    }

	/**
	 * Returns false only when the view's current task already loads this position. Example: a row
	 * reused from position 3 to position 12 cancels the task for 3 and returns true.
	 */
	private boolean cancelStaleWork(int position, ImageView imageView) {
        final CoverLoadTask task = getCoverWorker(imageView);

        if (task != null) {
            if (position != task.position) {
                // A different task was associated with the ImageView
                task.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }

        return true;
    }
	
	/**
	 * Returns null for a null view, for a drawable that is not a WorkerDrawable, or when the task
	 * has been collected.
	 */
	private CoverLoadTask getCoverWorker(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof WorkerDrawable) {
                final WorkerDrawable workerDrawable = (WorkerDrawable) drawable;
                return workerDrawable.getWorker();
            }
        }

        return null;
    }
	
	private class CoverLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * A weak reference, so a pending load does not keep a row view alive.
		 */
		private final WeakReference imageRef;
		
		public int position;
		
		public CoverLoadTask(ImageView image) {
			imageRef = new WeakReference(image);
		}
		
		/**
		 * Runs on the background thread. It checks the cache first, since another task may have
		 * filled it; otherwise it asks smartService for a path and decodes that file. Only
		 * non-null results are cached, so a failed load is retried on the next bind.
		 */
		protected Bitmap loadCover(Integer... params) {
            Device2 device = null;
            Bitmap coverBitmap = null;

			// Set again from the argument, overwriting the value getView assigned before execute.
			position = params[0];

			try {
                device = getDevice(params[0]);

			}catch(Exception e) {
				e.printStackTrace();
			}

			if (device != null) {
				coverBitmap = (Bitmap) bitmapCache.get(device.getSubDid());
				if (coverBitmap == null) { 					// LOAD
                    String hintPath = null;
					if (smartService != null && device != null) {
						hintPath = smartService.getAlbumCoverPath(device.getDid(), device.getSubDid());
						LogUtils.debug("requestGetIPCFrontCover", "SUBDID=" + device.getSubDid() + "&PATH=" + hintPath);
					}

					if(hintPath != null){
                        coverBitmap = BitmapUtils.decodeFileRotated(hintPath, 16384);
					}

                     synchronized (bitmapCache) {
						if (coverBitmap != null) {
							bitmapCache.put(device.getSubDid(), coverBitmap);
						}
					 }
				}
			}
			return coverBitmap;
        }
		
		/**
		 * Runs on the UI thread. The bitmap is set only while the view still holds this task's
		 * placeholder, so a row reused for another position keeps its own image. A cancelled task
		 * leaves the view alone, though its bitmap stays cached.
		 */
		protected void onCoverLoaded(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageRef != null && bitmap != null) {
				ImageView imageView = (ImageView) imageRef.get();
				
				final CoverLoadTask task = getCoverWorker(imageView);
				if (this == task) {
					imageView.setImageBitmap(bitmap);
				}
			}
			
			super.onPostExecute(bitmap);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return loadCover(params);
		}
		
		@Override
        protected void onPostExecute(Bitmap bitmap) {
			onCoverLoaded(bitmap);
		}
	}
	
	/**
	 * Eviction runs only at 30 or more cached bitmaps. When the first visible index grew, it trims
	 * above the screen with a margin of 8: firstVisibleItem 20 gives the range 0 to 12. Otherwise
	 * it trims from 8 past the last visible row to the end: 20 plus 6 visible gives 34 to
	 * totalItemCount.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        
        if (bitmapCache.size() >= 30) {
			// Clean
			if (firstVisible < firstVisibleItem) {
                int startIndex = 0;
                int endIndex = firstVisibleItem;
				if (firstVisibleItem > 8) {
					endIndex -= 8;
				}
				loadCoversRange(startIndex, endIndex);
			} else {
                int startIndex = firstVisibleItem + visibleItemCount + 8;
                int endIndex = totalItemCount;
				loadCoversRange(startIndex, endIndex);
			}

			// The background task reads these to decide which rows to keep.
			firstVisible = firstVisibleItem;
			visibleCount = visibleItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Each call starts a new plain thread that is never joined or cancelled.
	 */
	private void loadCoversRange(int startIndex, int endIndex) {
		new Thread(new CoverPreloadTask(IpcListAdapter.this, startIndex, endIndex)).start();

	}

}
