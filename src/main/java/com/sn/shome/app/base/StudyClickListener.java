/*
 * Toggles learning: in Study state it asks the service to stop study, and otherwise to start,
 * using the fragment's nid, did and epid.
 */
package com.sn.shome.app.base;

class StudyClickListener implements BaseActivity.ActionCallback {

	StudyClickListener(BaseCtrlFragment fragment) {
		mFragment = fragment;
	}
	
	private BaseCtrlFragment mFragment;

	@Override
	public void onClick() {
		if (mFragment.mElemState == BaseCtrlFragment.ElemState.Study)
			mFragment.mService.stopStudy(mFragment.mNid, mFragment.mDid, mFragment.mEpid);
		else
			mFragment.mService.startStudy(mFragment.mNid, mFragment.mDid, mFragment.mEpid);
	}

}
