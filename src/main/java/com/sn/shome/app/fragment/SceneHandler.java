/*
 * Applies SceneGridFragment's queued messages on the handler's thread. Code 255 sets the grid
 * records and rebuilds sceneIds, and sends the deferred state request when needRefresh is set.
 * Codes 253 and 254 pass epid-to-value maps to the adapter's updateSelection.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.lib.data.model.ElementView;

import java.util.List;
import java.util.Map;

class SceneHandler extends Handler {
	final SceneGridFragment fragment;

	SceneHandler(SceneGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 255: {
			if (msg.obj != null) {
				List<ElementView> records = (List<ElementView>) msg.obj;
				fragment.setListData(records);
				// 检查是否需要请求元素状态
				if (fragment.mService != null && records.size() > 0) {
					// Cleared and rebuilt from distinct non-null epids in record order. For
					// example, records with epids a, a, null, b give [a, b].
					fragment.sceneIds.clear();
					for (ElementView temp : records) {
						String epid = temp.getEpid();
						if (epid != null && !fragment.sceneIds.contains(epid)) {
							fragment.sceneIds.add(epid);
						}
					}
					// 如果有等待更新的元素
					if (fragment.needRefresh) {
						int result = fragment.mService.requestElemsState(fragment.mNid, fragment.mDid, fragment.areaId, fragment.type, fragment.sceneIds);
						((Main2Activity) fragment.getActivity()).showSubmitFailure(result);
						fragment.needRefresh = false;
					}
				}
			}
			break;
		}
		case 253:
		case 254: {
			if (msg.obj != null) {
				Map states = (Map) msg.obj;
				// 更新状态
				fragment.getSceneAdapter().updateSelection(states);
			}
			break;
		}
		default:
			break;
		}
	}
}
