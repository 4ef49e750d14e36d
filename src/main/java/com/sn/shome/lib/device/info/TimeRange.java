/*
 * Represents a time span from start to end, with line text, time text, an offset and an order, and
 * sorts by start alone. toString writes start, end, line and time as JSON, leaving out any still
 * at -1 or null.
 */
package com.sn.shome.lib.device.info;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeRange implements Comparable {
    private long start = -1;
    private long end = -1;
    private String line;
    private String time;
    private long offset = -1;
    private int order;

    public TimeRange() {

    }

    /**
     * end is start plus duration; for example, start 1000 and duration 500 give end 1500. line and
     * time are trimmed, so neither may be null.
     */
    public TimeRange(long start, long duration, String line, String time, long offset, int order) {
        this.start = start;
        this.end = start + duration;
        this.line = line.trim();
        this.time = time.trim();
        this.offset = offset;
        this.order = order;
    }

    /**
     * Ranges with equal starts compare as 0 whatever their other fields are.
     */
    public int compareStart(TimeRange time) {
        return start < time.start ? -1 : ((start > time.start) ? 1 : 0);
    }

    @Override
    public int compareTo(Object target) {
        TimeRange time = (TimeRange) target;
        return this.compareStart(time);
    }

    /**
     * offset and order are never written. If JSONObject rejects a value, the stack trace is
     * printed and null is returned.
     */
    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();

            if (start != -1) {
                object.put("start", start);
            }

            if (end != -1) {
                object.put("end", end);
            }

            if (line != null) {
                object.put("line", line);
            }

            if (time != null) {
                object.put("time", time);
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
