/*
 * Immutable holder of one alarm's value, which is set once in the constructor.
 */
package com.sn.shome.lib.core.entity;

/**
 * One alarm a camera reported; its value names the entry it concerns.
 */
public class AlarmRecord {

    private final String value;

    public AlarmRecord(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
