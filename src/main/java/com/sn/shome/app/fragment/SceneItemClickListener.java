/*
 * Sends a tapped sub-grid element to the parent fragment as a bundle from buildBundle plus the
 * record. Does nothing unless the parent implements BundleCallback.
 */
package com.sn.shome.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.app.callback.BundleCallback;
import com.sn.shome.lib.data.model.Element;

class SceneItemClickListener implements AdapterView.OnItemClickListener {
	final SceneGridFragment fragment;

	SceneItemClickListener(SceneGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (fragment.getParentFragment() == null || !(fragment.getParentFragment() instanceof BundleCallback)) {
			return;
		}
		// position indexes sceneList directly, the same list adapter2 shows.
		Element record = (Element) fragment.sceneList.get(position);
		((BundleCallback) fragment.getParentFragment()).onBundleData(fragment.buildBundle(record), record);
	}

}
