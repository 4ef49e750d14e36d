/*
 * Keeps the state of one air-conditioner remote in two forms, a 21-byte frame and decoded enum
 * fields, and shares it through a single instance backed by native remote libraries. The static
 * block loads the libraries and initializes the native device with the current group and clock
 * before any instance exists. setGroupId or setGroupIdBytes picks a group, asks the native side
 * for its values, builds a full frame with header, checksum and trailer, and decodes it.
 * updateFrame instead adopts a frame from the caller and pushes its value bytes to the native
 * side. Both paths end in parseFrame, the only place the decoded enum and clock fields are
 * refreshed.
 */
package app.aircontrol;

import android.util.Log;

import com.ds.remote.Device;
import com.ds.remote.type_CUR_group;
import com.ds.remote.type_remote_ctl;
import com.ds.remote.type_updatatime;

public class AirConditionerController {
    private static final String TAG = AirConditionerController.class.getName();

    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static AirConditionerController instance = null;

    /**
     * Layout used by this class: bytes 0-2 are the header 0x16 0x02 0x10, 3-4 the group, 5-18
     * value bytes exchanged with the native side, 19 a checksum over bytes 0-18, and 20 the
     * trailer 0x08. The array starts all zero and updateFrame can replace it wholesale.
     */
    private byte[] frame = new byte[21];
    /**
     * Holds the two group bytes in the order received, and getGroupId hex-encodes them in that
     * order.
     */
    private byte[] groupId = new byte[2];
    /**
     * These defaults hold only until the first parseFrame. For example, TEMPERTURE_9 is code 9,
     * labelled 25 °C, and FANLEV_4 is code 3, labelled high fan.
     */
    private Mode mode = Mode.MODE_COOL;
    private Temperature temperature = Temperature.TEMPERTURE_9;
    private FanLevel fanLevel = FanLevel.FANLEV_4;
    private FanDirection fanDirection = FanDirection.FANDIR_2;
    private AutoFanDir autoFanDir = AutoFanDir.AFANDIR_1;
    private ManualFanDir manualFanDir = ManualFanDir.MFANDIR_1;
    private TimerHour timerOnHour = TimerHour.HOUR_0;
    private SleepHour timerOffHour = SleepHour.HOUR_0;
    private TimerMode7 timerMode7 = TimerMode7.T7_NOTIME;
    private TimerMode4 timerMode4 = TimerMode4.T4_NOTIME;
    private PowerState power = PowerState.POWER_ON;
    private SleepState sleep = SleepState.SLEEP_OFF;
    private HeatState heat = HeatState.HEAT_OFF;
    private TimerState timer = TimerState.TIME_OFF;
    private StrongState strong = StrongState.STRONG_OFF;
    private LightState light = LightState.LIGHT_OFF;
    private AirClearState airClear = AirClearState.AIRCLEAR_OFF;
    private EconomicState economic = EconomicState.ECONOMIC_OFF;
    /**
     * Takes the hour and minute from RegionConfig at construction; parseFrame later overwrites
     * them from frame bytes 11 and 18.
     */
    private int clockHour = RegionConfig.currentHour();
    private int clockMinute = RegionConfig.currentMinute();
    /**
     * Raw copy of frame byte 15, in which each flag below occupies one bit.
     */
    private byte statusBits;

    /**
     * Bit masks for statusBits, assigned in the static block from 0x01 up to 0x80, one bit per
     * flag. They are public and not final, so parseFrame tests against whatever values they hold
     * when it runs.
     */
    public static byte POWER_BIT;        // 电源状态
    public static byte SLEEP_BIT;        // 睡眠状态
    public static byte HEAT_BIT;            // 电辅状态
    public static byte TIMER_BIT;        // 定时状态
    public static byte STRONG_BIT;        // 强劲状态
    public static byte LIGHT_BIT;        // 灯光状态
    public static byte AIRCLEAR_BIT;    // 空气清洁状态
    public static byte ECONOMIC_BIT;        // 智慧省电状态

    static {
        try {
            // Both native libraries must be loaded before the Device calls further down this
            // block.
            System.loadLibrary("Arc");
            System.loadLibrary("HbgRemoteComm");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds the init request from Device's current arc group and the regional clock, and
        // marks the device type as C_ARC_DEVICE before initializing the native layer.
        type_CUR_group curGroup = new type_CUR_group();
        curGroup.group_arc = (short) Device.m_arc_group;
        Device.m_device_type = Device.DEVICE_TYPE.C_ARC_DEVICE;

        type_updatatime curtype = new type_updatatime();
        curtype.arc_group = curGroup.group_arc;
        curtype.clk_hour = (byte) RegionConfig.currentHour();
        curtype.clk_min = (byte) RegionConfig.currentMinute();

        // Runs once, when the class is initialized, which happens before the first getInstance
        // call returns.
        Device.HBioctl(Device.OPERATION.HB_IOCTL_INIT.ordinal(), curtype);

        POWER_BIT = 0x01;        // 电源状态
        SLEEP_BIT = 0x02;        // 睡眠状态
        HEAT_BIT = 0x04;            // 电辅状态
        TIMER_BIT = 0x08;        // 定时状态
        STRONG_BIT = 0x10;        // 强劲状态
        LIGHT_BIT = 0x20;        // 灯光状态
        AIRCLEAR_BIT = 0x40;    // 空气清洁状态
        // 0x80 does not fit in a signed byte, hence the cast, which makes the mask -128. In
        // parseFrame both operands widen to int with sign extension. A status byte of 0x80 gives
        // 0xFFFFFF80 & 0xFFFFFF80, which equals the mask, so the test is true. A status byte of
        // 0x7F gives 0, so it is false.
        ECONOMIC_BIT = (byte) 0x80;        // 智慧省电状态
    }

    /**
     * The private setters are called only from parseFrame, so a decoded value can change only by
     * parsing a frame.
     */
    private void setClockHour(int clockHour) {
        this.clockHour = clockHour;
    }

    private void setAutoFanDir(AutoFanDir autoFanDir) {
        this.autoFanDir = autoFanDir;
    }

    private void setAirClear(AirClearState airClear) {
        this.airClear = airClear;
    }

    private void setEconomic(EconomicState economic) {
        this.economic = economic;
    }

    private void setFanDirection(FanDirection fanDirection) {
        this.fanDirection = fanDirection;
    }

    private void setFanLevel(FanLevel fanLevel) {
        this.fanLevel = fanLevel;
    }

    private void setHeat(HeatState heat) {
        this.heat = heat;
    }

    private void setLight(LightState light) {
        this.light = light;
    }

    private void setManualFanDir(ManualFanDir manualFanDir) {
        this.manualFanDir = manualFanDir;
    }

    private void setMode(Mode mode) {
        this.mode = mode;
    }

    private void setPower(PowerState power) {
        this.power = power;
    }

    private void setSleep(SleepState sleep) {
        this.sleep = sleep;
    }

    private void setStrong(StrongState strong) {
        this.strong = strong;
    }

    private void setTemperature(Temperature temperature) {
        this.temperature = temperature;
    }

    private void setTimerOffHour(SleepHour timerOffHour) {
        this.timerOffHour = timerOffHour;
    }

    private void setTimerOnHour(TimerHour timerOnHour) {
        this.timerOnHour = timerOnHour;
    }

    private void setTimer(TimerState timer) {
        this.timer = timer;
    }

    private void setTimerMode4(TimerMode4 timerMode4) {
        this.timerMode4 = timerMode4;
    }

    private void setTimerMode7(TimerMode7 timerMode7) {
        this.timerMode7 = timerMode7;
    }

    /**
     * Private so that every caller goes through getInstance.
     */
    private AirConditionerController() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; every later call
     * returns that same object.
     */
    public static synchronized AirConditionerController getInstance() {
        if (instance == null)
            instance = new AirConditionerController();
        return instance;
    }

    private void setClockMinute(int clockMinute) {
        this.clockMinute = clockMinute;
    }

    /**
     * Decodes the current frame into the fields, so the frame must hold at least 19 bytes. Each
     * enum byte is sign-extended (0x80 becomes -128) before the lookup. When no code matches,
     * fromCode returns the last value it matched in any earlier call, or null if there was none.
     * An out-of-range byte can therefore leave a stale or null field. Byte 14 is not read.
     */
    private void parseFrame() {
        groupId[0] = frame[3];
        groupId[1] = frame[4];
        setMode(Mode.fromCode(((Byte) frame[5]).intValue()));

        setTemperature(Temperature.fromCode(((Byte) frame[6]).intValue()));

        setFanLevel(FanLevel.fromCode(((Byte) frame[7]).intValue()));

        setFanDirection(FanDirection.fromCode(((Byte) frame[8]).intValue()));

        setAutoFanDir(AutoFanDir.fromCode(((Byte) frame[9]).intValue()));

        setManualFanDir(ManualFanDir.fromCode(((Byte) frame[10]).intValue()));

        // Clock hour and minute are stored as raw signed byte values without a range check.
        setClockHour(((Byte) frame[11]).intValue());

        setTimerOnHour(TimerHour.fromCode(((Byte) frame[12]).intValue()));

        setTimerOffHour(SleepHour.fromCode(((Byte) frame[13]).intValue()));

        setTimerMode7(TimerMode7.fromCode(((Byte) frame[16]).intValue()));

        setTimerMode4(TimerMode4.fromCode(((Byte) frame[17]).intValue()));

        setClockMinute(((Byte) frame[18]).intValue());

        // Each flag is decoded independently from its own bit, so any combination can be on at
        // once. For example, 0x09 turns power and timer on and every other flag off.
        statusBits = frame[15];

        if ((statusBits & POWER_BIT) == POWER_BIT) {
            setPower(PowerState.POWER_ON);
        } else {
            setPower(PowerState.POWER_OFF);
        }

        if ((statusBits & AIRCLEAR_BIT) == AIRCLEAR_BIT) {
            setAirClear(AirClearState.AIRCLEAR_ON);
        } else {
            setAirClear(AirClearState.AIRCLEAR_OFF);
        }

        if ((statusBits & ECONOMIC_BIT) == ECONOMIC_BIT) {
            setEconomic(EconomicState.ECONOMIC_ON);
        } else {
            setEconomic(EconomicState.ECONOMIC_OFF);
        }

        if ((statusBits & HEAT_BIT) == HEAT_BIT) {
            setHeat(HeatState.HEAT_ON);
        } else {
            setHeat(HeatState.HEAT_OFF);
        }

        if ((statusBits & LIGHT_BIT) == LIGHT_BIT) {
            setLight(LightState.LIGHT_ON);
        } else {
            setLight(LightState.LIGHT_OFF);
        }

        if ((statusBits & SLEEP_BIT) == SLEEP_BIT) {
            setSleep(SleepState.SLEEP_ON);
        } else {
            setSleep(SleepState.SLEEP_OFF);
        }

        if ((statusBits & STRONG_BIT) == STRONG_BIT) {
            setStrong(StrongState.STRONG_ON);
        } else {
            setStrong(StrongState.STRONG_OFF);
        }

        if ((statusBits & TIMER_BIT) == TIMER_BIT) {
            setTimer(TimerState.TIME_ON);
        } else {
            setTimer(TimerState.TIME_OFF);
        }
    }

    /**
     * Hex text of groupId as produced by HexUtil; before any group is set, this encodes the two
     * zero bytes.
     */
    public String getGroupId() {
        return HexUtil.bytesToHex(groupId);
    }

    /**
     * Null or blank input is logged and ignored, leaving the current group and frame unchanged.
     */
    public void setGroupId(String groupId) {
        if (groupId == null || "".equals(groupId.trim())) {
            Log.e(TAG, "setGroupId: groupId error, groupId = " + groupId);
        } else {
            // 不足4位补0操作
            if (groupId.length() < 4) {
                // For example, "1A" becomes "001A". Input of four or more characters passes
                // through unchanged.
                switch (groupId.length()) {
                    case 1:
                        groupId = "000" + groupId;
                        break;
                    case 2:
                        groupId = "00" + groupId;
                        break;
                    case 3:
                        groupId = "0" + groupId;
                        break;
                }
            }

            // Whatever hexToBytes returns still goes through the null and length check in
            // setGroupIdBytes.
            setGroupIdBytes(HexUtil.hexToBytes(groupId));
        }
    }

    /**
     * Sets the group, queries the native side for that group's values, and rebuilds the whole
     * frame from them. A null array or one shorter than 2 is logged and ignored; bytes beyond the
     * first two are not used.
     */
    public void setGroupIdBytes(byte[] groupIdBytes) {
        if (groupIdBytes == null || groupIdBytes.length < 2) {
            Log.e(TAG, "setGroupId: groupId error, groupId = " + groupIdBytes);
        } else {
            // After the guard above this is always 2; it bounds the copy into the fixed two-byte
            // groupId.
            int copySize = groupIdBytes.length > 2 ? 2 : groupIdBytes.length;

            for (int i = 0; i < copySize; i++) {
                groupId[i] = groupIdBytes[i];
            }

            // Little-endian: byte 1 is the high byte, so {0x34, 0x12} gives 0x12 * 256 + 0x34 =
            // 4660 (0x1234). Java bytes are signed, so the low byte is masked to 0-255; a high
            // byte of 0x80 or more still yields the right 16 bits after the cast to short.
            int groupIdIntVal = groupIdBytes[1] * 256 + (groupIdBytes[0] & 0xFF);
            // Issues a search for the group as C_ARC_DEVICE with key value 0. It runs before the
            // native values are fetched below.
            int code = Device.OPERATION.HB_IOCTL_SEND_Search.ordinal();
            type_remote_ctl ctl = new type_remote_ctl();
            ctl.device = (byte) Device.DEVICE_TYPE.C_ARC_DEVICE.ordinal();
            ctl.group = (short) groupIdIntVal;
            ctl.keyval = 0;
            Device.HBioctl(code, ctl);
            // 准备帧数据
            frame[0] = 0x16;
            // The fixed header at 0-2 and the group at 3-4 are written only here; updateFrame
            // keeps whatever header the caller supplied.
            frame[1] = 0x02;
            frame[2] = 0x10;
            frame[3] = groupId[0];
            frame[4] = groupId[1];

            // Holds the 19 bytes before the checksum slot, the span the checksum is computed over.
            byte[] tmpFrame = new byte[19];
            byte[] adrVars = Device.HBioctlGetAdrVar();

            // Native values are copied in from index 5 upward. With 14 bytes they fill 5-18, the
            // same span updateFrame sends back.
            for (int i = 0; i < adrVars.length; i++) {
                frame[5 + i] = adrVars[i];
            }

            // The copy happens after the value bytes are in place, so the checksum covers the
            // header, group and values.
            for (int i = 0; i < tmpFrame.length; i++) {
                tmpFrame[i] = frame[i];
            }

            // The checksum goes into byte 19, then the 0x08 trailer into byte 20. parseFrame then
            // refreshes every decoded field from the new frame.
            frame[19] = Checksum.calculate(tmpFrame);
            frame[20] = 0x08;
            parseFrame();
        }
    }

    /**
     * Adopts the caller's array as the frame itself, without copying it. Later writes to that
     * array appear in getFrame but not in the decoded fields until the next parse. The array must
     * hold at least 19 bytes, and its header and checksum bytes are kept as given.
     */
    public void updateFrame(byte[] frame) {
        this.frame = frame;
        byte[] addrVar = new byte[14];
        for (int i = 0; i < addrVar.length; i++) {
            addrVar[i] = frame[i + 5];
        }
        // The native side receives a separate 14-byte array copied from frame bytes 5-18, and this
        // happens before decoding.
        Device.HBioctlSetAdrVar2(addrVar);
        parseFrame();
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getFrame() {
        return frame;
    }

    /**
     * The getters return what the last parseFrame decoded, or the field defaults if no frame has
     * been parsed yet. A fromCode miss before any match can make them null.
     */
    public Mode getMode() {
        return mode;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public FanLevel getFanLevel() {
        return fanLevel;
    }

    public AutoFanDir getAutoFanDir() {
        return autoFanDir;
    }

    public ManualFanDir getManualFanDir() {
        return manualFanDir;
    }

    public TimerHour getTimerOnHour() {
        return timerOnHour;
    }

    public SleepHour getTimerOffHour() {
        return timerOffHour;
    }

    public PowerState getPower() {
        return power;
    }

    public SleepState getSleep() {
        return sleep;
    }

    public HeatState getHeat() {
        return heat;
    }

    public TimerState getTimer() {
        return timer;
    }

    public StrongState getStrong() {
        return strong;
    }

    public LightState getLight() {
        return light;
    }

    public AirClearState getAirClear() {
        return airClear;
    }

    public EconomicState getEconomic() {
        return economic;
    }

    /**
     * Operating modes by code 0-4: auto, cool, dehumidify, fan only and heat, decoded from frame
     * byte 5.
     */
    public static enum Mode {
        MODE_AUTO(0x0, "自动"),
        MODE_COOL(0x1, "制冷"),
        MODE_DHMD(0x2, "抽湿"),
        MODE_FAN(0x3, "送风"),
        MODE_HEAT(0x4, "制热");

        private String label;
        private int code;
        /**
         * One cache per enum type, shared by every caller of fromCode rather than kept per lookup.
         */
        private static Mode lastMatch = null;
        /**
         * The number of constants, which is 5 here.
         */
        public static int COUNT = Mode.values().length;

        Mode(int code, String label) {
            this.label = label;
            this.code = code;
        }

        /**
         * Linear search over the constants; a hit is cached in lastMatch and returned. On a miss
         * lastMatch is returned unchanged, so fromCode(7) after fromCode(1) yields MODE_COOL, and
         * a miss before any hit yields null. The other fromCode methods below work the same way.
         */
        public static Mode fromCode(int code) {
            for (Mode m : Mode.values()) {
                if (m.getCode() == code) {
                    lastMatch = m;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Code n is labelled n + 16 °C, so codes 0-32 cover 16-48 °C; for example, code 9 is 25 °C.
     * Decoded from frame byte 6.
     */
    public static enum Temperature {
        TEMPERTURE_0(0, "16摄氏度"),
        TEMPERTURE_1(1, "17摄氏度"),
        TEMPERTURE_2(2, "18摄氏度"),
        TEMPERTURE_3(3, "19摄氏度"),
        TEMPERTURE_4(4, "20摄氏度"),
        TEMPERTURE_5(5, "21摄氏度"),
        TEMPERTURE_6(6, "22摄氏度"),
        TEMPERTURE_7(7, "23摄氏度"),
        TEMPERTURE_8(8, "24摄氏度"),
        TEMPERTURE_9(9, "25摄氏度"),
        TEMPERTURE_10(10, "26摄氏度"),
        TEMPERTURE_11(11, "27摄氏度"),
        TEMPERTURE_12(12, "28摄氏度"),
        TEMPERTURE_13(13, "29摄氏度"),
        TEMPERTURE_14(14, "30摄氏度"),
        TEMPERTURE_15(15, "31摄氏度"),
        TEMPERTURE_16(16, "32摄氏度"),
        TEMPERTURE_17(17, "33摄氏度"),
        TEMPERTURE_18(18, "34摄氏度"),
        TEMPERTURE_19(19, "35摄氏度"),
        TEMPERTURE_20(20, "36摄氏度"),
        TEMPERTURE_21(21, "37摄氏度"),
        TEMPERTURE_22(22, "38摄氏度"),
        TEMPERTURE_23(23, "39摄氏度"),
        TEMPERTURE_24(24, "40摄氏度"),
        TEMPERTURE_25(25, "41摄氏度"),
        TEMPERTURE_26(26, "42摄氏度"),
        TEMPERTURE_27(27, "43摄氏度"),
        TEMPERTURE_28(28, "44摄氏度"),
        TEMPERTURE_29(29, "45摄氏度"),
        TEMPERTURE_30(30, "46摄氏度"),
        TEMPERTURE_31(31, "47摄氏度"),
        TEMPERTURE_32(32, "48摄氏度");

        private String label;
        private int code;
        private static Temperature lastMatch = null;
        public static int COUNT = Temperature.values().length;

        Temperature(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public static Temperature fromCode(int code) {
            for (Temperature t : Temperature.values()) {
                if (t.getCode() == code) {
                    lastMatch = t;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Each code is one less than the constant's suffix: FANLEV_1 is code 0 (auto), up to FANLEV_4,
     * code 3 (high). Decoded from frame byte 7.
     */
    public static enum FanLevel {
        FANLEV_1(0, "自动"),
        FANLEV_2(1, "低风"),
        FANLEV_3(2, "中风"),
        FANLEV_4(3, "高风");

        private String label;
        private int code;
        private static FanLevel lastMatch = null;
        public static int COUNT = FanLevel.values().length;

        FanLevel(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public static FanLevel fromCode(int code) {
            for (FanLevel fl : FanLevel.values()) {
                if (fl.getCode() == code) {
                    lastMatch = fl;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }

        /**
         * FanLevel and PowerState are the only enums here that expose their labels.
         */
        public String getLabel() {
            return label;
        }
    }

    /**
     * Code 0 is automatic and codes 1-9 are manual positions 1-9, with the suffix again one above
     * the code. Decoded from frame byte 8.
     */
    public static enum FanDirection {
        FANDIR_1(0, "自动"),
        FANDIR_2(1, "手动1"),
        FANDIR_3(2, "手动2"),
        FANDIR_4(3, "手动3"),
        FANDIR_5(4, "手动4"),
        FANDIR_6(5, "手动5"),
        FANDIR_7(6, "手动6"),
        FANDIR_8(7, "手动7"),
        FANDIR_9(8, "手动8"),
        FANDIR_10(9, "手动9");

        private String label;
        private int code;
        private static FanDirection lastMatch = null;
        public static int COUNT = FanDirection.values().length;

        FanDirection(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public static FanDirection fromCode(int code) {
            for (FanDirection fd : FanDirection.values()) {
                if (fd.getCode() == code) {
                    lastMatch = fd;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Ten automatic swing positions: codes 0-9 map to AFANDIR_1 through AFANDIR_10. Decoded from
     * frame byte 9.
     */
    public static enum AutoFanDir {
        AFANDIR_1(0, "自动风向1"),
        AFANDIR_2(1, "自动风向2"),
        AFANDIR_3(2, "自动风向3"),
        AFANDIR_4(3, "自动风向4"),
        AFANDIR_5(4, "自动风向5"),
        AFANDIR_6(5, "自动风向6"),
        AFANDIR_7(6, "自动风向7"),
        AFANDIR_8(7, "自动风向8"),
        AFANDIR_9(8, "自动风向9"),
        AFANDIR_10(9, "自动风向10");

        private String label;
        private int code;
        private static AutoFanDir lastMatch = null;
        public static int COUNT = AutoFanDir.values().length;

        AutoFanDir(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public static AutoFanDir fromCode(int code) {
            for (AutoFanDir afd : AutoFanDir.values()) {
                if (afd.getCode() == code) {
                    lastMatch = afd;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Same shape as AutoFanDir, but for manual positions, decoded from frame byte 10.
     */
    public static enum ManualFanDir {
        MFANDIR_1(0, "手动风向1"),
        MFANDIR_2(1, "手动风向2"),
        MFANDIR_3(2, "手动风向3"),
        MFANDIR_4(3, "手动风向4"),
        MFANDIR_5(4, "手动风向5"),
        MFANDIR_6(5, "手动风向6"),
        MFANDIR_7(6, "手动风向7"),
        MFANDIR_8(7, "手动风向8"),
        MFANDIR_9(8, "手动风向9"),
        MFANDIR_10(9, "手动风向10");

        private String label;
        private int code;
        private static ManualFanDir lastMatch = null;
        public static int COUNT = ManualFanDir.values().length;

        ManualFanDir(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public static ManualFanDir fromCode(int code) {
            for (ManualFanDir mfd : ManualFanDir.values()) {
                if (mfd.getCode() == code) {
                    lastMatch = mfd;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Hours 0-12 for the timed switch-on, decoded from frame byte 12; here the suffix equals the
     * code.
     */
    public static enum TimerHour {
        HOUR_0(0, "0小时"),
        HOUR_1(1, "1小时"),
        HOUR_2(2, "2小时"),
        HOUR_3(3, "3小时"),
        HOUR_4(4, "4小时"),
        HOUR_5(5, "5小时"),
        HOUR_6(6, "6小时"),
        HOUR_7(7, "7小时"),
        HOUR_8(8, "8小时"),
        HOUR_9(9, "9小时"),
        HOUR_10(10, "10小时"),
        HOUR_11(11, "11小时"),
        HOUR_12(12, "12小时");

        private int code;
        private String label;
        private static TimerHour lastMatch = null;
        public static int COUNT = TimerHour.values().length;

        TimerHour(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public static TimerHour fromCode(int code) {
            for (TimerHour h : TimerHour.values()) {
                if (h.getCode() == code) {
                    lastMatch = h;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Same codes as TimerHour but a separate type, used for the switch-off hour decoded from byte
     * 13.
     */
    public static enum SleepHour {
        HOUR_0(0, "0小时"),
        HOUR_1(1, "1小时"),
        HOUR_2(2, "2小时"),
        HOUR_3(3, "3小时"),
        HOUR_4(4, "4小时"),
        HOUR_5(5, "5小时"),
        HOUR_6(6, "6小时"),
        HOUR_7(7, "7小时"),
        HOUR_8(8, "8小时"),
        HOUR_9(9, "9小时"),
        HOUR_10(10, "10小时"),
        HOUR_11(11, "11小时"),
        HOUR_12(12, "12小时");

        private int code;
        private String label;
        private static SleepHour lastMatch = null;
        public static int COUNT = SleepHour.values().length;

        SleepHour(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public static SleepHour fromCode(int code) {
            for (SleepHour h : SleepHour.values()) {
                if (h.getCode() == code) {
                    lastMatch = h;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Seven timer states decoded from byte 16, codes 0-6: none, set on, set off, waiting on,
     * waiting off, cancel on, cancel off.
     */
    public static enum TimerMode7 {
        T7_NOTIME(0, "没有定时"),
        T7_TIMEONP(1, "打开定开"),
        T7_TIMEOFFP(2, "打开定关"),
        T7_TIMEONW(3, "等待定开状态"),
        T7_TIMEOFFW(4, "等待定关状态"),
        T7_TIMEONCL(5, "取消定开"),
        T7_TIMEOFFCL(6, "取消定关");

        private String label;
        private int code;
        private static TimerMode7 lastMatch = null;
        public static int COUNT = TimerMode7.values().length;

        TimerMode7(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public static TimerMode7 fromCode(int code) {
            for (TimerMode7 tm : TimerMode7.values()) {
                if (tm.getCode() == code) {
                    lastMatch = tm;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Four-value summary decoded from byte 17. Code 3 is labelled as having both an on and an off
     * timer, combining the labels of codes 1 and 2.
     */
    public static enum TimerMode4 {
        T4_NOTIME(0, "没有定时"),
        T4_TIMEON(1, "有定开"),
        T4_TIMEOFF(2, "有定关"),
        T4_TIMEONOFF(3, "同时有定开定关");

        private int code;
        private String label;
        private static TimerMode4 lastMatch = null;
        public static int COUNT = TimerMode4.values().length;

        TimerMode4(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public static TimerMode4 fromCode(int code) {
            for (TimerMode4 tm : TimerMode4.values()) {
                if (tm.getCode() == code) {
                    lastMatch = tm;
                    break;
                }
            }

            return lastMatch;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The two-state enums from here on have no fromCode. parseFrame picks the constant from a bit
     * test, and code 1 corresponds to a set bit.
     */
    public static enum PowerState {
        POWER_OFF(0, "关"),
        POWER_ON(1, "开");

        private String label;
        private int code;
        private static PowerState lastMatch = null;
        public static int COUNT = PowerState.values().length;

        PowerState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Decoded from SLEEP_BIT, bit 0x02.
     */
    public static enum SleepState {
        SLEEP_OFF(0, "关"),
        SLEEP_ON(1, "开");

        private String label;
        private int code;
        private static SleepState lastMatch = null;
        public static int COUNT = SleepState.values().length;

        SleepState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Decoded from HEAT_BIT, bit 0x04.
     */
    public static enum HeatState {
        HEAT_OFF(0, "关"),
        HEAT_ON(1, "开");

        private String label;
        private int code;
        private static HeatState lastMatch = null;
        public static int COUNT = HeatState.values().length;

        HeatState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Labels read "no timer" and "has timer". Unlike its neighbours it has no getCode, and it is
     * decoded from TIMER_BIT, bit 0x08.
     */
    public static enum TimerState {
        TIME_OFF(0, "无定时"),
        TIME_ON(1, "有定时");

        private String label;
        private int code;
        private static TimerState lastMatch = null;
        public static int COUNT = TimerState.values().length;

        TimerState(int code, String label) {
            this.label = label;
            this.code = code;
        }
    }

    /**
     * Decoded from STRONG_BIT, bit 0x10.
     */
    public static enum StrongState {
        STRONG_OFF(0, "关"),
        STRONG_ON(1, "开");

        private String label;
        private int code;
        private static StrongState lastMatch = null;
        public static int COUNT = StrongState.values().length;

        StrongState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Decoded from LIGHT_BIT, bit 0x20.
     */
    public static enum LightState {
        LIGHT_OFF(0, "关"),
        LIGHT_ON(1, "开");

        private String label;
        private int code;
        private static LightState lastMatch = null;
        public static int COUNT = LightState.values().length;

        LightState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Decoded from AIRCLEAR_BIT, bit 0x40.
     */
    public static enum AirClearState {
        AIRCLEAR_OFF(0, "关"),
        AIRCLEAR_ON(1, "开");

        private String label;
        private int code;
        private static AirClearState lastMatch = null;
        public static int COUNT = AirClearState.values().length;

        AirClearState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Decoded from the sign bit of statusBits through ECONOMIC_BIT.
     */
    public static enum EconomicState {
        ECONOMIC_OFF(0, "关"),
        ECONOMIC_ON(1, "开");

        private String label;
        private int code;
        private static EconomicState lastMatch = null;
        public static int COUNT = EconomicState.values().length;

        EconomicState(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
