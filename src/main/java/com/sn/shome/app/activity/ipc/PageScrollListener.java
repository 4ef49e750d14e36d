/*
 * Tracks the pager's scroll state for the mixed player activity, blocking paging while a page
 * settles and managing the first fragment's surface.
 */
package com.sn.shome.app.activity.ipc;

import android.support.v4.view.ViewPager;
import android.view.View;

class PageScrollListener implements ViewPager.OnPageChangeListener{

	private MixedPlayerActivity owner;
	
	PageScrollListener(MixedPlayerActivity owner){
		this.owner=owner;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Idle on page 0 or 1 releases that fragment's surface and passes GONE to onCodeChanged;
		// settling with page 0 current resets the surface and passes VISIBLE. State 1, dragging,
		// is ignored.
		if(state ==0){//idle
			owner.pagingEnabled=true;
			switch (owner.pager.getCurrentItem()) {
			case 0:
			case 1:
				((IpcPlayerFragment)owner.getFragment(0)).releaseSurfaceView();
				((IpcPlayerFragment)owner.getFragment(0)).onCodeChanged(View.GONE);
				break;
			default:
				break;
			}
		}else if(state ==2){//settling
			owner.pagingEnabled=false;
			switch (owner.pager.getCurrentItem()) {
			case 0:
				IpcPlayerFragment fragment = (IpcPlayerFragment)owner.getFragment(0);
				fragment.resetSurfaceView();
				fragment.onCodeChanged(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
}
