/*
 * Stands for the native IR engine (libArc / libHbgRemoteComm) behind the native methods of
 * com.ds.remote.Device: a Robolectric shadow that keeps the air-conditioner state (the 14 engine
 * variables, ADR_MODE..ADR_CKMIN) and answers init, group search, key press and state read-back.
 * Registered in src/test/resources/robolectric.properties.
 */
package shadow.ds.remote;

import com.ds.remote.Device;
import com.ds.remote.type_remote_ctl;
import com.ds.remote.type_updatatime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.aircontrol.AirConditionerController;
import app.remote.keys.RemoteKeys.KeyButton;

@Implements(value = Device.class, isInAndroidSdk = false)
public class ShadowDevice {
    private static final int TEMP_MAX = 14; // 30 degrees
    private static final int HOURS = 12;

    private static byte[] vars = new byte[14];

    @Implementation
    protected static int HBioctl(int operation, Object arg) {
        if (operation == Device.OPERATION.HB_IOCTL_INIT.ordinal()) {
            type_updatatime t = (type_updatatime) arg;
            reset(t.clk_hour, t.clk_min, 0);
        } else if (operation == Device.OPERATION.HB_IOCTL_SEND_Search.ordinal()) {
            // a searched group starts powered on, as if its power key had been sent
            reset(vars[Device.ADR_CKHOUR], vars[Device.ADR_CKMIN], Device.SYSFLAG_POWER);
        } else if (operation == Device.OPERATION.HB_IOCTL_KeyDn.ordinal()) {
            keyDown(((type_remote_ctl) arg).keyval);
        }
        return 0;
    }

    @Implementation
    protected static byte[] HBioctlGetAdrVar() {
        return vars.clone();
    }

    @Implementation
    protected static int HBioctlSetAdrVar2(Object arg) {
        System.arraycopy((byte[]) arg, 0, vars, 0, vars.length);
        return 0;
    }

    private static void reset(int hour, int minute, int flags) {
        vars = new byte[14];
        vars[Device.ADR_MODE] = (byte) AirConditionerController.Mode.MODE_COOL.getCode();
        vars[Device.ADR_TMP] = (byte) AirConditionerController.Temperature.TEMPERTURE_9.getCode();
        vars[Device.ADR_CKHOUR] = (byte) hour;
        vars[Device.ADR_CKMIN] = (byte) minute;
        vars[Device.ADR_SYSFLAG] = (byte) flags;
    }

    private static void keyDown(int key) {
        KeyButton k = KeyButton.values()[key];
        switch (k) {
            case POWER: toggle(Device.SYSFLAG_POWER); break;
            case TUP: vars[Device.ADR_TMP] = (byte) Math.min(vars[Device.ADR_TMP] + 1, TEMP_MAX); break;
            case TDOWN: vars[Device.ADR_TMP] = (byte) Math.max(vars[Device.ADR_TMP] - 1, 0); break;
            case MODE: step(Device.ADR_MODE, AirConditionerController.Mode.COUNT); break;
            case FANLEV: step(Device.ADR_FANLEV, AirConditionerController.FanLevel.COUNT); break;
            case AFANDIR: step(Device.ADR_AFANDIR, AirConditionerController.AutoFanDir.COUNT); break;
            case MFANDIR: step(Device.ADR_MFANDIR, AirConditionerController.ManualFanDir.COUNT); break;
            case TIMEON: timer(Device.ADR_TIMEON, 1); break;
            case TIMEOFF: timer(Device.ADR_TIMEOFF, 2); break;
            case TIMECL:
                vars[Device.ADR_TIMEON] = 0;
                vars[Device.ADR_TIMEOFF] = 0;
                vars[Device.ADR_TMSTATE7] = 0;
                vars[Device.ADR_TMSTATE3] = 0;
                vars[Device.ADR_SYSFLAG] &= ~Device.SYSFLAG_TIME;
                break;
            case SLEEP: toggle(Device.SYSFLAG_SLEEP); break;
            case HEAT: toggle(Device.SYSFLAG_HEAT); break;
            case STRONG: toggle(Device.SYSFLAG_STRONG); break;
            case LIGHT: toggle(Device.SYSFLAG_LIGHT); break;
            case AIRCLEAR: toggle(Device.SYSFLAG_AIRCLEAR); break;
            case ECONOMIC: toggle(Device.SYSFLAG_ECONOMIC); break;
        }
        vars[Device.ADR_KEYVAL] = (byte) key;
    }

    private static void toggle(int flag) {
        vars[Device.ADR_SYSFLAG] ^= flag;
    }

    private static void step(int adr, int count) {
        vars[adr] = (byte) ((vars[adr] + 1) % count);
    }

    /** One press adds an hour (1..12, then round again) and sets the timer; kind 1 on, 2 off. */
    private static void timer(int adr, int kind) {
        vars[adr] = (byte) (vars[adr] % HOURS + 1);
        vars[Device.ADR_SYSFLAG] |= Device.SYSFLAG_TIME;
        vars[Device.ADR_TMSTATE7] = (byte) kind;
        vars[Device.ADR_TMSTATE3] |= kind;
    }
}
