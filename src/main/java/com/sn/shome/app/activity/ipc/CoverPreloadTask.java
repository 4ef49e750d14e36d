/*
 * Runs on a thread the list adapter starts while scrolling. It walks an index range and, for rows
 * outside the visible window, recycles and evicts their cached cover bitmaps, stopping once the
 * cache holds fewer than thirty.
 */
package com.sn.shome.app.activity.ipc;

import android.graphics.Bitmap;

class CoverPreloadTask implements Runnable {
	final IpcListAdapter adapter;
	final int startIndex;
	final int endIndex;
	
	CoverPreloadTask(IpcListAdapter adapter, int startIndex, int endIndex) {
		this.adapter = adapter;
		
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
	
	@Override
	public void run() {
		for (int i = startIndex; i < endIndex; ++i) {
			Bitmap bitmap = (Bitmap) adapter.bitmapCache.get(adapter.getDevice(i).getSubDid());
			if (bitmap != null) {
				int posDelta = 8;
				// Keeps rows within 8 of the window: with firstVisible 20 and visibleCount 5,
				// indices 13 to 32 keep their covers, while 12 or 33 are evicted.
				if (i > adapter.firstVisible - posDelta && i < adapter.firstVisible + adapter.visibleCount + posDelta) {
					// Reserved
					continue;
				}
				
				synchronized (adapter.bitmapCache) {
					adapter.bitmapCache.remove(adapter.getDevice(i).getSubDid());
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			
			if (adapter.bitmapCache.size() < 30) {
				return;
			}
		}
	}
}
