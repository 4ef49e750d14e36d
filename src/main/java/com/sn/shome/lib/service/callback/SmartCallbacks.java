/*
 * Declares the listener interfaces through which results and failures are passed to the rest of
 * the app; none is implemented in the code shown. Most methods take only Strings, so arguments of
 * the same type can be swapped without a compile error, and implementations must keep the declared
 * order. Collections are raw List or Map, except the typed Map in UIElemsListener, so element
 * types are not checked and implementers must cast.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.iq.PrivateDataIq.PrivateDataItem;
import com.sn.shome.lib.parse.iq.PrivateDataIq;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public class SmartCallbacks {

	/**
	 * Both methods deliver a raw List; the extra id argument is the only difference between them.
	 */
	public interface GroupListListener {
		void onAreaList(String epid, String name, List groups);

		void onAreaEtypeList(String epid, String id, String name, List groups);
	}

	public interface BatchListener {
		void onBatch(List nodes);
	}

	public interface UIElemsListener {
		/**
		 * elemState is the only generically typed collection in this file (String to String);
		 * isLast is a per-call flag set by the caller.
		 */
		void onUIElemsStateSuccess(String epid, String sensorId, String stateId, String type, Map<String, String> elemState, boolean isLast);

		void onUIElemsStateFail(String epid, String sensorId, String stateId, String type, String name);

		void onUISetElemStateSuccess(String epid, String sensorId, String stateId, String type, String jsonId, String stateVal, String desc);

		/**
		 * The failure variant inserts message before jsonId, so from the fifth argument on, its
		 * positions differ from onUISetElemStateSuccess.
		 */
		void onUISetElemStateFail(String epid, String sensorId, String stateId, String type, String message, String jsonId, String stateVal, String desc);
	}

	public interface SettingListener {
		/**
		 * onSettingListShort matches onSettingList without the message argument.
		 */
		void onSettingList(String epid, String id, String message, List settings);

		void onSettingListShort(String epid, String id, List settings);
	}

	public interface AlarmListener {
		void onAlarmList(String epid, String id, String name, String title, List events);
	}

	public interface ScheduleListener {
		void onInstructionIconChanged(String epid, String id, String name, String epSchedTime, String epSchedWeek, String epSchedActionId, String epSchedStatus);

		void onInstructionNicknameChanged(String epid, String id, String name, String epSchedName, String epSchedValue, String epSchedTime);

		/**
		 * Failure callbacks take nid and did in the first two positions, where the change
		 * callbacks take epid and id.
		 */
		void onInstructionNicknameFailure(String nid, String did, String name, String epSchedActionId, String epSchedName, String epSchedTime);

		void onInstructionIconFailure(String nid, String did, String name, String epSchedActionId, String epSchedName, String epSchedTime);

		void onScheduleList(String epid, String id, String name, List schedules);
	}

	public interface MessageListener {

		void onMessageB(String epid, String id, String title, String message, String unDisturbedTime, String enable);

		void onMessageC(String epId, String id, String title, String message, String level, String time);

		/**
		 * Receives a mutable StringWriter, so whatever the implementer writes into it is visible
		 * to the caller holding the same writer.
		 */
		void onMessageWriter(String nid, String text, StringWriter messageElement);

		void onConfUrlFail(String nid);

		void onConfUrlSuccess(String nid);

		void onConfDownloadFailure(String epid, String status, String message);

		void onDeviceListReceived(String id, String title, String message, String level, String time, List messages);

		void onMessageListC(String epid, String id, String message, String title, List messages);

		/**
		 * hasMore arrives as a String rather than a boolean, so any test of it in the implementer
		 * is a string comparison.
		 */
		void onMessageListB(String epid, String id, String message, String title, List messages, String hasMore);

		/**
		 * The only callback here that carries an SsdpResponse object instead of Strings.
		 */
		void onSsdpResponse(SsdpResponse ssdpResponse);

		/**
		 * Takes a type from the org.jivesoftware.smack package, which ties implementers to that
		 * library.
		 */
		void onMessage(org.jivesoftware.smack.c.e packet);
	}

	public interface TimerListener {
		void onTimerList(String epid, String id, String name, String title, List timers);
	}

	public interface ListListener {
		void onListResult(String epid, String tagName, List list);
	}

	public interface RecordListener {
		void onAreaNicknameChanged(String epid, String dataId, String name, String seid);

		void onAreaIconChanged(String epid, String dataId, String value, String name, String message);

		void onAreaNicknameFailure(String epid, String dataId, String name, String seid, String status);

		void onAreaIconFailure(String epid, String dataId, String name, String seid);
	}

	public interface DataListener {
		void onDataRefresh(String epid, String seid);

		void onDataChanged(String epid, String old, String seid);
	}

	public interface StatusListener {
		void onSceneIconChanged(String epid, String sensorId, String stateId, String type);

		void onSceneNicknameChanged(String epId, String seId, String name, String rev, String desc);

		void onSceneSetNicknameChanged(String epid, String seid, String name, String rev);

		void onSceneNicknameFailure(String epid, String sensorId, String stateId, String type, String rev);
	}

	public interface ResultListener {
		void onSceneNicknameError(String epid, String stateid, String type, String desc, String val);

		void onElemNicknameChanged(String epid, String stateid, String type, String desc);

		void onElemIconChanged(String epid, String stateid, String value, String type, String desc);

		void onSceneIconFailure(String epid, String stateid, String desc, String value, String type);

		void onElemNicknameFailure(String epId, String sensorId, String stateId, String type, String desc);

		void onElemIconFailure(String epid, String stateid, String value, String type);
	}

	public interface GroupListener {
		void onGroupList(String epid, String id, List groups);
	}

	public interface ValueListener {
		void onValueResult(String nid, String value);
	}

	public interface NameListener {
		void onNameChanged(String nid, String name);
	}

	public interface UIStudyListener {
		void onUIStudyEndSuccess(String epid);

		void onUIStudyEndFailure(String epid, String type);

		void onUIStudyStartSuccess(String epid);
	}

	public interface ElementListener {
		void onElementList(String epid, String epflag, List elements);

		void onElementResult(String epid, String deid);
	}

	public interface ProjectListener {
		/**
		 * isOpen is a real boolean here, unlike the String flags used elsewhere in this file.
		 */
		void onProjectToggled(String epid, String epflag, boolean isOpen);

		void onProjectRemoved(String epid, String prjId);

		void onProjectResult(String epid, String prjId);

		void onProjectList(String epid, List projects);

		void onProjectFlagResult(String epid, String epflag, String prjId, boolean isOpen);

		void onProjectResultWithId(String epid, String epflag, String projectId);
	}

	/**
	 * Success and failure methods have different shapes: onAddCLampPrjSuccess gets only prjId,
	 * while onAddCLampPrjFailure gets nid and a second String. Routing both through one handler
	 * needs an argument adapter.
	 */
	public interface CLampProjectListener {

		void onSetCLampPrjSuccess(String mode, String epId);

		void onAddCLampPrjSuccess(String prjId);

		void onDelCLampPrjFailure(String epId, String m, String error);

		void onGetCLampPrjListSuccess(String epId, List list);

		void onSetCLampPrjFailure(String error, String mode, String prjId);

		void onDelCLampPrjSuccess(String epId, String projectName);

		void onAddCLampPrjFailure(String nid, String s);

		void onGetCLampPrjListFailure(String epId, String m);
	}

	public interface SceneListListener {
		void onRosterElemsLoaded(String epid, List scenes);
		void onSceneListResult(String epid, String result);
	}

	public interface ConnectionListener {
		void onConnectionClosed();

		void onConnectionChanged(String address, String state);

		void onConnectionResult(String epid, String address, String gateway, String state);
	}

	/**
	 * Single-boolean and no-argument listeners (also SimpleListener and StudyListener) carry no
	 * identifier. An implementer registered for several requests cannot tell them apart by their
	 * arguments.
	 */
	public interface BooleanListener {
		void onResult(boolean value);
	}

	public interface StudyListener {
		void onStudyStart();

		void onStudyProgress();

		void onStudyDone();

	}

	public interface DeviceControlListener {
		/**
		 * PrivateDataItem is nested in com.sn.shome.lib.iq.PrivateDataIq, while onControlResult
		 * takes com.sn.shome.lib.parse.iq.PrivateDataIq; these are different types despite the
		 * shared simple name.
		 */
		void onControlSent(String nid, String msgId, PrivateDataItem item);

		void onPrivateDataUploadFailure(String nid, String seId, PrivateDataItem item);

		void onControlResult(PrivateDataIq result);

		void onPrivateDataUploadSuccess(String nid, String msgId, PrivateDataItem item);

		void onControlError(String nid, String messageId, String errorMessage);

	}

	public interface DeviceEventListener {

		void onDeviceListReceivedAlt(String nid, String operation, String tagName, String xmlns, List list);

		void onFileResource(String epid, String tagName, String xmlns, String controlStateValue, String id);
	}

	public interface ProgressListener {
		/**
		 * progress is an int whose range is chosen by the caller; the signature imposes none.
		 */
		void onProgress(int progress);
	}

	public interface OnlineStateListener {
		void onOnline(String epid);

		/**
		 * The boolean comes before epid here, the reverse of the epid-first order used in the rest
		 * of the file.
		 */
		void onOnlineChanged(boolean b, String epid);
	}

	public interface SceneListener {
		void onSceneResultWithId(String epid, String id, String name);

		void onSceneResult(String epid, String name);

		void onSceneList(String epid, String tagName, List list);

		void onSceneFailed(String type, String stateid, String msg);
	}

	public interface SensorValueListener {
		/**
		 * Area-based callbacks pass a FloorArea object, while onSensorString and
		 * onSensorStringWithTag pass plain Strings.
		 */
		void onSensorValue(String nid, FloorArea value);

		void onSensorAdded(String nid, FloorArea area, String tagName);

		void onSensorString(String nid, String value);

		void onSensorList(String did, List sensorListBySensorType);

		void onSensorUpdated(String nid, FloorArea area, String sensorState);

		void onSensorChanged(String nid, FloorArea area, String sensorState);

		void onSensorRemoved(String stateid, String type);

		void onSensorStringWithTag(String seid, String name, String type);

	}

	public interface SensorHistoryListener {

		void onSensorRangeValModify(String epid);

		void onSensorReadySuccess(String did, List scopes);

		/**
		 * Both maps are raw, so their key and value types are not checked by the compiler.
		 */
		void onNotifySensorHistoryDataSuccess(String epid, String did, Map abnormalRecordMap, Map recordMap);

		void onNotifySensorHistoryDataFailure(String epid, String did, String message);

	}

	public interface LogListener {
		void onLogList(String nid, List logs);
	}

	public interface SimpleListener {
		void onDone();
	}
}
