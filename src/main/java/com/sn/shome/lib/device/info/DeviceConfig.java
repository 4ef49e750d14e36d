/*
 * Holds an IPC's status and configuration: defence, auto and record modes, share, upgrade and
 * new-version states, a count, paths and version text. Each status arrives as a numeric string
 * through a string setter. The setter maps it to a Boolean, int or enum and has its own fallback
 * for blank or bad input. A second set of alias methods, such as setAlarm, setAuto, setState and
 * setShared, forwards to those setters. The AutoMode and RecordState enums declared here are also
 * used by Device2. toString reports only the six state fields.
 */
package com.sn.shome.lib.device.info;

import com.sn.shome.lib.utils.LogUtils;

public class DeviceConfig {
    private String location;
    private String url;
    private Boolean defence = false;
    private String recordPath;
    /**
     * Filled by setCount, or by setConnUserNum, which forwards to it.
     */
    private int count = 0;
    private RecordState recordState = RecordState.none;
    private Boolean hasNew = false;
    private AutoMode autoMode = AutoMode.manual;
    /**
     * Starts as none, but blank input to setNewVersionState turns it into unknown.
     */
    private Device2.VersionState newVersionState = Device2.VersionState.none;
    private Device2.UpgradeState upgradeState = Device2.UpgradeState.unknown;
    private Device2.ShareState shareState = Device2.ShareState.unknown;
    private String name;
    private String alias;
    private String did;
    private String hardwareVersion;
    private String softwareVersion;
    private String newVersion;
    private String newDescription;

    public Device2.ShareState getShareState() {
        return shareState;
    }

    public void setShareState(Device2.ShareState state) {
        this.shareState = state;
    }

    public void setAutoMode(AutoMode mode) {
        this.autoMode = mode;
    }

    public void setRecordState(RecordState state) {
        this.recordState = state;
    }

    /**
     * Blank or null gives unknown. "0" gives unShare, "1" gives share, and any other number gives
     * unShare. Non-numeric text keeps the previous state.
     */
    public void setShareState(String shareString) {
        if (shareString == null || shareString.trim().equals("")) {
            this.shareState = Device2.ShareState.unknown;
        } else {
            try {
                switch (Integer.valueOf(shareString)) {
                    case 0:
                        this.setShareState(Device2.ShareState.unShare);
                        break;
                    case 1:
                        this.setShareState(Device2.ShareState.share);
                        break;
                    default:
                        this.shareState = Device2.ShareState.unShare;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Device2.UpgradeState getUpgradeState() {
        return upgradeState;
    }

    /**
     * Blank or null gives unknown. 0 to 3 map to down, up, preview and update. Other numbers and
     * non-numeric text fall back to down.
     */
    public void setUpgradeState(String state) {
        if (state == null || state.trim().equals("")) {
            this.upgradeState = Device2.UpgradeState.unknown;
        } else {
            try {
                switch (Integer.valueOf(state)) {
                    case 0:
                        this.upgradeState = Device2.UpgradeState.down;
                        break;
                    case 1:
                        this.upgradeState = Device2.UpgradeState.up;
                        break;
                    case 2:
                        this.upgradeState = Device2.UpgradeState.preview;
                        break;
                    case 3:
                        this.upgradeState = Device2.UpgradeState.update;
                        break;
                    default:
                        this.upgradeState = Device2.UpgradeState.down;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.upgradeState = Device2.UpgradeState.down;
            }
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Device2.VersionState getNewVersionState() {
        return this.newVersionState;
    }

    /**
     * Compares text rather than parsing a number: only "1" gives has, and any other non-blank text
     * gives none. For example, "01" or "yes" gives none. With digit strings, equalsIgnoreCase
     * behaves like equals.
     */
    public void setNewVersionState(String oldNewVersion) {
        if (oldNewVersion == null || oldNewVersion.trim().equals("")) {
            this.newVersionState = Device2.VersionState.unknown;
        } else {
            if (oldNewVersion.equalsIgnoreCase("1")) {
                this.newVersionState = Device2.VersionState.has;
            } else if (oldNewVersion.equalsIgnoreCase("0")) {
                this.newVersionState = Device2.VersionState.none;
            } else {
                this.newVersionState = Device2.VersionState.none;
            }
        }
    }

    public String getRecordPath() {
        return this.recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getCount() {
        return this.count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDefence() {
        return this.defence;
    }

    /**
     * Blank, null or non-numeric text leaves count unchanged; it starts at 0.
     */
    public void setCount(String count) {
        if (count == null || count.trim().equals("")) {
            ;
        } else {
            try {
                this.count = Integer.valueOf(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RecordState getRecordState() {
        return this.recordState;
    }

    /**
     * Parses the text as a number, so both "1" and "01" give true. Blank, 0, other numbers and
     * non-numeric text give false.
     */
    public void setDefence(String defence) {
        if (defence == null || defence.trim().equals("")) {
            this.defence = false;
        } else {
            try {
                switch (Integer.valueOf(defence)) {
                    case 0:
                        this.defence = false;
                        break;
                    case 1:
                        this.defence = true;
                        break;
                    default:
                        this.defence = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.defence = false;
            }
        }
    }

    public AutoMode getAutoMode() {
        return this.autoMode;
    }

    /**
     * Blank, unknown codes and non-numeric text give none; 1 gives recording and 2 gives waiting.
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

    /**
     * Only a value that parses to 1 gives true; blank, other numbers and bad text give false.
     */
    public void setHasNew(String hasNew) {
        if (hasNew == null || hasNew.trim().equals("")) {
            this.hasNew = false;
        } else {
            try {
                switch (Integer.valueOf(hasNew)) {
                    case 0:
                        this.hasNew = false;
                        break;
                    case 1:
                        this.hasNew = true;
                        break;
                    default:
                        this.hasNew = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.hasNew = false;
            }
        }
    }

    /**
     * Blank input is ignored. 0 gives manual and 1 gives defencing. Other numbers throw into the
     * catch shared with non-numeric text, which logs the value and keeps the previous mode, manual
     * at first.
     */
    public void setAutoMode(String autoString) {
        if (autoString == null || autoString.trim().equals("")) {
            ;
        } else {
            try {
                switch (Integer.valueOf(autoString)) {
                    case 0:
                        this.autoMode = AutoMode.manual;
                        break;
                    case 1:
                        this.autoMode = AutoMode.defencing;
                        break;
                    default:
                        throw new Exception();
                }
            } catch (Exception e) {
                LogUtils.error("IPCStatus", "Interger Parse Error : auto = " + autoString);
            }
        }
    }

    /**
     * For a new object this yields
     * "record=none&defence=false&auto=manual&share=unknown&state=unknown&hasNew=none".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer
                .append("record=").append(this.getRecordState())
                .append("&defence=").append(this.getDefence())
                .append("&auto=").append(this.getAutoMode())
                .append("&share=").append(this.getShareState())
                .append("&state=").append(this.getUpgradeState())
                .append("&hasNew=").append(this.getNewVersionState());
        return buffer.toString();
    }

    // Names the status task and the screens use: an IPC's did, versions and states.
    public String getDid() {
        return did;
    }

    public void setDid(String value) {
        this.did = value;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String value) {
        this.hardwareVersion = value;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String value) {
        this.softwareVersion = value;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String value) {
        this.newVersion = value;
    }

    /**
     * Returns the same field as getNewVersion.
     */
    public String getNewVersionInfo() {
        return newVersion;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public void setNewDescription(String value) {
        this.newDescription = value;
    }

    public String getNewVersionDesc() {
        return newDescription;
    }

    /**
     * Forwards to setCount, so the user number is stored as count.
     */
    public void setConnUserNum(String value) {
        setCount(value);
    }

    public void setRecord(String value) {
        setRecordState(value);
    }

    /**
     * Forwards to setDefence, so the alarm code sets the defence flag.
     */
    public void setAlarm(String value) {
        setDefence(value);
    }

    public void setAuto(String value) {
        setAutoMode(value);
    }

    /**
     * Forwards to setNewVersionState, not to setHasNew, so the hasNew flag stays as it was.
     */
    public void setHasNewVersion(String value) {
        setNewVersionState(value);
    }

    public Device2.VersionState getVersionState() {
        return newVersionState;
    }

    public void setState(String value) {
        setUpgradeState(value);
    }

    /**
     * Returns upgradeState, the same field as getUpgradeState.
     */
    public Device2.UpgradeState getDeviceState() {
        return upgradeState;
    }

    public void setShared(String value) {
        setShareState(value);
    }

    public Device2.ShareState getShare() {
        return shareState;
    }

    public AutoMode getAutoConfig() {
        return autoMode;
    }

    public RecordState getRecordConfig() {
        return recordState;
    }

    /**
     * setAutoMode(String) maps code 0 to manual and code 1 to defencing.
     */
    public enum AutoMode {
        manual,
        defencing
    }

    /**
     * The declaration order matches codes 0, 1 and 2 in setRecordState(String).
     */
    public enum RecordState {
        none,
        recording,
        waiting
    }
}
