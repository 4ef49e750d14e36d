/*
 * Shows the elements of one area in a draggable grid, with a second sub-grid that slides in after
 * a scene is triggered. initBundle supplies areaId and type, which the list and state callbacks
 * use to ignore events from other areas. Those callbacks become messages for SceneHandler, which
 * updates the grid and collects sceneIds. dispose asks the service for the state of those ids; if
 * none are known yet, it sets needRefresh so SceneHandler asks once a list arrives. A long click
 * opens the editor for result, and a successful result enables dragging and puts the activity into
 * a busy state that SceneSwitchCallback ends.
 */
package com.sn.shome.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.SceneItemAdapter;
import com.sn.shome.app.adapter.ZoneItemBinder;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.DragGridFragment;
import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.callback.Dismissable;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneGridFragment extends DragGridFragment implements Dismissable, SmartCallbacks.UIElemsListener,
		SmartCallbacks.ScheduleListener {
	protected String   areaId;
	protected String   type;

	private boolean    isLoading   = false;
	/**
	 * Set by dispose when no ids are known yet; SceneHandler clears it after sending the deferred
	 * state request.
	 */
	boolean            needRefresh = false;
	private GridView   gridView2   = null;
	/**
	 * This is the list given to adapter2 in initViews, so it is refilled in place rather than
	 * replaced.
	 */
	List           sceneList  = new ArrayList();
	private ZoneItemBinder adapter2   = null;

	/**
	 * Distinct epids of the current grid records. SceneHandler rebuilds it on each list, and it is
	 * sent with every state request.
	 */
	List           sceneIds    = new ArrayList();

	private AnimationSet   animationSet = null;
	/**
	 * Code 255 carries an element list; codes 253 and 254 carry epid-to-value maps.
	 */
	private Handler	       handler	      = new SceneHandler(this);
	BaseActivity.ActionCallback	   switchCallback = new SceneSwitchCallback(this);

	/**
	 * Builds the bundle handed to the parent fragment for a sub-grid element. The element's remark
	 * becomes the areaId.
	 */
	Bundle buildBundle(Element element) {
		Bundle bundle = new Bundle();
		bundle.putString(IntentKey.nid.getKeyName(), mNid);
		bundle.putString(IntentKey.did.getKeyName(), mDid);
		bundle.putString(IntentKey.type.getKeyName(), element.getEtype());
		bundle.putString(IntentKey.epid.getKeyName(), element.getEpid());
		bundle.putString(IntentKey.areaId.getKeyName(), element.getRemark());
		// 没有标题时使用名称
		bundle.putString(IntentKey.title.getKeyName(), element.getNick() == null ? element.getName() : element.getNick());
		return bundle;
	}

	final SceneItemAdapter getSceneAdapter() {
		// The cast holds because createAdapter always builds a SceneItemAdapter.
		return (SceneItemAdapter) getAdapter();
	}

	@Override
	protected GridAdapter createAdapter(GridAdapter old, List datas) {
		// A new SceneItemAdapter is built over the data each time.
		return new SceneItemAdapter(mContext, datas);
	}

	/**
	 * 执行场景调动操作
	 */
	protected void onSceneClick(View view, int position, ElementView data) {
		if (!canClick()) {
			return;
		}
		mService.acquireWifiLock();
		if (mService != null && data != null) {
			DeviceItem command = data.getCommand();
			if (command != null) {
				// Sends the command's cmd and value for this element. Any failure code goes to the
				// activity, which is cast to Main2Activity.
				int result = mService.controlElement(mNid, mDid, areaId, type, data.getEpid(), command.getCmd(), command.getValue());
				((Main2Activity) getActivity()).showSubmitFailure(result);

				// The same command value selects the sub-elements. None hides the sub-grid;
				// otherwise sceneList is refilled, adapter2 is notified, and the sub-grid plays
				// the slide-in animation.
				List list = mService.getSubElements(data.getEpid(), command.getValue());
				if (list == null || list.size() == 0) {
					gridView2.setVisibility(View.GONE);
				} else {
					sceneList.clear();
					sceneList.addAll(list);
					adapter2.notifyDataSetChanged();
					gridView2.setVisibility(View.VISIBLE);
					gridView2.startAnimation(animationSet);
				}
			}
		}
	}

	@Override
	protected void onItemClick(View view, int position, Object data) {
		onSceneClick(view, position, (ElementView) data);
	}

	@Override
	public void onScheduleList(String nid, String did, String area, List items) {
		// 检查纪律是不是自己的
		if (!StringUtil.isEqualNullable(area, areaId)) {
			return;
		}
		// Lists for another area return early. The list is handed to SceneHandler as code 255
		// instead of being applied on this thread.
		Message message = handler.obtainMessage(255);
		message.obj = items;
		message.sendToTarget();
	}

	@Override
	public void onInstructionNicknameChanged(String nid, String did, String area, String dt, String epid, String cmd) {
		// Any instruction nickname or icon change re-requests the whole area, whatever the area
		// argument holds.
		requestInfo();
	}

	@Override
	public void onInstructionIconChanged(String nid, String did, String area, String dt, String epid, String cmd, String extra) {
		requestInfo();
	}

	@Override
	public void onInstructionNicknameFailure(String nid, String did, String area, String dt, String epid, String extra) {}

	@Override
	public void onInstructionIconFailure(String nid, String did, String area, String dt, String epid, String extra) {}

	@Override
	public void addListener() {
		EventDispatcher2.getInstance().registerListener(this);
	}

	protected void openDetail(View view, int position, ElementView data) {
		// Ignored when clicks are blocked or the item is null.
		if (!canClick() || data == null) {
			return;
		}

		// 打开场景的编辑界面
		Intent intent = new Intent(getActivity(), BottomMenuActivity.class);
		// areaId goes under the id key here. The reply comes back to onActivityResult with request
		// code 34.
		intent.putExtra(IntentKey.id.getKeyName(), areaId);
		intent.putExtra(IntentKey.record.getKeyName(), data);
		intent.putExtra(IntentKey.type.getKeyName(), 255);
		intent.putExtra(IntentKey.supprot.getKeyName(), true);
		startActivity4Result(intent, 34);
	}

	@Override
	protected void onItemLongClick(View view, int position, Object data) {
		openDetail(view, position, (ElementView) data);
	}

	@Override
	public void dispose() {
		((Main2Activity) getActivity()).setLeftAction(false, null, null);
		// With ids known, the states are requested now. Otherwise needRefresh defers the request
		// until SceneHandler has built sceneIds from the next list.
		if (sceneIds.size() > 0) {
			int result = mService.requestElemsState(mNid, mDid, areaId, type, sceneIds);
			((Main2Activity) getActivity()).showSubmitFailure(result);
		} else {
			needRefresh = true;
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_gridview_scence;
	}

	@Override
	public void initBundle(Bundle bundle) {
		super.initBundle(bundle);
		if (bundle != null) {
			// 初始化类型
			if (bundle.containsKey(IntentKey.type.getKeyName())) {
				this.type = bundle.getString(IntentKey.type.getKeyName());
			}
			// 初始化场景id
			if (bundle.containsKey(IntentKey.areaId.getKeyName())) {
				areaId = bundle.getString(IntentKey.areaId.getKeyName());
			}
		}
	}

	@Override
	public void initUIData() {
		this.animationSet = new AnimationSet(true);
		// Moves from one full view height below (Y goes from 1 to 0 relative to the view) to its
		// resting place in 100 ms. onSceneClick plays it on the sub-grid.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		mTranslateAnimation.setDuration(100);
		animationSet.addAnimation(mTranslateAnimation);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		gridView2 = (GridView) view.findViewById(R.id.sub_gridview);
		// adapter2 wraps sceneList itself, so later calls to clear, addAll and
		// notifyDataSetChanged update the sub-grid.
		adapter2 = new ZoneItemBinder(mContext, sceneList);
		gridView2.setAdapter(adapter2);
		gridView2.setOnItemClickListener(new SceneItemClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK reply to request code 34 enables dragging, shows the busy state with
		// switchCallback as its action, and notifies a connection state of true.
		if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
			if (resultCode == Activity.RESULT_OK) {
				setDragEnabled(true);
				((Main2Activity) getActivity()).setBusyState(true, switchCallback, getString(R.string.switch_location_end));
				EventDispatcher2.getInstance().notifyConnectionState(true);
			}
		}
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String area, String dt, String err) {}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String area, String dt, Map states, boolean sync) {
		// 检查纪律是不是自己的
		if (!StringUtil.isEqualNullable(area, areaId) || !StringUtil.isEqualNullable(dt, type)) {
			return;
		}
		// Each state key is passed through stripAfterDash to get its epid. A null result drops
		// that entry, and keys that strip to the same epid collapse to a single value.
		Message message = handler.obtainMessage(254);
		Map map = new HashMap();
		for (String key : (Set<String>) states.keySet()) {
			String epid = CommandUtils.stripAfterDash(key);
			if (epid != null) {
				map.put(epid, states.get(key));
			}
		}
		message.obj = map;
		message.sendToTarget();
	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String area, String dt, String epid, String cmd, String value, String error) {

		// 检查纪律是不是自己的
		if (!StringUtil.isEqualNullable(area, areaId) || !StringUtil.isEqualNullable(dt, type)) {
			return;
		}
		Message message = handler.obtainMessage(252);
		message.obj = error;
		message.sendToTarget();
	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String area, String dt, String epid, String cmd, String value) {

		// 检查纪律是不是自己的
		if (!StringUtil.isEqualNullable(area, areaId) || !StringUtil.isEqualNullable(dt, type)) {
			return;
		}
		// A single successful set becomes a one-entry map under code 253, so SceneHandler applies
		// it the same way as a full 254 state map.
		Message message = handler.obtainMessage(253);
		Map map = new HashMap();
		map.put(epid, value);
		message.obj = map;
		message.sendToTarget();
	}

	@Override
	public void removeListener() {
		EventDispatcher2.getInstance().unregisterListener(this);
		// Pending messages are dropped after unregistering, so no queued list or state reaches the
		// grid after removal.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void requestInfo() {
		if (mService != null) {
			// Requests the area's elements; a null service skips the request.
			this.mService.requestZoneElems(mNid, mDid, this.areaId);
		}
	}
}
