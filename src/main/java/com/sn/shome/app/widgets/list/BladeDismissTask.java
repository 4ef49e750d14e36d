/*
 * Runnable that dismisses its owner BladeView's popup, if one exists.
 */
package com.sn.shome.app.widgets.list;

class BladeDismissTask implements Runnable {
	final BladeView owner;

	BladeDismissTask(BladeView bladeView) {
		this.owner = bladeView;
	}

	@Override
	public void run() {
		if (owner.popup != null)
			owner.popup.dismiss();
	}
}
