/*
 * Plain mutable holder with four public string fields and no behaviour; fields that are not set
 * stay null.
 */
package com.sn.shome.lib.nsdp.message;

/**
 * A message a gateway pushes over the LAN (NSDP): its type ("nsdp:alarm", "nsdp:epstatus"), the
 * sending device, and the alarm JSON or the JSON list of element states.
 */
public class NsdpMessage {
    public String type;
    public String deviceId;
    public String message;
    public String statusList;
}
