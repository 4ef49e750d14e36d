/*
 * Holds a lifecycle state that starts at NONE and changes only through setState; start and stop
 * return false, and the callback is not kept.
 */
package org.telnevio.vsip.sip;

import org.telnevio.vsip.VsipCallback;

public class VsipSipStack {
	private STACK_STATE mState = STACK_STATE.NONE;
	
	private String mCompId;

	public VsipSipStack(VsipCallback callback) {
		
	}

	public STACK_STATE getState() {
		return mState;
	}

	public boolean start() {
		return false;
	}
	
	public boolean stop(){
		return false;
	}
	
	
	public void setState(STACK_STATE mState) {
		this.mState = mState;
	}

	public static enum STACK_STATE {
		NONE,
		STARTING,
		STARTED,
		STOPPING,
		STOPPED,
	}

}
