/*
 * Immutable value object: the three fields are set once in the constructor and only read
 * afterwards.
 */
package com.sn.shome.lib.data.model;

/**
 * One wireless AP of the AP coverage screen: its epid, the name shown and whether it is online.
 */
public class ApRecord {

    private final String epid;
    private final String name;
    private final boolean online;

    public ApRecord(String epid, String name, boolean online) {
        this.epid = epid;
        this.name = name;
        this.online = online;
    }

    public String getEpid() {
        return epid;
    }

    public String getName() {
        return name;
    }

    /**
     * The flag is fixed at construction, so a change of online state needs a new record.
     */
    public boolean isOnline() {
        return online;
    }
}
