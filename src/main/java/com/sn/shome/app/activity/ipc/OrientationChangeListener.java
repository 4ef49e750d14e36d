/*
 * Turns sensor angles into screen orientation requests on the mixed player activity while its
 * auto-rotate check passes. Only narrow windows around 90, 180 and 270 degrees and the band near 0
 * change anything, and owner.lastOrientation is compared and updated so each orientation is
 * requested once until another one replaces it.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

class OrientationChangeListener extends OrientationEventListener{

	private MixedPlayerActivity owner;
	
	OrientationChangeListener(MixedPlayerActivity owner,
			Context context, int rate) {
		super(context, rate);
		this.owner=owner;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// 开启,切换合适的方向
	
		if (owner.isAutoRotateOn() && orientation != ORIENTATION_UNKNOWN) {
			// An angle from 10 to 350 must fall inside a window to act, so 120 changes nothing;
			// angles below 10 or above 350, such as 5 or 355, request portrait.
			if(orientation>=10 && orientation<=350){
				// Landscape right: around 90 degrees
				if ((orientation < 100 && orientation > 80)) {
					if(owner.lastOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
						owner.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						owner.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
				}
				// Upside down: around 180 degrees
				else if(orientation < 190 && orientation > 170){
					if(owner.lastOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
						owner.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						owner.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
				}
				// Landscape left: around 270 degrees
				else if (orientation < 280 && orientation > 260) {
					if(owner.lastOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						owner.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						owner.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
				}
			}
			// Normal: small range around 0 degrees
			else if(owner.lastOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				owner.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				owner.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}		
	
	}	

}
