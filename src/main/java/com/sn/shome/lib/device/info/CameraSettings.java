/*
 * Holds one camera's settings, parsed from text values (mostly numeric codes) into typed fields
 * and enums. Each string setter turns its code into a Boolean, Integer or enum. On empty or
 * unparseable input it falls back to a setter-specific default or keeps the old value. Typed
 * setters with the same names store values directly. Capabilities arrive as a comma-separated list
 * of codes, are matched against ControlType codes, and are kept in a Set. getCapabilityString
 * turns that Set back into a comma-joined list, and toString uses it. Until a setter runs, fields
 * hold sentinel defaults such as -2 volumes, a -1 code and Unknown mode and quality.
 */
package com.sn.shome.lib.device.info;

import com.sn.shome.lib.discovery.JsonKeys.ControlType;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CameraSettings implements Serializable {
    private String subDid;
    /**
     * alarm and report stay null until setAlarm or setReport runs; those setters only ever store
     * true or false, never null.
     */
    private Boolean alarm = null;
    private Boolean report = null;
    private NiMode niMode = NiMode.Unknown;
    /**
     * -2 marks a volume that has not been set; the string setters put -2 back when given empty
     * input.
     */
    private Integer niInputVolume = -2;
    private Integer niOutputVolume = -2;
    /**
     * -1 means no code; setNiCode(String) falls back to -1 for empty or non-numeric text.
     */
    private Integer niCode = -1;
    private VideoQuality videoQuality = VideoQuality.Unknown;
    private Integer niGain = 0;
    private Boolean niMuted = false;
    private Integer niSpeed = 0;
    private Integer niDelay = 0;
    /**
     * Raw Set of ControlType values. getCapabilityString casts every element to ControlType, so
     * only ControlType values may be added.
     */
    private Set capabilities = new HashSet();

    private Device2.ToggleState timer;
    private String period;

    public CameraSettings() {
    }

    /**
     * A null argument leaves every field at its default.
     */
    public CameraSettings(CameraSettings cs) {
        if (cs != null) {
            this.subDid = cs.getSubDid();
            this.report = cs.getReport();
            this.alarm = cs.getAlarm();
            this.niMode = cs.getNiMode();
            this.niInputVolume = cs.getNiInputVolume();
            this.niOutputVolume = cs.getNiOutputVolume();
            this.niCode = cs.getNiCode();
            this.videoQuality = cs.getVideoQuality();
            this.niGain = cs.getNiGain();
            this.niMuted = cs.getNiMuted();
            this.niSpeed = cs.getNiSpeed();
            this.niDelay = cs.getNiDelay();
            this.capabilities = cs.getCapabilities();
        }
    }

    /**
     * Maps one capability code to one of four ControlType values by exact, case-sensitive string
     * equality. Any other text, including a code with surrounding spaces or different letter case,
     * yields null.
     */
    private ControlType parseCapability(String cap) {
        ControlType type = null;

        if (cap != null) {
            if (cap.equals(ControlType.PTZ.getCode())) {
                type = ControlType.PTZ;
            } else if (cap.equals(ControlType.Flash.getCode())) {
                type = ControlType.Flash;
            } else if (cap.equals(ControlType.CameraSwitch.getCode())) {
                type = ControlType.CameraSwitch;
            } else if (cap.equals(ControlType.Zoom.getCode())) {
                type = ControlType.Zoom;
            }
        }

        return type;
    }

    public Integer getNiInputVolume() {
        return niInputVolume;
    }

    public void addCapability(ControlType type) {
        capabilities.add(type);
    }

    public void setNiMode(NiMode niMode) {
        this.niMode = niMode;
    }

    public void setVideoQuality(VideoQuality quality) {
        this.videoQuality = quality;
    }

    public void setTimer(Device2.ToggleState state) {
        this.timer = state;
    }

    public void setNiMuted(Boolean niMuted) {
        this.niMuted = niMuted;
    }

    public void setNiInputVolume(Integer niInputVolume) {
        this.niInputVolume = niInputVolume;
    }

    /**
     * Blank or null text gives -1. Integer.valueOf does not trim, so " 5" also fails and gives -1,
     * while "12" gives 12.
     */
    public void setNiCode(String nicode) {
        if (nicode == null || nicode.trim().equals("")) {
            this.niCode = -1;
        } else {
            try {
                this.niCode = Integer.valueOf(nicode);
            } catch (Exception e) {
                this.niCode = -1;
            }
        }
    }

    public Integer getNiOutputVolume() {
        return niOutputVolume;
    }

    public void setNiCode(Integer niCode) {
        this.niCode = niCode;
    }

    // Parses a comma-separated list of capability codes; unknown codes are skipped.
    public void setCapabilities(String capString) {
        if (capString != null) {
            // Entries are not trimmed, so in "a, b" the second entry keeps its leading space,
            // fails the exact match and is skipped. Repeated codes collapse into one Set entry.
            String[] aps = capString.split(",");
            for (String ap : aps) {
                ControlType type = parseCapability(ap);

                if (type != null) {
                    addCapability(type);
                }
            }
        }
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public void setNiGain(Integer gain) {
        this.niGain = gain;
    }

    public void setSubDid(String subDid) {
        this.subDid = subDid;
    }

    public Integer getNiCode() {
        return niCode;
    }

    public void setNiSpeed(Integer niSpeed) {
        this.niSpeed = niSpeed;
    }

    /**
     * Only the exact text "1" gives true. Null, blank, "01", " 1" or any other text gives false.
     */
    public void setAlarm(String value) {
        if (value == null || value.trim().equals("")) {
            this.alarm = false;
        } else {
            if (value.equals("1")) {
                this.alarm = true;
            } else {
                this.alarm = false;
            }
        }
    }

    public Set getCapabilities() {
        return capabilities;
    }

    public void setNiDelay(Integer niDelay) {
        this.niDelay = niDelay;
    }

    /**
     * Same rule as setAlarm: only "1" gives true, and everything else, including null or blank,
     * gives false.
     */
    public void setReport(String value) {
        if (value == null || value.trim().equals("")) {
            this.report = false;
        } else {
            if (value.equals("1")) {
                this.report = true;
            } else {
                this.report = false;
            }
        }
    }

    /**
     * Appends each code followed by a comma, then drops the last character. For example, two
     * capabilities build "x,y," and return "x,y". An empty Set returns null. The order follows
     * HashSet iteration, so it is not fixed.
     */
    public String getCapabilityString() {
        StringBuffer buffer = new StringBuffer();
        Iterator it = this.capabilities.iterator();

        while (it.hasNext()) {
            ControlType type = (ControlType) it.next();

            buffer.append(type.getCode() + ",");
        }

        int bufferLen = buffer.length();
        return bufferLen > 0 ? buffer.substring(0, bufferLen - 1) : null;
    }

    /**
     * Blank or null gives None. Codes 0 to 5 map to the NiMode whose getValue equals that code,
     * and any other number gives None, so Unknown is only ever the initial value. The text must be
     * numeric or blank, because Integer.valueOf here is not inside a try block.
     */
    public void setNiMode(String value) {
        if (value == null || value.trim().equals("")) {
            this.niMode = NiMode.None;
        } else {
            switch (Integer.valueOf(value)) {
                case 0:
                    this.niMode = NiMode.None;
                    break;
                case 1:
                    this.niMode = NiMode.Alarm;
                    break;
                case 2:
                    this.niMode = NiMode.Record;
                    break;
                case 3:
                    this.niMode = NiMode.Arecord;
                    break;
                case 4:
                    this.niMode = NiMode.Arecordalarm;
                    break;
                case 5:
                    this.niMode = NiMode.Shoot;
                    break;
                default:
                    this.niMode = NiMode.None;
                    break;
            }
        }
    }

    public String getSubDid() {
        return subDid;
    }

    public Integer getNiGain() {
        return niGain;
    }

    /**
     * Blank or null gives Unknown. 0, 1 and 2 give CIF, D1 and HD. Any other number, or
     * non-numeric text, falls back to D1.
     */
    public void setVideoQuality(String quality) {
        if (quality != null && !quality.trim().equals("")) {
            try {
                switch (Integer.valueOf(quality)) {
                    case 0:
                        this.videoQuality = VideoQuality.CIF;
                        break;
                    case 1:
                        this.videoQuality = VideoQuality.D1;
                        break;
                    case 2:
                        this.videoQuality = VideoQuality.HD;
                        break;
                    default:
                        this.videoQuality = VideoQuality.D1;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.videoQuality = VideoQuality.D1;
            }
        } else {
            this.videoQuality = VideoQuality.Unknown;
        }
    }

    public Boolean getAlarm() {
        return alarm;
    }

    /**
     * Blank or null resets the volume to -2. Non-numeric text only prints a stack trace and leaves
     * the previous volume in place.
     */
    public void setNiInputVolume(String inputVolume) {
        if (inputVolume == null || inputVolume.trim().equals("")) {
            this.niInputVolume = -2;
        } else {
            try {
                this.niInputVolume = Integer.valueOf(inputVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean getReport() {
        return report;
    }

    /**
     * Same rules as setNiInputVolume: blank gives -2, and bad text keeps the old value.
     */
    public void setNiOutputVolume(String outputVolume) {
        if (outputVolume == null || outputVolume.trim().equals("")) {
            this.niOutputVolume = -2;
        } else {
            try {
                this.niOutputVolume = Integer.valueOf(outputVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public NiMode getNiMode() {
        return niMode;
    }

    /**
     * "0" gives off and "1" gives on. Null, other numbers and non-numeric text, including "",
     * which Integer.valueOf rejects, all leave timer unchanged.
     */
    public void setTimer(String timerStr) {
        try {
            if (timerStr != null) {
                switch (Integer.valueOf(timerStr)) {
                    case 0:
                        this.timer = Device2.ToggleState.off;
                        break;
                    case 1:
                        this.timer = Device2.ToggleState.on;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Device2.ToggleState getTimer() {
        return timer;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Boolean getNiMuted() {
        return niMuted;
    }

    public Integer getNiSpeed() {
        return niSpeed;
    }

    public Integer getNiDelay() {
        return niDelay;
    }

    public String getPeriod() {
        return this.period;
    }

    /**
     * Builds a query-string-like line. With no capabilities, getCapabilityString returns null, so
     * the text ends in "cap=null".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer
                .append("subDid=").append(subDid)
                .append("&isAlarm=").append(alarm)
                .append("&isReport=").append(report)
                .append("&niMode=").append(niMode)
                .append("&niInputVolume=").append(niInputVolume)
                .append("&niOutputVolume=").append(niOutputVolume)
                .append("&niVideoQuality=").append(videoQuality)
                .append("&timer=").append(timer)
                .append("&preiod=").append(period)
                .append("&cap=" + this.getCapabilityString());

        return buffer.toString();
    }

    /**
     * Each value's number matches the code that setNiMode(String) parses. Unknown (255) is never
     * produced by that parser.
     */
    public enum NiMode {
        None(0),
        Alarm(1),
        Record(2),
        Arecord(3),
        Arecordalarm(4),
        Shoot(5),
        Unknown(255);

        private int value;

        NiMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The declaration order CIF, D1, HD matches codes 0, 1 and 2 in setVideoQuality(String).
     * Unknown is used for blank input.
     */
    public enum VideoQuality {
        CIF,
        D1,
        HD,
        Unknown
    }
}
