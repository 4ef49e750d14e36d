package com.sn.shome.lib.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ids and names stay null until set, so addId and addName throw NullPointerException before then.
 * getIds and getNames return the held lists themselves.
 */
public class CommandSet extends DeviceItem implements Serializable {

    private int kind = -1;

    public void setKind(int kind) {
        this.kind = kind;
    }

    private ArrayList ids, names;

    public void setIds(ArrayList ids) {
        this.ids = ids;
    }

    public void setNames(ArrayList names) {
        this.names = names;
    }

    public void addId(String id) {
        ids.add(id);
    }

    public void addName(String name) {
        names.add(name);
    }

    public ArrayList getIds() {
        return ids;
    }

    public ArrayList getNames() {
        return names;
    }

    // Names the control screens use: a command set addresses epid/oid and carries the value.
    public String getNid() {
        return getEpid();
    }

    public String getElemId() {
        return getEpid();
    }

    public String getDid() {
        return getOid();
    }

    public String getCmdName() {
        return getOid();
    }

    public ArrayList getValues() {
        return getIds();
    }

    public void addValue(String value) {
        addId(value);
    }

    public String getCmdId() {
        return getOid();
    }

    public String getNumState() {
        return getOid();
    }

    public String getSetId() {
        return getEpid();
    }

    public String getIndex() {
        return getOrd();
    }

    public String getElemName() {
        return getNickname();
    }

    public String getDisplayName() {
        return getNickname();
    }

    public String getTitle() {
        return getNickname();
    }

    public String getElemType() {
        return getDtype();
    }

    public String getDeviceId() {
        return getEpid();
    }

    public String getFirstKey() {
        return getEpid();
    }

    public String getCommand() {
        return getOid();
    }

    public String getSecondKey() {
        return getOid();
    }

    public String getThirdKey() {
        return getValue();
    }

    /** A range command carries "min~max" as its value. */
    public String getValueRange() {
        return getValue();
    }
}
