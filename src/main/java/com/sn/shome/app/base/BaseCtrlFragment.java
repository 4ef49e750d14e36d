/*
 * Base for device-control panels. Subclasses supply a control view through getCtrlViewId,
 * initCtrlView and initCtrlViewData. initBundle loads the element record and a state map, turns
 * the record's items into CommandSet entries in mItems and indexes them by state key in
 * recordMaps. For elements whose rw is "1", the shown items are instead built from current state
 * by detailRWCmd and then ordered by sort. handleSuperMessage reacts to toast, study and state
 * messages: it merges new state into mStates, grows mItems and redraws through initUI, which sizes
 * the grid by measuring rows.
 */
package com.sn.shome.app.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.adapter.CtrlItemAdapter;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.DragGridView;
import com.sn.shome.app.widgets.MyScrollView;
import com.sn.shome.lib.entity.ExtraMap;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.ControlTypes;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.IconResolver;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseCtrlFragment extends NestedFragment {

	/**
	 * Codes 250 to 255 are the msg.what values handleSuperMessage handles, so a subclass handler
	 * that reuses one gets this class's behaviour for it.
	 */
	protected static final int TOAST = 250;

	protected static final int END_STUDY_SUCCESS = 251;

	protected static final int START_STUDY_SUCCESS = 252;

	protected static final int SET_ELEM_STATE_FAIL = 253;

	protected static final int SET_ELEM_STATE_SUCCESS = 254;

	protected static final int GET_ELEM_STATE_SUCCESS = 255;

	/**
	 * Column count the height estimate in initUI assumes; with 7 items it measures the items at 0,
	 * 3 and 6, one per row.
	 */
	protected static final int HORIZONTAL_NUM_COLUMNS = 3;

	/**
	 * Set by initUI; StudyClickListener reads it to choose between stopping and starting study.
	 */
	protected ElemState mElemState = ElemState.Normal;
	
	/**
	 * Receives the inflated control view from getCtrlViewId; it is distinct from mContainer, the
	 * grid whose height initUI sets.
	 */
	protected LinearLayout mContainner;
	
	public String mAreaId;
	public Element mElemRecord;

	protected MyScrollView mScrollView;

	public DragGridView mContainer;
	protected CtrlItemAdapter mAdaptar;

	/**
	 * Raw list cast to CommandSet element by element; sort and several message cases assign a new
	 * list rather than edit this one.
	 */
	public List mItems;

	/**
	 * State values keyed by CommandUtils.joinKey(nid, did), seeded from the bundle or empty, and
	 * merged with each GET_ELEM_STATE_SUCCESS map.
	 */
	public Map<String, String> mStates;
	public String mEpid;
	public String mEType;
	protected String mCType;

	/**
	 * Pixel height initUI computes for mContainer, reset to zero before each pass.
	 */
	protected int totalHeight = 0;

	protected ImageView mTopImageView;

	/**
	 * When true, initUI leaves layout to the setUIStudyEnable and onMergeBtn hooks and never
	 * touches mAdaptar.
	 */
	protected boolean isNewUI = false;

	/**
	 * Each callback holds this fragment; setStudyBtn, initRightBtn and setConfBtn hand them to the
	 * activity as actions.
	 */
	protected BaseActivity.ActionCallback studyListener = new StudyClickListener(this);

	protected BaseActivity.ActionCallback confListener = new ConfClickListener(this);

	protected BaseActivity.ActionCallback linkageListener = new LinkageClickListener(this);

	public enum ElemState {
		Normal, Study, Conf,
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_base_ctrl;
	}

	@Override
	public void addListener() {
		// Pairs with unregisterListener in removeListener, which BaseFragment calls from
		// onDestroy.
		EventDispatcher2.getInstance().registerListener(this);

	}

	@Override
	public boolean canRightBtnShow() {
		// Calls initRightBtn again, so this check also rewires the activity's left action.
		return initRightBtn();
	}
	
	/**
	 * Gives the value a tap should send: turn commands toggle, and every other type steps through
	 * getIds by the private overload.
	 */
	public String getNextValue(CommandSet command) {
		if (command == null)
			return null;
		String value = getValue(command);
		
		//特殊处理，将turn 全部支持
		if (command.getControlType() != null && command.getControlType().equals(ControlTypes.ControlType.turn.getCode())) {
			// Toggle trace: no stored value gives "0", "0" gives "1", and "1" or any other value
			// gives "0".
			if (value == null) {
				value = "0";
			} else if (value.equals("0")) {
				value = "1";
			} else {
				value = "0";
			}
			return value;
		}
		
		return getNextValue(value, command);
	}
	
	/**
	 * Gives null when the command or its did is null or mStates has no entry under the nid/did
	 * key.
	 */
	public String getValue(CommandSet command) {
		String value = null;
		if (command != null && command.getDid() != null) {
			String key = CommandUtils.joinKey(command.getNid(), command.getDid());
			value = (String) mStates.get(key);
		}
		return value;
	}
	
	/**
	 * Steps to the getIds value after the current one and wraps. With [a, b, c], b gives c
	 * and c gives a. A null value gives the first entry, and an empty or missing list gives null.
	 */
	private String getNextValue(String value, CommandSet command) {
		if (command == null || command.getIds() == null || command.getIds().size() == 0) {
			return null;
		}
		List<String> keys = command.getIds();
		if (value == null) {
			return keys.get(0);
		}
		
		// With no match, index ends at the list size, so [a, b, c] with value x gives b, the entry
		// at (3 + 1) % 3.
		int index = 0;
		for (String key : keys) {
			if (key != null && StringUtil.isEqualNullable(key, value)) {
				break;
			}
			index++;
		}
		
		return keys.get((index + 1) % keys.size());
	}
	
	/**
	 * Label for the command's current state, read from mStates and resolved by the private
	 * overload.
	 */
	protected String getNowName(CommandSet command) {
		if (command == null)
			return null;
		String value = getValue(command);
		
		return getNowName(value, command);
	}
	
	/**
	 * Takes the getNames entry at the value's position in getIds, modulo the name count. Text
	 * after the first "-" is kept unless the dash ends the name, so "1-On" shows "On".
	 */
	private String getNowName(String value, CommandSet command) {
		String name = null;
		if (command == null || command.getIds() == null || command.getIds().size() == 0) {
			return null;
		}
		List<String> keys = command.getIds();
		List<String> names = command.getNames();
		// With no stored value the first name is shown.
		if (value == null) {
			name = names.get(0);
		} else {
			// An unmatched value leaves index at the ids count, and the modulo maps it into names:
			// three ids and two names pick names[1].
			int index = 0;
			for (String key : keys) {
				if (key != null && StringUtil.isEqualNullable(key, value)) {
					break;
				}
				index++;
			}
			name = names.get(index % names.size());
		}
		if (name.indexOf("-") > -1) {
			int i = name.indexOf("-");
			if (i != name.length() - 1) {
				name = name.substring(i + 1, name.length());
		    } 
		}
		
		return name;
	}

	/**
	 * msg.obj is a String for the toast and study cases and a state Map for the two state cases.
	 */
	public void handleSuperMessage(Message msg) {
		switch (msg.what) {
		case TOAST:
			showToastMsg((String) msg.obj);
			break;
		case END_STUDY_SUCCESS:
			showToastMsg((String) msg.obj);
			// recordMaps is rebuilt from the record's full item list before mItems and mStates are
			// emptied, so later state replies can still be matched by key in detailRWCmd.
			mItems = Element.toUiItemList((List) mElemRecord.getItems());
			initRecordMap();
			setStudyBtn(false);
			mElemState = ElemState.Normal;
			mItems = new ArrayList();
			mStates.clear();
			((Main2Activity) getActivity()).setChildCanBack(true);

			requestInfo();
			break;
		case START_STUDY_SUCCESS:
			showToastMsg((String) msg.obj);
			// The left action becomes end study, and back navigation stays off until
			// END_STUDY_SUCCESS turns it on again.
			setStudyBtn(true);
			initUI(ElemState.Study);
			((Main2Activity) getActivity()).setChildCanBack(false);
			break;
		case SET_ELEM_STATE_FAIL:
			showToastMsg((String) msg.obj);
			break;
		case SET_ELEM_STATE_SUCCESS:
			if (msg.obj != null) {
				Map map = (Map) msg.obj;
				// rw elements skip initData; their items come from detailRWCmd in the get-state
				// case.
				if (!"1".equals(mElemRecord.getRw()))
					initData(map);
			}
			break;
		case GET_ELEM_STATE_SUCCESS:
			if (msg.obj != null) {
				LogUtils.debug("BaseCtrlFragment", "Load Elems");
				Map map = (Map) msg.obj;
				// Count before merging; after detailRWCmd a larger list triggers the re-sort and
				// relayout below.
				int length = mItems.size();
				mStates.putAll(map);
				if (!"1".equals(mElemRecord.getRw()))
					initData(map);
				if (mAdaptar != null) {
					Set<Map.Entry> entries = map.entrySet();
					for (Map.Entry e : entries) {
						// Selected keys use the key-dash-value form that detailRWCmd looks up, so
						// key k with value 1 becomes k-1.
						String key = e.getKey() + "-" + e.getValue();
						mAdaptar.addSelectedKey(key);
					}
					// The adapter is redrawn only once SmartHomeManager.loaded is set.
					if (SmartHomeManager.loaded)
						mAdaptar.notifyDataSetChanged();
				}

				LogUtils.debug("BaseCtrlFragment", "State Size : " + recordMaps.size());
				if ("1".equals(mElemRecord.getRw())) {
					detailRWCmd(map);
				}
				LogUtils.debug("BaseCtrlFragment", "mItems Size : " + mItems.size());
				// Only detailRWCmd grows mItems here, so a reply that adds no command skips sort
				// and initUI.
				if (length != mItems.size()) {
					sort();
					LogUtils.debug("BaseCtrlFragment", "sort end");
					initUI(mElemState);
					onMergeBtn();
					
				}
			}
			break;
		default:
			break;
		}
	}

	protected void onMergeBtn() {

	}

	protected void initData(Map<String, String> map) {
	}

	protected abstract int getCtrlViewId();

	protected abstract void initCtrlView(View view);

	protected abstract void initCtrlViewData();

	/**
	 * Inflates with no parent, and initViews then adds the view to mContainner; a resid of 0 gives
	 * null, meaning no control view.
	 */
	private View getView(int resid) {
		View v = null;
		if (resid != 0)
			v = LayoutInflater.from(mContext).inflate(resid, null);
		return v;
	}

	/**
	 * Runs from BaseFragment.onCreate, before any view exists.
	 */
	@Override
	public void initBundle(Bundle bundle) {
		super.initBundle(bundle);
		mAreaId = bundle.getString(IntentKey.areaId.getKeyName());
		mEType = bundle.getString(IntentKey.type.getKeyName());
		mElemRecord = (Element) bundle.getSerializable(IntentKey.clz.getKeyName());

		// States passed in the bundle seed mStates; without them it starts as an empty map.
		if (bundle.containsKey(IntentKey.value.getKeyName())) {
			ExtraMap e = (ExtraMap) bundle.getSerializable(IntentKey.value.getKeyName());
			mStates = e.getMap();
			LogUtils.debug("BaseCtrlFragment", "State Has Value");
		} else {
			LogUtils.debug("BaseCtrlFragment", "State is Empty");
			mStates = new HashMap();
		}
		// recordMaps is built from the full item list before rw elements reset mItems to empty, so
		// detailRWCmd can find commands by state key and add only those present in mStates.
		if (mElemRecord != null) {
			mEpid = mElemRecord.getEpid();
			mCType = mElemRecord.getCtype();
			mItems = Element.toUiItemList((List) mElemRecord.getItems());
			initRecordMap();
			if ("1".equals(mElemRecord.getRw())) {
				mItems = new ArrayList<CommandSet>();
				detailRWCmd(mStates);
				LogUtils.debug("BaseCtrlFragment", "mItems Size : " + mItems.size());
				sort();
				LogUtils.debug("BaseCtrlFragment", "sort end");
				onMergeBtn();
			}
		}

		initRightBtn();
	}

	/**
	 * Returns true once it has set a left action: study for rw elements, linkage for lights. An
	 * unloaded manager or a missing record gives false and sets nothing.
	 */
	protected boolean initRightBtn() {
		boolean isValidate = false;
		if(!SmartHomeManager.loaded || mElemRecord == null) return false;
		if (!mEType.equals(ElemType.AirConditioner.getCode()) 
				&& !mEType.equals(ElemType.BackgroundMusic.getCode()) 
				&& !mEType.equals(ElemType.TV.getCode())
				&& !mEType.equals(ElemType.Amplifier.getCode()) 
				&& !mEType.equals(ElemType.Projector.getCode())
				&& mEType.equals(ElemType.Player.getCode())) {
		}

		if (mElemRecord.getRw().equals("1")) {
			setStudyBtn(false);
			isValidate = true;
		}
		if (SmartHomeManager.loaded && mEType.equals(ElemType.Light.getCode())) {
			((Main2Activity) getActivity()).setLeftAction(true, linkageListener,
					mService.getString(R.string.tab_linkage));
			isValidate = true;
		}
		return isValidate;
	}
	
	protected void setConfBtn(boolean isGone) {
		if (isGone) {
			((Main2Activity) getActivity()).switchTabWithState(true, confListener, isGone);
		} else {
			((Main2Activity) getActivity()).switchTabWithState(true, confListener, isGone);
		}
	}

	/**
	 * Records the state, then lays out. Study mode reloads every item from the record and turns
	 * select mode on; Normal mode merges and sorts the current items and turns select mode off.
	 */
	protected void initUI(ElemState state) {

		mElemState = state;

		if (isNewUI) {
			if (mElemState == ElemState.Study) {
				mItems = Element.toUiItemList((List) mElemRecord.getItems());
				setUIStudyEnable(mItems);
			} else {
				onMergeBtn();
			}
		} else {
			if (mAdaptar != null) {
				if (mElemState == ElemState.Normal) {
					onMergeBtn();
					sort();
					mAdaptar.setSelectMode(false);

				} else if (mElemState == ElemState.Study) {
					mItems = Element.toUiItemList((List) mElemRecord.getItems());
					sort();
					mAdaptar.setSelectMode(true);

				} else if (mElemState == ElemState.Conf) {

				}

				ScreenMetrics.initDisplayMetrics(mContext);
				mAdaptar.setItems(mItems);

				// The grid height is set by hand: one measured item plus 10dp per row, plus 32dp.
				// For 7 items that is 3 × (item + 10dp) + 32dp.
				totalHeight = 0;
				int count = mAdaptar.getCount();
				// measure one item per grid row
				for (int i = 0; i < count; i += HORIZONTAL_NUM_COLUMNS) {
					View targetview = mAdaptar.getView(i, null, mContainer);
					// measure(0, 0) passes UNSPECIFIED specs, so each item reports the height it
					// wants.
					targetview.measure(0, 0);

					totalHeight += targetview.getMeasuredHeight();
					totalHeight += ScreenMetrics.dpToPx(10.0F);
				}
				totalHeight += ScreenMetrics.dpToPx(32.0F);
				ViewGroup.LayoutParams params = mContainer.getLayoutParams();
				params.height = totalHeight;
				mContainer.setLayoutParams(params);
				mAdaptar.notifyDataSetChanged();
				
			}
		}

	}
	
	/**
	 * 
	 * 初始化Recordmap
	 * 
	 */
	private void initRecordMap() {
		// range commands are keyed by nid/did, and other types by buildKeyFromInfo. A turn command
		// whose value is "1" or "0" is also stored under the opposite value's three-part key,
		// unless that key is already taken, so a state reply with either value finds it.
		this.recordMaps = new HashMap();
		for (Object o : mItems) {
			CommandSet cs = (CommandSet)o;
			String type = cs.getControlType();
			if (ControlTypes.ControlType.range.getCode().equals(type)) {
				recordMaps.put(CommandUtils.joinKey(cs.getNid(), cs.getDid()), o);
			} else if (ControlTypes.ControlType.turn.getCode().equals(type)) {
				String value = cs.getValue();
				boolean isNeed = false;
				String key = CommandUtils.buildKeyFromInfo(cs);
				recordMaps.put(key, o);
				
				if ("1".equals(value)) {
					value = "0";
					isNeed = true;
				} else if ("0".equals(value)) {
					value = "1";
					isNeed = true;
				}
				if (isNeed && !recordMaps.containsKey(CommandUtils.joinThreeKeys(cs.getNid(), cs.getDid(), value))) {
					recordMaps.put(CommandUtils.joinThreeKeys(cs.getNid(), cs.getDid(), value), o);
				}
				
			} else {
				recordMaps.put(CommandUtils.buildKeyFromInfo(cs), o);
			}
		}
	}

	/**
	 * Map from state key to CommandSet, rebuilt by initRecordMap; it stays null until initBundle
	 * sees a record.
	 */
	protected Map recordMaps;

	/**
	 * 详细过滤 RW的指令
	 * @param map
	 */
	private void detailRWCmd(Map map) {
		// For each state entry, the key-dash-value form is tried first and then the bare key. The
		// command found is appended unless an item with the same did already lists the command's
		// value among its ids, so a state of k=1 adds the k-1 command once.
		Set<Map.Entry> entries = map.entrySet();
		for (Map.Entry e : entries) {
			String key1 = e.getKey() + "-" + e.getValue();
			CommandSet command = (CommandSet)recordMaps.get(key1);
			if (command == null && recordMaps.containsKey(e.getKey())) {
					command = (CommandSet)recordMaps.get(e.getKey());
			}
			if (command == null || command.getDid() ==  null)
						continue;
			// Stays true only while no existing item claims this did and value.
			boolean flag = true;
			for (Object b : mItems) {
				CommandSet a = (CommandSet)b;
				if (command.getDid().equals(a.getDid())) {
						List<String> args = a.getIds();
						for (String string : args) {
							if (command.getValue().equals(string)) {
								flag = false;
								break;
							}
						}
					}
				}
				if (flag)
					mItems.add(command);
				}
	}

	protected void setUIStudyEnable(List<CommandSet> items) {
	}

	protected void setStudyBtn(boolean isEnd) {
		if (isEnd) {
			((Main2Activity) getActivity()).setLeftAction(true, studyListener,
					mService.getString(R.string.end_study));
		} else {
			((Main2Activity) getActivity()).setLeftAction(true, studyListener,
					mService.getString(R.string.start_study));
		}
	}

	@Override
	public void initUIData() {
		int resId = IconResolver.getCtrlElemIconId(mContext, mEType);
		ImageViewUtil.setImageResourceOrClear(mTopImageView, resId);
		initCtrlViewData();
		mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}

	protected void setBarTitleShow(boolean show) {
		((Main2Activity) getActivity()).setActionBarShown(show);
	}

	protected void setImageGray(ImageView view, boolean isGray) {
		if (!SmartHomeManager.loaded)
			return;
		ImageViewUtil.setGrayscale(view, isGray);
	}

	protected boolean isTopImgShow() {
		return false;
	}

	@Override
	public void initViews(View view) {
		mTopImageView = (ImageView) view.findViewById(R.id.top_imageview);
		mScrollView = (MyScrollView) view.findViewById(R.id.scrollview);
		mContainner = (LinearLayout) view.findViewById(R.id.container);
		View v = getView(getCtrlViewId());
		if (v != null) {
			mScrollView.setVisibility(View.VISIBLE);
			mContainner.addView(v);
			initCtrlView(v);
		}
		mScrollView.setSceenHeight(ScreenMetrics.getScreenHeight(getActivity()));

		if (isTopImgShow())
			mTopImageView.setVisibility(View.VISIBLE);
		else
			mTopImageView.setVisibility(View.GONE);
	}

	/**
	 * Null items are dropped. Unindexed items keep their order, and each indexed item is inserted
	 * at its index. With [x, y] unindexed and z at index 1 the result is [x, z, y]. A negative
	 * index goes first, an index past the end goes last, and a non-numeric one is appended.
	 */
	protected void sort() {
		List collect = new ArrayList();
		List list = new ArrayList();
		for (Object o : mItems) {
			CommandSet cs = (CommandSet)o;
			if (cs == null)
				continue;
			if (cs.getIndex() != null) {
				list.add(o);
			} else {
				collect.add(o);
			}

		}
				// Sorting first places lower indexes before higher ones shift positions.
				Collections.sort(list, new IndexComparator());
				for (Object t : list) {
						try {
								int i = Integer.valueOf( ((CommandSet)t).getIndex());
								if (i < 0) {
										collect.add(0, t);
								} else if (i > collect.size()) {
										collect.add(collect.size(), t);
								} else {
										collect.add(i, t);
									}
							} catch (Exception e) {
									e.printStackTrace();
									collect.add(collect.size(), t);
							}
					}
				mItems = collect;
		}
	

	/**
	 * A Thread runs only once: when a panel's poll loop has ended (it stops once onPause clears
	 * its flag), onResume runs the same poll on a new thread. A thread still running is kept.
	 */
	protected static Thread restartIfEnded(Thread thread, Runnable poll) {
		// Only TERMINATED counts as ended, so a thread that was never started is returned as it
		// is.
		if (thread.getState() != Thread.State.TERMINATED) {
			return thread;
		}
		Thread restarted = new Thread(poll);
		restarted.start();
		return restarted;
	}

	@Override
	public void removeListener() {
		EventDispatcher2.getInstance().unregisterListener(this);
	}
}
