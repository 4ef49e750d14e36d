/*
 * Abstract nested fragment that answers the Refreshable execute call by invoking onBackTop, and
 * turns animation off through isUseAnim.
 */
package com.sn.shome.app.base;

import com.sn.shome.app.callback.Refreshable;

/**
 * 回顶功能的容器.
 */
public abstract class BackTopFragment extends NestedFragment implements Refreshable {

	@Override
	public void execute() {
	  onBackTop();
	}


	@Override
	protected boolean isUseAnim() {
		return false;
	}
	
}
