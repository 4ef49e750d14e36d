/*
 * Routes sensor and device events to listener objects grouped by the Listeners interfaces they
 * implement. addListener files one object into every list whose interface it implements, skipping
 * a list that already holds an equal object, and removeListener takes it out of those same lists.
 * Each notify method walks one or two of those lists in registration order and calls one interface
 * method with the arguments it received, some renamed, dropped or reordered. The lists live in the
 * single instance returned by getInstance, so a registration made by one caller is seen by every
 * other.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.service.callback.Listeners.AttributeListener;
import com.sn.shome.lib.service.callback.Listeners.BaseListener;
import com.sn.shome.lib.service.callback.Listeners.DataListener;
import com.sn.shome.lib.service.callback.Listeners.DeviceCommandListener;
import com.sn.shome.lib.service.callback.Listeners.DeviceEventListener;
import com.sn.shome.lib.service.callback.Listeners.DeviceStateListener;
import com.sn.shome.lib.service.callback.Listeners.EventListener;
import com.sn.shome.lib.service.callback.Listeners.ItemListener;
import com.sn.shome.lib.service.callback.Listeners.SceneListener;
import com.sn.shome.lib.service.callback.Listeners.StatusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton hub that keeps registered listeners by interface and forwards events to them.
 */
public class ListenerHub {

    /**
     * Created lazily by the first getInstance call; the field is private and never reassigned
     * afterwards, so registrations persist until removeListener is called.
     */
    private static ListenerHub instance = null;

    /**
     * One list per listener interface, and an object implementing several interfaces sits in
     * several lists at once. Entries are raw Objects cast back at dispatch; those casts succeed
     * only because addListener guards each add with the matching instanceof test.
     */
    private List baseListeners = new ArrayList();
    private List itemListeners = new ArrayList();
    private List sceneListeners = new ArrayList();
    private List attributeListeners = new ArrayList();
    private List statusListeners = new ArrayList();
    private List deviceEventListeners = new ArrayList();
    private List dataListeners = new ArrayList();
    private List eventListeners = new ArrayList();
    private List deviceCommandListeners = new ArrayList();
    private List deviceStateListeners = new ArrayList();

    /**
     * Private, so getInstance is the only way to obtain a hub.
     */
    private ListenerHub() {
    }

    /**
     * Returns the shared hub, building it on the first call; every later call returns that same
     * object.
     */
    public static ListenerHub getInstance() {
        if (instance == null) {
            instance = new ListenerHub();
        }
        return instance;
    }

    /**
     * Hands the response to attribute listeners only, through onEventDispatched; with none
     * registered the call does nothing.
     */
    public void dispatchEvent(SsdpResponse event) {
        // A listener must not add or remove hub listeners from inside a callback: the ArrayList
        // iterator is fail-fast and may throw ConcurrentModificationException when the list
        // changes mid-loop.
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onEventDispatched(event);
        }
    }

    /**
     * Each interface test runs on its own rather than as an else-if chain, so an object
     * implementing both AttributeListener and StatusListener is filed in both lists and later
     * receives both callbacks from notifyStateChanged. The contains check uses equals, so
     * registering the same object twice leaves one entry and one callback per event. A null
     * argument, or an object implementing none of these interfaces, fails every instanceof test
     * and is ignored.
     */
    public void addListener(Object listener) {
        if (listener instanceof BaseListener && !baseListeners.contains(listener)) {
            baseListeners.add(listener);
        }
        if (listener instanceof ItemListener && !itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
        if (listener instanceof SceneListener && !sceneListeners.contains(listener)) {
            sceneListeners.add(listener);
        }
        if (listener instanceof AttributeListener && !attributeListeners.contains(listener)) {
            attributeListeners.add(listener);
        }
        if (listener instanceof StatusListener && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
        if (listener instanceof DeviceEventListener && !deviceEventListeners.contains(listener)) {
            deviceEventListeners.add(listener);
        }
        if (listener instanceof DataListener && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
        if (listener instanceof EventListener && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
        if (listener instanceof DeviceCommandListener && !deviceCommandListeners.contains(listener)) {
            deviceCommandListeners.add(listener);
        }
        if (listener instanceof DeviceStateListener && !deviceStateListeners.contains(listener)) {
            deviceStateListeners.add(listener);
        }
    }

    /**
     * Attribute listeners hear onAttributeChanged before status listeners hear onStatusChanged,
     * with the four arguments unchanged. No exception is caught, so one thrown by any listener
     * skips every listener after it, including the whole status loop.
     */
    public void notifyStateChanged(String sensorId, String subId, SensorConstants.SensorType stateType, SensorConstants.WireType wireState) {
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onAttributeChanged(sensorId, subId, stateType, wireState);
        }
        for (Iterator it = statusListeners.iterator(); it.hasNext();) {
            ((StatusListener) it.next()).onStatusChanged(sensorId, subId, stateType, wireState);
        }
    }

    /**
     * Device state listeners get onLinkSaved first, then data listeners get onDataReceived with
     * the same three arguments.
     */
    public void notifyDeviceInfo(String sensorId, String subId, ManagedSensor deviceInfo) {
        // The same ManagedSensor reference goes to every listener in both loops, so a change one
        // listener makes to it is visible to all later ones.
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onLinkSaved(sensorId, subId, deviceInfo);
        }
        for (Iterator it = dataListeners.iterator(); it.hasNext();) {
            ((DataListener) it.next()).onDataReceived(sensorId, subId, deviceInfo);
        }
    }

    /**
     * Only command listeners are called; the four arguments keep their order, so commandType
     * arrives as the interface's commandValue.
     */
    public void notifyDeviceCommand(String sensorId, String subId, ManagedSensor deviceInfo, String commandType) {
        for (Iterator it = deviceCommandListeners.iterator(); it.hasNext();) {
            ((DeviceCommandListener) it.next()).onDeviceCommand(sensorId, subId, deviceInfo, commandType);
        }
    }

    /**
     * Item listeners receive onItemAdded with attributeName as its third argument; no other list
     * is touched.
     */
    public void notifyAttributeChanged(String sensorId, String subId, String attributeName) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemAdded(sensorId, subId, attributeName);
        }
    }

    /**
     * Same order as notifyStateChanged, but the detail variants are called and stateDetail is
     * inserted as the third argument of each.
     */
    public void notifyStateChangedWithValue(String sensorId, String subId, String stateDetail, SensorConstants.SensorType stateType, SensorConstants.WireType wireState) {
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onAttributeChangedDetail(sensorId, subId, stateDetail, stateType, wireState);
        }
        for (Iterator it = statusListeners.iterator(); it.hasNext();) {
            ((StatusListener) it.next()).onStatusChangedWithId(sensorId, subId, stateDetail, stateType, wireState);
        }
    }

    /**
     * Attribute listeners run first with onSensorStateAdded, then scene listeners get the same
     * four arguments.
     */
    public void notifyItemUpdated(String sensorId, String subId, String itemId, SensorConstants.SwitchState switchState) {
        // Both loops get the four arguments in the same order, so a listener implementing both
        // interfaces sees identical values twice.
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onSensorStateAdded(sensorId, subId, itemId, switchState);
        }
        for (Iterator it = sceneListeners.iterator(); it.hasNext();) {
            ((SceneListener) it.next()).onSceneChanged(sensorId, subId, itemId, switchState);
        }
    }

    /**
     * Attribute listeners get all four arguments through onAttributeUpdated, while item listeners
     * get onItemRemoved with connType dropped, seeing only sensorId, subId and infoType.
     */
    public void notifyInfoUpdated(String sensorId, String subId, String infoType, SensorInfo.ConnectionType connType) {
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onAttributeUpdated(sensorId, subId, infoType, connType);
        }
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemRemoved(sensorId, subId, infoType);
        }
    }

    /**
     * Device state listeners receive all five arguments; event listeners then get onEventFired
     * with only the first three, so connType and stateValue never reach them.
     */
    public void notifyCustomEvent(String sensorId, String subId, String stateType, SensorInfo.ConnectionType connType, String stateValue) {
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onDeviceStateChanged(sensorId, subId, stateType, connType, stateValue);
        }
        for (Iterator it = eventListeners.iterator(); it.hasNext();) {
            ((EventListener) it.next()).onEventFired(sensorId, subId, stateType);
        }
    }

    /**
     * Item listeners only, with keyName and attrName in the third and fourth slots of
     * onItemRemovedDetail.
     */
    public void notifyValueChanged(String sensorId, String subId, String keyName, String attrName) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemRemovedDetail(sensorId, subId, keyName, attrName);
        }
    }

    /**
     * Both loops pass the same five arguments in the same order, attribute listeners first.
     */
    public void notifyItemWithState(String sensorId, String subId, String itemName, String itemValue, SensorConstants.SensorType stateType) {
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onSensorAddedWithType(sensorId, subId, itemName, itemValue, stateType);
        }
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemAddedWithState(sensorId, subId, itemName, itemValue, stateType);
        }
    }

    /**
     * Device event listeners get all five arguments through onDeviceMessageDetail; notifyType
     * fills the interface's sourceId slot.
     */
    public void notifyRemovedWithError(String sensorId, String subId, String notifyType, String nodeId, String extraData) {
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceMessageDetail(sensorId, subId, notifyType, nodeId, extraData);
        }
    }

    /**
     * Device state listeners get a reduced call carrying only the list, without listName and
     * itemName; device event listeners then get all five arguments. The hub does not copy
     * commandList, so every listener receives the same list object and sees any change an earlier
     * listener made to it.
     */
    public void notifyListUpdated(String sensorId, String subId, String listName, String itemName, List commandList) {
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onDeviceBatchChanged(sensorId, subId, commandList);
        }
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceListMessage(sensorId, subId, listName, itemName, commandList);
        }
    }

    /**
     * Only attribute listeners are called, with all four arguments in order.
     */
    public void notifyListChanged(String sensorId, String subId, String listName, List commandList) {
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onAttributeListUpdated(sensorId, subId, listName, commandList);
        }
    }

    /**
     * Item listeners get onItemListRemoved with the list as third argument.
     */
    public void notifyBatch(String sensorId, String subId, List commandList) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemListRemoved(sensorId, subId, commandList);
        }
    }

    /**
     * Mirrors addListener's interface tests so an object leaves every list it was filed in.
     * ArrayList.remove drops only the first element equal to the argument and changes nothing when
     * none matches, so removing an unregistered object or null has no effect.
     */
    public void removeListener(Object listener) {
        if (listener instanceof BaseListener) {
            baseListeners.remove(listener);
        }
        if (listener instanceof ItemListener) {
            itemListeners.remove(listener);
        }
        if (listener instanceof SceneListener) {
            sceneListeners.remove(listener);
        }
        if (listener instanceof AttributeListener) {
            attributeListeners.remove(listener);
        }
        if (listener instanceof StatusListener) {
            statusListeners.remove(listener);
        }
        if (listener instanceof DeviceEventListener) {
            deviceEventListeners.remove(listener);
        }
        if (listener instanceof DataListener) {
            dataListeners.remove(listener);
        }
        if (listener instanceof EventListener) {
            eventListeners.remove(listener);
        }
        if (listener instanceof DeviceCommandListener) {
            deviceCommandListeners.remove(listener);
        }
        if (listener instanceof DeviceStateListener) {
            deviceStateListeners.remove(listener);
        }
    }

    /**
     * State listeners hear onLinkUpdated before command listeners hear onDeviceCommandDone; both
     * receive the three arguments in the same order, the ManagedSensor last.
     */
    public void notifyDeviceRemoved(String sensorId, String deviceName, ManagedSensor deviceToRemove) {
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onLinkUpdated(sensorId, deviceName, deviceToRemove);
        }
        for (Iterator it = deviceCommandListeners.iterator(); it.hasNext();) {
            ((DeviceCommandListener) it.next()).onDeviceCommandDone(sensorId, deviceName, deviceToRemove);
        }
    }

    /**
     * Attribute listeners get onSensorCleared, then status listeners get onStatusCleared, each
     * with the same three arguments.
     */
    public void notifyFieldRemoved(String sensorId, String subId, String fieldName) {
        for (Iterator it = attributeListeners.iterator(); it.hasNext();) {
            ((AttributeListener) it.next()).onSensorCleared(sensorId, subId, fieldName);
        }
        for (Iterator it = statusListeners.iterator(); it.hasNext();) {
            ((StatusListener) it.next()).onStatusCleared(sensorId, subId, fieldName);
        }
    }

    /**
     * Only scene listeners are called, through onSceneUpdated with removedId and removedName as
     * its last two arguments.
     */
    public void notifyRemoved(String sensorId, String subId, String removedId, String removedName) {
        for (Iterator it = sceneListeners.iterator(); it.hasNext();) {
            ((SceneListener) it.next()).onSceneUpdated(sensorId, subId, removedId, removedName);
        }
    }

    /**
     * Item listeners only, the five arguments forwarded in order to onItemRemovedWithState.
     */
    public void notifyRemovedWithState(String sensorId, String subId, String removedId, String removedName, SensorConstants.SensorType stateType) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemRemovedWithState(sensorId, subId, removedId, removedName, stateType);
        }
    }

    /**
     * For example, eventType "A" and extraData "B" reach listeners as actionId "B" and subEntityId
     * "A", while subType stays fifth as actionData.
     */
    public void notifyLinkageListFailed(String sensorId, String subId, String eventType, String extraData, String subType) {
        // the third and fourth arguments are passed on in swapped order
        for (Iterator it = eventListeners.iterator(); it.hasNext();) {
            ((EventListener) it.next()).onEventFiredWithData(sensorId, subId, extraData, eventType, subType);
        }
    }

    /**
     * Same pattern as notifyListUpdated: state listeners get only the list through
     * onDeviceBatchChanged, then device event listeners get listType and the list through
     * onDeviceListCleared.
     */
    public void notifyListRemoved(String sensorId, String subId, String listType, List devices) {
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onDeviceBatchChanged(sensorId, subId, devices);
        }
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceListCleared(sensorId, subId, listType, devices);
        }
    }

    /**
     * Item listeners only, the device list passed as third argument to onItemListUpdated.
     */
    public void notifyDevices(String sensorId, String subId, List devices) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemListUpdated(sensorId, subId, devices);
        }
    }

    /**
     * Item listeners get onItemAddedDetail with objectType and objectId in the channelId and
     * sensorId slots.
     */
    public void notifyCleared(String sensorId, String subId, String objectType, String objectId) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemAddedDetail(sensorId, subId, objectType, objectId);
        }
    }

    /**
     * Device event listeners only; objectId fills the interface's additionalInfo slot.
     */
    public void notifyLinkedSensors(String sensorId, String subId, String objectId, List objects) {
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceListRemoved(sensorId, subId, objectId, objects);
        }
    }

    /**
     * State listeners go first, and onDeviceBatchChanged is called from four hub methods with only
     * ids and a list, so that callback alone cannot tell which hub method triggered it.
     */
    public void notifyClearedBatch(String sensorId, String subId, List objectIds) {
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onDeviceBatchChanged(sensorId, subId, objectIds);
        }
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceBatchRemoved(sensorId, subId, objectIds);
        }
    }

    /**
     * objectId reaches only device event listeners; state listeners again get just the list.
     */
    public void notifyDetachedList(String sensorId, String subId, String objectId, List objects) {
        for (Iterator it = deviceStateListeners.iterator(); it.hasNext();) {
            ((DeviceStateListener) it.next()).onDeviceBatchChanged(sensorId, subId, objects);
        }
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceListDetached(sensorId, subId, objectId, objects);
        }
    }

    /**
     * Device event listeners only, notifyId and className filling onDeviceMessageRemoved's
     * subChannelId and extraData slots.
     */
    public void notifyDetached(String sensorId, String subId, String notifyId, String className) {
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceMessageRemoved(sensorId, subId, notifyId, className);
        }
    }

    /**
     * buttonId and actionType arrive as the interface's actionCode and altDesc.
     */
    public void notifyEnded(String sensorId, String subId, String buttonId, String actionType) {
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceMessage(sensorId, subId, buttonId, actionType);
        }
    }

    /**
     * Device event listeners only, objectId and actionMessage becoming deviceEui and
     * additionalInfo.
     */
    public void notifyFinished(String sensorId, String subId, String objectId, String actionMessage) {
        for (Iterator it = deviceEventListeners.iterator(); it.hasNext();) {
            ((DeviceEventListener) it.next()).onDeviceMessageCleared(sensorId, subId, objectId, actionMessage);
        }
    }

    /**
     * Data listeners receive onDataCleared with eventType and eventDetail in the entryName and
     * entryDetail slots.
     */
    public void notifyGroupEvent(String sensorId, String subId, String eventType, String eventDetail) {
        for (Iterator it = dataListeners.iterator(); it.hasNext();) {
            ((DataListener) it.next()).onDataCleared(sensorId, subId, eventType, eventDetail);
        }
    }

    /**
     * Item listeners get onItemUpdated; deviceId and assetId fill the sensorName and action slots.
     */
    public void notifyHealth(String sensorId, String subId, String deviceId, String assetId) {
        for (Iterator it = itemListeners.iterator(); it.hasNext();) {
            ((ItemListener) it.next()).onItemUpdated(sensorId, subId, deviceId, assetId);
        }
    }
}
