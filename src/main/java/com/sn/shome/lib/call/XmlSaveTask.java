/*
 * Runnable that serializes the owning SmartHomeManager's floors, scene sets, alarms and app
 * settings into one conf XML document. It reads this shared owner state while holding the floorMap
 * lock, then passes the text to xmlStore.saveUserXml under the gateway id with the current time in
 * milliseconds. The saving flag is held during the build. If saveQueued is set after storing,
 * scheduleSave is called again. Each stored save ends with uploadUsrPrivData.
 */
package com.sn.shome.lib.call;

import java.util.Date;
import java.util.Iterator;

import com.sn.shome.lib.data.model.Alarm;
import com.sn.shome.lib.data.model.DeviceType;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Floor;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.data.model.SceneSet;
import com.sn.shome.lib.service.config.Schema;
import com.sn.shome.lib.utils.LogUtils;

// Builds the configuration XML from the current home data and stores it for the gateway.
class XmlSaveTask implements Runnable {
    final SmartHomeManager owner;

    XmlSaveTask(SmartHomeManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogUtils.debug(SmartHomeManager.TAG, "--- Save XML Start");
        // Nothing is built until parsing has finished and at least one floor exists; either
        // failure only logs, leaves saving unchanged and skips the upload.
        if(!this.owner.ready) {
            LogUtils.warning(SmartHomeManager.TAG, "--- Save XML FAILURE : Not Parse OK");
        } else if(this.owner.floorMap.size() == 0) {
            LogUtils.error(SmartHomeManager.TAG, "--- mFloorMap is empty");
        } else {
            // saving stays true until the XML has been stored and is cleared before saveQueued is
            // checked.
            this.owner.saving = true;
            StringBuffer buffer = new StringBuffer();
            // Only floorMap is locked, but the block also reads sceneSets, alarmList,
            // deviceRecords, commonOrder and the device ids; the store call runs after the lock is
            // released.
            synchronized(this.owner.floorMap) {
                buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append("<conf>\n").append("<schema ver=\"1\">\n");
                // Each entry of Schema.VERSIONS becomes an i element inside the schema element,
                // e.g. an array {1, 2} yields two lines.
                if(Schema.VERSIONS.length > 0) {
                    int[] versions;
                    int count = (versions = Schema.VERSIONS).length;

                    for(int index = 0; index < count; ++index) {
                        int version = versions[index];
                        buffer.append("<i ver=\"" + version + "\"/>\n");
                    }
                }

                buffer.append("</schema>\n").append("<home>\n");
                String floorKey;
                // The update clause appends the floor's XML after the body has read the key, so
                // each floor is written once, in the map's iteration order, followed by a newline.
                for(Iterator iterator = this.owner.floorMap.keySet().iterator(); iterator.hasNext(); buffer.append(((Floor)this.owner.floorMap.get(floorKey)).toXml()).append("\n")) {
                    floorKey = (String)iterator.next();
                }

                buffer.append("</home>\n");
                buffer.append("<scenes>\n");

                SceneSet sceneSet;
                // Same loop shape: each scene set is fetched in the body and appended in the
                // update clause.
                for(Iterator iterator = this.owner.sceneSets.iterator(); iterator.hasNext(); buffer.append(sceneSet.toXml()).append("\n")) {
                    sceneSet = (SceneSet)iterator.next();
                }

                buffer.append("</scenes>\n");
                buffer.append("<alarms>\n");

                Alarm alarm;
                for(Iterator iterator = this.owner.alarmList.iterator(); iterator.hasNext(); buffer.append(alarm.toXml()).append("\n")) {
                    alarm = (Alarm)iterator.next();
                }

                buffer.append("</alarms>\n");
                buffer.append("<app>\n");
                Iterator iterator;
                Property property;
                int favoriteId;
                // The elemtype block is left out entirely when deviceRecords is null or empty.
                if(this.owner.deviceRecords != null && this.owner.deviceRecords.size() > 0) {
                    buffer.append("<elemtype>\n");

                    for(iterator = this.owner.deviceRecords.iterator(); iterator.hasNext(); ) {
                        DeviceType deviceType = (DeviceType)iterator.next();
                        buffer.append(deviceType.toXml()).append("\n");
                    }

                    buffer.append("</elemtype>\n");
                }

                // Favorites get ids counted from 1 in iteration order. The tag follows the item
                // type: Element gives elem, ElementView gives ccmd, Scene gives scene.
                if(this.owner.commonOrder.size() > 0) {
                    buffer.append("<favorite>\n");
                    favoriteId = 1;

                    for(iterator = this.owner.commonOrder.keySet().iterator(); iterator.hasNext(); ) {
                        String key = (String)iterator.next();
                        property = (Property)this.owner.commonOrder.get(key);
                        StringBuffer tagBuffer = new StringBuffer();
                        if(property.getItem() instanceof Element) {
                            tagBuffer.append("<elem ");
                        } else if(property.getItem() instanceof ElementView) {
                            tagBuffer.append("<ccmd ");
                        } else {
                            // An item of any other type is skipped without using up an id, so ids
                            // stay consecutive; for example Element, other, Scene yields ids 1 and
                            // 2.
                            if(!(property.getItem() instanceof Scene)) {
                                continue;
                            }
                            tagBuffer.append("<scene ");
                        }

                        tagBuffer.append("id=\"" + favoriteId + "\" ").append("key=\"" + property.getKey() + "\" ").append("/>\n");
                        buffer.append(tagBuffer.toString());
                        ++favoriteId;
                    }

                    buffer.append("</favorite>\n");
                }

                // iphoneId and ipadId are appended as they are, so they must already be
                // well-formed XML fragments to keep the app element valid.
                if(this.owner.iphoneId != null) {
                    buffer.append(this.owner.iphoneId);
                }

                if(this.owner.ipadId != null) {
                    buffer.append(this.owner.ipadId);
                }

                buffer.append("</app>\n");
                buffer.append("</conf>");
            }

            // The version stamp is the current time in milliseconds, written as a decimal string.
            this.owner.xmlStore.saveUserXml(this.owner.gatewayId, buffer.toString(), String.valueOf((new Date()).getTime()));
            LogUtils.debug(SmartHomeManager.TAG, "--- Save XML SUCCESS");
            this.owner.saving = false;
            // A save queued while this one ran is started again only after saving has been
            // cleared.
            if(this.owner.saveQueued) {
                this.owner.scheduleSave();
            }

            LogUtils.debug(SmartHomeManager.TAG, "--- Save XML END");
            // Upload of user private data follows every stored save, after the queued-save check.
            this.owner.uploadUsrPrivData();
        }

    }
}
