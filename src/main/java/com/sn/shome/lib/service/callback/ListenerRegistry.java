/*
 * Keeps one shared set of listener lists and passes each notification on to the listeners in them.
 * addListener checks a registered object against every listener interface and adds it to each
 * matching list that does not already hold an equal object. removeListener takes the object back
 * out of the same lists. Each notify method walks one or two lists in registration order, casts
 * every entry to that list's interface and calls a single callback with its arguments unchanged.
 * Callers reach the lists through getInstance, so a listener receives an event only if it was
 * registered before that event was sent.
 */
package com.sn.shome.lib.service.callback;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.discovery.JsonKeys;

import org.telnevio.vsip.model.Account;

public class ListenerRegistry {
    /**
     * Created by the first getInstance call and then reused. Nothing in this class clears it, so
     * registered listeners stay until removeListener drops them.
     */
    private static ListenerRegistry instance = null;

    /**
     * The lists are raw and untyped. Only addListener puts entries in them, and only after an
     * instanceof test, so the cast in each notify loop matches what is stored. This list is read
     * by notifyGroupChange, notifyDeviceList, notifyDeviceListRemoved and notifyRoomChange.
     */
    private List groupListeners = new ArrayList();
    /**
     * Read by notifyDeviceUpdate, notifyUserChange, notifyUserCode and notifyErrorMessage. Each of
     * them calls a different DeviceListener callback.
     */
    private List deviceListeners = new ArrayList();
    /**
     * Holds CallbackRegistry.VersionEventListener instances. It is read by notifyDeviceListWithFlag,
     * notifySceneChange, notifyDeviceAlert, notifyTagChanged, notifyDeviceStatus and
     * notifyTagRemoved.
     */
    private List sceneListeners = new ArrayList();
    /**
     * Holds CallbackRegistry.PlayerFrameListener instances. It is read by notifyPlayStarted,
     * the scene index, video size, play state, device value, device info and text notifications,
     * and notifyAccountLogin.
     */
    private List eventListeners = new ArrayList();
    private List alarmListeners = new ArrayList();
    /**
     * Read by notifySessionEvent, the second loop of notifyRoomEvent, notifyGroupEvent,
     * notifyCodeResult, notifyCodeResultWithMessage, notifyPingResult, notifyPacket and
     * notifyStatusEvent.
     */
    private List sessionListeners = new ArrayList();
    /**
     * Its only reader is notifyNetworkEvent.
     */
    private List roomListeners = new ArrayList();
    private List userListeners = new ArrayList();
    private List timerListeners = new ArrayList();
    /**
     * Holds CallbackRegistry.SettingsEventListener instances. It is read by all camera
     * notifications, notifyAccountEvent, notifyRoomEvent, notifyStreamInfo and
     * notifyStreamInfoWithTag.
     */
    private List cameraListeners = new ArrayList();
    /**
     * Holds CallbackRegistry.VideoEventListener instances. It is read by notifyDeviceChange,
     * notifyDeviceEvent, notifyDeviceEventWithTag and notifyLockEvent.
     */
    private List deviceStateListeners = new ArrayList();
    /**
     * Read by notifyPropertyChanged, notifyMessageEvent, notifyMessageStatus and
     * notifyMessageUpdate.
     */
    private List propertyListeners = new ArrayList();
    private List networkListeners = new ArrayList();
    private List firmwareListeners = new ArrayList();
    /**
     * Read by notifyAlarmEvent, notifyTimerEvent, notifyAlarmCleared and notifyAlarmChanged.
     */
    private List sensorListeners = new ArrayList();
    private List lockListeners = new ArrayList();
    /**
     * Holds PlayerStateListener instances, which notifyDoorEvent and notifyDoorStatus read.
     */
    private List doorListeners = new ArrayList();
    /**
     * Holds LightListener instances. Its only reader is notifyPacketReceived.
     */
    private List lightListeners = new ArrayList();
    /**
     * Read by notifyPropertyValue, notifyPropertyValueWithTag and notifyPropertyCleared.
     */
    private List climateListeners = new ArrayList();
    /**
     * Read by notifyListChanged and notifyListRemoved.
     */
    private List mediaListeners = new ArrayList();
    private List energyListeners = new ArrayList();
    private List securityListeners = new ArrayList();
    /**
     * Read by twelve notify methods, including the whole record-playback group, notifyAccountLogin
     * and the Device2 form of notifyStreamInfo.
     */
    private List accountListeners = new ArrayList();
    private List messageListeners = new ArrayList();
    private List logListeners = new ArrayList();
    /**
     * Read by notifySessionStateChanged, notifyBindingChanged and notifyBindingRemoved.
     */
    private List statusListeners = new ArrayList();
    /**
     * Read by notifySessionStateChanged and notifyBindingChanged. It gets no call from
     * notifyBindingRemoved.
     */
    private List connectionListeners = new ArrayList();
    private List tokenListeners = new ArrayList();
    /**
     * Holds DeviceEventListener instances, which notifyTokenEvent and notifyTokenRefresh read.
     */
    private List pairingListeners = new ArrayList();
    private List bindingListeners = new ArrayList();
    /**
     * Holds IpcListListener instances. Its only reader is notifyLightList.
     */
    private List tagListeners = new ArrayList();
    private List groupInfoListeners = new ArrayList();
    private List sceneInfoListeners = new ArrayList();
    private List packetListeners = new ArrayList();
    private List resultListeners = new ArrayList();
    /**
     * Read by notifyStatusFlagChanged, notifyOtaResult and notifyOtaStatus.
     */
    private List otaListeners = new ArrayList();
    /**
     * Its only reader is notifyDeviceListRemovedWithFlag.
     */
    private List dataListeners = new ArrayList();
    private List callListeners = new ArrayList();
    private List recordListeners = new ArrayList();
    /**
     * Read by notifyScreenshotSuccess, notifyScreenshotFailure and notifyCoverUpdated.
     */
    private List snapshotListeners = new ArrayList();
    /**
     * Read by all six Nma refresh methods at the end of the class.
     */
    private List playListeners = new ArrayList();
    /**
     * Holds CallbackRegistry.PlayerErrorListener instances. It is read by the view size,
     * incoming call and call end notifications.
     */
    private List viewListeners = new ArrayList();
    /**
     * PlayerEvents listeners get the same call and view events as viewListeners.
     */
    private List startListeners = new ArrayList();
    /**
     * Holds PlayerEvents.PlayerStopListener objects, stored as Object. Its only reader is
     * notifyCallTerminated.
     */
    private List stopListeners = new ArrayList();
    /**
     * Holds PlayerEvents.PlayerSurfaceListener objects, which both view size notifications read.
     */
    private List surfaceListeners = new ArrayList();
    /**
     * Holds PlayerEvents.PlayerErrorListener objects. This is a different interface from the
     * CallbackRegistry one kept in viewListeners, and its only reader is notifyIncomingFailure.
     */
    private List playerErrorListeners = new ArrayList();

    /**
     * Private, so other classes obtain the registry only through getInstance. Every list starts
     * empty.
     */
    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        // The first call creates the instance and later calls return that same object. This is why
        // a listener registered through one caller sees the notifications sent through another.
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Register a listener. This method accepts any type and filters based on interface.
     */
    public void addListener(Object listener) {
        // Each test runs on its own, so an object implementing both GroupListener and
        // DeviceListener joins both groupListeners and deviceListeners. The contains test uses
        // equals, so registering the same object twice leaves one entry per list and one callback
        // per event. A null argument fails every instanceof test and is ignored.
        if (listener instanceof CallbackRegistry.GroupListener && !this.groupListeners.contains(listener)) {
            this.groupListeners.add((CallbackRegistry.GroupListener) listener);
        }
        if (listener instanceof CallbackRegistry.DeviceListener && !this.deviceListeners.contains(listener)) {
            this.deviceListeners.add((CallbackRegistry.DeviceListener) listener);
        }
        // The list a listener joins is set by the interface tested here, not by the list's name.
        // For example, VersionEventListener goes into sceneListeners and PlayerFrameListener into
        // eventListeners.
        if (listener instanceof CallbackRegistry.VersionEventListener && !this.sceneListeners.contains(listener)) {
            this.sceneListeners.add((CallbackRegistry.VersionEventListener) listener);
        }
        if (listener instanceof CallbackRegistry.PlayerFrameListener && !this.eventListeners.contains(listener)) {
            this.eventListeners.add((CallbackRegistry.PlayerFrameListener) listener);
        }
        if (listener instanceof CallbackRegistry.AlarmListener && !this.alarmListeners.contains(listener)) {
            this.alarmListeners.add((CallbackRegistry.AlarmListener) listener);
        }
        if (listener instanceof CallbackRegistry.SessionListener && !this.sessionListeners.contains(listener)) {
            this.sessionListeners.add((CallbackRegistry.SessionListener) listener);
        }
        if (listener instanceof CallbackRegistry.RoomListener && !this.roomListeners.contains(listener)) {
            this.roomListeners.add((CallbackRegistry.RoomListener) listener);
        }
        if (listener instanceof CallbackRegistry.UserListener && !this.userListeners.contains(listener)) {
            this.userListeners.add((CallbackRegistry.UserListener) listener);
        }
        if (listener instanceof CallbackRegistry.TimerListener && !this.timerListeners.contains(listener)) {
            this.timerListeners.add((CallbackRegistry.TimerListener) listener);
        }
        // SettingsEventListener objects go into cameraListeners and VideoEventListener objects
        // into deviceStateListeners. This pairing must match the casts in the notify methods that
        // read those lists.
        if (listener instanceof CallbackRegistry.SettingsEventListener && !this.cameraListeners.contains(listener)) {
            this.cameraListeners.add((CallbackRegistry.SettingsEventListener) listener);
        }
        if (listener instanceof CallbackRegistry.VideoEventListener && !this.deviceStateListeners.contains(listener)) {
            this.deviceStateListeners.add((CallbackRegistry.VideoEventListener) listener);
        }
        if (listener instanceof CallbackRegistry.PropertyListener && !this.propertyListeners.contains(listener)) {
            this.propertyListeners.add((CallbackRegistry.PropertyListener) listener);
        }
        if (listener instanceof CallbackRegistry.NetworkListener && !this.networkListeners.contains(listener)) {
            this.networkListeners.add((CallbackRegistry.NetworkListener) listener);
        }
        if (listener instanceof CallbackRegistry.FirmwareListener && !this.firmwareListeners.contains(listener)) {
            this.firmwareListeners.add((CallbackRegistry.FirmwareListener) listener);
        }
        if (listener instanceof CallbackRegistry.SensorListener && !this.sensorListeners.contains(listener)) {
            this.sensorListeners.add((CallbackRegistry.SensorListener) listener);
        }
        if (listener instanceof CallbackRegistry.LockListener && !this.lockListeners.contains(listener)) {
            this.lockListeners.add((CallbackRegistry.LockListener) listener);
        }
        // PlayerStateListener objects go into doorListeners, which feeds notifyDoorEvent and
        // notifyDoorStatus.
        if (listener instanceof CallbackRegistry.PlayerStateListener && !this.doorListeners.contains(listener)) {
            this.doorListeners.add((CallbackRegistry.PlayerStateListener) listener);
        }
        if (listener instanceof CallbackRegistry.LightListener && !this.lightListeners.contains(listener)) {
            this.lightListeners.add((CallbackRegistry.LightListener) listener);
        }
        if (listener instanceof CallbackRegistry.ClimateListener && !this.climateListeners.contains(listener)) {
            this.climateListeners.add((CallbackRegistry.ClimateListener) listener);
        }
        if (listener instanceof CallbackRegistry.MediaListener && !this.mediaListeners.contains(listener)) {
            this.mediaListeners.add((CallbackRegistry.MediaListener) listener);
        }
        if (listener instanceof CallbackRegistry.EnergyListener && !this.energyListeners.contains(listener)) {
            this.energyListeners.add((CallbackRegistry.EnergyListener) listener);
        }
        if (listener instanceof CallbackRegistry.SecurityListener && !this.securityListeners.contains(listener)) {
            this.securityListeners.add((CallbackRegistry.SecurityListener) listener);
        }
        if (listener instanceof CallbackRegistry.AccountListener && !this.accountListeners.contains(listener)) {
            this.accountListeners.add((CallbackRegistry.AccountListener) listener);
        }
        if (listener instanceof CallbackRegistry.MessageListener && !this.messageListeners.contains(listener)) {
            this.messageListeners.add((CallbackRegistry.MessageListener) listener);
        }
        if (listener instanceof CallbackRegistry.LogListener && !this.logListeners.contains(listener)) {
            this.logListeners.add((CallbackRegistry.LogListener) listener);
        }
        if (listener instanceof CallbackRegistry.StatusListener && !this.statusListeners.contains(listener)) {
            this.statusListeners.add((CallbackRegistry.StatusListener) listener);
        }
        if (listener instanceof CallbackRegistry.ConnectionListener && !this.connectionListeners.contains(listener) && !this.connectionListeners.contains((CallbackRegistry.ConnectionListener) listener)) {
            this.connectionListeners.add((CallbackRegistry.ConnectionListener) listener);
        }
        if (listener instanceof Callbacks.MessageEventListener && !this.tokenListeners.contains(listener)) {
            this.tokenListeners.add((Callbacks.MessageEventListener) listener);
        }
        // DeviceEventListener objects go into pairingListeners, which feeds the two token
        // notifications.
        if (listener instanceof CallbackRegistry.DeviceEventListener && !this.pairingListeners.contains((CallbackRegistry.DeviceEventListener) listener)) {
            this.pairingListeners.add((CallbackRegistry.DeviceEventListener) listener);
        }
        if (listener instanceof CallbackRegistry.BindingListener && !this.bindingListeners.contains((CallbackRegistry.BindingListener) listener)) {
            this.bindingListeners.add((CallbackRegistry.BindingListener) listener);
        }
        // IpcListListener objects go into tagListeners, which notifyLightList reads.
        if (listener instanceof CallbackRegistry.IpcListListener && !this.tagListeners.contains((CallbackRegistry.IpcListListener) listener)) {
            this.tagListeners.add((CallbackRegistry.IpcListListener) listener);
        }
        if (listener instanceof CallbackRegistry.GroupInfoListener && !this.groupInfoListeners.contains((CallbackRegistry.GroupInfoListener) listener)) {
            this.groupInfoListeners.add((CallbackRegistry.GroupInfoListener) listener);
        }
        if (listener instanceof CallbackRegistry.SceneInfoListener && !this.sceneInfoListeners.contains((CallbackRegistry.SceneInfoListener) listener)) {
            this.sceneInfoListeners.add((CallbackRegistry.SceneInfoListener) listener);
        }
        if (listener instanceof CallbackRegistry.PacketListener && !this.packetListeners.contains(listener)) {
            this.packetListeners.add((CallbackRegistry.PacketListener) listener);
        }
        if (listener instanceof CallbackRegistry.ResultListener && !this.resultListeners.contains(listener)) {
            this.resultListeners.add((CallbackRegistry.ResultListener) listener);
        }
        if (listener instanceof CallbackRegistry.OtaListener && !this.otaListeners.contains(listener)) {
            this.otaListeners.add((CallbackRegistry.OtaListener) listener);
        }
        if (listener instanceof CallbackRegistry.DataListener && !this.dataListeners.contains(listener)) {
            this.dataListeners.add((CallbackRegistry.DataListener) listener);
        }
        if (listener instanceof CallbackRegistry.CallListener && !this.callListeners.contains(listener)) {
            this.callListeners.add((CallbackRegistry.CallListener) listener);
        }
        if (listener instanceof CallbackRegistry.RecordListener && !this.recordListeners.contains(listener)) {
            this.recordListeners.add((CallbackRegistry.RecordListener) listener);
        }
        if (listener instanceof CallbackRegistry.SnapshotListener && !this.snapshotListeners.contains(listener)) {
            this.snapshotListeners.add((CallbackRegistry.SnapshotListener) listener);
        }
        if (listener instanceof CallbackRegistry.PlayListener && !this.playListeners.contains(listener)) {
            this.playListeners.add((CallbackRegistry.PlayListener) listener);
        }
        // An object implementing this CallbackRegistry interface and also
        // PlayerEvents.PlayerErrorListener joins both viewListeners and playerErrorListeners.
        // notifyIncomingFailure then reaches it twice, first through onShowMessage and then
        // through onRemoved.
        if (listener instanceof CallbackRegistry.PlayerErrorListener && !this.viewListeners.contains(listener)) {
            this.viewListeners.add((CallbackRegistry.PlayerErrorListener) listener);
        }
        // The four PlayerEvents lists store the object uncast. The instanceof test here is what
        // makes the cast in their notify loops hold.
        if (listener instanceof PlayerEvents.PlayerStartListener && !this.startListeners.contains(listener)) {
            this.startListeners.add(listener);
        }
        if (listener instanceof PlayerEvents.PlayerStopListener && !this.stopListeners.contains(listener)) {
            this.stopListeners.add(listener);
        }
        if (listener instanceof PlayerEvents.PlayerSurfaceListener && !this.surfaceListeners.contains(listener)) {
            this.surfaceListeners.add(listener);
        }
        if (listener instanceof PlayerEvents.PlayerErrorListener && !this.playerErrorListeners.contains(listener)) {
            this.playerErrorListeners.add(listener);
        }
    }

    /**
     * Remove a listener. This method accepts any type and removes based on interface.
     */
    public void removeListener(Object listener) {
        // Removal mirrors addListener: each branch removes from the list that the same interface
        // test fills, so one call takes an object out of every list it joined. List.remove removes
        // the first equal entry, or does nothing if there is none. Because addListener keeps at
        // most one equal entry per list, one call fully unregisters the object.
        if (listener instanceof CallbackRegistry.GroupListener) {
            this.groupListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.DeviceListener) {
            this.deviceListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.VersionEventListener) {
            this.sceneListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.PlayerFrameListener) {
            this.eventListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.AlarmListener) {
            this.alarmListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.SessionListener) {
            this.sessionListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.RoomListener) {
            this.roomListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.UserListener) {
            this.userListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.TimerListener) {
            this.timerListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.SettingsEventListener) {
            this.cameraListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.VideoEventListener) {
            this.deviceStateListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.PropertyListener) {
            this.propertyListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.NetworkListener) {
            this.networkListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.FirmwareListener) {
            this.firmwareListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.SensorListener) {
            this.sensorListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.LockListener) {
            this.lockListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.PlayerStateListener) {
            this.doorListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.LightListener) {
            this.lightListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.ClimateListener) {
            this.climateListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.MediaListener) {
            this.mediaListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.EnergyListener) {
            this.energyListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.SecurityListener) {
            this.securityListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.AccountListener) {
            this.accountListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.MessageListener) {
            this.messageListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.LogListener) {
            this.logListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.StatusListener) {
            this.statusListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.ConnectionListener) {
            this.connectionListeners.remove(listener);
        }
        if (listener instanceof Callbacks.MessageEventListener) {
            this.tokenListeners.remove(listener);
        }
        if (listener instanceof CallbackRegistry.DeviceEventListener) {
            // The cast does not change which overload runs. It is still remove(Object), matched by
            // equals, just like the uncast branches above.
            this.pairingListeners.remove((CallbackRegistry.DeviceEventListener) listener);
        }
        if (listener instanceof CallbackRegistry.BindingListener) {
            this.bindingListeners.remove((CallbackRegistry.BindingListener) listener);
        }
        if (listener instanceof CallbackRegistry.IpcListListener) {
            this.tagListeners.remove((CallbackRegistry.IpcListListener) listener);
        }
        if (listener instanceof CallbackRegistry.GroupInfoListener) {
            this.groupInfoListeners.remove((CallbackRegistry.GroupInfoListener) listener);
        }
        if (listener instanceof CallbackRegistry.SceneInfoListener) {
            this.sceneInfoListeners.remove((CallbackRegistry.SceneInfoListener) listener);
        }
        if (listener instanceof CallbackRegistry.PacketListener) {
            this.packetListeners.remove((CallbackRegistry.PacketListener) listener);
        }
        if (listener instanceof CallbackRegistry.ResultListener) {
            this.resultListeners.remove((CallbackRegistry.ResultListener) listener);
        }
        if (listener instanceof CallbackRegistry.OtaListener) {
            this.otaListeners.remove((CallbackRegistry.OtaListener) listener);
        }
        if (listener instanceof CallbackRegistry.DataListener) {
            this.dataListeners.remove((CallbackRegistry.DataListener) listener);
        }
        if (listener instanceof CallbackRegistry.CallListener) {
            this.callListeners.remove((CallbackRegistry.CallListener) listener);
        }
        if (listener instanceof CallbackRegistry.RecordListener) {
            this.recordListeners.remove((CallbackRegistry.RecordListener) listener);
        }
        if (listener instanceof CallbackRegistry.SnapshotListener) {
            this.snapshotListeners.remove((CallbackRegistry.SnapshotListener) listener);
        }
        if (listener instanceof CallbackRegistry.PlayListener) {
            this.playListeners.remove((CallbackRegistry.PlayListener) listener);
        }
        if (listener instanceof CallbackRegistry.PlayerErrorListener) {
            this.viewListeners.remove((CallbackRegistry.PlayerErrorListener) listener);
        }
        // These four lists are cleared of the object without an instanceof test. Removing an
        // object a list never held returns false and changes nothing, so the outcome is the same
        // as a checked branch. A null argument is absent from every list, so nothing is removed.
        this.startListeners.remove(listener);
        this.stopListeners.remove(listener);
        this.surfaceListeners.remove(listener);
        this.playerErrorListeners.remove(listener);
    }

    public void notifyGroupChange(String deviceId, String groupId, String event) {
        // Every notify loop uses the list's iterator. A listener that calls addListener or
        // removeListener for the same list during its callback can make the next step throw
        // ConcurrentModificationException. An exception thrown by any callback leaves the method,
        // and listeners later in the list miss that event.
        for (Object obj : this.groupListeners) {
            CallbackRegistry.GroupListener listener = (CallbackRegistry.GroupListener) obj;
            listener.onGroupChange(deviceId, groupId, event);
        }
    }

    public void notifyListChanged(String deviceId, String groupId, String event, ArrayList list) {
        // The same ArrayList object goes to every MediaListener in turn. A listener that changes
        // it alters what the listeners after it receive.
        for (Object obj : this.mediaListeners) {
            CallbackRegistry.MediaListener listener = (CallbackRegistry.MediaListener) obj;
            listener.onListChanged(deviceId, groupId, event, list);
        }
    }

    public void notifyDeviceUpdate(String deviceId, String groupId) {
        // Calls onDeviceUpdate with only the two ids. The four-argument onDeviceUpdate reached by
        // notifyDeviceStatus belongs to VersionEventListener instead.
        for (Object obj : this.deviceListeners) {
            CallbackRegistry.DeviceListener listener = (CallbackRegistry.DeviceListener) obj;
            listener.onDeviceUpdate(deviceId, groupId);
        }
    }

    public void notifyUserChange(String deviceId, String groupId, String event, String extra) {
        // Goes to deviceListeners, not userListeners. Only DeviceListener objects receive
        // onUserChange.
        for (Object obj : this.deviceListeners) {
            CallbackRegistry.DeviceListener listener = (CallbackRegistry.DeviceListener) obj;
            listener.onUserChange(deviceId, groupId, event, extra);
        }
    }

    public void notifyAlarmEvent(String deviceId, String groupId, String event, String extra, String extra2) {
        // Sensor listeners receive onAlarmEvent. notifyAlarmCleared and notifyAlarmChanged use the
        // same list with other callbacks.
        for (Object obj : this.sensorListeners) {
            CallbackRegistry.SensorListener listener = (CallbackRegistry.SensorListener) obj;
            listener.onAlarmEvent(deviceId, groupId, event, extra, extra2);
        }
    }

    public void notifySessionEvent(String deviceId, String groupId, String event, String extra, String extra2, String extra3) {
        // Calls onPictureDownloaded. notifyStatusEvent sends the same six strings to
        // onPictureReceived on the same list.
        for (Object obj : this.sessionListeners) {
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onPictureDownloaded(deviceId, groupId, event, extra, extra2, extra3);
        }
    }

    public void notifySessionStateChanged(String deviceId, String groupId, String event, String extra, String extra2, String extra3, boolean flag) {
        // Connection listeners are called before status listeners. An object implementing both
        // interfaces gets onSessionStateChanged twice, once from each loop, with identical
        // arguments.
        for (Object obj : this.connectionListeners) {
            CallbackRegistry.ConnectionListener listener = (CallbackRegistry.ConnectionListener) obj;
            listener.onSessionStateChanged(deviceId, groupId, event, extra, extra2, extra3, flag);
        }
        for (Object obj : this.statusListeners) {
            CallbackRegistry.StatusListener listener = (CallbackRegistry.StatusListener) obj;
            listener.onSessionStateChanged(deviceId, groupId, event, extra, extra2, extra3, flag);
        }
    }

    /**
     * This overload takes a Device2 and goes to AccountListener instances. The overloads taking
     * Device2.ToggleState go to SettingsEventListener instances instead, so the argument types decide
     * which listeners are reached.
     */
    public void notifyStreamInfo(String type, String id, String stream, String format, Device2 device) {
        for (Object obj : this.accountListeners) {
            // The Device2 object is passed by reference, so every AccountListener sees the same
            // instance.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onStreamInfo(type, id, stream, format, device);
        }
    }

    public void notifyUserCode(String deviceId, String groupId, String event, String extra, int code) {
        // The int code is forwarded as received and is not checked or mapped.
        for (Object obj : this.deviceListeners) {
            CallbackRegistry.DeviceListener listener = (CallbackRegistry.DeviceListener) obj;
            listener.onUserCode(deviceId, groupId, event, extra, code);
        }
    }

    public void notifyRecordPlayState(String deviceId, String groupId, String event, String extra, JsonKeys.PlayState state) {
        // Calls onUserPlayInfo with the PlayState unchanged.
        for (Object obj : this.accountListeners) {
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onUserPlayInfo(deviceId, groupId, event, extra, state);
        }
    }

    public void notifyPlayStarted(String id, String deviceId, String event, SurfaceView surfaceView, JsonKeys.UrlType type) {
        // Every PlayerFrameListener receives the same SurfaceView object along with the UrlType.
        for (Object obj : this.eventListeners) {
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onVideoStarted(id, deviceId, event, surfaceView, type);
        }
    }

    public void notifyRecordPlayStarted(String id, String deviceId, String event, SurfaceView surfaceView, JsonKeys.UrlType type, String extra) {
        // Calls the six-argument onVideoStarted on account listeners, with extra as the final
        // argument. notifyPlayStarted uses the five-argument form on eventListeners.
        for (Object obj : this.accountListeners) {
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onVideoStarted(id, deviceId, event, surfaceView, type, extra);
        }
    }

    public void notifyCameraEvent(String groupId, String deviceId, String event, DeviceConfig.AutoMode param, DeviceConfig.RecordState result) {
        // The first parameter is groupId and the second is deviceId, and onAutoRecordChange
        // receives them in that same order. Callers must keep this order rather than the
        // deviceId-first order most other methods use.
        for (Object obj : this.cameraListeners) {
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onAutoRecordChange(groupId, deviceId, event, param, result);
        }
    }

    public void notifySceneIndex(String id, String extra, String event, int index) {
        // The index is passed through as received. No bound is applied, so -1 or a value past the
        // end reaches listeners unchanged.
        for (Object obj : this.eventListeners) {
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onSceneIndex(id, extra, event, index);
        }
    }

    public void notifyVideoSizeChanged(String id, String extra, String event, int progress, int total) {
        // Calls onSceneProgress, not a size callback. For example, progress 30 and total 100
        // arrive as 30 and 100. No ratio is computed here, and a total of 0 is forwarded without a
        // check.
        for (Object obj : this.eventListeners) {
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onSceneProgress(id, extra, event, progress, total);
        }
    }

    public void notifyDeviceChange(String deviceId, String event, CameraSettings settings) {
        // Calls onDeviceChange with the event string and the CameraSettings object.
        for (Object obj : this.deviceStateListeners) {
            CallbackRegistry.VideoEventListener listener = (CallbackRegistry.VideoEventListener) obj;
            listener.onDeviceChange(deviceId, event, settings);
        }
    }

    public void notifyAccountEvent(String deviceId, String event, CameraSettings.VideoQuality quality) {
        // Sends the VideoQuality to camera listeners through onVideoQuality.
        for (Object obj : this.cameraListeners) {
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onVideoQuality(deviceId, event, quality);
        }
    }

    public void notifyRoomEvent(String deviceId, String groupId, DeviceConfig config) {
        // Camera listeners get onDeviceConfig first, then session listeners get onRoomEvent with
        // the same DeviceConfig object.
        for (Object obj : this.cameraListeners) {
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onDeviceConfig(deviceId, groupId, config);
        }
        for (Object obj : this.sessionListeners) {
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onRoomEvent(deviceId, groupId, config);
        }
    }

    /**
     * Same list as the five-argument Device2.ToggleState overload below. Each form calls the
     * onStreamInfo of matching arity.
     */
    public void notifyStreamInfo(String deviceId, String groupId, Device2.ToggleState config, String extra) {
        for (Object obj : this.cameraListeners) {
            // Calls onToggleState with the four arguments as received.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onToggleState(deviceId, groupId, config, extra);
        }
    }

    public void notifyStreamInfoWithTag(String deviceId, String groupId, Device2.ToggleState config, String extra, String extra2) {
        for (Object obj : this.cameraListeners) {
            // Calls onToggleStateWithTag, which is the same data as the four-argument
            // notifyStreamInfo plus extra2.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onToggleStateWithTag(deviceId, groupId, config, extra, extra2);
        }
    }

    public void notifyGroupEvent(String deviceId, String groupId, DeviceRecord record) {
        for (Object obj : this.sessionListeners) {
            // Calls onDeviceInfoChanged with the DeviceRecord object.
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onDeviceInfoChanged(deviceId, groupId, record);
        }
    }

    /**
     * notifyCodeResult and notifyCodeResultWithMessage go to sessionListeners: onDeviceStatus and
     * onSnapshotError.
     */
    public void notifyCodeResult(String id, String event, int code) {
        for (Object obj : this.sessionListeners) {
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onDeviceStatus(id, event, code);
        }
    }

    public void notifyCodeResultWithMessage(String deviceId, String event, int code, String extra) {
        for (Object obj : this.sessionListeners) {
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onSnapshotError(deviceId, event, code, extra);
        }
    }

    /**
     * Goes to eventListeners. notifyRecordPlayState sends its PlayState to account listeners instead.
     */
    public void notifyPlayState(String type, String deviceId, JsonKeys.PlayState state) {
        for (Object obj : this.eventListeners) {
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onPlayInfo(type, deviceId, state);
        }
    }

    /**
     * notifyDeviceEvent and notifyDeviceEventWithTag go to deviceStateListeners, which hold
     * VideoEventListener instances.
     */
    public void notifyDeviceEvent(String deviceId, CameraSettings settings) {
        for (Object obj : this.deviceStateListeners) {
            CallbackRegistry.VideoEventListener listener = (CallbackRegistry.VideoEventListener) obj;
            listener.onDeviceEvent(deviceId, settings);
        }
    }

    public void notifyDeviceEventWithTag(String deviceId, CameraSettings settings, String extra) {
        for (Object obj : this.deviceStateListeners) {
            CallbackRegistry.VideoEventListener listener = (CallbackRegistry.VideoEventListener) obj;
            listener.onDeviceEventWithTag(deviceId, settings, extra);
        }
    }

    public void notifyPingResult(String deviceId, boolean flag) {
        // Calls setDeviceOnline with the ping flag, so true or false passes straight through as
        // the online state.
        for (Object obj : this.sessionListeners) {
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.setDeviceOnline(deviceId, flag);
        }
    }

    public void notifyRemoteViewSize(SurfaceView view, int value1, int value2) {
        for (Object obj : this.viewListeners) {
            // viewListeners receive onSurfaceChanged before any PlayerSurfaceListener does. Both
            // get the same view and the two ints in the order received.
            CallbackRegistry.PlayerErrorListener listener = (CallbackRegistry.PlayerErrorListener) obj;
            listener.onSurfaceChanged(view, value1, value2);
        }
        for (Object obj : this.surfaceListeners) {
            ((PlayerEvents.PlayerSurfaceListener) obj).onSurfaceChanged(view, value1, value2);
        }
    }

    public void notifyLocalViewSize(SurfaceView view, int value1, int value2) {
        for (Object obj : this.viewListeners) {
            // For the local view, viewListeners get onSurfaceDestroyed, then surface listeners get
            // onSurfaceCleared, with the same three arguments.
            CallbackRegistry.PlayerErrorListener listener = (CallbackRegistry.PlayerErrorListener) obj;
            listener.onSurfaceDestroyed(view, value1, value2);
        }
        for (Object obj : this.surfaceListeners) {
            ((PlayerEvents.PlayerSurfaceListener) obj).onSurfaceCleared(view, value1, value2);
        }
    }

    public void notifyIncomingFailure(String message) {
        for (Object obj : this.viewListeners) {
            // The message goes first to onShowMessage on viewListeners and then to onRemoved on
            // PlayerEvents error listeners.
            CallbackRegistry.PlayerErrorListener listener = (CallbackRegistry.PlayerErrorListener) obj;
            listener.onShowMessage(message);
        }
        for (Object obj : this.playerErrorListeners) {
            ((PlayerEvents.PlayerErrorListener) obj).onRemoved(message);
        }
    }

    /**
     * Goes to viewListeners. notifyCallTerminated reaches the same listeners through a separate
     * callback.
     */
    public void setIncomingCall(boolean connected) {
        for (Object obj : this.viewListeners) {
            CallbackRegistry.PlayerErrorListener listener = (CallbackRegistry.PlayerErrorListener) obj;
            listener.onRingStateChanged(connected);
        }
        // Start listeners receive the same flag through onDoorBellRing, after every viewListener
        // has been called.
        for (Object obj : this.startListeners) {
            ((PlayerEvents.PlayerStartListener) obj).onDoorBellRing(connected);
        }
    }

    public void notifyPacket(org.jivesoftware.smack.c.e packet) {
        // The packet object goes to onMessageReceived on each session listener without any
        // inspection here.
        for (Object obj : this.sessionListeners) {
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onMessageReceived(packet);
        }
    }

    public void notifyLightList(List list) {
        // Calls onIpcList on tagListeners with the list object unchanged.
        for (Object obj : this.tagListeners) {
            CallbackRegistry.IpcListListener listener = (CallbackRegistry.IpcListListener) obj;
            listener.onIpcList(list);
        }
    }

    public void notifyAccountLogin(Account account, boolean flag, int code1, int code2, String username, String password) {
        // Frame listeners are called first, then account listeners. An object implementing both
        // gets onAccountLogin twice. The username and password strings are passed to every
        // listener in both lists.
        for (Object obj : this.eventListeners) {
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onAccountLogin(account, flag, code1, code2, username, password);
        }
        for (Object obj : this.accountListeners) {
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onAccountLogin(account, flag, code1, code2, username, password);
        }
    }

    public void notifyCallTerminated() {
        // Takes no arguments. viewListeners get onPlayReady, then stop listeners get onUpdate.
        for (Object obj : this.viewListeners) {
            CallbackRegistry.PlayerErrorListener listener = (CallbackRegistry.PlayerErrorListener) obj;
            listener.onPlayReady();
        }
        for (Object obj : this.stopListeners) {
            ((PlayerEvents.PlayerStopListener) obj).onUpdate();
        }
    }

    public void notifyPropertyChanged(String entityId, String property) {
        for (Object obj : this.propertyListeners) {
            // Calls onPropertyChanged with the entity id and property name.
            CallbackRegistry.PropertyListener listener = (CallbackRegistry.PropertyListener) obj;
            listener.onPropertyChanged(entityId, property);
        }
    }

    /**
     * notifyPropertyValue and notifyPropertyValueWithTag go to climateListeners. The int value is
     * forwarded without checks.
     */
    public void notifyPropertyValue(String entityId, String property, int value) {
        for (Object obj : this.climateListeners) {
            CallbackRegistry.ClimateListener listener = (CallbackRegistry.ClimateListener) obj;
            listener.onPropertyValue(entityId, property, value);
        }
    }

    public void notifyPropertyValueWithTag(String entityId, String property, int value, String extra) {
        // Same list as notifyPropertyValue, but calls the overload of onPropertyValue that takes
        // the extra string.
        for (Object obj : this.climateListeners) {
            CallbackRegistry.ClimateListener listener = (CallbackRegistry.ClimateListener) obj;
            listener.onPropertyValue(entityId, property, value, extra);
        }
    }

    public void notifyDeviceList(String deviceId, String listType, List list) {
        for (Object obj : this.groupListeners) {
            // Calls onDeviceListAdded with the list object as received.
            CallbackRegistry.GroupListener listener = (CallbackRegistry.GroupListener) obj;
            listener.onDeviceListAdded(deviceId, listType, list);
        }
    }

    /**
     * Goes to GroupListener instances; notifyDeviceListRemovedWithFlag goes to DataListener
     * instances.
     */
    public void notifyDeviceListRemoved(String deviceId, String listType, List list) {
        for (Object obj : this.groupListeners) {
            CallbackRegistry.GroupListener listener = (CallbackRegistry.GroupListener) obj;
            listener.onDeviceListRemoved(deviceId, listType, list);
        }
    }

    public void notifyDeviceListWithFlag(String deviceId, String listType, List list, boolean flag) {
        // VersionEventListener objects receive onDeviceListReceived with the flag.
        for (Object obj : this.sceneListeners) {
            CallbackRegistry.VersionEventListener listener = (CallbackRegistry.VersionEventListener) obj;
            listener.onDeviceListReceived(deviceId, listType, list, flag);
        }
    }

    public void notifyDeviceListRemovedWithFlag(String deviceId, String listType, List list, boolean flag) {
        for (Object obj : this.dataListeners) {
            // Calls the four-argument onDeviceListRemoved on DataListener objects, not the
            // GroupListener method of the same name.
            CallbackRegistry.DataListener listener = (CallbackRegistry.DataListener) obj;
            listener.onDeviceListRemoved(deviceId, listType, list, flag);
        }
    }

    public void notifyRoomChange(String groupId, String deviceId, String event) {
        for (Object obj : this.groupListeners) {
            // groupId comes first here and is passed first to onRoomChange.
            CallbackRegistry.GroupListener listener = (CallbackRegistry.GroupListener) obj;
            listener.onRoomChange(groupId, deviceId, event);
        }
    }

    public void notifyListRemoved(String deviceId, String groupId, String event, ArrayList list) {
        for (Object obj : this.mediaListeners) {
            // Calls onListRemoved on media listeners. notifyListChanged uses the same list and
            // argument shape.
            CallbackRegistry.MediaListener listener = (CallbackRegistry.MediaListener) obj;
            listener.onListRemoved(deviceId, groupId, event, list);
        }
    }

    public void notifySceneChange(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.sceneListeners) {
            // Calls onDeviceMessage on VersionEventListener objects.
            CallbackRegistry.VersionEventListener listener = (CallbackRegistry.VersionEventListener) obj;
            listener.onDeviceMessage(deviceId, groupId, event, extra);
        }
    }

    public void notifyTimerEvent(String deviceId, String type, String id, String extra, String extra2) {
        for (Object obj : this.sensorListeners) {
            // Sensor listeners receive onTimerEvent. timerListeners is not read here.
            CallbackRegistry.SensorListener listener = (CallbackRegistry.SensorListener) obj;
            listener.onTimerEvent(deviceId, type, id, extra, extra2);
        }
    }

    public void notifyStatusEvent(String deviceId, String groupId, String event, String extra, String extra2, String extra3) {
        for (Object obj : this.sessionListeners) {
            // Calls onPictureReceived. Compare notifySessionEvent, which calls
            // onPictureDownloaded.
            CallbackRegistry.SessionListener listener = (CallbackRegistry.SessionListener) obj;
            listener.onPictureReceived(deviceId, groupId, event, extra, extra2, extra3);
        }
    }

    public void notifyStatusFlagChanged(String deviceId, String groupId, String event, String extra, String extra2, String extra3, boolean flag) {
        for (Object obj : this.otaListeners) {
            // OTA listeners receive onStatusFlagChanged with six strings and the flag.
            CallbackRegistry.OtaListener listener = (CallbackRegistry.OtaListener) obj;
            listener.onStatusFlagChanged(deviceId, groupId, event, extra, extra2, extra3, flag);
        }
    }

    public void notifySceneIndexChanged(String deviceId, String groupId, String sectionId, String entryId, int index) {
        for (Object obj : this.accountListeners) {
            // Account listeners receive onSceneIndexChanged. notifySceneIndex sends its index to
            // eventListeners instead.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onSceneIndexChanged(deviceId, groupId, sectionId, entryId, index);
        }
    }

    public void notifyPropertyCleared(String entityId, String property) {
        for (Object obj : this.climateListeners) {
            // Climate listeners receive onPropertyCleared.
            CallbackRegistry.ClimateListener listener = (CallbackRegistry.ClimateListener) obj;
            listener.onPropertyCleared(entityId, property);
        }
    }

    public void notifyErrorMessage(String deviceId, String groupId, String event) {
        for (Object obj : this.deviceListeners) {
            // Calls onErrorMessage on DeviceListener objects. notifyCameraSnapshot calls a
            // SettingsEventListener onErrorMessage instead.
            CallbackRegistry.DeviceListener listener = (CallbackRegistry.DeviceListener) obj;
            listener.onErrorMessage(deviceId, groupId, event);
        }
    }

    public void notifyDeviceAlert(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.sceneListeners) {
            // Calls the four-string onDeviceEvent of VersionEventListener, which is a different
            // callback from the one notifyDeviceEvent reaches.
            CallbackRegistry.VersionEventListener listener = (CallbackRegistry.VersionEventListener) obj;
            listener.onDeviceEvent(deviceId, groupId, event, extra);
        }
    }

    public void notifyAlarmCleared(String deviceId, String groupId, String event, String extra, String extra2) {
        for (Object obj : this.sensorListeners) {
            // Sensor listeners receive onAlarmCleared.
            CallbackRegistry.SensorListener listener = (CallbackRegistry.SensorListener) obj;
            listener.onAlarmCleared(deviceId, groupId, event, extra, extra2);
        }
    }

    public void notifyDeviceAlertCode(String deviceId, String groupId, String event, String extra, int code) {
        for (Object obj : this.accountListeners) {
            // Calls onDeviceAlertCode with the int code forwarded unchanged.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onDeviceAlertCode(deviceId, groupId, event, extra, code);
        }
    }

    public void notifyDeviceValue(String deviceId, String groupId, int value) {
        for (Object obj : this.eventListeners) {
            // Frame listeners receive onDeviceValue with the int as received.
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onDeviceValue(deviceId, groupId, value);
        }
    }

    public void notifyBindingChanged(String deviceId, String groupId) {
        for (Object obj : this.statusListeners) {
            // Status listeners are called before connection listeners here, which is the reverse
            // of notifySessionStateChanged.
            CallbackRegistry.StatusListener listener = (CallbackRegistry.StatusListener) obj;
            listener.onBindingChanged(deviceId, groupId);
        }
        for (Object obj : this.connectionListeners) {
            CallbackRegistry.ConnectionListener listener = (CallbackRegistry.ConnectionListener) obj;
            listener.onBindingChanged(deviceId, groupId);
        }
    }

    public void notifyTagChanged(String deviceId, String groupId, String tag) {
        for (Object obj : this.sceneListeners) {
            CallbackRegistry.VersionEventListener listener = (CallbackRegistry.VersionEventListener) obj;
            // The tag string becomes the third argument of onDeviceStatus on VersionEventListener
            // objects.
            listener.onDeviceStatus(deviceId, groupId, tag);
        }
    }

    public void notifyDeviceStatus(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.sceneListeners) {
            CallbackRegistry.VersionEventListener listener = (CallbackRegistry.VersionEventListener) obj;
            // Calls the four-argument onDeviceUpdate of VersionEventListener.
            listener.onDeviceUpdate(deviceId, groupId, event, extra);
        }
    }

    public void notifyAlarmChanged(String deviceId, String groupId, String event, String extra, String extra2) {
        for (Object obj : this.sensorListeners) {
            // Sensor listeners receive onAlarmChanged.
            CallbackRegistry.SensorListener listener = (CallbackRegistry.SensorListener) obj;
            listener.onAlarmChanged(deviceId, groupId, event, extra, extra2);
        }
    }

    public void notifyCameraCode(String deviceId, String groupId, int code) {
        for (Object obj : this.cameraListeners) {
            // Calls onCameraValue. notifyCameraValue calls onDeviceCleared instead, so the two
            // names do not line up with the callbacks.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onCameraValue(deviceId, groupId, code);
        }
    }

    public void notifyBindingRemoved(String deviceId, String groupId) {
        for (Object obj : this.statusListeners) {
            // Only status listeners are told. Connection listeners get no callback for a removal.
            CallbackRegistry.StatusListener listener = (CallbackRegistry.StatusListener) obj;
            listener.onBindingRemoved(deviceId, groupId);
        }
    }

    public void notifyTagRemoved(String deviceId, String groupId, String tag) {
        for (Object obj : this.sceneListeners) {
            // Calls onDeviceOffline with the tag as the third argument.
            CallbackRegistry.VersionEventListener listener = (CallbackRegistry.VersionEventListener) obj;
            listener.onDeviceOffline(deviceId, groupId, tag);
        }
    }

    public void notifyDeviceInfo(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.eventListeners) {
            // Calls onDeviceInfo on frame listeners. notifyCameraStopped calls an onDeviceInfo on
            // SettingsEventListener objects.
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onDeviceInfo(deviceId, groupId, event, extra);
        }
    }

    public void notifySceneStatus(String deviceId, String groupId, String event, String extra, String extra2) {
        for (Object obj : this.accountListeners) {
            // Calls the five-argument onSceneStatus of AccountListener. notifyCameraFrame calls a
            // three-argument onSceneStatus on camera listeners.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onSceneStatus(deviceId, groupId, event, extra, extra2);
        }
    }

    public void notifyCameraValue(String deviceId, String groupId, int value) {
        for (Object obj : this.cameraListeners) {
            // Calls onDeviceCleared with the int value unchanged.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onDeviceCleared(deviceId, groupId, value);
        }
    }

    public void notifyOtaResult(String deviceId, String groupId) {
        for (Object obj : this.otaListeners) {
            // OTA listeners receive onOtaResult with the two ids only.
            CallbackRegistry.OtaListener listener = (CallbackRegistry.OtaListener) obj;
            listener.onOtaResult(deviceId, groupId);
        }
    }

    public void notifyTextEvent(String deviceId, String groupId, String event) {
        for (Object obj : this.eventListeners) {
            // Frame listeners receive onTextEvent.
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onTextEvent(deviceId, groupId, event);
        }
    }

    public void notifyMessageEvent(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.propertyListeners) {
            // Calls onMessageEvent on property listeners.
            CallbackRegistry.PropertyListener listener = (CallbackRegistry.PropertyListener) obj;
            listener.onMessageEvent(deviceId, groupId, event, extra);
        }
    }

    public void notifyOtaStatus(String deviceId, String groupId) {
        for (Object obj : this.otaListeners) {
            // OTA listeners receive onOtaStatus with the two ids.
            CallbackRegistry.OtaListener listener = (CallbackRegistry.OtaListener) obj;
            listener.onOtaStatus(deviceId, groupId);
        }
    }

    public void notifyNetworkEvent(String deviceId, String groupId, String event) {
        for (Object obj : this.roomListeners) {
            // Room listeners receive onNetworkEvent.
            CallbackRegistry.RoomListener listener = (CallbackRegistry.RoomListener) obj;
            listener.onNetworkEvent(deviceId, groupId, event);
        }
    }

    public void notifyMessageStatus(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.propertyListeners) {
            // Calls onMessageStatus on property listeners.
            CallbackRegistry.PropertyListener listener = (CallbackRegistry.PropertyListener) obj;
            listener.onMessageStatus(deviceId, groupId, event, extra);
        }
    }

    public void notifyTokenEvent(String deviceId, String groupId) {
        for (Object obj : this.pairingListeners) {
            // Pairing listeners receive onTokenEvent with the two ids.
            CallbackRegistry.DeviceEventListener listener = (CallbackRegistry.DeviceEventListener) obj;
            listener.onTokenEvent(deviceId, groupId);
        }
    }

    public void notifyLockEvent(String deviceId, String groupId, String event) {
        for (Object obj : this.deviceStateListeners) {
            // Calls onDeviceRemoved on VideoEventListener objects.
            CallbackRegistry.VideoEventListener listener = (CallbackRegistry.VideoEventListener) obj;
            listener.onDeviceRemoved(deviceId, groupId, event);
        }
    }

    public void notifyStatusUpdate(String deviceId, String trigger, String event, String extra) {
        for (Object obj : this.accountListeners) {
            // The second parameter is trigger, and it reaches onStatusUpdate in that position.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onStatusUpdate(deviceId, trigger, event, extra);
        }
    }

    public void notifyMessageUpdate(String deviceId, String groupId, String event) {
        for (Object obj : this.propertyListeners) {
            // Calls onMessageUpdate on property listeners.
            CallbackRegistry.PropertyListener listener = (CallbackRegistry.PropertyListener) obj;
            listener.onMessageUpdate(deviceId, groupId, event);
        }
    }

    public void notifyStatusSync(String deviceId, String groupId, String event, String extra) {
        for (Object obj : this.accountListeners) {
            // Account listeners receive onStatusSync.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onStatusSync(deviceId, groupId, event, extra);
        }
    }

    public void notifyDoorEvent(String deviceId, String trigger, String event) {
        for (Object obj : this.doorListeners) {
            // PlayerStateListener objects receive onDoorEvent.
            CallbackRegistry.PlayerStateListener listener = (CallbackRegistry.PlayerStateListener) obj;
            listener.onDoorEvent(deviceId, trigger, event);
        }
    }

    public void notifyDoorStatus(String deviceId, String groupId, String event) {
        for (Object obj : this.doorListeners) {
            // PlayerStateListener objects receive onDoorStatus.
            CallbackRegistry.PlayerStateListener listener = (CallbackRegistry.PlayerStateListener) obj;
            listener.onDoorStatus(deviceId, groupId, event);
        }
    }

    public void notifyPacketReceived(String deviceId, String groupId, String event) {
        for (Object obj : this.lightListeners) {
            // Light listeners receive onPacketReceived. packetListeners is not read here.
            CallbackRegistry.LightListener listener = (CallbackRegistry.LightListener) obj;
            listener.onPacketReceived(deviceId, groupId, event);
        }
    }

    public void notifyCameraFrame(String deviceId, String trigger, String event) {
        for (Object obj : this.cameraListeners) {
            // Calls the three-argument onSceneStatus on camera listeners.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onSceneStatus(deviceId, trigger, event);
        }
    }

    public void notifyCameraStopped(String deviceId, String trigger, String event) {
        for (Object obj : this.cameraListeners) {
            // Calls onDeviceInfo on camera listeners.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onDeviceInfo(deviceId, trigger, event);
        }
    }

    public void notifyCameraError(String deviceId, String groupId, String event) {
        for (Object obj : this.cameraListeners) {
            // Calls onCameraStatus on camera listeners.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onCameraStatus(deviceId, groupId, event);
        }
    }

    public void notifyTokenRefresh(String deviceId, String trigger, String token) {
        for (Object obj : this.pairingListeners) {
            // Pairing listeners receive onTokenRefresh, with the token string passed as received.
            CallbackRegistry.DeviceEventListener listener = (CallbackRegistry.DeviceEventListener) obj;
            listener.onTokenRefresh(deviceId, trigger, token);
        }
    }

    public void notifyCameraSnapshot(String deviceId, String trigger, String event) {
        for (Object obj : this.cameraListeners) {
            // Calls onErrorMessage on camera listeners.
            CallbackRegistry.SettingsEventListener listener = (CallbackRegistry.SettingsEventListener) obj;
            listener.onErrorMessage(deviceId, trigger, event);
        }
    }

    public void notifyPlayFailure(String nid, String did, String subDid, String message) {
        for (Object obj : this.eventListeners) {
            // Frame listeners receive onPlayFailure with the four strings in the order received.
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onPlayFailure(nid, did, subDid, message);
        }
    }

    public void notifyAudioPermissionDenied(String did, String subDid, String message) {
        for (Object obj : this.eventListeners) {
            // Frame listeners receive onAudioPermissionDenied.
            CallbackRegistry.PlayerFrameListener listener = (CallbackRegistry.PlayerFrameListener) obj;
            listener.onAudioPermissionDenied(did, subDid, message);
        }
    }

    public void notifyRecordPlayFailure(String nid, String did, String subDid, String recordFile, String message) {
        for (Object obj : this.accountListeners) {
            // This is the record-playback counterpart of notifyPlayFailure. It goes to account
            // listeners and adds recordFile.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onRecordPlayFailure(nid, did, subDid, recordFile, message);
        }
    }

    public void notifyRecordPlayStopped(String nid, String did, String subDid, String recordFile) {
        for (Object obj : this.accountListeners) {
            // Account listeners receive onRecordPlayStopped with the record file name.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onRecordPlayStopped(nid, did, subDid, recordFile);
        }
    }

    public void notifyRecordAudioPermissionDenied(String did, String subDid, String recordFile, String message) {
        for (Object obj : this.accountListeners) {
            // Account listeners receive onRecordAudioPermissionDenied with the record file name.
            CallbackRegistry.AccountListener listener = (CallbackRegistry.AccountListener) obj;
            listener.onRecordAudioPermissionDenied(did, subDid, recordFile, message);
        }
    }

    public void notifyScreenshotSuccess(String did, String subDid, String path) {
        for (Object obj : this.snapshotListeners) {
            // Snapshot listeners receive onScreenshotSuccess with the saved path.
            CallbackRegistry.SnapshotListener listener = (CallbackRegistry.SnapshotListener) obj;
            listener.onScreenshotSuccess(did, subDid, path);
        }
    }

    public void notifyScreenshotFailure(String did, String subDid, String message) {
        for (Object obj : this.snapshotListeners) {
            // Snapshot listeners receive onScreenshotFailure with the message.
            CallbackRegistry.SnapshotListener listener = (CallbackRegistry.SnapshotListener) obj;
            listener.onScreenshotFailure(did, subDid, message);
        }
    }

    public void notifyCoverUpdated(String did, String subDid, String path) {
        for (Object obj : this.snapshotListeners) {
            // Snapshot listeners receive onCoverUpdated with the path.
            CallbackRegistry.SnapshotListener listener = (CallbackRegistry.SnapshotListener) obj;
            listener.onCoverUpdated(did, subDid, path);
        }
    }

    /**
     * Own and shared cameras report to the same PlayListener callbacks; forbidden is a failure with its message.
     */
    public void notifyNmaRefreshed(String nid, String did, String subDid, String imlUrl, String map, String mslUrl, boolean success) {
        for (Object obj : this.playListeners) {
            CallbackRegistry.PlayListener listener = (CallbackRegistry.PlayListener) obj;
            listener.onDBNmaInfoRefresh(nid, did, subDid, imlUrl, map, mslUrl, success);
        }
    }

    public void notifySharedNmaRefreshed(String nid, String did, String subDid, String imlUrl, String map, String mslUrl, boolean success) {
        // The body is the same as notifyNmaRefreshed, so a listener cannot tell from the call
        // whether the refresh came from this method or that one.
        for (Object obj : this.playListeners) {
            CallbackRegistry.PlayListener listener = (CallbackRegistry.PlayListener) obj;
            listener.onDBNmaInfoRefresh(nid, did, subDid, imlUrl, map, mslUrl, success);
        }
    }

    public void notifyNmaRefreshFailed(String subDid, String reason) {
        // All four failure and forbidden methods call onDBNmaInfoRefreshFailure with only subDid
        // and reason, so the reason string is the only thing that sets them apart.
        for (Object obj : this.playListeners) {
            CallbackRegistry.PlayListener listener = (CallbackRegistry.PlayListener) obj;
            listener.onDBNmaInfoRefreshFailure(subDid, reason);
        }
    }

    public void notifyNmaRefreshForbidden(String subDid, String reason) {
        // Passes the forbidden case through the same failure callback.
        for (Object obj : this.playListeners) {
            CallbackRegistry.PlayListener listener = (CallbackRegistry.PlayListener) obj;
            listener.onDBNmaInfoRefreshFailure(subDid, reason);
        }
    }

    public void notifySharedNmaRefreshFailed(String subDid, String reason) {
        // The shared-camera failure case goes to the same callback as notifyNmaRefreshFailed.
        for (Object obj : this.playListeners) {
            CallbackRegistry.PlayListener listener = (CallbackRegistry.PlayListener) obj;
            listener.onDBNmaInfoRefreshFailure(subDid, reason);
        }
    }

    public void notifySharedNmaRefreshForbidden(String subDid, String reason) {
        // The shared-camera forbidden case also ends up at onDBNmaInfoRefreshFailure.
        for (Object obj : this.playListeners) {
            CallbackRegistry.PlayListener listener = (CallbackRegistry.PlayListener) obj;
            listener.onDBNmaInfoRefreshFailure(subDid, reason);
        }
    }
}
