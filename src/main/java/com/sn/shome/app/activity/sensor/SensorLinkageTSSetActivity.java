/*
 * Builds one linkage entry by walking the user through zone, device type, device, action,
 * comparison, value(s) and delay, then returns it as a list of ActionItem plus a readable summary.
 * Each row click asks smartService for data or builds a list locally, and the matching
 * SmartCallbacks method or click handler posts a handler message coded 247 to 255. handleMessage
 * turns that message into a BottomListSelector request with the same code, but only while
 * awaitingResult is set. onActivityResult stores the pick and resets every dependent choice
 * through clearFrom. When the intent carries an existing entry, onHide and restoreSelection decode
 * it back into the same fields before the user edits it.
 */
package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.app.activity.BottomListSelector;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.ControlTypes.ControlType;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.Instruction;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.data.model.SceneSet;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件联动设置
 */
public class SensorLinkageTSSetActivity extends BaseActivity implements View.OnClickListener, SmartCallbacks.TimerListener,
		SmartCallbacks.GroupListener, SmartCallbacks.GroupListListener, SmartCallbacks.SettingListener, SmartCallbacks.AlarmListener {

	/**
	 * The ordinal order is load-bearing. The operation picker lists labels in values() order,
	 * onActivityResult maps the returned index straight to values()[index], and restoreSelection
	 * sets operationIndex 0 to 5 to match these ordinals. Reordering constants would mislabel
	 * saved conditions.
	 */
	enum CompareMode {
		Num(R.string.equal), NotNum(R.string.not_equal), MulNum(R.string.mul_equal), MoreNum(R.string.more), LessNum(R.string.less), RangeNum(R.string.range);
		private int labelRes;

		private CompareMode(int labelRes) {
			this.labelRes = labelRes;
		}

		public int getLabelRes() {
			return labelRes;
		}
	}

	/**
	 * Read from the intent type extra, defaulting to 238. With 238 restoreSelection looks the
	 * device up by epId; with 239 the device arrives ready in the record extra.
	 */
	private int activityType = -1;
	// 视图
	private LinearLayout zoneLayout;// 区域
	private LinearLayout typeLayout;// 设备类型
	private LinearLayout deviceLayout;// 设备名称
	private LinearLayout actionLayout;// 动作
	private LinearLayout numLayout;// 值
	private LinearLayout numSetLayout;// 值设置
	private LinearLayout numSubLayout;// 范围结束值
	private LinearLayout operationSetLayout;// 操作设置
	private LinearLayout numSetSubLayout;
	private LinearLayout operationLayout;// 操作
	private LinearLayout delayLayout;// 延时选择

	private TextView zoneText;
	private TextView typeText;
	private TextView deviceText;
	private TextView actionText;
	private TextView numText;
	private TextView numSubText;
	private TextView numTitle;
	private TextView operationText;
	private TextView delayText;

	private ImageView numImage;

	// 操作值范围
	private int rangeMin = -255;
	/**
	 * -255 marks "not chosen" for both rangeMin and rangeMax. They are set only in RangeNum mode.
	 * The value picker caps its list at rangeMax and the end picker starts its list at rangeMin.
	 */
	private int rangeMax = -255;
	/**
	 * Label of the chosen value as saved. In MulNum it holds the pipe-separated string, for
	 * example "|3|5", and save writes it as is.
	 */
	private String value;// 操作值

	// 比较方式
	private CompareMode compareMode = null;
	/**
	 * In MulNum mode, holds indices into the generated value list for the items already picked. It
	 * is sent to the selector and replaced by the record extra from result 250; clearFrom sets it
	 * to null.
	 */
	private ArrayList multiValues = new ArrayList();

	// 区域
	private List zoneIds = null;
	private int zoneIndex = -1;
	// 设备类型
	private List typeList = null;
	private int typeIndex = -1;
	/**
	 * The code "ZDY" switches the device and zone rows to the custom-scene path (customDevice,
	 * customDeviceList) instead of elements.
	 */
	private String typeCode;
	// 设备名称
	private List deviceList = null;
	/**
	 * Scenes from onTimerList. deviceIndex indexes into this list when typeCode is "ZDY" and into
	 * deviceList otherwise.
	 */
	private List customDeviceList = null;
	private int deviceIndex = -1;
	// 动作
	private List actionList = null;
	private int actionIndex = -1;
	// 值和操作
	private int valueIndex = -1;
	private int operationIndex = -1;
	private int rangeEndIndex = -1;
	private String rangeEnd;

	// 延时
	private int delaySeconds = -1;
	private String delay;

	/**
	 * Set just before a list is requested and cleared in handleMessage. A callback therefore opens
	 * at most one picker per click, and a callback nobody asked for shows nothing.
	 */
	private boolean awaitingResult = false;// 等待弹出选择列表

	/**
	 * At most one of device and customDevice is in use for a given pick: result 253 sets one
	 * depending on typeCode, and clearFrom(1) nulls both.
	 */
	private Element device;// 当前设备
	private Scene customDevice;// 当前自定义设备
	private DeviceItem action;

	private String title = null;
	private String zoneId;
	private String gatewayId;
	private String gatewayKey;
	/**
	 * epId, objectId and initialValue come from intent extras and describe an entry to restore.
	 * They are read only by restoreSelection.
	 */
	private String epId = null;
	private String objectId = null;
	private String initialValue = null;

	/**
	 * Resets the chosen level and everything below it by deliberate switch fall-through (no breaks
	 * until case 4). Level 1 clears device onward, 2 action onward, 3 compare mode and value rows,
	 * 4 only values and range bounds. Example: a new action calls clearFrom(3), which keeps the
	 * device but drops the operation and values. Zone and type are never cleared here.
	 */
	private void clearFrom(int level) {
		switch (level) {
		case 1:
			deviceText.setText("");
			deviceIndex = -1;
			device = null;
			customDevice = null;
		case 2:
			actionText.setText("");
			actionIndex = -1;
			action = null;
		case 3:
			compareMode = null;
			numText.setText("");
			operationIndex = -1;
			operationText.setText("");
			numSetLayout.setVisibility(View.GONE);
			operationSetLayout.setVisibility(View.GONE);
		case 4:
			rangeMin = -255;
			rangeMax = -255;
			multiValues = null;

			rangeEnd = null;
			value = null;

			valueIndex = -1;
			rangeEndIndex = -1;

			numText.setText("");
			numSubText.setText("");

			numSetSubLayout.setVisibility(View.GONE);
			numTitle.setText(getString(R.string.event_num));
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes an existing entry into the UI. Case 238 resolves the device from epId, then falls
	 * through into 239, which expects device to be non-null whenever objectId and initialValue are
	 * set. It then restores the action, compare mode and value indices.
	 */
	private void restoreSelection() {

		switch (activityType) {

		case 238:
			if (epId != null) {
				device = SmartHomeManager.getInstance(getApplicationContext()).getElemById(null, epId);
				zoneId = device.getZoneId();
				zoneText.setText(smartService.getAreaName(gatewayId, gatewayKey, zoneId));
				typeCode = device.getTypeCode();
				typeText.setText(IconResolver.getElemTypeName(getApplicationContext(), typeCode));
				deviceText.setText(device.getAlias() != null ? device.getAlias() : device.getName());
			}
			// 继续还原动作和值
		case 239:
			if (objectId != null && initialValue != null) {
				actionList = device.getItems();
				action = null;
				int i = 0;
				// For a range action the first item with the same oid matches regardless of its
				// value. For other control types the item's value must also equal initialValue. i
				// ends as the match index, or as the list size when nothing matches.
				for (DeviceItem actionItem : (List<DeviceItem>) actionList) {
					if (objectId.equals(actionItem.getOid())) {
						if (actionItem.getControlType().equals(ControlType.range.getCode())) {
							action = actionItem;
						} else if (initialValue.equals(actionItem.getValue())) {
							action = actionItem;
						} else {
							i++;
							continue;
						}
						break;
					}
					i++;
				}
				// i below size means a match was found. Otherwise the method stops with only
				// device fields restored.
				if (i < actionList.size()) {
					actionIndex = i;
					actionText.setText(action.getAlias() == null ? action.getName() : action.getAlias());
				} else {
					break;
				}
				// Rebuilds the same value list the value row builds in onClick, so indexOf can
				// recover the picker indices for the saved values.
				if (action.getControlType().equals(ControlType.range.getCode())) {
					operationSetLayout.setVisibility(View.VISIBLE);
					numSetLayout.setVisibility(View.VISIBLE);
					List numList = new ArrayList();

					// The action value is "start~end" or a single number. The bounds are swapped
					// when descending, so "30~0" gives start 0 and end 30.
					String[] valueSet = action.getValue().split("~");
					int start;
					int end;
					if (valueSet.length == 2) {
						start = Integer.valueOf(valueSet[0]);
						end = Integer.valueOf(valueSet[1]);
						if (end < start) {
							int tmp = end;
							end = start;
							start = tmp;
						}
					} else {
						start = Integer.valueOf(valueSet[0]);
						end = start;
					}
					// 取值按1.5倍递增
					if ("10".equals(device.getTypeCode()) && "3".equals(action.getOid())) {
						if (start >= 0) {
							numList.add(String.valueOf(start));
						} else {
							numList.add(String.valueOf(0));
							start = 0;
						}
						if (start == 0) {
							start += 1;
						} else {
							start = (int) Math.ceil(start * 1.5);
						}
						while (start < end) {
							numList.add(String.valueOf(start));
							start = (int) Math.ceil(start * 1.5);
						}

						if (start != end) {
							numList.add(String.valueOf(end));
						}
					} else {
						// Any other range lists every integer from start to end inclusive.
						while (start <= end) {
							numList.add(String.valueOf(start));
							start++;
						}
					}

					// Decodes the saved encodings: "!v" NotNum, "|a|b" MulNum, "[a,]" MoreNum,
					// "[,b]" LessNum, "[a,b]" RangeNum, anything else Num. The operationIndex
					// values match the CompareMode ordinals.
					if (initialValue.startsWith("!")) {
						operationIndex = 1;
						compareMode = CompareMode.NotNum;
						initialValue = initialValue.replace("!", "");
						value = new String(initialValue);
						operationText.setText(compareMode.getLabelRes());
						numText.setText(initialValue);
						valueIndex = numList.indexOf(initialValue);
					} else if (initialValue.startsWith("|")) {
						operationIndex = 2;
						value = new String(initialValue);
						compareMode = CompareMode.MulNum;
						operationText.setText(compareMode.getLabelRes());
						numText.setText(initialValue);
						// The split takes a regex, hence the escaped pipe. The leading "|" yields
						// an empty first element, which the trim check skips. Numbers absent from
						// numList are dropped.
						String[] nums = initialValue.split("\\|");
						for (String num : nums) {
							if (num.trim().length() > 0) {
								int index = numList.indexOf(num);
								if (index != -1) {
									multiValues.add(index);
								}
							}
						}
					} else if (initialValue.startsWith("[")) {
						// "[,20]" splits into "[" and "20]", giving LessNum 20. "[5,]" splits into
						// "[5" and "]", giving MoreNum 5. "[5,20]" gives RangeNum with min 5 and
						// max 20; those two bounds are parsed as integers. A single element leaves
						// the compare mode unset.
						String[] compareRange = initialValue.split(",");
						if (compareRange.length > 1) {
							if (compareRange[0].replace("[", "").length() == 0) {
								operationIndex = 4;
								compareMode = CompareMode.LessNum;
								operationText.setText(compareMode.getLabelRes());
								value = compareRange[1].replace("]", "");
								numText.setText(value);
								valueIndex = numList.indexOf(value);
							} else if (compareRange[1].replace("]", "").length() == 0) {
								operationIndex = 3;
								compareMode = CompareMode.MoreNum;
								operationText.setText(compareMode.getLabelRes());
								value = compareRange[0].replace("[", "");
								numText.setText(value);
								valueIndex = numList.indexOf(value);
							} else {
								operationIndex = 5;
								numSetSubLayout.setVisibility(View.VISIBLE);
								numTitle.setText(getString(R.string.event_min));
								compareMode = CompareMode.RangeNum;
								operationText.setText(compareMode.getLabelRes());

								value = compareRange[0].replace("[", "");
								numText.setText(value);
								rangeMin = Integer.valueOf(value);
								valueIndex = numList.indexOf(value);

								rangeEnd = compareRange[1].replace("]", "");
								rangeMax = Integer.valueOf(rangeEnd);
								numSubText.setText(rangeEnd);
								rangeEndIndex = numList.indexOf(rangeEnd);
							}
						}
					} else {
						operationIndex = 0;
						value = new String(initialValue);
						compareMode = CompareMode.Num;
						operationText.setText(compareMode.getLabelRes());
						numText.setText(initialValue);
						valueIndex = numList.indexOf(initialValue);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * msg.what is both the picker kind and the request code, so the result returns to the
	 * onActivityResult case with the same number. msg.obj carries the labels and the data bundle
	 * the title. The matching index field is sent as the preselection; 247 (delay) has none.
	 */
	@Override
	public void handleMessage(Message msg) {
		Intent intent = new Intent(getApplicationContext(), BottomListSelector.class);
		ArrayList arrayList = (ArrayList) msg.obj;
		String title = msg.getData().getString(IntentKey.title.getKeyName());
		int selection = -1;
		intent.putStringArrayListExtra(IntentKey.value.getKeyName(), arrayList);
		switch (msg.what) {
		// 范围结束值
		case 248:
			selection = rangeEndIndex;
			break;
		// 操作
		case 249:
			selection = operationIndex;
			break;
		// 值
		case 250:
			selection = valueIndex;

			// 多值模式下传入已选项
			if (compareMode != null && compareMode == CompareMode.MulNum) {
				// For multi-value picks, sends type 254 and the current multiValues indices. The
				// new set returns in the record extra handled by case 250.
				intent.putExtra(IntentKey.type.getKeyName(), 254);
				intent.putExtra(IntentKey.record.getKeyName(), multiValues);
			}

			break;
		// 动作
		case 251:
			selection = actionIndex;
			break;
		// 具体设备
		case 252:
			selection = deviceIndex;
			break;
		case 253:
			selection = deviceIndex;
			break;
		// 设备类型
		case 254:
			selection = typeIndex;
			break;
		// 区域
		case 255:
			selection = zoneIndex;
			break;
		}

		if (awaitingResult) {
			awaitingResult = false;
			intent.putExtra(IntentKey.title.getKeyName(), title);
			// -1 means nothing chosen yet, so no id extra is sent.
			if (selection != -1) {
				intent.putExtra(IntentKey.id.getKeyName(), selection);
			}
			startActivityForResult(intent, msg.what);
		}
	}

	/**
	 * Keeps only enabled elements and stores them in the field, not the parameter of the same
	 * name, so an index returned by picker 253 selects from the filtered list. Labels prefer alias
	 * over name.
	 */
	@Override
	public void onAlarmList(String gatewayId, String zoneId, String typeCode, String deviceType, List deviceList) {
		// 筛选可用设备
		List support = new ArrayList();
		for (Element device : (List<Element>) deviceList) {
			if (device.isEnabled()) {
				support.add(device);
			}
		}

		this.deviceList = support;

		List items = new ArrayList();

		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择设备");

		for (Element device : (List<Element>) this.deviceList) {
			if (device != null) {
				if (device.getAlias() != null) {
					items.add(device.getAlias());
				} else {
					items.add(device.getName());
				}
			}
		}
		Message msg = getHandler().obtainMessage(253);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Keeps the raw type codes in typeList so result 254 can map the index back to a code. Labels
	 * are localized through IconResolver.
	 */
	@Override
	public void onAreaEtypeList(String gatewayId, String zoneId, String typeCode, List types) {
		typeList = types;
		List items = new ArrayList();
		for (String type : (List<String>) typeList) {
			if (type != null) {
				items.add(IconResolver.getElemTypeName(getApplicationContext(), type));
			}
		}
		Message msg = getHandler().obtainMessage(254);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择设备类型");
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * zoneIds and items are filled together for each non-null area, so the picker index from
	 * result 255 maps directly to a zone id.
	 */
	@Override
	public void onAreaList(String gatewayId, String gatewayKey, List areas) {
		zoneIds = new ArrayList();
		List items = new ArrayList();

		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择区域");

		for (AreaDetail area : (List<AreaDetail>) areas) {
			if (area != null) {
				zoneIds.add(area.getId());
				if (area.getAlias() != null) {
					items.add(area.getAlias());
				} else {
					items.add(area.getName());
				}
			}
		}
		Message msg = getHandler().obtainMessage(255);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Scenes for the "ZDY" path. Labels prefer alias, and the list is kept for index lookup in
	 * result 253.
	 */
	@Override
	public void onTimerList(String gatewayId, String gatewayKey, String zoneId, String typeCode, List deviceList) {
		customDeviceList = deviceList;

		List items = new ArrayList();

		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择设备");

		for (Scene device : (List<Scene>) deviceList) {
			if (device.getAlias() != null) {
				items.add(device.getAlias());
			} else {
				items.add(device.getName());
			}
		}
		Message msg = getHandler().obtainMessage(253);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Same zone-list shape as onAreaList, posting code 255 with ids kept in zoneIds.
	 */
	@Override
	public void onSettingList(String gatewayId, String gatewayKey, String zoneId, List deviceList) {
		zoneIds = new ArrayList();
		List items = new ArrayList();

		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择区域");

		for (AreaDetail device : (List<AreaDetail>) deviceList) {
			zoneIds.add(device.getId());
			if (device != null) {
				if (device.getAlias() != null) {
					items.add(device.getAlias());
				} else {
					items.add(device.getName());
				}
			}
		}
		Message msg = getHandler().obtainMessage(255);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Same as onAreaEtypeList: codes kept in typeList, localized labels posted under 254.
	 */
	@Override
	public void onSettingListShort(String gatewayId, String gatewayKey, List deviceTypes) {
		typeList = deviceTypes;
		List items = new ArrayList();
		for (String type : (List<String>) typeList) {
			if (type != null) {
				items.add(IconResolver.getElemTypeName(getApplicationContext(), type));
			}
		}
		Message msg = getHandler().obtainMessage(254);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择设备类型");
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Derives zones from scene sets. Each zone id is added once and named through getAreaName.
	 * Example: sets in zones A, A, B give the list [A, B].
	 */
	@Override
	public void onGroupList(String gatewayId, String centerKey, List deviceBriefs) {
		zoneIds = new ArrayList();
		List items = new ArrayList();

		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), "请选择区域");

		for (SceneSet device : (List<SceneSet>) deviceBriefs) {
			if (!zoneIds.contains(device.getZoneId())) {
				zoneIds.add(device.getZoneId());
				items.add(smartService.getAreaName(this.gatewayId, gatewayKey, device.getZoneId()));
			}
		}
		Message msg = getHandler().obtainMessage(255);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Only reads intent extras into fields; views are not touched here. epId, objectId and
	 * initialValue stay null when their extras are absent.
	 */
	@Override
	public boolean isReady() {
		activityType = getIntent().getIntExtra(IntentKey.type.getKeyName(), 238);
		title = getIntent().getStringExtra(IntentKey.title.getKeyName());
		if (activityType == 239) {
			device = (Element) getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.epid.getKeyName())) {
			epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.oid.getKeyName())) {
			objectId = getIntent().getStringExtra(IntentKey.oid.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
			initialValue = getIntent().getStringExtra(IntentKey.value.getKeyName());
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_device_linkage;
	}

	/**
	 * Binds the row views and makes this activity the click handler for every selectable row.
	 */
	@Override
	public void onShow() {
		zoneLayout = (LinearLayout) findViewById(R.id.event_device_zone_layout);
		typeLayout = (LinearLayout) findViewById(R.id.event_device_type_layout);
		deviceLayout = (LinearLayout) findViewById(R.id.event_device_layout);
		actionLayout = (LinearLayout) findViewById(R.id.event_device_action_layout);
		numSetLayout = (LinearLayout) findViewById(R.id.event_device_num_set_layout);
		numLayout = (LinearLayout) findViewById(R.id.event_device_num_layout);
		numSubLayout = (LinearLayout) findViewById(R.id.event_device_num_sub_layout);
		numSetSubLayout = (LinearLayout) findViewById(R.id.event_device_num_set_sub_layout);
		operationSetLayout = (LinearLayout) findViewById(R.id.event_device_operation_set_layout);
		operationLayout = (LinearLayout) findViewById(R.id.event_device_operation_layout);

		delayLayout = (LinearLayout) findViewById(R.id.event_device_delay_layout);

		zoneText = (TextView) findViewById(R.id.event_device_zone_text);
		typeText = (TextView) findViewById(R.id.event_device_type_text);
		deviceText = (TextView) findViewById(R.id.event_device_text);
		actionText = (TextView) findViewById(R.id.event_device_action_text);
		numText = (TextView) findViewById(R.id.event_device_num_text);
		numSubText = (TextView) findViewById(R.id.event_device_num_sub_text);
		numTitle = (TextView) findViewById(R.id.event_device_num_title);
		operationText = (TextView) findViewById(R.id.event_device_operation_text);
		delayText = (TextView) findViewById(R.id.event_device_delay_text);

		numImage = (ImageView) findViewById(R.id.event_device_num_image);

		// 事件绑定
		zoneLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		deviceLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
		numLayout.setOnClickListener(this);
		operationLayout.setOnClickListener(this);
		numSubLayout.setOnClickListener(this);
		delayLayout.setOnClickListener(this);
		// 标题
		setPageTitle(getResources().getString(R.string.event_add_dev));
		setLogoMode(false);
	}

	/**
	 * Registers for service callbacks; onDestroy unregisters. With a preset device, the zone, type
	 * and device rows lose their click listeners and show that device's fixed values before
	 * restoreSelection runs.
	 */
	@Override
	public void onHide() {
		EventDispatcher2.getInstance().registerListener(this);

		// 根据设备更新视图
		if (device != null) {
			zoneLayout.setOnClickListener(null);
			typeLayout.setOnClickListener(null);
			deviceLayout.setOnClickListener(null);

			String zoneName = smartService.getAreaName(gatewayId, gatewayKey, device.getZoneId());// 区域
			zoneText.setText(zoneName);

			// The type label comes from the first ElemType whose code matches. If none matches,
			// the text is left unchanged.
			for (ElemType type : ElemType.values()) {
				if (type.getCode().equals(device.getTypeCode())) {
					typeText.setText(type.getNameRes());
					break;
				}
			}
			deviceText.setText(device.getAlias() != null ? device.getAlias() : device.getName());
		}
		setPageTitle(title);

		restoreSelection();
	}

	/**
	 * Every picker returns its index in the value extra and its label in the title extra. A null
	 * data intent, as on cancel, changes nothing. Each change upstream calls clearFrom first so
	 * stale downstream choices are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 延时
		case 247:
			if (data != null) {
				delaySeconds = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				String delayTitle = data.getStringExtra(IntentKey.title.getKeyName());
				try {
					// delaySeconds is the picker index: 0–59 are the second entries and 60 onward
					// the minute entries. The number is the label's first token. Example: index
					// 61, label "2 …", gives 2*60000 = "120000" ms. A parse failure leaves delay
					// unchanged.
					int num = Integer.valueOf(delayTitle.split(" ")[0]);// 获取时间数字
					delay = "" + (delaySeconds < 60 ? num * 1000 : num * 60000);
					delayText.setText(delayTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// 范围结束值
		case 248:
			if (data != null) {
				rangeEndIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				rangeEnd = data.getStringExtra(IntentKey.title.getKeyName());
				numSubText.setText(rangeEnd);
				// rangeMax is kept only in RangeNum, where it caps the value picker's list.
				if (compareMode == CompareMode.RangeNum) {
					rangeMax = Integer.valueOf(rangeEnd);
				}
			}
			break;
		// 操作
		case 249:
			if (data != null) {
				// Changing the operation drops earlier values and range bounds (multiValues
				// becomes null). The index is then taken as the CompareMode ordinal.
				clearFrom(4);// 清理值和结束值
				operationIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				compareMode = CompareMode.values()[operationIndex];
				operationText.setText(data.getStringExtra(IntentKey.title.getKeyName()));
				numSetLayout.setVisibility(View.VISIBLE);
				if (compareMode == CompareMode.RangeNum) {
					numSetSubLayout.setVisibility(View.VISIBLE);
					numTitle.setText(getString(R.string.event_min));
				}
			}
			break;
		// 值
		case 250:
			if (data != null) {
				// MulNum takes the index list and the joined label. Other modes take one index,
				// and RangeNum also keeps the value as rangeMin for the end picker.
				if (compareMode == CompareMode.MulNum) {
					multiValues = (ArrayList) data.getSerializableExtra(IntentKey.record.getKeyName());
					value = data.getStringExtra(IntentKey.title.getKeyName());
					numText.setText(value);
				} else {
					valueIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
					value = data.getStringExtra(IntentKey.title.getKeyName());
					numText.setText(value);
					if (compareMode == CompareMode.RangeNum) {
						rangeMin = Integer.valueOf(value);
					}
				}
			}
			break;
		// 动作
		case 251:
			if (data != null) {
				// Bounds-checks against actionList, which the action row filled. Only range-type
				// actions show the operation row; other actions are saved with their own value.
				clearFrom(3);
				actionIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				if (actionIndex >= 0 && actionIndex < actionList.size()) {
					action = (DeviceItem) actionList.get(actionIndex);
					actionText.setText(data.getStringExtra(IntentKey.title.getKeyName()));
					if (action.getControlType().equals(ControlType.range.getCode())) {
						operationSetLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		// 具体设备
		case 253:
			if (data != null) {
				// For "ZDY" the scene is taken from customDeviceList and the action is shown as
				// fixed. The device label is set whenever the index is non-negative.
				clearFrom(2);
				deviceIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				if (deviceIndex >= 0) {
					if (typeCode.equals("ZDY")) {
						if (deviceIndex < customDeviceList.size()) {
							customDevice = (Scene) customDeviceList.get(deviceIndex);
						}
						actionText.setText("执行");// 自定义设备直接将动作设置为“执行”
					} else {
						if (deviceIndex < deviceList.size()) {
							device = (Element) deviceList.get(deviceIndex);
						}

					}
					deviceText.setText(data.getStringExtra(IntentKey.title.getKeyName()));
				}
			}
			break;
		// 设备类型
		case 254:
			if (data != null) {
				// A new type resets device and everything below. The zone is kept.
				clearFrom(1);
				typeIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				if (typeIndex >= 0 && typeIndex < typeList.size()) {
					typeCode = (String) typeList.get(typeIndex);
					typeText.setText(data.getStringExtra(IntentKey.title.getKeyName()));
				}
			}
			break;
		// 区域
		case 255:
			if (data != null) {
				// A new zone resets device and everything below, keeping the type.
				clearFrom(1);// 不影响zoneIndex
				zoneIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				if (zoneIndex >= 0 && zoneIndex < zoneIds.size()) {
					zoneId = (String) zoneIds.get(zoneIndex);
					zoneText.setText(data.getStringExtra(IntentKey.title.getKeyName()));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clicks are ignored until smartService is available. The request for each row depends on what
	 * is already chosen: zones narrow by type, types by zone, and devices need both.
	 */
	@Override
	public void onClick(View v) {
		if (smartService == null)
			return;
		switch (v.getId()) {
		// 区域 设备 动作
		case R.id.event_device_zone_layout:
			if (typeCode == null) {
				smartService.requestZoneList(gatewayId, gatewayKey);
				awaitingResult = true;
			} else if (typeCode.equals("ZDY")) {
				smartService.requestSceneSetList(gatewayId, gatewayKey);
				awaitingResult = true;
			} else {
				smartService.requestAreaList(gatewayId, gatewayKey, typeCode, false);
				awaitingResult = true;
			}
			break;
		case R.id.event_device_type_layout:
			if (zoneId == null) {
				smartService.requestElemTypeList(gatewayId, gatewayKey);
				awaitingResult = true;
			} else {
				smartService.requestAreaTypes(gatewayId, gatewayKey, zoneId);
				awaitingResult = true;
			}
			break;
		case R.id.event_device_layout:
			if (typeCode == null || zoneId == null) {
				showMessage("请选定区域和设备类型");
				break;
			}
			if (typeCode.equals("ZDY")) {
				smartService.requestDeviceScenes(gatewayId, gatewayKey, zoneId, null);
				awaitingResult = true;
			} else {
				smartService.requestElemList(gatewayId, gatewayKey, zoneId, typeCode, true);
				awaitingResult = true;
			}
			break;
		// Action labels come from the device's own items without a service round trip. With only a
		// custom scene chosen, the click does nothing because its action is fixed.
		case R.id.event_device_action_layout:
			if (device != null) {
				actionList = device.getItems();
				Message msg = getHandler().obtainMessage(251);
				List items = new ArrayList();
				if (actionList != null) {
					for (DeviceItem actionItem : (List<DeviceItem>) actionList) {
						if (actionItem.getAlias() != null) {
							items.add(actionItem.getAlias());
						} else {
							items.add(actionItem.getName());
						}
					}
				}
				awaitingResult = true;
				Bundle data = new Bundle();
				data.putString(IntentKey.title.getKeyName(), "请选择动作");
				msg.obj = items;
				msg.setData(data);
				msg.sendToTarget();
			} else if (customDevice == null) {
				showMessage("请选择设备");
			}
			break;
		// Builds the same list as restoreSelection, but the end is lowered to rangeMax once set,
		// so a minimum cannot exceed the chosen end. Unparsable bounds show "值为非法类型".
		case R.id.event_device_num_layout:
			if (!ControlType.range.getCode().equals(action.getControlType())) {
				showMessageRes(R.string.params_error);
			}
			try {
				Message msg = getHandler().obtainMessage(250);
				List items = new ArrayList();

				String[] valueSet = action.getValue().split("~");
				int start;
				int end;
				if (valueSet.length == 2) {
					start = Integer.valueOf(valueSet[0]);
					end = Integer.valueOf(valueSet[1]);
					if (end < start) {
						int tmp = end;
						end = start;
						start = tmp;
					}
				} else {
					start = Integer.valueOf(valueSet[0]);
					end = start;
				}
				if (rangeMax != -255) {
					end = rangeMax;
				}
				// 取值按1.5倍递增
				if ("10".equals(device.getTypeCode()) && "3".equals(action.getOid())) {
					if (start >= 0) {
						items.add(String.valueOf(start));
					} else {
						items.add(String.valueOf(0));
						start = 0;
					}
					if (start == 0) {
						start += 1;
					} else {
						start = (int) Math.ceil(start * 1.5);
					}
					while (start < end) {
						items.add(String.valueOf(start));
						start = (int) Math.ceil(start * 1.5);
					}

					// The contains check avoids a duplicate end. Example: "0~0" yields just [0],
					// since the trailing 0 is already present.
					if (start != end && !items.contains(String.valueOf(end))) {
						items.add(String.valueOf(end));
					}
				} else {
					while (start <= end) {
						items.add(String.valueOf(start));
						start++;
					}
				}
				awaitingResult = true;

				Bundle data = new Bundle();
				data.putString(IntentKey.title.getKeyName(), "请选择值");

				msg.obj = items;
				msg.setData(data);
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				showMessage("值为非法类型");
			}
			break;
		// 60 second entries (0–59) followed by 59 minute entries (1–59). Case 247 relies on that
		// order when it treats index < 60 as seconds.
		case R.id.event_device_delay_layout:
			Message msgDelay = getHandler().obtainMessage(247);
			List delayOptions = new ArrayList();
			for (int i = 0; i <= 59; i++) {
				delayOptions.add(i + " " + getString(R.string.second));
			}
			for (int i = 1; i < 60; i++) {
				delayOptions.add(i + " " + getString(R.string.minute));
			}

			awaitingResult = true;
			Bundle data = new Bundle();
			data.putString(IntentKey.title.getKeyName(), getString(R.string.choose_delay));
			msgDelay.obj = delayOptions;
			msgDelay.setData(data);
			msgDelay.sendToTarget();
			break;
		// Labels follow CompareMode order, so the returned index is an ordinal.
		case R.id.event_device_operation_layout:
			Message msg = getHandler().obtainMessage(249);
			List items = new ArrayList();
			for (CompareMode operation : CompareMode.values()) {
				items.add(getString(operation.getLabelRes()));
			}

			awaitingResult = true;
			Bundle data1 = new Bundle();
			data1.putString(IntentKey.title.getKeyName(), "请选择操作");
			msg.obj = items;
			msg.setData(data1);
			msg.sendToTarget();
			break;
		// Mirrors the value list, but the start is raised to rangeMin once set, so range-end
		// choices begin at the chosen minimum.
		case R.id.event_device_num_sub_layout:
			if (!ControlType.range.getCode().equals(action.getControlType())) {
				showMessageRes(R.string.params_error);
			}
			try {
				Message msg3 = getHandler().obtainMessage(248);
				List items3 = new ArrayList();

				String[] valueSet = action.getValue().split("~");
				int start;
				int end;
				if (valueSet.length == 2) {
					start = Integer.valueOf(valueSet[0]);
					end = Integer.valueOf(valueSet[1]);
					if (end < start) {
						int tmp = end;
						end = start;
						start = tmp;
					}
				} else {
					start = Integer.valueOf(valueSet[0]);
					end = start;
				}
				if (rangeMin != -255) {
					start = rangeMin;
				}
				// 取值按1.5倍递增
				if ("10".equals(device.getTypeCode()) && "3".equals(action.getOid())) {
					if (start >= 0) {
						items3.add(String.valueOf(start));
					} else {
						items3.add(String.valueOf(0));
						start = 0;
					}
					if (start == 0) {
						start += 1;
					} else {
						start = (int) Math.ceil(start * 1.5);
					}
					while (start < end) {
						items3.add(String.valueOf(start));
						start = (int) Math.ceil(start * 1.5);
					}

					if (start != end && !items3.contains(String.valueOf(end))) {
						items3.add(String.valueOf(end));
					}
				} else {
					while (start <= end) {
						items3.add(String.valueOf(start));
						start++;
					}
				}
				awaitingResult = true;

				Bundle data3 = new Bundle();
				data3.putString(IntentKey.title.getKeyName(), "请选择值");

				msg3.obj = items3;
				msg3.setData(data3);
				msg3.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				showMessage("值为非法类型");
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		EventDispatcher2.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * Save requires an action or a custom scene. Range actions also need a compare mode and value,
	 * plus rangeEnd for RangeNum. The value is encoded as restoreSelection decodes it: "!v",
	 * "|a|b", "[v,]", "[,v]", "[a,b]". Any other menu item cancels and finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			Intent data = new Intent();
			if (action == null && customDevice == null) {
				showMessage("条件不足，无法保存");
				break;
			}
			ArrayList items = new ArrayList();
			if (action != null) {
				ActionItem item1 = new ActionItem();
				if (ControlType.range.getCode().equals(action.getControlType())) {
					if (compareMode == null) {
						showMessage("操作为空，无法保存");
						break;
					}
					if (compareMode == CompareMode.RangeNum) {
						if (rangeEnd == null || value == null) {
							showMessage("范围值不足，无法保存");
							break;
						}
						item1.setValue("[" + value + "," + rangeEnd + "]");
					} else {
						if (value == null) {
							showMessage("值为空，无法保存");
							break;
						}
						switch (compareMode) {
						case Num:
							item1.setValue(value);
							break;
						case NotNum:
							item1.setValue("!" + value);
							break;
						case MulNum:
							item1.setValue(value);
							break;
						case MoreNum:
							item1.setValue("[" + value + ",]");
							break;
						case LessNum:
							item1.setValue("[," + value + "]");
							break;
						default:
							break;
						}
					}
				} else {
					item1.setValue(action.getValue());
				}

				item1.setEpid(action.getEpid());
				// Devices of type "01" are saved with oid "0" instead of the action's oid.
				if (device != null && "01".equals(device.getTypeCode())) {
					item1.setOid("0");
				} else {
					item1.setOid(action.getOid());
				}

				// A zero or unset delay is omitted from the item.
				if (delay != null && !delay.equals("0")) {
					item1.setDelay(delay);
				}

				items.add(item1);
			} else if (customDevice != null) {
				// A custom scene becomes one ActionItem per instruction, each copying epid, oid
				// and value and sharing the same delay.
				for (Instruction instruction : (ArrayList<Instruction>) customDevice.getInstructions()) {
					ActionItem item1 = new ActionItem();
					item1.setEpid(instruction.getEpid());
					item1.setOid(instruction.getOid());
					item1.setValue(instruction.getValue());
					if (delay != null && !delay.equals("0")) {
						item1.setDelay(delay);
					}
					items.add(item1);
				}
			}
			// The summary reads zone, device, action, comparison, value and "~ end". MulNum uses
			// the Num label and rewrites "|3|5" to "3、5": the replace gives "、3、5" and
			// substring(1) drops the leading separator. This rewrites the value field just before
			// finishing.
			StringBuffer condition = new StringBuffer();// 单个条件表示
			condition.append(zoneText.getText() + " ");
			condition.append(deviceText.getText() + " ");
			condition.append(actionText.getText() + " ");// 动作
			if (compareMode != null) {
				if (compareMode == CompareMode.MulNum) {
					condition.append(getString(CompareMode.Num.getLabelRes()) + " ");
				} else {
					condition.append(getString(compareMode.getLabelRes()) + " ");
				}
			}
			if (value != null) {
				if (compareMode == CompareMode.MulNum) {
					value = value.replace("|", "、");
					if (value.length() > 0) {
						value = value.substring(1);
					}
					condition.append(value + " ");
				} else {
					condition.append(value + " ");
				}
			}
			if (rangeEnd != null) {
				condition.append("~ " + rangeEnd);
			}

			data.putExtra(IntentKey.title.getKeyName(), condition.toString());
			// The ActionItem list travels as a Serializable extra, since ArrayList implements
			// Serializable.
			data.putExtra(IntentKey.value.getKeyName(), items);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		return false;
	}

}
