/*
 * Describes one device: its identifiers, network address, model, versions, and its share, upgrade
 * and recording state. Most state arrives as text through string setters that parse numeric codes
 * into enums, ints or booleans. Typed setters, and alias methods such as setShareState or setId,
 * write the same fields. Devices sort through compareTo, which delegates to compareFields.
 * compareFields compares, ignoring case, one string built by joining most descriptive fields.
 * Parse failures are caught inside each setter; depending on the setter, the field then keeps its
 * value or drops to a default.
 */
package com.sn.shome.lib.device.info;

import com.sn.shome.lib.device.info.DeviceConfig.AutoMode;
import com.sn.shome.lib.device.info.DeviceConfig.RecordState;
import com.sn.shome.lib.utils.LogUtils;
import java.io.Serializable;

public class Device2 implements Serializable, Comparable {
    private String did;
    private String didName;
    private String deviceTypeName;
    private int deviceType;
    private String subDid;
    private String mac;
    private String model;
    private String shareKey;
    /**
     * New devices count as sub-devices until setSubDevice(false) is called.
     */
    private boolean subDevice = true;
    private String softwareVersion;
    private String ipAddr;
    private String hardwareVersion;
    /**
     * compareFields calls toString on hasNewVersion and share, so both must stay non-null before
     * devices are compared or sorted.
     */
    private VersionState hasNewVersion = VersionState.none;
    private String newVersion;
    private String newDescription;
    private boolean newUpgradeResult;
    private String map;
    private ShareState share = Device2.ShareState.unShare;
    private int progress = 0;
    private boolean autoRecord = false;
    private UpgradeState upgradeState = Device2.UpgradeState.down;
    private RecordState recordState = RecordState.none;
    /**
     * Starts null, and setAutoMode(String) leaves it null on blank or unrecognised input, so
     * readers must handle null.
     */
    private AutoMode autoMode = null;
    /**
     * Public, so callers can write it directly as well as through setEnabled.
     */
    public boolean enabled = true;
    private String subNid;

    // Orders devices by a case-insensitive concatenation of their descriptive fields.
    public int compareFields(Device2 target) {
        // A null target sorts this device first.
        if (target == null) {
            return -1;
        }

        // The fields are joined with no separator; null fields become the text "null" and booleans
        // become "true" or "false". Progress, autoRecord, upgradeState, recordState and autoMode
        // take no part in the comparison.
        String thisStr = did + didName + deviceTypeName + deviceType + subDid + mac + model + shareKey + subDevice + softwareVersion + ipAddr + hardwareVersion + hasNewVersion.toString() + newVersion + newDescription + newUpgradeResult + map + share.toString() + subNid;
        String targetStr = target.did + target.didName + target.deviceTypeName + target.deviceType + target.subDid + target.mac + target.model + target.shareKey + target.subDevice + target.softwareVersion + target.ipAddr + target.hardwareVersion + target.hasNewVersion.toString() + target.newVersion + target.newDescription + target.newUpgradeResult + target.map + target.share.toString() + target.getSubNid();
        // did comes first, so it usually decides the order. For example, did "a1" against did "b0"
        // is negative whatever the later fields hold, and "cam1" against "CAM1" compares equal on
        // that part.
        return thisStr.compareToIgnoreCase(targetStr);
    }

    public ShareState getShare() {
        return this.share;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setHasNewVersion(VersionState state) {
        this.hasNewVersion = state;
    }

    public void setShare(ShareState state) {
        this.share = state;
    }

    public void setUpgradeState(UpgradeState state) {
        this.upgradeState = state;
    }

    public void setAutoMode(AutoMode mode) {
        this.autoMode = mode;
    }

    public void setRecordState(RecordState state) {
        this.recordState = state;
    }

    /**
     * Blank or null gives unknown. "0" gives unShare, "1" gives share, and any other number gives
     * unShare. Non-numeric text, including " 1" since Integer.valueOf does not trim, keeps the
     * previous state.
     */
    public void setShare(String shareString) {
        if (shareString == null || shareString.trim().equals("")) {
            this.share = Device2.ShareState.unknown;
        } else {
            try {
                switch (Integer.valueOf(shareString)) {
                    case 0:
                        this.setShare(Device2.ShareState.unShare);
                        break;
                    case 1:
                        this.setShare(Device2.ShareState.share);
                        break;
                    default:
                        this.setShare(Device2.ShareState.unShare);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setDeviceType(int type) {
        this.deviceType = type;
    }

    public void setDeviceTypeName(String name) {
        this.deviceTypeName = name;
    }

    public void setSubDevice(boolean yes) {
        this.subDevice = yes;
    }

    public RecordState getRecordState() {
        return this.recordState;
    }

    /**
     * Blank, null or non-numeric text leaves deviceType unchanged; it starts at 0.
     */
    public void setDeviceType(String type) {
        if (type != null && !type.trim().equals("")) {
            try {
                this.deviceType = Integer.valueOf(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNewUpgradeResult(boolean result) {
        this.newUpgradeResult = result;
    }

    /**
     * Any argument that is not a Device2 throws ClassCastException. A null argument reaches
     * compareFields and returns -1.
     */
    @Override
    public int compareTo(Object target) {
        return this.compareFields((Device2) target);
    }

    public String getDeviceTypeName() {
        return this.deviceTypeName;
    }

    public void setSubDid(String subDid) {
        this.subDid = subDid;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSubDid() {
        return this.subDid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDid() {
        return this.did;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMac() {
        return this.mac;
    }

    public void setHardwareVersion(String version) {
        this.hardwareVersion = version;
    }

    public String getModel() {
        return this.model;
    }

    public void setSoftwareVersion(String version) {
        this.softwareVersion = version;
    }

    public UpgradeState getUpgradeState() {
        return upgradeState;
    }

    /**
     * Blank or null gives unknown. 0 to 3 map to down, up, preview and update. Any other number,
     * or non-numeric text, falls back to down.
     */
    public void setUpgradeState(String state) {
        if (state != null && !state.trim().equals("")) {
            try {
                switch (Integer.valueOf(state)) {
                    case 0:
                        this.upgradeState = UpgradeState.down;
                        break;
                    case 1:
                        this.upgradeState = UpgradeState.up;
                        break;
                    case 2:
                        this.upgradeState = UpgradeState.preview;
                        break;
                    case 3:
                        this.upgradeState = UpgradeState.update;
                        break;
                    default:
                        this.upgradeState = UpgradeState.down;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.upgradeState = UpgradeState.down;
            }
        } else {
            this.upgradeState = UpgradeState.unknown;
        }
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setIpAddr(String iPAddr) {
        this.ipAddr = iPAddr;
    }

    /**
     * Blank or null gives unknown. 0 gives none, 1 gives has, and any other number gives none.
     * Non-numeric text keeps the previous state.
     */
    public void setHasNewVersion(String hasNewStr) {
        if (hasNewStr == null || hasNewStr.trim().equals("")) {
            this.hasNewVersion = Device2.VersionState.unknown;
        } else {
            try {
                switch (Integer.valueOf(hasNewStr)) {
                    case 0:
                        this.hasNewVersion = Device2.VersionState.none;
                        break;
                    case 1:
                        this.hasNewVersion = Device2.VersionState.has;
                        break;
                    default:
                        this.hasNewVersion = Device2.VersionState.none;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getShareKey() {
        return this.shareKey;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNewDescription(String description) {
        this.newDescription = description;
    }

    public boolean isSubDevice() {
        return subDevice;
    }

    public String getIpAddr() {
        return this.ipAddr;
    }

    /**
     * Only "0" and "1" change the flag. Blank, other numbers and non-numeric text leave it as it
     * was.
     */
    public void setNewUpgradeResult(String resultStr) {
        if (resultStr != null && !resultStr.trim().equals("")) {
            try {
                switch (Integer.valueOf(resultStr)) {
                    case 0:
                        this.newUpgradeResult = false;
                        break;
                    case 1:
                        this.newUpgradeResult = true;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public VersionState getHasNewVersion() {
        return this.hasNewVersion;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getNewVersion() {
        return this.newVersion;
    }

    /**
     * Blank input is ignored. 0 gives manual and 1 gives defencing. Other numbers throw into the
     * same catch as non-numeric text, which logs the value and leaves autoMode as it was, possibly
     * null.
     */
    public void setAutoMode(String autoString) {
        if (autoString != null && !autoString.trim().equals("")) {
            try {
                switch (Integer.valueOf(autoString)) {
                    case 0:
                        this.autoMode = DeviceConfig.AutoMode.manual;
                        break;
                    case 1:
                        this.autoMode = DeviceConfig.AutoMode.defencing;
                        break;
                    default:
                        throw new Exception();
                }
            } catch (Exception e) {
                LogUtils.error("IPCStatus", "Interger Parse Error : auto = " + autoString);
            }
        }
    }

    public String getNewDescription() {
        return newDescription;
    }

    /**
     * Blank or null keeps the current value. "1" gives true; every other number and non-numeric
     * text give false.
     */
    public void setAutoRecord(String record) {
        if (record == null || record.trim().equals("")) {
            ;
        } else {
            try {
                switch (Integer.valueOf(record)) {
                    case 0:
                        this.autoRecord = false;
                        break;
                    case 1:
                        this.autoRecord = true;
                        break;
                    default:
                        this.autoRecord = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.autoRecord = false;
            }
        }
    }

    /**
     * Blank, unknown codes and non-numeric text all give none; 1 gives recording and 2 gives
     * waiting. The result goes through setRecordState(RecordState).
     */
    public void setRecordState(String state) {
        if (state == null || state.trim().equals("")) {
            this.setRecordState(RecordState.none);
        } else {
            try {
                switch (Integer.valueOf(state)) {
                    case 0:
                        this.setRecordState(RecordState.none);
                        break;
                    case 1:
                        this.setRecordState(RecordState.recording);
                        break;
                    case 2:
                        this.setRecordState(RecordState.waiting);
                        break;
                    default:
                        this.setRecordState(RecordState.none);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.setRecordState(RecordState.none);
            }
        }
    }

    public boolean isNewUpgradeResult() {
        return this.newUpgradeResult;
    }

    /**
     * Covers the identity, version, share and map fields only. Model, progress, autoRecord and the
     * upgrade and record states are not included.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer
                .append("did=").append(this.did)
                .append("&didName=").append(this.didName)
                .append("&deviceTypeName").append(this.deviceTypeName)
                .append("&deviceType=").append(this.deviceType)
                .append("&subDid=").append(this.subDid)
                .append("&mac=").append(this.mac)
                .append("&shareKey").append(this.shareKey)
                .append("&isSubDevice").append(this.subDevice)
                .append("&softwareVersion=").append(this.softwareVersion)
                .append("&iPAddr=").append(this.ipAddr)
                .append("&hardwareVersion=").append(this.hardwareVersion)
                .append("&hasNewVersion=").append(this.hasNewVersion)
                .append("&newVersion=").append(this.newVersion)
                .append("&newdescription=").append(this.newDescription)
                .append("&newUpgradeResult=").append(this.newUpgradeResult)
                .append("&map=").append(this.map)
                .append("&share").append(this.share)
                .append("&subNid=").append(this.subNid);

        return buffer.toString();
    }

    public String getMap() {
        return this.map;
    }

    /**
     * Blank, null or non-numeric text leaves progress at its current value, 0 at first.
     */
    public void setProgress(String pro) {
        if (pro == null || pro.trim().equals("")) {
            ;
        } else {
            try {
                this.progress = Integer.valueOf(pro);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getSubNid() {
        return this.subNid;
    }

    public void setSubNid(String subNid) {
        this.subNid = subNid;
    }

    // Names the tasks and screens use.
    public String getName() {
        return model;
    }

    /**
     * Returns model, exactly as getName does.
     */
    public String getNick() {
        return model;
    }

    public int getType() {
        return deviceType;
    }

    public String getUpdateDescription() {
        return newDescription;
    }

    public VersionState getVersionState() {
        return hasNewVersion;
    }

    /**
     * Writes subDid, not did.
     */
    public void setId(String value) {
        this.subDid = value;
    }

    /**
     * This alias and the ones after it forward to the matching typed setter, so each alias and its
     * setter write the same field.
     */
    public void setShareState(ShareState value) {
        setShare(value);
    }

    public void setAutoConfig(AutoMode mode) {
        setAutoMode(mode);
    }

    public void setRecordConfig(RecordState state) {
        setRecordState(state);
    }

    public void setDeviceState(UpgradeState state) {
        setUpgradeState(state);
    }

    public void setNewVersionInfo(String version) {
        setNewVersion(version);
    }

    public void setNewVersionDesc(String description) {
        setNewDescription(description);
    }

    public enum VersionState {
        has,
        none,
        unknown
    }

    public enum ToggleState {
        off,
        on
    }

    public enum ShareState {
        share,
        unShare,
        unknown
    }

    /**
     * Each code matches the number that setUpgradeState(String) parses; unknown (-1) stands for
     * blank input.
     */
    public enum UpgradeState {
        down(0),
        up(1),
        preview(2),
        update(3),
        unknown(-1);

        private final int code;

        UpgradeState(int code) {
            this.code = code;
        }
    }
}
