/*
 * Lets the user build one linkage action by picking, in order, an area, a device type, a device or
 * custom scene, an action and, for ranged actions, an operation and value, plus an optional delay;
 * saving returns ActionItem entries and a summary title. Each picker step sets resultPending and
 * posts a handler message whose what code doubles as the request code. handleMessage then opens
 * BottomListSelector, and onActivityResult stores the chosen row, clears later levels and chains
 * to the next step. Service callbacks fill the parallel id lists that those rows index into.
 * restoreState parses a previous action from the intent back into the same fields.
 */
package com.sn.shome.app.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.app.activity.BottomListSelector;
import com.sn.shome.app.activity.study.SimpleAirConditioner;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.elem.Command;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.Alarm;
import com.sn.shome.lib.data.model.Area;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.ControlTypes.ControlType;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.Instruction;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.data.model.SceneSet;
import com.sn.shome.lib.data.model.Zone;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the service listener interfaces so the list callbacks below reach this screen once
 * onHide registers it with EventDispatcher2; onDestroy unregisters it.
 */
public class EventDeviceAddActivity extends BaseActivity implements
		View.OnClickListener, SmartCallbacks.TimerListener,
		SmartCallbacks.GroupListener, SmartCallbacks.GroupListListener,
		SmartCallbacks.SettingListener, SmartCallbacks.AlarmListener {

	/**
	 * Rows the user taps to open pickers, and the rows that are shown or hidden as steps become
	 * relevant.
	 */
	private LinearLayout zoneLayout, typeLayout, deviceLayout, actionLayout,
			numLayout, numSetLayout, numSubLayout, operationSetLayout,
			numSetSubLayout, operationLayout, delayLayout, delaySetLayout;
	private TextView zoneText, typeText, deviceText, actionText, numText,
			numSubText, numTitle, operationText, delayText;

	/**
	 * Event kind from the intent, 238 when absent. 239 means the device comes fixed in the intent.
	 * 237 is the only kind that keeps the delay row, and it skips the operation picker.
	 */
	private int eventType = -1;
	/**
	 * Chosen device; source of the action entries and of the etype and ctype checks that pick
	 * alarm, lamp and range handling.
	 */
	private Element deviceRecord;
	/**
	 * deviceType is an etype code, or "ZDY", which switches the device list to the area's custom
	 * scenes.
	 */
	private String areaId, deviceType;
	/**
	 * -255 means unset. Once set, rangeMax caps the upper bound of value lists, and rangeMin
	 * becomes the lower bound of the range-end list.
	 */
	private int rangeMin = -255, rangeMax = -255;
	/**
	 * Stays null until chosen; save rejects a range entry while it is null.
	 */
	private ValueOperation operation = null;
	/**
	 * Rows chosen in multi-select mode. clearByLevel sets this to null, and only a 250 result puts
	 * a new list back.
	 */
	private ArrayList<Integer> multiValues = new ArrayList<Integer>();
	/**
	 * value is the encoded value string that save writes. delay is a millisecond string, e.g.
	 * "120000" for 2 minutes.
	 */
	private String rangeEnd, value, delay;
	// 请求索引参数
	private List<String> areaIds = null, deviceTypes = null;
	/**
	 * Same order as the rows in the device picker, so onActivityResult 253 can index it directly.
	 */
	private List<Element> deviceElements = null;
	/**
	 * Custom scenes listed when deviceType is "ZDY"; indexed by the device picker row.
	 */
	private List<Scene> customActions = null;
	/**
	 * Action candidates; after showActionOptions this holds only the listed entries, so each
	 * picker row maps straight to an entry.
	 */
	private List<DeviceItem> entries = null;
	// 历史设置参数
	private int areaIndex = -1, typeIndex = -1, deviceIndex = -1,
			actionIndex = -1;
	/**
	 * Raw command of a learned air conditioner, passed to SimpleAirConditioner so it opens on the
	 * current choice.
	 */
	private String acValue = null;
	/**
	 * Rows of earlier picks, sent to the selector as the row to preselect. delaySeconds holds the
	 * delay list row, not a count of seconds.
	 */
	private int valueIndex = -1, operationIndex = -1, rangeMinIndex = -1,
			delaySeconds = -1;
	/**
	 * Set by every request or show step and consumed by handleMessage, so a callback opens a
	 * selector only when the user asked for one.
	 */
	private boolean resultPending = false;
	private Scene customAction;
	private DeviceItem selectedEntry;
	/**
	 * Describe an existing action to restore; rawValue keeps its stored encoding until
	 * restoreState parses it.
	 */
	private String epId = null, objectId = null, rawValue = null;
	/**
	 * Scene items of a Cmd7 lamp's type "3" entry; value picker rows map into this list to get the
	 * scene id that is saved.
	 */
	private List<ProjectInfo> sceneItems = null;
	/**
	 * Value of the alarm device's type code "7" item: "1" selects partition actions and "2"
	 * selects zone actions.
	 */
	private String alarmType = null;
	/**
	 * Area or Zone objects kept in step with the alarm value picker rows.
	 */
	private List<Object> alarmItems = new ArrayList<Object>();

	/**
	 * Resets the given level and every later one: the cases have no break, so control falls
	 * through. For example, clearByLevel(1) after a new type pick clears device, action, operation
	 * and value but keeps the area. Level 0 is type, 1 device, 2 action, 3 operation, 4 value and
	 * range.
	 */
	private void clearByLevel(int pos) {
		switch (pos) {
		case 0:
			typeText.setText("");
			deviceType = null;
		case 1:
			deviceText.setText("");
			deviceIndex = -1;
			deviceRecord = null;
			selectedEntry = null;
			customAction = null;
		case 2:
			actionText.setText("");
			actionIndex = -1;
		case 3:
			operation = null;
			numText.setText("");
			operationIndex = -1;
			operationText.setText("");
			// Hides the value and operation rows until a newly picked action shows them again.
			numSetLayout.setVisibility(View.GONE);
			operationSetLayout.setVisibility(View.GONE);
		case 4:
			rangeMin = -255;
			rangeMax = -255;
			multiValues = null;
			rangeEnd = null;
			value = null;
			valueIndex = -1;
			rangeMinIndex = -1;
			numText.setText("");
			numSubText.setText("");
			numSetSubLayout.setVisibility(View.GONE);
			numTitle.setText(getString(R.string.event_num));
			break;
		}
	}

	/**
	 * Fills the screen from an existing action (epId, objectId, rawValue, delay). When no oid and
	 * value were given, it starts the first picker instead.
	 */
	private void restoreState() {
		int index = 0;
		String itemTitle = null, itemName = null;
		switch (eventType) {
		// 237 and 238 load the device by epId and fill the area, type and name labels, then fall
		// through into the 239 branch. That branch also serves a device passed directly in the
		// intent.
		case 237:
		case 238:
			if (epId != null) {
				deviceRecord = SmartHomeManager.getInstance(getApplicationContext()).getElemById(null, epId);
				areaId = deviceRecord.getRemark();
				zoneText.setText(smartService.getAreaName(userName, userKey,
						areaId));
				deviceType = deviceRecord.getEtype();
				typeText.setText(IconResolver.getElemTypeName(
						getApplicationContext(), deviceType));
				deviceText
						.setText(deviceRecord.getNick() != null ? deviceRecord
								.getNick() : deviceRecord.getName());
				if (delay != null) {
					// Stored delay is in milliseconds. Above 59000 it is shown in whole minutes
					// (120000 gives "2 minute"); otherwise in seconds (30000 gives "30 second").
					int time = Integer.valueOf(delay);
					if (time > 59000) {
						delayText.setText(time / 60 / 1000 + " "
								+ getString(R.string.minute));
						delaySeconds = time / 60 / 1000;
					} else {
						delayText.setText(time / 1000 + " "
								+ getString(R.string.second));
						delaySeconds = time / 1000;
					}
				}
			}
		case 239:
			if (deviceRecord != null
					&& ElemType.Alarm.getCode()
							.equals(deviceRecord.getEtype())) {
				Alarm alarm;
				for (DeviceItem deviceItem : (ArrayList<DeviceItem>) deviceRecord
						.getItems()) {
					// The type code "7" item's value is the alarm mode used below and in
					// showValueOptions.
					if ("7".equals(deviceItem.getTypeCode())) {
						alarmType = deviceItem.getValue();
						break;
					}
				}
				if (objectId != null && rawValue != null) {
					// An alarm action is rebuilt as a bare entry holding epid, oid and value, the
					// same shape onActivityResult 251 and 250 create.
					selectedEntry = new DeviceItem();
					selectedEntry.setEpid(deviceRecord.getEpid());
					selectedEntry.setTypeCode(objectId);
					selectedEntry.setValue(rawValue);
					value = rawValue;
					alarm = smartService.findAlarm(userName, deviceRecord
							.getEpid());
					// oids "1" and "2" hold an area id; rows are counted until a match. With no
					// match, valueIndex ends equal to the area count.
					if (objectId.equals("1")) {
						actionIndex = 0;
						for (Area area : (List<Area>) alarm.getAreas()) {
							if (rawValue.equals(area.getId())) {
								itemTitle = getString(R.string.defence_partition);
								itemName = area.getName();
								break;
							}
							index += 1;
						}
						valueIndex = index;
					} else if (objectId.equals("2")) {
						actionIndex = 1;
						for (Area area : (List<Area>) alarm.getAreas()) {
							if (rawValue.equals(area.getId())) {
								itemTitle = getString(R.string.undefence_partition);
								itemName = area.getName();
								break;
							}
							index += 1;
						}
						valueIndex = index;
					} else if (objectId.equals("3")) {
						actionIndex = 2;
						// oid "3" stores hex partition digits followed by two hex zone digits,
						// written out in decimal. For example 258 gives "102", whose last two
						// digits "02" give zone id 2. Padding to three digits keeps substring in
						// range for small values.
						String hexStr = Integer.toHexString(Integer
								.valueOf(rawValue));
						while (hexStr.length() < 3) {
							hexStr = "0" + hexStr;
						}
						final String zoneId = ""
								+ Integer.valueOf(hexStr.substring(
										hexStr.length() - 2, hexStr.length()),
										16);
						for (Zone zone : (List<Zone>) alarm.getZones()) {
							if (zoneId.equals(zone.getId())) {
								itemTitle = getString(R.string.defence_alarm);
								itemName = zone.getName();
								break;
							}
							index += 1;
						}
						valueIndex = index;
					} else if (objectId.equals("8")) {
						// oid "8" values look like "01 01 0a", as built in onActivityResult 250.
						// The last two hex characters give the zone id (0a gives 10). A leading
						// "01" restores action row 0 and "02" restores row 1.
						final String zoneId = ""
								+ Integer.valueOf(
										rawValue.substring(rawValue.length() - 2,
												rawValue.length()), 16);
						if (rawValue.startsWith("01")) {
							actionIndex = 0;
							itemTitle = getString(R.string.defence_zone);
						} else if (rawValue.startsWith("02")) {
							actionIndex = 1;
							itemTitle = getString(R.string.undefence_zone);
						}
						for (Zone zone : (List<Zone>) alarm.getZones()) {
							if (zoneId.equals(zone.getId())) {
								itemName = zone.getName();
								break;
							}
							index += 1;
						}
						valueIndex = index;
					}
					actionText.setText(itemTitle);
					numText.setText(itemName);
					numSetLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (objectId != null && rawValue != null) {
					// A learned air conditioner command stored under oid 255 is kept in acValue so
					// showActionOptions can pass it on.
					if (ElemType.AirConditioner.getCode().equals(
							deviceRecord.getEtype()) && objectId.equals("255")) {
						acValue = rawValue;
						actionText.setText(R.string.cmd_maku_show);
					}
					entries = deviceRecord.getItems();
					selectedEntry = null;
					index = 0;
					// oid "0" matches any entry, because save writes "0" for etype "01". For range
					// entries the first type code match wins. For fixed entries the stored value
					// must also equal the entry's value, since several entries can share a type
					// code. With no match, index equals the size and nothing is restored.
					for (DeviceItem entry : entries) {
						if (objectId.equals("0")
								|| objectId.equals(entry.getTypeCode())) {
							if (entry.getDtype().equals(
									ControlType.range.getCode())) {
								selectedEntry = entry;
							} else {
								if (rawValue.equals(entry.getValue())) {
									selectedEntry = entry;
								} else {
									// This increment plus continue replaces the trailing one, so
									// each skipped entry is counted once.
									index++;
									continue;
								}
							}
							break;
						}
						index += 1;
					}
					if (index < entries.size()) {
						actionIndex = index;
						actionText
								.setText(selectedEntry.getNickname() == null ? selectedEntry
										.getName() : selectedEntry.getNickname());
						if (selectedEntry.getDtype().equals(
								ControlType.range.getCode())) {
							operationSetLayout.setVisibility(View.VISIBLE);
							numSetLayout.setVisibility(View.VISIBLE);
							// Rebuilds the same number list that showValueOptions shows, so
							// valueIndex points at the row of the stored value.
							try {
								List<String> numbers = new ArrayList<String>();
								String[] arr = selectedEntry.getValue()
										.split("~");
								int min, max;
								// Bounds may come in either order: "10~0" and "0~10" both give min
								// 0 and max 10. A single number gives one row.
								if (arr.length == 2) {
									max = Integer.valueOf(arr[0]);
									min = Integer.valueOf(arr[1]);
									if (min >= max) {
										int temp = min;
										min = max;
										max = temp;
									}
								} else {
									max = min = Integer.valueOf(arr[0]);
								}
								if (rangeMax != -255) {
									max = rangeMax;
								}

								// Etype "10" type "3" grows by 1.5 times, rounded up, starting
								// from 1. With min 0 and max 10 the list is 0,1,2,3,5,8,10; max is
								// appended when the last step overshoots it.
								if ("10".equals(deviceRecord.getEtype())
										&& "3".equals(selectedEntry
												.getTypeCode())) {
									if (min >= 0) {
										numbers.add(String.valueOf(min));
									} else {
										numbers.add(String.valueOf(0));
										min = 0;
									}
									if (min == 0) {
										min = min + 1;
									} else {
										min = (int) Math.ceil(1.5 * min);
									}
									while (min < max) {
										numbers.add(String.valueOf(min));
										min = (int) Math.ceil(1.5 * min);
									}
									if (min != max)
										numbers.add(String.valueOf(max));
								} else {
									for (int i = min; i <= max; i++) {
										numbers.add(String.valueOf(i));
									}
								}
								// The prefix encodes the operation the way save writes it: "!v"
								// not equal, "|a|b" multiple, "[a,]" more, "[,b]" less, "[a,b]"
								// range, and a plain value for equality. operationIndex is set to
								// the matching enum ordinal.
								int valIndex = 0;
								if (rawValue.startsWith("!")) {
									operationIndex = 1;
									operation = ValueOperation.NotNum;
									rawValue = rawValue.replace("!", "");
									value = new String(rawValue);
									operationText.setText(operation
											.getLabelResId());
									numText.setText(rawValue);
									for (String val : numbers) {
										if (rawValue.equals(val)) {
											valueIndex = valIndex;
											break;
										}
										valIndex += 1;
									}
								} else if (rawValue.startsWith("|")) {
									operationIndex = 2;
									value = new String(rawValue);
									operation = ValueOperation.MulNum;
									operationText.setText(operation
											.getLabelResId());
									numText.setText(rawValue);
									// Splitting "|1|3" on the bar yields a leading empty piece,
									// which is skipped.
									String[] itemsArr = rawValue.split("\\|");
									for (String itemId : itemsArr) {
										if (itemId.trim().length() > 0) {
											multiValues
													.add(Integer.valueOf(itemId));
										}
									}
								} else if (rawValue.startsWith("[")) {
									// "[,5]" splits into "[" and "5]" and restores less than 5.
									// "[3,]" splits into "[3" and "]" and restores more than 3.
									// "[3,7]" restores a range. A single piece restores nothing.
									String[] itemsArr = rawValue.split(",");
									if (itemsArr.length > 1) {
										if (itemsArr[0].replace("[", "")
												.length() == 0) {
											operationIndex = 4;
											operation = ValueOperation.LessNum;
											operationText.setText(operation
													.getLabelResId());
											value = itemsArr[1].replace("]",
													"");
											numText.setText(value);
											for (String val : numbers) {
												if (value.equals(val)) {
													valueIndex = valIndex;
													break;
												}
												valIndex += 1;
											}
										} else if (itemsArr[1]
												.replace("]", "").length() == 0) {
											operationIndex = 3;
											operation = ValueOperation.MoreNum;
											operationText.setText(operation
													.getLabelResId());
											value = itemsArr[0].replace("[", "");
											numText.setText(value);
											for (String val : numbers) {
												if (value.equals(val)) {
													valueIndex = valIndex;
													break;
												}
												valIndex += 1;
											}
										} else {
											// A range restores both rangeMin and rangeMax, so
											// later pickers respect the pair. rangeMinIndex
											// receives the row of the range end, which
											// handleMessage preselects for request 248.
											operationIndex = 5;
											numSetSubLayout
													.setVisibility(View.VISIBLE);
											numTitle.setText(getString(R.string.event_min));
											operation = ValueOperation.RangeNum;
											operationText.setText(operation
													.getLabelResId());
											value = itemsArr[0]
													.replace("[", "");
											numText.setText(value);
											rangeMin = Integer.valueOf(value);
											valIndex = 0;
											for (; valIndex < numbers.size(); valIndex++) {
												if (value.equals(numbers
														.get(valIndex))) {
													valueIndex = valIndex;
													break;
												}
											}
											valIndex = 0;
											rangeEnd = itemsArr[1].replace(
													"]", "");
											rangeMax = Integer.valueOf(rangeEnd);
											numSubText.setText(rangeEnd);
											for (String val : numbers) {
												if (rangeEnd.equals(val)) {
													rangeMinIndex = valIndex;
													break;
												}
												valIndex += 1;
											}
										}
									}
								} else {
									operationIndex = 0;
									value = new String(rawValue);
									operation = ValueOperation.Num;
									operationText.setText(operation
											.getLabelResId());
									numText.setText(rawValue);
									for (String val : numbers) {
										if (rawValue.equals(val)) {
											valueIndex = valIndex;
											break;
										}
										valIndex += 1;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Only 237 keeps the delay row. It hides the operation row because a 237 range action
		// always uses equality (see onActivityResult 251).
		if (237 != eventType) {
			delaySetLayout.setVisibility(View.GONE);
		} else {
			operationSetLayout.setVisibility(View.GONE);
		}
		// For a new action, 239 already has its device and opens the action list; other kinds
		// start at the area list.
		if (objectId == null && rawValue == null) {
			if (eventType == 239) {
				showActionOptions();
			} else {
				requestZones();
			}
		}
	}

	/**
	 * Asks the service for the areas; resultPending lets the resulting callback message open the
	 * selector.
	 */
	private void requestZones() {
		smartService.requestZoneList(userName, userKey);
		resultPending = true;
	}

	/**
	 * Without a chosen area, tapping the type row asks for the area list instead.
	 */
	private void requestDeviceTypes() {
		if (areaId == null) {
			smartService.requestAreaList(userName, userKey);
			resultPending = true;
		} else {
			smartService.requestAreaTypes(userName, userKey,
					this.areaId);
			resultPending = true;
		}
	}

	/**
	 * Does nothing unless both area and type are set. "ZDY" requests the area's custom scenes; any
	 * other type requests that area's elements of the type.
	 */
	private void requestDevices() {
		if (deviceType != null && areaId != null) {
			if (deviceType.equals("ZDY")) {
				smartService.requestDeviceScenes(userName, userKey, this.areaId, null);
				resultPending = true;
			} else {
				smartService.requestElemList(userName, userKey, this.areaId, deviceType, true);
				resultPending = true;
			}
		}
	}

	// 请求显示动作选项
	private void showActionOptions() {
		// Learned air conditioners hand the action choice to SimpleAirConditioner under request
		// 235 and return early. Their result is a raw command, not a list row.
		if (deviceRecord != null) {
			// 学习型空调使用简易空调界面选择动作
			if (ElemType.AirConditioner.getCode().equals(deviceRecord.getEtype())
					&& "1".equals(deviceRecord.getStudyType())) {
				// The stored command is preloaded with its spaces removed. If no device ref is
				// found, the normal action list is shown.
				DeviceRef airRecord = smartService.findDeviceRef(deviceRecord.getEpid());
				if (acValue != null && airRecord != null) {
					airRecord.setCmd(acValue.replace(" ", ""));
				}
				if (airRecord != null) {
					Intent intent = new Intent(getApplicationContext(), SimpleAirConditioner.class);
					intent.putExtra(IntentKey.epid.getKeyName(), deviceRecord.getEpid());
					intent.putExtra(IntentKey.record.getKeyName(), airRecord);
					intent.putExtra(IntentKey.airType.getKeyName(),
							SimpleAirConditioner.linkageType.getCode());
					intent.putExtra(IntentKey.areaId.getKeyName(),
							deviceRecord.getRemark());
					intent.putExtra(IntentKey.type.getKeyName(), deviceRecord.getEtype());
					intent.putExtra(
							IntentKey.title.getKeyName(),
							deviceRecord.getNick() != null ? deviceRecord.getNick() : deviceRecord
									.getName());
					startActivityForResult(intent, 235);
					return;
				}
			}
			// entries is replaced below by the filtered actions, so the selector row index maps to
			// entries directly.
			entries = deviceRecord.getItems();
			String title;
			Message msg = getHandler().obtainMessage(251);
			Bundle data = null;
			List<String> items = new ArrayList<String>();
			List<DeviceItem> actions = null;
			if (entries != null) {
				actions = new ArrayList<DeviceItem>();
				for (DeviceItem entry : entries) {
					// For event 238, smart locks drop type codes 1 to 4 and wireless APs drop 11
					// to 16.
					if (ElemType.SmartLock.getCode()
							.equals(deviceRecord.getEtype())) {
						if (238 == eventType
								&& ("1".equals(entry.getTypeCode())
										|| "2".equals(entry.getTypeCode())
										|| "3".equals(entry.getTypeCode()) || "4"
										.equals(entry.getTypeCode()))) {
							continue;
						}
					} else if (ElemType.WirelessAP.getCode().equals(deviceRecord.getEtype())) {
						if (238 == eventType
								&& ("11".equals(entry.getTypeCode())
										|| "12".equals(entry.getTypeCode())
										|| "13".equals(entry.getTypeCode())
										|| "14".equals(entry.getTypeCode())
										|| "15".equals(entry.getTypeCode()) || "16"
										.equals(entry.getTypeCode()))) {
							continue;
						}
					} else if (ElemType.Alarm.getCode().equals(deviceRecord.getEtype())) {
						if ("7".equals(entry.getTypeCode())) {
							alarmType = entry.getValue();
							actions.add(entry);
							if ("1".equals(alarmType)) {
								items.add(getString(R.string.defence_partition));
								items.add(getString(R.string.undefence_partition));
							} else if ("2".equals(alarmType)) {
								items.add(getString(R.string.defence_zone));
								items.add(getString(R.string.undefence_zone));
							}

							if (238 == eventType) {
								items.add(getString(R.string.defence_alarm));
							}
							break;
						} else {
							continue;
						}
					}
					if (entry.getNickname() != null) {
						items.add(entry.getNickname());
					} else {
						items.add(entry.getName());
					}
					actions.add(entry);
				}
				entries = actions;
			}
			resultPending = true;
			title = getString(R.string.linakge_action_text);
			data = new Bundle();
			data.putString(IntentKey.title.getKeyName(), title);
			msg.obj = items;
			msg.setData(data);
			msg.sendToTarget();
		} else if (customAction == null) {
			showMessage(getString(R.string.linkage_device_text));
		}
	}

	// 显示操作选项
	private void showOperationOptions() {
		String title;
		Message msg = getHandler().obtainMessage(249);
		Bundle data = null;
		List<String> items = new ArrayList<String>();
		// Labels follow ValueOperation order, so the picked row is the enum ordinal used in
		// onActivityResult 249.
		for (ValueOperation operation : ValueOperation.values()) {
			items.add(getString(operation.getLabelResId()));
		}
		resultPending = true;
		title = getString(R.string.linkage_operation_text);
		data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	// 请求显示值选项
	private void showValueOptions() {
		String title;
		Message msg = getHandler().obtainMessage(250);
		Bundle data = null;
		List<String> items = new ArrayList<String>();
		try {
			// 设置报警值
			if (ElemType.Alarm.getCode().equals(deviceRecord.getEtype())) {
				Alarm alarm = smartService.findAlarm(userName, deviceRecord
						.getEpid());
				// alarmItems is rebuilt in step with the labels so onActivityResult 250 can fetch
				// the picked Area or Zone by row. Partition mode lists zones for action row 2 and
				// areas otherwise. Zone mode lists the zones of every area.
				alarmItems.clear();
				if ("1".equals(alarmType)) {
					if (actionIndex == 2) {
						for (Zone zone : (List<Zone>) alarm.getZones()) {
							alarmItems.add(zone);
							items.add(zone.getName());
						}
					} else {
						for (Area area : (List<Area>) alarm.getAreas()) {
							alarmItems.add(area);
							items.add(area.getName());
						}
					}
				} else {
					for (Area area : (List<Area>) alarm.getAreas()) {
						for (Zone zone : (List<Zone>) area.getZones()) {
							alarmItems.add(zone);
							items.add(zone.getName());
						}
					}
				}
			}
			// 设置范围值
			else if (ControlType.range.getCode().equals(
					selectedEntry.getDtype())) {
				boolean loadSceneItems = false;
				// Cmd7 lamps show names instead of numbers: type "3" uses the device's scene items
				// when any exist, and type "6" uses a fixed list of string resources.
				// onActivityResult 250 turns the row back into a scene id or an index.
				if (Command.Cmd7.getValue().equals(deviceRecord.getCtype())) {
					if ("3".equals(selectedEntry.getTypeCode())) {
						sceneItems = smartService
								.findSceneItems(deviceRecord.getEpid());
						if (sceneItems != null && sceneItems.size() > 0) {
							loadSceneItems = true;
							for (ProjectInfo item : sceneItems) {
								items.add(item.getName());
							}
						}
					} else if ("6".equals(selectedEntry.getTypeCode())) {
						loadSceneItems = true;
						for (int id : CtrlType7Fragment.SCENCE_NAME_LIST) {
							items.add(getString(id));
						}
					}
				}
				if (!loadSceneItems) {
					// 生成范围值列表
					List<String> numbers = new ArrayList<String>();
					String[] arr = selectedEntry.getValue().split("~");
					int min, max;
					if (arr.length == 2) {
						max = Integer.valueOf(arr[0]);
						min = Integer.valueOf(arr[1]);
						if (min >= max) {
							int temp = min;
							min = max;
							max = temp;
						}
					} else {
						max = min = Integer.valueOf(arr[0]);
					}
					// Once a range end is chosen, it caps the list, so values stop at that end.
					if (rangeMax != -255) {
						max = rangeMax;
					}
					// 类型10的3号指令按1.5倍递增
					if ("10".equals(deviceRecord.getEtype())
							&& "3".equals(selectedEntry.getTypeCode())) {
						if (min >= 0) {
							numbers.add(String.valueOf(min));
						} else {
							numbers.add(String.valueOf(0));
							min = 0;
						}

						if (min == 0) {
							min = min + 1;
						} else {
							min = (int) Math.ceil(1.5 * min);
						}
						while (min < max) {
							numbers.add(String.valueOf(min));
							min = (int) Math.ceil(1.5 * min);
						}
						if (min != max)
							numbers.add(String.valueOf(max));
					} else {
						for (int i = min; i <= max; i++) {
							numbers.add(String.valueOf(i));
						}
					}
					// A non-range, non-alarm entry gets an empty list.
					items = numbers;
				}
			}
			resultPending = true;
			title = getString(R.string.linkage_value_text);
			data = new Bundle();
			data.putString(IntentKey.title.getKeyName(), title);
			msg.obj = items;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			showMessageRes(R.string.value_undefine);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int tag, index = -1;
		Intent intent = new Intent(getApplicationContext(),
				BottomListSelector.class);
		List<String> items = (ArrayList<String>) msg.obj;
		String title;
		Bundle data = msg.getData();
		tag = msg.what;
		title = data.getString(IntentKey.title.getKeyName());
		intent.putStringArrayListExtra(IntentKey.value.getKeyName(),
				(ArrayList<String>) items);
		switch (tag) {
		case 250:
			index = valueIndex;
			// In multiple mode the selector gets type 254 and the current selections, which
			// switches it to multi-select.
			if (operation != null && operation == ValueOperation.MulNum) {
				intent.putExtra(IntentKey.type.getKeyName(), 254);
				intent.putExtra(IntentKey.record.getKeyName(), multiValues);
			}
			break;
		case 251:
			index = actionIndex;
			break;
		case 254:
			index = typeIndex;
			break;
		case 255:
			index = areaIndex;
			break;
		case 249:
			index = operationIndex;
			break;
		case 248:
			index = rangeMinIndex;
			break;
		case 252:
		case 253:
			index = deviceIndex;
			break;
		}
		// Opens only while a request is pending and clears the flag, so one request opens at most
		// one selector. -1 means no earlier pick and is not sent.
		if (resultPending) {
			resultPending = false;
			intent.putExtra(IntentKey.title.getKeyName(), title);
			if (index != -1)
				intent.putExtra(IntentKey.id.getKeyName(), index);
			startActivityForResult(intent, tag);
		}
	}

	@Override
	public void onAlarmList(String title, String iconName, String epid,
			String etype, List rawElements) {
		List<Element> elements = rawElements;
		List<Element> devices = new ArrayList<Element>();
		for (Element device : elements) {
			if (237 == eventType) {
				if (ElemType.SmartLock.getCode().equals(device.getEtype())) {
					continue;
				} else if (ElemType.Sensor.getCode().equals(device.getEtype())) {
					if (Command.Cmd22.getValue().equals(device.getCtype())
							&& Command.Cmd25.getValue().equals(device.getCtype())) {
						continue;
					}
				}
			}
			if (!device.isReactorEps())
				continue;
			else {
				devices.add(device);
			}
		}
		deviceElements = devices;
		List<String> items = new ArrayList<String>();
		title = getString(R.string.linkage_device_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		for (Element device : deviceElements) {
			if (device != null) {
				if (device.getNick() != null) {
					items.add(device.getNick());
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

	@Override
	public void onAreaEtypeList(String title, String iconName, String epId,
			List rawTypes) {
		// Keeps the raw type codes as deviceTypes for onActivityResult 254 and posts their display
		// names.
		List<String> types = rawTypes;
		deviceTypes = types;
		List<String> items = new ArrayList<String>();
		for (String type : deviceTypes) {
			if (type != null) {
				items.add(IconResolver.getElemTypeName(getApplicationContext(),
						type));
			}
		}
		Message msg = getHandler().obtainMessage(254);
		title = getString(R.string.linkage_devicetype_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void onAreaList(String title, String iconName, List rawAreas) {
		List<AreaDetail> areas = rawAreas;
		areaIds = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		title = getString(R.string.linkage_area_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		for (AreaDetail area : areas) {
			if (area != null) {
				areaIds.add(area.getId());
				if (area.getNick() != null) {
					items.add(area.getNick());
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

	@Override
	public void onTimerList(String title, String iconName, String epid,
			String etype, List rawScenes) {
		// Custom scenes for "ZDY" reuse request 253, so the device row handles them too.
		List<Scene> scenes = rawScenes;
		customActions = scenes;
		List<String> items = new ArrayList<String>();
		title = getString(R.string.linkage_device_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		for (Scene device : scenes) {
			if (device.getNick() != null) {
				items.add(device.getNick());
			} else {
				items.add(device.getName());
			}
		}
		Message msg = getHandler().obtainMessage(253);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void onSettingList(String title, String iconName, String epId,
			List rawAreas) {
		List<AreaDetail> areas = rawAreas;
		areaIds = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		title = getString(R.string.linkage_area_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		for (AreaDetail area : areas) {
			areaIds.add(area.getId());
			if (area != null) {
				if (area.getNick() != null) {
					items.add(area.getNick());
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

	@Override
	public void onSettingListShort(String title, String iconName, List rawTypes) {
		List<String> types = rawTypes;
		deviceTypes = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		for (String type : types) {
			if (type != null && !ElemType.Doorbell.getCode().equals(type)) {
				deviceTypes.add(type);
				items.add(IconResolver.getElemTypeName(getApplicationContext(),
						type));
			}
		}
		Message msg = getHandler().obtainMessage(254);
		title = getString(R.string.linkage_devicetype_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void onGroupList(String title, String iconName, List rawSets) {
		List<SceneSet> sets = rawSets;
		areaIds = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		title = getString(R.string.linkage_area_text);
		Bundle data = new Bundle();
		data.putString(IntentKey.title.getKeyName(), title);
		for (SceneSet set : sets) {
			if (!areaIds.contains(set.getAreaId())) {
				areaIds.add(set.getAreaId());
				String areaName = smartService.getAreaName(userName,
						userKey, set.getAreaId());
				items.add(areaName);
			}
		}
		Message msg = getHandler().obtainMessage(255);
		msg.obj = items;
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public boolean isReady() {
		eventType = getIntent().getIntExtra(IntentKey.type.getKeyName(), 238);
		if (eventType == 239) {
			deviceRecord = (Element) getIntent().getSerializableExtra(
					IntentKey.record.getKeyName());
		}

		if (getIntent().hasExtra(IntentKey.epid.getKeyName())) {
			epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.oid.getKeyName())) {
			objectId = getIntent().getStringExtra(IntentKey.oid.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
			rawValue = getIntent().getStringExtra(IntentKey.value.getKeyName());
		}
		if (getIntent().hasExtra(IntentKey.delay.getKeyName())) {
			delay = getIntent().getStringExtra(IntentKey.delay.getKeyName());
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_device_linkage;
	}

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
		delaySetLayout = (LinearLayout) findViewById(R.id.event_device_delay_set_layout);

		zoneText = (TextView) findViewById(R.id.event_device_zone_text);
		typeText = (TextView) findViewById(R.id.event_device_type_text);
		deviceText = (TextView) findViewById(R.id.event_device_text);
		actionText = (TextView) findViewById(R.id.event_device_action_text);

		numText = (TextView) findViewById(R.id.event_device_num_text);
		numSubText = (TextView) findViewById(R.id.event_device_num_sub_text);
		numTitle = (TextView) findViewById(R.id.event_device_num_title);
		operationText = (TextView) findViewById(R.id.event_device_operation_text);
		delayText = (TextView) findViewById(R.id.event_device_delay_text);

		// Each tappable row routes to onClick, which opens the matching picker.
		zoneLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		deviceLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
		numLayout.setOnClickListener(this);
		operationLayout.setOnClickListener(this);
		numSubLayout.setOnClickListener(this);
		delayLayout.setOnClickListener(this);

		setPageTitle(getResources().getString(R.string.event_add_dev));
		setLogoMode(false);
	}

	@Override
	public void onHide() {
		EventDispatcher2.getInstance().registerListener(this);
		if (deviceRecord != null) {
			zoneLayout.setOnClickListener(null);
			typeLayout.setOnClickListener(null);
			deviceLayout.setOnClickListener(null);
			String zoneName = smartService.getAreaName(userName, userKey,
					deviceRecord.getRemark());
			zoneText.setText(zoneName);
			for (ElemType type : ElemType.values()) {
				if (type.getCode().equals(deviceRecord.getEtype())) {
					typeText.setText(type.getNameRes());
					break;
				}
			}
			deviceText
					.setText(deviceRecord.getNick() != null ? deviceRecord
							.getNick() : deviceRecord.getName());
		}
		try {
			restoreState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index;
		switch (requestCode) {
		// The air conditioner command becomes an entry with oid "255" and the raw command as its
		// value; operation and value are cleared first.
		case 235:
			if (data != null) {
				clearByLevel(3);
				String acCmd = data.getStringExtra(IntentKey.value.getKeyName());
				if (acCmd != null) {
					acValue = acCmd;
					selectedEntry = new DeviceItem();
					selectedEntry.setEpid(deviceRecord.getEpid());
					selectedEntry.setTypeCode("255");
					selectedEntry.setValue(acCmd);
					actionText.setText(data.getStringExtra(IntentKey.title
							.getKeyName()));
				}
			}
			break;
		case 255:
			if (data != null) {
				clearByLevel(0);
				index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				areaIndex = index;
				// The bounds check guards against a stale areaIds; an out-of-range row leaves the
				// area unset.
				if (areaIndex >= 0 && areaIndex < areaIds.size()) {
					areaId = areaIds.get(areaIndex);
					zoneText.setText(data.getStringExtra(IntentKey.title
							.getKeyName()));
					requestDeviceTypes();
				}
			}
			break;
		case 254:
			if (data != null) {
				clearByLevel(1);
				index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				typeIndex = index;
				if (typeIndex >= 0 && typeIndex < deviceTypes.size()) {
					deviceType = deviceTypes.get(typeIndex);
					typeText.setText(data.getStringExtra(IntentKey.title
							.getKeyName()));
					requestDevices();
				}
			}
			break;
		case 253:
			if (data != null) {
				clearByLevel(2);
				index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				deviceIndex = index;
				if (deviceIndex >= 0) {
					// A custom scene carries its own instructions, so only a generic action label
					// is shown.
					if (deviceType.equals("ZDY")) {
						if (deviceIndex < customActions.size()) {
							customAction = customActions.get(deviceIndex);
						}
						actionText
								.setText(R.string.linkage_action_text);
					} else {
						if (deviceIndex < deviceElements.size()) {
							deviceRecord = deviceElements.get(deviceIndex);
							// Cmd7 lamps request their project list as soon as they are chosen.
							if (Command.Cmd7.getValue().equals(deviceRecord.getCtype())) {
								smartService.getCLampPrjList(userName,
										userKey, deviceRecord.getEpid());
							}
						}
					}
					deviceText.setText(data.getStringExtra(IntentKey.title
							.getKeyName()));
					showActionOptions();
				}
			}
			break;
		case 251:
			if (data != null) {
				clearByLevel(3);
				index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				actionIndex = index;
				// Alarm action rows map to oids: row 2 gives "3"; in partition mode row 0 gives
				// "1" and row 1 gives "2"; zone mode gives "8". These are the oids restoreState
				// decodes. The operation is forced to equality and the value list opens.
				if (ElemType.Alarm.getCode().equals(deviceRecord.getEtype()) && index >= 0) {
					DeviceItem entry = entries.get(0);
					selectedEntry = new DeviceItem();
					selectedEntry.setEpid(entry.getEpid());
					actionText.setText(data.getStringExtra(IntentKey.title
							.getKeyName()));
					operationIndex = 0;
					operation = ValueOperation.values()[operationIndex];
					numSetLayout.setVisibility(View.VISIBLE);
					if (index == 2) {
						selectedEntry.setTypeCode("3");
					} else {
						if ("1".equals(alarmType)) {
							if (index == 0) {
								selectedEntry.setTypeCode("1");
							} else if (index == 1) {
								selectedEntry.setTypeCode("2");
							}
						} else {
							selectedEntry.setTypeCode("8");
						}
					}
					showValueOptions();
				} else if (index >= 0 && index < entries.size()) {
					selectedEntry = entries.get(index);
					actionText.setText(data.getStringExtra(IntentKey.title
							.getKeyName()));
					// Range entries pick an operation first unless the event is 237, which is
					// fixed to equality. Non-range entries need no more steps, because save uses
					// the entry's own value.
					if (selectedEntry.getDtype().equals(
							ControlType.range.getCode())) {
						if (237 != eventType) {
							operationSetLayout.setVisibility(View.VISIBLE);
							showOperationOptions();
						} else {
							operationIndex = 0;
							operation = ValueOperation.values()[operationIndex];
							numSetLayout.setVisibility(View.VISIBLE);
							showValueOptions();
						}
					}
				}
			}
			break;
		case 249:
			if (data != null) {
				clearByLevel(4);
				index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				operationIndex = index;
				operation = ValueOperation.values()[operationIndex];
				operationText
						.setText(data.getStringExtra(IntentKey.title.getKeyName()));
				numSetLayout.setVisibility(View.VISIBLE);
				// A range shows the second row and retitles the first as the minimum; the user
				// then taps each row to pick both bounds.
				if (operation == ValueOperation.RangeNum) {
					// 范围选择
					numSetSubLayout.setVisibility(View.VISIBLE);
					numTitle.setText(getString(R.string.event_min));
				} else {
					showValueOptions();
				}
			}
			break;
		case 250:
			if (data != null) {
				// Multi-select returns the list of chosen rows and a joined label.
				if (operation == ValueOperation.MulNum) {
					multiValues = (ArrayList<Integer>) data
							.getSerializableExtra(IntentKey.record.getKeyName());
					value = data.getStringExtra(IntentKey.title.getKeyName());
					numText.setText(value);
				} else {
					valueIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
					value = data.getStringExtra(IntentKey.title.getKeyName());
					numText.setText(value);
					if (operation == ValueOperation.RangeNum) {
						rangeMin = Integer.valueOf(value);
					}
				}
				// Alarm rows are turned into the protocol value stored on the entry; save writes
				// that value because the entry is not a range.
				if (ElemType.Alarm.getCode().equals(deviceRecord.getEtype())) {
					index = data.getIntExtra(IntentKey.value.getKeyName(), 0);
					Object obj = alarmItems.get(index);
					if ("1".equals(alarmType)) {
						if (actionIndex == 2) {
							String partitionId = ((Zone) obj).getDescription();
							String zoneId = ((Zone) obj).getId();
							// Partition-mode alarm rows join the description and a two-digit zone
							// id and read them as hex. For example "1" and "2" give "102", saved
							// as "258"; restoreState reverses this.
							if (zoneId.length() == 1) {
								zoneId = "0" + zoneId;
							}
							value = ""
									+ Integer.valueOf(partitionId + zoneId, 16);
						} else {
							value = ((Area) obj).getId();
						}
					} else if ("2".equals(alarmType)) {
						// Zone mode writes the zone id as two hex digits after "01 01 " to arm or
						// "02 01 " to disarm, e.g. zone 10 gives "01 01 0a".
						String hexStr = Integer.toHexString(Integer
								.valueOf(((Zone) obj).getId()));
						if (actionIndex == 0) {
							if (hexStr.length() == 1) {
								hexStr = "0" + hexStr;
							}
							value = "01 01 " + hexStr;
						} else if (actionIndex == 1) {
							if (hexStr.length() == 1) {
								hexStr = "0" + hexStr;
							}
							value = "02 01 " + hexStr;
						} else if (actionIndex == 2) {
							value = ((Zone) obj).getId();
						}
					}
					selectedEntry.setValue(value);
				}
				// For Cmd7 type "3", value becomes scene ids from sceneItems ("|id|id" in multiple
				// mode). Type "6" saves the row index itself.
				if (Command.Cmd7.getValue().equals(deviceRecord.getCtype())) {
					if ("3".equals(selectedEntry.getTypeCode())) {
						if (operation == ValueOperation.MulNum) {
							StringBuffer buf = new StringBuffer();
							for (int val : multiValues) {
								buf.append("|" + sceneItems.get(val).getId());
							}
							value = buf.toString();
						} else {
							value = "" + sceneItems.get(valueIndex).getId();
						}
					} else if ("6".equals(selectedEntry.getTypeCode())) {
						if (operation == ValueOperation.MulNum) {
							StringBuffer buf = new StringBuffer();
							for (int val : multiValues) {
								buf.append("|" + val);
							}
							value = buf.toString();
						} else {
							value = "" + valueIndex;
						}
					}
				}
			}
			break;
		case 248:
			if (data != null) {
				// The range end also becomes rangeMax, which caps later value lists.
				rangeMinIndex = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				rangeEnd = data.getStringExtra(IntentKey.title.getKeyName());
				numSubText.setText(rangeEnd);
				if (operation == ValueOperation.RangeNum) {
					rangeMax = Integer.valueOf(rangeEnd);
				}
			}
			break;
		case 247:
			if (data != null) {
				// delaySeconds is the picked row: rows below 60 are seconds and later rows are
				// minutes. The number comes from the label's first word, e.g. row 61 "2 minute"
				// gives 120000.
				delaySeconds = data.getIntExtra(IntentKey.value.getKeyName(), 0);
				String title = data.getStringExtra(IntentKey.title.getKeyName());
				try {
					int time = Integer.valueOf(title.split(" ")[0]);
					delay = delaySeconds < 60 ? "" + time * 1000 : ""
							+ time * 60 * 1000;
					delayText.setText(title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while smartService is null.
		if (smartService != null) {
			switch (v.getId()) {
			case R.id.event_device_zone_layout:
				requestZones();
				break;
			case R.id.event_device_type_layout:
				requestDeviceTypes();
				break;
			case R.id.event_device_layout:
				if (deviceType == null || areaId == null) {
					showMessage(getString(R.string.linkage_area_dtype_text));
				} else {
					requestDevices();
				}
				break;
			case R.id.event_device_action_layout:
				showActionOptions();
				break;
			case R.id.event_device_num_layout:
				showValueOptions();
				break;
			case R.id.event_device_delay_layout: {
				String title;
				Bundle data;
				Message msg = getHandler().obtainMessage(247);
				List<String> times = new ArrayList<String>();
				// 60 second rows (0 to 59) then 59 minute rows (1 to 59), 119 in all, matching the
				// split at 60 in onActivityResult 247.
				for (int i = 0; i <= 59; i++) {
					times.add(i + " " + getString(R.string.second));
				}
				for (int i = 1; i < 60; i++) {
					times.add(i + " " + getString(R.string.minute));
				}
				resultPending = true;
				title = getString(R.string.choose_delay);
				data = new Bundle();
				data.putString(IntentKey.title.getKeyName(), title);
				msg.obj = times;
				msg.setData(data);
				msg.sendToTarget();
				break;
			}
			case R.id.event_device_operation_layout:
				showOperationOptions();
				break;
			case R.id.event_device_num_sub_layout:
				// A non-range entry shows params_error, but execution still continues into the
				// list below.
				if (!ControlType.range.getCode().equals(
						selectedEntry.getDtype())) {
					showMessageRes(R.string.params_error);
				}
				try {
					// 生成范围值列表
					Message message = getHandler().obtainMessage(248);
					List<String> newData = new ArrayList<String>();
					String[] items = selectedEntry.getValue().split("~");
					int min, max;
					if (items.length == 2) {
						min = Integer.valueOf(items[0]);
						max = Integer.valueOf(items[1]);
						if (max < min) {
							int temp = min;
							min = max;
							max = temp;
						}
					} else {
						max = min = Integer.valueOf(items[0]);
					}
					// The end list starts at the chosen minimum, e.g. "0~100" with minimum 20
					// lists 20 to 100.
					if (rangeMin != -255) {
						min = rangeMin;
					}
					// 类型10的3号指令按1.5倍递增
					if ("10".equals(deviceRecord.getEtype())
							&& "3".equals(selectedEntry.getTypeCode())) {
						if (min >= 0) {
							newData.add(String.valueOf(min));
						} else {
							newData.add(String.valueOf(0));
							min = 0;
						}

						if (min == 0) {
							min = min + 1;
						} else {
							min = (int) Math.ceil(1.5 * min);
						}
						while (min < max) {
							newData.add(String.valueOf(min));
							min = (int) Math.ceil(1.5 * min);
						}
						if (min != max)
							newData.add(String.valueOf(max));
					} else {
						for (int i = min; i <= max; i++) {
							newData.add(String.valueOf(i));
						}
					}
					resultPending = true;
					String title = getString(R.string.linkage_value_text);
					Bundle bundle = new Bundle();
					bundle.putString(IntentKey.title.getKeyName(), title);
					message.obj = newData;
					message.setData(bundle);
					message.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					showMessageRes(R.string.value_undefine);
				}
				break;
			}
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			Intent event = new Intent();
			if (selectedEntry != null || customAction != null) {
				ArrayList<ActionItem> items = new ArrayList<ActionItem>();
				if (selectedEntry != null) {
					ActionItem actionItem = new ActionItem();
					if (ControlType.range.getCode().equals(
							selectedEntry.getDtype())) {
						// This break leaves the outer switch before setResult, so the screen stays
						// open showing the error; breaks in the inner switch below only leave that
						// switch.
						if (operation == null) {
							showMessage(getString(R.string.linkage_error_operation_null));
							break;
						} else if (operation == ValueOperation.RangeNum) {
							if (rangeEnd != null && value != null) {
								actionItem.setValue("[" + value + "," + rangeEnd
										+ "]");
							} else {
								showMessage(getString(R.string.linkage_error_range_illegal));
								break;
							}
						} else if (value != null) {
							switch (operation) {
							case Num:
								actionItem.setValue(value);
								break;
							case NotNum:
								actionItem.setValue("!" + value);
								break;
							case MulNum:
								actionItem.setValue(value);
								break;
							case MoreNum:
								actionItem.setValue("[" + value + ",]");
								break;
							case LessNum:
								actionItem.setValue("[," + value + "]");
								break;
							default:
								break;
							}
						} else {
							showMessage(getString(R.string.linkage_error_value_null));
							break;
						}
					} else {
						actionItem.setValue(selectedEntry.getValue());
					}
					actionItem.setEpid(selectedEntry.getEpid());
					// Etype "01" devices save oid "0", which restoreState matches against any
					// entry.
					if (deviceRecord != null
							&& "01".equals(deviceRecord.getEtype())) {
						actionItem.setOid("0");
					} else {
						actionItem.setOid(selectedEntry.getTypeCode());
					}
					// A delay of "0", or none at all, is left off the item.
					if (delay != null && !delay.equals("0")) {
						actionItem.setDelay(delay);
					}
					items.add(actionItem);
				} else if (customAction != null) {
					// A custom scene yields one item per instruction, each with the same delay.
					for (Instruction instruction : (ArrayList<Instruction>) customAction
							.getItems()) {
						ActionItem actionItem = new ActionItem();
						actionItem.setEpid(instruction.getEpid());
						actionItem.setOid(instruction.getOid());
						actionItem.setValue(instruction.getValue());
						if (delay != null && !delay.equals("0")) {
							actionItem.setDelay(delay);
						}
						items.add(actionItem);
					}
				}
				// Summary title: area, device, action, operation label (multiple mode is shown
				// with the equality label), value and "~ end".
				StringBuffer buf = new StringBuffer();
				buf.append(zoneText.getText());
				buf.append(deviceText.getText() + " ");
				buf.append(actionText.getText());
				if (operation != null) {
					if (operation == ValueOperation.MulNum) {
						buf.append(getString(ValueOperation.Num.getLabelResId()));
					} else {
						buf.append(getString(operation.getLabelResId()));
					}
				}
				if (value != null) {
					if (operation == ValueOperation.MulNum) {
						// "|1|3" becomes "、1、3" and then "1、3".
						value = value.replace("|", "\u3001");
						if (value.length() > 0) {
							value = value.substring(1);
						}
						buf.append(value);
					} else {
						buf.append(value);
					}
				}
				if (rangeEnd != null) {
					buf.append("~ " + rangeEnd);
				}
				event.putExtra(IntentKey.title.getKeyName(), buf.toString());
				event.putExtra(IntentKey.value.getKeyName(), items);
			} else {
				showMessage(getString(R.string.linkage_error_cancle));
				break;
			}
			// -1 is RESULT_OK, carrying the title and the items.
			setResult(-1, event);
			finish();
			break;
		default:
			setResult(0);
			finish();
			break;
		}
		return false;
	}

	/**
	 * Ordinal order matters: operation picker rows, operationIndex and values()[index] all rely on
	 * it, and restoreState hardcodes indexes 0 to 5 for these constants.
	 */
	enum ValueOperation {
		Num(R.string.equal), NotNum(R.string.not_equal), MulNum(
				R.string.mul_equal), MoreNum(R.string.more), LessNum(
				R.string.less), RangeNum(R.string.range);
		private int labelResId;

		private ValueOperation(int labelResId) {
			this.labelResId = labelResId;
		}

		public int getLabelResId() {
			return labelResId;
		}
	}
}
