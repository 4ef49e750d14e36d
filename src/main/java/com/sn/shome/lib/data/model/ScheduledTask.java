/*
 * Holds a timed task: an id, a name, a list of ActionItem events and a TimeRecord parsed from a
 * compact time string. parseJson reads the task JSON, handing the time string to parseTime and
 * building one ActionItem per eps entry. parseTime splits the string into KeyValue pairs and a
 * repeat rule stored in a TimeRecord. TimeRecord.toString writes the same string form back,
 * toDisplayString renders it as localized text through a Context, and RepeatType gives each rule
 * its numeric code in that string.
 */
package com.sn.shome.lib.data.model;

import android.content.Context;

import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.gateway2.ScheduleConstants.ActionKey;
import com.sn.shome.lib.gateway2.ScheduleConstants.TimerKey;
import com.sn.shome.lib.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledTask implements Serializable {

    private String tid, name;
    private TimeRecord time;
    private List events = new ArrayList();
    private boolean enabled;

    public String getTid() {
        return tid;
    }

    public void addEvent(ActionItem o) {
        events.add(o);
    }

    public void setTimeRecord(TimeRecord o) {
        time = o;
    }

    public void setTid(String o) {
        tid = o;
    }

    public void setEvents(List l) {
        events = l;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * The return value comes only from parseTime and is true when no time key is present. When eps
     * is present the event list is replaced, not appended to, and an entry with none of the keys
     * still adds an empty ActionItem. Malformed JSON, such as an eps element that is not an
     * object, throws JSONException to the caller.
     */
    public boolean parseJson(JSONObject json) throws JSONException {
        boolean ret = true;
        if (json.has("tid")) {
            setTid(json.getString("tid"));
        }
        if (json.has(TimerKey.name.getValue())) {
            setName(json.getString(TimerKey.name.getValue()));
        }
        if (json.has(TimerKey.time.getValue())) {
            String str = json.getString(TimerKey.time.getValue());
            ret = parseTime(str);
        }

        if (json.has("eps")) {
            events = new ArrayList();
            JSONArray jArr = json.getJSONArray("eps");
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.getJSONObject(i);
                ActionItem action = new ActionItem();
                if (jObj.has(ActionKey.epid.getValue())) {
                    action.setEpid(jObj.getString(ActionKey.epid.getValue()));
                }

                if (jObj.has(ActionKey.oid.getValue())) {
                    action.setOid(jObj.getString(ActionKey.oid.getValue()));
                }
                if (jObj.has(ActionKey.value.getValue())) {
                    action.setValue(jObj.getString(ActionKey.value.getValue()));
                }
                if (jObj.has(ActionKey.delay.getValue())) {
                    action.setDelay(jObj.getString(ActionKey.delay.getValue()));
                }
                events.add(action);
            }
        }
        return ret;
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public TimeRecord getTimeRecord() {
        return time;
    }

    /**
     * Splits on commas and keeps each piece that has a colon, e.g. 8:30,20:00 gives two pairs
     * while a piece without a colon is dropped.
     */
    private List parseKeyValues(String keyValueString) {
        List ret = new ArrayList();
        String[] arr = keyValueString.split(",");
        for (int i = 0; i < arr.length; i++) {
            KeyValue kv = parseKeyValue(arr[i]);
            if (kv != null) {
                ret.add(kv);
            }
        }
        return ret;
    }

    /**
     * Only the first two colon-separated parts are kept, so 8:30:15 becomes key 8 with value 30.
     */
    private KeyValue parseKeyValue(String keyValue) {
        String[] kv = keyValue.split(":");
        if (kv.length > 1) {
            return new KeyValue(kv[0], kv[1]);
        }
        return null;
    }

    // Either "0", or "<flag>;<key:value,...>;<repeat type>[:<arguments>]"
    public boolean parseTime(String str) {
        // Null, or a single part other than 0, returns false. The single part 0 sets enabled and
        // returns true without a TimeRecord. Every other input returns true, with a TimeRecord
        // only in the three-part case, where the leading flag is not read.
        if (str == null)
            return false;
        boolean ret = false;

        TimeRecord tr = null;
        String[] arr = str.split(";");
        // split drops trailing empty parts, so 1;8:30; has two parts and falls to the warning
        // branch below.
        if (arr.length == 1) {
            if (arr[0] == null || !arr[0].equals("0")) {
                return ret;
            }
            setEnabled(true);
        } else if (arr.length == 3) {

            String kv = arr[1], when = arr[2];
            List ls = parseKeyValues(kv);
            // With null days and start the constructor picks Once, and the branches below then set
            // the real type. E.g. 1;8:30;2:1,3,5 gives Week with days 1, 3 and 5, and
            // 1;8:30;3:10,5 gives Interval with start 10 and end 5.
            tr = new TimeRecord(ls, null, null, null);
            String[] whe = when.split(":");
            if (whe.length > 0) {
                if (whe[0].trim().equals("0")) {
                    tr.setType(RepeatType.Once);
                } else if (whe[0].trim().equals("1")) {
                    tr.setType(RepeatType.EveryDay);
                } else if (whe.length > 1) {
                    if (whe[0].trim().equals("2")) {
                        tr.setType(RepeatType.Week);

                        String[] weeks = whe[1].split(",");
                        tr.setDays(Arrays.asList(weeks));
                    } else if (whe[0].trim().equals("3")) {
                        tr.setType(RepeatType.Interval);

                        String[] intervals = whe[1].split(",");
                        // An interval needs both a start and an end; a lone value marks the record
                        // Unknow.
                        if (intervals.length > 1) {
                            tr.setIntervalStart(intervals[0]);
                            tr.setIntervalEnd(intervals[1]);
                        } else {
                            LogUtils.warning("TimeRecordOld", "Unknow time = " + str);
                            tr.setType(RepeatType.Unknow);
                        }
                    } else {
                        LogUtils.warning("TimeRecordOld", "Unknow time = " + str);
                        tr.setType(RepeatType.Unknow);
                    }
                } else {
                    LogUtils.warning("TimeRecordOld", "Unknow time = " + str);
                    tr.setType(RepeatType.Unknow);
                }
            }
        } else {
            LogUtils.warning("TimeRecordOld", "Unknow time = " + str);
        }
        ret = true;

        if (tr != null) {
            setTimeRecord(tr);
        }
        return ret;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List getEvents() {
        return events;
    }

    public enum RepeatType {
        Once("0"), EveryDay("1"), Week("2"), Interval("3"), Unknow("-1");
        private String code;

        private RepeatType(String c) {
            code = c;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * toString restores the key:value form that parseKeyValue splits apart.
     */
    public static class KeyValue implements Serializable {
        String key, value;

        public KeyValue(String k, String v) {
            key = k;
            value = v;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }

        public String toString() {
            return key + ":" + value;
        }
    }

    /**
     * Holds the time pairs and a repeat rule: days serve Week and EveryDay, and the interval
     * bounds serve Interval. A constructor picks the type from which arguments are present, and
     * setType can override it later.
     */
    public static class TimeRecord implements Serializable {
        private RepeatType type = RepeatType.Unknow;

        private List pairs = null;
        private List days = null;
        private String intervalStart = null, intervalEnd = null;

        /**
         * pairs is always null at this point, so a new one-element list is made. Seven or more
         * days mean EveryDay and fewer mean Week; an interval needs both start and end, otherwise
         * the type is Once.
         */
        public TimeRecord(KeyValue kv, List days, String start, String end) {
            if (pairs == null) {
                pairs = new ArrayList();
            }
            pairs.add(kv);
            if (days != null && days.size() > 0) {
                this.days = days;
                if (days.size() >= 7) {
                    type = RepeatType.EveryDay;
                } else {
                    type = RepeatType.Week;
                }
            } else if (start != null && end != null) {
                type = RepeatType.Interval;
                intervalStart = start;
                intervalEnd = end;
            } else {
                type = RepeatType.Once;
            }
        }

        /**
         * Keeps the given list itself as pairs; unlike the single-pair constructor, a start alone
         * is enough for Interval.
         */
        public TimeRecord(List kvs, List days, String start, String end) {
            this.pairs = kvs;
            if (days != null && days.size() > 0) {
                this.days = days;
                if (days.size() >= 7) {
                    type = RepeatType.EveryDay;
                } else {
                    type = RepeatType.Week;
                }
            } else if (start != null) {
                type = RepeatType.Interval;
                intervalStart = start;
                intervalEnd = end;
            } else {
                type = RepeatType.Once;
            }
        }

        /**
         * Each day string is a 1-based index into cycleDayResIds, so day 1 uses index 0, and a
         * non-numeric or out-of-range day throws. Exactly seven days show the every-day text. For
         * Interval, an end that is 0 or not a number selects the open-ended format with only start
         * and pairs; otherwise start, end and pairs fill the format. For Week, days 1 and 3 with
         * pair 8:30 give the two day names joined by a comma, a space, then 8:30.
         */
        public String toDisplayString(Context c) {
            StringBuffer kvbuf = new StringBuffer();
            for (Iterator it = pairs.iterator(); it.hasNext(); ) {
                KeyValue kv = (KeyValue) it.next();
                kvbuf.append(kv.toString()).append(",");
            }

            StringBuffer daybuf = new StringBuffer();
            if (days != null) {
                if (days.size() == 7) {
                    daybuf.append(c.getString(Strings.every_day)).append(
                            ",");
                } else {
                    for (Iterator it = days.iterator(); it.hasNext(); ) {
                        String str = (String) it.next();
                        daybuf.append(
                                c.getString(ScheduleConstants.cycleDayResIds[Integer
                                        .valueOf(str) - 1])).append(",");
                    }
                }
            }


            String kvStr = "";
            if (kvbuf.length() > 0) {
                kvStr = kvbuf.substring(0, kvbuf.length() - 1);
            }
            String dayStr = "";
            if (daybuf.length() > 0) {
                dayStr = daybuf.substring(0, daybuf.length() - 1);
            }

            String ret;
            if (type == RepeatType.Once) {
                ret = c.getString(Strings.once) + " " + kvStr;
            } else if (type == RepeatType.EveryDay) {
                ret = c.getString(Strings.every_day) + " " + kvStr;
            } else if (type == RepeatType.Interval) {
                int end = 0;
                try {
                    end = Integer.valueOf(intervalEnd);
                } catch (Exception e) {
                    // not a number: repeat without end
                }
                if (end != 0) {
                    ret = String.format(
                            c.getString(Strings.event_repeat), intervalStart,
                            intervalEnd, kvStr);
                } else {
                    ret = String
                            .format(c
                                            .getString(Strings.event_repeat_always),
                                    intervalStart, kvStr);
                }
            } else if (type == RepeatType.Week) {
                ret = dayStr + " " + kvStr;
            } else {
                ret = c.getString(Strings.unknown);
            }

            return ret;
        }

        public List getPairs() {
            return pairs;
        }

        /**
         * Choosing EveryDay also fills days with 1 through 7, so display code sees all seven days;
         * other types leave days as they were.
         */
        public void setType(RepeatType type2) {
            this.type = type2;
            if (type2 == RepeatType.EveryDay) {
                days = new ArrayList();
                for (int i = 1; i <= 7; i++) {
                    days.add("" + i);
                }
            }
        }

        public void setIntervalStart(String start) {
            intervalStart = start;
        }

        public void setDays(List asList) {
            days = asList;
        }

        public List getDays() {
            return days;
        }

        public void setIntervalEnd(String end) {
            intervalEnd = end;
        }

        public String getIntervalStart() {
            return intervalStart;
        }

        public String getIntervalEnd() {
            return intervalEnd;
        }

        /**
         * Rebuilds the time string that parseTime reads, always with flag 1: Once gives 1;pairs;0
         * and EveryDay gives 1;pairs;1. Other types give their code, a colon, the days, then start
         * and end joined by a comma, so Week days 1,3,5 give 1;8:30;2:1,3,5 and an interval from
         * 10 to 5 gives 1;8:30;3:10,5.
         */
        public String toString() {
            StringBuffer kvbuf = new StringBuffer();
            for (Iterator it = pairs.iterator(); it.hasNext(); ) {
                KeyValue kv = (KeyValue) it.next();
                kvbuf.append(kv.toString()).append(",");
            }

            StringBuffer daybuf = new StringBuffer();
            if (days != null) {
                for (Iterator it = days.iterator(); it.hasNext(); ) {
                    String str = (String) it.next();
                    daybuf.append(str).append(",");
                }
            }

            String kvStr = "";
            if (kvbuf.length() > 0) {
                kvStr = kvbuf.substring(0, kvbuf.length() - 1);
            }
            String dayStr = "";
            if (daybuf.length() > 0) {
                dayStr = daybuf.substring(0, daybuf.length() - 1);
            }

            String timeStr = "";
            if (type == RepeatType.Once) {
                timeStr = "1;" + kvStr + ";0";
            } else if (type == RepeatType.EveryDay) {
                timeStr = "1;" + kvStr + ";1";
            } else {
                timeStr = "1;" + kvStr + ";" + type.getCode() + ":" + dayStr
                        + (intervalStart == null ? "" : intervalStart + ",")
                        + (intervalEnd == null ? "" : intervalEnd);
            }
            return timeStr;
        }
    }
}
