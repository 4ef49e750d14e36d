/*
 * Declares callback interfaces that ListenerHub and StateListenerHub use to sort registered
 * objects: a hub files an object in one list for each interface it implements and later calls that
 * interface's methods on every object in the list. Interfaces with no methods only decide which
 * lists an object joins. An object may implement any mix of them and is then called from every
 * matching list, in the order the hub method walks them.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.gateway.GatewayKeys;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.device.info.Device2;
import java.util.List;
import java.util.Map;

/**
 * Listener interfaces that are registered with the hubs of this package.
 */
public class Listeners {

    /**
     * Marker with no methods; implementing it only adds the object to StateListenerHub's
     * plainListeners.
     */
    public interface PlainListener {
    }

    /**
     * onDeviceEntryReceived comes from both notifyEntryChanged and notifyEntryRemoved in
     * StateListenerHub, so an implementer cannot tell those two calls apart from this callback.
     */
    public interface DeviceListener {
        void onSsidChanged(String deviceId);

        void onDeviceEntryReceived(String deviceId, String deviceName, Device2.UpgradeState state);

        void onWifiStateChanged(boolean enabled);

        void onDeviceDataAdded(SsdpResponse event);

        void onDeviceDataChanged(SsdpResponse event);

        void onDeviceDataUpdated(SsdpResponse event);

        void onDeviceDataRemoved(SsdpResponse event);
    }

    /**
     * onKeyDataReceived fires from notifyDeviceDataAdded after every DeviceListener has handled
     * the same response; onKeyEventReceived comes from notifyKeyEvent.
     */
    public interface KeyEventListener {
        void onKeyDataReceived(SsdpResponse event);

        void onKeyEventReceived(DeviceInfo actionInfo);
    }

    /**
     * onStatusReceived is driven by notifyStatus and onBatchReceived by notifyBatchFlag, whose
     * boolean arrives as complete.
     */
    public interface BatchListener {
        void onStatusReceived(String status);

        void onBatchReceived(List data, boolean complete);
    }

    /**
     * onNameReceived is called from StateListenerHub.notifyHealthChanged with its statusId.
     */
    public interface ListListener {
        void onListReceived(List devices);

        void onNameReceived(String deviceName);
    }

    /**
     * In setWanConfig the hub's status argument arrives as deviceId and the map as details;
     * notifyFlag maps its event and childEvent to deviceId and status.
     */
    public interface FlagListener {
        void onFlagChanged(String deviceId, String status, boolean flag);

        void onFlagMapChanged(String deviceId, Map details, boolean flag);
    }

    public interface NoopListener {
    }

    /**
     * Called from notifyFailure, whose event string arrives as deviceId.
     */
    public interface TimeoutListener {
        void onTimeout(String deviceId);
    }

    public interface ExtraListener {
    }

    public interface HiddenListener {
    }

    /**
     * Reached only through StateListenerHub.notifyResult, with both arguments unchanged.
     */
    public interface ResultListener {
        void onResultReceived(String message, GatewayKeys.UserRole role);
    }

    public interface PairListener {
        void onPairChanged(String deviceId, String pairId);
    }

    public interface TagListener {
    }

    /**
     * onCountChanged is overloaded: the three-argument form comes from notifyCount and the
     * List-and-Integer form from notifyCountListUpdated, while onCountListUpdated shares that
     * second signature but is driven by notifyCountListChanged.
     */
    public interface CountListener {
        void onCountChanged(String deviceId, String subId, Integer count);

        void onCountChangedDetail(String deviceId, String subId, Integer count, String detail);

        void onCountTextChanged(String deviceId, String subId, String text);

        void onCountChanged(String deviceId, String subId, List items, Integer count);

        void onCountListUpdated(String deviceId, String subId, List items, Integer count);
    }

    /**
     * Called from notifyEntryChanged after device listeners, and alone from notifyEntryUpdated.
     */
    public interface EntryListener {
        void onEntryChanged(String deviceId, String status, Device2.UpgradeState info);
    }

    public interface KeyListener {
        void onDeviceInfoReceived(DeviceInfo actionInfo);
    }

    public interface NameListener {
        void onNameChanged(String deviceName);
    }

    /**
     * ListenerHub calls onDataReceived from notifyDeviceInfo, after device state listeners'
     * onLinkSaved, and onDataCleared from notifyGroupEvent.
     */
    public interface DataListener {
        void onDataReceived(String deviceId, String deviceName, ManagedSensor device);

        void onDataCleared(String deviceId, String deviceName, String entryName, String entryDetail);
    }

    /**
     * onDeviceCommand comes from notifyDeviceCommand; onDeviceCommandDone comes from
     * notifyDeviceRemoved after state listeners' onLinkUpdated, and takes the ManagedSensor last
     * instead of third.
     */
    public interface DeviceCommandListener {
        void onDeviceCommand(String deviceId, String commandId, ManagedSensor device, String commandValue);

        void onDeviceCommandDone(String commandId, String commandValue, ManagedSensor device);
    }

    /**
     * onDeviceBatchChanged is the first stage of four ListenerHub list methods and receives only
     * the two ids and the list, never their name or type arguments.
     */
    public interface DeviceStateListener {
        void onDeviceStateChanged(String eventId, String nodeName, String statusCode, SensorInfo.ConnectionType connType, String message);

        void onDeviceBatchChanged(String eventId, String nodeName, List devices);

        void onLinkSaved(String deviceId, String deviceName, ManagedSensor device);

        void onLinkUpdated(String deviceId, String deviceName, ManagedSensor device);
    }

    /**
     * Each method is the second stage of a ListenerHub call whose first stage reaches
     * AttributeListener with matching arguments.
     */
    public interface StatusListener {
        void onStatusChanged(String deviceId, String deviceName, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType);

        void onStatusChangedWithId(String deviceId, String deviceName, String statusId, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType);

        void onStatusCleared(String deviceId, String deviceName, String statusType);
    }

    public interface SilentListener {
    }

    /**
     * Marker with no methods; StateListenerHub files implementers in observerListeners.
     */
    public interface ObserverMarker {
    }

    /**
     * ListenerHub keeps implementers in its deviceEventListeners list.
     */
    public interface DeviceEventListener {
        /**
         * Each method is reached from exactly one ListenerHub method; onDeviceListMessage,
         * onDeviceListCleared, onDeviceBatchRemoved and onDeviceListDetached always run after
         * device state listeners' onDeviceBatchChanged.
         */
        void onDeviceMessage(String deviceId, String deviceName, String actionCode, String altDesc);

        void onDeviceListMessage(String deviceId, String deviceName, String transId, String message, List devices);

        void onDeviceMessageDetail(String deviceId, String deviceName, String sourceId, String nodeId, String data);

        void onDeviceBatchRemoved(String deviceId, String deviceName, List devices);

        void onDeviceListRemoved(String deviceId, String deviceName, String additionalInfo, List devices);

        void onDeviceMessageRemoved(String deviceId, String deviceName, String subChannelId, String extraData);

        void onDeviceListCleared(String deviceId, String deviceName, String sensorId, List sensors);

        void onDeviceMessageCleared(String deviceId, String deviceName, String deviceEui, String additionalInfo);

        void onDeviceListDetached(String deviceId, String deviceName, String apName, List devices);
    }

    /**
     * onEventDispatched is the only receiver of ListenerHub.dispatchEvent, and in every hub method
     * that also calls a second list, attribute listeners run before it.
     */
    public interface AttributeListener {
        void onAttributeChanged(String deviceId, String deviceName, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType);

        void onAttributeChangedDetail(String deviceId, String deviceName, String pollId, SensorConstants.SensorType sensorType, SensorConstants.WireType wireType);

        void onAttributeUpdated(String eventId, String nodeName, String statusId, SensorInfo.ConnectionType connType);

        void onAttributeListUpdated(String deviceId, String deviceName, String listId, List attributes);

        void onSensorStateAdded(String deviceId, String deviceName, String sceneId, SensorConstants.SwitchState switchState);

        void onSensorAddedWithType(String deviceId, String deviceName, String entityId, String deviceType, SensorConstants.SensorType sensorType);

        void onSensorCleared(String deviceId, String deviceName, String sceneName);

        void onEventDispatched(SsdpResponse eventData);
    }

    /**
     * onItemAdded is driven by notifyAttributeChanged and onItemRemoved by notifyInfoUpdated, so
     * callback names do not follow hub method names; trace each through its ListenerHub call site.
     */
    public interface ItemListener {
        void onItemAdded(String deviceId, String entityId, String channelId);

        void onItemAddedDetail(String deviceId, String entityId, String channelId, String sensorId);

        void onItemAddedWithState(String deviceId, String entityId, String channelId, String sensorId, SensorConstants.SensorType sensorType);

        void onItemListRemoved(String deviceId, String entityId, List items);

        void onItemRemoved(String deviceId, String entityId, String itemId);

        void onItemRemovedDetail(String deviceId, String entityId, String itemId, String attrName);

        void onItemRemovedWithState(String deviceId, String entityId, String itemId, String action, SensorConstants.SensorType sensorType);

        void onItemListUpdated(String deviceId, String entityId, List items);

        void onItemUpdated(String deviceId, String entityId, String sensorName, String action);
    }

    /**
     * onEventFired comes from notifyCustomEvent after device state listeners; onEventFiredWithData
     * comes from notifyLinkageListFailed.
     */
    public interface EventListener {
        void onEventFired(String eventId, String entityId, String actionId);

        void onEventFiredWithData(String eventId, String entityId, String actionId, String subEntityId, String actionData);
    }

    /**
     * onSceneChanged follows attribute listeners in notifyItemUpdated; onSceneUpdated is the only
     * receiver of notifyRemoved.
     */
    public interface SceneListener {
        void onSceneChanged(String eventId, String entityId, String actionId, SensorConstants.SwitchState switchState);

        void onSceneUpdated(String eventId, String entityId, String removedId, String removedAction);
    }

    public interface ValueListener {
        void onValueSet(String key);

        void onValueSetWithInfo(String key, DeviceInfo value);

        void onValueRemoved(String key);
    }

    /**
     * Marker with no methods; implementing it adds the object to ListenerHub's baseListeners.
     */
    public interface BaseListener {
    }
}
