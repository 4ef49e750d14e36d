/*
 * Stand-in for the desk-phone handset/hook device service of the vsip host. This device has no
 * handset: the hook stays on; the phone mode (0 hands-free, 1 handset) is kept as set.
 */
package org.telnevio.vsip.service.impl;

public class VsipPhoneDeviceService extends VsipBaseService {
	private static VsipPhoneDeviceService sInstance;
	private int mPhoneMode;
	private boolean mStarted;

	public static synchronized VsipPhoneDeviceService getInstance() {
		if (sInstance == null) {
			sInstance = new VsipPhoneDeviceService();
		}
		return sInstance;
	}

	@Override
	public boolean start() {
		mStarted = true;
		return true;
	}

	@Override
	public boolean stop() {
		boolean was = mStarted;
		mStarted = false;
		return was;
	}

	public int getPhoneMode() {
		return mPhoneMode;
	}

	public void setPhoneMode(int mode) {
		mPhoneMode = mode;
	}

	public boolean isOffHook() {
		return false;
	}
}
