/*
 * Turns one device's command records into a remote-control screen of fixed buttons and a direction
 * pad. The record list mItems is sorted by oid: known oids are tied to a button tag or a pad
 * direction, records with oid "1" or "9" merge into one record each, and the rest stay in mItems
 * for the menu screen. A tap sends the tagged record's next value through mService.setElemState or
 * opens BottomCtrlCmdActivity as a picker. Service callbacks keep only results for this area, type
 * and epid and hand them to mHandler as messages. initViews resets every control with initButton
 * before onMergeBtn binds records, so a control lights up only if a record names it.
 */
package com.sn.shome.app.fragment.ctrl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.activity.BottomCtrlCmdActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.CmdDirection;
import com.sn.shome.app.widgets.CmdDirection.DirectionClickListener;
import com.sn.shome.app.widgets.CmdDirection.Direction;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtrlType13Fragment extends BaseCtrlFragment implements
		View.OnClickListener, SmartCallbacks.UIElemsListener,
		SmartCallbacks.UIStudyListener {

	private ImageView menuBtn;
	private ImageView soundAddBtn;
	private ImageView soundDelBtn;
	private ImageView powerBtn;
	private ImageView menu2Btn;
	private ImageView backBtn;
	private ImageView inputBtn;
	private ImageView hdmiBtn;
	/**
	 * Pad whose directions are turned on one by one as records for oids "4" to "8" are found; a
	 * direction with no record stays off.
	 */
	private CmdDirection mDirection = null;
	/**
	 * Strip holding the buttons; its height is read on every tap, and onMergeBtn returns early
	 * while it is null.
	 */
	private LinearLayout cmdLayout = null;

	/**
	 * Maps each Direction to the CommandSet it sends; filled by onMergeBtn and setUIStudyEnable
	 * and read by the pad's click listener.
	 */
	Map directionCmdMap = new HashMap();
	/**
	 * First oid "1" record seen since the last initButton; later oid "1" records add their
	 * nickname and value to it, so one power button can carry several commands.
	 */
	CommandSet powerRecord = null;
	/**
	 * Same merging as powerRecord, for oid "9" records behind the input button.
	 */
	CommandSet inputRecord = null;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_ctrl_type_13;
	}
	
	@Override
	public void initUIData() {
		// The layout is the one used for every record kind, so refreshing the screen only has to
		// recolour the action bar.
		initImmersionModel();

	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_13;
	}

	@Override
	protected void initCtrlViewData() {

	}

	@Override
	protected void initCtrlView(View view) {

	}

	@Override
	public boolean initImmersionModel() {
		boolean result = false;
		// Returns false while the fragment is not attached, since the action bar belongs to the
		// host activity.
		if (getActivity() != null) {
			((Main2Activity) getActivity())
					.setActionBarColor(getResources().getColor(
							R.color.projector_back));
			result = true;
		}
		return result;
	}

	@Override
	public void initViews(View root) {
		// isNewUI is a field of the base class, set here before any record is bound.
		isNewUI = true;
		menuBtn = (ImageView) root.findViewById(R.id.projector_menu);
		soundAddBtn = (ImageView) root.findViewById(R.id.projector_sound_add);
		soundDelBtn = (ImageView) root.findViewById(R.id.projector_sound_del);
		powerBtn = (ImageView) root.findViewById(R.id.projector_power);
		menu2Btn = (ImageView) root.findViewById(R.id.projector_menu2);
		backBtn = (ImageView) root.findViewById(R.id.projector_back);
		inputBtn = (ImageView) root.findViewById(R.id.projector_input);
		hdmiBtn = (ImageView) root.findViewById(R.id.projector_hdmi);
		mDirection = (CmdDirection) root.findViewById(R.id.projector_direction);
		cmdLayout = (LinearLayout) root.findViewById(R.id.cmd_layout);
		menuBtn.setOnClickListener(this);
		soundAddBtn.setOnClickListener(this);
		soundDelBtn.setOnClickListener(this);
		powerBtn.setOnClickListener(this);
		menu2Btn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		inputBtn.setOnClickListener(this);
		hdmiBtn.setOnClickListener(this);
		mDirection.setColors(
				getResources().getColor(R.color.projector_outside),
				getResources().getColor(R.color.projector_back),
				getResources().getColor(R.color.projector_outside_press));
		// Directions with no entry in directionCmdMap ignore taps, so a pad direction does nothing
		// until a record for it has been bound.
		mDirection.setClickListener(new DirectionClickListener() {

			@Override
			public void onDirectionClick(Direction direction) {
				if (directionCmdMap.containsKey(direction)) {
					mService.acquireWifiLock();
					CommandSet record = (CommandSet) directionCmdMap
							.get(direction);
					if (record != null && mService != null) {
						// The value comes from the base class's getNextValue, so each tap sends
						// whatever value that method picks for the record, not a fixed one.
						String value = getNextValue(record);
						int result = mService.setElemState(mNid, mDid, mAreaId, mEType,
								mEpid, record.getOid(), value);
						((Main2Activity) getActivity())
								.showSubmitFailure(result);
					}
				}
			}
		});

		// initButton must run first: it grays out every control and clears powerRecord and
		// inputRecord, so onMergeBtn then lights only the controls it finds records for and starts
		// merging from an empty record.
		initButton();
		onMergeBtn();
	}

	@Override
	public void onClick(View view) {
		mService.acquireWifiLock();

		// The strip height plus the tab bar height goes to BottomCtrlCmdActivity as the value
		// extra; with a 120 px tab bar and a 400 px strip the picker receives 520.
		int cmdLayoutH = cmdLayout.getHeight();
		int tabLayoutH = ((Main2Activity) getActivity()).getTabLayoutHeight();

		if (view.getId() == R.id.projector_menu) {
			Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
			// After onMergeBtn, mItems holds only records no button took, so the menu screen (type
			// 1) lists just those leftovers.
			intent.putExtra(IntentKey.record.getKeyName(), (ArrayList) mItems);
			intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
			intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			intent.putExtra(IntentKey.type.getKeyName(), 1);
			intent.putExtra(IntentKey.value.getKeyName(), tabLayoutH
					+ cmdLayoutH);
			startActivity(intent);
		} else if (view.getId() == R.id.projector_input) {
			Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
			intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
			intent.putExtra(IntentKey.value.getKeyName(), tabLayoutH
					+ cmdLayoutH);
			intent.putExtra(IntentKey.record.getKeyName(),
					(CommandSet) view.getTag());
			intent.putExtra(IntentKey.type.getKeyName(), 2);
			startActivity(intent);
		} else if (mService != null && view.getTag() != null
				&& view.getTag() instanceof CommandSet) {
			CommandSet record = (CommandSet) view.getTag();
			// With control mode "1" and a merged record holding more than one id, a picker screen
			// (type 2) opens instead of sending a command directly.
			if ("1".equals(mElemRecord.getCtrlMode())
					&& record.getIds().size() > 1) {
				Intent intent = new Intent(mContext, BottomCtrlCmdActivity.class);
				intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
				intent.putExtra(IntentKey.dtype.getKeyName(), mEType);
				intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
				intent.putExtra(IntentKey.value.getKeyName(), tabLayoutH
						+ cmdLayoutH);
				intent.putExtra(IntentKey.record.getKeyName(),
						(CommandSet) view.getTag());
				intent.putExtra(IntentKey.type.getKeyName(), 2);
				intent.putExtra(IntentKey.value.getKeyName(), tabLayoutH
						+ cmdLayoutH);
				startActivity(intent);
			} else {
				// A single-value record, or any record when the control mode is not "1", is sent
				// right away through setElemState, and the returned code goes to
				// showSubmitFailure.
				String value = getNextValue(record);
				int result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid,
						record.getOid(), value);
				((Main2Activity) getActivity()).showSubmitFailure(result);
			}
		}
	}

	// Binds known command kinds to their buttons; the remaining ones go to the menu
	@Override
	protected void onMergeBtn() {
		if (cmdLayout == null)
			return;
		// Collects the records no button claims; it replaces mItems at the end, so mItems shrinks
		// to the leftovers.
		List newItems = new ArrayList();
		for (CommandSet record : (List<CommandSet>) mItems) {
			// Power ("1") and input ("9") records merge: the first one becomes the button tag and
			// later ones add their name and value. A value already in getIds() is skipped,
			// so repeated passes never duplicate it. Every other kind keeps only the last record
			// seen.
			if ("1".equals(record.getOid())) {
				if (powerRecord == null) {
					powerRecord = record;
					powerBtn.setTag(powerRecord);
					ImageViewUtil.restoreColor(powerBtn);
				} else {
					if (!powerRecord.getIds().contains(record.getValue())) {
						powerRecord.addName(record.getNickname());
						powerRecord.addId(record.getValue());
					}
				}
			} else if ("12".equals(record.getOid())) {
				soundAddBtn.setTag(record);
				ImageViewUtil.restoreColor(soundAddBtn);
			} else if ("13".equals(record.getOid())) {
				soundDelBtn.setTag(record);
				ImageViewUtil.restoreColor(soundDelBtn);
			} else if ("2".equals(record.getOid())) {
				menu2Btn.setTag(record);
				ImageViewUtil.restoreColor(menu2Btn);
			} else if ("4".equals(record.getOid())) {
				mDirection.enableDirection(Direction.sure);
				directionCmdMap.put(Direction.sure, record);
			} else if ("5".equals(record.getOid())) {
				mDirection.enableDirection(Direction.up);
				directionCmdMap.put(Direction.up, record);
			} else if ("6".equals(record.getOid())) {
				mDirection.enableDirection(Direction.down);
				directionCmdMap.put(Direction.down, record);
			} else if ("7".equals(record.getOid())) {
				mDirection.enableDirection(Direction.left);
				directionCmdMap.put(Direction.left, record);
			} else if ("8".equals(record.getOid())) {
				mDirection.enableDirection(Direction.right);
				directionCmdMap.put(Direction.right, record);
			} else if ("9".equals(record.getOid())) {
				if (inputRecord == null) {
					inputRecord = record;
					inputBtn.setTag(inputRecord);
					ImageViewUtil.restoreColor(inputBtn);
				} else {
					if (!inputRecord.getIds().contains(record.getValue())) {
						inputRecord.addName(record.getNickname());
						inputRecord.addId(record.getValue());
					}
				}
			} else if ("3".equals(record.getOid())) {
				backBtn.setTag(record);
				ImageViewUtil.restoreColor(backBtn);
			} else if ("15".equals(record.getOid())) {
				hdmiBtn.setTag(record);
				ImageViewUtil.restoreColor(hdmiBtn);
			} else {
				newItems.add(record);
			}
		}
		// Once mItems is replaced, a second call only walks the leftovers, so the buttons keep the
		// tags set by the first call.
		mItems = newItems;
		// The menu button lights up only when some leftover exists; with none it stays gray from
		// initButton.
		if (mItems.size() > 0) {
			ImageViewUtil.restoreColor(menuBtn);
		}
		// The pad is redrawn once after all enableDirection calls rather than once per direction.
		mDirection.refresh();
	}

	final void initButton() {

		// Clearing both merge targets lets the next binding pass make a fresh first record instead
		// of adding names and ids to an old one.
		inputRecord = null;
		powerRecord = null;

		ImageViewUtil.grayOut(menuBtn);
		ImageViewUtil.grayOut(soundAddBtn);
		ImageViewUtil.grayOut(soundDelBtn);
		ImageViewUtil.grayOut(powerBtn);
		ImageViewUtil.grayOut(menu2Btn);
		ImageViewUtil.grayOut(backBtn);
		ImageViewUtil.grayOut(inputBtn);
		ImageViewUtil.grayOut(hdmiBtn);

		// Every direction is switched off so that only directions whose records are bound again
		// get switched back on.
		for (Direction d : Direction.values()) {
			mDirection.disableDirection(d);
		}
		mDirection.refresh();
	}

	@Override
	protected void setUIStudyEnable(List items) {
		// The base class handles the list first; this override then ties the same oids to the same
		// controls as onMergeBtn, but uses enableView and unblockDirection in place of
		// restoreColor and enableDirection.
		super.setUIStudyEnable(items);
		List newItems = new ArrayList();
		// Walks the items passed in, not mItems, and then stores the unmatched ones as the new
		// mItems.
		for (CommandSet record : (List<CommandSet>) items) {
			if ("1".equals(record.getOid())) {
				if (powerRecord == null) {
					powerRecord = record;
					powerBtn.setTag(powerRecord);
					ImageViewUtil.enableView(powerBtn);
				} else {
					if (!powerRecord.getIds().contains(record.getValue())) {
						powerRecord.addName(record.getNickname());
						powerRecord.addId(record.getValue());
					}
				}
			} else if ("12".equals(record.getOid())) {
				soundAddBtn.setTag(record);
				ImageViewUtil.enableView(soundAddBtn);
			} else if ("13".equals(record.getOid())) {
				soundDelBtn.setTag(record);
				ImageViewUtil.enableView(soundDelBtn);
			} else if ("2".equals(record.getOid())) {
				menu2Btn.setTag(record);
				ImageViewUtil.enableView(menu2Btn);
			} else if ("4".equals(record.getOid())) {
				mDirection.unblockDirection(Direction.sure);
				directionCmdMap.put(Direction.sure, record);
			} else if ("5".equals(record.getOid())) {
				mDirection.unblockDirection(Direction.up);
				directionCmdMap.put(Direction.up, record);
			} else if ("6".equals(record.getOid())) {
				mDirection.unblockDirection(Direction.down);
				directionCmdMap.put(Direction.down, record);
			} else if ("7".equals(record.getOid())) {
				mDirection.unblockDirection(Direction.left);
				directionCmdMap.put(Direction.left, record);
			} else if ("8".equals(record.getOid())) {
				mDirection.unblockDirection(Direction.right);
				directionCmdMap.put(Direction.right, record);
			} else if ("9".equals(record.getOid())) {
				if (inputRecord == null) {
					inputRecord = record;
					inputBtn.setTag(inputRecord);
					ImageViewUtil.enableView(inputBtn);
				} else {
					if (!inputRecord.getIds().contains(record.getValue())) {
						inputRecord.addName(record.getNickname());
						inputRecord.addId(record.getValue());
					}
				}
			} else if ("3".equals(record.getOid())) {
				backBtn.setTag(record);
				ImageViewUtil.enableView(backBtn);
			} else if ("15".equals(record.getOid())) {
				hdmiBtn.setTag(record);
				ImageViewUtil.enableView(hdmiBtn);
			} else {
				newItems.add(record);
			}
		}

		mItems = newItems;
		if (mItems.size() > 0) {
			ImageViewUtil.enableView(menuBtn);
		}
		mDirection.refresh();
	}

	@Override
	public void onUIElemsStateSuccess(String nId, String did, String aId,
			String dType, Map stateList, boolean initCounter) {
		// Only states for this fragment's area and type go further; the loop below then keeps only
		// keys that CommandUtils.startsWithKey matches to mEpid.
		if (StringUtil.isEqualNullable(aId, mAreaId)
				&& StringUtil.isEqualNullable(dType, mEType)) {
			Map stateMap = new HashMap();
			for (String key : (Set<String>) stateList.keySet()) {
				if (CommandUtils.startsWithKey(key, mEpid)) {
					stateMap.put(key, stateList.get(key));
				}
			}
			// No message is sent when none of the keys belong to this element, so the handler
			// never receives an empty map.
			if (stateMap.size() > 0) {
				Message msg = mHandler.obtainMessage(255);
				msg.obj = stateMap;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUIElemsStateFail(String nId, String did, String aId,
			String dType, String enpid) {
		// NO ACTION
	}

	@Override
	public void onUIStudyEndSuccess(String epid) {
		// Each study callback ignores reports for other elements and posts a message with a string
		// resource or the result text for mHandler to process.
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(251);
			msg.obj = mContext.getString(R.string.end_study);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUIStudyEndFailure(String epid, String result) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(250);
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUIStudyStartSuccess(String epid) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(252);
			msg.obj = mContext.getString(R.string.start_study);
			mHandler.sendMessage(msg);
		}
	}

	public void onUIStudyStartFailure(String epid, String result) {
		if (StringUtil.isEqualNullable(mEpid, epid)) {
			Message msg = mHandler.obtainMessage(250);
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUISetElemStateSuccess(String nId, String did, String aId,
			String dType, String enpid, String attr, String value) {
		// Only a result that matches area, type and element is passed on, as a one-entry map keyed
		// by CommandUtils.joinKey(enpid, attr), the same key form the state callback filters on.
		if (StringUtil.isEqualNullable(aId, mAreaId)
				&& StringUtil.isEqualNullable(dType, mEType)
				&& StringUtil.isEqualNullable(enpid, mEpid)) {

			Message msg = mHandler.obtainMessage(254);
			Map map = new HashMap();
			map.put(CommandUtils.joinKey(enpid, attr), value);
			msg.obj = map;
			msg.sendToTarget();
		}
	}

	@Override
	public void onUISetElemStateFail(String nId, String did, String aId,
			String dType, String enpid, String source, String attr, String err) {
		if (StringUtil.isEqualNullable(aId, mAreaId)
				&& StringUtil.isEqualNullable(dType, mEType)
				&& StringUtil.isEqualNullable(enpid, mEpid)) {
			// The error text from the service is the message object; the message is handled in
			// handleSuperMessage.
			Message msg = mHandler.obtainMessage(253);
			msg.obj = err;
			msg.sendToTarget();
		}
	}

	@Override
	public void requestInfo() {
		if (mService != null) {
			// A list of a single epid asks the service for this element's state only; the answer
			// comes back through onUIElemsStateSuccess.
			List epids = new ArrayList();
			epids.add(mEpid);
			int result = mService.requestElemsState(mNid, mDid, mAreaId, mEType, epids);
			((Main2Activity) getActivity()).showSubmitFailure(result);
		}
	}

	/**
	 * A Handler made with no Looper runs handleMessage on the thread that created it, so the
	 * callbacks above hand UI work to that thread instead of touching views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 251 also resets the controls; every message, 251 included, is then passed to
			// handleSuperMessage.
			switch (msg.what) {
			case 251:
				// Re-init button
				initButton();
				break;
			}
			handleSuperMessage(msg);
		}
	};

}
