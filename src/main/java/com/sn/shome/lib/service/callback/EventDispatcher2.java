/*
 * Fans events out to registered callback objects through one shared dispatcher obtained from
 * getInstance. Callers pass any object to registerListener. It tests the object against each
 * SmartCallbacks interface and adds it to every matching list, so an object implementing several
 * interfaces lands in several lists; unregisterListener removes it from the same set. Each notify
 * or dispatch method locks one list, walks it in registration order and calls one callback method,
 * mostly with its arguments passed straight through. The lists are the only shared state, and each
 * list's own monitor guards both its membership changes and its iteration.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.iq.PrivateDataIq.PrivateDataItem;
import com.sn.shome.lib.parse.iq.PrivateDataIq;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps one raw list per callback interface. A field's name does not always say which interface it
 * holds, so the registerListener branches are the reference for which list takes which type and
 * which notify methods reach it.
 */
public class EventDispatcher2 {

    /**
     * The single shared dispatcher, created on the first getInstance call and returned unchanged
     * after that.
     */
    private static EventDispatcher2 instance;
    /**
     * Holds GroupListListener objects. Notified by notifyAreaEtypeList and notifyGroupList.
     */
    private List groupListListeners = new ArrayList();
    /**
     * Holds BatchListener objects. Notified by notifyGroupOrder.
     */
    private List batchListeners = new ArrayList();
    /**
     * Holds SettingListener objects. Notified by notifyEtypeList and notifyEtypeListByArea.
     */
    private List settingListeners = new ArrayList();
    /**
     * Holds AlarmListener objects. Notified by notifySceneList.
     */
    private List reportListeners = new ArrayList();
    /**
     * Holds UIElemsListener objects. Notified by notifyElemValues, notifySceneResult,
     * notifyCommandResult and notifyInstructionResult.
     */
    private List uiStateListeners = new ArrayList();
    /**
     * Holds ScheduleListener objects. Notified by the notifyInstruction nickname
     * and icon methods.
     */
    private List scheduleListeners = new ArrayList();
    /**
     * Holds TimerListener objects. Notified by notifyElemList.
     */
    private List timerListeners = new ArrayList();
    /**
     * Holds ElementListener objects. Notified by notifyCommonOrder and notifyFavoriteChanged.
     */
    private List elementListeners = new ArrayList();
    /**
     * Holds ListListener objects. Notified by notifyAlarmRules.
     */
    private List ruleListeners = new ArrayList();
    /**
     * Holds MessageListener objects. Read by notifyStanza and by the ten methods whose names start
     * with notifyMessage, each of which calls a different MessageListener callback.
     */
    private List messageListeners = new ArrayList();
    /**
     * Holds RecordListener objects. Notified by the notifyArea nickname and icon methods.
     */
    private List recordListeners = new ArrayList();
    /**
     * Holds StatusListener objects. Notified by notifySceneSetNicknameChanged, notifySceneIconChanged,
     * notifySceneNicknameChanged and notifySceneNicknameFailure.
     */
    private List statusListeners = new ArrayList();
    /**
     * Holds ResultListener objects. Notified by the notifyElem nickname and icon methods,
     * notifySceneNicknameError and notifySceneIconFailure.
     */
    private List resultListeners = new ArrayList();
    /**
     * Holds ValueListener objects. Notified by notifyDeviceNickChanged.
     */
    private List valueListeners = new ArrayList();
    /**
     * Holds GroupListener objects. Notified by notifySceneSetList.
     */
    private List groupListeners = new ArrayList();
    /**
     * Holds NameListener objects. notifyShareEvent is the only method that reads this list.
     */
    private List shareListeners = new ArrayList();
    /**
     * Holds UIStudyListener objects. Read by notifyStudyStarted, notifyStudyEnded,
     * notifyStudyEndFailure and notifyStudyEndedFailure.
     */
    private List uiStudyListeners = new ArrayList();
    /**
     * Holds SceneListListener objects. Notified by notifyPairEvent and notifyValueList.
     */
    private List sceneListListeners = new ArrayList();
    /**
     * Holds ProjectListener objects. Read by the six methods whose names start with notifyState,
     * each mapping to a different ProjectListener callback.
     */
    private List projectListeners = new ArrayList();

    /**
     * Holds CLampProjectListener objects. Read by the notifyClampPrj methods and by
     * notifyDelClampPrjFailure, which pair success and failure callbacks for listing, adding,
     * setting and deleting.
     */
    private List clampPrjListeners = new ArrayList();
    /**
     * Holds LogListener objects. notifyLogList is the only method that reads this list.
     */
    private List logListeners = new ArrayList();
    /**
     * Holds ConnectionListener objects. Read by notifyTaskRun, notifyTaskEvent and
     * notifyTaskEventPair.
     */
    private ArrayList connectionListeners = new ArrayList();
    /**
     * Holds BooleanListener objects. notifyConnectionState is the only method that reads this
     * list.
     */
    private ArrayList booleanListeners = new ArrayList();
    /**
     * Holds DataListener objects. Notified by notifyEtypeIconChanged and notifyDataReady.
     */
    private ArrayList dataListeners = new ArrayList();
    /**
     * Holds StudyListener objects. Read by notifyLifecycleStart, notifyLifecyclePause and
     * notifyLifecycleStop, none of which take arguments.
     */
    private ArrayList lifecycleListeners = new ArrayList();
    /**
     * Holds DeviceControlListener objects. Notified by the notifyCloud methods, dispatchPrivateData
     * and dispatchPrivateDataFinished.
     */
    private ArrayList cloudListeners = new ArrayList();
    /**
     * Holds DeviceEventListener objects. Notified by dispatchFileUrl and notifyTrackTail.
     */
    private ArrayList trackListeners = new ArrayList();
    /**
     * Holds ProgressListener objects. notifyCount is the only method that reads this list.
     */
    private ArrayList progressListeners = new ArrayList();
    /**
     * Holds OnlineStateListener objects. Read by notifyAlarmState and notifyAlarmEvent.
     */
    private ArrayList onlineStateListeners = new ArrayList();
    /**
     * Holds SceneListener objects. Read by notifyProfileList, notifyProfileEvent,
     * notifyProfileTriple and notifyProfileEventPair.
     */
    private List sceneListeners = new ArrayList();
    /**
     * Holds SensorValueListener objects. Read by the eight methods whose names start with
     * notifyProtocol, each calling a different SensorValueListener callback.
     */
    private ArrayList protocolListeners = new ArrayList();
    /**
     * Holds SimpleListener objects. notifyReadyEvent is the only method that reads this list.
     */
    private ArrayList readyListeners = new ArrayList();
    /**
     * Holds SensorHistoryListener objects. Read by notifySensorHistory, notifySensorReady,
     * notifySensorRangeChanged and notifySensorHistoryFailure.
     */
    private ArrayList sensorHistoryListeners = new ArrayList();

    /**
     * Private, so getInstance is the only way to obtain a dispatcher and every caller works with
     * the same set of lists.
     */
    private EventDispatcher2() {
    }

    /**
     * Creates the dispatcher when the field is still null and returns that same object on every
     * later call. Listeners registered through one caller therefore receive events raised through
     * any other caller.
     */
    public static EventDispatcher2 getInstance() {
        if (instance == null)
            instance = new EventDispatcher2();
        return instance;
    }

    /**
     * The favourites of the gateway changed.
     */
    public void notifyFavoriteChanged(String nid, String did) {
        // The list's monitor is held for the whole loop, so registerListener and
        // unregisterListener on other threads wait for this list until every listener has been
        // called. A callback that itself registers or unregisters an ElementListener runs on the
        // same thread and re-enters the lock. It then changes the list under the running iterator,
        // and the loop throws ConcurrentModificationException; the same holds in every notify
        // method.
        synchronized (elementListeners) {
            for (SmartCallbacks.ElementListener listener :
                    (List<SmartCallbacks.ElementListener>) elementListeners) {
                // If a listener throws, the exception leaves this method at once and the listeners
                // after it in the list get no call for this event. An empty list means the event
                // reaches no one and nothing is reported.
                listener.onElementResult(nid, did);
            }
        }
    }

    /**
     * Reaches only ruleListeners, which holds ListListener objects. Every listener receives the
     * same rules list reference, so a change one listener makes to it is seen by the listeners
     * after it.
     */
    public void notifyAlarmRules(String nid, String did, List rules) {
        synchronized (ruleListeners) {
            for (SmartCallbacks.ListListener listener :
                    (List<SmartCallbacks.ListListener>) ruleListeners) {
                listener.onListResult(nid, did, rules);
            }
        }
    }

    /**
     * Sends the count to each ProgressListener. A count of zero or a negative count is passed on
     * unchanged, because nothing here checks the value.
     */
    public void notifyCount(int count) {
        synchronized (progressListeners) {
            // The cast is unchecked. It holds because registerListener adds to progressListeners only
            // after an instanceof ProgressListener check. Any other element type would throw
            // ClassCastException inside this loop. The same pairing of list and interface is
            // relied on by every notify method.
            for (SmartCallbacks.ProgressListener listener : (ArrayList<SmartCallbacks.ProgressListener>) progressListeners) {
                listener.onProgress(count);
            }
        }
    }

    /**
     * Passes one SSDP response to every MessageListener through onSsdpResponse, in the order the
     * listeners were registered.
     */
    public void notifyMessageReceived(SsdpResponse response) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onSsdpResponse(response);
            }
        }
    }

    /**
     * The PrivateDataIq taken here is the type from the parse.iq package. The PrivateDataItem used
     * by dispatchPrivateData, notifyCloudRequest and notifyCloudAck is nested in a different
     * PrivateDataIq from the iq package.
     */
    public void notifyCloudEvent(PrivateDataIq response) {
        synchronized (cloudListeners) {
            for (SmartCallbacks.DeviceControlListener listener :
                    (ArrayList<SmartCallbacks.DeviceControlListener>) cloudListeners) {
                listener.onControlResult(response);
            }
        }
    }

    /**
     * Tests the object against every callback interface with independent if blocks, not else-if.
     * An object implementing both MessageListener and ProjectListener is therefore added to
     * messageListeners and to projectListeners. The contains check uses equals, which keeps
     * duplicates out of each list, so registering the same object twice still gives one callback
     * per event. A null, or an object implementing none of the interfaces, fails every instanceof
     * test and is ignored without error.
     */
    public void registerListener(Object listener) {
        if (listener instanceof SmartCallbacks.GroupListListener) {
            // Each block takes only its own list's monitor, and only while it checks and adds.
            // Registration therefore never holds two list locks at once, and an object whose types
            // span many lists is added to them one at a time.
            synchronized (groupListListeners) {
                if (!groupListListeners.contains(listener)) {
                    groupListListeners
                            .add((SmartCallbacks.GroupListListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.BatchListener) {
            synchronized (batchListeners) {
                if (!batchListeners.contains(listener)) {
                    batchListeners.add((SmartCallbacks.BatchListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.SettingListener) {
            synchronized (settingListeners) {
                if (!settingListeners.contains(listener)) {
                    settingListeners.add((SmartCallbacks.SettingListener) listener);
                }
            }
        }
        // AlarmListener objects go to reportListeners. notifyElemList is the only method that
        // reads that list, through onAlarmList.
        if (listener instanceof SmartCallbacks.AlarmListener) {
            synchronized (reportListeners) {
                if (!reportListeners.contains(listener)) {
                    reportListeners.add((SmartCallbacks.AlarmListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.UIElemsListener) {
            synchronized (uiStateListeners) {
                if (!uiStateListeners.contains(listener)) {
                    uiStateListeners
                            .add((SmartCallbacks.UIElemsListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ScheduleListener) {
            synchronized (scheduleListeners) {
                if (!scheduleListeners.contains(listener)) {
                    scheduleListeners
                            .add((SmartCallbacks.ScheduleListener) listener);
                }
            }
        }
        // TimerListener objects go to timerListeners. notifySceneList is the only method that
        // reads that list, through onTimerList.
        if (listener instanceof SmartCallbacks.TimerListener) {
            synchronized (timerListeners) {
                if (!timerListeners.contains(listener)) {
                    timerListeners.add((SmartCallbacks.TimerListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ElementListener) {
            synchronized (elementListeners) {
                if (!elementListeners.contains(listener)) {
                    elementListeners.add((SmartCallbacks.ElementListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ListListener) {
            synchronized (ruleListeners) {
                if (!ruleListeners.contains(listener)) {
                    ruleListeners.add((SmartCallbacks.ListListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.MessageListener) {
            synchronized (messageListeners) {
                if (!messageListeners.contains(listener)) {
                    messageListeners.add((SmartCallbacks.MessageListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.RecordListener) {
            synchronized (recordListeners) {
                if (!recordListeners.contains(listener)) {
                    recordListeners.add((SmartCallbacks.RecordListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.StatusListener) {
            synchronized (statusListeners) {
                if (!statusListeners.contains(listener)) {
                    statusListeners.add((SmartCallbacks.StatusListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ResultListener) {
            synchronized (resultListeners) {
                if (!resultListeners.contains(listener)) {
                    resultListeners.add((SmartCallbacks.ResultListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ValueListener) {
            synchronized (valueListeners) {
                if (!valueListeners.contains(listener)) {
                    valueListeners.add((SmartCallbacks.ValueListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.GroupListener) {
            synchronized (groupListeners) {
                if (!groupListeners.contains(listener)) {
                    groupListeners.add((SmartCallbacks.GroupListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.NameListener) {
            synchronized (shareListeners) {
                if (!shareListeners.contains(listener)) {
                    shareListeners.add((SmartCallbacks.NameListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.UIStudyListener) {
            synchronized (uiStudyListeners) {
                if (!uiStudyListeners.contains(listener)) {
                    uiStudyListeners.add((SmartCallbacks.UIStudyListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.SceneListListener) {
            synchronized (sceneListListeners) {
                if (!sceneListListeners.contains(listener)) {
                    sceneListListeners.add((SmartCallbacks.SceneListListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ProjectListener) {
            synchronized (projectListeners) {
                if (!projectListeners.contains(listener)) {
                    projectListeners.add((SmartCallbacks.ProjectListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.CLampProjectListener) {
            synchronized (clampPrjListeners) {
                if (!clampPrjListeners.contains(listener)) {
                    clampPrjListeners.add((SmartCallbacks.CLampProjectListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.LogListener) {
            synchronized (logListeners) {
                if (!logListeners.contains(listener)) {
                    logListeners.add((SmartCallbacks.LogListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ConnectionListener) {
            synchronized (connectionListeners) {
                if (!connectionListeners.contains(listener)) {
                    connectionListeners.add((SmartCallbacks.ConnectionListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.BooleanListener) {
            synchronized (booleanListeners) {
                if (!booleanListeners.contains(listener)) {
                    booleanListeners.add((SmartCallbacks.BooleanListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.DataListener) {
            synchronized (dataListeners) {
                if (!dataListeners.contains(listener)) {
                    dataListeners.add((SmartCallbacks.DataListener) listener);
                }
            }
        }
        // StudyListener objects are kept in lifecycleListeners, not in uiStudyListeners. The
        // latter holds UIStudyListener objects, which the notifyStudy methods reach.
        if (listener instanceof SmartCallbacks.StudyListener) {
            synchronized (lifecycleListeners) {
                if (!lifecycleListeners.contains(listener)) {
                    lifecycleListeners.add((SmartCallbacks.StudyListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.DeviceControlListener) {
            synchronized (cloudListeners) {
                if (!cloudListeners.contains(listener)) {
                    cloudListeners.add((SmartCallbacks.DeviceControlListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.ProgressListener) {
            synchronized (progressListeners) {
                if (!progressListeners.contains(listener)) {
                    progressListeners.add((SmartCallbacks.ProgressListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.DeviceEventListener) {
            synchronized (trackListeners) {
                if (!trackListeners.contains(listener)) {
                    trackListeners.add((SmartCallbacks.DeviceEventListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.OnlineStateListener) {
            synchronized (onlineStateListeners) {
                if (!onlineStateListeners.contains(listener)) {
                    onlineStateListeners.add((SmartCallbacks.OnlineStateListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.SceneListener) {
            synchronized (sceneListeners) {
                if (!sceneListeners.contains(listener)) {
                    sceneListeners.add((SmartCallbacks.SceneListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.SensorValueListener) {
            synchronized (protocolListeners) {
                if (!protocolListeners.contains(listener)) {
                    protocolListeners.add((SmartCallbacks.SensorValueListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.SimpleListener) {
            synchronized (readyListeners) {
                if (!readyListeners.contains(listener)) {
                    readyListeners.add((SmartCallbacks.SimpleListener) listener);
                }
            }
        }
        if (listener instanceof SmartCallbacks.SensorHistoryListener) {
            synchronized (sensorHistoryListeners) {
                if (!sensorHistoryListeners.contains(listener)) {
                    sensorHistoryListeners.add((SmartCallbacks.SensorHistoryListener) listener);
                }
            }
        }
    }

    /**
     * Each ProjectListener receives the same projectList reference through onProjectList, together
     * with the project name.
     */
    public void notifyStateList(String projectName, List projectList) {
        synchronized (projectListeners) {
            for (SmartCallbacks.ProjectListener listener :
                    (List<SmartCallbacks.ProjectListener>) projectListeners) {
                listener.onProjectList(projectName, projectList);
            }
        }
    }

    /**
     * A single topic string becomes onConfUrlSuccess. notifyMessageCancel is the matching call
     * that reaches onConfUrlFail with one string.
     */
    public void notifyMessageTopic(String topic) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onConfUrlSuccess(topic);
            }
        }
    }

    /**
     * Two-argument form for SensorValueListener. notifyProtocolEventTagged, notifyProtocolEventAlt
     * and notifyProtocolEventThird take the same device id and FloorArea plus an extra string, and
     * reach onSensorAdded, onSensorChanged and onSensorUpdated respectively.
     */
    public void notifyProtocolEvent(String deviceId, FloorArea areaEvent) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorValue(deviceId, areaEvent);
            }
        }
    }

    /**
     * Passes the device id, the FloorArea and the extra string, in that order, to onSensorAdded.
     */
    public void notifyProtocolEventTagged(String deviceId, FloorArea areaEvent, String extra) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorAdded(deviceId, areaEvent, extra);
            }
        }
    }


    /**
     * Reaches only valueListeners, whose only reader this is. The two strings go to onValueResult
     * in the order given.
     */
    public void notifyDeviceNickChanged(String eventTin, String value) {
        synchronized (valueListeners) {
            for (SmartCallbacks.ValueListener listener :
                    (List<SmartCallbacks.ValueListener>) valueListeners) {
                listener.onValueResult(eventTin, value);
            }
        }
    }

    /**
     * Reaches the DeviceControlListener objects in cloudListeners through onControlSent. The
     * PrivateDataItem is handed to each listener as the same object.
     */
    public void dispatchPrivateData(String deviceId, String command, PrivateDataItem message) {
        synchronized (cloudListeners) {
            for (SmartCallbacks.DeviceControlListener listener :
                    (ArrayList<SmartCallbacks.DeviceControlListener>) cloudListeners) {
                listener.onControlSent(deviceId, command, message);
            }
        }
    }

    /**
     * Every MessageListener receives the same StringWriter. Text written by one listener is
     * visible to the listeners called after it, and to the caller once this method returns.
     */
    public void notifyMessageStream(String deviceId, String command, StringWriter writer) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onMessageWriter(deviceId, command, writer);
            }
        }
    }

    /**
     * The three strings reach onConfDownloadFailure in the order given. No argument is checked or
     * dropped.
     */
    public void notifyMessageArgs(String arg, String arg1, String arg2) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onConfDownloadFailure(arg, arg1, arg2);
            }
        }
    }

    /**
     * Calls onAreaNicknameChanged. notifyAreaIconFailure has the same parameters and calls onAreaIconFailure.
     */
    public void notifyAreaNicknameChanged(String command, String deviceId, String accountId, String sessionId) {
        // recordListeners is read here and by notifyAreaIconFailure, notifyAreaIconChanged and
        // notifyAreaNicknameFailure. The last two pass five strings instead of four.
        synchronized (recordListeners) {
            for (SmartCallbacks.RecordListener listener :
                    (List<SmartCallbacks.RecordListener>) recordListeners) {
                listener.onAreaNicknameChanged(command, deviceId, accountId, sessionId);
            }
        }
    }

    /**
     * Reaches UIElemsListener.onUIElemsStateFail, not any scene list. notifyElemValues is the
     * matching call that reaches onUIElemsStateSuccess.
     */
    public void notifySceneResult(String command, String deviceId, String m1,
                                     String m2, String message) {
        synchronized (uiStateListeners) {
            for (SmartCallbacks.UIElemsListener listener :
                    (List<SmartCallbacks.UIElemsListener>) uiStateListeners) {
                listener.onUIElemsStateFail(command, deviceId, m1, m2, message);
            }
        }
    }

    /**
     * Six strings reach onMessageC in the order given. notifyMessageSixArgs has the same shape but
     * calls onMessageB.
     */
    public void notifyMessageExtended(String command, String deviceId, String status, String extra,
                                      String msgId, String message) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onMessageC(command, deviceId, status, extra, msgId, message);
            }
        }
    }

    /**
     * The seven strings reach onUISetElemStateSuccess in the order given. notifyInstructionResult
     * is the failure form; it adds an eighth string and reaches onUISetElemStateFail.
     */
    public void notifyCommandResult(String requestId, String commandId, String deviceId,
                                       String accountId, String locationId, String argId, String value) {
        synchronized (uiStateListeners) {
            for (SmartCallbacks.UIElemsListener listener :
                    (List<SmartCallbacks.UIElemsListener>) uiStateListeners) {
                listener.onUISetElemStateSuccess(requestId, commandId, deviceId, accountId, locationId, argId, value);
            }
        }
    }

    /**
     * Same first seven arguments as notifyCommandResult, with extra passed last to
     * onUISetElemStateFail.
     */
    public void notifyInstructionResult(String requestId, String commandId, String deviceId,
                                       String accountId, String locationId, String argId, String value, String extra) {
        synchronized (uiStateListeners) {
            for (SmartCallbacks.UIElemsListener listener :
                    (List<SmartCallbacks.UIElemsListener>) uiStateListeners) {
                listener.onUISetElemStateFail(requestId, commandId, deviceId, accountId, locationId, argId, value, extra);
            }
        }
    }

    /**
     * The argument order reaches onDeviceListReceived unchanged, with the message string before
     * the list and the list last. notifyMessageListTagged puts the list before the message, so
     * callers must not swap the two methods.
     */
    public void notifyMessageListed(String command, String status, String deviceId, String extra, String message, List items) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onDeviceListReceived(command, status, deviceId, extra, message, items);
            }
        }
    }

    /**
     * Reaches reportListeners, which holds AlarmListener objects, through onAlarmList. The alarms
     * list is passed by reference to every listener.
     */
    public void notifyElemList(String deviceId, String location, String property, String statusCode, List alarms) {
        synchronized (reportListeners) {
            for (SmartCallbacks.AlarmListener listener :
                    (List<SmartCallbacks.AlarmListener>) reportListeners) {
                listener.onAlarmList(deviceId, location, property, statusCode, alarms);
            }
        }
    }

    /**
     * Reaches onMessageListB with the list fifth and the message string sixth, the reverse of
     * notifyMessageListed.
     */
    public void notifyMessageListTagged(String command, String statusCode, String deviceId, String extra, List items, String message) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onMessageListB(command, statusCode, deviceId, extra, items, message);
            }
        }
    }

    /**
     * Forwards the property Map and the cached flag unchanged to onUIElemsStateSuccess. The same
     * Map instance goes to every UIElemsListener.
     */
    public void notifyElemValues(String command, String deviceId, String location, String property, Map props, boolean cached) {
        synchronized (uiStateListeners) {
            for (SmartCallbacks.UIElemsListener listener :
                    (List<SmartCallbacks.UIElemsListener>) uiStateListeners) {
                listener.onUIElemsStateSuccess(command, deviceId, location, property, props, cached);
            }
        }
    }

    /**
     * Four-argument form with a user name, reaching onAreaEtypeList. notifyGroupList reaches the
     * same groupListListeners without the user name, through onAreaList.
     */
    public void notifyAreaEtypeList(String eventId, String workerId, String userName, List groups) {
        synchronized (groupListListeners) {
            for (SmartCallbacks.GroupListListener listener :
                    (List<SmartCallbacks.GroupListListener>) groupListListeners) {
                listener.onAreaEtypeList(eventId, workerId, userName, groups);
            }
        }
    }

    /**
     * Reaches onProjectFlagResult with three strings and the flag. notifyStateFlagPair is the
     * shorter form that reaches onProjectToggled.
     */
    public void notifyStateFlag(String message, String payload, String topic, boolean flag) {
        synchronized (projectListeners) {
            for (SmartCallbacks.ProjectListener listener :
                    (List<SmartCallbacks.ProjectListener>) projectListeners) {
                listener.onProjectFlagResult(message, payload, topic, flag);
            }
        }
    }

    /**
     * Three-argument form, reaching onAreaList on the same GroupListListener objects as
     * notifyAreaEtypeList.
     */
    public void notifyGroupList(String eventId, String workerId, List groups) {
        synchronized (groupListListeners) {
            for (SmartCallbacks.GroupListListener listener :
                    (List<SmartCallbacks.GroupListListener>) groupListListeners) {
                listener.onAreaList(eventId, workerId, groups);
            }
        }
    }

    /**
     * Both maps reach onNotifySensorHistoryDataSuccess as the same instances for every listener.
     * notifySensorHistoryFailure is the failure form, with an error string in place of the maps.
     */
    public void notifySensorHistory(String functionName,String deviceId,Map dataListMap,Map cache2Map){
        synchronized (sensorHistoryListeners) {
            for (SmartCallbacks.SensorHistoryListener listener :
                    (ArrayList<SmartCallbacks.SensorHistoryListener>) sensorHistoryListeners) {
                listener.onNotifySensorHistoryDataSuccess(functionName,deviceId,dataListMap,cache2Map);
            }
        }
    }

    /**
     * Passes the topic, the project name and the flag to onProjectToggled in that order.
     */
    public void notifyStateFlagPair(String topic, String projectName, boolean flag) {
        synchronized (projectListeners) {
            for (SmartCallbacks.ProjectListener listener :
                    (List<SmartCallbacks.ProjectListener>) projectListeners) {
                listener.onProjectToggled(topic, projectName, flag);
            }
        }
    }

    /**
     * Reaches batchListeners, whose only reader this is. The result list goes to onBatch.
     */
    public void notifyGroupOrder(List result) {
        synchronized (batchListeners) {
            for (SmartCallbacks.BatchListener listener :
                    (List<SmartCallbacks.BatchListener>) batchListeners) {
                listener.onBatch(result);
            }
        }
    }

    /**
     * Passes the object unchanged to onMessage on each MessageListener.
     */
    public void notifyStanza(org.jivesoftware.smack.c.e stanza) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onMessage(stanza);
            }
        }
    }

    /**
     * Reaches booleanListeners, whose only reader this is. The state goes to onResult.
     */
    public void notifyConnectionState(boolean state) {
        synchronized (booleanListeners) {
            for (SmartCallbacks.BooleanListener listener :
                    (ArrayList<SmartCallbacks.BooleanListener>) booleanListeners) {
                listener.onResult(state);
            }
        }
    }

    /**
     * Passes the flag and the index to onOnlineChanged. notifyAlarmEvent reaches the same
     * OnlineStateListener objects with one string, through onOnline.
     */
    public void notifyAlarmState(boolean state, String index) {
        synchronized (onlineStateListeners) {
            for (SmartCallbacks.OnlineStateListener listener :
                    (ArrayList<SmartCallbacks.OnlineStateListener>) onlineStateListeners) {
                listener.onOnlineChanged(state, index);
            }
        }
    }

    /**
     * Calls onConnectionClosed on the ConnectionListener list, which is held in connectionListeners.
     */
    public void notifyTaskRun() {
        // Takes no arguments. connectionListeners is also read by notifyTaskEvent and
        // notifyTaskEventPair, which pass strings.
        synchronized (connectionListeners) {
            for (SmartCallbacks.ConnectionListener listener :
                    (ArrayList<SmartCallbacks.ConnectionListener>) connectionListeners) {
                listener.onConnectionClosed();
            }
        }
    }

    /**
     * Mirrors registerListener: every interface the object implements selects a list, and the
     * object is removed from each. An object registered under several interfaces is dropped from
     * all of them in one call. List.remove drops the first element equal to the argument and does
     * nothing when none matches, so removing an object that was never added, or removing it twice,
     * has no effect. Null and unrelated objects match no branch.
     */
    public void unregisterListener(Object listener) {
        if (listener instanceof SmartCallbacks.GroupListListener) {
            synchronized (groupListListeners) {
                // The cast only narrows the static type, so the call still resolves to
                // List.remove(Object) and never to removal by index. The later branches pass the
                // uncast object and reach the same overload.
                groupListListeners.remove((SmartCallbacks.GroupListListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.BatchListener) {
            synchronized (batchListeners) {
                batchListeners.remove((SmartCallbacks.BatchListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.SettingListener) {
            synchronized (settingListeners) {
                settingListeners.remove((SmartCallbacks.SettingListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.AlarmListener) {
            synchronized (reportListeners) {
                reportListeners.remove((SmartCallbacks.AlarmListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.UIElemsListener) {
            synchronized (uiStateListeners) {
                uiStateListeners.remove((SmartCallbacks.UIElemsListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.ScheduleListener) {
            synchronized (scheduleListeners) {
                scheduleListeners.remove((SmartCallbacks.ScheduleListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.TimerListener) {
            synchronized (timerListeners) {
                timerListeners.remove((SmartCallbacks.TimerListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.ElementListener) {
            synchronized (elementListeners) {
                elementListeners.remove((SmartCallbacks.ElementListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.ListListener) {
            synchronized (ruleListeners) {
                ruleListeners.remove((SmartCallbacks.ListListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.MessageListener) {
            synchronized (messageListeners) {
                messageListeners.remove((SmartCallbacks.MessageListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.RecordListener) {
            synchronized (recordListeners) {
                recordListeners.remove((SmartCallbacks.RecordListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.StatusListener) {
            synchronized (statusListeners) {
                statusListeners.remove((SmartCallbacks.StatusListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.ResultListener) {
            synchronized (resultListeners) {
                resultListeners.remove((SmartCallbacks.ResultListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.ValueListener) {
            synchronized (valueListeners) {
                valueListeners.remove((SmartCallbacks.ValueListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.GroupListener) {
            synchronized (groupListeners) {
                groupListeners.remove((SmartCallbacks.GroupListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.NameListener) {
            synchronized (shareListeners) {
                shareListeners.remove((SmartCallbacks.NameListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.UIStudyListener) {
            synchronized (uiStudyListeners) {
                uiStudyListeners.remove((SmartCallbacks.UIStudyListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.SceneListListener) {
            synchronized (sceneListListeners) {
                sceneListListeners.remove((SmartCallbacks.SceneListListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.ProjectListener) {
            synchronized (projectListeners) {
                projectListeners.remove((SmartCallbacks.ProjectListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.CLampProjectListener) {
            synchronized (clampPrjListeners) {
                clampPrjListeners.remove((SmartCallbacks.CLampProjectListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.LogListener) {
            synchronized (logListeners) {
                logListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.ConnectionListener) {
            synchronized (connectionListeners) {
                connectionListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.BooleanListener) {
            synchronized (booleanListeners) {
                booleanListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.DataListener) {
            synchronized (dataListeners) {
                dataListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.StudyListener) {
            synchronized (lifecycleListeners) {
                lifecycleListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.DeviceControlListener) {
            synchronized (cloudListeners) {
                cloudListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.ProgressListener) {
            synchronized (progressListeners) {
                progressListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.DeviceEventListener) {
            synchronized (trackListeners) {
                trackListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.OnlineStateListener) {
            synchronized (onlineStateListeners) {
                onlineStateListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.SceneListener) {
            synchronized (sceneListeners) {
                sceneListeners.remove((SmartCallbacks.SceneListener) listener);
            }
        }
        if (listener instanceof SmartCallbacks.SensorValueListener) {
            synchronized (protocolListeners) {
                protocolListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.SimpleListener) {
            synchronized (readyListeners) {
                readyListeners.remove(listener);
            }
        }
        if (listener instanceof SmartCallbacks.SensorHistoryListener) {
            synchronized (sensorHistoryListeners) {
                sensorHistoryListeners.remove(listener);
            }
        }
    }

    /**
     * Reaches onConfUrlFail with one string. It is the failure form of notifyMessageTopic.
     */
    public void notifyMessageCancel(String payload) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onConfUrlFail(payload);
            }
        }
    }

    /**
     * Success form for listing, reaching onGetCLampPrjListSuccess with the result list.
     * notifyClampPrjListFailure reaches onGetCLampPrjListFailure with two strings.
     */
    public void notifyClampPrjList(String message, List result) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onGetCLampPrjListSuccess(message, result);
            }
        }
    }

    /**
     * Reaches shareListeners, whose only reader this is. The two strings go to
     * NameListener.onNameChanged.
     */
    public void notifyShareEvent(String name, String value) {
        synchronized (shareListeners) {
            for (SmartCallbacks.NameListener listener :
                    (List<SmartCallbacks.NameListener>) shareListeners) {
                listener.onNameChanged(name, value);
            }
        }
    }

    /**
     * Three-argument form, reaching onSettingListShort. notifyEtypeListByArea reaches the same
     * settingListeners with three strings and a list, through onSettingList.
     */
    public void notifyEtypeList(String deviceId, String weekDay, List dataList) {
        synchronized (settingListeners) {
            for (SmartCallbacks.SettingListener listener :
                    (List<SmartCallbacks.SettingListener>) settingListeners) {
                listener.onSettingListShort(deviceId, weekDay, dataList);
            }
        }
    }

    /**
     * Reaches onProjectResultWithId with three strings in the order given.
     */
    public void notifyStateTriple(String message, String payload, String topic) {
        synchronized (projectListeners) {
            for (SmartCallbacks.ProjectListener listener :
                    (List<SmartCallbacks.ProjectListener>) projectListeners) {
                listener.onProjectResultWithId(message, payload, topic);
            }
        }
    }

    /**
     * Four-argument form of notifyEtypeList, reaching onSettingList.
     */
    public void notifyEtypeListByArea(String arg, String arg1, String arg2, List dataList) {
        synchronized (settingListeners) {
            for (SmartCallbacks.SettingListener listener :
                    (List<SmartCallbacks.SettingListener>) settingListeners) {
                listener.onSettingList(arg, arg1, arg2, dataList);
            }
        }
    }

    /**
     * Calls onAreaIconFailure. The same parameters go to onAreaNicknameChanged through notifyAreaNicknameChanged.
     */
    public void notifyAreaIconFailure(String command, String deviceId, String accountId, String sessionId) {
        synchronized (recordListeners) {
            for (SmartCallbacks.RecordListener listener :
                    (List<SmartCallbacks.RecordListener>) recordListeners) {
                listener.onAreaIconFailure(command, deviceId, accountId, sessionId);
            }
        }
    }

    /**
     * Reaches timerListeners through onTimerList, not sceneListeners or sceneListListeners. Five
     * arguments are passed, with the entries list last.
     */
    public void notifySceneList(String eventId, String traceId, String userName, String payload, List entries) {
        synchronized (timerListeners) {
            for (SmartCallbacks.TimerListener listener :
                    (List<SmartCallbacks.TimerListener>) timerListeners) {
                listener.onTimerList(eventId, traceId, userName, payload, entries);
            }
        }
    }

    /**
     * Five strings reach onAreaIconChanged on the RecordListener objects, unlike
     * notifyAreaIconFailure, which passes four.
     */
    public void notifyAreaIconChanged(String event1, String event2, String event3, String event4, String event5) {
        synchronized (recordListeners) {
            for (SmartCallbacks.RecordListener listener :
                    (List<SmartCallbacks.RecordListener>) recordListeners) {
                listener.onAreaIconChanged(event1, event2, event3, event4, event5);
            }
        }
    }

    /**
     * Six strings reach onMessageB in the order given. notifyMessageExtended has the same shape
     * but reaches onMessageC.
     */
    public void notifyMessageSixArgs(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onMessageB(arg0, arg1, arg2, arg3, arg4, arg5);
            }
        }
    }

    /**
     * Seven-string form for ScheduleListener. The notifyInstruction nickname and icon failure
     * methods pass six strings.
     */
    public void notifyInstructionIconChanged(String event, String param1, String param2, String user, String session, String callback, String data) {
        synchronized (scheduleListeners) {
            for (SmartCallbacks.ScheduleListener listener :
                    (List<SmartCallbacks.ScheduleListener>) scheduleListeners) {
                listener.onInstructionIconChanged(event, param1, param2, user, session, callback, data);
            }
        }
    }

    /**
     * Reaches onPrivateDataUploadFailure, whatever the method name suggests. notifyCloudAck has
     * the same argument shape and reaches onPrivateDataUploadSuccess.
     */
    public void notifyCloudRequest(String deviceId, String messageId, PrivateDataItem data) {
        synchronized (cloudListeners) {
            for (SmartCallbacks.DeviceControlListener listener :
                    (ArrayList<SmartCallbacks.DeviceControlListener>) cloudListeners) {
                listener.onPrivateDataUploadFailure(deviceId, messageId, data);
            }
        }
    }

    /**
     * Same arguments as notifyProtocolEventTagged, but reaches onSensorChanged.
     */
    public void notifyProtocolEventAlt(String event0, FloorArea event1, String event2) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorChanged(event0, event1, event2);
            }
        }
    }

    /**
     * Reaches onStudyStart. Together with notifyLifecyclePause, which reaches onStudyProgress, and
     * notifyLifecycleStop, which reaches onStudyDone, no state here records which was sent last,
     * so their order is set only by the callers.
     */
    public void notifyLifecycleStart() {
        synchronized (lifecycleListeners) {
            for (SmartCallbacks.StudyListener listener :
                    (ArrayList<SmartCallbacks.StudyListener>) lifecycleListeners) {
                listener.onStudyStart();
            }
        }
    }

    /**
     * Reaches UIStudyListener.onUIStudyStartSuccess. StudyListener objects in lifecycleListeners
     * are not called.
     */
    public void notifyStudyStarted(String result) {
        synchronized (uiStudyListeners) {
            for (SmartCallbacks.UIStudyListener listener :
                    (List<SmartCallbacks.UIStudyListener>) uiStudyListeners) {
                listener.onUIStudyStartSuccess(result);
            }
        }
    }

    /**
     * Reaches logListeners, whose only reader this is. The keyword and the logs list go to
     * onLogList.
     */
    public void notifyLogList(String keyword, List logs) {
        synchronized (logListeners) {
            for (SmartCallbacks.LogListener listener :
                    (List<SmartCallbacks.LogListener>) logListeners) {
                listener.onLogList(keyword, logs);
            }
        }
    }

    /**
     * Reaches onUIStudyEndFailure, the same callback notifyStudyEndedFailure calls. Both pass
     * their two strings in the order given, so listeners cannot tell which method raised the
     * event.
     */
    public void notifyStudyEndFailure(String result,String extra) {
        synchronized (uiStudyListeners) {
            for (SmartCallbacks.UIStudyListener listener :
                    (List<SmartCallbacks.UIStudyListener>) uiStudyListeners) {
                listener.onUIStudyEndFailure(result,extra);
            }
        }
    }

    /**
     * Reaches groupListeners, whose only reader this is, through onGroupList, not any scene list.
     */
    public void notifySceneSetList(String status, String statusCode, List items) {
        synchronized (groupListeners) {
            for (SmartCallbacks.GroupListener listener :
                    (List<SmartCallbacks.GroupListener>) groupListeners) {
                listener.onGroupList(status, statusCode, items);
            }
        }
    }

    /**
     * Failure form for setting, reaching onSetCLampPrjFailure. notifyClampPrjSet is the success
     * form with two strings.
     */
    public void notifyClampPrjFailure(String msg, String treeMap, String localActId) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onSetCLampPrjFailure(msg, treeMap, localActId);
            }
        }
    }

    /**
     * Reaches scheduleListeners through onScheduleList, not ruleListeners. The command list is
     * passed last.
     */
    public void notifyRuleList(String deviceId, String accountId, String locationId, List commandList) {
        synchronized (scheduleListeners) {
            for (SmartCallbacks.ScheduleListener listener :
                    (List<SmartCallbacks.ScheduleListener>) scheduleListeners) {
                listener.onScheduleList(deviceId, accountId, locationId, commandList);
            }
        }
    }

    /**
     * Reaches StatusListener.onSceneSetNicknameChanged with four strings in the order given.
     */
    public void notifySceneSetNicknameChanged(String requestId, String eventId, String deviceId, String propertyName) {
        synchronized (statusListeners) {
            for (SmartCallbacks.StatusListener listener :
                    (List<SmartCallbacks.StatusListener>) statusListeners) {
                listener.onSceneSetNicknameChanged(requestId, eventId, deviceId, propertyName);
            }
        }
    }

    /**
     * Five-argument list form, reaching onMessageListC. It has no message string, unlike
     * notifyMessageListed and notifyMessageListTagged.
     */
    public void notifyMessageListAlt(String command, String status, String deviceId, String extra, List items) {
        synchronized (messageListeners) {
            for (SmartCallbacks.MessageListener listener :
                    (List<SmartCallbacks.MessageListener>) messageListeners) {
                listener.onMessageListC(command, status, deviceId, extra, items);
            }
        }
    }

    /**
     * Five strings reach onAreaNicknameFailure on the RecordListener objects.
     */
    public void notifyAreaNicknameFailure(String recordId, String extra, String note, String flag, String groupName) {
        synchronized (recordListeners) {
            for (SmartCallbacks.RecordListener listener :
                    (List<SmartCallbacks.RecordListener>) recordListeners) {
                listener.onAreaNicknameFailure(recordId, extra, note, flag, groupName);
            }
        }
    }

    /**
     * Calls onInstructionNicknameChanged. notifyInstructionNicknameFailure calls onInstructionNicknameFailure
     * and notifyInstructionIconFailure calls onInstructionIconFailure, all with six strings in order.
     */
    public void notifyInstructionNicknameChanged(String key1, String key2, String key3, String key4, String key5, String key6) {
        synchronized (scheduleListeners) {
            for (SmartCallbacks.ScheduleListener listener :
                    (List<SmartCallbacks.ScheduleListener>) scheduleListeners) {
                listener.onInstructionNicknameChanged(key1, key2, key3, key4, key5, key6);
            }
        }
    }

    /**
     * Success form of notifyCloudRequest, reaching onPrivateDataUploadSuccess with the same
     * PrivateDataItem for each listener.
     */
    public void notifyCloudAck(String param1, String param2, PrivateDataItem param3) {
        synchronized (cloudListeners) {
            for (SmartCallbacks.DeviceControlListener listener :
                    (ArrayList<SmartCallbacks.DeviceControlListener>) cloudListeners) {
                listener.onPrivateDataUploadSuccess(param1, param2, param3);
            }
        }
    }

    /**
     * Same arguments as notifyProtocolEventTagged, but reaches onSensorUpdated.
     */
    public void notifyProtocolEventThird(String deviceId, FloorArea areaEvent, String extra) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorUpdated(deviceId, areaEvent, extra);
            }
        }
    }

    /**
     * Reaches onStudyDone, with no arguments.
     */
    public void notifyLifecycleStop() {
        synchronized (lifecycleListeners) {
            for (SmartCallbacks.StudyListener listener :
                    (ArrayList<SmartCallbacks.StudyListener>) lifecycleListeners) {
                listener.onStudyDone();
            }
        }
    }

    /**
     * Reaches onUIStudyEndSuccess. The failure form is reached through notifyStudyEndFailure or
     * notifyStudyEndedFailure.
     */
    public void notifyStudyEnded(String result) {
        synchronized (uiStudyListeners) {
            for (SmartCallbacks.UIStudyListener listener :
                    (List<SmartCallbacks.UIStudyListener>) uiStudyListeners) {
                listener.onUIStudyEndSuccess(result);
            }
        }
    }

    /**
     * Reaches onSensorList with the topic and a list shared by every listener.
     */
    public void notifyProtocolList(String topic, List events) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorList(topic, events);
            }
        }
    }

    /**
     * Same effect as notifyStudyEndFailure: onUIStudyEndFailure with the two strings in the order
     * given.
     */
    public void notifyStudyEndedFailure(String msg, String code) {
        synchronized (uiStudyListeners) {
            for (SmartCallbacks.UIStudyListener listener :
                    (List<SmartCallbacks.UIStudyListener>) uiStudyListeners) {
                listener.onUIStudyEndFailure(msg, code);
            }
        }
    }

    /**
     * Three-argument form reaching onElementList. notifyFavoriteChanged reaches the same
     * ElementListener objects with two strings, through onElementResult.
     */
    public void notifyCommonOrder(String topic, String id, List listData) {
        synchronized (elementListeners) {
            for (SmartCallbacks.ElementListener listener :
                    (List<SmartCallbacks.ElementListener>) elementListeners) {
                listener.onElementList(topic, id, listData);
            }
        }
    }

    /**
     * Failure form for deleting, reaching onDelCLampPrjFailure. notifyClampPrjDeleted is the
     * success form.
     */
    public void notifyDelClampPrjFailure(String msg, String treeMap, String localActId) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onDelCLampPrjFailure(msg, treeMap, localActId);
            }
        }
    }

    /**
     * Reaches StatusListener.onSceneIconChanged. notifySceneIconFailure goes to ResultListener
     * instead, so an object must implement both interfaces to receive both outcomes.
     */
    public void notifySceneIconChanged(String msg, String treeMap, String localActId, String respCode) {
        synchronized (statusListeners) {
            for (SmartCallbacks.StatusListener listener :
                    (List<SmartCallbacks.StatusListener>) statusListeners) {
                listener.onSceneIconChanged(msg, treeMap, localActId, respCode);
            }
        }
    }

    /**
     * Reaches DeviceEventListener.onDeviceListReceivedAlt with the four strings and the list in
     * the order given.
     */
    public void dispatchFileUrl(String key1, String key2, String key3, String key4, List entries) {
        synchronized (trackListeners) {
            for (SmartCallbacks.DeviceEventListener listener :
                    (ArrayList<SmartCallbacks.DeviceEventListener>) trackListeners) {
                listener.onDeviceListReceivedAlt(key1, key2, key3, key4, entries);
            }
        }
    }

    /**
     * Reaches StatusListener.onSceneNicknameFailure. notifySceneNicknameError goes to
     * ResultListener instead.
     */
    public void notifySceneNicknameFailure(String key1, String key2, String key3, String key4, String responseAck) {
        synchronized (statusListeners) {
            for (SmartCallbacks.StatusListener listener :
                    (List<SmartCallbacks.StatusListener>) statusListeners) {
                listener.onSceneNicknameFailure(key1, key2, key3, key4, responseAck);
            }
        }
    }

    /**
     * Six strings reach onInstructionNicknameFailure in the order given.
     */
    public void notifyInstructionNicknameFailure(String key1, String key2, String key3, String key4, String key5, String key6) {
        synchronized (scheduleListeners) {
            for (SmartCallbacks.ScheduleListener listener :
                    (List<SmartCallbacks.ScheduleListener>) scheduleListeners) {
                listener.onInstructionNicknameFailure(key1, key2, key3, key4, key5, key6);
            }
        }
    }

    /**
     * Reaches onStudyProgress, with no arguments.
     */
    public void notifyLifecyclePause() {
        synchronized (lifecycleListeners) {
            for (SmartCallbacks.StudyListener listener :
                    (ArrayList<SmartCallbacks.StudyListener>) lifecycleListeners) {
                listener.onStudyProgress();
            }
        }
    }

    /**
     * Success form for adding, reaching onAddCLampPrjSuccess with one string.
     * notifyClampPrjAddFailure is the failure form, with two strings.
     */
    public void notifyClampPrjAdded(String clampPprojectName) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onAddCLampPrjSuccess(clampPprojectName);
            }
        }
    }

    /**
     * Reaches SceneListListener.onSceneListResult with both strings.
     */
    public void notifyPairEvent(String tin, String word) {
        synchronized (sceneListListeners) {
            for (SmartCallbacks.SceneListListener listener :
                    (List<SmartCallbacks.SceneListListener>) sceneListListeners) {
                listener.onSceneListResult(tin, word);
            }
        }
    }

    /**
     * Reaches onSensorReadySuccess with the device id and a list shared by every listener.
     */
    public void notifySensorReady(String deviceId, List events) {
        synchronized (sensorHistoryListeners) {
            for (SmartCallbacks.SensorHistoryListener listener :
                    (ArrayList<SmartCallbacks.SensorHistoryListener>) sensorHistoryListeners) {
                listener.onSensorReadySuccess(deviceId, events);
            }
        }
    }

    /**
     * The word argument is not passed on. For example, notifyValueList("t1", "w1", values) calls
     * onRosterElemsLoaded("t1", values) on each listener, and "w1" reaches no one.
     */
    public void notifyValueList(String tin, String word, List values) {
        synchronized (sceneListListeners) {
            for (SmartCallbacks.SceneListListener listener :
                    (List<SmartCallbacks.SceneListListener>) sceneListListeners) {
                listener.onRosterElemsLoaded(tin, values);
            }
        }
    }

    /**
     * Calls onDataA on the DataListener list, held in dataListeners.
     */
    public void notifyEtypeIconChanged(String deviceId, String topic, String state) {
        // Passes deviceId, topic and state, in that order, to onDataChanged on each DataListener.
        synchronized (dataListeners) {
            for (SmartCallbacks.DataListener listener :
                    (ArrayList<SmartCallbacks.DataListener>) dataListeners) {
                listener.onDataChanged(deviceId, topic, state);
            }
        }
    }

    /**
     * Reaches ResultListener.onElemNicknameChanged with four strings. notifyElemNicknameFailure
     * passes five.
     */
    public void notifyElemNicknameChanged(String keyword, String value, String id, String extra) {
        synchronized (resultListeners) {
            for (SmartCallbacks.ResultListener listener :
                    (List<SmartCallbacks.ResultListener>) resultListeners) {
                listener.onElemNicknameChanged(keyword, value, id, extra);
            }
        }
    }

    /**
     * Reaches StatusListener.onSceneNicknameChanged with five strings.
     */
    public void notifySceneNicknameChanged(String arg0, String arg1, String arg2, String arg3, String arg4) {
        synchronized (statusListeners) {
            for (SmartCallbacks.StatusListener listener :
                    (List<SmartCallbacks.StatusListener>) statusListeners) {
                listener.onSceneNicknameChanged(arg0, arg1, arg2, arg3, arg4);
            }
        }
    }

    /**
     * Six strings reach onInstructionIconFailure. notifyInstructionIconChanged, on the same list,
     * passes seven.
     */
    public void notifyInstructionIconFailure(String key1, String key2, String key3, String key4, String key5, String key6) {
        synchronized (scheduleListeners) {
            for (SmartCallbacks.ScheduleListener listener :
                    (List<SmartCallbacks.ScheduleListener>) scheduleListeners) {
                listener.onInstructionIconFailure(key1, key2, key3, key4, key5, key6);
            }
        }
    }

    /**
     * Reaches readyListeners, whose only reader this is, through the no-argument onDone.
     */
    public void notifyReadyEvent() {
        synchronized (readyListeners) {
            for (SmartCallbacks.SimpleListener listener : (ArrayList<SmartCallbacks.SimpleListener>) readyListeners) {
                listener.onDone();
            }
        }
    }

    /**
     * One-string form reaching OnlineStateListener.onOnline.
     */
    public void notifyAlarmEvent(String param) {
        synchronized (onlineStateListeners) {
            for (SmartCallbacks.OnlineStateListener listener :
                    (ArrayList<SmartCallbacks.OnlineStateListener>) onlineStateListeners) {
                listener.onOnline(param);
            }
        }
    }

    /**
     * Reaches onProjectResult. notifyStatePair has the same two-string shape but reaches
     * onProjectRemoved.
     */
    public void notifyStateEvent(String first, String second) {
        synchronized (projectListeners) {
            for (SmartCallbacks.ProjectListener listener :
                    (List<SmartCallbacks.ProjectListener>) projectListeners) {
                listener.onProjectResult(first, second);
            }
        }
    }

    /**
     * Reaches SceneListener.onSceneList with a list shared by every listener.
     */
    public void notifyProfileList(String tag, String id, List profiles) {
        synchronized (sceneListeners) {
            for (SmartCallbacks.SceneListener listener :
                    (List<SmartCallbacks.SceneListener>) sceneListeners) {
                listener.onSceneList(tag, id, profiles);
            }
        }
    }

    /**
     * Reaches onControlError, whatever the method name suggests, with three strings in the order
     * given.
     */
    public void dispatchPrivateDataFinished(String topicId, String handlerId, String payload) {
        synchronized (cloudListeners) {
            for (SmartCallbacks.DeviceControlListener listener :
                    (ArrayList<SmartCallbacks.DeviceControlListener>) cloudListeners) {
                listener.onControlError(topicId, handlerId, payload);
            }
        }
    }

    /**
     * Four-string failure form, reaching onElemIconFailure. notifyElemIconChanged passes five
     * strings.
     */
    public void notifyElemIconFailure(String key1, String key2, String key3, String key4) {
        synchronized (resultListeners) {
            for (SmartCallbacks.ResultListener listener :
                    (List<SmartCallbacks.ResultListener>) resultListeners) {
                listener.onElemIconFailure(key1, key2, key3, key4);
            }
        }
    }

    /**
     * Five strings reach ResultListener.onElemIconChanged in the order given.
     */
    public void notifyElemIconChanged(String key, String value, String id, String extra, String message) {
        synchronized (resultListeners) {
            for (SmartCallbacks.ResultListener listener :
                    (List<SmartCallbacks.ResultListener>) resultListeners) {
                listener.onElemIconChanged(key, value, id, extra, message);
            }
        }
    }

    /**
     * Reaches onSensorRangeValModify with one string.
     */
    public void notifySensorRangeChanged(String names) {
        synchronized (sensorHistoryListeners) {
            for(SmartCallbacks.SensorHistoryListener listener : (ArrayList<SmartCallbacks.SensorHistoryListener>) sensorHistoryListeners){
                listener.onSensorRangeValModify(names);
            }
        }
    }

    /**
     * Reaches onProjectRemoved, with the same shape as notifyStateEvent.
     */
    public void notifyStatePair(String first, String second) {
        synchronized (projectListeners) {
            for (SmartCallbacks.ProjectListener listener :
                    (List<SmartCallbacks.ProjectListener>) projectListeners) {
                listener.onProjectRemoved(first, second);
            }
        }
    }

    /**
     * Reaches onSceneFailed. notifyProfileTriple has the same shape but reaches
     * onSceneResultWithId.
     */
    public void notifyProfileEvent(String param1, String param2, String param3) {
        synchronized (sceneListeners) {
            for (SmartCallbacks.SceneListener listener :
                    (List<SmartCallbacks.SceneListener>) sceneListeners) {
                listener.onSceneFailed(param1, param2, param3);
            }
        }
    }

    /**
     * Four strings reach onConnectionResult. notifyTaskEventPair is the two-string form, reaching
     * onConnectionChanged.
     */
    public void notifyTaskEvent(String key1, String key2, String key3, String key4) {
        synchronized (connectionListeners) {
            for (SmartCallbacks.ConnectionListener listener :
                    (ArrayList<SmartCallbacks.ConnectionListener>) connectionListeners) {
                listener.onConnectionResult(key1, key2, key3, key4);
            }
        }
    }

    /**
     * Reaches ResultListener.onSceneIconFailure. The success call, notifySceneIconChanged, goes to
     * StatusListener instead.
     */
    public void notifySceneIconFailure(String resultCode, String success, String message, String note, String remarks) {
        synchronized (resultListeners) {
            for (SmartCallbacks.ResultListener listener :
                    (List<SmartCallbacks.ResultListener>) resultListeners) {
                listener.onSceneIconFailure(resultCode, success, message, note, remarks);
            }
        }
    }

    /**
     * Failure form for listing, with two strings, reaching onGetCLampPrjListFailure.
     */
    public void notifyClampPrjListFailure(String arg1, String arg2) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onGetCLampPrjListFailure(arg1, arg2);
            }
        }
    }

    /**
     * Three strings reach onSceneResultWithId in the order given.
     */
    public void notifyProfileTriple(String test1, String test2, String test3) {
        synchronized (sceneListeners) {
            for (SmartCallbacks.SceneListener listener :
                    (List<SmartCallbacks.SceneListener>) sceneListeners) {
                listener.onSceneResultWithId(test1, test2, test3);
            }
        }
    }

    /**
     * Reaches ResultListener.onSceneNicknameError. notifySceneNicknameFailure goes to
     * StatusListener instead.
     */
    public void notifySceneNicknameError(String area, String resultCode, String detail, String message, String id) {
        synchronized (resultListeners) {
            for (SmartCallbacks.ResultListener listener :
                    (List<SmartCallbacks.ResultListener>) resultListeners) {
                listener.onSceneNicknameError(area, resultCode, detail, message, id);
            }
        }
    }

    /**
     * Success form for setting, reaching onSetCLampPrjSuccess with two strings.
     */
    public void notifyClampPrjSet(String reason, String id) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onSetCLampPrjSuccess(reason, id);
            }
        }
    }

    /**
     * Three-string form reaching onSensorStringWithTag. notifyProtocolEventPair is the two-string
     * form, reaching onSensorString.
     */
    public void notifyProtocolTriple(String id,String data,String deviceId){
        synchronized (protocolListeners) {
            for(SmartCallbacks.SensorValueListener listener : (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners){
                listener.onSensorStringWithTag(id,data,deviceId);
            }
        }
    }

    /**
     * Five strings reach ResultListener.onElemNicknameFailure in the order given.
     */
    public void notifyElemNicknameFailure(String id, String reasonCode, String status, String detail, String reason) {
        synchronized (resultListeners) {
            for (SmartCallbacks.ResultListener listener :
                    (List<SmartCallbacks.ResultListener>) resultListeners) {
                listener.onElemNicknameFailure(id, reasonCode, status, detail, reason);
            }
        }
    }

    /**
     * Failure form of notifyClampPrjAdded, reaching onAddCLampPrjFailure with two strings.
     */
    public void notifyClampPrjAddFailure(String location, String id) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onAddCLampPrjFailure(location, id);
            }
        }
    }

    /**
     * Failure form of notifySensorHistory. The error string takes the place of the two maps in
     * onNotifySensorHistoryDataFailure.
     */
    public void notifySensorHistoryFailure(String functionName,String deviceId,String error){
        synchronized (sensorHistoryListeners) {
            for(SmartCallbacks.SensorHistoryListener listener : (ArrayList<SmartCallbacks.SensorHistoryListener>) sensorHistoryListeners){
                listener.onNotifySensorHistoryDataFailure(functionName,deviceId,error);
            }
        }
    }

    /**
     * The arguments are reordered: segment moves to third place. For example, notifyTrackTail("a",
     * "b", "c", "d", "s") calls onFileResource("a", "b", "s", "c", "d"), so a new caller must pass
     * segment last here.
     */
    public void notifyTrackTail(String key1, String key2, String key3, String key4, String segment) {
        synchronized (trackListeners) {
            for (SmartCallbacks.DeviceEventListener listener :
                    (ArrayList<SmartCallbacks.DeviceEventListener>) trackListeners) {
                listener.onFileResource(key1, key2, segment, key3, key4);
            }
        }
    }

    /**
     * Success form for deleting, reaching onDelCLampPrjSuccess with two strings.
     */
    public void notifyClampPrjDeleted(String iconUrl, String location) {
        synchronized (clampPrjListeners) {
            for (SmartCallbacks.CLampProjectListener listener :
                    (List<SmartCallbacks.CLampProjectListener>) clampPrjListeners) {
                listener.onDelCLampPrjSuccess(iconUrl, location);
            }
        }
    }

    /**
     * Two-string form reaching ConnectionListener.onConnectionChanged.
     */
    public void notifyTaskEventPair(String equipmentId, String deviceId) {
        synchronized (connectionListeners) {
            for (SmartCallbacks.ConnectionListener listener :
                    (ArrayList<SmartCallbacks.ConnectionListener>) connectionListeners) {
                listener.onConnectionChanged(equipmentId, deviceId);
            }
        }
    }

    /**
     * Reaches DataListener.onDataRefresh with two strings. notifyEtypeIconChanged reaches the same
     * list with three.
     */
    public void notifyDataReady(String topic, String event) {
        synchronized (dataListeners) {
            for (SmartCallbacks.DataListener listener :
                    (ArrayList<SmartCallbacks.DataListener>) dataListeners) {
                listener.onDataRefresh(topic, event);
            }
        }
    }

    /**
     * Two-string form reaching SceneListener.onSceneResult.
     */
    public void notifyProfileEventPair(String arg0, String arg1) {
        synchronized (sceneListeners) {
            for (SmartCallbacks.SceneListener listener :
                    (List<SmartCallbacks.SceneListener>) sceneListeners) {
                listener.onSceneResult(arg0, arg1);
            }
        }
    }

    /**
     * Reaches onSensorString with both strings in the order given.
     */
    public void notifyProtocolEventPair(String param1, String param2) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorString(param1, param2);
            }
        }
    }

    /**
     * Reaches onSensorRemoved with the topic and the extra string in that order. No FloorArea is
     * passed, unlike the notifyProtocolEvent forms.
     */
    public void notifyProtocolAltPair(String topic, String extra) {
        synchronized (protocolListeners) {
            for (SmartCallbacks.SensorValueListener listener :
                    (ArrayList<SmartCallbacks.SensorValueListener>) protocolListeners) {
                listener.onSensorRemoved(topic, extra);
            }
        }
    }
}
