/*
 * Serializable summary holding a label, detail text and a last-seen time; lastSeen starts at -1.
 */
package com.sn.shome.lib.device.info;

import java.io.Serializable;

public class DeviceSummary implements Serializable {
    private long lastSeen = -1;
    private String label;
    private String detail;

    public String getLabel() {
        return label;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getDetail() {
        return detail;
    }
}
